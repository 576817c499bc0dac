package calrozo.access.dialog;

import calrozo.access.KeyKItem;
import calrozo.access.KeyOItem;
import calrozo.access.PadPItem;
import calrozo.access.SAccess;
import calrozo.daemon.Call;
import calrozo.database.Open;
import calrozo.swing.Dialog;

import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

/**
 * <code>AddOpen</code> is a dialog for open recording: key to padlock relation.
 * The padlock list contains only padlocks which are not already attached to
 * the given key.
 * 
 */
public class AddOpen extends Dialog {

	/** Reference to main access window. */
	private SAccess sAccess;

	/** Key which attaches to a padlock (read only field). */
	private JTextArea jTAKey;
		
	/** Domain of the related key (read only field). */
	private JTextArea jTADomain;

	/** List of padlocks to which the key may be attached. */
	private JComboBox jCBPadlock;
	
	/** Binary flag to know if the padlock is opened or closed. */
	private JCheckBox jCBIsOpen;
	
	/** 
	 * Code of the related key, valid only if the key is selected on the key
	 * table of the access window. 
	 */
	private String keyCode;
	
	/** Builds a new open dialog from an access window. */
	public AddOpen(SAccess theSAccess) {
		setDialogSize (2, 5);
		setTitle ("Nouvelle ouverture");
		
		sAccess = theSAccess;
		
		// create the graphical elements
		createLabel ("Cle :", xPos(1), yPos(1), 80);
		createLabel ("Domaine :", xPos(1), yPos(2), 80);
		createLabel ("Verrou :", xPos(1), yPos(3), 80);
		createLabel ("Position :", xPos(1), yPos(4), 80);
		jTAKey = createTextArea (xPos(2), yPos(1), 180);
		jTAKey.setEditable(false);
		jTADomain = createTextArea (xPos(2), yPos(2), 180);
		jTADomain.setEditable(false);
		jCBPadlock = createComboBox (xPos(2), yPos(3), 180, 5);
		jCBIsOpen = createCheckBox ("Ouvert", xPos(2), yPos(4), 180);
		JButton validate = createButton ("Valider", "Validate", 60, yPos(5), 95);
		createButton ("Annuler", "Cancel", 160, yPos(5), 95);

		// fills combo box with possible values :
		// the key is the selected one on the key table
		try {
			// The key is the row selected in the key table. Its code is kept for validation, while
			// only its name and domain are displayed.
			KeyKItem keyKItem = (KeyKItem)sAccess.jTKeyK.getValueAt(sAccess.jTKeyK.getSelectedRow(), 0);
			keyCode = keyKItem.code;
			jTAKey.setText(keyKItem.name);
			jTADomain.setText(keyKItem.domain);
			
			// check every padlock
			for (int i=0; i<sAccess.jTPadP.getRowCount(); i++) {
				// Every padlock of the padlock table is a candidate, whatever its domain.
				PadPItem padPItem = (PadPItem)sAccess.jTPadP.getValueAt(i, 0);
				
				// a padlock is valid if it is not already attached to the key
				if (isPadlockValid(padPItem)) {
					jCBPadlock.addItem(padPItem);
				}
			}
			
			// if there is no padlock, validate button is disabled
			validate.setEnabled(jCBPadlock.getItemCount() > 0);
			// The position defaults to open. This runs only if filling the list did not throw.
			jCBIsOpen.setSelected(true);
		}
		
		// data failures ignored
		catch (Exception e) {}
	}

	/**
	 * Handles clic on buttons: cancel button gives up and validate button
	 * validates the values.
	 * 
	 * @param evt the action event
	 */
	public void actionPerformed (ActionEvent evt) {
		if (evt.getActionCommand().equals("Cancel")) {
			dispose();
		}
		else if (evt.getActionCommand().equals("Validate")) {
			executeValidateAction();
		}
	}

	/** Executes the validate behavior. */
	private void executeValidateAction () {
		
		// build the open and add it to database: the add is done through 
		// database management module
		Open open = new Open (keyCode, ((PadPItem)jCBPadlock.getSelectedItem()).code, jCBIsOpen.isSelected());
		// The list holds the padlock items, shown by name, so the open takes the selected padlock's
		// own code, whatever its domain.
		try {
			Call.addRecord(sAccess.hostName, open.toString(), sAccess.anonymous, sAccess.password);
			
			// add is a success: exits properly
			dispose();	
		}
		
		// add is a failure: displays an error message
		catch (Exception e) {
			// On refusal the dialog stays open, so another padlock or position can be chosen.
			JOptionPane.showMessageDialog(this, "L'ajout a ete refuse avec l'erreur suivante :\n"+e.getMessage(), "Ajout refuse", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Indicates if a key may be inserted on a padlock when creating an open.
	 * 
	 * @param padPItem the padlock
	 * @return <code>true</code> if it is valid <code>false</code> otherwise
	 */
	private boolean isPadlockValid (PadPItem padPItem) {
		
		// padlock must not be present within the key open table
		for (int i=0; i<sAccess.jTKeyO.getRowCount(); i++) {
			KeyOItem keyOItem = (KeyOItem)sAccess.jTKeyO.getValueAt(i, 0);
			// Matching is by padlock name against every row of the key open table. A name already
			// there is excluded.
			if (keyOItem.name.equals(padPItem.name)) {
				return false;
			}
		}
		return true;
	}
}
