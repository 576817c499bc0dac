package calrozo;

import calrozo.daemon.Component;

import java.io.Serializable;

/**
 * This class has to be extended for algorithms of type <strong>Consumer</strong>. A consumer is an algorithm that process all the results.
 * without any block and parameter of instantiation.
 *
 */
 
public abstract class Consumer extends Component
{
	/**
	 * @return boolean, true if the parameter <code>theArgs</code> of the instance corresponds to the template of the consumer algorithm.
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
	 * Keeps the default behaviour
	 * @see Component#finalizeProducer
 	 */

	protected final void finalizeProducer()
	{
		super.finalizeProducer();
	}


	/**
	 * Keeps the default behaviour
	 * @see Component#initializeProducer
	 */

	protected final void initializeProducer()
	{
		super.initializeProducer();
	}

	/**
	 * Does not do anything by default
	 * @param reason to receive information about what happens
	 * @see Component#instanceAborted
	 */

	protected void instanceAborted(String reason)
	{
		if(reason == null) return;
	}

	/**
	 * Does not do anything by default
	 * @see Component#instanceLaunched
	 */

	protected void instanceLaunched()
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
		return true;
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
	 * @return always null
	 * @param number the block ID
	 * @param required the required blocks
	 * @see Component#produceBlock
	 */

	protected final Serializable produceBlock(int number, Serializable[] required)
	{
		if(number < 0 || required == null) return null;
		return null;
	}

	/**
	 * @param theMessage ineffective object
	 * @see Component#receivedMessage
	 */

	protected final void receivedMessage(Serializable theMessage)
	{
		super.receivedMessage(theMessage);
	}


	/**
	 * @return int[], the default required blocks
	 * @param number the block ID
	 * @see Component#requiredBlocks
	 */

	protected final int[] requiredBlocks(int number)
	{
		return super.requiredBlocks(number);
	}

	/**
	 * @return SharedObject[], the default shared memory
	 * @see Component#sharedMemory
	 */

	protected final SharedObject[] sharedMemory()
	{
		return super.sharedMemory();
	}
}
