package calrozo.access.dialog;

import calrozo.access.DomBItem;
import calrozo.access.DomDItem;
import calrozo.access.SAccess;
import calrozo.daemon.Call;
import calrozo.database.Bridge;
import calrozo.swing.Dialog;

import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

/**
 * <code>AddBridge</code> is a dialog to create a new bridge. The destination combo box
 * lists all the valid domains: domains other than the source one which are not already
 * the destination of a bridge. The validate button is enabled only if a new bridge may
 * be inserted.
 * 
 */
public class AddBridge extends Dialog {

	/** Reference to the main access window. */
	private SAccess sAccess;
	
	/** Source domain of the bridge. */
	private JTextArea jTAFrom;

	/** Destination domain of the bridge. */
	private JComboBox jCBTo;
	
	/** Builds a new bridge dialog from an access window. */
	public AddBridge(SAccess theSAccess) {
		setDialogSize (2, 3);
		setTitle ("Nouveau pont");
		
		sAccess = theSAccess;

		// creates graphical components
		createLabel ("Depuis :", xPos(1), yPos(1), 80);
		createLabel ("Vers :", xPos(1), yPos(2), 80);
		jTAFrom = createTextArea (xPos(2), yPos(1), 180);
		jTAFrom.setEditable(false);
		jCBTo = createComboBox (xPos(2), yPos(2), 180, 5);
		JButton validate = createButton ("Valider", "Validate", 60, yPos(3), 95);
		createButton ("Annuler", "Cancel", 160, yPos(3), 95);

		// fills the dialog with possible values
		try {
			
			// source domain is the one selected on the graphical interface domain table
			DomDItem fromItem = (DomDItem)sAccess.jTDomD.getValueAt (sAccess.jTDomD.getSelectedRow(), 0);
			// The source is set before the loop, because isDomainValid compares each candidate
			// against this field.
			jTAFrom.setText (fromItem.name);
			
			// considered destinations are any of the database domain
			for (int i=0; i<sAccess.jTDomD.getRowCount(); i++) {
				// Candidates come from the same table as the source. isDomainValid then drops the
				// source itself.
				DomDItem toItem = (DomDItem)sAccess.jTDomD.getValueAt(i, 0);
				
				// a domain is valid according to the various condition on bridges
				if (isDomainValid(toItem)) {
					jCBTo.addItem (toItem.name);
				}
			}

			// the new bridge may be added only if there is a valid destination domain
			validate.setEnabled (jCBTo.getItemCount() > 0);
		}
		
		// data access problems ignored
		catch (Exception e) {}
	}

	/**
	 * Handles clic on buttons.
	 * 
	 * @param evt the action event
	 */
	public void actionPerformed (ActionEvent evt) {
		// These commands must match the ones given to createButton in the constructor.
		if (evt.getActionCommand().equals("Cancel")) {
			
			// clic on cancel gives up
			dispose();
		}
		else if (evt.getActionCommand().equals("Validate")) {

			// clic on validate builds the new bridge and insert it in database
			executeValidateAction();
		}
	}

	/** Executes the validate behaviour: builds the new bridge and inserts it in database. */
	private void executeValidateAction () {
		
		// build the new bridge
		Bridge bridge = new Bridge (jTAFrom.getText(), (String)jCBTo.getSelectedItem());
		
		// and inserts it in database through database management module
		try {
			Call.addRecord (sAccess.hostName, bridge.toString(), sAccess.anonymous, sAccess.password);
			// The dialog closes only on success. On refusal it stays open, so another destination
			// can be chosen.
			dispose();	// insertion is a success : exits
		}
		
		// insertion is refused with a reason
		catch (Exception e) {
			JOptionPane.showMessageDialog(this, "L'ajout a ete refuse avec l'erreur suivante :\n"+e.getMessage(), "Ajout refuse", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/** Indicates if a domain may be the destination of a new bridge. */
	private boolean isDomainValid (DomDItem domDItem) {
		
		// a domain can not be connected with itself
		if (domDItem.name.equals(jTAFrom.getText())) {
			// A bridge from a domain to itself is never offered.
			return false;
		}
		
		// a domain can not be the destination of an existing bridge
		for (int i=0; i<sAccess.jTDomB.getRowCount(); i++) {
			DomBItem domBItem = (DomBItem)sAccess.jTDomB.getValueAt(i, 0);
			// A domain that is already the destination of any listed bridge is excluded, whatever
			// that bridge's source.
			if (domBItem.to.equals(domDItem.name)) {
				return false;
			}
		}
		return true;
	}
}
