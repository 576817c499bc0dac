/*
 * Signals that a linked domain, key or node has no index entry; getIndex in Domains, Keys and
 * Nodes throws it.
 */
package calrozo.database;

public class LinkedRecordException extends Exception {
  
  public LinkedRecordException() {
    super("Linked record not found.");
  }
  
}
