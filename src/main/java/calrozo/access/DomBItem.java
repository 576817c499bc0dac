/*
 * Row item for a bridge table, holding a code and the from and to ends; it is built only through
 * New, which retries after running out of memory. Items display and sort by their to end, and
 * clear drops all three strings.
 */
package calrozo.access;

import calrozo.util.Display;
import calrozo.util.Util;

public class DomBItem
	implements Comparable {

	//=============
	//=== Field ===
	//=============

	public String code;
	public String from;
	public String to;

	//===============
	//=== Methods ===
	//===============

	//--- Contructors ---

	private DomBItem (
		String theCode, String theFrom, String theTo )
	{ // DomBItem
		code = Util.StringNew( theCode );
		from = Util.StringNew( theFrom );
		to   = Util.StringNew( theTo   );
	} // DomBItem

	//--- Others ---

	public String toString ( ) {
		return to;
	} // toString

	//--- Compare ---

	public int compareTo ( Object rhs ) {
		// The cast throws ClassCastException for any other type, and a null to on either side
		// throws NullPointerException.
		return to.compareTo( ((DomBItem)rhs).to );
	} // compareTo


	//=============
	//=== Share ===
	//=============

	//--- Memory ---

	protected static DomBItem New (
		String theCode, String theFrom, String theTo )
	{ // New
		// Only an out-of-memory failure counts as a retry
		int i = 0;
		while( i < 2 ) {
			try {
				return new DomBItem(
					theCode, theFrom, theTo
				);
			} catch( Exception e ) {
				// Any other Exception or Error goes to Display.fatal without counting toward the
				// limit of two.
				Display.fatal( "DomBItem.New", e );
			} catch( OutOfMemoryError e ) {
				Util.garbageCollector( "DomBItem.New" );
				i++;
			} catch( Error e ) {
				Display.fatal( "DomBItem.New", e );
			}
		}
		// Reached after two OutOfMemoryError failures, each followed by a call to
		// Util.garbageCollector.
		Display.fatal( "Out of memory on DomBItem.New" );
		return null;
	} // New

	protected void clear ( ) {

		code = null;
		from = null;
		to   = null;

	} // clear

}
