/*
 * Edits the description of the key selected in the SAccess key table, with the name and domain
 * shown read-only. Valider rebuilds the key from the three text areas and sends it to the daemon
 * with Call.updRecord, using the host name and credentials held by SAccess. Annuler closes the
 * dialog without sending anything.
 */
package calrozo.access.dialog;

import calrozo.access.KeyKItem;
import calrozo.access.SAccess;
import calrozo.daemon.Call;
import calrozo.database.Key;
import calrozo.swing.Dialog;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.JTextArea;

public class UpdKey extends Dialog {

  private SAccess sAccess;
  private JTextArea jTAKey;
  private JTextArea jTADomain;
  private JTextArea jTADescription;

  public UpdKey (SAccess theSAccess) {
    setDialogSize (2, 4) ;  
    setTitle ("Modification de la cle");
    
    KeyKItem lItem = null;
    
    sAccess = theSAccess;
    
    createLabel ("Nom :", xPos(1), yPos(1), 80);
    createLabel ("Domaine :", xPos(1), yPos(2), 80);
    createLabel ("Description :", xPos(1), yPos(3), 80);

    jTAKey = createTextArea (xPos(2), yPos(1), 180);
    jTAKey.setEditable (false);
    jTADomain = createTextArea (xPos(2), yPos(2), 180);
    jTADomain.setEditable (false);
    jTADescription = createTextArea (xPos(2), yPos(3), 180);
    
    createButton ("Valider", "Validate", 60, yPos(4), 95);
    createButton ("Annuler", "Cancel", 160, yPos(4), 95);

    try {
      // Column 0 of the selected row holds the KeyKItem. If no row is selected or the read fails,
      // the exception is swallowed and the fields stay empty.
      lItem = (KeyKItem) sAccess.jTKeyK.getValueAt (sAccess.jTKeyK.getSelectedRow(), 0);
      jTAKey.setText (lItem.name);
      jTADomain.setText (lItem.domain);
      jTADescription.setText (lItem.description);
    } catch (Exception e) {
    }
  }

  public void actionPerformed (ActionEvent event) {

    // The commands tested here are the second arguments passed to createButton, not the visible
    // labels.
    if (event.getActionCommand().equals("Cancel"))
      dispose() ;
    else if (event.getActionCommand().equals("Validate"))
      executeValidateAction ();
  }

  private void executeValidateAction () {
    // Definition des variables locales
    Key     lKey;
    boolean lWrongLetter = false;

    // Evenement du bouton "Valider"

    for (int i = 0; i < jTADescription.getText().length(); i++)
      if (jTADescription.getText().charAt(i) > 127) {
        lWrongLetter = true;
        jTADescription.setText (jTADescription.getText().replace (jTADescription.getText().charAt(i), '?'));
      }

    // After a replacement nothing is sent. The dialog stays open showing the changed text, and a
    // second Valider sends it.
    if (lWrongLetter) {
      JOptionPane.showMessageDialog (this,
                                     "Les caracteres accentues ont ete remplaces par un '?'.",
                                     "Erreur de saisie",
                                     JOptionPane.INFORMATION_MESSAGE);
      return;
    }

    lKey = new Key (jTAKey.getText(),
                    jTADomain.getText(),
                    jTADescription.getText());
    try {
      Call.updRecord (sAccess.hostName, lKey.toString(),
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
