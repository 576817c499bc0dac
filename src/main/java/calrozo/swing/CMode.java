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
 * Classe CMode.<br> Représente une table cellule contenant un mode.
 */
public class CMode extends JLabel
			implements TableCellRenderer  {


    /**
     * Icons are loaded once per class and shared by every renderer instance.
     */
    private static ImageIcon imgCentralized = new ImageIcon (Icon.get ("centralized"));

    private static ImageIcon imgConsumer = new ImageIcon (Icon.get ("consumer"));

    private static ImageIcon imgDistributed = new ImageIcon (Icon.get ("distributed"));

    private static ImageIcon imgReceiver = new ImageIcon (Icon.get ("receiver"));

    private static ImageIcon imgSender = new ImageIcon (Icon.get ("sender"));


    /**
     * Holds the mode code last rendered. It is 0 before any render, which matches no case, so only
     * the background is drawn.
     */
    private byte mode;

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
            // The value must be a Byte; an Integer or any other type throws ClassCastException.
            this.mode = ((Byte)avalue).byteValue ();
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
        // Codes: 7 centralized, 6 and 5 consumer, 3 distributed, 14 receiver, 13 sender. Any other
        // code paints only the background.
        if (mode == 7) {
            x = (getWidth () - imgCentralized.getIconWidth ()) / 2; 
            y = (getHeight () - imgCentralized.getIconHeight ()) / 2;
            imgCentralized.paintIcon (this, g, x, y);
        }
        else if (mode == 6) {
            x = (getWidth () - imgConsumer.getIconWidth ()) / 2; 
            y = (getHeight () - imgConsumer.getIconHeight ()) / 2;
            imgConsumer.paintIcon (this, g, x, y);
        }
        else if (mode == 3) {
            x = (getWidth () - imgDistributed.getIconWidth ()) / 2; 
            y = (getHeight () - imgDistributed.getIconHeight ()) / 2;
            imgDistributed.paintIcon (this, g, x, y);
        }
        else if (mode == 5) {
            // Code 5 uses the same consumer icon as code 6, so the two look identical in the
            // table.
            x = (getWidth () - imgConsumer.getIconWidth ()) / 2; 
            y = (getHeight () - imgConsumer.getIconHeight ()) / 2;
            imgConsumer.paintIcon (this, g, x, y);
        }
        else if (mode == 14) {
            x = (getWidth () - imgReceiver.getIconWidth ()) / 2; 
            y = (getHeight () - imgReceiver.getIconHeight ()) / 2;
            imgReceiver.paintIcon (this, g, x, y);
        }
        else if (mode == 13) {
            x = (getWidth () - imgSender.getIconWidth ()) / 2; 
            y = (getHeight () - imgSender.getIconHeight ()) / 2;
            imgSender.paintIcon (this, g, x, y);
        }
    }
}
