/*
 * Describes a template by name, owner, static flag and the names of the producers serving it.
 * Ordering, equality and hashing use name alone, and toString appends the producer list.
 */
package calrozo;

import java.io.Serializable;

public class TemplateInfo implements Comparable, Serializable {

	//============
	//=== Data ===
	//============

	public boolean  isStatic;
	public String   name;
	public String   owner;
	public String[] producers;


	//===========
	//=== Ord ===
	//===========

	public int compareTo ( Object rhs ) {

		if( !(rhs instanceof TemplateInfo) ) {
			return -1;
		}
		int s = name.compareTo( ((TemplateInfo)rhs).name );

		if( s < 0 ) {
			return -1;
		}
		if( s > 0 ) {
			return 1;
		}

		return 0;

	} // compareTo

	public boolean equals ( Object rhs ) {

		if( !(rhs instanceof TemplateInfo) ) {
			return false;
		}
		return name.equals( ((TemplateInfo)rhs).name );

	} // equals

	public int hashCode ( ) {

		return name.hashCode();

	} // hashCode


	//==============
	//=== Others ===
	//==============

	public String toString ( ) {

		String s;

		if( isStatic ) {
			// Example: a non-static t owned by o with producers a and b prints t(P) [o], then a
			// newline and "     => a, b."; with no producers the text ends in "=> .", and a null
			// producers array throws NullPointerException.
			s = new String( name+"(S) ["+owner+"]\n     => " );
		} else {
			s = new String( name+"(P) ["+owner+"]\n     => " );
		}
		if( producers.length > 0 ) {
			s += producers[0];
		}
		for( int i=1; i<producers.length; i++ ) {
			s += ", "+producers[i];
		}
		s += ".";

		return s;

	} // toString

}
