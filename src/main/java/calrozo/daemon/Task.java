/*
 * Pairs an instance with one block number as a unit of work; instances are built only through New.
 */
package calrozo.daemon;

import calrozo.util.Display;
import calrozo.util.Util;

public class Task {

	protected int block;

	protected Instance instance;

	/* Constructeur */
	private Task(Instance theInstance, int theBlock) {
		instance = theInstance;
		block = theBlock;
	}

	/**
	 * Each OutOfMemoryError triggers a garbage collection and counts as one retry; after two, a
	 * fatal report is made and null is returned.
	 */
	protected static Task New(Instance theInstance, int theBlock) {

		int i = 0;
		// Only an out of memory error counts as a retry
		while (i < 2) {
			try {
				return new Task(theInstance, theBlock);
			} catch (Exception e) {
				Display.fatal("Task.New", e);
			} catch (OutOfMemoryError e) {
				Util.garbageCollector("Task.New");
				i++;
			} catch (Error e) {
				Display.fatal("Task.New", e);
			}
		}

		Display.fatal("Out of memory on Task.New");
		return null;
	}
}
