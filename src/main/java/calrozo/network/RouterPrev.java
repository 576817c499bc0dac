/*
 * Runs the incoming side of a node's ring link: its thread waits for a connection supplied by
 * setConnection and reads segments from it, answering checks, passing stream messages straight to
 * the router and handing tracked segments to the paired RouterNext. RouterNext's pipe decides
 * whether a segment has returned or must be forwarded through it. Its own pipe and toSend track
 * segments this side sends back over the same connection, in the same way as RouterNext. setSender
 * must be called before the read loop starts.
 */
package calrozo.network;

import calrozo.util.Display;
import calrozo.util.Util;

import java.util.Hashtable;
import java.util.Vector;

public class RouterPrev extends Thread {
	/**
	 * Resends every pipe segment over the new link under the pipe lock; unlike RouterNext it
	 * leaves them in toSend, and setConnection does not wait for it.
	 */
	private class SenderThread extends Thread {
		protected SenderThread() {
			setDaemon(true);
			start();
		}

		public void run() {
			synchronized (pipe) {
				for (int i = 0; i < pipe.size(); i++) {
					Segment seg = (Segment) pipe.elementAt(i);

					send(seg);
				}
			}
		}
	}

	protected volatile Connection connection;
	protected Vector pipe;
	private int lastSeq;
	private Router router;
	private Hashtable routerInfo;
	private RouterNext sender;
	private Vector toSend;

	protected RouterPrev(Router theRouter) {
		setDaemon(true);
		sender = null;
		lastSeq = 0;
		pipe = new Vector();
		router = theRouter;
		routerInfo = new Hashtable();
		connection = null;
		toSend = new Vector();
		start();
	}

	/**
	 * Sleeps while connection is null, so after close the loop waits for the next setConnection.
	 */
	public void run() {
		boolean running = true;

		while (sender == null)
			Util.sleep(100);

		while (running) {
			while (connection == null)
				Util.sleep(100);
			// Exceptions are logged and the loop keeps reading after a pause.
			try {
				if (connection != null && connection.isConnected()) {
					Segment segment = connection.getControlledSegment();

					// 2: check, 0: uncontrolled, 1: controlled, 11: resent
					if (segment.ctrl == 2)
						sendCheckOk();
					else {
						if (segment.ctrl == 0)
							processUncontrolledSegment(segment);
						else if (segment.ctrl == 1) {
							Display.log("RouterPrev: segment " + segment.src
									+ "(" + segment.seq + ") received from "
									+ connection.remoteHost());
							processControlledSegment(segment);
						} else if (segment.ctrl == 11)
							processResentSegment(segment);
					}
				} else
					Util.sleep(100);
			} catch (Exception e) {
				Display.log("RouterPrev: error reading segment: " + e);
				Util.sleep(100);
			}
		}

		connection.close();
	}

	/**
	 * Nulls connection so run waits for a replacement instead of reading a closed link.
	 */
	protected void close() {
		if (connection == null) return;
		if (!connection.isConnected()) return;

		synchronized (this) {
			connection.close();
			connection = null;
		}
	}

	/**
	 * Same cumulative rule as RouterNext: every pipe segment from src with seq up to ack is
	 * dropped and lastAck only rises.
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

	protected int getLastAck(String src) {
		return getRouterInfo(src).lastAck;
	}

	/**
	 * An OutOfMemoryError triggers a garbage collection and one more attempt; other failures go to
	 * Display.fatal.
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
					Display.fatal("RouterPrev.getRouterInfo", e);
				} catch (OutOfMemoryError e) {
					Util.garbageCollector("RouterPrev.getRouterInfo");
					i++;
				} catch (Error e) {
					Display.fatal("RouterPrev.getRouterInfo", e);
				}
			}

			if (rInfo == null)
				Display.fatal("Out of memory on RouterPrev.getRouterInfo");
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

	// Following procedure is called from RouterNext.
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
		synchronized (pipe) {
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
	}

	/**
	 * Any ctrl below 10 gets 10 added after a successful send, so 1 becomes 11 and 0 becomes 10; a
	 * failed send leaves the segment on toSend unchanged.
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
					Display.log("    RouterPrev: segment " + segment.src + "("
							+ segment.seq + ") sent to "
							+ connection.remoteHost());
					// Mark the segment as resent for later sends
					if (segment.ctrl < 10) segment.ctrl += 10;
				} catch (Exception e) {
					// put segment on toSend
					toSend.add(segment);
				}
		}
	}

	/**
	 * Unlike RouterNext, sends each message at once in its own tracked segment, with no limit on
	 * segments in flight.
	 */
	protected void sendAll(Message message) {
		Message copy = message.Clone();

		copy.src = Util.StringNew(router.localHost);

		Segment segment = Segment.New(1,
				router.localHost, newSeq(),
				getRouterInfo(router.localHost).lastAck);
		segment.addMessage(copy);
		addSegment(segment);
		send(segment);
	}

	/**
	 * Answers a ctrl 2 check with ctrl 22, retrying until it goes out; the peer's RouterNext sets
	 * chkReceived on it.
	 */
	protected void sendCheckOk() {
		boolean done = false;
		Segment segment = Segment.New();

		segment.ctrl = 22;
		segment.src = Config.getAddressPort();

		while (!done) {
			while (connection == null)
				Util.sleep(100);

			if (connection != null && connection.isConnected()) {
				try {
					synchronized (this) {
						connection.sendControlledSegment(segment);
						done = true;
					}
				} catch (Exception e) {
				}
			} else
				Util.sleep(100);
		}
	}

	/**
	 * Installs the link, closing any previous one, then resends the pipe in a background thread
	 * while toSend is flushed here.
	 */
	protected void setConnection(Connection theConnection) {
		synchronized (this) {
			if (connection != null) connection.close();
			connection = null;

			connection = theConnection;
		}

		// Send the waiting segments on toSend
		new SenderThread();
		
		sendWaitingSegments();
	}

	// Following procedure is called from RouterNext.
	protected void setLastAck(String src, int ack) {
		RouterInfo rInfo = getRouterInfo(src);

		if (rInfo.lastAck < ack) rInfo.lastAck = ack;
	}

	protected void setSender(RouterNext theSender) {
		sender = theSender;
	}

	private void addSegment(Segment segment) {
		synchronized (pipe) {
			getRouterInfo(segment.src).msgNumber++;
			pipe.add(segment);
		}
	}

	/**
	 * A match in RouterNext's pipe means the segment went out through RouterNext and has come
	 * back. This host's own segment updates latency and lastAck and is passed to doBroadcast,
	 * which releases the next broadcast; another node's becomes an acknowledgement under this
	 * node's address and goes on. An unknown segment has its messages given to
	 * processGlobalMessage and its acknowledgements applied, then is forwarded through RouterNext.
	 */
	private void processControlledSegment(Segment segment) {
		try {
			Thread.sleep(50);
		} catch (Exception e) {
		}

		sender.doAcknowledgement(segment.src, segment.ack);

		if (sender.isInPipe(segment)) {
			sender.removeSegment(segment);
			if (segment.src.equals(router.localHost)) {
				sender.updateLatency();
				sender.setLastAck(segment.src, segment.seq);
				sender.doBroadcast(segment);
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
					router.processGlobalMessage(message);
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
	 * Consumes the items in order, handing each to processStreamMessage with the segment's source;
	 * every item is cast to Message.
	 */
	private void processUncontrolledSegment(Segment segment) {
		Message message;

		while (!segment.items.isEmpty()) {
			message = (Message) segment.items.elementAt(0);
			router.processStreamMessage(segment.src, message);
			segment.items.remove(0);
		}
	}

	/**
	 * Each segment is removed only after it goes out, and the loop ends when firstElement throws
	 * on the emptied list.
	 */
	private boolean sendWaitingSegments() {
		if (connection != null && connection.isConnected()) {
			synchronized (this) {
				try {
					Segment segment = (Segment) toSend.firstElement();

					while (segment != null) {
						connection.sendControlledSegment(segment);
						Display.log("    RouterPrev: segment " + segment.src
								+ "(" + segment.seq + ") sent to "
								+ connection.remoteHost());
						if (segment.ctrl < 10) segment.ctrl += 10;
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
