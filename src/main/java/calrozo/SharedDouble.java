/*
 * Double-typed shared slot that starts at 0.0 when built from a name alone; only Double values
 * pass isValid.
 */
package calrozo;

import java.io.Serializable;

public final class SharedDouble
	extends SharedObject {

	//===============
	//=== Methods ===
	//===============

	//--- Constructors ---

	public SharedDouble (
		String theName )
	{ // SharedDouble
		super( theName );
	} // SharedDouble

	public SharedDouble (
		String theName, Serializable theValue )
	{ // SharedDouble
		super( theName, theValue );
	} // SharedDouble

	//=====================================
	//=== Implement (from SharedObject) ===
	//=====================================

	public Serializable defaultValue ( ) {
		return new Double( 0. );
	}

	public boolean isValid (
		Serializable theValue )
	{ // isValid
		// An Integer or a Float is refused here even though it is numeric, and so is null.
		return(theValue instanceof Double);
	} // isValid

}
