package calrozo.database;

import calrozo.util.Display;
import calrozo.util.Util;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
This basic table aims at establishing many-to-many relationship between <code>Domain</code> and <code>Key</code>.
Any connector is uniquely defined by a <code>Padlock</code>.
<p>
It includes indexes :
<ul>
 <li>The first index is on padlock domain,</li>
 <li>The second index is on padlock open.</li>
</ul>
*/
public class Padlocks extends Table
{
/**
 * There is one entry per padlock code. It lists the codes of the opens that use the padlock.
 */
private class TheIndex
{
	/** The open codes */
	Vector openPadlock;
	TheIndex() {openPadlock = new Vector();}
	/**
	 * After clear the vector is null, so the entry cannot hold opens any more.
	 */
	void clear() {if (openPadlock!=null) openPadlock.clear(); openPadlock=null;}
}

/**
 * A padlock has an entry only after it has been loaded or added here. Opens can only be linked to
 * padlocks that have an entry.
 */
private Hashtable index = new Hashtable(); // {padlock code:TheIndex}

/**
The <code>Padlocks</code> constructor is a private constructor because it is a singleton.
Use New method to construct a <code>Padlocks</code> object.
<p>
Construct <code> Padlocks </code> object from binary file content.
Refresh indexes.
@param theDataBase The linked database.
*/
private Padlocks(Database theDataBase)
{
	// Must be built before the opens table, because loading opens calls addOpenPadlock, which
	// needs the entries created here.
	super(theDataBase,"padlocks");
	for (Enumeration e=getKeys(); e.hasMoreElements(); )
	{
		try	{
			Padlock theItem=(Padlock) getRecord((String) e.nextElement());
			database.domains.addPadlockDomain(theItem.domain,theItem.code);
			// An empty owner means no owner, so no user index is touched.
			if (!theItem.owner.equals("")) database.users.addPadlockOwner(theItem.owner,theItem.code);
			// Each entry starts empty. The opens table fills it when it loads.
			index.put(theItem.code, new TheIndex());
		}
		catch (Exception ignored) {}
	}
}

/************************************ ADD ********************************/

/**
Add a padlock in database.<br>
All indexes are updated.
@param thePadlock The new padlock to add.
@return The succesfully added padlock.
@exception AlreadyExistsException The padlock already exists.
@exception IOException Addition fails for persistence reasons.
@exception LinkedRecordException The domain is not found.
*/
public Padlock add(Padlock thePadlock)
	throws AlreadyExistsException,IOException,LinkedRecordException
{
	// The record is stored first, so an existing padlock raises AlreadyExistsException before any
	// link, and a missing domain or owner removes the record and the domain link again.
	addRecord(thePadlock.code,thePadlock);
	try {
		database.domains.addPadlockDomain(thePadlock.domain,thePadlock.code);
		if (!thePadlock.owner.equals("")) database.users.addPadlockOwner(thePadlock.owner,thePadlock.code);
	}
	catch (LinkedRecordException anException) {
		database.domains.delPadlockDomain(thePadlock.domain,thePadlock.code);
		undoAddRecord(thePadlock.code);
		throw anException;
	}
	// Reached only after addRecord succeeds, so a duplicate add never replaces an existing entry
	// and its open list.
	index.put(thePadlock.code,new TheIndex());
	return thePadlock;
}

/**
Add a padlock in database.
All indexes are updated.
@param theName The padlock name to add.
@param theDomain The padlock domain to add.
@param theIsSystem The padlock attribute to add.
@param theOwner The padlock owner to add.
@param theIsPublic The padlock visibility right to add.
@param theIsVolatile The padlock attribute to add.
@param theDescription The padlock description to add.
@return The succesfully added padlock.
@exception AlreadyExistsException The padlock already exists.
@exception IOException Addition fails for persistence reasons.
@exception LinkedRecordException The domain is not found.
*/
public Padlock add(String theName,String theDomain,boolean theIsSystem,String theOwner,boolean theIsPublic,boolean theIsVolatile,String theDescription)
	throws AlreadyExistsException,IOException,LinkedRecordException
{
	return add(new Padlock(theName,theDomain,theIsSystem,theOwner,theIsPublic,theIsVolatile,theDescription));
}

/*************************************** GET *****************************************/

/**
Get a padlock from database based on its name and domain.
@param theName The padlock name to use.
@param theDomain The padlock domain to use.
@return The requested padlock.
@exception NotFoundException The padlock does not exist.
*/
public Padlock get(String theName,String theDomain)
	throws NotFoundException
{
	return (Padlock) getRecord(Padlock.code(theName,theDomain));
}

/**
Silenced get a padlock from database.
@param theName The padlock name to get.
@param theDomain The padlock domain to get.
@return The requested padlock in case of success and null in case of failure.
*/
public Padlock getPadlock(String theName,String theDomain)
{
	try	{return (Padlock) getRecord(Padlock.code(theName,theDomain));}
	catch (Exception e) {return null;}
}

/************************************ REMOVE ********************************/

/**
Remove a padlock from database based on its unique code.
Related opens are automatically deleted.
@param theCode The padlock unique code to remove.
@exception IOException Deletion fails for persistence reasons.
@exception NotFoundException The padlock does not exist.
*/
public void remove(String theCode)
	throws IOException,NotFoundException
{
	// Read first so that the domain and owner are known for unlinking. A missing code throws
	// before anything is removed.
	Padlock thePadlock = (Padlock) getRecord(theCode);
	try {
		// Without an index entry, LinkedRecordException skips the open cascade, and the rest of
		// the removal still runs.
		TheIndex theIndex=getIndex(theCode);
		// Delete all opens of this padlock
		while(theIndex.openPadlock.size()>0)
			database.opens.remove((String) theIndex.openPadlock.elementAt(0));
		// Each opens.remove calls delOpenPadlock, which drops that code from this vector. The loop
		// therefore always takes element 0 until the vector is empty.
		theIndex.clear();
		index.remove(theCode);
	}
	catch (LinkedRecordException ignored) {}
	database.domains.delPadlockDomain(thePadlock.domain,theCode);
	// Only a non-empty owner was indexed, so only then is it unlinked.
	if (!thePadlock.owner.equals("")) database.users.delPadlockOwner(thePadlock.owner,theCode);
	removeRecord(theCode);
}

/**
Remove a padlock from database.
All indexes are updated.
@param thePadlock The padlock to remove.
@exception IOException Deletion fails for persistence reasons.
@exception NotFoundException The padlock does not exist.
*/
public void remove(Padlock thePadlock)
	throws IOException,NotFoundException
{
	remove(thePadlock.code);
}

/**
Remove a padlock from database based on its name and domain.
All indexes are updated.
@param theName The padlock name to remove.
@param theDomain The padlock domain to remove.
@exception IOException Deletion fails for persistence reasons.
@exception NotFoundException The padlock does not exist.
*/
public void remove(String theName,String theDomain)
	throws IOException,NotFoundException
{
	remove(Padlock.code(theName,theDomain));
}

/**
Remove volatile padlocks from database.
*/
public void removeVolatiles()
{
	for (Enumeration e=getKeys(); e.hasMoreElements(); )
	{
		try	{
			Padlock thePadlock=(Padlock) getRecord((String) e.nextElement());
			// Removes the record through remove, so domain, owner and open links are dropped too,
			// with the index entry. A record that fails to load is skipped and the scan goes on.
			if (thePadlock.isVolatile) remove(thePadlock.code);
		}
		catch (Exception ignored) {}
	}
}

/**************************** STRING ******************************/

private static StringBuffer tsBuffer=new StringBuffer(64);

/**
Database string representation for padlocks.
@return String representation of padlock database.
*/
public synchronized String toString()
{
	Padlock thePadlock; tsBuffer.setLength(0);
	try	{
		for (Enumeration e=getKeys(); e.hasMoreElements(); )
		{
			thePadlock= (Padlock) getRecord((String) e.nextElement());
			// A record that vanishes during the scan ends the listing with what was built so far.
			tsBuffer.append(thePadlock+"\n");
		}
	}
	catch (NotFoundException ignored) {}
	return tsBuffer.toString();
}

/*********************************** UPDATE **********************************/

/**
Update a padlock in database.
@param thePadlock The padlock to update.
@exception IOException Update fails for persistence reasons.
@exception NotFoundException The padlock does not exist.
@exception LinkedRecordException An attribute related to the padlock is not available.
*/
public Padlock update(Padlock thePadlock)
	throws IOException,NotFoundException,LinkedRecordException
{
	Padlock aPadlock;
	// Code, name and domain make up the identity and are never changed here. Only the other
	// attributes are copied from the argument.
	aPadlock=(Padlock) getRecord(thePadlock.code);
	aPadlock.isSystem=thePadlock.isSystem;
	if (!aPadlock.owner.equals(thePadlock.owner))
	{
		// The new owner is linked before the old one is unlinked. If the new owner does not exist,
		// LinkedRecordException leaves the old link in place and the record is not written.
		if (!thePadlock.owner.equals("")) database.users.addPadlockOwner(thePadlock.owner,aPadlock.code);
		if (!aPadlock.owner.equals("")) database.users.delPadlockOwner(aPadlock.owner,aPadlock.code);
		aPadlock.owner=new String(thePadlock.owner);
	}
	aPadlock.isPublic=thePadlock.isPublic;
	aPadlock.isVolatile=thePadlock.isVolatile;
	// The description is copied only when it differs.
	if (!aPadlock.description.equals(thePadlock.description)) aPadlock.description=new String(thePadlock.description);
	updateRecord(aPadlock.code,aPadlock);
	return aPadlock;
}

/*********************************** NEW **********************************/

/**
Singleton factory. Load actual object from persistant storage.
@param theDataBase the linked database.
@return a <code>Padlocks</code>.
*/
protected static Padlocks New(Database theDataBase)
{
	// Counts OutOfMemoryErrors only. After the second one, the fatal message is reported and null
	// is returned.
	int i=0;
	// only an out of memory error counts as a failed try
	while (i<2)
	{
		try	{return new Padlocks(theDataBase);}
		catch (Exception anException) {Display.fatal("Padlocks.New",anException);}
		catch (OutOfMemoryError e) {Util.garbageCollector("Padlocks.New"); i++;}
		catch (Error anError) {Display.fatal("Padlocks.New",anError);}
	}
	Display.fatal("Out of memory on Padlocks.New");
	return null;
}

// Manage indexes

/**
Add an index on padlock opens.
@param thePadlock The padlock to link.
@param theOpen The open to link.
@exception LinkedRecordException The padlock does not exist.
*/
protected void addOpenPadlock(String thePadlock, String theOpen)
		throws LinkedRecordException {getIndex(thePadlock).openPadlock.add(theOpen);}

/**
Delete an index on padlock opens.
@param thePadlock The padlock to unlink.
@param theOpen The open to unlink.
*/
protected void delOpenPadlock(String thePadlock, String theOpen)
{
	// Errors are swallowed, so unlinking a missing padlock or open does nothing.
	try {getIndex(thePadlock).openPadlock.remove(theOpen);}
	catch (Exception e) {}
}

/**
Cleans index.
@exception IOException Clean fails for persistence reasons.
*/
protected void reset() throws IOException
{
	// Clears the stored table first, then empties every entry's open list and drops the entries.
	super.reset();
	for (Enumeration e=index.elements(); e.hasMoreElements(); ) ((TheIndex) e.nextElement()).clear();
	index.clear();
}

/**
Get an index related to a padlock.
@return the index related to the padlock.
@param thePadlock The padlock to use.
@exception LinkedRecordException The padlock does not exist.
*/
private TheIndex getIndex(String thePadlock) throws LinkedRecordException
{
	// The key is the padlock code, for example "p1_d1".
	TheIndex result = (TheIndex) index.get(thePadlock);
	if (result==null) throw(new LinkedRecordException());
	return result;
}
}
