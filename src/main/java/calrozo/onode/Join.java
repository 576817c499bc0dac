package calrozo.onode;

import calrozo.daemon.Call;
import calrozo.swing.Dialog;

import java.awt.event.ActionEvent;

import javax.swing.JTextArea;

/**
 * Dialog that makes the administered daemon leave its community and re-enter through another
 * contact.
 */
public class Join extends Dialog{

  private JTextArea jTANode;
  private SONode sONode;

  /*
   * constructor
   */
  protected Join(SONode theSONode){
    super();
    this.setDialogSize(2,2);
    this.setTitle("Rejoindre une communaute");
    this.sONode=theSONode;
    this.createLabel("Contact :",this.xPos(1),this.yPos(1),80);
    this.jTANode=this.createTextArea(this.xPos(2),
      this.yPos(1),180);
    this.createButton("Rejoindre", "Join", 55,
      this.yPos(2), 95);
    this.createButton("Annuler", "Cancel",
      160, this.yPos(2), 95);
    this.jTANode.setText("");
  }






  /**
   * Callback used when a button is pressed.
   * @param evt The action event.
   */
  public void	actionPerformed(ActionEvent evt){
    if (evt.getActionCommand().equals("Cancel"))
      // We close the dialog box
      this.dispose();
    else if (evt.getActionCommand().equals("Join"))
      // Function of the "Join" button is launched
      this.executeJoinAction();
  }





  /**
   * Checks if informations in the dialog are right then if true tries to
   * connect the administrator to this other node.
   * <BR>Displays a message if anything goes wrong.
   */
  private void executeJoinAction(){

    if ((this.jTANode==null)||(this.sONode==null))
      return;

    if (this.jTANode.getText().trim().length()==0){
      javax.swing.JOptionPane.showMessageDialog(this,
        "Veuillez saisir un contact.", "Entree refusee",
        javax.swing.JOptionPane.ERROR_MESSAGE);
      return;
    }

    // we leave the system then join it with an another node
    try{
      // Exit runs before enter. If enter then fails, the daemon has already left and only the
      // error message is shown.
      Call.exit(this.sONode.hostname);
      // The first argument is the administered daemon; the second is the contact typed in the
      // dialog.
      Call.enter(this.sONode.hostname, this.jTANode.getText());
      // The dialog is hidden only when both calls succeed.
      this.setVisible(false);
    }catch(Exception ex){
      javax.swing.JOptionPane.showMessageDialog(this,
        "L'entree a ete refusee avec l'erreur suivante :\n"+
        ex.getMessage(), "Entree refusee",
        javax.swing.JOptionPane.ERROR_MESSAGE);
    }
  }
}
