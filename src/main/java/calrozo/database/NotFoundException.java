/*
 * Thrown when a record is absent; Domains.remove also throws it to refuse a system domain.
 */
package calrozo.database;

public class NotFoundException extends Exception {
  
  public NotFoundException() {
    super("Record not found.");
  }
  
}
