package calrozo.network;

import calrozo.util.Display;
import calrozo.util.Util;

public class CriticalInfo {

	/** The section id. */
	protected String section;

	/** The node. */
	protected String node;

	/** The node date. */
	protected int date;

	/** The identifier. */
	protected String identifier;

	/** The sequence number. */
	protected int sequence;

	/** Creates a new CriticalInfo object. */
	private CriticalInfo(String theSection, String theNode, int theDate,
			String theIdentifier, int theSequence) {
		super();
		this.section = new String(theSection);
		this.node = new String(theNode);
		this.date = theDate;
		this.identifier = new String(theIdentifier);
		this.sequence = theSequence;
	}

	/**
	 * Returns a view of the info, e.g. {@code
	 * section => node(date) identifier.sequence}.
	 */
	public String toString() {
		return new String(this.section + " => " + this.node + "(" + this.date
				+ ") " + this.identifier + "." + this.sequence);
	}

	/**
	 * Creates a new CriticalInfo object by calling the CriticalInfo construcor.
	 * If a memory error occurs, the garbage collector is called and the
	 * creation is tried again. If memory is still not available, a fatal error
	 * is reported and null is returned.
	 */
	protected static CriticalInfo New(String section, String node, int date,
			String identifier, int sequence) {
		int i = 0;
		while (i < 2) {
			try {
				return new CriticalInfo(section, node, date, identifier, sequence);
			} catch (Exception e) {
				Display.fatal("CriticalInfo.New", e);
			} catch (OutOfMemoryError e) {
				Util.garbageCollector("CriticalInfo.New");
				i++;
			} catch (Error e) {
				Display.fatal("CriticalInfo.New", e);
			}
		}
		Display.fatal("Out of memory on CriticalInfo.New");
		return null;
	}
}
