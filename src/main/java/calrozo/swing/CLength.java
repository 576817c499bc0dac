package calrozo.swing;

import calrozo.util.Util;
import calrozo.util.VLong;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Classe CLength.<br> Représente une table cellule contenant une length.
 */
public class CLength extends JLabel
			implements TableCellRenderer  {


    /**
     * Holds the last VLong rendered; it stays null until the first render call.
     */
    private VLong value;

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
            // The value must be a VLong; any other type throws ClassCastException.
            this.value = (VLong)avalue;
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
        // A value must have been rendered before painting, since a null value fails here. A
        // validity outside 1, 0, -1 and -2 paints only the background.
        int x, y;
        String str = Util.string (value.getValue ());
        x = (getWidth () - getFontMetrics (getFont ()).stringWidth(str)) / 2;
        // y is the text baseline: a 20-pixel cell with a 12-pixel ascent gives (20 - 12) / 2 + 12
        // = 16.
        y = ((getHeight () - getFontMetrics (getFont ()).getAscent ())  / 2) +
            getFontMetrics (getFont ()).getAscent ();
        // état de validité : 1 valide, 0 trop ancien, -1 trop récent, -2 inexistant
        if (value.getValid () == 1) {
            g.setColor (Color.BLACK);
            g.drawString (str, x, y);
        }
        else if (value.getValid () == 0) {
            g.setColor (Color.GRAY);
            g.drawString (str, x, y);
        }
        else if (value.getValid () == -1) {
            g.setColor (Color.RED);
            g.drawString (str, x, y);
        }
        else if (value.getValid () == -2) {
            g.setColor (Color.GRAY.brighter ());
            // A value with validity -2 shows a grey dash instead of its number.
            g.drawLine (5, getHeight () / 2, getWidth () - 6, getHeight () / 2);
        }
    }
}
