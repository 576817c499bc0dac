package calrozo.access.dialog;

import calrozo.access.KeyKItem;
import calrozo.access.SAccess;
import calrozo.access.UseOItem;
import calrozo.access.UseUItem;
import calrozo.daemon.Call;
import calrozo.database.Key;
import calrozo.database.Own;
import calrozo.swing.Dialog;

import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

/**
 * <code>AddOwn</code> is a dialog for own recording: key to user relation.
 * The key list contains only keys which are in the local domain and not
 * already owned by the given user.
 * 
 */
public class AddOwn extends Dialog {

	/** Reference to main access window. */
	private SAccess sAccess;

	/** User which receive the key (read only field). */
	private JTextArea jTAUser;
	
	/** Node of the user (read only field). */
	private JTextArea jTANode;
	
	/** Domain of the related user (read only field). */
	private JTextArea jTADomain;

	/** List of keys the user may own. */
	private JComboBox jCBKey;
	
	/** 
	 * Code of the related user, valid only if the user is selected on the user
	 * table of the access window. 
	 */
	private String userCode;
	
	/** Builds a new own dialog from an access window. */
	public AddOwn(SAccess theSAccess) {
		setDialogSize (2, 5);
		setTitle ("Nouvelle possession");
		
		sAccess = theSAccess;
		
		// creates the graphical elements
		createLabel ("Utiisateur :", xPos(1), yPos(1), 80);
		createLabel ("Noeud :", xPos(1), yPos(2), 80);
		createLabel ("Domaine :", xPos(1), yPos(3), 80);
		createLabel ("Cle :", xPos(1), yPos(4), 80);
		jTAUser = createTextArea (xPos(2), yPos(1), 180);
		jTAUser.setEditable(false);
		jTANode = createTextArea (xPos(2), yPos(2), 180);
		jTANode.setEditable(false);
		jTADomain = createTextArea (xPos(2), yPos(3), 180);
		jTADomain.setEditable(false);
		jCBKey = createComboBox (xPos(2), yPos(4), 180, 5);
		JButton validate = createButton ("Valider", "Validate", 60, yPos(5), 95);
		createButton ("Annuler", "Cancel", 160, yPos(5), 95);
		
		// fills combo box with possible values :
		// the user is the selected one on the user table
		try {
			// The user is the row selected in the user table. Its code is kept for validation,
			// while only names are displayed.
			UseUItem useUItem = (UseUItem)sAccess.jTUseU.getValueAt(sAccess.jTUseU.getSelectedRow(), 0);
			userCode = useUItem.code;
			jTAUser.setText(useUItem.name);
			jTANode.setText(useUItem.nodeName);
			jTADomain.setText(useUItem.domainName);

			// check every key
			for (int i=0; i<sAccess.jTKeyK.getRowCount(); i++) {
				KeyKItem keyKItem = (KeyKItem)sAccess.jTKeyK.getValueAt(i, 0);
				
				// a key is valid if it is in the local domain and not
				// already owned by the user
				if (isKeyValid(keyKItem)) {
					// Only the key name is listed; the key code is rebuilt from it on validation.
					jCBKey.addItem(keyKItem.name);
				}
			}
			
			// if there is no key, validate button is disabled
			validate.setEnabled(jCBKey.getItemCount() > 0);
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
		
		// builds the recording and adds it to database : done through
		// database management module
		Own own = new Own (userCode, Key.code((String)jCBKey.getSelectedItem(), "Grid5K"));
		// The key code is rebuilt with "Grid5K". This matches every listed key, because isKeyValid
		// admits only keys of that domain.
		try {
			Call.addRecord(sAccess.hostName, own.toString(), sAccess.anonymous, sAccess.password);
			
			// add is a success: exits properly
			dispose();	
		}
		
		// add is a failure: displays an error message with failure reason
		catch (Exception e) {
			// On refusal the dialog stays open, so another key can be chosen or the dialog
			// cancelled.
			JOptionPane.showMessageDialog(this, "L'ajout a ete refuse avec l'erreur suivante :\n"+e.getMessage(), "Ajout refuse", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Indicates if a key may be inserted on a user when creating an own.
	 * 
	 * @param keyKItem the key
	 * @return <code>true</code> if it is valid <code>false</code> otherwise
	 */
	private boolean isKeyValid (KeyKItem keyKItem) {
		
		// key has to be of the local domain
		if (!keyKItem.domain.equals("Grid5K")) {
			// Keys of any other domain are never offered. This keeps the code rebuilt on
			// validation consistent with the listed key.
			return false;
		}
		
		// key must not be present within user own table
		for (int i=0; i<sAccess.jTUseO.getRowCount(); i++) {
			UseOItem useOItem = (UseOItem)sAccess.jTUseO.getValueAt(i, 0);
			// Matching is by key name against the user own table. A name the user already owns is
			// excluded.
			if (useOItem.name.equals(keyKItem.name)) {
				return false;
			}
		}
		return true;
	}
}
