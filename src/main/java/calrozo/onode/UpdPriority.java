package calrozo.onode;

import calrozo.daemon.Call;
import calrozo.swing.Dialog;

import java.awt.event.ActionEvent;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

/**
 * Change la priorite d'une instance.
 */
public class UpdPriority extends Dialog {
	/**
	 * Identifiant de l'instance.
	 */
	private JTextArea jTAIdentifier;

	/**
	 * Choix de la priorite.
	 */ 
	private JComboBox jCBPriority;

	/**
	 * Reference sur l'application principale.
	 */ 
	private SONode sONode;

	/**
	 * Constructeur.
	 * 
	 * @param theSONode
	 * 	Reference sur l'application principale.
	 */ 
	public UpdPriority(SONode theSONode)
	{
		super();
		InstItem item = null;

		// Initialise la boite de dialogue	
		setDialogSize(2, 3);
		setTitle("Changement de priorite");

		this.sONode = theSONode;

		// Creation des composants de saisie accessible
		createLabel("Instance :", xPos(1), yPos(1), 80);
		createLabel("Priorite :", xPos(1), yPos(2), 80);
		this.jTAIdentifier = createTextArea(xPos(2), yPos(1), 180);
		this.jTAIdentifier.setEditable(false);
		this.jCBPriority = createComboBox(xPos(2), yPos(2), 180, 5);

		// Creation des boutons
		createButton("Valider", "Validate", 60, yPos(3), 95);
		createButton("Annuler", "Cancel", 160, yPos(3), 95);

		// L'indice de chaque choix correspond au niveau de priorite
		this.jCBPriority.addItem("Systeme");
		this.jCBPriority.addItem("Urgent");
		this.jCBPriority.addItem("Normal");
		this.jCBPriority.addItem("Lent");
		this.jCBPriority.addItem("Arriere-plan");
		this.jCBPriority.setMaximumRowCount(5);
		// Index 4 is the default left in place when the lookup below fails.
		this.jCBPriority.setSelectedIndex(4);

		// Initialise la zone de saisie
		try {
			// Column 4 must hold an InstItem. With no selection the row is -1 and the lookup
			// throws, leaving an empty identifier and index 4.
			item = (InstItem)theSONode.jTInst.getValueAt(this.sONode.jTInst.getSelectedRow(), 4);
			this.jTAIdentifier.setText(item.iid);
			// A priority outside 0 to 4 makes setSelectedIndex throw after the identifier is
			// already set, and the previous index stays selected.
			this.jCBPriority.setSelectedIndex(item.priority);
		}
		catch (Exception e) {
		}
	}

	/**
	 * L'observeur d'evenements
	 * 
	 * @param actionEvent
	 * 		Evenement.
	 */
	public void actionPerformed(ActionEvent actionEvent)
	{
		// Cancel closes the dialog without contacting the daemon.
		if (actionEvent.getActionCommand().equals("Cancel")) dispose();
		else if (actionEvent.getActionCommand().equals("Validate")) executeValidateAction();
	}

	/**
	 * Valide le changement de priorite.
	 */ 
	private void executeValidateAction()
	{
		try {
			// The selected index is sent as the priority level. The dialog closes only on success;
			// on a refusal it stays open so the user can retry.
			Call.updPriority(this.sONode.hostname, this.jTAIdentifier.getText(), this.jCBPriority.getSelectedIndex());
			dispose();
		}
		catch (Exception e) {
			JOptionPane.showMessageDialog(this, "La modification a ete refusee avec l'erreur suivante :\n" + e.getMessage(), "Modification refusee", JOptionPane.ERROR_MESSAGE);
		}
	}	
}
