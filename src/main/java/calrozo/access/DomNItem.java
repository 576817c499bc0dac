package calrozo.access;

import calrozo.util.Display;
import calrozo.util.Util;

/**
* The static New function builds an item through the private constructor.
* On an out of memory error it runs the garbage collector and tries again,
* and reports a fatal error after two failures.
*/

public class DomNItem implements Comparable {

  public String code = null;		// Code.
  public String domain = null;  // Domain.
  public String name = null;		// Name.

  private DomNItem(String theCode, String theDomain, String theNode) {
    super();
    this.code = Util.StringNew(theCode);
    this.domain = Util.StringNew(theDomain);
    this.name = Util.StringNew(theNode);
  }

  public String toString() {
  	return this.name;
  }

	/**
	 * Orders by name only, case-sensitive. Code and domain take no part, so two nodes with the
	 * same name in different domains compare equal.
	 */
	public int compareTo(Object rhs) {
	  return this.name.compareTo(((DomNItem)rhs).name);
	}

	/**
	 * Returns null after the fatal report when both attempts run out of memory.
	 */
	protected static DomNItem New(String theCode, String theDomain, String theNode) {
		int i = 0;
		while (i < 2) {
			try {
				return new DomNItem(theCode, theDomain, theNode);
			}
			catch (Exception e) {
				Display.fatal("DomNItem.New", e);
			}
			catch (OutOfMemoryError e) {
				Util.garbageCollector("DomNItem.New");
				i++;
			}
			catch (Error e) {
				Display.fatal("DomNItem.New", e);
			}
		}
		Display.fatal("Out of memory on DomNItem.New");
		return null;
	}

	/**
	 * After this, toString returns null and compareTo throws NullPointerException.
	 */
	protected void clear() {
		this.code = null;
		this.domain = null;
		this.name = null;
	}

}
