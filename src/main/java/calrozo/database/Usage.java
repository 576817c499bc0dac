/*
 * Holds one user's accumulated usage length for one application as a serializable record. The
 * record is keyed by its code, which joins user and application with an underscore: user "u1" and
 * application "calc" give "u1_calc". scan rebuilds a record from text through the Database
 * readers.
 */
package calrozo.database;

import java.io.Serializable;

public class Usage implements Serializable {

    // code = theUser + "_" + theApplication
    public String code;
  
    // the user code
    public String user;

    // the application name
    public String application;

    // accumulated usage length of the application
    public long length;

    // constructor
    public Usage(String theUser, String theApplication, long theLength) {
	code = new String(code(theUser, theApplication));
	user = new String(theUser);
	application = new String(theApplication);
	length = theLength;
    }

    // standard function
    public static String code(String theUser, String theApplication) {
	return new String(theUser + "_" + theApplication);
    }

    // standard function
    public String toString() {
	return "Usage:" + "\"" + code + "\"," + "\"" + user + "\"," + 
		"\"" + application + "\"," + length + ".";
    }

    // standard static function
    protected static Usage scan(StringBuffer input) {
	// The code read here is only checked for presence, because the constructor rebuilds it from
	// user and application. A null from any string read ends the scan with null.
	String code = Database.readString(input);
	if (code == null) return null;
	String user = Database.readString(input);
	if (user == null) return null;
	String application = Database.readString(input);
	if (application == null) return null;
	long length = Database.readLong(input);
	return new Usage(user, application, length);
    }

}
