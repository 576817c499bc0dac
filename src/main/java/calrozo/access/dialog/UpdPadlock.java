/*
 * Edits the owner, public flag and description of the padlock selected in the SAccess padlock
 * table, keeping its name and domain. The system and volatile flags are not shown, but they are
 * copied from the row into fields so they pass through the update unchanged. The owner list is
 * built from the user table. Valider refuses non-ASCII description text before sending a rebuilt
 * Padlock through Call.updRecord.
 */
package calrozo.access.dialog;

import calrozo.access.PadPItem;
import calrozo.access.SAccess;
import calrozo.access.UseUItem;
import calrozo.daemon.Call;
import calrozo.database.Padlock;
import calrozo.swing.Dialog;

import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

public class UpdPadlock extends Dialog {

  private SAccess sAccess;
  private JTextArea jTAPadlock;
  private JTextArea jTADomain;
  private JComboBox jCBOwner;
  private JCheckBox jCBIsPublic;
  private JTextArea jTADescription;

  /**
   * Loaded from the selected row and passed back as is; they stay false if loading failed.
   */
  private boolean   isSystem;
  private boolean   isVolatile;

  public UpdPadlock (SAccess theSAccess) {
    setDialogSize (2, 6) ;  
    setTitle ("Modification du verrou");
    
    PadPItem        lItem = null;
    
    sAccess = theSAccess;
    
    createLabel ("Nom :", xPos(1), yPos(1), 80);
    createLabel ("Domaine :", xPos(1), yPos(2), 80);
    createLabel ("Proprietaire :", xPos(1), yPos(3), 80);
    createLabel ("Acces :", xPos(1), yPos(4), 80);
    createLabel ("Description :", xPos(1), yPos(5), 80);

    jTAPadlock = createTextArea (xPos(2), yPos(1), 180);
    jTAPadlock.setEditable (false);
    jTADomain = createTextArea (xPos(2), yPos(2), 180);
    jTADomain.setEditable (false);
    jCBOwner = createComboBox (xPos(2), yPos(3), 180, 5);
    jCBIsPublic = createCheckBox ("Public", xPos(2), yPos(4), 180);
    jTADescription = createTextArea (xPos(2), yPos(5), 180);
    
    createButton ("Valider", "Validate", 60, yPos(6), 95);
    createButton ("Annuler", "Cancel", 160, yPos(6), 95);

    try {
      lItem = (PadPItem) sAccess.jTPadP.getValueAt (sAccess.jTPadP.getSelectedRow(), 0);
      jTAPadlock.setText (lItem.name);
      jTADomain.setText (lItem.domain);
      isSystem = lItem.isSystem;
      isVolatile = lItem.isVolatile;
      jCBIsPublic.setSelected (lItem.isPublic);

      // The empty first entry stands for no owner and is selected when the row's owner is empty.
      jCBOwner.addItem ("");
      if (lItem.owner.equals (""))
        jCBOwner.setSelectedIndex (jCBOwner.getItemCount() - 1);

      // Only users of the fixed domain are added as possible owners, plus the current owner.
      for (int i = 0; i < sAccess.jTUseU.getRowCount(); i++) {
        UseUItem lUseUItem = (UseUItem) sAccess.jTUseU.getValueAt (i, 0);

        // The current owner is listed even when outside that domain, so saving without changes
        // keeps it. If the owner matches no user code, the selection stays on the empty entry.
        if (lUseUItem.domainName.equals ("Grid5K") || lUseUItem.code.equals (lItem.owner)) {
          jCBOwner.addItem (lUseUItem.code);

          if (lUseUItem.code.equals (lItem.owner))
            jCBOwner.setSelectedIndex (jCBOwner.getItemCount() - 1);
        }
      }

      // This is set last, so if the user table scan throws, the description field stays empty.
      jTADescription.setText (lItem.description);
    } catch (Exception e) {
    }
  }

  public void actionPerformed (ActionEvent event) {

    if (event.getActionCommand().equals("Cancel"))
      dispose () ;
    else if (event.getActionCommand().equals("Validate"))
      executeValidateAction ();
  }

  private void executeValidateAction () {
    // Definition des variables locales
    Padlock  lPadlock;
    boolean  lWrongLetter = false;

    // Every occurrence of each character above 127 becomes '?', as in the key dialog. The dialog
    // then stays open until a second Valider.
    for (int i = 0; i < jTADescription.getText().length(); i++)
      if (jTADescription.getText().charAt(i) > 127) {
        lWrongLetter = true;
        jTADescription.setText (jTADescription.getText().replace (jTADescription.getText().charAt(i), '?'));
      }

    if (lWrongLetter) {
      JOptionPane.showMessageDialog (this,
                                     "Les caracteres accentues ont ete remplaces par un '?'.",
                                     "Erreur de saisie",
                                     JOptionPane.INFORMATION_MESSAGE);
      return;
    }

    lPadlock = new Padlock (jTAPadlock.getText(),
                            jTADomain.getText(),
                            isSystem,
                            (String) jCBOwner.getSelectedItem(),
                            jCBIsPublic.isSelected(),
                            isVolatile,
                            jTADescription.getText());

    try {
      Call.updRecord (sAccess.hostName, lPadlock.toString(),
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
