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
 * Classe CAccept.<br> Représente une table cellule contenant un accept,
 * c'est à dire une icone OK ou KO, ou rien.
 */
public class CAccept extends JLabel
			implements TableCellRenderer  {


    /**
     * Icons are loaded once per class and shared by every renderer instance.
     */
    private static ImageIcon imgAccepted = new ImageIcon (Icon.get ("yes"));

    private static ImageIcon imgRejected = new ImageIcon (Icon.get ("no"));


    private int value;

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

        // JTable reuses this single component for every cell. For a negative row or column, or a
        // null value, the fields keep the previous cell's state and that state is painted again.
        if ((row >= 0) && (column >= 0) && (avalue != null)) {
            // A focused cell is painted like a selected one.
            this.isSelected = isSelected | hasFocus;
            this.selectedColor = table.getSelectionBackground ();
            // The value must be an Integer; any other type throws ClassCastException.
            this.value = ((Integer)avalue).intValue ();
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
        // -1 draws a dash and 0 the rejected icon. Every other value, including other negatives,
        // draws the accepted icon.
        if (value == -1) {
            g.setColor (Color.GRAY.brighter ());
            g.drawLine (5, getHeight () / 2, getWidth () - 6, getHeight () / 2);
        }
        else if (value == 0) {
            // Centres the icon: a 36-pixel cell with a 16-pixel icon gives x = 10.
            x = (getWidth () - imgRejected.getIconWidth ()) / 2;
            y = (getHeight () - imgRejected.getIconHeight ()) / 2;
            imgRejected.paintIcon (this, g, x, y);
        }
        else {
            x = (getWidth () - imgAccepted.getIconWidth ()) / 2;
            y = (getHeight () - imgAccepted.getIconHeight ()) / 2;
            imgAccepted.paintIcon (this, g, x, y);
        }
    }
}
