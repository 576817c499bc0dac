package calrozo;

/**
 * Raised when the component plugged in the community can not be find in local or on the daemon
 *
 */
 
public class NoSenderException extends Exception
{
}
