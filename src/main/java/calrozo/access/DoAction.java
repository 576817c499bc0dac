/*
 * Carries out the menu actions of the window passed in at construction. Add and update actions
 * open a dialog only while a connection is running, and connect opens one only when none is. Each
 * delete rebuilds a database record from the selected table row, asks for confirmation and sends
 * the record to the host through Call.delRecord, showing any refusal in a dialog. Quit asks for
 * confirmation, removes the accessor from the host and ends the process.
 */
package calrozo.access;

import calrozo.access.dialog.AddAccept;
import calrozo.access.dialog.AddBridge;
import calrozo.access.dialog.AddDomain;
import calrozo.access.dialog.AddKey;
import calrozo.access.dialog.AddNode;
import calrozo.access.dialog.AddOpen;
import calrozo.access.dialog.AddOwn;
import calrozo.access.dialog.AddPadlock;
import calrozo.access.dialog.AddReject;
import calrozo.access.dialog.AddRule;
import calrozo.access.dialog.AddUser;
import calrozo.access.dialog.Connect;
import calrozo.access.dialog.UpdDomain;
import calrozo.access.dialog.UpdKey;
import calrozo.access.dialog.UpdNode;
import calrozo.access.dialog.UpdOpen;
import calrozo.access.dialog.UpdPadlock;
import calrozo.access.dialog.UpdRule;
import calrozo.access.dialog.UpdUser;
import calrozo.daemon.Call;
import calrozo.database.Accept;
import calrozo.database.Bridge;
import calrozo.database.Domain;
import calrozo.database.Key;
import calrozo.database.Node;
import calrozo.database.Open;
import calrozo.database.Own;
import calrozo.database.Padlock;
import calrozo.database.Reject;
import calrozo.database.Rule;
import calrozo.database.User;

import javax.swing.JOptionPane;

public class DoAction {

	//=============
	//=== Field ===
	//=============

	private SAccess sAccess;

	//===============
	//=== Methods ===
	//===============

	//--- Contructors ---

	protected DoAction ( SAccess theSAccess ) {
		// Every action reads this window's running flag, tables, host name and credentials, and
		// uses the window as the parent of its dialogs.
		sAccess = theSAccess;
	} // DoAction

	//--- Public ---

	protected void executeAbout ( ) {

		// Each array element becomes its own line in the information dialog.
		String[] msg = new String[5];

		msg[0] = "CALROZO v 0.5";
		msg[1] = "--------------------";
		msg[2] = "Intergiciel de Grid Computing.";
		msg[3] = "Gestionnaire des acces a la communaute de calcul.";
		msg[4] = "(c) URCA, septembre 2005.";
		JOptionPane.showMessageDialog( sAccess, msg, "A propos de...", JOptionPane.INFORMATION_MESSAGE );

	} // executeAbout

	//--- Add ---

	protected void executeAddAccept ( ) {

		// Add and update actions do nothing until a connection is running; otherwise the dialog,
		// given the window, takes over from there.
		if( !sAccess.running ) {
			return;
		}
		AddAccept addAccept = new AddAccept( sAccess );
		addAccept.setVisible( true );

	} // executeAddAccept

	protected void executeAddBridge ( ) {

		if( !sAccess.running ) {
			return;
		}
		AddBridge addBridge = new AddBridge( sAccess );
		addBridge.setVisible( true );

	} // executeAddBridge

	protected void executeAddDomain ( ) {

		if( !sAccess.running ) {
			return;
		}
		AddDomain addDomain = new AddDomain( sAccess );
		addDomain.setVisible( true );

	} // executeAddDomain

	protected void executeAddKey ( ) {

		if( !sAccess.running ) {
			return;
		}
		AddKey addKey = new AddKey( sAccess );
		addKey.setVisible( true );

	} // executeAddKey

	protected void executeAddNode ( ) {

		if( !sAccess.running ) {
			return;
		}
		AddNode addNode = new AddNode( sAccess );
		addNode.setVisible( true );

	} // executeAddNode

	protected void executeAddOpen ( ) {

		if( !sAccess.running ) {
			return;
		}
		AddOpen addOpen = new AddOpen( sAccess );
		addOpen.setVisible( true );

	} // executeAddOpen

	protected void executeAddOwn ( ) {

		if( !sAccess.running ) {
			return;
		}
		AddOwn addOwn = new AddOwn( sAccess );
		addOwn.setVisible( true );

	} // executeAddOwn

	protected void executeAddPadlock ( ) {

		if( !sAccess.running ) {
			return;
		}
		AddPadlock addPadlock = new AddPadlock( sAccess );
		addPadlock.setVisible( true );

	} // executeAddPadlock

	protected void executeAddReject ( ) {

		if( !sAccess.running ) {
			return;
		}
		AddReject addReject = new AddReject( sAccess );
		addReject.setVisible( true );

	} // executeAddReject

	protected void executeAddRule ( ) {

		if( !sAccess.running ) {
			return;
		}
		AddRule addRule = new AddRule( sAccess );
		addRule.setVisible( true );

	} // executeAddRule

	protected void executeAddUser ( ) {

		if( !sAccess.running ) {
			return;
		}
		AddUser addUser = new AddUser( sAccess );
		addUser.setVisible( true );

	} // executeAddUser

	//--- Connect ---

	protected void executeConnect ( ) {

		// Inverse guard: connecting is offered only while no connection is running.
		if( sAccess.running ) {
			return;
		}
		Connect connect = new Connect( sAccess );
		connect.setVisible( true );

	} // executeConnect

	//--- Delete ---

	protected void executeDelAccept ( ) {

		DomNItem item   = null;
		Accept   accept = null;

		// With no row selected, getSelectedRow returns -1; if reading or casting that cell throws,
		// the catch ends the action with no message. Each delete starts with this same pattern.
		try {
			item = (DomNItem)sAccess.jTDomA.getValueAt(
				sAccess.jTDomA.getSelectedRow(), 0
			);
			accept = new Accept(
				item.domain, item.name
			);
		} catch( Exception e ) {
			return;
		}
		// The prompt names the node, while the whole record is what gets deleted.
		delRecord( "l'acceptation", accept.node, accept );

	} // executeDelAccept

	protected void executeDelBridge ( ) {

		DomBItem item   = null;
		Bridge   reject = null;

		try {
			item = (DomBItem)sAccess.jTDomB.getValueAt(
				sAccess.jTDomB.getSelectedRow(), 0
			);
			// The record is first built in the item's from-to order.
			reject = new Bridge(
				item.from, item.to
			);
		} catch( Exception e ) {
			return;
		}

		// Bridges ask for confirmation here rather than through the three-argument delRecord, so
		// the retry below does not ask a second time.
		int value = JOptionPane.showConfirmDialog(
			sAccess, "Voulez-vous supprimer le pont vers  '"
			+reject.to+"' ?", "Supprimer le pont ?", JOptionPane.YES_NO_OPTION
		);
		if( value != JOptionPane.YES_OPTION ) {
			return;
		}

		// A bridge may be stored in either direction
		if( !delRecord( reject, false ) ) {
			// The forward attempt passes false, so its refusal stays silent; only this reversed
			// to-from attempt reports an error, and its result is not used further.
			reject = new Bridge(
				item.to, item.from
			);
			delRecord( reject, true );
		}

	} // executeDelBridge

	protected void executeDelDomain ( ) {

		DomDItem item   = null;
		Domain   domain = null;

		try {
			item = (DomDItem)sAccess.jTDomD.getValueAt(
				sAccess.jTDomD.getSelectedRow(), 0
			);
			// The record is rebuilt from all fields of the row item, since delRecord sends its
			// string form to the host.
			domain = new Domain(
				item.name, item.isSystem, item.acceptDomains, item.acceptNodes,
				item.acceptUsers, item.acceptPadlocks, item.password
			);
		} catch( Exception e ) {
			return;
		}
		delRecord( "le domaine", domain.name, domain );

	} // executeDelDomain

	protected void executeDelKey ( ) {

		KeyKItem item = null;
		Key      key  = null;

		try {
			item = (KeyKItem)sAccess.jTKeyK.getValueAt(
				sAccess.jTKeyK.getSelectedRow(), 0
			);
			key = new Key(
				item.name, item.domain, item.description
			);
		} catch( Exception e ) {
			return;
		}
		delRecord( "la cle", key.name, key );

	} // executeDelKey

	protected void executeDelNode ( ) {

		NodNItem item = null;
		Node     node = null;

		try {
			item = (NodNItem)sAccess.jTNodN.getValueAt(
				sAccess.jTNodN.getSelectedRow(), 0
			);
			node = new Node(
				item.name, item.domain, item.acceptUsers, item.acceptGlobal,
				item.acceptLocal, item.alias, item.order
			);
		} catch( Exception e ) {
			return;
		}
		delRecord( "le noeud", node.name, node );

	} // executeDelNode

	protected void executeDelOpen ( ) {

		KeyOItem item = null;
		Open     open = null;

		try {
			item = (KeyOItem)sAccess.jTKeyO.getValueAt(
				sAccess.jTKeyO.getSelectedRow(), 0
			);
			open = new Open(
				item.key, item.padlock, item.isOpen
			);
		} catch( Exception e ) {
			return;
		}
		// The prompt names the padlock field of the record.
		delRecord( "l'ouverture", open.padlock, open );

	} // executeDelOpen

	protected void executeDelOwn ( ) {

		UseOItem item = null;
		Own      own  = null;

		try {
			item = (UseOItem)sAccess.jTUseO.getValueAt(
				sAccess.jTUseO.getSelectedRow(), 0
			);
			own = new Own(
				item.user, item.key
			);
		} catch( Exception e ) {
			return;
		}
		// The prompt names the key, not the user.
		delRecord( "la possession", own.key, own );

	} // executeDelOwn

	protected void executeDelPadlock ( ) {

		PadPItem item    = null;
		Padlock  padlock = null;

		try {
			item = (PadPItem)sAccess.jTPadP.getValueAt(
				sAccess.jTPadP.getSelectedRow(), 0
			);
			padlock = new Padlock(
				item.name, item.domain, item.isSystem, item.owner,
				item.isPublic, item.isVolatile, item.description
			);
		} catch( Exception e ) {
			return;
		}
		delRecord( "le verrou", padlock.name, padlock );

	} // executeDelPadlock

	protected void executeDelReject ( ) {

		DomNItem item   = null;
		Reject   reject = null;

		try {
			item = (DomNItem)sAccess.jTDomR.getValueAt(
				sAccess.jTDomR.getSelectedRow(), 0
			);
			reject = new Reject(
				item.domain, item.name
			);
		} catch( Exception e ) {
			return;
		}
		delRecord( "le rejet", reject.node, reject );

	} // executeDelReject

	protected void executeDelRule ( ) {

		NodRItem item = null;
		Rule     rule = null;

		try {
			// Rules are read from column 1 of their table, while every other delete reads column
			// 0.
			item = (NodRItem)sAccess.jTNodR.getValueAt(
				sAccess.jTNodR.getSelectedRow(), 1
			);
			rule = new Rule(
				item.node, item.order, item.host, item.nbTries, item.delay
			);
		} catch( Exception e ) {
			return;
		}
		// rule.code names the rule in the prompt, not any of the values passed to the constructor.
		delRecord( "la regle", rule.code, rule );

	} // executeDelRule

	protected void executeDelUser ( ) {

		UseUItem item = null;
		User     user = null;

		try {
			item = (UseUItem)sAccess.jTUseU.getValueAt(
				sAccess.jTUseU.getSelectedRow(), 0
			);
			user = new User(
				item.name, item.node, item.authorized
			);
		} catch( Exception e ) {
			return;
		}
		delRecord( "l'utilisateur", user.name, user );

	} // executeDelUser

	//--- Quit ---

	protected void executeQuit ( ) {

		if( JOptionPane.showConfirmDialog(
				sAccess, "Voulez-vous quitter l'application ?", "Quitter l'application ?",
				JOptionPane.YES_NO_OPTION
			) == JOptionPane.YES_OPTION )
		{
			// The accessor is removed only when a host name was set, and any failure there is
			// ignored, so quitting still exits with status 0.
			if( sAccess.hostName != null ) {
				try {
					Call.delAccessor( sAccess.hostName );
				} catch( Exception e ) {}
			}
			System.exit( 0 );
		}

	} // executeQuit

	//--- Update ---

	protected void executeUpdDomain ( ) {

		if( !sAccess.running ) {
			return;
		}
		UpdDomain updDomain = new UpdDomain( sAccess );
		updDomain.setVisible( true );

	} // executeUpdDomain

	protected void executeUpdKey ( ) {

		if( !sAccess.running ) {
			return;
		}
		UpdKey updKey = new UpdKey( sAccess );
		updKey.setVisible( true );

	} // executeUpdKey

	protected void executeUpdNode ( ) {

		if( !sAccess.running ) {
			return;
		}
		UpdNode updNode = new UpdNode( sAccess );
		updNode.setVisible( true );

	} // executeUpdNode

	protected void executeUpdOpen ( ) {

		if( !sAccess.running ) {
			return;
		}
		UpdOpen updOpen = new UpdOpen( sAccess );
		updOpen.setVisible( true );

	} // executeUpdOpen

	protected void executeUpdPadlock ( ) {

		if( !sAccess.running ) {
			return;
		}
		UpdPadlock updPadlock = new UpdPadlock( sAccess );
		updPadlock.setVisible( true );

	} // executeUpdPadlock

	protected void executeUpdRule ( ) {

		if( !sAccess.running ) {
			return;
		}
		UpdRule updRule = new UpdRule( sAccess );
		updRule.setVisible( true );

	} // executeUpdRule

	protected void executeUpdUser ( ) {

		if( !sAccess.running ) {
			return;
		}
		UpdUser updUser = new UpdUser( sAccess );
		updUser.setVisible( true );

	} // executeUpdUser

	//--- Private ---

	private boolean delRecord (
		String recordType, String recordName, Object record )
	{ // delRecord
		// Answering No or closing the dialog both differ from YES_OPTION, so either cancels with
		// false and nothing is sent.
		int value = JOptionPane.showConfirmDialog(
			sAccess, "Voulez-vous supprimer "+recordType+" '"
			+recordName+"' ?", "Supprimer "+recordType+" ?",
			JOptionPane.YES_NO_OPTION
		);
		if( value != JOptionPane.YES_OPTION ) {
			return false;
		}
		// A deletion the user confirmed always reports a refusal.
		return delRecord( record, true );
	} // delRecord

	private boolean delRecord (
		Object record, boolean showMessage )
	{ // delRecord

		try {
			// The record goes to the host as its toString text with the window's anonymous flag
			// and password; returning without an exception counts as success.
			Call.delRecord(
				sAccess.hostName, record.toString(), sAccess.anonymous, sAccess.password
			);
			return true;
		} catch( Exception e ) {
			// A refusal shows the host's error message when showMessage is true, and returns false.
			if( showMessage ) {
				JOptionPane.showMessageDialog(
					sAccess, "La suppression a ete refusee avec l'erreur suivante :\n"
					+e.getMessage(), "Suppression refusee", JOptionPane.ERROR_MESSAGE
				);
			}
			return false;
		}

	} // delRecord

}
