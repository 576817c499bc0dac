package calrozo.database;

import java.io.Serializable;

/**
Temporary class in many-to-many relationship between <code>User</code> and <code>Key</code>.
It allows access to all keys rights within a domain.
*/
public class Own implements Serializable
{
/**
The code is the unique key of the record. It is a key-object.<p>
The hashcode of the key is used to classify objects.
*/
public String code;
/** A user must be an owner. */
public String user;
/** A key has an owner. */
public String key;
/**
<code> Own </code> object constructor.
@param theUser The user to allow.
@param theKey The key the user is allowed.
*/
public Own(String theUser,String theKey)
{
	// Example: user "u1" and key "k1" give the code "u1*k1".
	code=code(theUser,theKey);
	user=new String(theUser);
	key=new String(theKey);
}

/**
Creation of a unique code based on user and key owned.
@param theUser The user to allow.
@param theKey The key the user is allowed.
@return A unique code <code>"user*key"</code>.
*/
public static String code(String theUser, String theKey) {return new String(theUser+"*"+theKey);}

/**
String representation of the class.
@return String representation of object <code> Own</code>.
*/
public String toString() {return "Own:\""+code+"\",\""+user+"\",\""+key+"\".";}

/**
Construct object <code>Own</code> from binary file content.
@param theBuffer binary file content.
@return object <code>Own</code> or null in case of error.
*/
protected static Own scan(StringBuffer theBuffer)
{
	// Fields are read in the stored order code, user, key. The stored code is read only to advance
	// the buffer, and the code is rebuilt from user and key.
	String theCode=Database.readString(theBuffer);if (theCode==null) return null;
	String theUser=Database.readString(theBuffer);if (theUser==null) return null;
	String theKey=Database.readString(theBuffer);if (theKey==null) return null;
	return new Own(theUser,theKey);
}
}
