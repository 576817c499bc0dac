/*
 * Holds one accept record that pairs a domain with a node, keyed by the two joined with a slash.
 * The accepts table stores these records under that key, and scan rebuilds a record from strings
 * read out of a buffer by Database.readString.
 */
package calrozo.database;

import java.io.Serializable;

/**
 *
 * To match domain/node.
 */

public class Accept implements Serializable {

/**
 * Key built by code(), so domain "a" and node "b" give "a/b"; lookups in the table rebuild it the
 * same way.
 */
public String code   = null;	// domain/node.
public String domain = null;
public String node   = null;

//------

public Accept(String theDomain, String theNode) {
code   = Accept.code(theDomain, theNode);
domain = new String(theDomain);
node   = new String(theNode);
}

//------

public static String code(String theDomain, String theNode) {
return new String(theDomain + "/" + theNode);
}

// toString().

public String toString() {
return "Accept:" +
       '"' + code   + "\",\"" +
             domain + "\",\"" +
             node   + "\"." ;
}

// File scanner.

protected static Accept scan(StringBuffer theStringBuf) {
// The first string read is the code; it is skipped.
String domain = Database.readString(theStringBuf);
if (domain == null) return null;

// The second read overwrites the skipped code, so the stored key is never compared with the
// rebuilt one.
domain = Database.readString(theStringBuf);
if (domain == null) return null;

String node = Database.readString(theStringBuf);
if (node == null) return null;

// The constructor works out the code again from domain and node.
return new Accept(domain, node);
}

/// End Accept.
}
