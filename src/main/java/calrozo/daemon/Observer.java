package calrozo.daemon;

import calrozo.util.Display;
import calrozo.util.Util;

/**
 * Keep track with an observer for an information request. Information is sent with
 * user-defined delay between every update.
 */
public class Observer extends Thread
{
	/**
	 * Delay in seconds between updates
	 */
	protected int delay;

	/**
	 * Host for the observer
	 */
	protected String observer;

	/**
	 * Global memory
	 */
	private Memory memory;

	/**
	 * Construct
	 * @param theMemory global memory
	 * @param theObserver host for the observer
	 * @param theDelay time delay between updates
	 */
	private Observer(Memory theMemory, String theObserver, int theDelay)
	{
		memory=theMemory;
		observer=theObserver;
		delay=theDelay;
		// As a daemon thread it does not keep the JVM running. It starts as soon as it is
		// constructed.
		setDaemon(true);
		start();
	}

	@Override
	public void run()
	{
		// Remove after one failure
		boolean running=true;
		try
		{
			// First sending after a short startup delay
			sleep(2000L);
			// Failure of this first update is ignored; only failures inside the loop end the
			// thread.
			Stream.information(observer);
		}
		catch (Exception err) {};
		while (running)
		{
			try
			{
				// The delay is given in seconds. The multiplication is done in int, so delays
				// above 2147483 seconds overflow.
				sleep(delay*1000);
				Stream.information(observer);
			}
			catch (Exception err) {running=false;}
		}
		Display.info("Connection lost with observer "+observer);
		// Any exception, including an interrupt during sleep, ends the loop and removes this
		// observer from memory.
		memory.observers.remove(this);
	}

	/**
	 * Static constructor
	 * @param theMemory global memory
	 * @param theObserver host for the observer
	 * @param theDelay time delay between updates
	 * @return Observer instance or null
	 */
	protected static Observer New(Memory theMemory, String theObserver, int theDelay)
	{
		// At most two attempts are made, whatever the error.
		for (int i=0;i<2;i++)
		{
			try {return new Observer(theMemory, theObserver,theDelay);}
			catch (Exception err) {Display.fatal("Observer.New",err);}
			catch (OutOfMemoryError err) {Util.garbageCollector("Observer.New");}
			catch (Error err) {Display.fatal("Observer.New",err);}
		}
		Display.fatal("Out of memory on Observer.New");
		return null;
	}
}
