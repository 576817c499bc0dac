/*
 * Named, serializable value slot whose typing comes from subclasses: defaultValue fills it when
 * only a name is given, and isValid gates setValue. Reads and writes of the value synchronize on
 * the instance.
 */
package calrozo;

import java.io.Serializable;

public abstract class SharedObject
	implements Serializable {

	//=============
	//=== Field ===
	//=============

	private String       name;
	private Serializable value;

	//===============
	//=== Methods ===
	//===============

	//--- Constructors ---

	public SharedObject (
		String theName )
	{ // SharedObject
		name  = new String( theName );
		// The subclass's defaultValue runs during construction, before any subclass field is set.
		value = defaultValue();
	} // SharedObject

	public SharedObject (
		String theName, Serializable theValue )
	{ // SharedObject
		name  = new String( theName );
		// A value given here is stored without passing through isValid.
		value = theValue;
	} // SharedObject

	//--- Abstract ---

	public abstract Serializable defaultValue ( );

	//--- Public ---

	public final String getName ( ) {
		return new String( name );
	}

	public final Serializable getValue ( ) {
		synchronized( this ) {
			 return value;
		}
	} // getValue

	public abstract boolean isValid ( Serializable theValue );

	public final Serializable setValue ( Serializable theValue ) {
		// A slot whose value is null refuses every change and returns null; an invalid value also
		// returns null and leaves the slot unchanged.
		if( value == null ) {
			return value;
		}
		if( !isValid( theValue ) ) {
			return null;
		}
		synchronized( this ) {
			value = null;
			value = theValue;
		}
		return value;
	} // setValue

}
