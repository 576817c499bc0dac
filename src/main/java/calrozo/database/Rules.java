package calrozo.database;

import calrozo.util.Display;
import calrozo.util.Util;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
This table aims at defining dispatching rules for a node.
All rules are registered for a node, sorted by order.
<p>
Each rule is uniquely defined by a node and an order number.
*/
public class Rules extends Table
{
/**
The <code> Rules </code> constructor is a private constructor because it is a singleton.
Use New method to construct a <code> Rules </code> object.
<p>
Construct <code> Rules </code> object from binary file content.
@param theDataBase The linked database.
*/
private Rules(Database theDataBase)
{
	// No index is kept. Lookups by node scan the whole table.
	super(theDataBase,"rules");
	// no index needed
}

/************************************ ADD ********************************/

/**
Add a rule in database.
@param theRule The new rule to add.
@return The succesfully added rule.
@exception AlreadyExistsException The rule already exists.
@exception IOException Addition fails for persistence reasons.
*/
public Rule add(Rule theRule)
	throws AlreadyExistsException,IOException
{
	addRecord(theRule.code,theRule);
	return theRule;
}

/**
Add a rule in database.
@param theNode The rule node.
@param theDomain The rule node domain.
@param theOrder The rule order to use.
@param theHost The rule host redirection to use.
@param theNbTries The rule retry number to use.
@param theDelay The rule delay to use.
@return The succesfully added rule.
@exception AlreadyExistsException The rule already exists.
@exception IOException Addition fails for persistence reasons.
*/
public Rule add(String theNode,String theDomain,int theOrder,String theHost,int theNbTries,int theDelay)
	throws AlreadyExistsException,IOException
{
	// Combines node and domain into a node code, so every rule key has the form "nodecode-order".
	return add(new Rule(Node.code(theNode,theDomain),theOrder,theHost,theNbTries,theDelay));
}

/*************************************** GET *****************************************/

/**
Get a rule from database based on its node and order.
@param theNode The requested node.
@param theDomain The requested node domain.
@param theOrder The rule order to get.
@return The requested rule.
@exception NotFoundException The rule does not exist.
*/
public Rule get(String theNode,String theDomain,int theOrder)
	throws NotFoundException
{
	return (Rule) getRecord(Rule.code(Node.code(theNode,theDomain),theOrder));
}

/**
Silenced get a rule from database.
@param theNode The rule node to get.
@param theDomain The rule node domain to get.
@param theOrder The rule order to get.
@return The requested rule in case of success and null in case of failure.
*/
public Rule getRule(String theNode,String theDomain,int theOrder)
{
	try	{return (Rule) getRecord(Rule.code(Node.code(theNode,theDomain),theOrder));}
	catch (Exception e) {return null;}
}

/**
Silenced get all rules of a node, sorted by order.
@param theNode The rule node to get.
@param theDomain The rule node domain to get.
@return The requested rules (possibly empty) in case of success and null in case of failure.
*/
public Rule[] getRules(String theNode,String theDomain)
{
	// Rules are matched against the full node code, not the bare node name.
	String theCode = new String(Node.code(theNode,theDomain));
	Vector theRules = new Vector();
	Enumeration theEnumeration = getKeys();
	try	{ // Do all enumeration and storing
		while (theEnumeration.hasMoreElements())
		{
			String theKey = (String) theEnumeration.nextElement();
			Rule theRule = (Rule) getRecord(theKey);
			if (theRule.node.equals(theCode)) theRules.add(theRule);
		}
	}
	catch (Exception e) {theRules.clear(); return null;}
	// Sort
	Rule[] sortedRules = new Rule[theRules.size()];
	// Selection sort by order. The strict less-than keeps the first rule found among equal orders.
	// With no match the loop never runs and an empty array is returned.
	for (int i=0; i<sortedRules.length; i++)
	{
		int idx_min=0; int min_value=((Rule)theRules.elementAt(0)).order;
		for (int j=1; j<theRules.size(); j++)
		if (((Rule)theRules.elementAt(j)).order<min_value)
		{
			idx_min = j;
			min_value =((Rule)theRules.elementAt(j)).order;
		}
		sortedRules[i] = (Rule) theRules.elementAt(idx_min);
		// Removing the chosen rule shrinks the vector, so the next pass looks only at the rules
		// not yet placed.
		theRules.remove(idx_min);
	}
	return sortedRules;
}

/************************************ REMOVE ********************************/

/**
Remove a rule from database based on its unique code.
@param theCode The rule unique code to remove.
@exception IOException Deletion fails for persistence reasons.
@exception NotFoundException The rule does not exist.
*/
public void remove(String theCode)
	throws IOException,NotFoundException
{
	// Rules have no indexes, so removing the record is all that is needed.
	removeRecord(theCode);
}

/**
Remove a rule from database.
@param theRule The rule to remove.
@exception IOException Deletion fails for persistence reasons.
@exception NotFoundException The rule does not exist.
*/
public void remove(Rule theRule)
	throws IOException,NotFoundException
{
	remove(theRule.code);
}

/**
Remove a rule from database based on its node and order.
@param theNode The rule node to remove.
@param theDomain The rule node domain to remove.
@param theOrder The rule order to remove.
@exception IOException Deletion fails for persistence reasons.
@exception NotFoundException The rule does not exist.
*/
public void remove(String theNode,String theDomain,int theOrder)
	throws IOException,NotFoundException
{
	remove(Rule.code(Node.code(theNode,theDomain),theOrder));
}

/**************************** STRING ******************************/

private static StringBuffer tsBuffer=new StringBuffer(512);

/**
Database string representation for rules.
@return String representation of rules database.
*/
public synchronized String toString()
{
	Rule theItem; tsBuffer.setLength(0);
	try {
		for (Enumeration e=getKeys(); e.hasMoreElements(); )
		{
			// A record that vanishes during the scan ends the listing with what was built so far.
			theItem= (Rule) getRecord((String) e.nextElement());
			tsBuffer.append(theItem+"\n");
		}
	}
	catch (NotFoundException ignored) {}
	return tsBuffer.toString();
}

/*********************************** UPDATE **********************************/

/**
Update a rule in database.
@param theRule The rule to update.
@exception IOException Update fails for persistence reasons.
@exception NotFoundException The rule does not exist.
*/
public Rule update(Rule theRule)
	throws IOException,NotFoundException
{
	Rule aRule;
	// Node and order form the code and are not changed. To move a rule to another order it must be
	// removed and added again.
	aRule = (Rule) getRecord(theRule.code);
	aRule.host = new String(theRule.host);
	aRule.nbTries = theRule.nbTries;
	aRule.delay = theRule.delay;
	updateRecord(aRule.code,aRule);
	return aRule;
}

/*********************************** NEW **********************************/

/**
Singleton factory. Load actual object from persistant storage.
@param theDataBase The linked database.
@return A Rules.
*/
protected static Rules New(Database theDataBase)
{
	// Counts OutOfMemoryErrors only. After the second one, the fatal message is reported and null
	// is returned.
	int i=0;
	// only an out of memory error counts as a failed try
	while (i<2)
	{
		try	{return new Rules(theDataBase);}
		catch (Exception anException) {Display.fatal("Rules.New",anException);}
		catch (OutOfMemoryError e) {Util.garbageCollector("Rules.New"); i++;}
		catch (Error anError) {Display.fatal("Rules.New",anError);}
	}
	Display.fatal("Out of memory on Rules.New");
	return null;
}
}
