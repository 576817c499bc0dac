package calrozo.access.dialog;

import calrozo.access.DomDItem;
import calrozo.access.NodNItem;
import calrozo.access.SAccess;
import calrozo.daemon.Call;
import calrozo.database.Node;
import calrozo.database.User;
import calrozo.swing.Dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

/**
* Graphical task "adding an user".
*/
public class AddUser extends Dialog {

  // the graphical super-agent
  protected SAccess sAccess;

  // the text area near "Login"
  private JTextArea jTAUser;

  // the combo box near "Domain"
  protected JComboBox jCBDomain;

  // the combo box near "Node"
  protected JComboBox jCBNode;

  // the check box near "Authorized"
  private JCheckBox jCBAuthorized;

  /**
  * The listener of the Domain combo box.
  * When this combo box changes (use of the
  * arrows to go up or down), the node
  * combo box list is also updated.
  */
  public class TheListener implements ItemListener {

    /**
    * Manage the combination box for domain
    * and update the node box if changed.
    * @param itemEvent the event catched
    */
    public void itemStateChanged(ItemEvent itemEvent) {
      // Swing fires DESELECTED for the old item and SELECTED for the new one, so reacting only to
      // SELECTED rebuilds the node list once per change.
      int i;

      // if deselected, do nothing
      if (itemEvent.getStateChange() != ItemEvent.SELECTED)
        return;
      // remove the previous elements from the up-to-date domain
      jCBNode.removeAllItems();
      // Any failure while reading the table leaves the node list partly filled.
      try {
        // retrieve the nodes of the selected domain
        for (i = 0; i < sAccess.jTNodN.getRowCount(); i++) {
          NodNItem nodNItem = (NodNItem)sAccess.jTNodN.getValueAt(i, 0);
          // String.equals() is false for a null selection, so no node is added when no domain is
          // selected.
          if (nodNItem.domain.equals(jCBDomain.getSelectedItem()))
            jCBNode.addItem(nodNItem.name);
        }
      } catch (Exception exception) {
      };
    }
  }

  /**
  * Create a new graphical task.
  * @param theSAccess the graphical super-agent
  */
  public AddUser(SAccess theSAccess) {
    // Kept as a local so the constructor can enable the button only when a domain exists.
    JButton jBValidate;
    int i;

    // initialize the dialog
    setDialogSize(2, 5);
    setTitle("Nouvel utilisateur");
    sAccess = theSAccess;
    // create the dialog's inside components
    createLabel("Nom :", xPos(1), yPos(1), 80);
    createLabel("Domaine :", xPos(1), yPos(2), 80);
    createLabel("Noeud :", xPos(1), yPos(3), 80);
    createLabel("Connexion :", xPos(1), yPos(4), 80);
    jTAUser = createTextArea(xPos(2), yPos(1), 180);
    jCBDomain = createComboBox(xPos(2), yPos(2), 180, 5);
    jCBNode = createComboBox(xPos(2), yPos(3), 180, 5);
    jCBAuthorized = createCheckBox("Autorisee", xPos(2), yPos(4), 180);
    // The listener is registered before the domains are added. The first addItem() selects that
    // item and fires the listener, so the node list is filled from the start.
    jCBDomain.addItemListener(new TheListener());
    jBValidate = createButton("Valider", "Validate", 60, yPos(5), 95);
    createButton("Annuler", "Cancel", 160, yPos(5), 95);
    // New users are authorized by default.
    jCBAuthorized.setSelected(true);
    // try to fill the dialog
    try {
      // retrieve the domains and select the system one
      for (i = 0; i < sAccess.jTDomD.getRowCount(); i++) {
        DomDItem domDItem = (DomDItem)sAccess.jTDomD.getValueAt(i, 0);
        // Without a system domain the first item stays selected. With several, the last one listed
        // wins.
        jCBDomain.addItem(domDItem.name);
        if (domDItem.isSystem)
          jCBDomain.setSelectedIndex(jCBDomain.getItemCount() - 1);
      }
      // enable the validate button only if a domain is available
      jBValidate.setEnabled(jCBDomain.getItemCount() > 0);
    } catch (Exception exception) {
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
  * to add the user to the database.
  * If correctly executed, the dialog is closed.
  * Else, the process is in error and displays
  * an error message explaining what happened.
  */
  private void executeValidateAction() {

    // initialize the modification flag
    boolean modified = false;
    // reject empty spaces
    if (jTAUser.getText().equals("")) {
      // Only an exactly empty name stops here.
      JOptionPane.showMessageDialog(this, "Vous devez donner le nom de l'utilisateur.", "Erreur de saisie", JOptionPane.ERROR_MESSAGE);
      return;
    }
    // reject the non-ASCII characters
    for (int i = 0; i < jTAUser.getText().length(); i++)
      if (jTAUser.getText().charAt(i) > 127) {
        modified = true;
        // Every occurrence is replaced at once and the length is unchanged, so the index stays
        // valid.
        jTAUser.setText(jTAUser.getText().replace(jTAUser.getText().charAt(i), '?'));
      }
    // display the error message if modified
    if (modified) {
      // Returns so the user sees the substituted name and validates again.
      JOptionPane.showMessageDialog(this, "Les caracteres accentues ont ete remplaces par un '?'.", "Erreur de saisie", JOptionPane.INFORMATION_MESSAGE);
      return;
    }

    // ensure a node has been selected
    String node = (String)jCBNode.getSelectedItem();
    String domain = (String)jCBDomain.getSelectedItem();
    // The node is null when the selected domain has no nodes, since the listener then leaves the
    // list empty.
    if (node == null || node.equals("")) {
      JOptionPane.showMessageDialog(this, "Vous devez donner le nom du noeud.", "Erreur de saisie", JOptionPane.ERROR_MESSAGE);
      return;
    }
    // reject empty spaces
    if (jTAUser.getText().equals("")) {
      JOptionPane.showMessageDialog(this, "Vous devez donner le nom de l'utilisateur.", "Erreur de saisie", JOptionPane.ERROR_MESSAGE);
      return;
    }

    // get the user to add
    User user = new User(jTAUser.getText(), Node.code(node, domain), jCBAuthorized.isSelected());

    // The user refers to its node through Node.code(), built from both the node name and the
    // domain.
    try {

      // add the user to the database
      Call.addRecord(sAccess.hostName, user.toString(), sAccess.anonymous, sAccess.password);
      // Closed only on success; on failure every field is kept.
      dispose();
    } catch (Exception e) {

      // execution refused so display the cause
      JOptionPane.showMessageDialog(this, "L'ajout a ete refuse avec l'erreur suivante :\n" + e.getMessage(), "Ajout refuse", JOptionPane.ERROR_MESSAGE);
    }
  }
}
