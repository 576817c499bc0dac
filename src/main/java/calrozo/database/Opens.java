package calrozo.database;

import calrozo.util.Display;
import calrozo.util.Util;

import java.io.IOException;
import java.util.Enumeration;

/**
This basic table is used to implement many-to-many relationship between <code>Key</code> and <code>
Padlock</code>.
<p>
It cannot be visible to users.
<p>
It includes indexes :<br>
<ul>
 <li>The first index is on key,<br>
 <li>The second index is on padlock.
</ul>
*/
public class Opens extends Table { //temporary object
/**
The <code> Opens </code> constructor is a private constructor because it is a singleton.
Use New method to construct a <code> Opens </code> object.<p>
Construct <code> Opens </code> object from binary file content.
Refresh indexes.
@param theDataBase The linked database.
*/
private Opens(Database theDataBase)
{
	// Runs while the table loads. It rebuilds the key and padlock indexes from every stored open,
	// so database.keys and database.padlocks must already be built. A record whose key or padlock
	// has no index entry throws, and that record is skipped without being indexed.
	super(theDataBase,"opens");
	for (Enumeration e=getKeys(); e.hasMoreElements(); )
	{
		try {
			Open theItem= (Open) getRecord((String) e.nextElement());
			database.keys.addOpenKey(theItem.key,theItem.code);
			database.padlocks.addOpenPadlock(theItem.padlock,theItem.code);
		}
		catch (Exception ignored) {}
	}
}

/************************************ ADD ********************************/

/**
Add an open in database.
All indexes are updated.
@param theOpen The new open to add.
@return The succesfully added open.
@exception AlreadyExistsException The open already exists.
@exception IOException Addition fails for persistence reasons.
@exception LinkedRecordException The key or padlock is not found.
*/
public Open add(Open theOpen) throws AlreadyExistsException,IOException,LinkedRecordException
{
	// The record is stored before the key and padlock are linked, so an existing open raises
	// AlreadyExistsException before any link is made. A missing key or padlock raises
	// LinkedRecordException after the record and any link made so far are removed again.
	addRecord(theOpen.code,theOpen);
	try {
		database.keys.addOpenKey(theOpen.key,theOpen.code);
		database.padlocks.addOpenPadlock(theOpen.padlock,theOpen.code);
	}
	catch (LinkedRecordException anException) {
		database.keys.delOpenKey(theOpen.key,theOpen.code);
		undoAddRecord(theOpen.code);
		throw anException;
	}
	return theOpen;
}

/**
Add an open in database.
All indexes are updated.
@param theKey The key to add.
@param thePadlock The padlock to add.
@param theIsOpen The open state to add.
@return The succesfully added open.
@exception AlreadyExistsException The open already exists.
@exception IOException Addition fails for persistence reasons.
@exception LinkedRecordException The key or padlock is not found.
*/
public Open add(String theKey,String thePadlock,boolean theIsOpen) throws AlreadyExistsException,IOException,LinkedRecordException
{
	return add(new Open(theKey,thePadlock,theIsOpen));
}

/*************************************** GET *****************************************/

/**
Get an open from database based on its key and padlock.
@param theKey The key to use.
@param thePadlock The padlock to use.
@return The requested open.
@exception NotFoundException The open does not exist.
*/
public Open get(String theKey,String thePadlock) throws NotFoundException
{
	// The lookup code is derived from key and padlock by Open.code, so callers never need to build
	// it themselves.
	return (Open) getRecord(Open.code(theKey,thePadlock));
}

/**
Silenced get an open from database.
@param theKey The requested key.
@param thePadlock The requested padlock.
@return The requested open in case of success and null in case of failure.
*/
public Open getOpen(String theKey,String thePadlock)
{
	// Any failure, including a missing record, is turned into null.
	try	{return (Open) getRecord(Open.code(theKey,thePadlock));}
	catch (Exception e) {return null;}
}

/************************************ REMOVE ********************************/

/**
Remove an open from database based on its unique code.
All indexes are updated.
@param theCode The code to use.
@exception IOException Deletion fails for persistence reasons.
@exception NotFoundException The open does not exist.
*/
public void remove(String theCode) throws IOException,NotFoundException
{
	// The record is read first because its key and padlock are needed to unlink the indexes. A
	// missing code throws NotFoundException before any index is touched.
	Open theItem=(Open) getRecord(theCode);
	database.keys.delOpenKey(theItem.key,theCode);
	database.padlocks.delOpenPadlock(theItem.padlock,theCode);
	removeRecord(theCode);
}

/**
Remove an open from database.
All indexes are updated.
@param theOpen The open to remove.
@exception IOException Deletion fails for persistence reasons.
@exception NotFoundException The open does not exist.
*/
public void remove(Open theOpen) throws IOException,NotFoundException
{
	remove(theOpen.code);
}

/**
Remove an open from database based on its key and padlock.
All indexes are updated.
@param theKey The open key to use.
@param thePadlock The open padlock to use.
@exception IOException Deletion fails for persistence reasons.
@exception NotFoundException The open does not exist.
*/
public void remove(String theKey,String thePadlock) throws IOException,NotFoundException
{
	remove(Open.code(theKey,thePadlock));
}

/**************************** STRING ******************************/

private static StringBuffer tsBuffer=new StringBuffer(64);
/**
Database string representation for opens.
@return String representation of open database.
*/
public synchronized String toString()
{
	// The buffer is static and reused, so it is cleared on each call.
	Open theItem; tsBuffer.setLength(0);
	try {
		for (Enumeration e=getKeys(); e.hasMoreElements(); )
		{
			// If a record vanishes during the scan, the listing stops and returns the lines built
			// so far.
			theItem= (Open) getRecord((String) e.nextElement());
			tsBuffer.append(theItem+"\n");
		}
	}
	catch (NotFoundException ignored) {}
	return tsBuffer.toString();
}

/*********************************** UPDATE **********************************/

/**
Update an open in database.
@param theOpen The open to update.
@exception IOException Update fails for persistence reasons.
@exception NotFoundException The open does not exist.
*/
public Open update(Open theOpen) throws IOException,NotFoundException
{
	// The whole object is stored under its code. Key and padlock indexes are not changed, so this
	// must not be used to move an open to another key or padlock.
	updateRecord(theOpen.code,theOpen);
	return theOpen;
}

/*********************************** NEW **********************************/

/**
Singleton factory. Load actual object from persistant storage.
@param theDataBase The linked database.
@return A Opens.
*/
protected static Opens New(Database theDataBase)
{
	// Counts OutOfMemoryErrors only. After the second one, the loop ends, the fatal message is
	// reported and null is returned.
	int i=0;
	// only an out of memory error counts as a failed try
	while (i<2)
	{
		try	{return new Opens(theDataBase);}
		catch (Exception anException)	{Display.fatal("Opens.New",anException);}
		catch (OutOfMemoryError e) {Util.garbageCollector("Opens.New"); i++;}
		catch (Error anError) {Display.fatal("Opens.New",anError);}
	}
	Display.fatal("Out of memory on Opens.New");
	return null;
}
}
