package calrozo.access.dialog;

import calrozo.access.DomDItem;
import calrozo.access.DomNItem;
import calrozo.access.NodNItem;
import calrozo.access.SAccess;
import calrozo.daemon.Call;
import calrozo.database.Accept;
import calrozo.swing.Dialog;

import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

/**
 * <code>AddAccept</code> is a dialog to add a new accept to database. The node
 * list is automatically filled with the possible nodes: nodes of the domain
 * which are neither accepted nor resident. The validate button is enabled only
 * if an accept may be added.
 * 
 */
public class AddAccept extends Dialog {

	/** Reference to the main access window. */
	private SAccess sAccess;

	/** Domain to which nodes are accepted. */
	private JTextArea jTADomain;

	/** Domain added nodes. */
	private JComboBox jCBNode;

	/** Constructs a new dialog to add an accept from an access window. */
	public AddAccept(SAccess theSAccess) {
		setDialogSize (2, 3);
		setTitle ("Nouvelle acceptation");
		
		sAccess = theSAccess;

		// creates graphical components
		createLabel ("Domaine :", xPos(1), yPos(1), 80);
		createLabel ("Noeud :", xPos(1), yPos(2), 80);
		jTADomain = createTextArea (xPos(2), yPos(1), 180);
		jTADomain.setEditable(false);
		jCBNode = createComboBox (xPos(2), yPos(2), 180, 5);
		JButton validate = createButton ("Valider", "Validate", 60, yPos(3), 95);
		createButton ("Annuler", "Cancel", 160, yPos(3), 95);

		// fills the dialog : looks for source domain
		try {
			
			// source domain is the one selected on the domain page
			DomDItem domDItem = (DomDItem)sAccess.jTDomD.getValueAt(sAccess.jTDomD.getSelectedRow(), 0);
			// The domain must be set before the loop below, because isNodeValid compares each
			// node's domain with this field's text.
			jTADomain.setText(domDItem.name);
			
			// possible nodes to be inserted
			for (int i=0; i<sAccess.jTNodN.getRowCount(); i++) {
				NodNItem nodNItem = (NodNItem)sAccess.jTNodN.getValueAt(i, 0);
				
				// only valid nodes
				if (isNodeValid(nodNItem)) {
					jCBNode.addItem (nodNItem.name);
				}
			}
			
			// Validate is usable only when at least one node is listed, so the item read on
			// validation is a listed node name.
			validate.setEnabled(jCBNode.getItemCount() > 0);
		}
		
		// data access problems ignored
		catch (Exception e) {
			validate.setEnabled(false);
		}
	}

	/**
	 * Handles clic on buttons.
	 * 
	 * @param evt the action event
	 */
	public void actionPerformed (ActionEvent evt) {
		// These commands must match the ones given to createButton in the constructor.
		if (evt.getActionCommand().equals("Cancel")) {
			dispose();
		}
		else if (evt.getActionCommand().equals("Validate")) {
			executeValidateAction();
		}
	}

	/** Executes the validate behavior: builds the new accept and adds it to database. */
	private void executeValidateAction () {
		
		// gets data
		String node = (String)jCBNode.getSelectedItem();
		// The domain comes from the read-only field, which was fixed when the dialog opened.
		Accept accept = new Accept(jTADomain.getText(), node);
		
		// add the new accept trough the database access method
		try {
			Call.addRecord(sAccess.hostName, accept.toString(), sAccess.anonymous, sAccess.password);
			// The dialog closes only on success. On refusal it stays open, so the user can pick
			// another node or cancel.
			dispose();	// add is a success : exits
		}
		
		// add is refused with a reason
		catch (Exception e) {
			JOptionPane.showMessageDialog(this, "L'ajout a ete refuse avec l'erreur suivante :\n"+e.getMessage(), "Ajout refuse", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Indicates if an accept may be inserted with a node before to be in the database
	 * (node must not be resident on the domain nor invited).
	 * 
	 * @param nodNItem the node
	 * @return <code>true</code> if the accept may be inserted <code>false</code> otherwise
	 */
	private boolean isNodeValid (NodNItem nodNItem) {
		
		// the node must be of the good domain
		if (!nodNItem.domain.equals(jTADomain.getText())) {
			// Nodes of any other domain are never offered.
			return false;
		}
		
		// only nodes not invited or resident are valid
		for (int i=0; i<sAccess.jTDomA.getRowCount(); i++) {
			// Matching is by node name only. A name found in either the accepted table or the
			// resident table excludes the node.
			DomNItem domNItem = (DomNItem)sAccess.jTDomA.getValueAt(i, 0);
			if (domNItem.name.equals(nodNItem.name)) {
				return false;
			}
		}
		for (int i=0; i<sAccess.jTDomR.getRowCount(); i++) {
			DomNItem domNItem = (DomNItem)sAccess.jTDomR.getValueAt(i, 0);
			if (domNItem.name.equals(nodNItem.name)) {
				return false;
			}
		}
		return true;
	}
}
