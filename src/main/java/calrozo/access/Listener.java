/*
 * Mirrors the access database in memory for the access-manager form and keeps that copy in step
 * with messages from the network. scan loads a whole database text in one pass, while
 * processMessage applies single-record changes: type 304 adds, 309 deletes and 317 updates. Five
 * Hashtables keyed by record code hold the domain, node, user, key and padlock items. Accepts,
 * bridges, rejects, rules, opens and owns are attached to the parent items they reference, and
 * when a parent is not loaded the record is only printed to standard error, so parents must arrive
 * before their children. Adds and deletes also change the matching table on the form, deletes
 * cascade to dependent items across the maps, and each pass ends with sAccess.updateMainTables().
 */
package calrozo.access;

import calrozo.database.Accept;
import calrozo.database.Bridge;
import calrozo.database.Database;
import calrozo.database.Domain;
import calrozo.database.Key;
import calrozo.database.Node;
import calrozo.database.Open;
import calrozo.database.Own;
import calrozo.database.Padlock;
import calrozo.database.Reject;
import calrozo.database.Rule;
import calrozo.database.User;
import calrozo.network.Message;
import calrozo.network.Receiver;
import calrozo.util.Display;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A session Listener
 */
public class Listener extends Receiver {
    /**
     * Form that owns the display tables (jTDomD, jTNodN, jTUseU, jTKeyK, jTPadP); each add and
     * delete here changes the matching table so the screen stays in step with the maps.
     */
    private SAccess sAccess;
    /**
     * Each map is keyed by the record's code; the delete paths rebuild that code from a name and a
     * parent, for example Key.code(name, domain) or User.code(name, node).
     */
    protected Hashtable domains;
    protected Hashtable nodes;
    protected Hashtable users;
    protected Hashtable keys;
    protected Hashtable padlocks;

    /**
     * The port goes to Receiver; all five maps start empty, so any child record received before
     * scan has loaded its parent is rejected by the add methods.
     */
    protected Listener(SAccess theForm, int thePort) {
        super(thePort);
        sAccess = theForm;
        domains = new Hashtable();
        nodes = new Hashtable();
        users = new Hashtable();
        keys = new Hashtable();
        padlocks = new Hashtable();
    }

    /**
     * Loads a full database text, dispatching each parsed record to its add method in the order
     * the parser returns them. A Rule that comes before its Node, for instance, finds no parent
     * and is only printed.
     */
    public void scan(String theDatabase) {
        StringBuffer aTemp = new StringBuffer(); aTemp.append(theDatabase);
        // Database.scanDatabase takes a StringBuffer, hence the copy of the incoming string.
        Vector aRecords = Database.scanDatabase(aTemp);
        aTemp = null;

        for (int i = 0; i < aRecords.size(); i++) {
            if (aRecords.elementAt(i) instanceof Accept) {
                addAccept((Accept) aRecords.elementAt(i));
            } else if (aRecords.elementAt(i) instanceof Bridge) {
                addBridge((Bridge) aRecords.elementAt(i));
            } else if (aRecords.elementAt(i) instanceof Domain) {
                addDomain((Domain) aRecords.elementAt(i));
            } else if (aRecords.elementAt(i) instanceof Key) {
                addKey((Key) aRecords.elementAt(i));
            } else if (aRecords.elementAt(i) instanceof Node) {
                addNode((Node) aRecords.elementAt(i));
            } else if (aRecords.elementAt(i) instanceof Open) {
                addOpen((Open) aRecords.elementAt(i));
            } else if (aRecords.elementAt(i) instanceof Own) {
                addOwn((Own) aRecords.elementAt(i));
            } else if (aRecords.elementAt(i) instanceof Reject) {
                addReject((Reject) aRecords.elementAt(i));
            } else if (aRecords.elementAt(i) instanceof Rule) {
                addRule((Rule) aRecords.elementAt(i));
            } else if (aRecords.elementAt(i) instanceof Padlock) {
                addPadlock((Padlock) aRecords.elementAt(i));
            } else if (aRecords.elementAt(i) instanceof User) {
                addUser((User) aRecords.elementAt(i));
            } else {
                // Records of a type not listed above are printed to standard error and otherwise
                // skipped.
                System.err.println(aRecords.elementAt(i));
            }
        }
        // The form tables are refreshed once after all records are in, rather than once per
        // record; the add methods do not refresh them themselves.
        sAccess.updateMainTables();
    }

    /**
     * Returns in both cases; this class keeps no per-host state to clear when a connection drops.
     */
    protected void connectionLost(String theRemoteHost) {
        if (theRemoteHost == null) {
            return;
        }
    }

    /**
     * Messages with a null sender are dropped. Any exception raised while handling one is reported
     * with the sender's host and swallowed, so a single malformed message does not stop the
     * listener.
     */
    protected void processMessage(String theRemoteHost, Message theMessage) {
        if (theRemoteHost == null) {
            return;
        }
        int aMsgType = theMessage.msgType();

        try {
            // Only types 304, 309 and 317 are handled; a type such as 305 falls to default and is
            // ignored.
            switch (aMsgType) {
            case 304: // add record
                processAddRecord(theMessage);
                break;
            case 309: // delete record
                processDeleteRecord(theMessage);
                break;
            case 317: // update record
                processUpdateRecord(theMessage);
                break;
            default:
                break;
            }
        } catch (Exception e) {
            Display.error("Broken message received from " + theRemoteHost);
        }
    }

    /**
     * An accept is stored on the domain it names; the same DomNItem type is used for rejects, so
     * only the list it goes into tells the two apart.
     */
    private void addAccept(Accept theAccept) {
        DomDItem aDomain = (DomDItem) domains.get(theAccept.domain);

        if (aDomain != null) {
            DomNItem anAccept = DomNItem.New(theAccept.code, theAccept.domain, theAccept.node);
            aDomain.addAccepted(anAccept);
        } else {
            System.err.println(theAccept);
        }
    }

    /**
     * A bridge is recorded on both domains with its ends swapped on the second: a bridge from A to
     * B gives A an item (A, B) and B an item (B, A). Either side may be missing alone; the printed
     * suffix " 1" or " 2" tells which one.
     */
    private void addBridge(Bridge theBridge) {
        DomDItem aDomain = (DomDItem) domains.get(theBridge.from);

        if (aDomain != null) {
            DomBItem aBridge = DomBItem.New(theBridge.code, theBridge.from, theBridge.to);
            aDomain.addBridge(aBridge);
        } else {
            System.err.println(theBridge + " 1");
        }

        aDomain = (DomDItem) domains.get(theBridge.to);

        if (aDomain != null) {
            DomBItem aBridge = DomBItem.New(theBridge.code, theBridge.to, theBridge.from);
            aDomain.addBridge(aBridge);
        } else {
            System.err.println(theBridge + " 2");
        }
    }

    /**
     * The system domain also sets the window title to include its name. The domain item is stored
     * under its code and added to the domain table.
     */
    private void addDomain(Domain theDomain) {
        if (theDomain.isSystem) {
            sAccess.setTitle("Gestionnaire d'acces Calrozo [" + theDomain.name + "]");
        }

        DomDItem aDomain = DomDItem.New(theDomain.name, theDomain.isSystem,
                           theDomain.acceptDomains, theDomain.acceptNodes, theDomain.acceptUsers,
                           theDomain.acceptPadlocks, theDomain.password);

        domains.put(theDomain.code, aDomain);
        sAccess.jTDomD.addItem(aDomain);
    }

    /**
     * Stores a key under its code; the opens for this key are attached later by addOpen, so the
     * key must be loaded first.
     */
    private void addKey(Key theKey) {
        KeyKItem aKey = KeyKItem.New(theKey.code, theKey.name, theKey.domain, theKey.description);
        keys.put(theKey.code, aKey);
        sAccess.jTKeyK.addItem(aKey);
    }

    /**
     * Stores a node under its code; rules and member users are attached later by addRule and
     * addUser, which need the node to be present.
     */
    private void addNode(Node theNode) {
        NodNItem aNode = NodNItem.New(theNode.code, theNode.name, theNode.domain, theNode.acceptUsers,
                             theNode.acceptGlobal, theNode.acceptLocal, theNode.alias, theNode.order);
        nodes.put(theNode.code, aNode);
        sAccess.jTNodN.addItem(aNode);
    }

    /**
     * Needs both the key and the padlock to be loaded. The open is attached to the key and carries
     * copies of the padlock's name, domain, isSystem and description, which updPadlock later
     * refreshes.
     */
    private void addOpen(Open theOpen) {
        KeyKItem aKey = (KeyKItem) keys.get(theOpen.key);
        PadPItem aPadlock = (PadPItem) padlocks.get(theOpen.padlock);

        if ((aPadlock != null) && (aKey != null)) {
            KeyOItem anOpen = KeyOItem.New(theOpen.code, theOpen.key, theOpen.padlock,
                                           aPadlock.name, aPadlock.domain, aPadlock.isSystem, aPadlock.description,
                                           theOpen.isOpen);
            aKey.addOpen(anOpen);
        } else {
            System.err.println(theOpen);
        }
    }

    /**
     * Needs both the user and the key to be loaded. The own is attached to the user and carries
     * copies of the key's name, domain and description, which updKey later refreshes.
     */
    private void addOwn(Own theOwn) {
        UseUItem aUser = (UseUItem) users.get(theOwn.user);
        KeyKItem aKey = (KeyKItem) keys.get(theOwn.key);

        if ((aUser != null) && (aKey != null)) {
            UseOItem anOwn = UseOItem.New(theOwn.code, theOwn.user, theOwn.key,
                                          aKey.name, aKey.domain, aKey.description);
            aUser.addOwn(anOwn);
        } else {
            System.err.println(theOwn);
        }
    }

    /**
     * Stores a padlock under its code. The owner field holds a user code, which delUser compares
     * against to release or delete the padlocks that user owns.
     */
    private void addPadlock(Padlock thePadlock) {
        PadPItem aPadlock = PadPItem.New(thePadlock.code, thePadlock.name, thePadlock.domain, 
            thePadlock.isSystem, thePadlock.owner, thePadlock.isPublic, thePadlock.isVolatile, thePadlock.description);
        padlocks.put(thePadlock.code, aPadlock);
        sAccess.jTPadP.addItem(aPadlock);
    }

    private void addReject(Reject theReject) {
        DomDItem aDomain = (DomDItem) domains.get(theReject.domain);

        if (aDomain != null) {
            DomNItem aReject = DomNItem.New(theReject.code, theReject.domain, theReject.node);
            aDomain.addRejected(aReject);
        } else {
            System.err.println(theReject);
        }
    }

    /**
     * A rule is attached to its node; updRule and delRule later find it through its order value.
     */
    private void addRule(Rule theRule) {
        NodNItem aNode = (NodNItem) nodes.get(theRule.node);

        if (aNode != null) {
            NodRItem aRule = NodRItem.New(theRule.code, theRule.node, theRule.order,
                                          theRule.host, theRule.nbTries, theRule.delay);
            aNode.addRule(aRule);
        } else {
            System.err.println(theRule);
        }
    }

    /**
     * Unlike the other child records, a user is always stored in the users map and table. It is
     * added to its node's member list only when that node is already loaded.
     */
    private void addUser(User theUser) {
        NodUItem aUser;
        NodNItem aNode = (NodNItem) nodes.get(theUser.node);

        if (aNode != null) {
            aUser = NodUItem.New(theUser.code, theUser.name, theUser.authorized);
            aNode.addUser(aUser);
        }

        UseUItem anUser = UseUItem.New(theUser.code, theUser.name, theUser.node, theUser.authorized);
        users.put(theUser.code, anUser);
        sAccess.jTUseU.addItem(anUser);
    }

    /**
     * Removes the accepted node by node name from the domain's list; a missing domain is ignored.
     */
    private void delAccept(String theDomain, String theNode) {
        DomDItem aDomain = (DomDItem) domains.get(theDomain);

        if (aDomain != null) {
            aDomain.delAccepted(theNode);
        }
    }

    /**
     * Undoes both halves written by addBridge, removing the link from each domain's list under the
     * other domain's name.
     */
    private void delBridge(String theFirst, String theSecond) {
        DomDItem aDomain = (DomDItem) domains.get(theFirst);

        if (aDomain != null) {
            aDomain.delBridge(theSecond);
        }

        aDomain = (DomDItem) domains.get(theSecond);

        if (aDomain != null) {
            aDomain.delBridge(theFirst);
        }
    }

    /**
     * Cascades in a fixed order: padlocks first, which also strips their opens from every key;
     * then keys, which strips their owns from every user; and nodes last, which deletes their
     * users. Because the padlocks are already gone, the user deletions find none of this domain's
     * padlocks left to release.
     */
    private void delDomain(String theName) {
        PadPItem aPadlock;
        KeyKItem aKey;
        NodNItem aNode;
        
        Enumeration enums = padlocks.keys();
            
        while (enums.hasMoreElements()) {
            aPadlock = (PadPItem) padlocks.get(enums.nextElement());
                
            if (aPadlock.domain.equals(theName)) {
                delPadlock(aPadlock.name, theName);
            }
        }
        
        enums = keys.keys();
            
        while (enums.hasMoreElements()) {
            aKey = (KeyKItem) keys.get(enums.nextElement());
                
            if (aKey.domain.equals(theName)) {
                delKey(aKey.name, theName);
            }
        }
        
        enums = nodes.keys();
            
        while (enums.hasMoreElements()) {
            aNode = (NodNItem) nodes.get(enums.nextElement());
                
            if (aNode.domain.equals(theName)) {
                delNode(aNode.name, theName);
            }
        }
        
        // The domain entry and its table row are removed under the name given, after all
        // dependents are gone.
        domains.remove(theName);
        sAccess.jTDomD.delItem(theName);
    }

    /**
     * Owns reference the key by code, so the code is built once from name and domain and stripped
     * from every user before the key itself is removed.
     */
    private void delKey(String theName, String theDomain) {
        String aCode = Key.code(theName, theDomain);
        UseUItem anUser;

        // Removing from users
        Enumeration enums = users.keys();
            
        while (enums.hasMoreElements()) {
            anUser = (UseUItem) users.get(enums.nextElement());
            anUser.delOwn(aCode);
        }

        // Suppression de la cle en elle-meme
        keys.remove(Key.code(theName, theDomain));
        sAccess.jTKeyK.delItem(theName, theDomain);
    }

    /**
     * Deletes each user whose node code matches, then removes the node by name from its domain's
     * accepted and rejected lists, and finally drops the node item.
     */
    private void delNode(String theName, String theDomain) {
        UseUItem aUser;

        // Removing members (and cascade deletions)
        Enumeration enums = users.keys();
            
        while (enums.hasMoreElements()) {
            aUser = (UseUItem) users.get(enums.nextElement());
                
            // The user's node field holds a node code, so the node code is rebuilt from name and
            // domain for the comparison and passed on to delUser.
            if (aUser.node.equals(Node.code(theName, theDomain))) {
                delUser(aUser.name, Node.code(theName, theDomain));
            }
        }

        // Removing from rejected/accepted
        DomDItem aDomain;

        aDomain = (DomDItem) domains.get(theDomain);

        if (aDomain != null) {
            aDomain.delAccepted(theName);
            aDomain.delRejected(theName);
        }
        
        nodes.remove(Node.code(theName, theDomain)); // suppression du noeud ;
        sAccess.jTNodN.delItem(theName, theDomain);
    }

    /**
     * theKey is a key code and thePadlock the padlock value stored on the open; an unknown key is
     * ignored.
     */
    private void delOpen(String theKey, String thePadlock) {
        KeyKItem aKey = (KeyKItem) keys.get(theKey);
        if (aKey != null) {
            aKey.delOpen(thePadlock);
        }
    }

    private void delOwn(String theUser, String theKey) {
        UseUItem aUser = (UseUItem) users.get(theUser);

        if (aUser != null) {
            aUser.delOwn(theKey);
        }
    }

    /**
     * Opens reference the padlock by code, so that code is removed from every key before the
     * padlock entry and its table row go.
     */
    private void delPadlock(String theName, String theDomain) {
        String aCode = Padlock.code(theName, theDomain);
        KeyKItem aKey;

        Enumeration enums = keys.keys();
            
        while (enums.hasMoreElements()) {
            aKey = (KeyKItem) keys.get(enums.nextElement());
            aKey.delOpen(aCode);
        }

        enums = nodes.keys();

        padlocks.remove(Padlock.code(theName, theDomain));
        sAccess.jTPadP.delItem(theName, theDomain);
    }

    private void delReject(String theDomain, String theNode) {
        DomDItem aDomain = (DomDItem) domains.get(theDomain);

        if (aDomain != null) {
            aDomain.delRejected(theNode);
        }
    }

    /**
     * Rules are identified within their node by their order value, not by their own code.
     */
    private void delRule(String theNode, int theOrder) {
        NodNItem aNode = (NodNItem) nodes.get(theNode);
        
        if (aNode != null) {
            aNode.delRule(theOrder);
        }
    }

    /**
     * Padlocks owned by the user are handled first: a system padlock is kept with an empty owner,
     * and any other padlock is deleted along with its opens. The user is then removed from its
     * node's member list and from the users map.
     */
    private void delUser( String theName, String theNode) {
        PadPItem aPadlock;
        NodNItem aNode;

        // Removing from padlocks
        Enumeration enums = padlocks.keys();
            
        while (enums.hasMoreElements()) {
            aPadlock = (PadPItem) padlocks.get(enums.nextElement());
                
            // The owner is compared with the code built from name and node; with user "u" on node
            // code "n", every padlock whose owner equals User.code("u", "n") is affected.
            if (aPadlock.owner.equals(User.code(theName, theNode))) {
                if (aPadlock.isSystem == true) {
                    aPadlock.owner = "";
                } else {
                    delPadlock(aPadlock.name, aPadlock.domain);
                }
            }
        }
        
        // Removing from nodes
        aNode = (NodNItem) nodes.get(theNode);
            
        if (aNode != null) {
            aNode.delUser(User.code(theName, theNode));
        }
        
        // The table row is removed by name and node code, matching the arguments of this call.
        users.remove(User.code(theName, theNode));
        sAccess.jTUseU.delItem(theName, theNode);
    }

    /**
     * The message must parse to exactly one record; a result with zero or two records is ignored
     * without any error.
     */
    private void processAddRecord(Message theMessage) {
        StringBuffer aTemp = new StringBuffer();

        try {
            aTemp.append(theMessage.getString());
        } catch (Exception e) {
            Display.error("Listener.processAddRecord", e);
            return;
        }
        // The record types and their add methods are the same as in scan; only the record source
        // differs.
        Vector aRecords = Database.scanDatabase(aTemp);
        aTemp = null;

        if (aRecords.size() != 1) {
            return;
        }
        Object aRecord = aRecords.elementAt(0);

        if (aRecord instanceof Accept) {
            addAccept((Accept) aRecord);
        } else if (aRecord instanceof Bridge) {
            addBridge((Bridge) aRecord);
        } else if (aRecord instanceof Domain) {
            addDomain((Domain) aRecord);
        } else if (aRecord instanceof Key) {
            addKey((Key) aRecord);
        } else if (aRecord instanceof Node) {
            addNode((Node) aRecord);
        } else if (aRecord instanceof Open) {
            addOpen((Open) aRecord);
        } else if (aRecord instanceof Own) {
            addOwn((Own) aRecord);
        } else if (aRecord instanceof Padlock) {
            addPadlock((Padlock) aRecord);
        } else if (aRecord instanceof Reject) {
            addReject((Reject) aRecord);
        } else if (aRecord instanceof Rule) {
            addRule((Rule) aRecord);
        } else if (aRecord instanceof User) {
            addUser((User) aRecord);
        }
        sAccess.updateMainTables();
    }

    /**
     * Parses one record and calls its delete method with the identifying fields only. Other fields
     * in the record are not used.
     */
    private void processDeleteRecord(Message theMessage) {
        StringBuffer aTemp = new StringBuffer();

        try {
            aTemp.append(theMessage.getString());
        } catch (Exception e) {
            Display.error("Listener.processDeleteRecord", e);
            return;
        }
        Vector aRecords = Database.scanDatabase(aTemp);
        aTemp = null;

        if (aRecords.size() != 1) {
            return;
        }
        Object aRecord = aRecords.elementAt(0);

        if (aRecord instanceof Accept) {
            delAccept(((Accept) aRecord).domain, ((Accept) aRecord).node);
        } else if (aRecord instanceof Bridge) {
            delBridge(((Bridge) aRecord).from, ((Bridge) aRecord).to);
        } else if (aRecord instanceof Domain) {
            delDomain(((Domain) aRecord).name);
        } else if (aRecord instanceof Key) {
            delKey(((Key) aRecord).name, ((Key) aRecord).domain);
        } else if (aRecord instanceof Node) {
            delNode(((Node) aRecord).name, ((Node) aRecord).domain);
        } else if (aRecord instanceof Open) {
            delOpen(((Open) aRecord).key, ((Open) aRecord).padlock);
        } else if (aRecord instanceof Own) {
            delOwn(((Own) aRecord).user, ((Own) aRecord).key);
        } else if (aRecord instanceof Padlock) {
            delPadlock(((Padlock) aRecord).name, ((Padlock) aRecord).domain);
        } else if (aRecord instanceof Reject) {
            delReject(((Reject) aRecord).domain, ((Reject) aRecord).node);
        } else if (aRecord instanceof Rule) {
            delRule(((Rule) aRecord).node, ((Rule) aRecord).order);
        } else if (aRecord instanceof User) {
            delUser(((User) aRecord).name, ((User) aRecord).node);
        }
        sAccess.updateMainTables();
    }

    /**
     * Only Domain, Key, Node, Open, Padlock, Rule and User records can be updated; an Accept,
     * Bridge, Own or Reject record parses but changes nothing apart from the table refresh.
     */
    private void processUpdateRecord(Message theMessage) {
        StringBuffer aTemp = new StringBuffer();

        try {
            aTemp.append(theMessage.getString());
        } catch (Exception e) {
            Display.error("Listener.processUpdateRecord", e);
            return;
        }
        Vector aRecords = Database.scanDatabase(aTemp);
        aTemp = null;

        if (aRecords.size() != 1) {
        return;
        }
        Object aRecord = aRecords.elementAt(0);

        // Each upd method also calls updateMainTables itself, so a successful update refreshes the
        // tables twice.
        if (aRecord instanceof Domain) {
            updDomain((Domain) aRecord);
        } else if (aRecord instanceof Key) {
            updKey((Key) aRecord);
        } else if (aRecord instanceof Node) {
            updNode((Node) aRecord);
        } else if (aRecord instanceof Open) {
            updOpen((Open) aRecord);
        } else if (aRecord instanceof Padlock) {
            updPadlock((Padlock) aRecord);
        } else if (aRecord instanceof Rule) {
            updRule((Rule) aRecord);
        } else if (aRecord instanceof User) {
            updUser((User) aRecord);
        }
        sAccess.updateMainTables();
    }

    /**
     * Updates the acceptance flags and the password in place; the name and the system flag stay as
     * they were loaded.
     */
    private void updDomain(Domain theDomain) {
        DomDItem aDomain = (DomDItem) domains.get(theDomain.code);
            
        if (aDomain != null) {
            aDomain.acceptDomains = theDomain.acceptDomains;
            aDomain.acceptNodes = theDomain.acceptNodes;
            aDomain.acceptUsers = theDomain.acceptUsers;
            aDomain.acceptPadlocks = theDomain.acceptPadlocks;
            aDomain.password = theDomain.password;
        }
        sAccess.updateMainTables();
    }

    /**
     * The description is copied to the key item and to every own that refers to this key, because
     * addOwn stored a separate copy of it in each UseOItem.
     */
    private void updKey(Key theKey) {
        KeyKItem aKey = (KeyKItem) keys.get(theKey.code);

        // KEYS
        if (aKey != null) {
            if (!aKey.description.equals(theKey.description)) {
                aKey.description = new String(theKey.description);
            }
        }

        // USERS
        UseUItem anUser;
        Enumeration enumU = users.keys();
            
        while (enumU.hasMoreElements()) {
            anUser = (UseUItem) users.get(enumU.nextElement());
            Enumeration enumO = anUser.owns.elements();
            
            while (enumO.hasMoreElements()) {
                UseOItem anOwn = (UseOItem) enumO.nextElement();
                    
                // own.key holds a key code, so it is compared with theKey.code.
                if (anOwn.key.equals(theKey.code)) {
                    if (!anOwn.description.equals(theKey.description)) {
                        anOwn.description = new String(theKey.description);
                    }
                }
            }
        }
        sAccess.updateMainTables();
    }

    /**
     * Name and domain are not touched; they make up the node's code, which is its identity in the
     * map.
     */
    private void updNode(Node theNode) {
        NodNItem aNode = (NodNItem) nodes.get(theNode.code);
            
        if (aNode != null) {
            aNode.acceptUsers = theNode.acceptUsers;
            aNode.acceptGlobal = theNode.acceptGlobal;
            aNode.acceptLocal = theNode.acceptLocal;
            aNode.alias = new String(theNode.alias);
            aNode.order = theNode.order;
        }
        sAccess.updateMainTables();
    }

    /**
     * Sets isOpen on every open of the key whose padlock matches; the key itself and the other
     * open fields stay unchanged.
     */
    private void updOpen(Open theOpen) {
        KeyKItem aKey = (KeyKItem) keys.get(theOpen.key);

        // OPENS
        if (aKey != null) {
            for (int i = 0; i < aKey.opens.size(); i++) {
                KeyOItem anOpen = (KeyOItem) aKey.opens.get(i);
                if (anOpen.padlock.equals(theOpen.padlock)) {
                    anOpen.isOpen = theOpen.isOpen;
                }
            }
        }
        sAccess.updateMainTables();
    }

    /**
     * Refreshes the padlock item, then the isSystem and description copies that addOpen placed in
     * every key's opens. Name and domain are left unchanged because they form the padlock's code.
     */
    private void updPadlock(Padlock thePadlock) {
        PadPItem aPadlock = (PadPItem) padlocks.get(thePadlock.code);

        if (aPadlock != null) {
            aPadlock.isSystem = thePadlock.isSystem;

            if (!aPadlock.owner.equals(thePadlock.owner)) {
                aPadlock.owner = new String(thePadlock.owner);
            }

            aPadlock.isPublic = thePadlock.isPublic;
            aPadlock.isVolatile = thePadlock.isVolatile;

            if (!aPadlock.description.equals(thePadlock.description)) {
                aPadlock.description = new String(thePadlock.description);
            }
        }

        // KEYS
        KeyOItem anOpen;
        KeyKItem aKey;
        // The scan of keys runs even when the padlock itself was not found, so any opens that
        // still reference its code are refreshed.
        Enumeration enumK = keys.keys();
            
        while (enumK.hasMoreElements()) {
            aKey = (KeyKItem) keys.get(enumK.nextElement());
            Enumeration enumO = aKey.opens.elements();
            
            while (enumO.hasMoreElements()) {
                anOpen = (KeyOItem) enumO.nextElement();
                    
                if (anOpen.padlock.equals(thePadlock.code)) {
                    anOpen.isSystem = thePadlock.isSystem;

                    if (!anOpen.description.equals(thePadlock.description)) {
                        anOpen.description = new String(thePadlock.description);
                    }
                }
            }
        }
        sAccess.updateMainTables();
    }

    /**
     * Looks up the node and then the rule by its order. If either is missing it returns before the
     * refresh here, although processUpdateRecord still refreshes the tables afterwards.
     */
    private void updRule(Rule theRule) {
        NodNItem aNode = (NodNItem) nodes.get(theRule.node);
        
        if (aNode == null) {
            return;
        }

        NodRItem aRule = aNode.getRule(theRule.order);

        if (aRule == null) {
            return;
        }

        aRule.host = new String(theRule.host);
        aRule.nbTries = theRule.nbTries;
        aRule.delay = theRule.delay;
        sAccess.updateMainTables();
    }

    /**
     * The authorized flag lives both on the UseUItem and on the NodUItem that addUser placed in a
     * node's member list, so both copies are set.
     */
    private void updUser(User theUser) {
        UseUItem anUser = (UseUItem) users.get(theUser.code);
            
        if (anUser != null) {
            anUser.authorized = theUser.authorized;
        }

        NodNItem aNode;
        NodUItem aUser;

        // Every node's member list is scanned, not only the node named in the record, and any
        // member whose code matches is updated.
        Enumeration enumN = nodes.keys();
            
        while (enumN.hasMoreElements()) {
            aNode = (NodNItem) nodes.get(enumN.nextElement());
            Enumeration enumU = aNode.users.elements();
            
            while (enumU.hasMoreElements()) {
                aUser = (NodUItem) enumU.nextElement();
                    
                if (aUser.code.equals(theUser.code)) {
                    aUser.authorized = theUser.authorized;
                }
            }
        }
        sAccess.updateMainTables();
    }
}
