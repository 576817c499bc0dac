/*
 * Toggles whether the key shown in the selected row of the SAccess opening table opens its
 * padlock. Key, domain and padlock are read-only, and only the "Ouvert" check box changes. The
 * full key code from the row is kept in keyCode and sent back unchanged, while the padlock code is
 * rebuilt with Padlock.code.
 */
package calrozo.access.dialog;

import calrozo.access.KeyOItem;
import calrozo.access.SAccess;
import calrozo.daemon.Call;
import calrozo.database.Open;
import calrozo.database.Padlock;
import calrozo.swing.Dialog;

import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

public class UpdOpen extends Dialog {

  private SAccess sAccess;
  private JTextArea jTAKey;
  private JTextArea jTADomain;
  private JTextArea jTAPadlock;
  private JCheckBox jCBIsOpen;
  /**
   * Raw key code from the selected row; it stays null if the row could not be read.
   */
  private String keyCode;

  public UpdOpen (SAccess theSAccess) {
    setDialogSize (2, 5) ;  
    setTitle ("Modification de l'ouverture");
    
    sAccess = theSAccess;
    
    createLabel ("Cle :", xPos(1), yPos(1), 80);
    createLabel ("Domaine :", xPos(1), yPos(2), 80);
    createLabel ("Verrou :", xPos(1), yPos(3), 80);
    createLabel ("Position :", xPos(1), yPos(4), 80);

    jTAKey = createTextArea (xPos(2), yPos(1), 180);
    jTAKey.setEditable (false);
    jTADomain = createTextArea (xPos(2), yPos(2), 180);
    jTADomain.setEditable (false);
    jTAPadlock = createTextArea (xPos(2), yPos(3), 180);
    jTAPadlock.setEditable (false);
    jCBIsOpen = createCheckBox ("Ouvert", xPos(2), yPos(4), 180);
    
    createButton ("Valider", "Validate", 60, yPos(5), 95);
    createButton ("Annuler", "Cancel", 160, yPos(5), 95);

    try {
      KeyOItem lItem;
      
      lItem = (KeyOItem) sAccess.jTKeyO.getValueAt (sAccess.jTKeyO.getSelectedRow(), 0);
      keyCode = lItem.key;
      // The displayed key name is the part of the key code before the domain, minus the one
      // character just in front of it. For example, key "door.lab" with domain "lab" gives indexOf
      // 5 and shows substring(0, 4), "door". If the domain does not occur, the exception ends
      // loading and the later fields stay empty.
      jTAKey.setText (lItem.key.substring (0, lItem.key.indexOf (lItem.domain) - 1));
      jTADomain.setText (lItem.domain);
      jTAPadlock.setText (lItem.name);
      jCBIsOpen.setSelected (lItem.isOpen);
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
    Open  lOpen;

    // The padlock is coded from the displayed name and the domain shown in jTADomain.
    lOpen = new Open (keyCode, Padlock.code (jTAPadlock.getText(), jTADomain.getText()), jCBIsOpen.isSelected());
    try {
      Call.updRecord (sAccess.hostName, lOpen.toString(),
                      sAccess.anonymous, sAccess.password);
      // The dialog closes only when the call returns without an exception; otherwise it stays open
      // with the message.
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
