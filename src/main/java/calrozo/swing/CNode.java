/*
 * Paints a table cell as left-aligned text. getTableCellRendererComponent stores the label and
 * selection state in fields of this shared instance, and paint, called afterwards, draws from
 * those fields.
 */
package calrozo.swing;

import calrozo.access.NodNItem;
import calrozo.ocommunity.NodeItem;
import calrozo.util.Util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class CNode extends JLabel implements TableCellRenderer
{
	private boolean			isSelected;
	private Color			selectedColor;
	private String			value;

	public Dimension getMinimumSize() {
		return (getPreferredSize());
	}

	public Dimension getPreferredSize() {
		return (new Dimension(36, 20));
	}

	/**
	 * An invalid row or column, or a null value, returns at once and leaves the fields as the last
	 * call set them. Any object that is neither item type shows an empty string.
	 */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		if((row < 0 || column < 0) || value == null) {
			return (this);
		}
		this.isSelected		= isSelected | hasFocus;
		selectedColor		= table.getSelectionBackground();

		if(value instanceof NodNItem) {
			this.value		= new String(((NodNItem)value).name);
		} else if(value instanceof NodeItem) {
			this.value		= new String(((NodeItem)value).alias);
		} else {
			this.value		= new String("");
		}
		return (this);
	}

	public void paint(Graphics g) {
		String			s;
		int				y;

		if(isSelected) {
			g.setColor(selectedColor);
			g.fillRect(0, 0, getWidth(), getHeight());
		}
		s		= Util.StringNew(value);

		// The baseline is centred vertically and then raised one pixel: height 20 and ascent 12
		// give (20 - 12) / 2 + 12 - 1 = 15.
		y		= (getHeight() - getFontMetrics(getFont()).getAscent()) / 2 + getFontMetrics(getFont()).getAscent() - 1;

		g.setColor(Color.BLACK);
		g.drawString(s, 1, y);
	}
}
