package calrozo.database;

import calrozo.util.Display;
import calrozo.util.Util;

import java.io.IOException;
import java.util.Enumeration;

/**
This temporary table concerns reject order between <code>Domain</code> and <code>Node</code>.
Delegation of domain to sub-domains and creditation of reliable nodes allow to
divide domain flow in some subsets.
<p>
It includes indexes :
  <ul>
  <li>The first index is on reject domain,</li>
  <li>The second index is on reject node.</li>
  </ul>
*/
public class Rejects extends Table
{
/**
The <code> Rejects </code> constructor is a private constructor because it is a singleton.
Use New method to construct a <code> Rejects </code> object.<p>
Construct <code> Rejects </code> object from binary file content.
Refresh indexes.
@param theDataBase The linked database.
*/
private Rejects(Database theDataBase)
{
	// Rebuilds the domain and node indexes, so database.domains and database.nodes must already be
	// built. A record whose links fail is skipped.
	super(theDataBase,"rejects");
	for (Enumeration e=getKeys(); e.hasMoreElements(); )
	{
		try {
			Reject theItem= (Reject) getRecord((String) e.nextElement());
			database.domains.addRejectDomain(theItem.domain,theItem.code);
			// A reject holds the bare node name. The node index is keyed by the full node code,
			// which is built from node and domain.
			database.nodes.addRejectNode(Node.code(theItem.node,theItem.domain),theItem.code);
		}
		catch (Exception ignored) {}
	}
}

/************************************ ADD ********************************/

/**
Add a reject in database.
All indexes are updated.
@param theReject The new reject to add.
@return The succesfully added reject.
@exception AlreadyExistsException The reject already exists.
@exception IOException Addition fails for persistence reasons.
@exception LinkedRecordException The domain or node is not found.
*/
public Reject add(Reject theReject) throws AlreadyExistsException,IOException,LinkedRecordException
{
	// The record is stored before the links are made, so an existing reject raises
	// AlreadyExistsException before any index changes. If a link fails, the record and any
	// link already made are undone before the exception propagates.
	addRecord(theReject.code,theReject);
	try {
		database.domains.addRejectDomain(theReject.domain,theReject.code);
		// This must build the same Node.code(node, domain) key as the constructor and remove, or the
		// link would land on a different node entry.
		database.nodes.addRejectNode(Node.code(theReject.node,theReject.domain),theReject.code);
	}
	catch (LinkedRecordException anException) {
		database.domains.delRejectDomain(theReject.domain,theReject.code);
		undoAddRecord(theReject.code);
		throw anException;
	}
	return theReject;
}

/**
Add a reject in database.
All indexes are updated.
@param theDomain The domain to add.
@param theNode The node to add.
@return The succesfully added reject.
@exception AlreadyExistsException The reject already exists.
@exception IOException Addition fails for persistence reasons.
@exception LinkedRecordException The domain or node is not found.
*/
public Reject add(String theDomain,String theNode) throws AlreadyExistsException,IOException,LinkedRecordException
{
	return add(new Reject(theDomain,theNode));
}

/*************************************** GET *****************************************/

/**
Get a reject from database based on its domain and node.
@param theDomain The domain to use.
@param theNode The node to use.
@return The requested reject.
@exception NotFoundException The reject does not exist.
*/
public Reject get(String theDomain,String theNode) throws NotFoundException
{
	// The lookup code is "domain/node", for example "d1/n1".
	return (Reject) getRecord(Reject.code(theDomain,theNode));
}

/**
Silenced get a reject from database.
@param theDomain The requested domain.
@param theNode The requested node.
@return The requested reject in case of success and null in case of failure.
*/
public Reject getReject(String theDomain,String theNode)
{
	// Any failure, including a missing record, is turned into null.
	try	{return (Reject) getRecord(Reject.code(theDomain,theNode));}
	catch (Exception e) {return null;}
}

/************************************ REMOVE ********************************/

/**
Remove a reject from database based on its unique code.
All indexes are updated.
@param theCode The code to use.
@exception IOException Deletion fails for persistence reasons.
@exception NotFoundException The reject does not exist.
*/
public void remove(String theCode) throws IOException,NotFoundException
{
	// Read first so that domain and node are known for unlinking. A missing code throws before any
	// index changes.
	Reject theItem=(Reject) getRecord(theCode);
	database.domains.delRejectDomain(theItem.domain,theCode);
	// Uses the same node code as add, so the entry linked there is the one removed.
	database.nodes.delRejectNode(Node.code(theItem.node,theItem.domain),theCode);
	removeRecord(theCode);
}

/**
Remove a reject from database.
All indexes are updated.
@param theReject The reject to remove.
@exception IOException Deletion fails for persistence reasons.
@exception NotFoundException The reject does not exist.
*/
public void remove(Reject theReject) throws IOException,NotFoundException
{
	remove(theReject.code);
}

/**
Remove a reject from database based on its domain and node.
All indexes are updated.
@param theDomain The reject domain to use.
@param theNode The reject node to use.
@exception IOException Deletion fails for persistence reasons.
@exception NotFoundException The reject does not exist.
*/
public void remove(String theDomain,String theNode) throws IOException,NotFoundException
{
	remove(Reject.code(theDomain,theNode));
}

/**************************** STRING ******************************/

private static StringBuffer tsBuffer=new StringBuffer(512);

/**
Database string representation for rejects.
@return String representation of reject database.
*/
public synchronized String toString()
{
	Reject theItem; tsBuffer.setLength(0);
	try {
		for (Enumeration e=getKeys(); e.hasMoreElements(); )
		{
			// A record that vanishes during the scan ends the listing with what was built so far.
			theItem= (Reject) getRecord((String) e.nextElement());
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
@return A Rejects.
*/
protected static Rejects New(Database theDataBase)
{
	// Counts OutOfMemoryErrors only. After the second one, the fatal message is reported and null
	// is returned.
	int i=0;
	// only an out of memory error counts as a failed try
	while (i<2)
	{
		try	{return new Rejects(theDataBase);}
		catch (Exception anException) {Display.fatal("Rejects.New",anException);}
		catch (OutOfMemoryError e) {Util.garbageCollector("Rejects.New"); i++;}
		catch (Error anError) {Display.fatal("Rejects.New",anError);}
	}
	Display.fatal("Out of memory on Rejects.New");
	return null;
}
}
