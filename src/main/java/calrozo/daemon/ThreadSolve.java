/*
 * Low-priority daemon thread that takes blocks from memory one at a time and computes them. For
 * each block, run marks it -2, computes it, and stores the result with status 1 only when that
 * result is neither null nor empty. New builds and starts the thread, retrying after garbage
 * collection on OutOfMemoryError.
 */
package calrozo.daemon;

import calrozo.util.Display;
import calrozo.util.Util;

public class ThreadSolve extends Thread {

	private Memory memory;

	private boolean running;

	private Task task;

	private ThreadSolve(Memory theMemory) {

		memory = theMemory;
		setDaemon(true);
		setPriority(Thread.MIN_PRIORITY);
		task = null;
		start();
	}

	public void run() {

		long length;
		String result;

		Display.log("ThreadSolve is running");

		running = true;

		Display.infoNoDate("Starting computing service.");

		while (running) {

			length = 0;

			synchronized (this) {
				task = memory.getNextBlock();
			}

			// While no block is available it polls every 250 ms; idle time is added to memory in
			// chunks once the wait passes 10000 ms, and the remainder is added after the wait.
			while (running && (task == null)) {
				Util.sleep(250);
				length += 250;

				if (length > 10000) {
					memory.addIdleTime(length);
					length = 0;
				}
				task = memory.getNextBlock();
			}

			if (length > 0)
				memory.addIdleTime(length);

			if (running && task != null) {
				task.instance.setBlock(task.block, (byte) -2, null);
				result = task.instance.computeBlock(task.block);
				if (result != null && !result.equals(""))
					task.instance.setBlock(task.block, (byte) 1,
							result);
				task = null;
			}
		}
	}

	protected static ThreadSolve New(Memory theMemory) {

		int i = 0;
		// Only an out of memory error counts as a retry
		while (i < 2) {
			try {
				return new ThreadSolve(theMemory);
			} catch (Exception e) {
				Display.fatal("ThreadSolve.New", e);
			} catch (OutOfMemoryError e) {
				Util.garbageCollector("ThreadSolve.New");
				i++;
			} catch (Error e) {
				Display.fatal("ThreadSolve.New", e);
			}
		}

		Display.fatal("Out of memory on ThreadSolve.New");
		return null;
	}
}
