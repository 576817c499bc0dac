/*
 * Paints an Integer priority cell as one of five icons, or as a grey line for any other value.
 * getTableCellRendererComponent folds the number into the value field, and paint switches on that
 * field and centres the chosen icon in the cell.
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

public class CPriority extends JLabel implements TableCellRenderer
{
	private static ImageIcon	imgBackground;
	private static ImageIcon	imgEmergency;
	private static ImageIcon	imgSlow;
	private static ImageIcon	imgStandard;
	private static ImageIcon	imgSystem;

	private boolean				isSelected;
	private Color				selectedColor;
	private int					value;

	static {
		// These icons are loaded once per class load and shared by every renderer instance.
		imgBackground	= new ImageIcon(Icon.get("background"));
		imgEmergency	= new ImageIcon(Icon.get("emergency"));
		imgSlow			= new ImageIcon(Icon.get("slow"));
		imgStandard		= new ImageIcon(Icon.get("standard"));
		imgSystem		= new ImageIcon(Icon.get("system"));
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
		this.isSelected		= isSelected | hasFocus;
		selectedColor		= table.getSelectionBackground();
		this.value			= (Integer)value;
		// Values outside 0 to 5 are folded to 6, so the switch only ever sees 0 to 6, and both 5
		// and 6 fall to default. For example, -3 becomes 6 and draws the line.
		if(this.value < 0 || this.value > 5) {
			this.value		= 6;
		}
		return (this);
	}

	public void paint(Graphics g) {
		int				x;
		int				y;

		if(isSelected) {
			g.setColor(selectedColor);
			g.fillRect(0, 0, getWidth(), getHeight());
		}
		// Codes 0 to 4 map in order to the system, emergency, standard, slow and background icons.
		switch(value) {
		case 0:
			x		= (getWidth() - imgSystem.getIconWidth()) / 2;
			y		= (getHeight() - imgSystem.getIconHeight()) / 2;
			imgSystem.paintIcon(this, g, x, y);
			break;
		case 1:
			x		= (getWidth() - imgEmergency.getIconWidth()) / 2;
			y		= (getHeight() - imgEmergency.getIconHeight()) / 2;
			imgEmergency.paintIcon(this, g, x, y);
			break;
		case 2:
			x		= (getWidth() - imgStandard.getIconWidth()) / 2;
			y		= (getHeight() - imgStandard.getIconHeight()) / 2;
			imgStandard.paintIcon(this, g, x, y);
			break;
		case 3:
			x		= (getWidth() - imgSlow.getIconWidth()) / 2;
			y		= (getHeight() - imgSlow.getIconHeight()) / 2;
			imgSlow.paintIcon(this, g, x, y);
			break;
		case 4:
			x		= (getWidth() - imgBackground.getIconWidth()) / 2;
			y		= (getHeight() - imgBackground.getIconHeight()) / 2;
			imgBackground.paintIcon(this, g, x, y);
			break;
		default:
			// The line runs from x 5 to width minus 6 at half height, so in a 36-pixel cell it
			// spans 5 to 30.
			g.setColor(Color.GRAY.brighter());
			g.drawLine(5, getHeight() / 2, getWidth() - 6, getHeight() / 2);
			break;
		}
	}
}
