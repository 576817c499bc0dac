package calrozo.access.dialog;

import calrozo.access.SAccess;
import calrozo.daemon.Call;
import calrozo.database.Domain;
import calrozo.swing.Dialog;

import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

/**
 * <code>AddDomain</code> is a constructor for domains. Most domain values are
 * fixed. It is possible to custom the name, and user and padlock addition.
 * On validation, a name must be given.
 * 
 */
public class AddDomain extends Dialog {


	/** Reference to the main access window. */
	private SAccess sAccess;

	/** Domain name */
	private JTextArea jTAName;
	
	/** User insertion possibility of the domain. */
	private JCheckBox jCBAcceptUsers;
	
	/** Padlock insertion possibility of the domain. */
	private JCheckBox jCBAcceptPadlocks;
		

	/** Constructs a new dialog to create a domain. */
	public AddDomain (SAccess theSAccess) {
		setDialogSize (2, 4);
		setTitle ("Nouveau domaine");
		
		sAccess = theSAccess;

		// creates the dialog showing only the possible flags
		createLabel ("Nom :", xPos(1), yPos(1), 80);
		createLabel ("Accepter :", xPos(1), yPos(2), 80);
		jTAName = createTextArea (xPos(2), yPos(1), 180);
		jCBAcceptUsers = createCheckBox ("Utilisateurs", xPos(2), yPos(2), 180);
		jCBAcceptPadlocks = createCheckBox ("Verrous", xPos(2), yPos(3), 180);
		createButton ("Valider", "Validate", 60, yPos(4), 95);
		createButton ("Annuler", "Cancel", 160, yPos(4), 95);
	}

	/**
	 * Handles clic on buttons.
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

	/** Executes validate behavior: builds the new domain and inserts it in database. */
	private void executeValidateAction () {
		
		// flag to know if a character is modified
		boolean modified = false;
		
		// the domain name can not be be empty
		if (jTAName.getText().equals("")) {
			// Only the empty string reaches this branch. A name made only of blanks is accepted.
			JOptionPane.showMessageDialog(this, "Vous devez donner le nom du domaine.", "Erreur de saisie", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		// removes accentuated characters
		for (int i=0; i<jTAName.getText().length(); i++) {
			// Any char above 127, i.e. outside ASCII, is replaced. replace() swaps every
			// occurrence at once and keeps the length, so the loop bound stays valid. For example,
			// "été" becomes "?t?" at i=0, and the later positions already hold '?'.
			if (jTAName.getText().charAt(i) > 127) {
				modified = true;
				jTAName.setText(jTAName.getText().replace(jTAName.getText().charAt(i), '?'));
			}
		}
		if (modified) {
			JOptionPane.showMessageDialog(this, "Les caracteres accentues ont ete remplaces par un '?'.", "Erreur de saisie", JOptionPane.INFORMATION_MESSAGE);
			// Returning lets the user see the edited name. A second Validate finds no such char
			// and goes on.
			return;
		}
		
		// builds the new domain and inserts it in database
		Domain domain = new Domain (jTAName.getText(), false, true, true,
				jCBAcceptUsers.isSelected(), jCBAcceptPadlocks.isSelected(), "");
		
		// insertion in database is done through database managements module
		try {
			// Only the name and the two check boxes come from the user; the other constructor
			// values are fixed.
			Call.addRecord(sAccess.hostName, domain.toString(), sAccess.anonymous, sAccess.password);
			// On refusal the dialog stays open with the entered values.
			dispose();	// add is a success: exits
		}
		
		// add is refused: dislays error message
		catch (Exception e) {
			JOptionPane.showMessageDialog(this, "L'ajout a ete refuse avec l'erreur suivante :\n"+e.getMessage(), "Ajout refuse", JOptionPane.ERROR_MESSAGE);
		}
	}
}
