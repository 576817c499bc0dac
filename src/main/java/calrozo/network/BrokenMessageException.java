package calrozo.network;

/**
 * Thrown when an item is requested from a Message which has no item left.
 */
public class BrokenMessageException extends Exception {

	/**
	 * Creates a broken message exception.
	 */
	public BrokenMessageException() {
		super("Broken message.");
	}
}
