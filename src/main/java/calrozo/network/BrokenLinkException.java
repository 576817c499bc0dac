package calrozo.network;

/**
 * Thrown when the link with a remote host is broken.
 */
public class BrokenLinkException extends Exception {

	/**
	 * Creates a broken link exception with the default message.
	 */
	public BrokenLinkException() {
		super("Broken link with remote host.");
	}

	/**
	 * Creates a broken link exception with a User definable message.
	 * 
	 * @param msg
	 *            An error message to display.
	 */
	public BrokenLinkException(String msg) {
		super(msg);
	}
}
