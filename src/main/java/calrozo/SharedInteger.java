/*
 * Integer-typed shared slot that starts at 0 when built from a name alone; setValue accepts only
 * Integer values.
 */
package calrozo;

import java.io.Serializable;

public final class SharedInteger
	extends SharedObject {

	//===============
	//=== Methods ===
	//===============

	//--- Constructors ---

	public SharedInteger (
		String theName )
	{ // SharedInteger
		super( theName );
	} // SharedInteger

	public SharedInteger (
		String theName, Serializable theValue )
	{ // SharedInteger
		super( theName, theValue );
	} // SharedInteger

	//=====================================
	//=== Implement (from SharedObject) ===
	//=====================================

	public Serializable defaultValue ( ) {
		return new Integer( 0 );
	}

	public boolean isValid (
		Serializable theValue )
	{ // isValid
		// A Long, a Short or null fails this check, so setValue leaves the slot unchanged and
		// returns null.
		return(theValue instanceof Integer);
	} // isValid

}
