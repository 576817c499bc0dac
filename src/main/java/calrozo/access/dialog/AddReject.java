package calrozo.access.dialog;

import calrozo.access.DomDItem;
import calrozo.access.DomNItem;
import calrozo.access.NodNItem;
import calrozo.access.SAccess;
import calrozo.daemon.Call;
import calrozo.database.Reject;
import calrozo.swing.Dialog;

import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

/**
* Graphical task "adding a reject".
*/
public class AddReject extends Dialog {

  // the graphical super-agent
  private SAccess sAccess;

  // the text area near "Domain"
  private JTextArea jTADomain;

  // the combo box near "Node"
  private JComboBox jCBNode;


  /**
  * Create a new graphical task.
  * @param theSAccess the graphical super-agent
  */
  public AddReject(SAccess theSAccess) {
    // Kept as a local so the constructor can enable the button only when a node is offered.
    JButton jBValidate;

    // initialize the dialog
    setDialogSize(2, 3);
    setTitle("Nouveau rejet");
    sAccess = theSAccess;
    // create the dialog's inside components
    createLabel("Domaine :", xPos(1), yPos(1), 80);
    createLabel("Noeud :", xPos(1), yPos(2), 80);
    jTADomain = createTextArea(xPos(2), yPos(1), 180);
    jTADomain.setEditable(false);
    jCBNode = createComboBox(xPos(2), yPos(2), 180, 5);
    jBValidate = createButton("Valider", "Validate", 60, yPos(3), 95);
    createButton("Annuler", "Cancel", 160, yPos(3), 95);
    // try to fill the dialog
    try {
      // retrieve the selected domain
      DomDItem domDItem = (DomDItem)sAccess.jTDomD.getValueAt(sAccess.jTDomD.getSelectedRow(), 0);
      // The domain text must be set before the loop, because isNodeValid() compares each node
      // against this field. If the lookup throws, the enabling step below is skipped.
      jTADomain.setText(domDItem.name);
      // search all the possible nodes from the domain
      for (int i = 0; i < sAccess.jTNodN.getRowCount(); i++) {
        NodNItem nodNItem = (NodNItem)sAccess.jTNodN.getValueAt(i, 0);
        // Only nodes of this domain that appear in neither the accepted nor the rejected list are
        // offered.
        if (isNodeValid(nodNItem))
          jCBNode.addItem(nodNItem.name);
      }
      // enable the validate button only if a node is available
      jBValidate.setEnabled(jCBNode.getItemCount() > 0);
    } catch (Exception exception) {
      jBValidate.setEnabled(false);
    };
  }

  /**
  * Listen to any action and catch the indicated ones,
  * "Cancel" and "Validate".
  * It destroys the dialog in the former case and call
  * the Call system in latter.
  * @param actionEvent the action fired
  */
  public void actionPerformed(ActionEvent actionEvent) {

    if (actionEvent.getActionCommand().equals("Cancel"))

      // destroy the dialog without adding anything
      dispose();
    else if (actionEvent.getActionCommand().equals("Validate"))

      // call the adding process
      executeValidateAction();
  }

  /**
  * Call the addRecord() method from the Call class
  * to add the reject to the database.
  * If correctly executed, the dialog is closed.
  * Else, the process is in error and displays
  * an error message explaining what happened.
  */
  private void executeValidateAction() {

    // get the reject to add
    String node = (String)jCBNode.getSelectedItem();
    // The node can only come from the filtered list built in the constructor.
    Reject reject = new Reject(jTADomain.getText(), node);

    try {

      // add the reject to the database
      Call.addRecord(sAccess.hostName, reject.toString(), sAccess.anonymous, sAccess.password);
      // Closed only on success; on failure the selection is kept.
      dispose();
    } catch (Exception e) {

      // execution refused so display the cause
      JOptionPane.showMessageDialog(this, "L'ajout a ete refuse avec l'erreur suivante :\n" + e.getMessage(), "Ajout refuse", JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
  * Look if the node is valid from the one selected.
  * @param nodNItem the node to look for
  * @return true if valid, else false
  */
  private boolean isNodeValid(NodNItem nodNItem) {

    // the two nodes must have the same domain
    if (!nodNItem.domain.equals(jTADomain.getText()))
      return false;
    // the node must not been already accepted
    for (int i = 0; i < sAccess.jTDomA.getRowCount(); i++) {
      // Only names are compared, so a node is excluded whenever its name appears in the list,
      // whatever domain that entry belongs to.
      DomNItem domNItem = (DomNItem)sAccess.jTDomA.getValueAt(i, 0);
      if (domNItem.name.equals(nodNItem.name))
        return false;
    }
    // the node must not been already rejected
    for (int i = 0; i < sAccess.jTDomR.getRowCount(); i++) {
      DomNItem domNItem = (DomNItem)sAccess.jTDomR.getValueAt(i, 0);
      if (domNItem.name.equals(nodNItem.name))
        return false;
    }
    // Reached only when the domain matches and the name appears in neither list.
    return true;
  }
}
