/*
 * Holds one padlock's code, name, domain, owner, description and its system, public and volatile
 * flags, and orders padlocks by name. New builds instances through the private constructor and
 * retries once after an out-of-memory error. clear drops the string fields once an item is removed
 * from a list.
 */
package calrozo.access;

import calrozo.util.Display;
import calrozo.util.Util;

/**
 * Cette classe contient les informations relatives à un padlock.
 */

public class PadPItem
	implements Comparable
{
	public String 		code;
	public String 		description;
	public String 		domain;
	public boolean		isPublic;
	public boolean		isSystem;
	public boolean		isVolatile;
	public String 		name;
	public String 		owner;

	/**
	 * Construit une PadPItem.<br>
	 */
	private PadPItem(String theCode, String theName, String theDomain, boolean theIsSystem, String theOwner, boolean theIsPublic, boolean theIsVolatile, String theDescription)
	{
		code            = Util.StringNew(theCode);
		name            = Util.StringNew(theName);
		domain          = Util.StringNew(theDomain);
		isSystem        = theIsSystem;
		owner           = Util.StringNew(theOwner);
		isPublic        = theIsPublic;
		isVolatile      = theIsVolatile;
		description     = Util.StringNew(theDescription);
	}

	/**
	 * Compare <i> this</i> with <i>rhs</i> suivant l'ordre alphabetique.<br>
	 */
	public int compareTo(Object rhs)
	{
		// Orders by name alone, so padlocks with the same name in different domains compare as
		// equal; rhs must be a PadPItem or the cast throws ClassCastException.
		return name.compareTo(( (PadPItem) rhs).name);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		// The name column of the table holds the item itself, so the default renderer displays
		// this name.
		return name;
	}

	/**
	 * Construit une PadPItem.<br>
	 */
	protected static PadPItem New(String theCode, String theName, String theDomain, boolean theIsSystem, String theOwner, boolean theIsPublic, boolean theIsVolatile, String theDescription)
	{
		PadPItem padPItem = null;
		// Makes at most two attempts. An OutOfMemoryError triggers a garbage collection and a
		// retry, while other exceptions and errors are reported as fatal. OutOfMemoryError is
		// caught before Error so that it gets the retry.
		for (int i=0; i<2; i++)
		{
			try
			{
				padPItem = new PadPItem(theCode, theName, theDomain, theIsSystem, theOwner, theIsPublic, theIsVolatile, theDescription);
				break;
			}
			catch (Exception e)
			{
				Display.fatal("PadPItem.New", e);
			}
			catch (OutOfMemoryError oome)
			{
				Util.garbageCollector("PadPItem.New");
			}
			catch (Error err)
			{
				Display.fatal("PadPItem.New", err);
			}
		} // for i <2
		if (padPItem == null)
			Display.fatal("Out of memory on PadPItem.New");
		return padPItem;
	}

	/**
	 * Libere la memoire occupee par <i>this</i>.<br>
	 */
	protected void clear()
	{
		// Only the references are dropped; the boolean flags keep their values.
		code            = null;
		description     = null;
		domain          = null;
		name            = null;
		owner           = null;
	}

}
