/*
 * Changes whether the user selected in the SAccess user table may connect. Name, domain and node
 * are shown read-only, and only the "Autorisee" check box is editable. On validation a User is
 * built from the name, the node code that Node.code derives from node and domain, and the check
 * box. It is sent through Call.updRecord, and the dialog closes only if that call succeeds.
 */
package calrozo.access.dialog;

import calrozo.access.SAccess;
import calrozo.access.UseUItem;
import calrozo.daemon.Call;
import calrozo.database.Node;
import calrozo.database.User;
import calrozo.swing.Dialog;

import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

public class UpdUser extends Dialog {

  private SAccess sAccess;
  private JTextArea jTAUser;
  private JTextArea jTADomain;
  private JTextArea jTANode;
  private JCheckBox jCBAuthorized;

  public UpdUser (SAccess theSAccess) {
    setDialogSize (2, 5) ;  
    setTitle ("Modification de l'utilisateur");
    
    UseUItem lItem = null;
    sAccess = theSAccess;
    
    createLabel ("Nom :", xPos(1), yPos(1), 80);
    createLabel ("Domaine :", xPos(1), yPos(2), 80);
    createLabel ("Noeud :", xPos(1), yPos(3), 80);
    createLabel ("Connexion :", xPos(1), yPos(4), 80);

    jTAUser = createTextArea (xPos(2), yPos(1), 180);
    jTAUser.setEditable (false);
    jTADomain = createTextArea (xPos(2), yPos(2), 180);
    jTADomain.setEditable (false);
    jTANode = createTextArea (xPos(2), yPos(3), 180);
    jTANode.setEditable (false);
    jCBAuthorized = createCheckBox ("Autorisee", xPos(2), yPos(4), 180);
    
    createButton ("Valider", "Validate", 60, yPos(5), 95);
    createButton ("Annuler", "Cancel", 160, yPos(5), 95);

    // Defaults to authorised, and this default remains when the selected row cannot be read.
    jCBAuthorized.setSelected (true);

    try {
      // Column 0 of the selected row holds the UseUItem. Any exception here is swallowed, leaving
      // the text fields empty.
      lItem = (UseUItem) sAccess.jTUseU.getValueAt (sAccess.jTUseU.getSelectedRow(), 0);
      jTAUser.setText (lItem.name);
      jTADomain.setText (lItem.domainName);
      jTANode.setText (lItem.nodeName);
      jCBAuthorized.setSelected (lItem.authorized);
    } catch (Exception e) {
    }
  }

  public void actionPerformed (ActionEvent event) {

    if (event.getActionCommand().equals("Cancel"))
      dispose() ;
    else if (event.getActionCommand().equals("Validate"))
      executeValidateAction ();
  }

  private void executeValidateAction () {
    // Definition des variables locales
    User  lUser;

    lUser = new User (jTAUser.getText(),
                      Node.code (jTANode.getText(), jTADomain.getText()),
                      jCBAuthorized.isSelected());
    try {
      Call.updRecord (sAccess.hostName, lUser.toString(),
                      sAccess.anonymous, sAccess.password);
      dispose () ;
    } catch (Exception e) {
      JOptionPane.showMessageDialog (this,
                                     "La modification a ete refusee avec l'erreur suivante :\n" +
                                     e.getMessage(),
                                     "Modification refusee",
                                     JOptionPane.ERROR_MESSAGE);
    }
  }
}
