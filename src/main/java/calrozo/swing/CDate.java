package calrozo.swing;

import calrozo.util.Util;
import calrozo.util.VDate;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Classe CDate.<br> Représente une table cellule contenant une date.
 */
public class CDate extends JLabel
			implements TableCellRenderer  {


    /**
     * VDate is passed to stringDate as a Date, so its own date drives the text.
     */
    private VDate value;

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
            // The value must be a VDate; any other type throws ClassCastException.
            this.value = (VDate)avalue;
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
        // A value must have been rendered before painting, because a null value fails on
        // formatting. A validity outside 1, 0, -1 and -2 paints only the background.
        int x, y;
        String str = stringDate (value);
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
            g.drawLine (5, getHeight () / 2, getWidth () - 6, getHeight () / 2);
        }
    }

    // transforme une date en string
    private String stringDate (Date avalue) {

        String str = "";
        // Today is read again on every paint, so a cell changes format after midnight only when it
        // is repainted.
        Calendar cal = Util.CalendarNew();
        cal.setTime(avalue);

        Calendar today = Util.CalendarNew();

		// A date from today shows as HH:MM:SS, for example 14:05:09. Any other date shows as DD/MM
		// HHh without the year, for example 03/03 09h.
		if ((cal.get (Calendar.DAY_OF_MONTH) == today.get (Calendar.DAY_OF_MONTH)) &&
        	(cal.get (Calendar.MONTH) == today.get (Calendar.MONTH)) &&
            (cal.get (Calendar.YEAR) == today.get (Calendar.YEAR))) { 
            
            if (cal.get (Calendar.HOUR_OF_DAY) > 9) {
                str += cal.get (Calendar.HOUR_OF_DAY) + ":" ;
            }
            else {
                str += "0" + cal.get (Calendar.HOUR_OF_DAY) + ":" ;
            }
            if (cal.get (Calendar.MINUTE) > 9) {
                str += cal.get (Calendar.MINUTE) + ":" ;
            }
            else {
                str += "0" + cal.get (Calendar.MINUTE) + ":" ;
            }
            if (cal.get (Calendar.SECOND) > 9) {
                str += cal.get (Calendar.SECOND);
            }
            else {
                str += "0" + cal.get (Calendar.SECOND);
            }
        }
        else {
            if (cal.get (Calendar.DAY_OF_MONTH) > 9) {
                str += cal.get (Calendar.DAY_OF_MONTH) + "/" ;
            }
            else {
                str += "0" + cal.get (Calendar.DAY_OF_MONTH) + "/" ;
            }
            // MONTH is zero-based, so a value above 8 means October or later. On the next line the
            // int sum is computed before concatenation, so month 9 displays as 10.
            if (cal.get (Calendar.MONTH) > 8) {
                str += cal.get (Calendar.MONTH) + 1 + " " ;
            }
            else {
                str += "0" + (cal.get (Calendar.MONTH) + 1) + " ";
            }
            if (cal.get (Calendar.HOUR_OF_DAY) > 9) {
                str += cal.get (Calendar.HOUR_OF_DAY) + "h" ;
            }
            else {
                str += "0" + cal.get (Calendar.HOUR_OF_DAY) + "h" ;
            }
        }
        return str;
    }
}
