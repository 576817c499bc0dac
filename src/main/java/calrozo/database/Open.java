/*
 * Holds one open record, which links a key to a padlock with an isOpen flag and is identified by a
 * code that joins the two with *. Keys.getOpens loads these records by the codes listed for a key.
 */
package calrozo.database;

import java.io.Serializable;

public class Open implements Serializable {
  public String code;         // Primary Key
  
  public String key;
  public String padlock;
  public boolean isOpen;
  
  public Open(String theKey,
              String thePadlock,
              boolean theIsOpen) {
    code = code(theKey, thePadlock);
    key = new String(theKey);
    padlock = new String(thePadlock);
    isOpen = theIsOpen;
  }
  
  public static String code(String theKey,
                            String thePadlock) {
    // For key k and padlock p the code is k*p.
    return new String(theKey + "*" + thePadlock);
  }
  
  public String toString() {
    return "Open:\"" + code + "\",\"" +
                       key + "\",\"" +
                       padlock + "\"," +
                       isOpen + ".";
  }
  
  protected static Open scan(StringBuffer theBuffer) {
    String key = Database.readString(theBuffer);
    if(key == null) return null;
    
    // The first string read is the stored code, replaced by the key because the constructor
    // recomputes the code.
    key = Database.readString(theBuffer);
    if(key == null) return null;
    
    String padlock = Database.readString(theBuffer);
    if(padlock == null) return null;
    
    boolean isOpen = Database.readBoolean(theBuffer);
    
    return new Open(key,
                    padlock,
                    isOpen);
  }
  
}
