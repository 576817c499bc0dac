/*
 * Records how long a user used an application, and sorts entries by user and then by application.
 */
package calrozo;

import java.io.Serializable;

public class UsageInfo implements Comparable, Serializable {

	//============
	//=== Data ===
	//============

	public String application;
	public long   length;
	public String user;


	//===========
	//=== Ord ===
	//===========

	public int compareTo ( Object rhs ) {

		// Arguments that are not a UsageInfo sort first. equals is not overridden, so a compareTo
		// result of 0 does not make two entries equal.
		if( !(rhs instanceof UsageInfo) ) {
			return -1;
		}
		int s = user.compareTo( ((UsageInfo)rhs).user );

		if( s < 0 ) {
			return -1;
		}
		if( s > 0 ) {
			return 1;
		}

		// Reached only when the users are equal; length never affects the order.
		s = application.compareTo( ((UsageInfo)rhs).application );

		if( s < 0 ) {
			return -1;
		}
		if( s > 0 ) {
			return 1;
		}

		return 0;

	} // compareTo


	//==============
	//=== Others ===
	//==============

	public String toString ( ) {

		// Example: user u, application a and length 5 give Usage:"u","a",5.
		return "Usage:\""+user+"\",\""+application+"\","+length+".";

	} // toString

}
