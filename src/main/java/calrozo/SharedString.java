/*
 * String-typed slot that starts as an empty string when built from a name alone, and accepts only
 * String values through setValue.
 */
package calrozo;

import java.io.Serializable;

public final class SharedString
	extends SharedObject {

	//===============
	//=== Methods ===
	//===============

	//--- Constructors ---

	public SharedString (
		String theName )
	{ // SharedString
		super( theName );
	} // SharedString

	public SharedString (
		String theName, Serializable theValue )
	{ // SharedString
		super( theName, theValue );
	} // SharedString

	//=====================================
	//=== Implement (from SharedObject) ===
	//=====================================

	public Serializable defaultValue ( ) {
		return new String( "" );
	}

	public boolean isValid (
		Serializable theValue )
	{ // isValid
		// Null fails instanceof, so a null can never replace the current value.
		return(theValue instanceof String);
	} // isValid

}
