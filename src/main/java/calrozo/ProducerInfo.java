/*
 * Describes a producer by model name, class name, owner and static flag, and can be serialized.
 * Ordering, equality and hashing all use modelName alone, so two entries with the same model name
 * but different classes compare equal and hash alike.
 */
package calrozo;

import java.io.Serializable;

public class ProducerInfo implements Comparable, Serializable {

	//============
	//=== Data ===
	//============

	public String  className;
	public boolean isStatic;
	public String  modelName;
	public String  owner;


	//===========
	//=== Ord ===
	//===========

	public int compareTo ( Object rhs ) {

		if( !(rhs instanceof ProducerInfo) ) {
			return -1;
		}
		// Any object that is not a ProducerInfo sorts first with -1; a null modelName on either
		// side throws NullPointerException.
		int s = modelName.compareTo( ((ProducerInfo)rhs).modelName );

		if( s < 0 ) {
			return -1;
		}
		if( s > 0 ) {
			return 1;
		}

		return 0;

	} // compareTo

	public boolean equals ( Object rhs ) {

		if( !(rhs instanceof ProducerInfo) ) {
			return false;
		}
		return modelName.equals( ((ProducerInfo)rhs).modelName );

	} // equals

	public int hashCode ( ) {

		return modelName.hashCode();

	} // hashCode


	//==============
	//=== Others ===
	//==============

	public String toString ( ) {

		if( isStatic ) {
			// For modelName m, className C and owner o, a static entry prints as m(S): C[o], and
			// any other entry shows (P) instead.
			return new String( modelName+"(S): "+className+"["+owner+"]" );
		} else {
			return new String( modelName+"(P): "+className+"["+owner+"]" );
		}

	} // toString

}
