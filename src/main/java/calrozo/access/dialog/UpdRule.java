/*
 * Edits the retry settings of the rule selected in the SAccess rule table. Node and order identify
 * the rule and are read-only, while the target host, the number of tries and the delay can change.
 * Validation checks host, then tries, then delay, and stops at the first error with a message,
 * leaving the dialog open. Only when all checks pass is a Rule built and sent through
 * Call.updRecord.
 */
package calrozo.access.dialog;

import calrozo.access.NodRItem;
import calrozo.access.SAccess;
import calrozo.daemon.Call;
import calrozo.database.Rule;
import calrozo.swing.Dialog;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.JTextArea;

public class UpdRule extends Dialog {

  private SAccess sAccess;
  private JTextArea jTANode;
  private JTextArea jTAOrder;
  private JTextArea jTAHost;
  private JTextArea jTANbTries;
  private JTextArea jTADelay;

  public UpdRule (SAccess theSAccess) {
    setDialogSize (2, 6) ;  
    setTitle ("Nouvelle regle");
    
    sAccess = theSAccess;
    
    createLabel ("Noeud :", xPos(1), yPos(1), 80);
    createLabel ("Ordre :", xPos(1), yPos(2), 80);
    createLabel ("Hote :", xPos(1), yPos(3), 80);
    createLabel ("Essais :", xPos(1), yPos(4), 80);
    createLabel ("Delai :", xPos(1), yPos(5), 80);

    jTANode = createTextArea (xPos(2), yPos(1), 180);
    jTANode.setEditable (false);
    jTAOrder = createTextArea (xPos(2), yPos(2), 180);
    jTAOrder.setEditable (false);
    jTAHost = createTextArea (xPos(2), yPos(3), 180);
    jTANbTries = createTextArea (xPos(2), yPos(4), 180);
    jTADelay = createTextArea (xPos(2), yPos(5), 180);
    
    createButton ("Valider", "Validate", 60, yPos(6), 95);
    createButton ("Annuler", "Cancel", 160, yPos(6), 95);

    try {
      NodRItem         lItem;

      // Unlike the other dialogs, the item is read from column 1 of the selected row.
      lItem = (NodRItem) sAccess.jTNodR.getValueAt (sAccess.jTNodR.getSelectedRow(), 1);
      jTANode.setText (lItem.node);
      jTAOrder.setText (lItem.order + "");
      jTAHost.setText (lItem.host);
      jTANbTries.setText (lItem.nbTries + "");
      jTADelay.setText (lItem.delay + "");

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
    boolean           lWrongLetter = false;
    Rule              lRule;
    int               lNbTries;
    int               lDelay;
    int               lOrder;
 
    // The empty check runs before the character scan, so an empty host gets its own message.
    if (jTAHost.getText().equals ("")) {
      JOptionPane.showMessageDialog (this,
                                     "Vous devez donner le nom de l'hote destinataire.",
                                     "Erreur de saisie",
                                     JOptionPane.ERROR_MESSAGE);
      return;
    }
    
    // Non-ASCII characters in the host name are turned into '?' and nothing is sent until the user
    // validates the changed text again.
    for (int i = 0; i < jTAHost.getText().length(); i++)
      if (jTAHost.getText().charAt(i) > 127) {
        lWrongLetter = true;
        jTAHost.setText (jTAHost.getText().replace (jTAHost.getText().charAt(i), '?'));
      }

    if (lWrongLetter) {
      JOptionPane.showMessageDialog (this,
                                     "Les caracteres accentues ont ete remplaces par un '?'.",
                                     "Erreur de saisie",
                                     JOptionPane.INFORMATION_MESSAGE);
      return;
    }

    try {
      // The order field is read-only and filled from an int, so the fallback to 0 only applies
      // when the row could not be loaded.
      lOrder = Integer.parseInt (jTAOrder.getText());
    } catch (Exception e) {
      lOrder = 0;
    }

    try {
      // A non-numeric entry becomes 0, so it fails the range check below with the same message as
      // an out-of-range count. For example, "abc" gives 0 and is rejected, while "5" passes.
      lNbTries = Integer.parseInt (jTANbTries.getText());
    } catch (Exception e) {
      lNbTries = 0;
    }

    if ((lNbTries < 1) || (lNbTries > 256)) {
      JOptionPane.showMessageDialog (this,
                                     "Le nombre d'essais doit etre compris entre 1 et 256.",
                                     "Erreur de saisie",
                                     JOptionPane.ERROR_MESSAGE);
      return;
    }

    try {
      lDelay = Integer.parseInt (jTADelay.getText());
    } catch (Exception e) {
      // -1 plays the same role for the delay, because 0 is itself an accepted delay.
      lDelay= -1;
    }

    // Delays from 0 to 3600 inclusive are accepted: 3600 passes and 3601 is rejected.
    if ((lDelay < 0) || (lDelay > 3600)) {
      JOptionPane.showMessageDialog (this,
                                     "Le delai entre deux essais doit etre compris entre 0 et 3600.",
                                     "Erreur de saisie",
                                     JOptionPane.ERROR_MESSAGE);
      return;
    }

    lRule = new Rule (jTANode.getText(), lOrder, jTAHost.getText(), lNbTries, lDelay);

    try {
      Call.updRecord (sAccess.hostName, lRule.toString(),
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
