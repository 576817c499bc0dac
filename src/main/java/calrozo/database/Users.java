package calrozo.database;

import calrozo.util.Display;
import calrozo.util.Util;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Users extends Table {
    
    // description of a set that indexes all records related to
    // a user: owns of the user and padlocks owned by the user
    private class TheIndex {
        /**
         * Holds the Own codes (ownUser) and Padlock codes (padlockOwner) linked to one user. It is
         * filled only through addOwnUser and addPadlockOwner.
         */
        Vector ownUser;
	Vector padlockOwner;
	TheIndex() {
	    ownUser = new Vector();
	    padlockOwner = new Vector();
	}
	/**
	 * Both vectors are left null, so the index must not be used afterwards.
	 */
	void clear() {
	    if (ownUser != null) ownUser.clear();
	    ownUser = null;
	    if (padlockOwner != null) padlockOwner.clear();
	    padlockOwner = null;
	}
    }
    private Hashtable index; // hashtable indexed by user code

    // constructor
    private Users(Database theDataBase) {
	// Every loaded user is registered with its node and gets an empty index. A failure on a single
	// record skips only that record.
	super(theDataBase,"users");
	index = new Hashtable();
	Enumeration enumeration = getKeys();
	while (enumeration.hasMoreElements()) {
	    try {
		User record = (User)getRecord((String)enumeration.nextElement());
		database.nodes.addUserNode(record.node, record.code);
		index.put(record.code, new TheIndex());
            } catch (Exception notFound) {}
        }
    }

    // adds a record into users file
    public User add(User theUser) 
	    throws AlreadyExistsException, IOException, LinkedRecordException {
	// The record is stored first, so an existing user stops the add before the node bookkeeping,
	// and a LinkedRecordException from it removes the record again.
	addRecord(theUser.code, theUser);
	try {
	    database.nodes.addUserNode(theUser.node, theUser.code);
	} catch (LinkedRecordException theException) {
	    undoAddRecord(theUser.code);
	    throw theException;
	}
	index.put(theUser.code, new TheIndex());
	return theUser;
    }
 
    // adds a record into users file
    public User add(String theName, String theNode, String theDomain, 
	    boolean theAuthorized)
	    throws AlreadyExistsException, IOException, LinkedRecordException {
	return add(new User(theName, Node.code(theNode, theDomain), theAuthorized));
    }

    public User get(String theName, String theNode, String theDomain) 
	    throws NotFoundException {
	return (User)getRecord(User.code(theName,Node.code(theNode, theDomain)));
    }
    
    /**
     * Returns the Keys of all owns linked to theUser. Owns or keys that can't be found are
     * skipped, and an unknown user gives an empty vector.
     */
    public Vector getOwnedKeys(String theUser) {
	Vector result = Util.VectorNew();
	try {
	    TheIndex users = getIndex(theUser);
	    for (int i = 0; i < users.ownUser.size(); i++) {
		String ownCode = (String)users.ownUser.elementAt(i);
	    	try {
		    Own own = (Own)database.owns.getRecord(ownCode);		    
		    Key key = (Key)database.keys.getRecord(own.key);
		    result.add(key);
		} catch (Exception notFound) {}
	    }
	} catch (Exception notFound) {}
	return result;
    }

    /**
     * Like get, but returns null instead of throwing.
     */
    public User getUser(String theName,String theNode,String theDomain) {
	try {
	    return (User)getRecord(User.code(theName,Node.code(theNode,theDomain)));
	} catch (Exception e) {
	    return null;
	}
    }

    // removes a record in users file
    public void remove(String theCode) 
		throws IOException, NotFoundException {
	// in the case the user owns keys or padlocks, these records must be removed
	User user = (User)getRecord(theCode);
	// A LinkedRecordException means the user has no index. Cleanup is skipped, but the node link
	// and the record are still removed.
	try {
	    // CLEANS PADLOCKS BOOKEEPING
	    TheIndex users = getIndex(theCode);
	    while (users.padlockOwner.size() > 0) {
		Padlock padlock = (Padlock)database.padlocks.getRecord((String)users.padlockOwner.elementAt(0));
		// Only this branch removes the entry here. The other branch must drop it from padlockOwner
		// through padlocks.remove, or the loop never ends.
		if (padlock.isSystem) {
		    // system padlocks are kept without an owner
		    users.padlockOwner.remove(0);
		    padlock.owner = "";
		    database.padlocks.update(padlock);
		} else {
		    database.padlocks.remove((String)users.padlockOwner.elementAt(0));
		}
	    }
	    // CLEANS OWNS BOOKEEPING
	    while (users.ownUser.size() > 0) {
		// owns.remove must drop the code from ownUser, or this loop never ends.
		database.owns.remove((String)users.ownUser.elementAt(0));
	    }
	    users.clear();
	    index.remove(theCode);
        } catch (LinkedRecordException notFound) {}
	// CLEANS NODES BOOKEEPING OF THIS USER
	database.nodes.delUserNode(user.node,theCode);
	removeRecord(theCode);
    }
    public void remove(User theUser) throws IOException, NotFoundException{
	remove(theUser.code);
    }
    public void remove(String theName,String theNode, String theDomain) 
			throws IOException, NotFoundException {
	remove(User.code(theName, Node.code(theNode, theDomain)));
    }

    // standard function
    private static StringBuffer tsBuffer = new StringBuffer(512);
    public synchronized String toString() {
	tsBuffer.setLength(0);
	try {
	    Enumeration enumeration = getKeys();
	    while (enumeration.hasMoreElements()) {
		User item = (User)getRecord((String)enumeration.nextElement());
		tsBuffer.append(item + "\n");
	    }
	} catch (NotFoundException notFound) {}
	return tsBuffer.toString();
    }

    // updates a record in users file
    public User update(User theUser) throws IOException, NotFoundException {
	// Only authorized is copied, so code, name and node stay as stored.
	User user = (User)getRecord(theUser.code);
	user.authorized = theUser.authorized;
	updateRecord(user.code,user);
	return user;
    }

    // standard static function; retries only after running out of memory
    protected static Users New(Database theDataBase) { 
	int i = 0;
	while (i < 2) {
	    try {
	    	return new Users(theDataBase);
	    } catch (Exception e) {
		Display.fatal("Users.New", e);
	    } catch (OutOfMemoryError e) {
		Util.garbageCollector("Users.New");
		i++;
	    } catch (Error e) {
		Display.fatal("Users.New", e);
	    }
	}
	Display.fatal("Out of memory on Users.New");
	return null;
    }

    // indexing functions
    protected void addOwnUser(String theUser, String theParams) 
	throws LinkedRecordException {
	getIndex(theUser).ownUser.add(theParams);
    }
    protected void addPadlockOwner(String theUser, String theParams) 
	throws LinkedRecordException {
	getIndex(theUser).padlockOwner.add(theParams);
    }
    protected void delOwnUser(String theUser, String theParams) {
	try {
	    // Vector.remove(Object) drops the first equal entry. A missing user or entry is ignored.
	    getIndex(theUser).ownUser.remove(theParams);
	} catch (Exception e) {}
    }
    protected void delPadlockOwner(String theUser, String theParams) {
	try {
	    getIndex(theUser).padlockOwner.remove(theParams);
	} catch (Exception e) {}
    }

    // reset the Users contents by clearing the indexes and the main file
    protected void reset() throws IOException {
	super.reset();
	// Each entry has its vectors cleared, then all entries are dropped from index.
	Enumeration enumeration = index.elements();
	while (enumeration.hasMoreElements()) {
	    ((TheIndex)enumeration.nextElement()).clear();
	}
	index.clear();
    }

    // returns indexing object based on theUser key
    private TheIndex getIndex(String theUser) throws LinkedRecordException {
	// An unknown user code gives LinkedRecordException rather than null.
	TheIndex result = (TheIndex)index.get(theUser);
	if (result == null) {
	    throw new LinkedRecordException();
	} else {
	    return result;
	}
    }
    
}
