package calrozo.database;

import calrozo.util.Display;
import calrozo.util.Util;

import java.io.IOException;
import java.util.Enumeration;

/**
This basic table allows a user to manage a key.<br>
So it is derived from many-to-many relationship between <code> User</code> and <code> Key</code>.
It allows access to all rights within a domain.
<p>
It includes indexes :<br>
<ul>
 <li>A first index is on user,
 <li>A second index is on key.
</ul>
*/
public class Owns extends Table
{
/**
The <code> Owns </code> constructor is a private constructor because it is a singleton.
Use New method to construct a <code> Owns </code> object.<p>
Construct <code> Owns </code> object from binary file content.
Refresh indexes.
@param theDataBase The linked database.
*/
private Owns(Database theDataBase)
{
	// Rebuilds the key and user indexes from every stored own, so database.keys and database.users
	// must already be built. A record whose links fail is skipped.
	super(theDataBase,"owns");
	for (Enumeration e=getKeys(); e.hasMoreElements(); )
	{
		try {
			Own theItem= (Own) getRecord((String) e.nextElement());
			database.keys.addOwnKey(theItem.key,theItem.code);
			database.users.addOwnUser(theItem.user,theItem.code);
		}
		catch (Exception ignored) {}
	}
}

/************************************ ADD ********************************/

/**
Add an own in database.
All indexes are updated.
@param theOwn The new own to add.
@return The succesfully added own.
@exception AlreadyExistsException The own already exists.
@exception IOException Addition fails for persistence reasons.
@exception LinkedRecordException The user or key is not found.
*/
public Own add(Own theOwn) throws AlreadyExistsException,IOException,LinkedRecordException
{
	// The record is stored before the links to the user and key are made, so an existing own
	// raises AlreadyExistsException before any link; a failed link undoes the record and links.
	addRecord(theOwn.code,theOwn);
	try {
		database.users.addOwnUser(theOwn.user,theOwn.code);
		database.keys.addOwnKey(theOwn.key,theOwn.code);
	}
	catch (LinkedRecordException anException) {
		database.users.delOwnUser(theOwn.user,theOwn.code);
		undoAddRecord(theOwn.code);
		throw anException;
	}
	return theOwn;
}

/**
Add an own in database.
All indexes are updated.
@param theUser The user to add.
@param theKey The key to add.
@return The succesfully added own.
@exception AlreadyExistsException The own already exists.
@exception IOException Addition fails for persistence reasons.
@exception LinkedRecordException The user or key is not found.
*/
public Own add(String theUser,String theKey) throws AlreadyExistsException,IOException,LinkedRecordException
{
	return add(new Own(theUser,theKey));
}

/*************************************** GET *****************************************/

/**
Get an own from database based on its user and key.
@param theUser The user to use.
@param theKey The key to use.
@return The requested own.
@exception NotFoundException The own does not exist.
*/
public Own get(String theUser,String theKey) throws NotFoundException
{
	// The lookup code comes from Own.code, for example "u1*k1" for user "u1" and key "k1".
	return (Own) getRecord(Own.code(theUser,theKey));
}

/**
Silenced get an own from database.
@param theUser The requested user.
@param theKey The requested key.
@return The requested own in case of success and null in case of failure.
*/
public Own getOwn(String theUser,String theKey)
{
	// Any failure, including a missing record, is turned into null.
	try	{return (Own) getRecord(Own.code(theUser,theKey));}
	catch (Exception e) {return null;}
}

/************************************ REMOVE ********************************/

/**
Remove an own from database based on its unique code.
All indexes are updated.
@param theCode The code to use.
@exception IOException Deletion fails for persistence reasons.
@exception NotFoundException The own does not exist.
*/
public void remove(String theCode) throws IOException,NotFoundException
{
	// The record is read first to learn its user and key for unlinking. A missing code throws
	// before any index changes.
	Own theItem=(Own) getRecord(theCode);
	database.keys.delOwnKey(theItem.key,theCode);
	database.users.delOwnUser(theItem.user,theCode);
	removeRecord(theCode);
}

/**
Remove an own from database.
All indexes are updated.
@param theOwn The own to remove.
@exception IOException Deletion fails for persistence reasons.
@exception NotFoundException The own does not exist.
*/
public void remove(Own theOwn) throws IOException,NotFoundException
{
	remove(theOwn.code);
}

/**
Remove an own from database based on its user and key.
All indexes are updated.
@param theUser The own user to use.
@param theKey The own key to use.
@exception IOException Deletion fails for persistence reasons.
@exception NotFoundException The own does not exist.
*/
public void remove(String theUser,String theKey) throws IOException,NotFoundException
{
	remove(Own.code(theUser,theKey));
}

/**************************** STRING ******************************/

private static StringBuffer tsBuffer=new StringBuffer(512);

/**
Database string representation for owns.
@return String representation of own database.
*/
public synchronized String toString()
{
	// The static buffer is shared by all calls, so it is reset here.
	Own theItem; tsBuffer.setLength(0);
	try	{
		for (Enumeration e=getKeys(); e.hasMoreElements(); )
		{
			// A record that vanishes during the scan ends the listing with what was built so far.
			theItem= (Own) getRecord((String) e.nextElement());
			tsBuffer.append(theItem+"\n");
		}
	}
	catch (NotFoundException ignored) {}
	return tsBuffer.toString();
}

/*********************************** NEW **********************************/

/**
Singleton factory. Load actual object from persistant storage.
@param theDataBase The linked database.
@return A Owns.
*/
protected static Owns New(Database theDataBase)
{
	// Counts OutOfMemoryErrors only. After the second one, the fatal message is reported and null
	// is returned.
	int i=0;
	// only an out of memory error counts as a failed try
	while (i<2)
	{
		try	{return new Owns(theDataBase);}
		catch (Exception anException) {Display.fatal("Owns.New",anException);}
		catch (OutOfMemoryError e) {Util.garbageCollector("Owns.New"); i++;}
		catch (Error anError) {Display.fatal("Owns.New",anError);}
	}
	Display.fatal("Out of memory on Owns.New");
	return null;
}
}
