package calrozo.database;

import java.io.Serializable;

/**
Temporary class that allows to divide the domain flow in some subsets.
Some of these subsets may be credited to be secured or rejected.
*/
public class Reject implements Serializable
{
/**
The code is the unique key of the record. It is a key-object.<p>
The hashcode of the key is used to classify objects.
*/
public String code;
/** A reject has a domain. */
public String domain;
/** Its the message transit node. */
public String node;
/**
Reject object constructor.
@param theDomain The domain to allow.
@param theNode The message transit node object.
*/
public Reject(String theDomain,String theNode)
{
	// Example: domain "d1" and node "n1" give the code "d1/n1".
	code=code(theDomain,theNode);
	domain=new String(theDomain);
	node=new String(theNode);
}

/**
Creation of a unique code based on domain and node couple.<br>
The code is: domain/node.
@param theDomain The domain.
@param theNode The node.
@return A unique code.
*/
public static String code(String theDomain, String theNode)
{
	return new String(theDomain+"/"+theNode);
}

/**
String representation of the class.
@return String representation of object Reject.
*/
public String toString() {return "Reject:\""+code+"\",\""+domain+"\",\""+node+"\".";}

/**
Construct object <code>Reject</code> from binary file content.
@param theBuffer binary file content.
@return object <code>Reject</code> or null in case of error.
*/
protected static Reject scan(StringBuffer theBuffer)
{
	// Fields are read in the stored order code, domain, node. The stored code is only consumed,
	// and the constructor rebuilds it.
	String theCode=Database.readString(theBuffer);if (theCode==null) return null;
	String theDomain=Database.readString(theBuffer);if (theDomain==null) return null;
	String theNode=Database.readString(theBuffer);if (theNode==null) return null;
	return new Reject(theDomain,theNode);
}
}
