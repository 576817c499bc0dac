/*
 * Dialog that asks for a delay in seconds and a contact address, then registers with that contact
 * through Call.addObserver. On success the answer goes to
 * sOCommunity.listener.processRegisterAnswer, execution on sOCommunity is disabled and the dialog
 * closes. Any exception instead shows its message in an error box and leaves the dialog open.
 */
package calrozo.ocommunity;

import calrozo.daemon.Call;
import calrozo.network.Config;
import calrozo.network.Message;
import calrozo.swing.Dialog;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;

public class Connect extends Dialog
{
       private SOCommunity sOCommunity;
       private JSpinner    jSDelay;
       private JTextArea   jTANode;

       protected Connect(SOCommunity theSOCommunity)
       {
           setDialogSize( 2,3 );
           setTitle( "Connecter a une communaute" );
           sOCommunity=theSOCommunity;

           createLabel( "Delai (en s.) :", xPos(1), yPos(1), 80 );
           createLabel( "Contact :", xPos(1), yPos(2), 80 );

           jSDelay= createSpinner( xPos(2),      yPos(1),  60,    5,   1,    3600,   1 );
           jTANode= createTextArea(xPos(2),      yPos(2),  180);
           createButton("Connecter",  "Connect", 55, yPos(3), 100);
           createButton("Annuler",    "Cancel",  160, yPos(3), 100);
           // The default contact is this node's configured address with port 8087, written as
           // address:8087.
           jTANode.setText( Config.getAddress()+":"+8087 );
       }

       public void actionPerformed(ActionEvent actionEvent)
       {
           if (actionEvent.getActionCommand().equals("Cancel")) dispose();
           else if (actionEvent.getActionCommand().equals("Connect")) executeConnectAction();
       }

       private void executeConnectAction()
       {
           Message answer;

           try
           {
               // The contact text is passed as typed, without any check.
               answer=Call.addObserver( jTANode.getText(), ((Integer)jSDelay.getValue()).intValue() );
               sOCommunity.listener.processRegisterAnswer( answer );
               // These steps run only after registration and answer processing succeed; an
               // exception in either one skips them and keeps the dialog open.
               sOCommunity.disableExecution();
               dispose();
           }
           catch (Exception e)
           {
               JOptionPane.showMessageDialog(this,"La connexion a ete refusee avec l'erreur suivante :\n"+e.getMessage() ,"Connexion refusee",JOptionPane.ERROR_MESSAGE);
           }
        }
}
