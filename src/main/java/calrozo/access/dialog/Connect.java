package calrozo.access.dialog;

import calrozo.access.SAccess;
import calrozo.daemon.Call;
import calrozo.network.Config;
import calrozo.network.Message;
import calrozo.swing.Dialog;
import calrozo.util.Util;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;

/**
* Graphical task "connection to a community".
*/
public class Connect extends Dialog {

  // the graphical super-agent
  private SAccess sAccess;

  // the check box near "Anonymous"
  private JCheckBox jCBAnonymous;

  // the text area near "Node"
  private JTextArea jTANode;

  // the password field near "Password"
  protected JPasswordField jPFPassword;

  // the label near "Password"
  protected JLabel jLPassword;

  /**
  * The listener of the Anonymous check box field.
  * When this check box is checked or unchecked,
  * the password field is active or inactive.
  */
  public class TheListener implements ItemListener {

    /**
    * Manage the check for anonymous mode: the password
    * field is enabled when checked and disabled when
    * unchecked.
    * @param itemEvent the event catched
    */
    public void itemStateChanged(ItemEvent itemEvent) {

      // Both password widgets follow the check box: they are enabled while it is checked and
      // disabled while it is not.
      jPFPassword.setEnabled(itemEvent.getStateChange() == ItemEvent.SELECTED);
      jLPassword.setEnabled(itemEvent.getStateChange() == ItemEvent.SELECTED);
    }
  }

  /**
  * Create a new graphical task.
  * @param theSAccess the graphical super-agent
  */
  public Connect(SAccess theSAccess) {

    // initialize the dialog
    setDialogSize(2, 4);
    setTitle("Connecter a une communaute");
    sAccess = theSAccess;
    // create the dialog's inside components
    createLabel("Contact :", xPos(1), yPos(1), 80);
    createLabel("Connexion :", xPos(1), yPos(2), 100);
    jLPassword = createLabel("Mot de passe :", xPos(1), yPos(3), 100);
    jTANode = createTextArea(xPos(2), yPos(1), 180);
    jCBAnonymous = createCheckBox("Anonyme", xPos(2), yPos(2), 180);
    jPFPassword = createPasswordArea(xPos(2), yPos(3), 180);
    jCBAnonymous.addItemListener(new TheListener());
    createButton("Connecter", "Connect", 55, yPos(4), 100);
    createButton("Annuler", "Cancel", 160, yPos(4), 100);
    // try to fill the dialog
    jTANode.setText(Config.getAddress() + ":" + 8087);
    // setSelected() fires the listener only when the state changes, so the password widgets are
    // also disabled explicitly below.
    jCBAnonymous.setSelected(false);
    jPFPassword.setEnabled(false);
    jLPassword.setEnabled(false);
  }

  /**
  * Listen to any action and catch the indicated ones,
  * "Cancel" and "Connect".
  * It destroys the dialog in the former case and call
  * the Call system in latter.
  * @param actionEvent the action fired
  */
  public void actionPerformed(ActionEvent actionEvent) {

    if (actionEvent.getActionCommand().equals("Cancel"))

      // destroy the dialog without connection to anything
      dispose();
    else if (actionEvent.getActionCommand().equals("Connect"))

      // call the connection process
      executeConnectAction();
  }

  /**
  * Call the addAccessor() method from the Call system
  * and register the super-agent to the daemon.
  * The credentials are saved for all the other actions;
  * if the connection fails, the host name is reset and
  * an error message explaining what happened is displayed.
  */
  private void executeConnectAction() {

    // update the credentials
    sAccess.hostName = Util.StringNew(jTANode.getText());
    // The credentials are stored on the super-agent before the call, because every later add or
    // update dialog reads them from there.
    sAccess.anonymous = jCBAnonymous.isSelected();
    // getPassword() returns a char array; a String is built from it because the rest of the
    // session stores the password as a String.
    sAccess.password = new String(jPFPassword.getPassword());

    try {

      // register with the credentials
      Message answer = Call.addAccessor(sAccess.hostName, sAccess.anonymous, sAccess.password);
      // scan the list got
      sAccess.listener.scan(answer.getString());
      // disable the connection task
      sAccess.disableExecution();
      // Reached only after the answer is scanned and connection is disabled; a failure in either
      // step lands in the catch.
      dispose();
    } catch (Exception e) {

      // execution refused so display the cause
      JOptionPane.showMessageDialog(this, "La connexion a ete refusee avec l'erreur suivante :\n" + e.getMessage(), "Connexion refusee", JOptionPane.ERROR_MESSAGE);
      // Only the host name is reset on failure; the anonymous flag and password keep the values
      // just entered.
      sAccess.hostName = null;
    }
  }
}
