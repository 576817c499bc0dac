/*
 * Holds one key record, identified by a code that joins its name and domain with an underscore;
 * scan reads the fields back in toString's order, discarding the stored code and recomputing it.
 */
package calrozo.database;

import java.io.Serializable;

public class Key implements Serializable {
  public String code;         // Primary Key
  
  public String name;
  public String domain;
  public String description;
  
  public Key(String theName, String theDomain, String theDescription) {
    code = code(theName, theDomain);
    name = new String(theName);
    domain = new String(theDomain);
    description = new String(theDescription);
  }
  
  public static String code(String theName, String theDomain) {
    // For name a and domain b the code is a_b.
    return new String(theName + "_" + theDomain);
  }
  
  public String toString() {
    return "Key:\"" + code + "\",\"" +
                      name + "\",\"" +
                      domain + "\",\"" +
                      description + "\".";
  }
  
  protected static Key scan(StringBuffer theBuffer) {
    String name = Database.readString(theBuffer);
    // Any missing string ends the scan with null.
    if(name == null) return null;
    
    name = Database.readString(theBuffer);
    if(name == null) return null;
    
    String domain = Database.readString(theBuffer);
    if(domain == null) return null;
    
    String description = Database.readString(theBuffer);
    if(description == null) return null;
    
    return new Key(name,
                   domain,
                   description);
  }
  
}
