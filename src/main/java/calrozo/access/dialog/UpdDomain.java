package calrozo.access.dialog;

import calrozo.access.DomDItem;
import calrozo.access.SAccess;
import calrozo.daemon.Call;
import calrozo.database.Domain;
import calrozo.swing.Dialog;
import calrozo.util.Util;

import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;

/**
* Graphical task "updating a domain".
*/
public class UpdDomain extends Dialog {

  // the graphical super-agent
  private SAccess sAccess;

  // the text area near "Name"
  private JTextArea jTAName;

  // the password field near "Password"
  private JPasswordField jPFPassword;

  // the label near "Password"
  private JLabel jLPassword;

  // the check box near the first line
  private JCheckBox jCBAcceptDomains;

  // the check box near the second line
  private JCheckBox jCBAcceptNodes;

  // the check box near the third line
  private JCheckBox jCBAcceptUsers;

  // the check box near the fourth line
  private JCheckBox jCBAcceptPadlocks;

  // the is-system protection
  private boolean isSystem;

  /**
  * Create a new graphical task.
  * @param theSAccess the graphical super-agent
  */
  public UpdDomain(SAccess theSAccess) {
    // Declared outside the try so it is visible to the whole filling step.
    DomDItem item = null;

    // initialize the dialog
    setDialogSize(2, 7);
    setTitle("Modification du domaine");
    sAccess = theSAccess;
    // create the dialog's inside components
    createLabel("Nom :", xPos(1), yPos(1), 80);
    createLabel("Accepter :", xPos(1), yPos(2), 80);
    jLPassword = createLabel("Mot de passe :", xPos(1), yPos(6), 100);
    jTAName = createTextArea(xPos(2), yPos(1), 180);
    // The name identifies the domain to update, so it cannot be edited.
    jTAName.setEditable(false);
    jCBAcceptDomains = createCheckBox("Domaines", xPos(2), yPos(2), 180);
    jCBAcceptNodes = createCheckBox("Noeuds", xPos(2), yPos(3), 180);
    jCBAcceptUsers = createCheckBox("Utilisateurs", xPos(2), yPos(4), 180);
    jCBAcceptPadlocks = createCheckBox("Verrous", xPos(2), yPos(5), 180);
    jPFPassword = createPasswordArea(xPos(2), yPos(6), 180);
    createButton("Valider", "Validate", 60, yPos(7), 95);
    createButton("Annuler", "Cancel", 160, yPos(7), 95);
    // try to fill the dialog
    try {
      // retrieve the selected domain
      item = (DomDItem)sAccess.jTDomD.getValueAt(sAccess.jTDomD.getSelectedRow(), 0);
      // If the selected row cannot be read, nothing below runs: isSystem stays false and every box
      // stays unchecked and enabled.
      jTAName.setText(item.name);
      isSystem = item.isSystem;
      // The stored password is preloaded, so an untouched field sends the same value back.
      jPFPassword.setText(item.password);
      // set the parameters
      if (isSystem) {
        // Only the system domain lets the user change the domain and node flags and the password.
        jCBAcceptDomains.setSelected(item.acceptDomains);
        jCBAcceptNodes.setSelected(item.acceptNodes);
      } else {
        // Other domains always send true for these two flags. The disabled password field still
        // returns its preloaded text on Validate.
        jCBAcceptDomains.setSelected(true);
        jCBAcceptNodes.setSelected(true);
        jCBAcceptDomains.setEnabled(false);
        jCBAcceptNodes.setEnabled(false);
        jPFPassword.setEnabled(false);
        jLPassword.setEnabled(false);
      }
      // The user and padlock flags are editable for every domain.
      jCBAcceptUsers.setSelected(item.acceptUsers);
      jCBAcceptPadlocks.setSelected(item.acceptPadlocks);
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

      // call the updating process
      executeValidateAction();
  }

  /**
  * Call the updRecord() method from the Call class
  * to update the domain in the database.
  * If correctly executed, the dialog is closed.
  * Else, the process is in error and displays
  * an error message explaining what happened.
  */
  private void executeValidateAction() {

    // get the domain to update
    Domain domain = new Domain(jTAName.getText(), isSystem,
                               jCBAcceptDomains.isSelected(), jCBAcceptNodes.isSelected(),
                               jCBAcceptUsers.isSelected(), jCBAcceptPadlocks.isSelected(),
                               new String(jPFPassword.getPassword()));

    // The call is made with the session password in force before this update.
    try {

      // update the domain to the database
      Call.updRecord(sAccess.hostName, domain.toString(), sAccess.anonymous, sAccess.password);
      // Only an update to the system domain replaces the session password, and only after the call
      // succeeds, so later calls use the new one.
      if (isSystem) {

        // keep the new password for the next actions
        if (!sAccess.password.equals(new String(jPFPassword.getPassword())))
          sAccess.password = Util.StringNew(new String(jPFPassword.getPassword()));
      }
      // Closed only on success; on failure the session password is left unchanged.
      dispose();
    } catch (Exception e) {

      // execution refused so display the cause
      JOptionPane.showMessageDialog(this, "La modification a ete refusee avec l'erreur suivante :\n" + e.getMessage(), "Modification refusee", JOptionPane.ERROR_MESSAGE);
    }
  }
}
