/*
 * Signals that a key is already present in a table, with a fixed message.
 */
package calrozo.database;

public class AlreadyExistsException extends Exception {

//------

public AlreadyExistsException() {
super("Record already exists.");
}

/// End AlreadyExistsException.
}
