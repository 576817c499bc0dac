/*
 * Holds one domain: its name, password, system flag, four accept flags and three lists. The
 * bridges list is ordered by each bridge's to field, and the accepted and rejected lists are
 * ordered by node name. The add methods keep each list sorted by linear insertion, and the get and
 * del methods depend on that order to binary search by name. compareTo and toString both use the
 * name alone. clear empties and drops everything, and the item must not be used after that.
 */
package calrozo.access;

import calrozo.util.Display;
import calrozo.util.Util;

import java.util.Vector;

/**
* The static New function builds an item through the private constructor.
* On an out of memory error it runs the garbage collector and tries again,
* and reports a fatal error after two failures.
*/

public class DomDItem implements Comparable {

	public boolean acceptDomains = false;		// Accepts domains ? (Bool)
  public boolean acceptNodes = false;			// Accepts nodes ? (Bool)
	public boolean acceptPadlocks = false;	// Accepts padlocks ? (Bool)
	public boolean acceptUsers = false;			// Accepts users ? (Bool)
	public Vector bridges = null;						// Bridges
	public Vector accepted = null;					// List of accepted sub-nodes.
  public String name = null;							// Name
	public String password = null;					// Password
	public boolean isSystem = false; 				// System node ? (Bool)
	public Vector rejected = null;					// List of rejected sub-nodes.

  /**
   * The three lists start empty, so add, get and del work at once; they become null only after
   * clear.
   */
  private DomDItem(String theName, boolean theIsSystem, boolean theAcceptDomains, boolean theAcceptNodes,
  		boolean theAcceptUsers, boolean theAcceptPadlocks, String thePassword) {
		super();
    this.name = Util.StringNew(theName);
		this.isSystem = theIsSystem;
		this.acceptDomains = theAcceptDomains;
		this.acceptNodes = theAcceptNodes;
		this.acceptUsers = theAcceptUsers;
		this.acceptPadlocks = theAcceptPadlocks;
		this.password = thePassword;
		this.bridges = Util.VectorNew();
		this.accepted = Util.VectorNew();
		this.rejected = Util.VectorNew();
	}

	public int compareTo(Object rhs) {
	  return this.name.compareTo(((DomDItem)rhs).name);
	}

	public String toString() {
	  return this.name;
	}

	/**
	 * OutOfMemoryError is caught before Error because it is a subclass of Error; the reverse order
	 * would not compile.
	 */
	protected static DomDItem New(String theName, boolean theIsSystem, boolean theAcceptDomains,
			boolean theAcceptNodes, boolean theAcceptUsers, boolean theAcceptPadlocks, String thePassword) {
		int i = 0;
		while (i < 2) {
			try {
				return new DomDItem(theName, theIsSystem, theAcceptDomains, theAcceptNodes,
						theAcceptUsers, theAcceptPadlocks, thePassword);
			}
			catch (Exception e) {
				Display.fatal("DomDItem.New", e);
			}
			catch (OutOfMemoryError e) {
				Util.garbageCollector("DomDItem.New");
				i++;
			}
			catch (Error e) {
				Display.fatal("DomDItem.New", e);
			}
		}
		Display.fatal("Out of memory on DomDItem.New");
		return null;
	}

	protected void addAccepted(DomNItem node) {
	  int i = 0;
		while (i < this.accepted.size() && ((DomNItem)this.accepted.elementAt(i)).name.compareTo(node.name) < 0) i++;
		this.accepted.add(i, node);
	}

	protected void addBridge(DomBItem bridge) {
	  int i = 0;
		while (i < this.bridges.size() && ((DomBItem)this.bridges.elementAt(i)).to.compareTo(bridge.to) < 0) i++;
		this.bridges.add(i, bridge);
	}

	protected void addRejected(DomNItem node) {
	  int i = 0;
		while (i < this.rejected.size() && ((DomNItem)this.rejected.elementAt(i)).name.compareTo(node.name) < 0) i++;
		this.rejected.add(i, node);
	}

	/**
	 * The lists are emptied and set to null, so any later add, get or del call on this item throws
	 * NullPointerException.
	 */
	protected void clear() {
		this.name = null;
		this.password = null;
		this.accepted.clear();
		this.accepted = null;
		this.bridges.clear();
		this.bridges = null;
		this.rejected.clear();
		this.rejected = null;
	}

	/**
	 * Binary search over the sorted list. Both ends are tested first, so inside the loop a match
	 * can only lie strictly between b and e. When m equals b, the bounds are adjacent with nothing
	 * between them, so the name is absent and nothing is removed. With four nodes, b=0 and e=3
	 * give m=1. If that name is below the target, b becomes 1 and m becomes 2. A larger name there
	 * sets e to 2, then m=1 equals b and the search ends. Matching uses equals and direction uses
	 * compareTo, so a list out of order can hide names it holds.
	 */
	protected void delAccepted(String nodeName) {
		int b = 0;
		if (this.accepted.size() == 0) return;
		DomNItem node = (DomNItem)this.accepted.elementAt(b);
		if (node.name.equals(nodeName)) {
			this.accepted.remove(b);
			return;
		}
		int e = this.accepted.size()-1;
		node = (DomNItem)this.accepted.elementAt(e);
		if (node.name.equals(nodeName)) {
			this.accepted.remove(e);
			return;
		}
		while (b < e) {
			int m = (b+e)/2;
			node = (DomNItem)this.accepted.elementAt(m);
			if (node.name.equals(nodeName)) {
				this.accepted.remove(m);
				return;
			}
			else if (b == m) return;
			else if (node.name.compareTo(nodeName) < 0) b = m;
			else e = m;
		}
	}

	/**
	 * Same search as delAccepted, keyed on each bridge's to field; at most one bridge is removed.
	 */
	protected void delBridge(String toName) {
		int b = 0;
		if (this.bridges.size() == 0) return;
		DomBItem bridge = (DomBItem)this.bridges.elementAt(b);
		if (bridge.to.equals(toName)) {
			this.bridges.remove(b);
			return;
		}
		int e = this.bridges.size()-1;
		bridge = (DomBItem)this.bridges.elementAt(e);
		if (bridge.to.equals(toName)) {
			this.bridges.remove(e);
			return;
		}
		while (b < e) {
			int m = (b+e)/2;
			bridge = (DomBItem)this.bridges.elementAt(m);
			if (bridge.to.equals(toName)) {
				this.bridges.remove(m);
				return;
			}
			else if (b == m) return;
			else if (bridge.to.compareTo(toName) < 0) b = m;
			else e = m;
		}
	}

	/**
	 * Same search as delAccepted, over the rejected list.
	 */
	protected void delRejected(String nodeName) {
		int b = 0;
		if (this.rejected.size() == 0) return;
		DomNItem node = (DomNItem)this.rejected.elementAt(b);
		if (node.name.equals(nodeName)) {
			this.rejected.remove(b);
			return;
		}
		int e = this.rejected.size()-1;
		node = (DomNItem)this.rejected.elementAt(e);
		if (node.name.equals(nodeName)) {
			this.rejected.remove(e);
			return;
		}
		while (b < e) {
			int m = (b+e)/2;
			node = (DomNItem)this.rejected.elementAt(m);
			if (node.name.equals(nodeName)) {
				this.rejected.remove(m);
				return;
			}
			else if (b == m) return;
			else if (node.name.compareTo(nodeName) < 0) b = m;
			else e = m;
		}
	}

	/**
	 * Same search as delAccepted, but it returns the node found, or null when the list is empty or
	 * the name is absent.
	 */
	protected DomNItem getAccepted(String nodeName) {
		int b = 0;
		if (this.accepted.size() == 0) return null;
		DomNItem node = (DomNItem)this.accepted.elementAt(b);
		if (node.name.equals(nodeName)) return node;
		int e = this.accepted.size()-1;
		node = (DomNItem)this.accepted.elementAt(e);
		if (node.name.equals(nodeName)) return node;
		while (b < e) {
			int m = (b+e)/2;
			node = (DomNItem)this.accepted.elementAt(m);
			if (node.name.equals(nodeName)) return node;
			else if (b == m) return null;
			else if (node.name.compareTo(nodeName) < 0) b = m;
			else e = m;
		}
		return null;
	}

	/**
	 * Returns the bridge whose to field equals toName, found by the same search, or null.
	 */
	protected DomBItem getBridge(String toName) {
		int b = 0;
		if (this.bridges.size() == 0) return null;
		DomBItem bridge = (DomBItem)this.bridges.elementAt(b);
		if (bridge.to.equals(toName)) return bridge;
		int e = this.bridges.size()-1;
		bridge = (DomBItem)this.bridges.elementAt(e);
		if (bridge.to.equals(toName)) return bridge;
		while (b < e) {
			int m = (b+e)/2;
			bridge = (DomBItem)this.bridges.elementAt(m);
			if (bridge.to.equals(toName)) return bridge;
			else if (b == m) return null;
			else if (bridge.to.compareTo(toName) < 0) b = m;
			else e = m;
		}
		return null;
	}

	protected DomNItem getRejected(String nodeName) {
		int b = 0;
		if (this.rejected.size() == 0) return null;
		DomNItem node = (DomNItem)this.rejected.elementAt(b);
		if (node.name.equals(nodeName)) return node;
		int e = this.rejected.size()-1;
		node = (DomNItem)this.rejected.elementAt(e);
		if (node.name.equals(nodeName)) return node;
		while (b < e) {
			int m = (b+e)/2;
			node = (DomNItem)this.rejected.elementAt(m);
			if (node.name.equals(nodeName)) return node;
			else if (b == m) return null;
			else if (node.name.compareTo(nodeName) < 0) b = m;
			else e = m;
		}
		return null;
	}

}
