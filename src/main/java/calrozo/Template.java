/*
 * Describes a producer model: a base name, an accepted range of block counts, an argument count
 * and a static flag. The public name joins the base name and the argument count, and compatible
 * checks a requested model name, block count and argument count against these. Every constructor
 * goes through setProperties, which clamps out-of-range values.
 */
package calrozo;

import java.io.Serializable;

public class Template
	implements Serializable {

	//=============
	//=== Field ===
	//=============

	private String  baseName;
	private boolean isStatic;
	private int     maxBlocks;
	private int     minBlocks;
	private int     nbArgs;

	//===============
	//=== Methods ===
	//===============

	//--- Contructors ---

	public Template (
		String theBaseName )
	{ // Template
		// A template built from a name alone accepts 1 to 1073741824 blocks, takes no arguments
		// and is dynamic.
		setProperties( theBaseName, 1, 1073741824, 0, false );
	} // Template

	public Template (
		String theBaseName, int theMinBlocks, int theMaxBlocks, int theNbArgs )
	{ // Template
		setProperties( theBaseName, theMinBlocks, theMaxBlocks, theNbArgs, false );
	} // Template

	public Template (
		String theBaseName, int theMinBlocks, int theMaxBlocks, int theNbArgs, boolean theIsStatic )
	{ // Template
		setProperties( theBaseName, theMinBlocks, theMaxBlocks, theNbArgs, theIsStatic );
	} // Template

	//--- checkArgs ---

	public boolean checkArgs (
		String[] args )
	{ // checkArgs
		if( args == null ) {
			return false;
		}
		return true;
	} // checkArgs

	//--- Compatible ---

	public final boolean compatible (
		String modelName, int nbBlocks, int theNbArgs )
	{ // compatible
		// Example: base name sort with 2 arguments matches only the model name sort_2; a null
		// modelName throws NullPointerException.
		if( !modelName.equals( baseName+"_"+nbArgs ) ) {
			return false;
		}
		// Both bounds are inclusive.
		if( nbBlocks < minBlocks || nbBlocks > maxBlocks ) {
			return false;
		}
		if( theNbArgs != nbArgs ) {
			return false;
		}
		return true;
	} // compatible

	//--- Getters ---

	public final String getBaseName ( ) {
		return baseName;
	} // getBaseName

	public final int getMaxBlocks ( ) {
		return maxBlocks;
	} // getMaxBlocks

	public final int getMinBlocks ( ) {
		return minBlocks;
	} // getMinBlocks

	public final int getNbArgs ( ) {
		return nbArgs;
	} // getNbArgs

	public final String getPublicName ( ) {
		return baseName+"_"+nbArgs;
	} // getPublicName

	//--- isStatic ---

	public final boolean isStatic ( ) {
		return isStatic;
	} // isStatic

	public final boolean isDynamic ( ) {
		return !isStatic;
	} // isDynamic

	//--- setProperties ---

	private void setProperties (
		String theBaseName, int theMinBlocks, int theMaxBlocks, int theNbArgs, boolean theIsStatic )
	{ // setProperties
		// new String throws NullPointerException on a null base name.
		baseName = new String( theBaseName );
		minBlocks = theMinBlocks;
		// Clamping keeps 1 <= minBlocks <= maxBlocks and nbArgs >= 0; for example the inputs 0, -5
		// and -2 become minBlocks 1, maxBlocks 1 and nbArgs 0.
		if( minBlocks < 1 ) {
			minBlocks = 1;
		}
		maxBlocks = theMaxBlocks;
		if( maxBlocks < minBlocks ) {
			maxBlocks = minBlocks;
		}
		nbArgs    = theNbArgs;
		if( nbArgs < 0 ) {
			nbArgs = 0;
		}
		isStatic  = theIsStatic;
	} // setProperties

}
