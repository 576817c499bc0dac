/*
 * Paints a Boolean cell as one of two icons, open for true and closed for false, centred over an
 * optional selection fill.
 */
package calrozo.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class COpen extends JLabel implements TableCellRenderer
{
	private static ImageIcon	imgClosed;
	private static ImageIcon	imgOpen;

	private boolean				isSelected;
	private Color				selectedColor;
	private boolean				value;

	static {
		// Both icons are read once, when the class loads, and every instance shares them. Icon.get
		// supplies fallback bytes if a resource is missing.
		imgOpen			= new ImageIcon(Icon.get("open"));
		imgClosed		= new ImageIcon(Icon.get("closed"));
	}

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
		// The cell is highlighted when it is selected or has focus. The colour is taken from the
		// table on each call.
		this.isSelected		= isSelected | hasFocus;
		selectedColor		= table.getSelectionBackground();
		this.value			= (Boolean)value;
		return (this);
	}

	public void paint(Graphics g) {
		int				x;
		int				y;

		if(isSelected) {
			g.setColor(selectedColor);
			g.fillRect(0, 0, getWidth(), getHeight());
		}
		if(value) {
			// Centring example: a 36 by 20 cell and a 16 by 16 icon give x = 10 and y = 2.
			x		= (getWidth() - imgOpen.getIconWidth()) / 2;
			y		= (getHeight() - imgOpen.getIconHeight()) / 2;
			imgOpen.paintIcon(this, g, x, y);
		} else {
			x		= (getWidth() - imgClosed.getIconWidth()) / 2;
			y		= (getHeight() - imgClosed.getIconHeight()) / 2;
			imgClosed.paintIcon(this, g, x, y);
		}
	}
}
