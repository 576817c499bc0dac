/*
 * Low-priority daemon thread that streams the block states and results of an instance to remote
 * hosts. add queues a TasksArray, but only for mode 3 instances whose status is not -2. run takes
 * the first queued entry and packs up to 32 flagged blocks into a message of type 1003, closed by
 * Stream.END_LIST. It sends that message and drops the entry once its count of blocks left to send
 * reaches zero. When the queue is empty, run polls every 200 ms.
 */
package calrozo.daemon;

import calrozo.network.Message;
import calrozo.util.Display;
import calrozo.util.Util;

import java.util.Vector;

public class ThreadSend extends Thread {

	private static final int TASKS_PER_MSG = 32;

	private Daemon daemon;

	private Vector toSend;

	protected ThreadSend(Daemon theDaemon) {

		daemon = theDaemon;
		setDaemon(true);
		setPriority(Thread.MIN_PRIORITY);
		toSend = new Vector();
		start();
	}

	public void run() {

		TasksArray t;
		Message msg;
		boolean running = true;
		int inMessage;

		Display.log("ThreadSend is running");

		while (running) {

			if (!toSend.isEmpty()) {
				t = (TasksArray) toSend.firstElement();

				if (t.position == 0) {
					Display.info("Sending " + t.instance.iid + " to "
							+ t.remoteHost);
				}

				// A position past the last block is reset to 0, so the scan wraps around to blocks
				// that are still flagged.
				if (t.position >= t.instance.getNbBlocks())
					t.position = 0;

				msg = Message.New(1003);
				msg.addString(t.instance.iid);
				inMessage = 0;

				// Loop send
				while ((t.position < t.instance.getNbBlocks())
						&& (inMessage < TASKS_PER_MSG)) {
					// Blocks with status -4 or -1 are skipped but stay flagged, so the entry
					// remains queued until they can be sent.
					if (t.tasks[t.position]
							&& (t.instance.getBlockStatus(t.position) != -4)
							&& (t.instance.getBlockStatus(t.position) != -1)) {

						msg.addInt(t.position);
						t.nbTasks--;
						t.tasks[t.position] = false;

						if (t.instance.getBlockStatus(t.position) == -2) {
							msg.addByte((byte) -3);
						} else if (t.instance.getBlockStatus(t.position) == 1) {
							msg.addByte((byte) 2);
						} else {
							msg.addByte(t.instance.getBlockStatus(t.position));
						}

						/* if finished, add the result */
						if (t.instance.getBlockStatus(t.position) == 1
								|| t.instance.getBlockStatus(t.position) == 2)
							msg.addString(t.instance.blockResult[t.position]);
						inMessage++;
					}
					t.position++;
				}

				msg.addInt(Stream.END_LIST);

				try {
					daemon.send(t.remoteHost, msg);
				} catch (Exception e) {
					// On a failed send the position moves past the end and the count is set to
					// zero, so the entry is removed just below.
					t.position = t.instance.getNbBlocks() + 1;
					t.nbTasks = 0;
				}
				if (t.nbTasks == 0) {
					Display.info("End of sending " + t.instance.iid + " to "
							+ t.remoteHost);
					/* remove this entry */
					toSend.remove(0);
				}
			} else {
				/* wait for an entry */
				Util.sleep(200);
			}
		}
		Display.log("     ThreadSend interrupted");
	}

	protected void add(String host, Instance instance, boolean[] tasksToSend) {
		TasksArray t;
		if ((instance.mode == 3)
				&& (instance.status() != -2)) {

			t = TasksArray.New(host, instance, tasksToSend);
			this.toSend.add(t);
		}
	}
}
