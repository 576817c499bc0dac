package calrozo.network;

import java.net.UnknownHostException;

/**
 * A Caller handles remote method calls according to the Pluggable interface.
 * Any class can be Pluggable, provided that it knows how to perform a remote
 * method call.
 */
public interface Pluggable {

	/**
	 * Performs a remote method call. The {@code host} parameter designates the
	 * remote host, the {@code method} parameter is the name of the service for
	 * the related host, such as {@code add}, and the Message carries the input
	 * parameters. The answer is returned as a Message. If no remote host
	 * answers, a BrokenLinkException is thrown.
	 */
	public Message call(String host, String method, Message msg)
			throws UnknownHostException, BrokenLinkException;
}
