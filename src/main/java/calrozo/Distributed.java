package calrozo;

import calrozo.daemon.Component;

/**
 * This class has to be extended for algorithms of type <strong>distributed</strong>. A distributed is classical algorithm,
 * that processes "blocks" of data, and returns a result.
 *
 */
 
public abstract class Distributed extends Component
{
	/**
	 * @return boolean, true if the parameter <code>theArgs</code> of the instance is not null.
	 * @param theArgs the parameter of the instance
	 * @see Component#checkArgs
 	 */

	protected boolean checkArgs(String[] theArgs)
	{
		if(theArgs == null) return false;
		return true;
	}

	/**
	 * Does not do anything by default
	 * @param reason to receive information about what happens
	 * @see Component#instanceAborted
	 */

	protected final void instanceAborted(String reason)
	{
		if(reason == null) return;
	}

	/**
	 * Does not do anything by default
	 * @see Component#instanceLaunched
	 */

	protected final void instanceLaunched()
	{
	}

	/**
	 * @return boolean, always false
	 * @see Component#isCentralized
	 */

	protected final boolean isCentralized()
	{
		return false;
	}

	/**
	 * @return boolean, define if the component is a consumer or not
	 * @see Component#isConsumer
	 */

	protected final boolean isConsumer()
	{
		return false;
	}

	/**
	 * @return boolean, always true
	 * @see Component#isDistributed
	 */

	protected final boolean isDistributed()
	{
		return true;
	}

	/**
	 * @return boolean, always false
	 * @see Component#isProducer
	 */

	protected final boolean isProducer()
	{
		return false;
	}

	/**
	 * @return boolean, always false
	 * @see Component#isReceiver
	 */

	protected final boolean isReceiver()
	{
		return false;
	}

	/**
	 * @return boolean, always false
	 * @see Component#isSender
	 */

	protected final boolean isSender()
	{
		return false;
	}
        
	/**
	 * @return Template object, the template for this algorithm
	 * @see Component#template
         * @see Template
 	 */


	protected final Template template()
	{
		return new Template("Distributed");
	}
}
