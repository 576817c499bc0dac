package calrozo;

/**
 * Kept to maintain interoperability of the API.
 */
 
public final class Mode
{
	public static final byte CENTRALIZED = 7;
	public static final byte CONSUMER = 6;
	public static final byte DISTRIBUTED = 3;
	public static final byte PRODUCER = 5;
	public static final byte RECEIVER = 14;
	public static final byte SENDER = 13;
}
