package calrozo.network;

import calrozo.daemon.Call;

import java.net.UnknownHostException;

/**
 * Remote method calls are performed through a Caller, which completes the
 * calling process. Parameters and return values of a remote method are
 * handled with Messages. A Caller handles calls according to the Pluggable
 * interface.
 */
public abstract class Caller implements Pluggable {

	/**
	 * the Connection to use. Created at first call, then used for all future
	 * calls.
	 */
	private Connection connection;

	/**
	 * Creates a new Caller object and registers it as the caller used by
	 * {@code Call}. The connection is created automatically at first call.
	 */
	public Caller() {
		super();
		this.connection = null;
		Call.caller = this;
	}

	/**
	 * Calls a remote method and returns the method answer. Any open connection
	 * is closed first, then a connection to {@code host} is opened, the
	 * {@code method} name and the {@code msg} are sent, and the answer is
	 * returned.
	 */
	public final Message call(String host, String method, Message msg)
			throws UnknownHostException, BrokenLinkException {
		if (this.connection == null) {
			this.connection = Connection.newCallConnection();
		}
		if (this.connection.isConnected()) {
			this.connection.close();
		}
		this.connection.open(host);
		this.connection.sendCallMessage(method, msg);
		return this.connection.getCallAnswer();
	}
}
