/*
 * Holds one node record, identified by a code that joins its name and domain with %, and splits
 * such a code back into its parts. scan reads the fields in the order toString prints them,
 * discarding the stored code and recomputing it.
 */
package calrozo.database;

import java.io.Serializable;

public class Node implements Serializable {
  public String code;         // Primary Key
  
  public String name;
  public String domain;
  public boolean acceptUsers;
  public boolean acceptGlobal;
  public boolean acceptLocal;
  public String alias;
  /**
   * Nodes.getServers keeps only nodes whose order is above zero and sorts them ascending by it.
   */
  public int order;
  
  public Node(String theName,
              String theDomain,
              boolean theAcceptUsers,
              boolean theAcceptGlobal,
              boolean theAcceptLocal,
              String theAlias,
              int theOrder) {
    code = code(theName, theDomain);
    name = new String(theName);
    domain = new String(theDomain);
    acceptUsers = theAcceptUsers;
    acceptGlobal = theAcceptGlobal;
    acceptLocal = theAcceptLocal;
    alias = new String(theAlias);
    order = theOrder;
  }
  
  public static String code(String theName, String theDomain) {
    // For name n and domain d.x the code is n%d.x.
    return new String(theName + "%" + theDomain);
  }
  
  /**
   * Splits at the first %, so n%d.x gives d.x here and n from name; a string with no % comes back
   * whole from both.
   */
  public static String domain(String theKey) {
    if(theKey.indexOf("%") >= 0)
      return new String(theKey.substring(theKey.indexOf("%") + 1, theKey.length()));
    
    return new String(theKey);
  }
  
  public static String name(String theKey) {
    if(theKey.indexOf("%") >= 0)
      return new String(theKey.substring(0, theKey.indexOf("%")));
    
    return new String(theKey);
  }
  
  public String toString() {
    return "Node:\"" + code + "\",\"" +
                       name + "\",\"" +
                       domain + "\"," +
                       acceptUsers + "," +
                       acceptGlobal+ "," +
                       acceptLocal + ",\"" +
                       alias + "\"," +
                       order + ".";
  }
  
  protected static Node scan(StringBuffer theBuffer) {
    String name = Database.readString(theBuffer);
    if(name == null) return null;
    
    // The first string read is the stored code, overwritten here because the constructor
    // recomputes it.
    name = Database.readString(theBuffer);
    if(name == null) return null;
    
    String domain = Database.readString(theBuffer);
    if(domain == null) return null;
    
    // Only the string reads can signal failure with null; the booleans and the int are used as
    // read.
    boolean acceptUsers = Database.readBoolean(theBuffer);
    boolean acceptGlobal = Database.readBoolean(theBuffer);
    boolean acceptLocal = Database.readBoolean(theBuffer);
    
    String alias = Database.readString(theBuffer);
    if(alias == null) return null;
    
    int order = Database.readInt(theBuffer);
    
    return new Node(name,
                    domain,
                    acceptUsers,
                    acceptGlobal,
                    acceptLocal,
                    alias,
                    order);
  }
  
}
