/*
 * Builds typed protocol messages and delivers them either to groups of connected clients
 * (administrators, observers, accessors) through memory, or to one host through daemon. Each
 * message is created with its numeric type code, then fields are appended in a fixed order that a
 * reader must consume in the same order. Most broadcast methods return before building anything
 * when the target group is empty. The static daemon and memory fields are shared by all methods,
 * and each method uses at least one of them, so both must be assigned before any method is called.
 */
package calrozo.daemon;

import calrozo.database.Database;
import calrozo.database.Node;
import calrozo.network.Config;
import calrozo.network.Message;
import calrozo.util.Display;
import calrozo.util.UDate;

import java.net.UnknownHostException;
import java.util.Enumeration;

public class Stream {

	/**
	 * Message type codes run from 301 to 317, one per message kind, numbered in the alphabetical
	 * order of their names.
	 */
	public static final int ADD_INSTANCE = 301;

	public static final int ADD_NODE = 302;

	public static final int ADD_PRODUCER = 303;

	public static final int ADD_RECORD = 304;

	public static final int ADD_TEMPLATE = 305;

	public static final int BLOCK_STATUS = 306;

	public static final int DEL_INSTANCE = 307;

	public static final int DEL_PRODUCER = 308;

	public static final int DEL_RECORD = 309;

	public static final int DEL_TEMPLATE = 310;

	public static final int INFORMATION = 311;

	public static final int REMOVE_INSTANCE = 312;

	public static final int REMOVE_NODE = 313;

	public static final int SET_BLOCK = 314;

	public static final int STATISTICS = 315;

	public static final int TOPOLOGY = 316;

	public static final int UPD_RECORD = 317;

	/**
	 * Sentinel int that closes the variable-length instance list in information; ThreadSend also
	 * writes it after its block entries.
	 */
	public static final int END_LIST = -5698;

	/**
	 * Shared static references; while null, any method that uses them throws NullPointerException.
	 */
	protected static Daemon daemon = null;

	protected static Memory memory = null;

	/* Sending the ADD_INSTANCE message to all administrators */
	protected static void addInstance(Instance instance) {

		// Returning early means no message is built when nobody would receive it.
		if (memory.administrators.isEmpty())
			return;

		Message msg = Message.New(ADD_INSTANCE);

		msg.addString(instance.iid);
		msg.addString(instance.className);
		msg.addObject(instance.args);
		msg.addByte(instance.mode);

		// For mode 13, sending min and max number of blocks
		if (instance.mode == 13) {
			msg.addInt(instance.minBlocks);
			msg.addInt(instance.maxBlocks);
		} else
			msg.addInt(instance.getNbBlocks());

		// Sender identity is sent as a single string, user name and requester joined by "@".
		msg.addString(instance.userName + "@" + instance.requester);
		msg.addObject(instance.begin);
		msg.addInt(instance.queue);

		memory.sendAdministrators(msg);
	}

	/* Sending the ADD_PRODUCER message to all administrators */
	protected static void addProducer(Model model, String producer) {

		if (memory.administrators.isEmpty())
			return;

		Message msg = Message.New(ADD_PRODUCER);

		msg.addString(model.template.getPublicName());
		msg.addString(producer);

		memory.sendAdministrators(msg);
	}

	/*
	 * Sending the ADD_NODE message to observers and administrators, and the
	 * ADD_RECORD message to all accessors
	 */
	protected static void addRecord(String theRecord) {

		// The record is parsed only to decide whether an ADD_NODE also goes out; accessors always
		// get the raw string below.
		Object record = Database.scanRecord(theRecord);

		// The same message goes to observers and administrators when either group is non-empty.
		if (record instanceof Node
				&& (!memory.observers.isEmpty() || !memory.administrators
						.isEmpty())) {
			Message msg = Message.New(ADD_NODE);

			msg.addString(((Node) record).name);
			msg.addString(((Node) record).alias);

			memory.sendObservers(msg);
			memory.sendAdministrators(msg);
		}

		// ADD_RECORD is sent whether or not the record parsed as a Node.
		if (memory.accessors.isEmpty())
			return;
		Message msg = Message.New(ADD_RECORD);

		msg.addString(theRecord);
		memory.sendAccessors(msg);
	}

	/* Sending the ADD_TEMPLATE message to all administrators */
	protected static void addTemplate(Model model) {

		if (memory.administrators.isEmpty())
			return;

		Message msg = Message.New(ADD_TEMPLATE);

		msg.addString(model.template.getPublicName());
		msg.addInt(model.template.getMinBlocks());
		msg.addInt(model.template.getMaxBlocks());
		msg.addBoolean(model.template.isStatic());
		msg.addString(model.modelOwner);

		memory.sendAdministrators(msg);
	}

	/* Sending a BLOCK_STATUS message to all administrators */
	protected static void blockStatus(Instance instance, int block) {

		if (memory.administrators.isEmpty())
			return;

		Message msg = Message.New(BLOCK_STATUS);

		msg.addString(instance.iid);
		msg.addInt(block);
		// Carries both the status of the one block and the overall status of the instance,
		// followed by the local length.
		msg.addByte(instance.getBlockStatus(block));
		msg.addByte(instance.status());
		msg.addLong(instance.localLength);

		memory.sendAdministrators(msg);
	}

	protected static void delInstance(Instance instance) {

		// Unlike most broadcasts here, this one reaches observers as well as administrators, so it
		// returns only when both groups are empty.
		if (memory.administrators.isEmpty() && memory.observers.isEmpty())
			return;

		Message msg = Message.New(DEL_INSTANCE);

		msg.addString(instance.iid);

		memory.sendAdministrators(msg);
		memory.sendObservers(msg);
	}

	protected static void delProducer(Model model, String producer) {

		if (memory.administrators.isEmpty())
			return;

		Message msg = Message.New(DEL_PRODUCER);

		msg.addString(model.template.getPublicName());
		msg.addString(producer);

		memory.sendAdministrators(msg);
	}

	protected static void delRecord(String record) {

		if (memory.accessors.isEmpty())
			return;

		Message msg = Message.New(DEL_RECORD);

		msg.addString(record);

		memory.sendAccessors(msg);
	}

	protected static void delTemplate(Model model) {

		if (memory.administrators.isEmpty())
			return;

		Message msg = Message.New(DEL_TEMPLATE);

		msg.addString(model.template.getPublicName());

		memory.sendAdministrators(msg);
	}

	/*
	 * Answering to an administrator's client that asks for information on the
	 * daemon.
	 */
	protected static void information(String host) throws UnknownHostException {

		// done stays true unless sending fails; it drives the exception thrown at the end.
		boolean acceptGlobal = false, acceptLocal = false, acceptUsers = false, done = true;
		// When no node matches this host, all three accept flags are reported as false.
		Node node = daemon.database.nodes.getNode(Config.getAddress(),
				"Grid5K");

		if (node != null) {
			acceptLocal = node.acceptLocal;
			acceptGlobal = node.acceptGlobal;
			acceptUsers = node.acceptUsers;
		}

		Message msg = Message.New(INFORMATION);

		msg.addString(System.getProperty("os.arch") + "/"
				+ System.getProperty("os.name") + " "
				+ System.getProperty("os.version"));

		msg.addString(System.getProperty("java.version") + " (VM "
				+ System.getProperty("java.vm.version") + ")");

		msg.addInt(memory.nbThreads);
		msg.addBoolean(acceptLocal);
		msg.addBoolean(acceptGlobal);
		msg.addBoolean(acceptUsers);
		msg.addObject(memory.begin);
		msg.addObject(UDate.Now());

		// With more than one router the second entry is reported; otherwise the local host name is
		// sent.
		if (daemon.routers.size() > 1)
			msg.addString((String) daemon.routers.elementAt(1));
		else
			msg.addString(daemon.localHost);

		msg.addLong(memory.idleTime);

		/* Adding information on instances */
		Enumeration enumeration = memory.instances.keys();
		// Keys for which getInstance returns null add nothing to the message.
		while (enumeration.hasMoreElements()) {
			Instance inst = memory.getInstance((String) enumeration
					.nextElement());

			if (inst != null) {
				// Entries are variable length: mode 13 adds two ints after the mode byte, and
				// status 3 or -2 adds the end date after the begin date.
				msg.addInt(inst.getNbBlocks());
				msg.addString(inst.iid);
				msg.addString(inst.className);
				msg.addObject(inst.args);
				msg.addByte(inst.mode);

				if (inst.mode == 13) {
					msg.addInt(inst.minBlocks);
					msg.addInt(inst.maxBlocks);
				}

				msg.addString(inst.userName + "@" + inst.requester);
				msg.addByte(inst.status());
				msg.addInt(inst.queue);
				// Completed blocks are derived as total minus blocks still to do, e.g. 10 blocks
				// with 4 left to do gives 6.
				msg.addInt(inst.getNbBlocks() - inst.getBlocksToDo());
				msg.addObject(inst.begin);

				if (inst.status() == 3
						|| inst.status() == -2)
					msg.addObject(inst.end);

				msg.addInt(inst.nbLocal);
				msg.addInt(inst.nbDuplicate);
				msg.addLong(inst.localLength);
			}
		}

		/* End of messages. Sending the message */
		msg.addInt(END_LIST);

		// Any failure while sending is reported to the caller as an UnknownHostException naming
		// the host.
		try {
			daemon.send(host, msg);
		} catch (Exception e) {
			done = false;
		}

		if (!done)
			throw new UnknownHostException(host);
	}

	/* Sending a REMOVE_INSTANCE message to a client */
	protected static void removeInstance(Instance instance, String methode,
			String message) {

		// Sent straight to the instance's requester, with no group check; the text combines method
		// and message as "method: message".
		Message msg = Message.New(REMOVE_INSTANCE);

		msg.addString(instance.iid);
		msg.addString(methode + ": " + message);

		// A failed send is ignored.
		try {
			daemon.send(instance.requester, msg);
		} catch (Exception e) {
		}
	}

	/* Sending a REMOVE_NODE message to all observers */
	protected static void removeNode(String remoteHost) {

		// Only observers receive REMOVE_NODE.
		if (memory.observers.isEmpty())
			return;

		Message msg = Message.New(REMOVE_NODE);

		msg.addString(remoteHost);

		memory.sendObservers(msg);
	}

	/* Sending a SET_BLOCK message to the requester of the instance */
	protected static void setBlock(Instance instance, int blockNumber,
			String result) {

		// Delivers one block result directly to the requester of the instance.
		Message msg = Message.New(SET_BLOCK);

		msg.addString(instance.iid);
		msg.addInt(blockNumber);
		msg.addString(result);

		try {
			daemon.send(instance.requester, msg);
		} catch (Exception e) {
			// On a failed send the instance is aborted only when blocks remain to be done and its
			// status is 2; otherwise the failure is ignored.
			if ((instance.getBlocksToDo() > 0)
					&& (instance.status() == 2)) {
				Display
						.info("Instance " + instance.iid
								+ ": contact lost with " + instance.requester
								+ ".");
				instance.abort();
			}
		}
	}

	/* Sending the STATISTICS message to all administrators */
	protected static void statistics(Instance instance) {

		if (memory.administrators.isEmpty())
			return;

		Message msg = Message.New(STATISTICS);

		// Idle time is always the first field, whether or not an instance is given.
		msg.addLong(memory.idleTime);

		// With a null instance only an empty string follows the idle time, which lets a reader
		// tell the two layouts apart.
		if (instance != null) {
			msg.addString(instance.iid);
			msg.addInt(instance.queue);
			msg.addInt(instance.nbLocal);
			msg.addInt(instance.nbDuplicate);
			msg.addByte(instance.status());

			// The end date is included only for status 3 or -2, matching the layout used in
			// information.
			if (instance.status() == 3
					|| instance.status() == -2)
				msg.addObject(instance.end);

			msg.addLong(instance.localLength);
		} else
			msg.addString("");

		memory.sendAdministrators(msg);
	}

	/* Sending the TOPOLOGY message to all administrators */
	protected static void topology() {

		if (memory.administrators.isEmpty())
			return;

		Message msg = Message.New(TOPOLOGY);

		// The router count comes first, so the reader knows how many strings follow.
		msg.addInt(daemon.routers.size());

		for (int i = 0; i < daemon.routers.size(); i++)
			msg.addString((String) daemon.routers.elementAt(i));

		memory.sendAdministrators(msg);
	}

	/* Sending the UPD_RECORD message to all accessors */
	protected static void updRecord(String record) {

		// Returns early so no message is built when there are no accessors.
		if (memory.accessors.isEmpty())
			return;

		Message msg = Message.New(UPD_RECORD);

		msg.addString(record);

		memory.sendAccessors(msg);
	}
}
