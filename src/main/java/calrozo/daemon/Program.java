package calrozo.daemon;

import calrozo.SharedObject;
import calrozo.Template;
import calrozo.util.Display;
import calrozo.util.Util;

import java.io.Serializable;

/**
 * This class forward all method to the real instance of the Component
 * which is in a superior ClassLoader than the child. This let Component
 * classes external to the agent, while providing a solid interface
 * for the agent.
 */
public final class Program
{
	/**
	 * The real component
	 */
	private Component component;

	/**
	 * Produce is already receiving from another producer
	 */
	Boolean nodeAccess;


	/**
	 * Construct
	 * @param theComponent the component
	 */
	private Program(Component theComponent)
	{
		component=theComponent;
		// nodeAccess starts as true.
		nodeAccess=new Boolean(true);
	}

	/**
	 * Static constructor
	 * @param theComponent the component
	 * @return Program or null
	 */
	public static Program New(Component theComponent)
	{
		int i=0;
		while (i<2)
		{
			try {return new Program(theComponent);}
			catch (Exception err) {Display.fatal("Program.New",err);}
			catch (OutOfMemoryError err) {Util.garbageCollector("Program.New"); i++;}
			catch (Error err) {Display.fatal("Program.New",err);}
		}
		Display.fatal("Out of memory on Program.New");
		return null;
	}

	/**
	 * @see Component#buildPrecedence()
	 */
	public int[][] buildPrecedence()
	{
		return component.buildPrecedence();
	}

	/**
	 * @see Component#checkArgs(String[])
	 */
	public boolean checkArgs(String[] theArgs)
	{
		return component.checkArgs(theArgs);
	}

	/**
	 * @see Component#consumeBlock(int,Serializable)
	 */
	public Serializable consumeBlock(int number, Serializable value) throws Exception
	{
		// Every call that runs component code releases the current thread afterwards, on success
		// and on failure. Exceptions are rethrown unchanged.
		try
		{
			value=component.consumeBlock(number,value);
			component.releaseThread(getThreadId());
			return value;
		}
		catch (Exception err)
		{
			component.releaseThread(getThreadId());
			throw err;
		}
	}

	/**
	 * @see Component#finalizeConsumer()
	 */
	public Serializable finalizeConsumer() throws Exception
	{
		try
		{
			Serializable value=component.finalizeConsumer();
			component.releaseThread(getThreadId());
			return value;
		}
		catch (Exception err)
		{
			component.releaseThread(getThreadId());
			throw err;
		}
	}

	/**
	 * @see Component#getIdentifier()
	 */
	public String getIdentifier()
	{
		return component.getIdentifier();
	}

	/**
	 * @see Component#getNumberOfBlocks()
	 */
	public int getNumberOfBlocks()
	{
		return component.getNumberOfBlocks();
	}

	/**
	 * @see Component#getTemplate()
	 */
	public Template getTemplate()
	{
		return component.getTemplate();
	}

	/**
	 * @see Component#initializeConsumer()
	 */
	public Serializable initializeConsumer() throws Exception
	{
		try
		{
			Serializable value=component.initializeConsumer();
			component.releaseThread(getThreadId());
			return value;
		}
		catch (Exception err)
		{
			component.releaseThread(getThreadId());
			throw err;
		}
	}

	/**
	 * @see Component#instanceAborted(String)
	 */
	public void instanceAborted(String cause)
	{
		component.instanceAborted(cause);
	}

	/**
	 * @see Component#instanceLaunched()
	 */
	public void instanceLaunched()
	{
		component.instanceLaunched();
	}

	/**
	 * @see Component#isAcyclic()
	 */
	public boolean isAcyclic()
	{
		return component.isAcyclic();
	}

	/**
	 * @see Component#isCentralized()
	 */
	public boolean isCentralized()
	{
		return component.isCentralized();
	}

	/**
	 * @see Component#isConsumer()
	 */
	public boolean isConsumer()
	{
		return component.isConsumer();
	}

	/**
	 * @see Component#isDistributed()
	 */
	public boolean isDistributed()
	{
		return component.isDistributed();
	}

	/**
	 * @see Component#isProducer()
	 */
	public boolean isProducer()
	{
		return component.isProducer();
	}

	/**
	 * @see Component#isReceiver()
	 */
	public boolean isReceiver()
	{
		return component.isReceiver();
	}

	/**
	 * @see Component#isSender()
	 */
	public boolean isSender()
	{
		return component.isSender();
	}

	/**
	 * @see Component#numberOfBlocks()
	 */
	public int numberOfBlocks()
	{
		return component.numberOfBlocks();
	}

	/**
	 * @see Component#produceBlock
	 */
	public Serializable produceBlock(int number) throws Exception
	{
		try
		{
			// The inputs built by buildRequired are passed in. The result is stored with
			// setBlockResult before the thread is released, and a failure there still releases the
			// thread.
			Serializable value=component.produceBlock(number,component.buildRequired(number));
			component.setBlockResult(number,value);
			component.releaseThread(getThreadId());
			return value;
		}
		catch (Exception err)
		{
			component.releaseThread(getThreadId());
			throw err;
		}
	}

	/**
	 * @see Component#setAccumulator(Serializable)
	 */
	public void setAccumulator(Serializable value)
	{
		component.setAccumulator(value);
	}

	/**
	 * @see Component#setArgs(String[])
	 */
	public void setArgs(String[] value)
	{
		component.setArgs(value);
	}

	/**
	 * @see Component#setIdentifier(String)
	 */
	public void setIdentifier(String value)
	{
		component.setIdentifier(value);
	}

	/**
	 * @see Component#setNumberOfBlocks(int)
	 */
	public void setNumberOfBlocks(int value)
	{
		component.setNumberOfBlocks(value);
	}

	/**
	 * @see Component#setTemplate(Template)
	 */
	public void setTemplate(Template theTemplate)
	{
		component.setTemplate(theTemplate);
	}

	/**
	 * @see Component#template()
	 */
	public Template template()
	{
		return component.template();
	}

	/**
	 * Compute a unique thread id, for every JVM
	 */
	static final long getThreadId()
	{
		String tmp="";
		/* Thread.getId may be missing on old JVMs: fall back on the digits of the thread name */
		try {return Thread.currentThread().getId();}
		catch (java.lang.NoSuchMethodError err)
		{
			String name=Thread.currentThread().getName();
			// All digits in the name are concatenated in order: "pool-1-thread-3" gives 13.
			for (int i=0;i<name.length();i++)
				if (name.charAt(i)>='0' && name.charAt(i)<='9') tmp+=name.charAt(i);
			// A name with no digits maps to id 0.
			if (tmp.equals("")) tmp=new String("0");
			return Long.decode(tmp);
		}
	}

	/**
	 * @see Component#finalizeProducer()
	 */
	protected void finalizeProducer() throws Exception
	{
		try
		{
			component.finalizeProducer();
			component.releaseThread(getThreadId());
		}
		catch (Exception err)
		{
			component.releaseThread(getThreadId());
			throw err;
		}
	}

	/**
	 * @see Component#initializeProducer()
	 */
	protected void initializeProducer() throws Exception
	{
		try
		{
			component.initializeProducer();
			component.releaseThread(getThreadId());
		}
		catch (Exception err)
		{
			component.releaseThread(getThreadId());
			throw err;
		}
	}

	/**
	 * @see Component#receivedMessage(Serializable)
	 */
	protected void receivedMessage(Serializable message) throws Exception
	{
		try
		{
			component.receivedMessage(message);
			component.releaseThread(getThreadId());
		}
		catch (Exception err)
		{
			component.releaseThread(getThreadId());
			throw err;
		}
	}

	/**
	 * @see Component#setBlockResult(int,Serializable)
	 */
	protected void setBlockResult(int number, Serializable value)
	{
		component.setBlockResult(number,value);
	}

	/**
	 * @see Component#setExternalBlock(String, int, Serializable)
	 */
	protected void setExternalBlock(String identifier, int number, Serializable value)
	{
		component.setExternalBlock(identifier,number,value);
	}

	/**
	 * @see Component#setInNode()
	 */
	protected void setInNode()
	{
		component.setInNode();
	}

	/**
	 * @see Component#setSBProgram(SBProgram)
	 */
	protected void setSBProgram(SBProgram parent)
	{
		component.setSBProgram(parent);
	}

	/**
	 * @see Component#setSharedMemory(SharedObject[])
	 */
	protected void setSharedMemory(SharedObject[] table)
	{
		component.setSharedMemory(table);
	}

	/**
	 * @see Component#setSharedValue(String, Serializable)
	 */
	protected void setSharedValue(String identifier, Serializable value)
	{
		component.setSharedValue(identifier,value);
	}

	/**
	 * @see Component#sharedMemory()
	 */
	protected SharedObject[] sharedMemory()
	{
		return component.sharedMemory();
	}

	/**
	 * @see Component#startCritical(int)
	 */
	protected void startCritical(int section)
	{
		component.startCritical(section);
	}
}
