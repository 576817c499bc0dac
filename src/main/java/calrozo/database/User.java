/*
 * Describes a user on a node as a serializable record keyed by the code name@node, with a flag
 * saying whether the user is authorized. scan rebuilds one from text through the Database readers.
 */
package calrozo.database;

import java.io.Serializable;

public class User implements Serializable {

    // theName@theNode
    public String code;
  
    // theName
    public String name;

    // the node code
    public String node;

    // whether the user is authorized
    public boolean authorized;

    // constructor
    public User(String theName, String theNode, boolean theAuthorized) {
	code = code(theName, theNode);
	name = new String(theName);
	node = new String(theNode);
	authorized = theAuthorized;
    }

    // standard function
    public static String code(String theName, String theNode) {
	return new String(theName + "@" + theNode);
    }

    // standard function
    public String toString() {
	return "User:" + "\"" + code + "\"," + "\"" + name + "\"," + 
		"\"" + node + "\"," + authorized + ".";
    }

    // standard static function
    protected static User scan(StringBuffer input) {
	// The stored code is only checked for presence and is then rebuilt by the constructor. Any
	// missing string returns null.
	String code = Database.readString(input);
	if (code == null) return null;
	String name = Database.readString(input);
	if (name == null) return null;
	String node = Database.readString(input);
	if (node == null) return null;
	boolean authorized = Database.readBoolean(input);
	return new User(name, node, authorized);
    }

}
