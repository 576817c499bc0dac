package calrozo.network;

import calrozo.util.Display;
import calrozo.util.Util;

/**
 * An Acknowledgement identifies a packet by the remote host which sent the
 * Acknowledgement and the sequence number of the acknowledged packet, i.e. an
 * id such as {@code host/seq}.
 */
final class Acknowledgement {

	/** The id of packet for which we wait for Acknowledgement. */
	protected int seq = 0;

	/** The remote host which sent the Acknowledgement. */
	protected String src = null;

	/** Creates an empty Acknowledgement structure. */
	private Acknowledgement() {
		super();
	}

	/**
	 * Creates a new Acknowledgement for the specified host and sequence number.
	 */
	private Acknowledgement(String theSrc, int theAck) {
		super();
		this.seq = theAck;
		this.src = Util.StringNew(theSrc);
	}

	/**
	 * Creates a new Acknowledgement by calling the default constructor. If a
	 * memory error occurs, the garbage collector is called and the creation is
	 * tried again. If memory is still not available, a fatal error is reported
	 * and null is returned.
	 */
	protected static Acknowledgement New() {
		int i = 0;
		while (i < 2) {
			try {
				return new Acknowledgement();
			} catch (Exception e) {
				Display.fatal("Acknowledgement.New", e);
			} catch (OutOfMemoryError e) {
				Util.garbageCollector("Acknowledgement.New");
				i++;
			} catch (Error e) {
				Display.fatal("Acknowledgement.New", e);
			}
		}
		Display.fatal("Out of memory on Acknowledgement.New");
		return null;
	}

	/**
	 * Creates a new Acknowledgement by calling the Acknowledgement(String,int)
	 * constructor. If a memory error occurs, the garbage collector is called
	 * and the creation is tried again. If memory is still not available, a
	 * fatal error is reported and null is returned.
	 * 
	 * @param host
	 *            The remote host which sent the Acknowledgement.
	 * @param ack
	 *            The id of packet for which we wait for Acknowledgement.
	 */
	protected static Acknowledgement New(String host, int ack) {
		int i = 0;
		while (i < 2) {
			try {
				return new Acknowledgement(host, ack);
			} catch (Exception e) {
				Display.fatal("Acknowledgement.New", e);
			} catch (OutOfMemoryError e) {
				Util.garbageCollector("Acknowledgement.New");
				i++;
			} catch (Error e) {
				Display.fatal("Acknowledgement.New", e);
			}
		}
		Display.fatal("Out of memory on Acknowledgement.New");
		return null;
	}

	/** Clones the Acknowledgement object. */
	protected Acknowledgement Clone() {
		return Acknowledgement.New(this.src, this.seq);
	}

	/** Returns a view of the Acknowledgement. */
	public String toString() {
		return "<ack src=\"" + this.src + "\" seq=\"" + this.seq + "\">";
	}
}
