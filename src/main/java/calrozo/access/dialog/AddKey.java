package calrozo.access.dialog;

import calrozo.access.SAccess;
import calrozo.daemon.Call;
import calrozo.database.Key;
import calrozo.swing.Dialog;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.JTextArea;

/**
 * <code>AddKey</code> is a dialog to add a key to database.
 * 
 */
public class AddKey extends Dialog {

	/** Reference to the main access object. */
	private SAccess sAccess;

	/** Name of the key. */
	private JTextArea jTAKey;
	
	/** Domain of the key. */
	private JTextArea jTADomain;
		
	/** Description of the key. */
	private JTextArea jTADescription;

	/** Builds a new constructor from an access object. */
	public AddKey (SAccess theSAccess) {
		setDialogSize (2, 4);
		setTitle ("Nouvelle cle");
		
		sAccess = theSAccess;

		// display
		createLabel ("Nom :", xPos(1), yPos(1), 80);
		createLabel ("Domaine :", xPos(1), yPos(2), 80);
		createLabel ("Description :", xPos(1), yPos(3), 80);
		jTAKey = createTextArea (xPos(2), yPos(1), 180);
		jTADomain = createTextArea (xPos(2), yPos(2), 180);
		// This field is read-only and is set to "Grid5K" below, so every key built here has that
		// domain.
		jTADomain.setEditable(false);
		jTADescription = createTextArea (xPos(2), yPos(3), 180);
		createButton ("Valider", "Validate", 60, yPos(4), 95);
		createButton ("Annuler", "Cancel", 160, yPos(4), 95);
		
		// default value of domain
		jTADomain.setText("Grid5K");
	}

	/**
	 * Handles clic on buttons.
	 * 
	 * @param evt the action event
	 */
	public void actionPerformed (ActionEvent evt) {
		if (evt.getActionCommand().equals("Cancel")) {
			
			// dialog cancellation: gives up
			dispose();
		}
		else if (evt.getActionCommand().equals("Validate")) {

			// dialog validated: builds the key and inserts it in database
			executeValidateAction();
		}
	}

	/** Executes the validate behavior: builds the key and adds it to database. */
	private void executeValidateAction () {
		
		// variable for character invalidity
		boolean modified = false;
		
		// a new key must have a name
		if (jTAKey.getText().equals("")) {
			// Only the name is required; the description may be empty.
			JOptionPane.showMessageDialog(this, "Vous devez donner le nom de la cle.", "Erreur de saisie", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		// removes all accentuated character in name
		for (int i=0; i<jTAKey.getText().length(); i++) {
			// replace() changes every occurrence of the char at once and keeps the length, so the
			// loop bound stays valid.
			if (jTAKey.getText().charAt(i) > 127) {
				modified = true;
				jTAKey.setText(jTAKey.getText().replace(jTAKey.getText().charAt(i), '?'));
			}
		}

		// removes all accentuated character in description
		for (int i=0; i<jTADescription.getText().length(); i++) {
			// The description is scanned too before returning, so a single warning covers both
			// fields.
			if (jTADescription.getText().charAt(i) > 127) {
				modified = true;
				jTADescription.setText(jTADescription.getText().replace(jTADescription.getText().charAt(i), '?'));
			}
		}
		
		// warns if there was a character invalidity
		if (modified) {
			JOptionPane.showMessageDialog(this, "Les caracteres accentues ont ete remplaces par un '?'.", "Erreur de saisie", JOptionPane.INFORMATION_MESSAGE);
			// Returning lets the user check the edited text. The next Validate finds no such char
			// and goes on.
			return;
		}
		
		// builds the key and inserts it in database: add is performed through
		// database management module
		Key key = new Key (jTAKey.getText(), jTADomain.getText(), jTADescription.getText());
		try {
			// On refusal the dialog stays open with the entered values.
			Call.addRecord(sAccess.hostName, key.toString(), sAccess.anonymous, sAccess.password);
			
			// add is a success: exits
			dispose();	
		}
		
		// add is a failure: an error message is displayed
		catch (Exception e) {
			JOptionPane.showMessageDialog(this, "L'ajout a ete refuse avec l'erreur suivante :\n"+e.getMessage(), "Ajout refuse", JOptionPane.ERROR_MESSAGE);
		}
	}
}
