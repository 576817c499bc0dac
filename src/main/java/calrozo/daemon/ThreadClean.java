/*
 * Background daemon thread, started by its constructor, that sleeps delay milliseconds and then
 * asks memory to clean its instance list; an exception in one round is logged and the loop
 * continues.
 */
package calrozo.daemon;

import calrozo.util.Display;

public class ThreadClean extends Thread {

	private Daemon daemon;

	private int delay;

	/* Daemon builder */
	protected ThreadClean(Daemon theDaemon, int theDelay) {

		daemon = theDaemon;
		delay = theDelay;
		setDaemon(true);
		start();
	}

	/* Daemon method */
	public void run() {

		boolean running = true;

		Display.log("ThreadClean is running");

		while (running) {
			try {
				sleep(delay);
				Display.info("Cleaning the list of instances");
				daemon.memory.cleanInstanceList();
			} catch (Exception e) {
				Display.error("Cleaning daemon", e);
			}
		}
		Display.log("     ThreadClean interrupted");
	}
}
