package calrozo.network;

/**
 * Thrown when a message item does not have the requested type.
 */
public class InvalidClassException extends Exception {

	/**
	 * Creates an invalid class exception related to message element type mismatch.
	 * 
	 * @param msg
	 *            An error message to display related to the element type mismatch.
	 */
	public InvalidClassException(String msg) {
		super(msg);
	}
}
