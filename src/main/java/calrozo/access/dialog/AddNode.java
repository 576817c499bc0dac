package calrozo.access.dialog;

import calrozo.access.DomDItem;
import calrozo.access.NodNItem;
import calrozo.access.SAccess;
import calrozo.daemon.Call;
import calrozo.database.Node;
import calrozo.swing.CClass;
import calrozo.swing.Dialog;

import java.awt.event.ActionEvent;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

/**
 * <code>AddNode</code> is a dialog for node insertion. Insertion is simple: there is no
 * invalidity in the node table.
 * 
 */
public class AddNode extends Dialog {

	/** Reference to main access object. */
	private SAccess sAccess;

	/** Domain of the new node. */
	private JComboBox jCBDomain;
		
	/** Name of the new node. */
	private JTextArea jTANode;
	
	/** Alias of the new node. */
	private JTextArea jTAAlias;
	
	/** Class of the new node. */
	private JComboBox jCBClass;
	
	/** Order of the new node. */
	private JComboBox jCBOrder;

	/** Builds a new dialog from a main access object. */
	public AddNode (SAccess theSAccess) {
		setDialogSize (2, 6);
		setTitle ("Nouveau noeud");

		sAccess = theSAccess;

		// creates the display
		createLabel ("Domaine :", xPos(1), yPos(1), 80);
		createLabel ("Nom :", xPos(1), yPos(2), 80);
		createLabel ("Type :", xPos(1), yPos(3), 80);
		createLabel ("Alias :", xPos(1), yPos(4), 80);
		createLabel ("N\u00b0 serveur :", xPos(1), yPos(5), 80);
		jCBDomain = createComboBox (xPos(2), yPos(1), 180, 5);
		jTANode = createTextArea (xPos(2), yPos(2), 180);
		jCBClass = createComboBox (xPos(2), yPos(3), 180, 5);
		jTAAlias = createTextArea (xPos(2), yPos(4), 180);
		jCBOrder = createComboBox (xPos(2), yPos(5), 180, 5);
		createButton ("Valider", "Validate", 60, yPos(6), 95);
		createButton ("Annuler", "Cancel", 160, yPos(6), 95);

		// sets class values and the default one
		jCBClass.addItem("Interdit");
		jCBClass.addItem("Serveur local");
		jCBClass.addItem("Serveur global");
		jCBClass.addItem("Serveur complet");
		jCBClass.addItem("Terminal");
		jCBClass.addItem("Noeud local");
		jCBClass.addItem("Noeud global");
		jCBClass.addItem("Noeud complet");
		jCBClass.setMaximumRowCount(8);
		// Index 7 is "Noeud complet". The index, not the label, is passed to CClass on validation,
		// so the item order here must follow the indexes CClass uses.
		jCBClass.setSelectedIndex(7);

		// sets order values without the ones already used, and the default one
		for (int i=0;i<=15;i++) {
			// Orders 0 to 15 are offered, which is 16 values.
			jCBOrder.addItem(""+i);
		}
		try {
			// If reading the node table fails, the remaining used orders stay in the list.
			for (int i=0;i<sAccess.jTNodN.getRowCount();i++) {
				NodNItem nodNItem = (NodNItem)sAccess.jTNodN.getValueAt(i, 0);
				// Order 0 is never removed, so it can be shared by several nodes and always stays
				// in the list.
				if (nodNItem.order != 0) {
					jCBOrder.removeItem(""+nodNItem.order);
				}
			}
		}
		catch (Exception e) {}
		jCBOrder.setMaximumRowCount(8);
		// Index 0 always holds "0", since that item is never removed.
		jCBOrder.setSelectedIndex(0);

		// fills existing domains in combo box
		try {
			for (int i=0; i<sAccess.jTDomD.getRowCount(); i++) {
				DomDItem domDItem = (DomDItem)sAccess.jTDomD.getValueAt(i, 0);
				jCBDomain.addItem(domDItem.name);
			}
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
		if (evt.getActionCommand().equals("Cancel")) {
			dispose();
		}
		else if (evt.getActionCommand().equals("Validate")) {
			executeValidateAction();
		}
	}

	/** Executes the validate behavior. */
	private void executeValidateAction () {
		
		// various data
		boolean modified = false;
		boolean userAccepted, globalAccepted, localAccepted;
		int order;

		// a node must have a name
		if (jTANode.getText().equals("")) {
			// Only the name is required; an empty alias is accepted.
			JOptionPane.showMessageDialog(this, "Vous devez donner le nom du noeud.", "Erreur de saisie", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		// removes accentuated characters in node name
		for (int i=0; i<jTANode.getText().length(); i++) {
			if (jTANode.getText().charAt(i) > 127) {
				modified = true;
				// replace() changes every occurrence of the char at once and keeps the length, so
				// the loop bound stays valid.
				jTANode.setText(jTANode.getText().replace(jTANode.getText().charAt(i), '?'));
			}
		}
		if (modified) {
			JOptionPane.showMessageDialog(this, "Les caracteres accentues ont ete remplaces par un '?'.", "Erreur de saisie", JOptionPane.INFORMATION_MESSAGE);
			// Returning lets the user see the edited name. The next Validate goes on.
			return;
		}
		
		// builds flags
		globalAccepted = CClass.acceptGlobal(jCBClass.getSelectedIndex());
		localAccepted = CClass.acceptLocal(jCBClass.getSelectedIndex());
		userAccepted = CClass.acceptUsers(jCBClass.getSelectedIndex());

		// order is an integer
		try {
			// Items are all decimal strings. Any failure here, such as no selected item, falls
			// back to order 0.
			order = Integer.parseInt((String)jCBOrder.getSelectedItem());
		}
		catch (Exception e) {
			order = 0;
		}
		
		// builds the new node and inserts it in database: add is done through
		// database management module
		Node node = new Node (jTANode.getText(), (String)jCBDomain.getSelectedItem(), userAccepted,
				globalAccepted, localAccepted, jTAAlias.getText(), order);
		try {
			Call.addRecord(sAccess.hostName, node.toString(), sAccess.anonymous, sAccess.password);
			
			// add is a success: exits
			dispose();	
		}
		
		// add is failure: displays error message
		catch (Exception e) {
			JOptionPane.showMessageDialog(this, "L'ajout a ete refuse avec l'erreur suivante :\n"+e.getMessage(), "Ajout refuse", JOptionPane.ERROR_MESSAGE);
		}
	}
}
