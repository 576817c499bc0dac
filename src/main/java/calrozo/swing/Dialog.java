package calrozo.swing;

import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.SpinnerNumberModel;

/**
 * Class of which you have to extend to make a dialog.
 *
 */
public abstract class Dialog extends JDialog implements ActionListener
{
	/**
	 * Constructor for a dialog.
	 *
	 */
	protected Dialog() {
		super();
		initialize();
	}

	/**
	 * Constructor for a dialog.
	 *
	 * @param title String name of the dialog
	 */
	protected Dialog(String title) {
		super();

		setTitle(title);
		// Runs after setTitle and applies the default size, modality and null layout.
		// setDialogSize can change the size later.
		initialize();
	}

	/**
	 * Add a JButton in the JDialog.
	 *
	 * @param text String of the JButton
	 * @param cmd String command of the JButton
	 * @param beginArray int position x
	 * @param field int position y
	 * @param size int width of the JButton
	 * @return JButton that was added
	 */
	protected JButton createButton(String text, String cmd, int beginArray, int field, int size) {
		JButton			jB;

		jB				= new JButton(text);
		// The command string is what actionPerformed uses to tell buttons apart.
		jB.setActionCommand(cmd);
		jB.addActionListener(this);
		jB.setBounds(beginArray, field, size, 20);
		getContentPane().add(jB);
		return (jB);
	}

	/**
	 * Add a JButton in the JDialog.
	 *
	 * @param text String of the JButton
	 * @param cmd String command of the JButton
	 * @param beginArray int position x
	 * @param field int position y
	 * @param size int width of the JButton
	 * @param hrefIcon String path to the image of the JButton
	 * @return JButton that was added
	 */
	protected JButton createButton(String text, String cmd, int beginArray, int field, int size, String hrefIcon) {
		JButton			jB;
		ImageIcon		icone;

		icone			= new ImageIcon(hrefIcon);
		jB				= new JButton(text, icone);
		jB.setActionCommand(cmd);
		jB.addActionListener(this);
		jB.setBounds(beginArray, field, size, 20);

		getContentPane().add(jB);
		return (jB);
	}

	/**
	 * Add a JCheckBox in the JDialog.
	 *
	 * @param text String of the JCheckBox
	 * @param beginArray int position x
	 * @param field int position y
	 * @param size int width of the JCheckBox
	 * @return JCheckBox that was added
	 */
	protected JCheckBox createCheckBox(String text, int beginArray, int field, int size) {
		JCheckBox		jCB;

		jCB				= new JCheckBox(text);
		// No action command is set, so the command falls back to the box's text.
		jCB.addActionListener(this);
		jCB.setBounds(beginArray, field, size, 20);
		getContentPane().add(jCB);
		return (jCB);
	}

	/**
	 * Add a JComboBox in the JDialog.
	 *
	 * @param beginArray int position x
	 * @param field int position y
	 * @param size int width of the JComboBox
	 * @param maxRow int maximum number of visible rows of the JComboBox
	 * @return JComboBox that was added
	 */
	protected JComboBox createComboBox(int beginArray, int field, int size, int maxRow) {
		JComboBox		jCB;

		jCB				= new JComboBox();
		jCB.setAlignmentX(0.5F);
		jCB.setAlignmentY(0.5F);
		jCB.setBounds(beginArray, field, size, 20);
		jCB.setMaximumRowCount(maxRow);
		getContentPane().add(jCB);
		return (jCB);
	}

	/**
	 * Add a JLabel in the JDialog.
	 *
	 * @param text String of the JLabel
	 * @param beginArray int position x
	 * @param field int position y
	 * @param size int width of the JLabel
	 * @return JLabel that was added
	 */
	protected JLabel createLabel(String text, int beginArray, int field, int size) {
		JLabel		JL;

		JL		= new JLabel(text);
		JL.setBounds(beginArray, field, size, 20);
		getContentPane().add(JL);
		return (JL);
	}

	/**
	 * Add a JPasswordField in the JDialog.
	 *
	 * @param beginArray int position x
	 * @param field int position y
	 * @param size int width of the JPasswordField
	 * @return JPasswordField that was added
	 */
	protected JPasswordField createPasswordArea(int beginArray, int field, int size) {
		JPasswordField		area;

		area			= new JPasswordField();
		area.setAlignmentX(0.5F);
		area.setAlignmentY(0.5F);
		area.setBounds(beginArray, field, size, 20);
		area.setBorder(BorderFactory.createLoweredBevelBorder());
		getContentPane().add(area);
		return (area);
	}

	/**
	 * Add a JRadioButton in the JDialog.
	 *
	 * @param text String of the JRadioButton
	 * @param beginArray int position x
	 * @param field int position y
	 * @param size int width of the JRadioButton
	 * @param bg ButtonGroup the JRadioButton is added to
	 * @return JRadioButton that was added
	 */
	protected JRadioButton createRadioButton(String text, int beginArray, int field, int size, ButtonGroup bg) {
		JRadioButton		jRB;

		jRB				= new JRadioButton(text);
		jRB.addActionListener(this);
		jRB.setBounds(beginArray, field, size, 20);
		getContentPane().add(jRB);
		// bg must not be null. The group keeps only one of its buttons selected.
		bg.add(jRB);
		return (jRB);
	}

	/**
	 * Add a JSpinner in the JDialog.
	 *
	 * @param beginArray int position x
	 * @param field int position y
	 * @param size int width of the JSpinner
	 * @return JSpinner that was added
	 */
	protected JSpinner createSpinner(int beginArray, int field, int size) {
		JSpinner		area;

		// With no model the spinner counts whole numbers from 0 with no bounds.
		area			= new JSpinner();
		area.setAlignmentX(0.5F);
		area.setAlignmentY(0.5F);
		area.setBounds(beginArray, field, size, 20);
		area.setBorder(BorderFactory.createLoweredBevelBorder());
		getContentPane().add(area);
		return (area);
	}

	/**
	 * Add a JSpinner in the JDialog.
	 *
	 * @param value current value of the JSpinner
	 * @param min minimum value of the JSpinner
	 * @param max maximum value of the JSpinner
	 * @param step step of the JSpinner
	 * @param beginArray int position x
	 * @param field int position y
	 * @param size int width of the JSpinner
	 * @return JSpinner that was added
	 */
	protected JSpinner createSpinner(int beginArray, int field, int size, int value, int min, int max, int step) {
		JSpinner			area;

		// SpinnerNumberModel throws IllegalArgumentException unless min <= value <= max.
		area			= new JSpinner(new SpinnerNumberModel(value, min, max, step));
		area.setAlignmentX(0.5F);
		area.setAlignmentY(0.5F);
		area.setBounds(beginArray, field, size, 20);
		area.setBorder(BorderFactory.createLoweredBevelBorder());
		getContentPane().add(area);
		return (area);
	}

	/**
	 * Add a JTextArea in the JDialog.
	 *
	 * @param beginArray int position x
	 * @param field int position y
	 * @param size int width of the JTextArea
	 * @return JTextArea that was added
	 */
	protected JTextArea createTextArea(int beginArray, int field, int size) {
		JTextArea		area;

		area 			= new JTextArea();
		area.setAlignmentX(0.5F);
		area.setAlignmentY(0.5F);
		area.setBounds(beginArray, field, size, 20);
		area.setBorder(BorderFactory.createLoweredBevelBorder());
		getContentPane().add(area);
		return (area);
	}

	/**
	 * Compute the size of the JDialog.
	 *
	 * @param nField int number of columns of the JDialog
	 * @param nRow int number of lines of the JDialog
	 */
	protected void setDialogSize(int nField, int nRow) {
		// Leaves 200 pixels right of the last column start and 60 below the last row start.
		// setDialogSize(2, 3) gives 320 by 130.
		setSize(xPos(nField) + 200,yPos(nRow)+60);
	}

	/**
	 * Compute the position x for a Component in the JDialog.
	 *
	 * @param nRow int column number of the Component
	 * @return int position x of the Component
	 */
	protected int xPos(int nRow) {
		// Columns start 110 pixels apart and are numbered from 1. Column 1 is x 10, column 2 is x
		// 120.
		return (10 + 110 * (nRow - 1));
	}

	/**
	 * Compute the position y for a Component in the JDialog.
	 *
	 * @param nField int line number of the Component
	 * @return int position y of the Component
	 */
	protected int yPos(int nField) {
		// Rows start 30 pixels apart, leaving 10 pixels between 20-pixel controls. Row 1 is y 10,
		// row 3 is y 70.
		return (10 + 30 * (nField - 1));
	}

	/**
	 * Initialize the default parameters.
	 *
	 */
	private void initialize() {
		setResizable(false);
		setSize(320, 240);
		// The null layout is why every create method sets bounds itself.
		getContentPane().setLayout(null);
		// setVisible(true) blocks the caller until the dialog is hidden.
		setModal(true);
	}
}
