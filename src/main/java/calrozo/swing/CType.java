/*
 * Paints a Byte type code as one of three centred icons. The static value methods build the codes
 * that paint tells apart.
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

/**
 * Table cell renderer for a Byte type. 0 draws the calrozo icon, 1 the user icon, and any other
 * value the volatile icon.
 */
public class CType extends JLabel implements TableCellRenderer
{
	private static ImageIcon	imgCalrozo;
	private static ImageIcon	imgUser;
	private static ImageIcon	imgVolatile;

	private boolean				isSelected;
	private Color				selectedColor;
	private byte				value;
	/**
	 * This flag is set only when the last cell had a real value. When it is false, paint stops
	 * after the selection fill, so a blank cell shows no icon.
	 */
	private boolean				hasValue;

	static {
		imgCalrozo		= new ImageIcon(Icon.get("calrozo"));
		imgUser			= new ImageIcon(Icon.get("user"));
		imgVolatile		= new ImageIcon(Icon.get("volatile"));
	}

	public Dimension getMinimumSize() {
		return (getPreferredSize());
	}

	public Dimension getPreferredSize() {
		return (new Dimension(36, 20));
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		if((row < 0 || column < 0) || value == null) {
			this.isSelected		= false;
			hasValue			= false;
			return (this);
		}
		hasValue			= true;
		this.isSelected		= isSelected | hasFocus;
		selectedColor		= table.getSelectionBackground();
		// The cast requires a Byte: an Integer from the model throws ClassCastException.
		this.value			= (Byte)value;
		return (this);
	}

	public void paint(Graphics g) {
		int				x;
		int				y;

		if(isSelected) {
			g.setColor(selectedColor);
			g.fillRect(0, 0, getWidth(), getHeight());
		}
		if(!hasValue) {
			return;
		}
		if(value == 0) {
			x		= (getWidth() - imgCalrozo.getIconWidth()) / 2;
			y		= (getHeight() - imgCalrozo.getIconHeight()) / 2;
			imgCalrozo.paintIcon(this, g, x, y);
		} else if(value == 1) {
			x		= (getWidth() - imgUser.getIconWidth()) / 2;
			y		= (getHeight() - imgUser.getIconHeight()) / 2;
			imgUser.paintIcon(this, g, x, y);
		} else {
			x		= (getWidth() - imgVolatile.getIconWidth()) / 2;
			y		= (getHeight() - imgVolatile.getIconHeight()) / 2;
			imgVolatile.paintIcon(this, g, x, y);
		}
	}

	/**
	 * This overload has no volatile case: true gives 0 and false gives 1.
	 */
	public static byte value(boolean isSystem) {
		if(isSystem) {
			return 0;
		}
		return 1;
	}

	/**
	 * isSystem is checked first, so value(true, true) returns 0. Only a non-system volatile entry
	 * gets 2, which paint shows with the volatile icon.
	 */
	public static byte value(boolean isSystem, boolean isVolatile) {
		if(isSystem) {
			return 0;
		}
		if(isVolatile) {
			return 2;
		}
		return 1;
	}
}
