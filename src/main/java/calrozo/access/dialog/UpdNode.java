/*
 * Edits the node selected in the SAccess node table. Domain and name are fixed, while the user
 * picks a class, an alias and a server number. CClass converts the class combo index to and from
 * three accept flags. The server-number combo offers 0 to 15, minus the numbers other nodes
 * already hold, with the node's own number put first. Valider builds a Node and sends it through
 * Call.updRecord, and the dialog closes only if that call succeeds.
 */
package calrozo.access.dialog;

import calrozo.access.NodNItem;
import calrozo.access.SAccess;
import calrozo.daemon.Call;
import calrozo.database.Node;
import calrozo.swing.CClass;
import calrozo.swing.Dialog;

import java.awt.event.ActionEvent;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

public class UpdNode extends Dialog {

  private SAccess sAccess;
  private JTextArea jTADomain;
  private JTextArea jTANode;
  private JComboBox jCBClass;
  private JTextArea jTAAlias;
  private JComboBox jCBOrder;

  public UpdNode (SAccess theSAccess) {
    setDialogSize (2, 6) ;  
    setTitle ("Modification du noeud");
    
    NodNItem        lItem = null;
    
    sAccess = theSAccess;
    
    createLabel ("Domaine :", xPos(1), yPos(1), 80);
    createLabel ("Nom :", xPos(1), yPos(2), 80);
    createLabel ("Type :", xPos(1), yPos(3), 80);
    createLabel ("Alias :", xPos(1), yPos(4), 80);
    createLabel ("N° serveur :", xPos(1), yPos(5), 80);

    jTADomain = createTextArea (xPos(2), yPos(1), 180);
    jTADomain.setEditable (false);
    jTANode = createTextArea (xPos(2), yPos(2), 180);
    jTANode.setEditable (false);
    jCBClass = createComboBox (xPos(2), yPos(3), 180, 5);
    jTAAlias = createTextArea (xPos(2), yPos(4), 180);
    jCBOrder = createComboBox (xPos(2), yPos(5), 180, 5);
    
    createButton ("Valider", "Validate", 60, yPos(6), 95);
    createButton ("Annuler", "Cancel", 160, yPos(6), 95);

    // Entries are read and set by index through CClass, so the position of each of these eight
    // entries decides which accept flags are stored; inserting or reordering entries changes that
    // mapping.
    jCBClass.addItem ("Interdit");
    jCBClass.addItem ("Serveur local");
    jCBClass.addItem ("Serveur global");
    jCBClass.addItem ("Serveur complet");
    jCBClass.addItem ("Terminal");
    jCBClass.addItem ("Noeud local");
    jCBClass.addItem ("Noeud global");
    jCBClass.addItem ("Noeud complet");
    jCBClass.setMaximumRowCount (8);

    // Les numeros de serveur deja utilises (sauf 0) ne sont pas proposes
    for (int i = 0; i <= 15; i++)
      jCBOrder.addItem (i + "");

    try {
      // Every row is scanned, including the edited node, so its own non-zero number is removed
      // here too and put back at the top below. For example, with rows holding 0, 3 and 7 and node
      // 3 being edited, the list becomes 0, 1, 2, 4, 5, 6, 8 to 15, and then 3 is inserted first.
      for (int i = 0; i < sAccess.jTNodN.getRowCount(); i++) {
        lItem = (NodNItem) sAccess.jTNodN.getValueAt (i, 0);
        if (lItem.order != 0)
          jCBOrder.removeItem (lItem.order + "");
      }
    } catch (Exception e) {
    }
      
    try {
      lItem = (NodNItem) sAccess.jTNodN.getValueAt (sAccess.jTNodN.getSelectedRow(), 0);
      jTADomain.setText (lItem.domain);
      jTANode.setText (lItem.name);
      jCBClass.setSelectedIndex (CClass.intValue (lItem.acceptUsers,
                                                  lItem.acceptGlobal,
                                                  lItem.acceptLocal));
      jTAAlias.setText (lItem.alias);

      // The current number is inserted at the top and selected, so validating without touching the
      // combo keeps it.
      jCBOrder.insertItemAt (lItem.order + "", 0);
      jCBOrder.setSelectedIndex (0);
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
    boolean         lAcceptGlobal;
    boolean         lAcceptLocal;
    boolean         lAcceptUsers;
    Node            lNode;
    int             lOrder;

    // Evenement du bouton "Valider"

    lAcceptGlobal = 
      CClass.acceptGlobal (jCBClass.getSelectedIndex());
    lAcceptLocal =
      CClass.acceptLocal (jCBClass.getSelectedIndex());
    lAcceptUsers =
      CClass.acceptUsers (jCBClass.getSelectedIndex());

    try {
      // An empty or non-numeric selection falls back to server number 0.
      lOrder = Integer.parseInt ((String) jCBOrder.getSelectedItem());
    } catch (Exception e) {
      lOrder = 0;
    }

    lNode = new Node (jTANode.getText(),
                      jTADomain.getText(),
                      lAcceptUsers,
                      lAcceptGlobal,
                      lAcceptLocal,
                      jTAAlias.getText(),
                      lOrder);
    try {
      Call.updRecord (sAccess.hostName, lNode.toString(),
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
