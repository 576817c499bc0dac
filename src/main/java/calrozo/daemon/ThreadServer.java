package calrozo.daemon;

import calrozo.network.Message;
import calrozo.util.Base64;
import calrozo.util.Display;
import calrozo.util.Util;

import java.util.Vector;

/**
 * Serves block requests for segments. The requests list is guarded by synchronized(this), and a
 * null Request.sender means no node is computing that request yet.
 */
public class ThreadServer extends Thread {

	/**
	 * These markers are sent Base64-encoded in place of a block result.
	 */
	public static final String INVALID_BLOCK_NUMBER = "InvalidBlockNumber!!!";

	public static final String INVALID_PARAMETER = "InvalidParameter!!!";

	public static final String NO_SENDER = "NoSender!!!";

	public static final String UNKNOWN_SEGMENT = "UnknownSegment!!!";

	public static final String WAITING = "Waiting...";

	private Daemon daemon;

	private Vector requests;

	protected ThreadServer(Daemon theDaemon) {

		daemon = theDaemon;
		setDaemon(true);
		requests = new Vector();
		start();
	}

	/* ThreadServer tries to solve the pending requests */
	public void run() {

		Request request;
		boolean running = true;

		Display.log("ThreadServer is running");

		while (running) {
			// getNextRequest claims the request by setting its sender before returning it, so it
			// is not handed out twice.
			request = getNextRequest();

			if (request != null) {
				Display.log("ThreadServer starts processRequest");
				processRequest(request);
				Display.log("ThreadServer has finished processRequest");
			} else {
				Util.sleep(1000);
			}
		}
		Display.log("     ThreadSerrver interrupted");
	}

	/* Adding a request received from another node; its sender is not known yet */
	protected void addRequest(String theHost, String theInstance,
			String theSegment, int theBlock, String[] theArgs) {

		Request request = Request.New(theHost, theInstance, theSegment,
				theBlock, theArgs);

		synchronized (this) {
			requests.add(request);
		}
	}

	/*
	 * Creating a request for a block of a segment asked by a local instance,
	 * answering at once with an error if the request cannot be served
	 */
	protected void createRequest(Instance instance, String theSegment,
			int theBlock, String[] theArgs) {

		// The name carries the argument count. For example, segment "sort" with 3 args becomes
		// "sort_3".
		String name = new String(theSegment + "_" + theArgs.length);
		Request request = Request.New(daemon.localHost, instance.iid, name,
				theBlock, theArgs);

		// Only static templates are served. An unknown or non-static segment gets UNKNOWN_SEGMENT.
		if ((request.model == null) || (!request.model.template.isStatic())) {
			Duplex.externalBlock(instance.iid, name, theBlock,
					Base64.encode(ThreadServer.UNKNOWN_SEGMENT));
			return;
		}

		/* Checking the block number */
		if ((theBlock + 1 < request.model.template.getMinBlocks())
				|| (theBlock >= request.model.template.getMaxBlocks())) {
			// Accepted block numbers run from minBlocks-1 to maxBlocks-1. For example, min 4 and
			// max 10 accept blocks 3 to 9.
			Duplex.externalBlock(instance.iid, name, theBlock,
					Base64.encode(ThreadServer.INVALID_BLOCK_NUMBER));
			return;
		}

		if (!request.model.template.checkArgs(theArgs)) {
			Duplex.externalBlock(instance.iid, name, theBlock,
					Base64.encode(ThreadServer.INVALID_PARAMETER));
			return;
		}

		/* No nodes can process the block */
		if (request.model.producers.size() == 0)
			Duplex.externalBlock(instance.iid, name, theBlock,
					Base64.encode(ThreadServer.NO_SENDER));

		// Even after NO_SENDER there is no return, so the request is still queued and passed to
		// Global.getBlock.
		synchronized (this) {
			requests.add(request);
		}

		Global.getBlock(daemon.localHost, instance.iid, name, theBlock,
				theArgs);
	}

	/*
	 * Releasing the requests handled by a disconnected node. If no producer
	 * is left, the local instance gets NO_SENDER as result
	 */
	protected void deleteNode(String remoteHost) {

		Request request;
		Instance instance;

		synchronized (this) {

			for (int i = 0; i < requests.size(); i++) {
				request = (Request) requests.elementAt(i);

				if ((request.sender != null)
						&& (request.sender.equals(remoteHost))) {
					// Freed so that getNextRequest or startRequest can assign the request again.
					request.sender = null;

					// The local instance gets NO_SENDER only when no producer remains. The request
					// itself stays in the list.
					if (request.model.producers.size() == 0) {
						instance = daemon.memory.getInstance(request.instance);

						/*
						 * instance may be null if the sender is disconnected at
						 * the end of process
						 */
						if (instance != null)
							Duplex.externalBlock(instance.iid, request.segment,
									request.block, Base64
											.encode(ThreadServer.NO_SENDER));
					}
				}
			}
		}
	}

	/* Changing the status (required → computing) of a request */
	protected void startRequest(String theHost, String theInstance,
			String theSegment, int theBlock, String theSender) {

		Request request;

		synchronized (this) {
			for (int i = 0; i < requests.size(); i++) {
				request = (Request) requests.elementAt(i);

				if (request.host.equals(theHost)
						&& request.instance.equals(theInstance)
						&& request.segment.equals(theSegment)
						&& (request.block == theBlock)) {
					// The first sender wins, and later start notices for the same request are
					// ignored. Only the first matching request is touched.
					if (request.sender == null)
						request.sender = new String(theSender);
					return;
				}
			}
		}
	}

	/* Stopping a request by removing it from the list */
	protected void stopRequest(String theHost, String theInstance,
			String theSegment, int theBlock) {

		Request request;

		synchronized (this) {

			for (int i = 0; i < requests.size(); i++) {
				request = (Request) requests.elementAt(i);

				if (request.host.equals(theHost)
						&& request.instance.equals(theInstance)
						&& request.segment.equals(theSegment)
						&& (request.block == theBlock)) {
					// Removes only the first match. Returning at once keeps the index loop valid
					// after the removal.
					requests.remove(i);
					return;
				}
			}
		}
	}

	/*
	 * Getting the first request of the list such as the result is not being
	 * processed and which can be processed locally
	 */
	private Request getNextRequest() {

		Request request;

		synchronized (this) {

			for (int i = 0; i < requests.size(); i++) {
				request = (Request) requests.elementAt(i);

				// The model must exist and have a non-empty pClassName. Global is notified of the
				// start while the lock is held.
				if (request.sender == null && request.model != null
						&& !request.model.pClassName.equals("")) {
					request.sender = daemon.localHost;
					Global.blockStarted(request.host, request.instance,
							request.segment, request.block);
					return request;
				}
			}
		}

		return null;
	}

	/*
	 * When theRequest refers to a block which is not being processed, getting
	 * the result of the local node
	 */
	private void processRequest(Request request) {

		Instance instance = daemon.memory.getInstance(request.model.pIdentifier);

		// When the producing instance or a result is missing, the request stays listed with this
		// host as sender. getNextRequest will then not pick it again.
		if (instance == null)
			return;

		String result = instance.computeBlock(request.block);

		if (result == null)
			return;

		// Local requests get the result through Duplex, remote ones through message 1002. A mode
		// 14 instance also gets sendBlock in both cases.
		if (request.host.equals(daemon.localHost)) {
			instance = daemon.memory.getInstance(request.instance);

			/* It is not useful to send the result if the instance is gone. */
			if (instance != null) {
				if (instance.mode == 14)
					instance.sendBlock(request.block, result);
				Duplex.externalBlock(instance.iid, request.segment,
						request.block, result);
			}
		} else {
			instance = daemon.memory.getInstance(request.instance);

			if ((instance != null) && (instance.mode == 14))
				instance.sendBlock(request.block, result);
			sendBlock(request.host, request.instance, request.segment,
					request.block, result);
		}

		/* Inform the GlobalBus */
		Global.blockFinished(request.host, request.instance, request.segment,
				request.block);

		// Done last, after Global has been told the block finished.
		stopRequest(request.host, request.instance, request.segment,
				request.block);
	}

	/* Sending the block result to the host that asked for it */
	private void sendBlock(String theHost, String theInstance,
			String theSegment, int theBlock, String result) {

		Message msg = Message.New(1002);

		msg.addString(theInstance);
		msg.addString(theSegment);
		msg.addInt(theBlock);
		msg.addString(result);

		// Send failures are ignored, and the request is still removed afterwards.
		try {
			daemon.send(theHost, msg);
		} catch (Exception e) {
		}
	}
}
