package calrozo;

import calrozo.daemon.Component;

import java.io.Serializable;

/**
 * This class has to be extended for algorithms of type <strong>Producer</strong>. A producer is an algorithm that process input parameters,
 * without any block
 *
 */
 
public abstract class Producer extends Component
{
	/**
	 * @return boolean, true if the parameter <code>theArgs</code> of the instance corresponds to the template of the producer algorithm.
	 * @param theArgs the parameter of the instance
	 * @see Component#checkArgs
	 * @see Template
 	 */

	protected final boolean checkArgs(String[] theArgs)
	{
		if(theArgs == null) return false;
		if(getTemplate() != null) return getTemplate().checkArgs(theArgs);
		return true;
	}

	/**
	 * @return always null
	 * @param number the block ID
	 * @param value the block value
	 * @see Component#consumeBlock
	 */

	protected final Serializable consumeBlock(int number, Serializable value)
	{
		if(number < 0 || value == null) return null;
		return null;
	}

	/**
	 * @return Serializable object, the default value
	 * @see Component#finalizeConsumer
	 */

	protected final Serializable finalizeConsumer()
	{
		return super.finalizeConsumer();
	}

	/**
	 * @return Serializable object, the default value
	 * @see Component#initializeConsumer
	 */

	protected final Serializable initializeConsumer()
	{
		return super.initializeConsumer();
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
	 * @return boolean, always false
	 * @see Component#isDistributed
	 */

	protected final boolean isDistributed()
	{
		return false;
	}

	/**
	 * @return boolean, always true
	 * @see Component#isProducer
	 */
	 
	protected final boolean isProducer()
	{
		return true;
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
	 * @return int, always 0
	 * @see Component#numberOfBlocks
	 */

	protected final int numberOfBlocks()
	{
		return 0;
	}
}
