package calrozo.network;

/**
 * Thrown when the Calrozo versions of two hosts do not match.
 */
public class InvalidVersionException extends Exception {

	/**
	 * Creates an invalid version exception related to Calrozo version
	 * mismatch.
	 */
	public InvalidVersionException() {
		super("Invalid Calrozo version.");
	}
}
