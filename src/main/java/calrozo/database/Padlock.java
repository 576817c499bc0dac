package calrozo.database;

import java.io.Serializable;

/**
Base class for key and domain association. It is the logical lock part of a key.
This entity is needed for many-to-many relationship between domain and key.
<p>
It will be visible to client.
*/
public class Padlock implements Serializable
{
/**
The code is the unique key of the record. It is a key-object.<p>
The hashcode of the key is used to classify objects.
*/
public String code;
/**
The name of the padlock must be unique in a domain.
*/
public String name;
/**
A padlock must have a domain.
*/
public String domain;
/**
Is the padlock a system padlock?
*/
public boolean isSystem;
/**
A padlock may have an owner, empty if none.<br>
A padlock may have an owner that is free to modify its attributes.
*/
public String owner;
/**
Is the padlock public?
*/
public boolean isPublic;
/**
Is the padlock volatile?<br>
Volatile padlocks may be flushed by the administrator.
*/
public boolean isVolatile;
/**
The description of the padlock, free text.
*/
public String description;

/**
Padlock object constructor.
@param theName The name to use.
@param theDomain The domain to enter.
@param theIsSystem The padlock attribute to update.
@param theOwner The padlock owner to update.
@param theIsPublic The padlock visibility right to update.
@param theIsVolatile The padlock attribute to update.
@param theDescription The padlock description to update.
*/
public Padlock(String theName,String theDomain,boolean theIsSystem,String theOwner,boolean theIsPublic,boolean theIsVolatile,String theDescription)
{
	code=Key.code(theName,theDomain);
	name=new String(theName);
	domain=new String(theDomain);
	isSystem=theIsSystem;
	// The owner is the empty string when there is none. A null owner, like any null string
	// argument here, makes the String copy throw NullPointerException.
	owner=new String(theOwner);
	isPublic=theIsPublic;
	isVolatile=theIsVolatile;
	description=new String(theDescription);
}

/**
Creation of a unique code based on a name and domain couple.
@param theName The name to use.
@param theDomain The domain to enter.
@return A unique code <code>"name_domain"</code>.
*/
public static String code(String theName, String theDomain) {return new String(theName+"_"+theDomain);}

/**
Construct object <code>Padlock</code> from binary file content.
@param theBuffer binary file content.
@return object <code>Padlock</code> or null in case of error.
*/
public static Padlock scan(StringBuffer theBuffer)
{
	// The field order must match the stored layout: code, name, domain, isSystem, owner, isPublic,
	// isVolatile, description. A null string means a failed read. The booleans are read without a
	// check.
	String theCode=Database.readString(theBuffer);if (theCode==null) return null;
	String theName=Database.readString(theBuffer);if (theName==null) return null;
	String theDomain=Database.readString(theBuffer);if (theDomain==null) return null;
	boolean theIsSystem=Database.readBoolean(theBuffer);
	String theOwner=Database.readString(theBuffer);if (theOwner==null) return null;
	boolean theIsPublic=Database.readBoolean(theBuffer);
	boolean theIsVolatile=Database.readBoolean(theBuffer);
	String theDescription=Database.readString(theBuffer);if (theDescription==null) return null;
	// The stored code is discarded, and the constructor rebuilds it from name and domain.
	return new Padlock(theName,theDomain,theIsSystem,theOwner,theIsPublic,theIsVolatile,theDescription);
}

/**
String representation of the class.
@return String representation of object <code>Padlock</code>.
*/
public String toString()
{
	return "Padlock:\""+code+"\",\""+name+"\",\""+domain+"\","+isSystem+","+"\""+owner+"\","+isPublic+","+isVolatile+",\""+description+"\".";
}
}
