/*
 * Paints a status code as one of six icons centred in the cell. getTableCellRendererComponent
 * narrows the Integer from the model to a byte, and paint switches on it. A code with no case
 * leaves only the selection fill, if there is one.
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

public class CStatus extends JLabel implements TableCellRenderer
{
	private static ImageIcon	imgAborted;
	private static ImageIcon	imgNew;
	private static ImageIcon	imgReady;
	private static ImageIcon	imgRunning;
	private static ImageIcon	imgSuspended;
	private static ImageIcon	imgTerminated;

	private boolean				isSelected;
	private Color				selectedColor;
	private byte				status;

	static {
		imgAborted		= new ImageIcon(Icon.get("aborted"));
		imgNew			= new ImageIcon(Icon.get("new"));
		imgReady		= new ImageIcon(Icon.get("ready"));
		imgRunning		= new ImageIcon(Icon.get("running"));
		imgSuspended	= new ImageIcon(Icon.get("suspended"));
		imgTerminated	= new ImageIcon(Icon.get("terminated"));
	}

	public Dimension getMinimumSize() {
		return (getPreferredSize());
	}

	public Dimension getPreferredSize() {
		return (new Dimension(36, 20));
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// An invalid cell or a null value clears the selection flag and stores Byte.MIN_VALUE.
		// That value matches no case, so paint draws nothing at all.
		if((row < 0 || column < 0) || value == null) {
			this.isSelected	= false;
			status			= Byte.MIN_VALUE;
			return (this);
		}
		this.isSelected		= isSelected | hasFocus;
		selectedColor		= table.getSelectionBackground();
		// byteValue keeps only the low eight bits, so values outside -128 to 127 wrap. For
		// example, 258 becomes 2 and shows the running icon.
		status				= ((Integer)value).byteValue();
		return (this);
	}

	public void paint(Graphics g) {
		int				x;
		int				y;

		if(isSelected) {
			g.setColor(selectedColor);
			g.fillRect(0, 0, getWidth(), getHeight());
		}
		// The codes run -2 aborted, -1 suspended, 0 new, 1 ready, 2 running and 3 terminated.
		// There is no default, so any other byte paints no icon.
		switch(status) {
		case -2:
			x		= (getWidth() - imgAborted.getIconWidth()) / 2;
			y		= (getHeight() - imgAborted.getIconHeight()) / 2;
			imgAborted.paintIcon(this, g, x, y);
			break;
		case -1:
			x		= (getWidth() - imgSuspended.getIconWidth()) / 2;
			y		= (getHeight() - imgSuspended.getIconHeight()) / 2;
			imgSuspended.paintIcon(this, g, x, y);
			break;
		case 0:
			x		= (getWidth() - imgNew.getIconWidth()) / 2;
			y		= (getHeight() - imgNew.getIconHeight()) / 2;
			imgNew.paintIcon(this, g, x, y);
			break;
		case 1:
			x		= (getWidth() - imgReady.getIconWidth()) / 2;
			y		= (getHeight() - imgReady.getIconHeight()) / 2;
			imgReady.paintIcon(this, g, x, y);
			break;
		case 2:
			x		= (getWidth() - imgRunning.getIconWidth()) / 2;
			y		= (getHeight() - imgRunning.getIconHeight()) / 2;
			imgRunning.paintIcon(this, g, x, y);
			break;
		case 3:
			x		= (getWidth() - imgTerminated.getIconWidth()) / 2;
			y		= (getHeight() - imgTerminated.getIconHeight()) / 2;
			imgTerminated.paintIcon(this, g, x, y);
			break;
		}
	}
}
