/*
 * Paints an Integer cell as centred text, or as a grey dash when the value is zero. The value is
 * stored when the table asks for the renderer and is read in paint.
 */
package calrozo.swing;

import calrozo.util.Util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class CNumber extends JLabel implements TableCellRenderer
{
	private boolean			isSelected;
	private Color			selectedColor;
	private int				value;

	public Dimension getMinimumSize() {
		return (getPreferredSize());
	}

	public Dimension getPreferredSize() {
		return (new Dimension(36, 20));
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		if((row < 0 || column < 0) || value == null) {
			return (this);
		}
		this.isSelected		= isSelected | hasFocus;
		selectedColor		= table.getSelectionBackground();
		// The cast throws ClassCastException for any value that is not an Integer.
		this.value			= (Integer)value;
		return (this);
	}

	public void paint(Graphics g) {
		String			s;
		int				x;
		int				y;

		if(isSelected) {
			g.setColor(selectedColor);
			g.fillRect(0, 0, getWidth(), getHeight());
		}
		// Zero draws a horizontal line from x 7 to width minus 8 at mid-height instead of a digit.
		if(value == 0) {
			g.setColor(Color.LIGHT_GRAY);
			g.drawLine(7, getHeight() / 2, getWidth() - 8, getHeight() / 2);
		} else {
			s		= Util.StringNew(value + "");
			// Centres the text: a width of 36 and a string 14 pixels wide give x = 11.
			x		= (getWidth() - getFontMetrics(getFont()).stringWidth(s)) / 2;
			y		= (getHeight() - getFontMetrics(getFont()).getAscent()) / 2 + getFontMetrics(getFont()).getAscent();

			g.setColor(Color.BLACK);
			g.drawString(s, x, y);
		}
	}
}
