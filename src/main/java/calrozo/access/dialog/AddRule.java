package calrozo.access.dialog;

import calrozo.access.NodNItem;
import calrozo.access.NodRItem;
import calrozo.access.SAccess;
import calrozo.daemon.Call;
import calrozo.database.Rule;
import calrozo.swing.Dialog;

import java.awt.event.ActionEvent;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

/**
* Graphical task "adding a rule".
*/
public class AddRule extends Dialog {

  // the graphical super-agent
  private SAccess sAccess;

  // the text area near "Node"
  private JTextArea jTANode;

  // the combo box near "Order"
  private JComboBox jCBOrder;

  // the text area near "Host"
  private JTextArea jTAHost;

  // the text area near "Tries"
  private JTextArea jTANbTries;

  // the text area near "Delay"
  private JTextArea jTADelay;

  /**
  * Create a new graphical task.
  * @param theSAccess the graphical super-agent
  */
  public AddRule(SAccess theSAccess) {
    // Shared by both loops in the constructor.
    int i;

    // initialize the dialog
    setDialogSize(2, 6);
    setTitle("Nouvelle regle");
    sAccess = theSAccess;
    // create the dialog's inside components
    createLabel("Noeud :", xPos(1), yPos(1), 80);
    createLabel("Ordre :", xPos(1), yPos(2), 80);
    createLabel("Hote :", xPos(1), yPos(3), 80);
    createLabel("Essais :", xPos(1), yPos(4), 80);
    createLabel("Delai :", xPos(1), yPos(5), 80);
    jTANode = createTextArea(xPos(2), yPos(1), 180);
    jTANode.setEditable(false);
    jCBOrder = createComboBox(xPos(2), yPos(2), 180, 5);
    jTAHost = createTextArea(xPos(2), yPos(3), 180);
    jTANbTries = createTextArea(xPos(2), yPos(4), 180);
    // The defaults of 3 tries and a 5 second delay lie inside the ranges checked on Validate,
    // which are 1 to 256 and 0 to 3600.
    jTANbTries.setText("3");
    jTADelay = createTextArea(xPos(2), yPos(5), 180);
    jTADelay.setText("5");
    createButton("Valider", "Validate", 60, yPos(6), 95);
    createButton("Annuler", "Cancel", 160, yPos(6), 95);
    // fill the dialog
    for (i = 1; i <= 16; i++)
      jCBOrder.addItem("" + i);
    try {
      // disable the ordering already used
      for (i = 0; i < sAccess.jTNodR.getRowCount(); i++) {
        // This table is read at column 1, unlike the others. Rows are not filtered by node, so any
        // order used on any row is removed. An order of 0 means no order is taken, and a value
        // outside 1 to 16 matches nothing.
        NodRItem nodRItem = (NodRItem)sAccess.jTNodR.getValueAt(i, 1);
        if (nodRItem.order != 0)
          jCBOrder.removeItem("" + nodRItem.order);
      }
    } catch (Exception exception) {
    };
    // At most 8 of the 16 orders are shown before scrolling.
    jCBOrder.setMaximumRowCount(8);
    // Selects the lowest order still free.
    if (jCBOrder.getItemCount() > 0)
      jCBOrder.setSelectedIndex(0);
    // retrieve the selected node
    try {
      // The node's code, not its name, is stored in the rule. If no row can be read, the field
      // stays empty.
      NodNItem nodNItem = (NodNItem)sAccess.jTNodN.getValueAt(sAccess.jTNodN.getSelectedRow(), 0);
      jTANode.setText(nodNItem.code);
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
  * to add the rule to the database.
  * If correctly executed, the dialog is closed.
  * Else, the process is in error and displays
  * an error message explaining what happened.
  */
  private void executeValidateAction() {

    // initialize the modification flag
    boolean modified = false;
    // reject empty spaces
    if (jTAHost.getText().equals("")) {
      // Only an exactly empty host is rejected here.
      JOptionPane.showMessageDialog(this, "Vous devez donner le nom de l'hote destinataire.", "Erreur de saisie", JOptionPane.ERROR_MESSAGE);
      return;
    }
    // reject the non-ASCII characters
    for (int i = 0; i < jTAHost.getText().length(); i++)
      if (jTAHost.getText().charAt(i) > 127) {
        modified = true;
        // Every occurrence of the character is replaced at once and the length is unchanged, so
        // the loop index stays valid.
        jTAHost.setText(jTAHost.getText().replace(jTAHost.getText().charAt(i), '?'));
      }
    // display the error message if modified
    if (modified) {
      JOptionPane.showMessageDialog(this, "Les caracteres accentues ont ete remplaces par un '?'.", "Erreur de saisie", JOptionPane.INFORMATION_MESSAGE);
      // Returns so the user can check the substituted host before validating again.
      return;
    }

    // get the values to check
    int order;
    try {
      // With no selection the parse fails and the order falls back to 0, the same value the
      // constructor treats as not taken.
      order = Integer.parseInt((String)jCBOrder.getSelectedItem());
    } catch (Exception exception) {
      order = 0;
    }
    int nbTries;
    try {
      // Non-numeric text becomes 0, which the range check below rejects. For example "abc" gives
      // 0, and "300" is out of range.
      nbTries = Integer.parseInt(jTANbTries.getText());
    } catch (Exception exception) {
      nbTries = 0;
    }
    if (nbTries < 1 || nbTries > 256) {
      JOptionPane.showMessageDialog(this, "Le nombre d'essais doit etre compris entre 1 et 256.", "Erreur de saisie", JOptionPane.ERROR_MESSAGE);
      return;
    }
    int delay;
    try {
      delay = Integer.parseInt(jTADelay.getText());
    } catch (Exception exception) {
      // The fallback is -1 rather than 0, because 0 is a valid delay and must not hide a parse
      // failure.
      delay = -1;
    }
    if (delay < 0 || delay > 3600) {
      JOptionPane.showMessageDialog(this, "Le delai entre deux essais doit etre compris entre 0 et 3600.", "Erreur de saisie", JOptionPane.ERROR_MESSAGE);
      return;
    }

    // get the rule to add
    Rule rule = new Rule(jTANode.getText(), order, jTAHost.getText(), nbTries, delay);

    // The record text comes from the Rule, and the credentials are the stored session ones.
    try {

      // add the rule to the database
      Call.addRecord(sAccess.hostName, rule.toString(), sAccess.anonymous, sAccess.password);
      // Closed only on success; on failure every field keeps its value.
      dispose();
    } catch (Exception e) {

      // execution refused so display the cause
      JOptionPane.showMessageDialog(this, "L'ajout a ete refuse avec l'erreur suivante :\n" + e.getMessage(), "Ajout refuse", JOptionPane.ERROR_MESSAGE);
    }
  }
}
