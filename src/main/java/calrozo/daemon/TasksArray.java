package calrozo.daemon;

import calrozo.util.Display;
import calrozo.util.Util;

/**
 * Tracks which blocks of one instance remain to be sent to one remote host. position is the next
 * index ThreadSend will scan.
 */
public class TasksArray {

	protected Instance instance;

	protected int position;

	protected String remoteHost;

	protected int nbTasks;

	protected boolean[] tasks;

	/* Constructeur */
	private TasksArray(String theHost, Instance theInstance, boolean[] theTasks) {

		remoteHost = Util.StringNew(theHost);
		instance = theInstance;
		// The array is kept by reference, so receiveTask clears entries in the caller's array.
		tasks = theTasks;
		nbTasks = 0;
		position = 0;

		// Calculation of the number of sent tasks to receive
		for (int i = 0; i < theTasks.length; i++)
			if (theTasks[i])
				nbTasks++;
	}

	protected static TasksArray New(String theHost, Instance theInstance,
			boolean[] theTasks) {

		int i = 0;
		// Only an out of memory error counts as a retry
		while (i < 2) {
			try {
				return new TasksArray(theHost, theInstance, theTasks);
			} catch (Exception e) {
				Display.fatal("TasksArray.New", e);
			} catch (OutOfMemoryError e) {
				Util.garbageCollector("TasksArray.New");
				i++;
			} catch (Error e) {
				Display.fatal("TasksArray.New", e);
			}
		}

		Display.fatal("Out of memory on TasksArray.New");
		return null;
	}

	/* Method called when receiving a block */
	protected void receiveTask(int taskNumber) {

		// Assumes taskNumber is in range and still pending. nbTasks is decremented without
		// checking the entry.
		tasks[taskNumber] = false;
		nbTasks--;
	}
}
