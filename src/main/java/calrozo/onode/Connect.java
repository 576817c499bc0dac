package calrozo.onode;

import calrozo.daemon.Call;
import calrozo.network.Config;
import calrozo.network.Message;
import calrozo.swing.Dialog;
import calrozo.util.Util;

import java.awt.event.ActionEvent;

import javax.swing.JTextArea;

/**
 * Dialog that points the supervisor at another daemon.
 */
public class Connect extends Dialog{

  /**
   * Address (<adresse>[:<port>]) of the node that we want to connect to
   */
  private JTextArea jTANode;

  /**
   * Reference to the supervisor node.
   */
  private SONode sONode;

  /**
   * Constructor.
   * <BR>Initiates labels, buttons, etc.
   * @param theSONode Reference to the supervisor node.
   */
  protected Connect(SONode theSONode){
    super();
    this.setDialogSize(2,2);
    this.setTitle("Connecter a un demon");
    this.sONode=theSONode;
    this.createLabel("Contact :",this.xPos(1),this.yPos(1),80);
    this.jTANode=this.createTextArea(this.xPos(2),
      this.yPos(1),180);
    this.createButton("Connecter", "Connect", 55,
      this.yPos(2), 100);
    this.createButton("Annuler", "Cancel",
      160, this.yPos(2), 100);
    // The default contact is the configured local address with port 8087.
    this.jTANode.setText(Config.getAddress()
      +":"+8087);
  }


  /**
   * Callback used when a button is pressed.
   * @param evt The action event.
   */
  public void	actionPerformed(ActionEvent evt){
    if (evt.getActionCommand().equals("Cancel"))
      // We close the dialog box
      this.dispose();
    else if (evt.getActionCommand().equals("Connect"))
      // Function of the "Connecter" button is launched
      this.executeConnectAction();
  }


  /**
   * Checks if informations are right then if true tries to connect
   * the administrator to this other local node.
   * <BR>Displays a message if anything goes wrong.
   */
  private void executeConnectAction(){

    // we try to disconnect properly from the old connection
    if (sONode.isConnected)
      try{
        // The old administrator is removed first. A failure is ignored so that switching still
        // works when the old daemon is unreachable.
        Call.delAdministrator(sONode.hostname);
      }catch (Exception exq) {
        // a failed disconnection is ignored
      }
    // we disactivate the old connection
    sONode.desactivateConnection();
    // we try to connect with the new node
    try{
      // Deactivation happens before this attempt, so a refused connection leaves the supervisor
      // disconnected and the dialog stays open with the error shown.
      Message ans=Call.addAdministrator(this.jTANode.getText());
      SONode.listener.processRegisterAnswer(ans);
      // The hostname is stored only after the answer has been processed without an exception.
      sONode.hostname=Util.StringNew(this.jTANode.getText());
      // we activate the new connection
      sONode.activateConnection();
      this.setVisible(false);
    }catch(Exception ex){
      javax.swing.JOptionPane.showMessageDialog(
        this, "La connexion a ete refusee avec l'erreur suivante :\n"+
        ex.getMessage(), "Connexion refusee",
                javax.swing.JOptionPane.ERROR_MESSAGE);
    }
  }
}
