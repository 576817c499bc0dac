/*
 * Holds one bridge record that links a source domain to a target domain, keyed by the two joined
 * with "=". scan rebuilds a record from strings read by Database.readString, skipping the stored
 * key.
 */
package calrozo.database;

import java.io.Serializable;

/**
 *
 * To match from=to.
 */

public class Bridge implements Serializable {

/**
 * Built by code(), so from "a" and to "b" give "a=b"; swapping the two gives a different record.
 */
public String code = null;
public String from = null;
public String to   = null;

//------

public Bridge(String theFrom, String theTo) {
code = Bridge.code(theFrom, theTo);
from = new String(theFrom);
to   = new String(theTo);
}

//------

public static String code(String theFrom, String theTo) {
return new String(theFrom + "=" + theTo);
}

// toString().

public String toString() {
return "Bridge:" +
       '"' + code + "\",\"" +
             from + "\",\"" +
             to   + "\"." ;
}

// File scanner.

protected static Bridge scan(StringBuffer theStringBuf) {
// The first string read is the code; it is skipped.
String from = Database.readString(theStringBuf);
if (from == null) return null;

// Overwrites the skipped code, which is never checked against the rebuilt one.
from = Database.readString(theStringBuf);
if (from == null) return null;

String to = Database.readString(theStringBuf);
if (to == null) return null;

// The constructor derives the code again.
return new Bridge(from, to);
}

/// End Bridge.
}
