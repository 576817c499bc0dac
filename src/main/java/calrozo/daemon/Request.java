package calrozo.daemon;

import calrozo.util.Display;
import calrozo.util.Util;

/**
 * This class contains informations about an external application
 */
public class Request
{
	/**
	 * Arguments of the request
	 */
	protected String[] args;

	/**
	 * Block requested
	 */
	protected int block;

	/**
	 * Link to parent
	 */
	protected static Daemon daemon;

	/**
	 * Name of the remote host
	 */
	protected String host;

	/**
	 * Id of the instance the request outcame
	 */
	protected String instance;

	/**
	 * Model needed.
	 */
	protected Model model;

	/**
	 * Needed template
	 */
	protected String segment;

	/**
	 * Sender of the request
	 */
	protected String sender;

	/**
	 * Construct as an instance
	 * @param theHost remote host
	 * @param theInstance master instance
	 * @param theSegment template needed
	 * @param theBlock block needed
	 * @param theArgs arguments needed
	 */
	private Request(String theHost, String theInstance, String theSegment, int theBlock, String[] theArgs)
	{
		// The strings are copied, but the args array is kept by reference.
		host = new String(theHost);
		instance = new String(theInstance);
		segment = new String(theSegment);
		// The static daemon must be set before any construction. An unknown segment leaves model
		// null.
		model = (Model)daemon.memory.models.get(theSegment);
		block = theBlock;
		args = theArgs;
		sender = null;
	}

	/**
	 * Static constructor
	 * @param theHost remote host
	 * @param theInstance master instance
	 * @param theSegment template needed
	 * @param theBlock block needed
	 * @param theArgs arguments needed
	 * @return Request or null
	 */
	protected static Request New(String theHost, String theInstance, String theSegment, int theBlock, String[] theArgs)
	{
		int i=0;
		// Only OutOfMemoryError counts toward the two attempts. After the second, fatal is
		// reported and null returned.
		while (i<2)
		{
			try {return new Request(theHost, theInstance, theSegment, theBlock, theArgs);}
			catch (Exception err) {Display.fatal("Request.New",err);}
			catch (OutOfMemoryError err) {Util.garbageCollector("Request.New"); i++;}
			catch (Error err) {Display.fatal("Request.New",err);}
		}
		Display.fatal("Out of memory on Request.New");
		return null;
	}
}
