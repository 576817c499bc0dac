/*
 * Boolean-typed shared slot: an instance built from a name alone starts at false, and setValue
 * accepts only Boolean values.
 */
package calrozo;

import java.io.Serializable;

public final class SharedBoolean
	extends SharedObject {

	//===============
	//=== Methods ===
	//===============

	//--- Constructors ---

	public SharedBoolean (
		String theName )
	{ // SharedBoolean
		super( theName );
	} // SharedBoolean

	public SharedBoolean (
		String theName, Serializable theValue )
	{ // SharedBoolean
		super( theName, theValue );
	} // SharedBoolean

	//=====================================
	//=== Implement (from SharedObject) ===
	//=====================================

	public Serializable defaultValue ( ) {
		return new Boolean( false );
	}

	public boolean isValid (
		Serializable theValue )
	{ // isValid
		// instanceof is false for null, so setValue turns away null and every non-Boolean by
		// returning null.
		return(theValue instanceof Boolean);
	} // isValid

}
