package calrozo.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Classe CModel.<br> Représente une table cellule contenant un model,
 * c'est à dire icone producteur ou émetteur.
 */
public class CModel extends JLabel
			implements TableCellRenderer  {


    /**
     * Icons are loaded once per class and shared by every renderer instance.
     */
    private static ImageIcon imgProducer = new ImageIcon (Icon.get ("producer"));

    private static ImageIcon imgSender = new ImageIcon (Icon.get ("sender"));


    private boolean isSender;

    private boolean isSelected;

    private Color selectedColor;


    @Override
	public Dimension getMinimumSize () {
        return getPreferredSize ();
    }

    @Override
	public Dimension getPreferredSize () {
        return new Dimension (36, 20);
    }

    /**
     * Retourne le composant de cellule.
     * @param table la table contenant la cellule.
     * @param avalue la valeur de la cellule.
     * @param isSelected s'il y a sélection.
     * @param hasFocus si le focus est sur la cellule.
     * @param row la ligne de la cellule.
     * @param column la colonne de la cellule.
     * @return le composant de cellule.
     */
    public Component getTableCellRendererComponent (JTable table, Object avalue,
				boolean isSelected, boolean hasFocus,
				int row, int column) {

        // JTable reuses this single component. A negative row or column, or a null value, keeps
        // the previous cell's state.
        if ((row >= 0) && (column >= 0) && (avalue != null)) {
            this.isSelected = isSelected | hasFocus;
            this.selectedColor = table.getSelectionBackground ();
            // The value must be a Boolean; any other type throws ClassCastException.
            this.isSender = ((Boolean)avalue).booleanValue ();
        }
        return this;
    }

    /**
     * Dessine le composant.
     * @param g le contexte graphique.
     */
    @Override
	public void paint (Graphics g) {
        if (isSelected) {
            g.setColor (this.selectedColor);
            g.fillRect (0, 0, getWidth (), getHeight ());
        }
        int x, y;
        // true draws the sender icon and false the producer icon. Before the first render the
        // field is false, so the producer icon shows.
        if (isSender) {
            x = (getWidth () - imgSender.getIconWidth ()) / 2;
            y = (getHeight () - imgSender.getIconHeight ()) / 2;
            imgSender.paintIcon (this, g, x, y);
        }
        else {
            x = (getWidth () - imgProducer.getIconWidth ()) / 2;
            y = (getHeight () - imgProducer.getIconHeight ()) / 2;
            imgProducer.paintIcon (this, g, x, y);
        }
    }
}
