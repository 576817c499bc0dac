package calrozo.database;

import java.io.Serializable;

/**
Temporary class that represents a categorized dispatching rule.
Most domain dispatching is made by host name, but some may also be dispatched on other
attributes (e-mail, etc.). The order criterion is a number.
*/
public class Rule implements Serializable
{
/**
The code is the unique key of the record. It is a key-object.<p>
The hashcode of the key is used to classify objects.
*/
public String code;
/** A rule has a node. */
public String node;
/**
A rule has an order.<br>
Rules with low numbers are checked first.
*/
public int order;
/** a rule has a host.*/
public String host;
/** A rule has a retry number.*/
public int nbTries;
/** A rule has a delay between each try.*/
public int delay;
/**
Rule object constructor.
@param theNode The node to use.
@param theOrder The rule order to use.
@param theHost The rule host to use.
@param theNbTries The rule retry number to use.
@param theDelay The rule delay to use.
*/
public Rule(String theNode,int theOrder,String theHost,int theNbTries,int theDelay)
{
	// The node passed in here is already a full node code, because Rules builds it with Node.code.
	code=code(theNode,theOrder);
	node=new String(theNode);
	order=theOrder;
	host=new String(theHost);
	nbTries=theNbTries;
	delay=theDelay;
}

/**
Creation of a unique code based on node and order.<br>
The code is: <code>node-order</code>
@param theNode The node to use.
@param theOrder The rule order to use.
@return The unique code.
*/
public static String code(String theNode, int theOrder) {return new String(theNode+"-"+theOrder);}

/**
String representation of the class.
@return String representation of object <code>Rule</code>.
*/
public String toString() {return "Rule:\""+code+"\",\""+node+"\","+order+",\""+host+"\","+nbTries+","+delay+".";}

/**
Construct object <code>Rule</code> from binary file content.
@param theBuffer binary file content.
@return object <code>Rule</code> or null in case of error.
*/
protected static Rule scan(StringBuffer theBuffer)
{
	// The field order must match the stored layout: code, node, order, host, nbTries, delay. The
	// ints are read without a check, and the stored code is only consumed.
	String theCode=Database.readString(theBuffer);if (theCode==null) return null;
	String theNode=Database.readString(theBuffer);if (theNode==null) return null;
	int theOrder=Database.readInt(theBuffer);
	String theHost=Database.readString(theBuffer);if (theHost==null) return null;
	int theNbTries=Database.readInt(theBuffer);
	int theDelay=Database.readInt(theBuffer);
	return new Rule(theNode,theOrder,theHost,theNbTries,theDelay);
}
}
