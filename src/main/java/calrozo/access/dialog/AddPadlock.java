package calrozo.access.dialog;

import calrozo.access.SAccess;
import calrozo.access.UseUItem;
import calrozo.daemon.Call;
import calrozo.database.Padlock;
import calrozo.swing.Dialog;

import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

/**
* Graphical task "adding a padlock".
*/
public class AddPadlock extends Dialog {

  // the graphical super-agent
  private SAccess sAccess;

  // the text area near "Name"
  private JTextArea jTAPadlock;

  // the text area near "Domain"
  private JTextArea jTADomain;

  // the combo box near "Owner"
  private JComboBox jCBOwner;

  // the check box near "Public"
  private JCheckBox jCBIsPublic;

  // the text area near "Description"
  private JTextArea jTADescription;


  /**
  * Create a new graphical task.
  * @param theSAccess the graphical super-agent
  */
  public AddPadlock(SAccess theSAccess) {
    // Kept as a local so the constructor can enable or disable the button once the owner list is
    // filled.
    JButton jBValidate;

    // initialize the dialog
    setDialogSize(2, 6);
    setTitle("Nouveau verrou");
    sAccess = theSAccess;
    // create the dialog's inside components
    createLabel("Nom :", xPos(1), yPos(1), 80);
    createLabel("Domaine :", xPos(1), yPos(2), 80);
    createLabel("Proprietaire :", xPos(1), yPos(3), 80);
    createLabel("Acces :", xPos(1), yPos(4), 80);
    createLabel("Description :", xPos(1), yPos(5), 80);
    jTAPadlock = createTextArea(xPos(2), yPos(1), 180);
    jTADomain = createTextArea(xPos(2), yPos(2), 180);
    // The domain is fixed and read-only; the owner loop below filters on the same literal, so both
    // must change together.
    jTADomain.setEditable(false);
    jCBOwner = createComboBox(xPos(2), yPos(3), 180, 5);
    jCBIsPublic = createCheckBox("Public", xPos(2), yPos(4), 180);
    jTADescription = createTextArea(xPos(2), yPos(5), 180);
    jBValidate = createButton("Valider", "Validate", 60, yPos(6), 95);
    createButton("Annuler", "Cancel", 160, yPos(6), 95);
    // try to fill the dialog
    jTADomain.setText("Grid5K");
    try {
      // retrieve the possible owners from the domain
      jCBOwner.addItem("");
      // Only column 0 is read and cast to UseUItem; any row that fails the cast ends the loop
      // through the empty catch below.
      for (int i = 0; i < sAccess.jTUseU.getRowCount(); i++) {
        UseUItem useUItem = (UseUItem)sAccess.jTUseU.getValueAt(i, 0);
        if (useUItem.domainName.equals("Grid5K"))
          jCBOwner.addItem(useUItem.code);
      }
      // enable the validate button only if an owner is available
      jBValidate.setEnabled(jCBOwner.getItemCount() > 0);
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
  * to add the padlock to the database.
  * If correctly executed, the dialog is closed.
  * Else, the process is in error and displays
  * an error message explaining what happened.
  */
  private void executeValidateAction() {

    // initialize the modification flag
    boolean modified = false;
    // reject empty spaces
    if (jTAPadlock.getText().equals("")) {
      // Only an exactly empty name stops here; a name made only of spaces passes.
      JOptionPane.showMessageDialog(this, "Vous devez donner le nom du verrou.", "Erreur de saisie", JOptionPane.ERROR_MESSAGE);
      return;
    }
    // reject the non-ASCII characters
    for (int i = 0; i < jTAPadlock.getText().length(); i++)
      if (jTAPadlock.getText().charAt(i) > 127) {
        // replace() swaps every occurrence of this character, and the length never changes, so the
        // index stays valid. For example "aéxé" becomes "a?x?" on the first hit.
        modified = true;
        jTAPadlock.setText(jTAPadlock.getText().replace(jTAPadlock.getText().charAt(i), '?'));
      }
    // reject the non-ASCII characters
    for (int i = 0; i < jTADescription.getText().length(); i++)
      if (jTADescription.getText().charAt(i) > 127) {
        modified = true;
        jTADescription.setText(jTADescription.getText().replace(jTADescription.getText().charAt(i), '?'));
      }
    // display the error message if modified
    if (modified) {
      // Returns without adding, so the user sees the substituted text; the next Validate passes
      // because no character above 127 is left.
      JOptionPane.showMessageDialog(this, "Les caracteres accentues ont ete remplaces par un '?'.", "Erreur de saisie", JOptionPane.INFORMATION_MESSAGE);
      return;
    }

    // get the padlock to add
    Padlock padlock = new Padlock(jTAPadlock.getText(), jTADomain.getText(), false, (String)jCBOwner.getSelectedItem(),
                                  jCBIsPublic.isSelected(), false, jTADescription.getText());

    // The credentials are the ones stored on the super-agent by the connection dialog.
    try {

      // add the padlock to the database
      Call.addRecord(sAccess.hostName, padlock.toString(), sAccess.anonymous, sAccess.password);
      // Closed only after a successful call; on failure the fields stay filled for another try.
      dispose();
    } catch (Exception e) {

      // execution refused so display the cause
      JOptionPane.showMessageDialog(this, "L'ajout a ete refuse avec l'erreur suivante :\n" + e.getMessage(), "Ajout refuse", JOptionPane.ERROR_MESSAGE);
    }
  }
}
