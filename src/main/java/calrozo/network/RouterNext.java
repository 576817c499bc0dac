/*
 * Carries a node's traffic to its peer on the outgoing link: its thread reads what the peer sends
 * back on that link, while other threads send broadcasts, checks and forwarded segments over it.
 * Tracked segments wait in pipe until an acknowledgement or their own return removes them, and
 * toSend holds whatever could not be sent while the link was down. Received controlled segments
 * are matched against the paired RouterPrev's pipe and forwarded through it, so setSender must be
 * called before run can proceed. A control thread sends a check each minute and expects a ctrl 22
 * reply.
 */
package calrozo.network;

import calrozo.util.Display;
import calrozo.util.Util;

import java.net.UnknownHostException;
import java.util.Hashtable;
import java.util.Vector;

public class RouterNext extends Thread {
	/**
	 * Each cycle reports a token timeout only when no check reply came since the previous check
	 * and the link still leads to the host that check went to; remembering nextNode keeps a host
	 * switch from being reported as a timeout. It then clears the flag and sends a new check.
	 */
	private class ControlThread extends Thread {
		protected ControlThread() {
			setDaemon(true);
			start();
		}

		public void run() {
			String nextNode = "";
			boolean running = true;

			Display.log("RouterNext.ControlThread is running");
			while (running) {
				Util.sleep(CONTROL_DELAY);
				if (!chkReceived) {
					Connection current = connection;
					if (current != null && nextNode.equals(current.remoteHost())) Display
							.error("Token timeout.");
				}
				if (connection != null) nextNode = connection.remoteHost();
				chkReceived = false;
				sendCheck();
			}
			Display.log("     RouterNext.ControlThread terminated");
		}

	}

	/**
	 * Resends the whole pipe over a new link under the pipe lock, taking each segment off toSend
	 * first so sendWaitingSegments does not send it a second time.
	 */
	private class SenderThread extends Thread {
		protected SenderThread() {
			setDaemon(true);
			start();
		}

		public void run() {
			Display.log("RouterNext.SenderThread is running");
			synchronized (pipe) {
				for (int i = 0; i < pipe.size(); i++) {
					Segment seg = (Segment) pipe.elementAt(i);

					toSend.remove(seg);
					send(seg);
				}
			}
			Display.log("     RouterNext.SenderThread terminated");
		}
	}

	private static final int CONTROL_DELAY = 60000;

	/**
	 * Cleared after doBroadcast sends and set again when this node's segment returns, so queued
	 * messages wait until the previous broadcast has come back.
	 */
	private boolean canBroadcast;
	/**
	 * Starts true so the first ControlThread cycle never reports a timeout.
	 */
	protected boolean chkReceived;
	protected volatile Connection connection;
	private long lastSendTime;
	private int lastSeq;
	/**
	 * Set by close so the read error it causes in run does not start reconnect.
	 */
	private boolean localClosing;
	/**
	 * Sent segments not yet acknowledged or returned; msgNumber in routerInfo counts them per
	 * source.
	 */
	protected Vector pipe;
	protected Router router;
	private Hashtable routerInfo;
	private RouterPrev sender;
	private Vector toBroadcast;
	private Vector toSend;

	protected RouterNext(Router theRouter) {
		setDaemon(true);
		sender = null;
		lastSendTime = System.currentTimeMillis();
		lastSeq = 0;
		localClosing = false;
		pipe = new Vector();
		router = theRouter;
		routerInfo = new Hashtable();
		connection = null;
		canBroadcast = true;
		toBroadcast = new Vector();
		toSend = new Vector();
		chkReceived = true;
	}

	/**
	 * Waits for setSender, then links to this node's own address until connect replaces the link;
	 * read failures start reconnect unless close caused them.
	 */
	public void run() {
		boolean running = true;

		while (sender == null)
			Util.sleep(100);

		try {
			connection = Connection.newControlledConnection(Config
					.getAddressPort());
		} catch (Exception e) {
			Display.fatal("Unable to loop back", e);
		}

		// Initial connection and control threads
		new ControlThread();

		while (running) {
			try {
				if (connection != null && connection.isConnected()) {
					Segment segment = connection.getControlledSegment();

					// 22: check reply, 1: controlled, 11: resent
					if (segment.ctrl == 22)
						chkReceived = true;
					else if (segment.ctrl == 1) {
						Display.log("    RouterNext: segment " + segment.src
								+ "(" + segment.seq + ") received from "
								+ connection.remoteHost());
						processControlledSegment(segment);
					} else if (segment.ctrl == 11)
						processResentSegment(segment);
				}
			} catch (Exception e) {
				// The flag is cleared either way, so only the first failure after a close is
				// excused.
				if (!localClosing) reconnect();
				localClosing = false;
			}
		}

		connection.close();
	}

	/**
	 * Pauses after closing so the reading loop meets its exception while localClosing is still
	 * set.
	 */
	protected void close() {
		if (connection == null) return;
		if (!connection.isConnected()) return;

		synchronized (this) {
			localClosing = true;
			connection.close();
		}
		if (localClosing)
			Util.sleep(100);
	}

	/**
	 * UnknownHostException reaches the caller, while other failures leave connection null. The
	 * pipe is then resent in full, and only after that thread ends is toSend flushed, so pipe
	 * segments go out before the queued ones.
	 */
	protected void connect(String hostName) throws UnknownHostException {
		if (connection != null && connection.isConnected()) close();

		synchronized (this) {
			try {
				connection = null;
				connection = Connection.newControlledConnection(hostName);
			} catch (UnknownHostException e) {
				throw e;
			} catch (Exception e) {
			}
		}

		// Initialize the sender thread and wait until the pipe is resent
		SenderThread resender = new SenderThread();
		try {
			resender.join();
		} catch (InterruptedException e) {
		}

		// Send the waiting segments on toSend
		sendWaitingSegments();
	}

	/**
	 * Treats ack as cumulative: with pipe A(3), A(5), B(4), an ack of 4 from A drops only A(3),
	 * lowers A's msgNumber by one and raises A's lastAck to 4 if it was lower. Null src, zero ack
	 * and this node's own host are ignored.
	 */
	protected void doAcknowledgement(String src, int ack) {
		int i = 0;

		if (src == null || ack == 0) return;
		if (src.equals(router.localHost)) return;

		RouterInfo rInfo = getRouterInfo(src);

		while (i < pipe.size()) {
			Segment seg = (Segment) pipe.elementAt(i);

			if (seg.src.equals(src) && seg.seq <= ack) {
				pipe.remove(i);
				rInfo.msgNumber--;
			} else
				i++;
		}

		if (rInfo.lastAck < ack) rInfo.lastAck = ack;
	}

	/**
	 * Keeps one broadcast segment in flight. With a null segment, as from sendAll, it sends only
	 * while canBroadcast is set; a returned segment always re-enables it. The queue is drained
	 * into one new tracked segment with a fresh seq. A returned segment that still held items
	 * starts a new one even with an empty queue, so an empty segment goes round once more; when
	 * that one returns with nothing queued, the method stops and canBroadcast stays true.
	 */
	protected synchronized void doBroadcast(Segment segment) {
		boolean ackReceived = false;

		try {
			Thread.sleep(50);
		} catch (Exception e) {
		}

		if (!canBroadcast && segment == null) return;
		if (segment != null) ackReceived = (segment.items.size() == 0);

		try {
			canBroadcast = true;

			if (toBroadcast.isEmpty() && ackReceived) {
				return;
			}

			// Can't send during first loop because connection is not yet made
			while (connection == null)
				Util.sleep(100);

			// Create and initialize a Segment to contain the broadcast messages
			segment = Segment.New(1, router.localHost,
					newSeq(), getRouterInfo(router.localHost).lastAck);

			// Add all messages scheduled for broadcasting into the segment and
			// send it
			while (!toBroadcast.isEmpty()) {
				Message message = (Message) toBroadcast.firstElement();

				segment.addMessage(message);
				toBroadcast.remove(0);
			}

			Thread.sleep(50);
			addSegment(segment);
			send(segment);

			canBroadcast = false;
		} catch (Exception e) {
		}
	}

	protected int getLastAck(String src) {
		return getRouterInfo(src).lastAck;
	}

	/**
	 * An OutOfMemoryError triggers a garbage collection and one more attempt, two in all; any
	 * other failure goes to Display.fatal.
	 */
	protected RouterInfo getRouterInfo(String hostName) {
		int i = 0;
		RouterInfo rInfo = (RouterInfo) routerInfo.get(hostName);

		if (rInfo == null) {
			while (i < 2) {
				try {
					rInfo = new RouterInfo();
					i = 3;
				} catch (Exception e) {
					Display.fatal("RouterNext.getRouterInfo", e);
				} catch (OutOfMemoryError e) {
					Util.garbageCollector("RouterNext.getRouterInfo");
					i++;
				} catch (Error e) {
					Display.fatal("RouterNext.getRouterInfo", e);
				}
			}
			if (rInfo == null)
				Display.fatal("Out of memory on RouterNext.getRouterInfo");
			routerInfo.put(Util.StringNew(hostName), rInfo);
		}

		return rInfo;
	}

	protected boolean isInPipe(Segment segment) {
		for (int i = 0; i < pipe.size(); i++) {
			Segment seg = (Segment) pipe.elementAt(i);

			if (seg.src.equals(segment.src) && seg.seq == segment.seq) return true;
		}

		return false;
	}

	protected synchronized int newSeq() {
		lastSeq++;
		return lastSeq;
	}

	protected void propagate(Segment segment) {
		addSegment(segment);
		send(segment);
	}

	protected void removeRouter(String routerName) {
		int i = 0;

		routerInfo.remove(routerName);
		synchronized (pipe) {
			while (i < pipe.size()) {
				Segment segment = (Segment) pipe.elementAt(i);

				if (segment.src.equals(routerName))
					pipe.remove(i);
				else
					i++;
			}
		}
	}

	protected void removeSegment(Segment segment) {
		for (int i = 0; i < pipe.size(); i++) {
			Segment seg = (Segment) pipe.elementAt(i);

			if (seg.src.equals(segment.src) && seg.seq == segment.seq) {
				pipe.remove(i);
				RouterInfo rInfo = getRouterInfo(segment.src);
				rInfo.msgNumber--;
				return;
			}
		}
	}

	/**
	 * A missing or broken link, or a send that throws, puts the segment on toSend. After a send,
	 * ctrl 1 becomes 11, so a later resend of the same object is filtered by the receiver's
	 * processResentSegment once acknowledged.
	 */
	protected void send(Segment segment) {
		// If destination is downstream and connection is not working
		// put segment on toSend
		synchronized (this) {
			if (connection == null || !connection.isConnected())
				toSend.add(segment);
			else
				try {
					connection.sendControlledSegment(segment);
					if (segment.src.equals(router.localHost)) lastSendTime = System
							.currentTimeMillis();
					Display.log("RouterNext: segment " + segment.src + "("
							+ segment.seq + ") sent to "
							+ connection.remoteHost());
					// Mark the segment as resent for later sends
					if (segment.ctrl == 1)
						segment.ctrl += 10;
				} catch (Exception e) {
					// put segment on toSend
					toSend.add(segment);
				}
		}
	}

	/**
	 * Queues a copy stamped with this host as source; doBroadcast decides whether it goes now.
	 */
	protected void sendAll(Message message) {
		Message copy = message.Clone();

		copy.src = Util.StringNew(router.localHost);
		toBroadcast.add(copy);
		doBroadcast(null);
	}

	/**
	 * Retries until one ctrl 2 check goes out; the reply arrives in run as ctrl 22.
	 */
	protected void sendCheck() {
		boolean done = false;
		Segment segment = Segment.New();

		segment.ctrl = 2;
		segment.src = Config.getAddressPort();

		while (!done) {
			while (connection == null)
				Util.sleep(100);

			if (connection != null && connection.isConnected()) {
				try {
					synchronized (this) {
						connection.sendControlledSegment(segment);
						Display.log("RouterNext: CHECK segment sent to "
								+ connection.remoteHost());
						done = true;
					}
				} catch (Exception e) {
				}
			} else
				Util.sleep(100);
		}
	}

	/**
	 * Sends the message alone without tracking it in pipe or toSend, retrying until it goes out,
	 * and returns the host it reached.
	 */
	protected String sendNext(Message message) {
		String dest = null;
		boolean done = false;

		message.src = null;
		Segment segment = Segment.New();
		segment.src = Config.getAddressPort();
		segment.addMessage(message);

		while (!done) {
			while (connection == null)
				Util.sleep(100);

			if (connection != null && connection.isConnected()) {
				try {
					synchronized (this) {
						connection.sendControlledSegment(segment);
						dest = connection.remoteHost();
						done = true;
					}
				} catch (Exception e) {
				}
			} else
				Util.sleep(100);
		}

		return dest;
	}

	protected void setLastAck(String src, int ack) {
		RouterInfo rInfo = getRouterInfo(src);

		if (rInfo.lastAck < ack) rInfo.lastAck = ack;
	}

	protected void setSender(RouterPrev theSender) {
		sender = theSender;
	}

	/**
	 * Called when this host's own segment returns, giving the time since its last send.
	 */
	protected void updateLatency() {
		router.latency = System.currentTimeMillis() - lastSendTime;
	}

	private void addSegment(Segment segment) {
		synchronized (pipe) {
			getRouterInfo(segment.src).msgNumber++;
			pipe.add(segment);
		}
	}

	/**
	 * A segment found in RouterPrev's pipe has come back. A returned own segment that is not a
	 * lone acknowledgement has its messages given to processSecondServiceMessage and goes on as an
	 * acknowledgement with a fresh seq; another node's becomes an acknowledgement under this
	 * node's address. An unknown segment has its messages given to processServiceMessage and its
	 * acknowledgements applied, and is forwarded unchanged.
	 */
	private void processControlledSegment(Segment segment) {
		sender.doAcknowledgement(segment.src, segment.ack);

		if (sender.isInPipe(segment)) {
			sender.removeSegment(segment);
			if (segment.src.equals(router.localHost)) {
				sender.setLastAck(segment.src, segment.seq);
				// A segment holding only an acknowledgement is not sent on again.
				if (segment.items.size() != 1
						|| !(segment.items.elementAt(0) instanceof Acknowledgement)) {
					for (int i = 0; i < segment.items.size(); i++) {
						if (segment.items.elementAt(i) instanceof Message) {
							Message message = ((Message) segment.items
									.elementAt(i)).Clone();
							router.processSecondServiceMessage(message);
						}
					}
					segment.items.clear();
					segment.addAcknowledgement(Acknowledgement.New(segment.src,
							segment.seq));
					segment.seq = sender.newSeq();
					segment.ack = sender.getLastAck(segment.src);
					sender.propagate(segment);
				}
			} else {
				segment.items.clear();
				segment.addAcknowledgement(Acknowledgement.New(segment.src,
						segment.seq));
				segment.src = Config.getAddressPort();
				segment.seq = sender.newSeq();
				segment.ack = sender.getLastAck(segment.src);
				sender.propagate(segment);
			}
		} else {
			for (int i = 0; i < segment.items.size(); i++) {
				if (segment.items.elementAt(i) instanceof Message) {
					Message message = ((Message) segment.items.elementAt(i))
							.Clone();
					router.processServiceMessage(message);
				} else {
					Acknowledgement acknowledgement = (Acknowledgement) segment.items
							.elementAt(i);
					sender.doAcknowledgement(acknowledgement.src,
							acknowledgement.seq);
				}
			}
			sender.propagate(segment);
		}
	}

	private void processResentSegment(Segment segment) {
		RouterInfo rInfo = sender.getRouterInfo(segment.src);

		// Ignore segments that were already acknowledged
		if (segment.seq <= rInfo.lastAck) return;

		processControlledSegment(segment);
	}

	/**
	 * Tries routers element 1; after each failure that host is announced gone with a -1 message
	 * through RouterPrev, dropped from both pipes and the list, and reported to the router, then
	 * the new element 1 is tried, or element 0 once only one entry is left. A null connection
	 * after connect counts as failure.
	 */
	private void reconnect() {
		boolean connected = false;

		if (connection == null) return;

		if (router.routers.size() > 1) {
			try {
				connect(((String) router.routers.elementAt(1)));
				connected = connection != null;
			} catch (Exception e) {
				// continue
			}
		}

		while (!connected) {
			Util.sleep(100);

			if (router.routers.size() > 1) {
				Message msg = Message.New(-1);
				msg.addString((String) router.routers.elementAt(1));
				sender.sendAll(msg);
				sender.removeRouter((String) router.routers.elementAt(1));
				removeRouter((String) router.routers.elementAt(1));
				String host = (String) router.routers.elementAt(1);
				router.routers.remove(1);
				router.deletedNode(host);
			}

			if (router.routers.size() > 1) {
				try {
					connect(((String) router.routers.elementAt(1)));
					connected = connection != null;
				} catch (Exception e) {
					continue;
				}
			} else {
				try {
					connect(((String) router.routers.elementAt(0)));
					connected = connection != null;
				} catch (Exception e) {
					Display.fatal("Unable to loop back: ", e);
					continue;
				}
			}
		}
	}

	/**
	 * Removes each segment only after it went out, so a failure keeps it first; firstElement
	 * throws once toSend is empty, which ends the loop through the catch.
	 */
	private boolean sendWaitingSegments() {
		if (connection != null && connection.isConnected()) {
			synchronized (this) {
				try {
					Segment segment = (Segment) toSend.firstElement();

					while (segment != null) {
						connection.sendControlledSegment(segment);
						if (segment.src.equals(router.localHost)) lastSendTime = System
								.currentTimeMillis();
						Display.log("RouterNext: segment " + segment.src + "("
								+ segment.seq + ") sent to "
								+ connection.remoteHost());
						if (segment.ctrl == 1)
							segment.ctrl += 10;
						toSend.removeElementAt(0);
						segment = (Segment) toSend.firstElement();
					}
					return true;
				} catch (Exception e) {
					return false;
				}
			}
		}
		return false;
	}
}
