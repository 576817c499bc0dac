package calrozo.daemon;

import calrozo.database.Domain;
import calrozo.database.LinkedRecordException;
import calrozo.database.Node;
import calrozo.database.Padlock;
import calrozo.database.User;
import calrozo.network.Config;
import calrozo.network.Message;
import calrozo.util.Context;
import calrozo.util.Display;
import calrozo.util.UDate;
import calrozo.util.Util;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class contains all the model and instance classes of the agent, usable by any
 * thread of this agent. Access on methods which alter the contents of any data structure
 * are protected.<br>
 * <br>
 * There are several queues, used for the scheduling of instances.
 */
public class Memory
{
	// Highest queue index
	protected static final int MAX_QUEUE = 5;

	// Position in the nbInstances and queue fields for the various queue
	protected static final int QUEUE_BACKGROUND = 4;
	/**
	 * Queue indexes run from 0 to MAX_QUEUE. QUEUE_INACTIVE is the highest index and is never
	 * polled by getNextBlock, so instances parked there get no blocks.
	 */
	protected static final int QUEUE_EMERGENCY = 1;
	protected static final int QUEUE_INACTIVE = 5;
	protected static final int QUEUE_SLOW = 3;
	protected static final int QUEUE_STANDARD = 2;
	protected static final int QUEUE_SYSTEM = 0;

	// The priority queues cycle. How many time a queue is called
	// is related to queue priority.
	private static final int[] QUEUES_CYCLE = {QUEUE_EMERGENCY, QUEUE_STANDARD,
		QUEUE_EMERGENCY, QUEUE_SLOW, QUEUE_EMERGENCY, QUEUE_STANDARD, QUEUE_EMERGENCY};

	/**
	 * List of accessor that connected here.
	 */
	protected Vector accessors;

	/**
	 * List of administrators that connected here.
	 */
	protected Vector administrators;

	/**
	 * Date of the instantiation of the agent.
	 */
	protected UDate begin;

	/**
	 * Time in milliseconds spent waiting a block to compute
	 */
	protected long idleTime;

	/**
	 * Table of instances. The key is the hashtable is the identifier
	 * of the instance
	 */
	protected Hashtable instances;

	/**
	 * Table of models. The key is the hashtable is the identifier of the model
	 */
	protected Hashtable models;

	/**
	 * Number of threads in the daemon (access to system ressources)
	 */
	protected int nbThreads;

	/**
	 * The observers connected here
	 */
	protected Vector observers;

	/**
	 * A link to the agent instance.
	 */
	private Daemon daemon;

	/**
	 * Number of instances by queue.
	 */
	private int[] nbInstances;

	/**
	 * Table of correspondence between remote nodes and hashtable of blocks
	 * currently assigned. The key of the hashtable in the remote host is
	 * "identifierofinstance/numberofblock", the value is the block.
	 */
	private Hashtable nodes;

	/**
	 * The queues of the agent. There is one circular list for each level of priority
	 */
	private Instance[] queue;

	/**
	 * Which queue is elected
	 */
	private int queuePosition;

	/**
	 * Construct
	 * @param theDaemon current instance of agent
	 */
	protected Memory(Daemon theDaemon)
	{
		daemon=theDaemon;
		accessors=new Vector();
		administrators=new Vector();
		begin=UDate.Now();
		idleTime=0;
		instances=new Hashtable();
		models=new Hashtable();
		nbThreads=0;
		nodes=new Hashtable();
		observers=new Vector();
		// Both arrays have MAX_QUEUE+1 slots (six), so every queue constant from 0 to 5 is a valid
		// index.
		nbInstances=new int[MAX_QUEUE+1];
		queue=new Instance[MAX_QUEUE+1];
		// Starts at -1 so the first increment in getNextBlock selects entry 0 of QUEUES_CYCLE. The
		// position persists between calls, so the rotation continues where it left off.
		queuePosition=-1;
		for (int i=0;i<MAX_QUEUE+1;i++)
		{
			nbInstances[i]=0;
			queue[i]=null;
		}
	}

	/**
	 * Account idle time
	 * @param length computing time elapsed
	 */
	protected void addIdleTime(long length)
	{
		// Elapsed time is shared across all threads: 3000 ms with 3 threads adds 1000. nbThreads
		// must be non-zero here, because integer division by zero throws ArithmeticException.
		idleTime+=length/nbThreads;
		Stream.statistics(null);
	}

	/**
	 * Add instance in the system
	 * @param instance the instance
	 */
	protected void addInstance(Instance instance)
	{
		addInstance(instance,false);
	}

	/**
	 * Add instance in the system.
	 * @param instance the instance
	 * @param reload indicates this instance was reloaded
	 */
	protected void addInstance(Instance instance, boolean reload)
	{
		synchronized (this)
		{
			// Each queue is a circular doubly linked list whose head is queue[n]. A lone member
			// must have next and prev pointing to itself, so an instance must arrive already
			// self-linked.
			instances.put(new String(instance.iid),instance);
			nbInstances[instance.queue]++;
			if (queue[instance.queue]==null) queue[instance.queue]=instance;
			else
			{
				// Inserting just before the head places the instance at the tail of the ring, so
				// it is served last in the current round.
				instance.next=queue[instance.queue];
				instance.prev=queue[instance.queue].prev;
				queue[instance.queue].prev.next=instance;
				queue[instance.queue].prev=instance;
			}
		}
		// Only a fresh addition creates a padlock; a reloaded instance skips this step.
		if (!reload) addInstancePadlock(instance);
		Stream.addInstance(instance);
	}

	/**
	 * Add model in the system
	 * @param model the model
	 */
	protected void addTemplate(Model model)
	{
		synchronized (this) {models.put(new String(model.template.getPublicName()),model);}
		addTemplatePadlock(model);
		Stream.addTemplate(model);
	}

	/**
	 * Change queue of the selected instance. If the new queue is inactive,
	 * the instance was properly suspended.
	 * @param instance the instance
	 * @param newQueue the new queue position
	 */
	protected void changeQueue(Instance instance, int newQueue)
	{
		// An out-of-range queue number is ignored silently and leaves the instance where it is.
		if (newQueue<0 || newQueue>MAX_QUEUE) return;
		synchronized (this)
		{
			nbInstances[instance.queue]--;
			// If the instance is the head, the head moves to the next member. If the head is still
			// this instance, it was the only member and the queue becomes empty.
			if (queue[instance.queue]==instance) queue[instance.queue]=instance.next;
			if (queue[instance.queue]==instance) queue[instance.queue]=null;
			instance.next.prev=instance.prev;
			instance.prev.next=instance.next;
			// Self-linking after the unlink is required so the insertion below forms a valid
			// one-member ring when the target queue is empty.
			instance.prev=instance;
			instance.next=instance;
			instance.queue=newQueue;
			nbInstances[instance.queue]++;
			if (queue[instance.queue]==null) queue[instance.queue]=instance;
			else
			{
				instance.next=queue[instance.queue];
				instance.prev=queue[instance.queue].prev;
				queue[instance.queue].prev.next=instance;
				queue[instance.queue].prev=instance;
			}
		}
	}

	/**
	 * Clean the list of instances in inactive queue; each directory corresponding to
	 * and instance who doesn't exist anymore is removed
	 */
	protected void cleanInstanceList()
	{
		// The count is read before the loop because deleteInstance decrements it during iteration.
		int nb=nbInstances[QUEUE_INACTIVE];
		for (int i=0;i<nb;i++)
		{
			// deleteInstance also moves the queue head to the next member, so the next iteration
			// sees a different instance.
			if (queue[QUEUE_INACTIVE].status()==-2) deleteInstance(queue[QUEUE_INACTIVE]);
			else
			if (queue[QUEUE_INACTIVE].status()==3)
			{
				// An instance with status 3 is kept only while its result file exists. Otherwise
				// it is also dropped from Global.
				File file=Context.getResultFile(queue[QUEUE_INACTIVE].iid);
				if (!file.exists())
				{
					Global.delInstance(queue[QUEUE_INACTIVE].iid);
					deleteInstance(queue[QUEUE_INACTIVE]);
				}
				else queue[QUEUE_INACTIVE]=queue[QUEUE_INACTIVE].next;
			}
			else queue[QUEUE_INACTIVE]=queue[QUEUE_INACTIVE].next;
		}
	}

	/**
	 * Delete the instance from the system
	 * @param instance the instance
	 */
	protected void deleteInstance(Instance instance)
	{
		synchronized (this)
		{
			instances.remove(instance.iid);
			nbInstances[instance.queue]--;
			if (queue[instance.queue]==instance) queue[instance.queue]=instance.next;
			if (queue[instance.queue]==instance) queue[instance.queue]=null;
			instance.next.prev=instance.prev;
			instance.prev.next=instance.next;
			instance.prev=null;
			instance.next=null;
			instance.deleteClasses();
			Context.deleteInstance(instance.iid);
		}
		// Padlock removal and the stream notification run after the monitor is released.
		delInstancePadlock(instance);
		Stream.delInstance(instance);
	}

	/**
	 * Delete the node and the list of tasks assigned here
	 * @param remoteHost is the host suspected to be down
	 */
	protected void deleteNode(String remoteHost)
	{
		synchronized (this)
		{
			Enumeration enumeration;
			enumeration=models.elements();
			while (enumeration.hasMoreElements())
			{
				Model model=(Model)enumeration.nextElement();
				// The host is dropped from the producer list of every model, even when it has no
				// tasks registered here.
				model.producers.remove(remoteHost);
			}
			// Remove all allocated tasks
			Hashtable node = (Hashtable)nodes.get(remoteHost);
			// Returning inside the synchronized block releases the monitor. A host with no
			// registered tasks has nothing further to reset.
			if (node==null) return;
			nodes.remove(remoteHost);
			enumeration=node.elements();
			while (enumeration.hasMoreElements())
			{
				Task task=(Task)enumeration.nextElement();
				// Every block assigned to the lost host is set to state -1 on its instance.
				task.instance.setBlock(task.block,(byte)-1,null);
			}
		}
	}

	/**
	 * Delete the model from the system
	 * @param model the model
	 */
	protected void deleteTemplate(Model model)
	{
		synchronized (this) {models.remove(model.template.getPublicName());}
		delUserPadlock(model.template.getPublicName());
		Stream.delTemplate(model);
	}

	/**
	 * Get current instance
	 * @param identifier unique instance identifier
	 * @return instance or null if it unknown
	 */
	protected Instance getInstance(String identifier)
	{
		return (Instance) instances.get(identifier);
	}

	/**
	 * Get a block :<br>
	 * Task depend from the queue level. Previous queue have more chance to be elected than
	 * following. Queue regularly have change priority for task attributin.
	 * @return a block or null if no block was found
	 */
	protected synchronized Task getNextBlock()
	{
		Task task=null;
		int i;
		// Check good policy
		boolean acceptGlobal=false;
		boolean acceptLocal=false;
		// Domain acceptNodes is the default for both flags. A node record for this agent's own
		// address overrides both.
		Domain domain=daemon.database.domains.getDomain("Grid5K");
		if (domain!=null)
		{
			acceptLocal=domain.acceptNodes;
			acceptGlobal=domain.acceptNodes;
		}
		Node node=daemon.database.nodes.getNode(Config.getAddress(),"Grid5K");
		if (node!=null)
		{
			acceptLocal=node.acceptLocal;
			acceptGlobal=node.acceptGlobal;
		}
		// First check system queue
		task=getNextBlock(QUEUE_SYSTEM,false,acceptGlobal,acceptLocal);
		if (task!=null) return task;
		// Check other priority queues
		i=0;
		// One pass of QUEUES_CYCLE covers seven slots: emergency 4, standard 2, slow 1. This gives
		// those queues a 4:2:1 share of the turns.
		while (task==null && i<QUEUES_CYCLE.length)
		{
			queuePosition=(queuePosition+1) % QUEUES_CYCLE.length;
			task=getNextBlock(QUEUES_CYCLE[queuePosition],false,acceptGlobal,acceptLocal);
			i++;
		}
		if (task!=null) return task;
		// Check backgroud queue
		task=getNextBlock(QUEUE_BACKGROUND,false,acceptGlobal,acceptLocal);
		if (task!=null) return task;
		// If block still not found, check all queue with allow block race.
		task=getNextBlock(QUEUE_SYSTEM,true,acceptGlobal,acceptLocal);
		if (task!=null) return task;
		// Check other priority queue
		i=0;
		while (task==null && i<QUEUES_CYCLE.length)
		{
			queuePosition=(queuePosition+1) % QUEUES_CYCLE.length;
			task=getNextBlock(QUEUES_CYCLE[queuePosition],true,acceptGlobal,acceptLocal);
			i++;
		}
		if (task!=null) return task;
		// Check background queue.
		return getNextBlock(QUEUE_BACKGROUND,true,acceptGlobal,acceptLocal);
	}

	/**
	 * Register a block as assigned here
	 * @param remoteHost name of the remote host
	 * @param instance instance producing the block
	 * @param block block to produce
	 */
	protected void registerBlock(String remoteHost, Instance instance, int block)
	{
		synchronized (this)
		{
			Hashtable node = (Hashtable)nodes.get(remoteHost);
			if (node==null)
			{
				node=Util.HashtableNew();
				nodes.put(new String(remoteHost), node);
			}
			// The key is the instance id, a slash, and the block number; block 7 of instance X is
			// "X/7". unregisterBlock builds the same form.
			node.put(new String(instance.iid+"/"+block),Task.New(instance, block));
		}
	}

	/**
	 * Send to all accessors
	 * @param message to send
	 */
	protected void sendAccessors(Message message)
	{
		// The index advances only after a successful send. On failure the entry is removed, and
		// the next accessor shifts into index i.
		for (int i=0;i<accessors.size();)
		try
		{
			daemon.send((String)accessors.elementAt(i),message);
			i++;
		}
		catch (Exception err)
		{
			Display.info("Connection lost with accessor "+(String)accessors.elementAt(i)+".");
			accessors.remove(i);
		}
	}

	/**
	 * Send to all administrators
	 * @param message to send
	 */
	protected void sendAdministrators(Message message)
	{
		for (int i=0;i<administrators.size();)
		try
		{
			daemon.send((String)administrators.elementAt(i),message);
			i++;
		}
		catch (Exception err)
		{
			Display.info("Connection lost with administrator "+(String)administrators.elementAt(i)+".");
			administrators.remove(i);
		}
	}

	/**
	 * Send to all observers
	 * @param message to send
	 */
	protected void sendObservers(Message message)
	{
		// Send failures are ignored here. Each Observer thread removes itself when its own update
		// fails.
		for (int i=0;i<observers.size();i++)
		try
		{
			daemon.send(((Observer)observers.elementAt(i)).observer,message);
		}
		catch (Exception err) {};
	}

	/**
	 * Unregister a block as assigned here
	 * @param remoteHost name of the remote host
	 * @param instance instance producing the block
	 * @param block block to produce
	 */
	protected void unregisterBlock(String remoteHost, String instance, int block)
	{
		synchronized(this)
		{
			Hashtable node = (Hashtable)nodes.get(remoteHost);
			if (node!=null) node.remove(new String(instance+"/"+block));
		}
	}

	/**
	 * Add a padlock to an instance
	 * @param instance new instance
	 */
	private void addInstancePadlock(Instance instance)
	{
		// No padlock
		if (instance.mode==5) return;
		int i=0;
		// Get node name of the requester
		String theNode;
		// Only the host part before the first ':' is kept: "host:port" gives "host".
		if (instance.requester.indexOf(":")<0) theNode=new String(instance.requester);
		else theNode=new String(instance.requester.substring(0,instance.requester.indexOf(":")));
		// Compute instance description
		String theDescription=new String(instance.className);
		// The length is tested before each append, so the description can end up longer than 128
		// characters.
		while (theDescription.length()<128 && i<instance.args.length)
			theDescription+=" "+instance.args[i++];
		addUserPadlock(instance.iid,instance.userName,theNode,theDescription);
	}

	/**
	 * Add a padlock to a template
	 * @param model the model
	 */
	private void addTemplatePadlock(Model model)
	{
		String theUser;
		String theNode;
		// An owner of the form "user@host:port" gives user "user" and node "host". Without '@' the
		// node name is empty.
		if (model.modelOwner.indexOf("@")<0) {theUser=new String(model.modelOwner);theNode=new String("");}
		else
		{
			theUser=new String(model.modelOwner.substring(0,model.modelOwner.indexOf("@")));
			theNode=new String(model.modelOwner.substring(model.modelOwner.indexOf("@")+1));
		}
		if (theNode.indexOf(":")>=0) theNode=new String(theNode.substring(0,theNode.indexOf(":")));
		addUserPadlock(model.template.getPublicName(),theUser,theNode,"User template");
	}

	/**
	 * Add a padlock
	 * @param thePadlock identifier of the padlock
	 * @param theUser user name
	 * @param theNode node name
	 * @param theDescription padlock description
	 */
	private void addUserPadlock(String thePadlock, String theUser, String theNode, String theDescription)
	{
		try
		{
			// All record creation here is in the fixed domain. A missing domain throws at
			// domain.name and ends in the warning below.
			Domain domain=daemon.database.domains.get("Grid5K");
			Node node=daemon.database.nodes.getNode(theNode,domain.name);
			if (node==null)
			{
				// A missing node or user is created only when the domain accepts them. Otherwise
				// LinkedRecordException aborts padlock creation.
				if (!domain.acceptNodes) throw new LinkedRecordException();
				node=daemon.database.nodes.add(theNode, domain.name, domain.acceptUsers,
					domain.acceptPadlocks, domain.acceptPadlocks, theNode, 0);
				Stream.addRecord(node.toString());
			}
			User user=daemon.database.users.getUser(theUser,theNode,domain.name);
			if (user==null)
			{
				if (!domain.acceptUsers) throw new LinkedRecordException();
				user=daemon.database.users.add(theUser, theNode, domain.name, true);
				Stream.addRecord(user.toString());
			}
			// Each record created here is published through Stream.addRecord. Any failure is only
			// logged and never reaches the caller.
			Padlock padlock=daemon.database.padlocks.add(new Padlock(thePadlock,
				domain.name, false, User.code(theUser, Node.code(theNode, domain.name)),
				false, true, theDescription));
			Stream.addRecord(padlock.toString());
		}
		catch (Exception err)
		{
			Display.warning("Unable to register padlock "+thePadlock+": "+err.getMessage());
		}
	}

	/**
	 * Delete a padlock from an instance
	 * @param instance deleted instance
	 */
	private void delInstancePadlock(Instance instance)
	{
		// No padlock
		if (instance.mode==5) return;
		delUserPadlock(instance.iid);
	}

	/**
	 * Delete a padlock
	 * @param thePadlock identifier of the padlock
	 */
	private void delUserPadlock(String thePadlock)
	{
		// Any exception during lookup or removal is logged as a warning and not propagated.
		try
		{
			Domain domain=daemon.database.domains.get("Grid5K");
			Padlock padlock=daemon.database.padlocks.get(thePadlock,domain.name);
			daemon.database.padlocks.remove(padlock);
			Stream.delRecord(padlock.toString());
		}
		catch (Exception err)
		{
			Display.warning("Unable to unregister padlock "+thePadlock+": "+err.getMessage());
		}
	}

	/**
	 * Get a block from a specific queue.
	 * @param queueNumber the number of the queue
	 * @param acceptRace indicates if raced block are allowed
	 * @param acceptGlobal indicates if outside instance accepted
	 * @param acceptLocal indicates if local instance accepted
	 * @return a block or null if no block was found
	 */
	private Task getNextBlock(int queueNumber, boolean acceptRace, boolean acceptGlobal, boolean acceptLocal)
	{
		synchronized (this)
		{
			if (queue[queueNumber]==null) return null;
			// Find the next activable instance of the queue
			Instance inst = queue[queueNumber];
			// The head moves past the last served instance before searching, so instances in a
			// queue are served round-robin.
			queue[queueNumber]=queue[queueNumber].next;
			while (!queue[queueNumber].isActivable(acceptGlobal,acceptLocal) && queue[queueNumber]!=inst) queue[queueNumber]=queue[queueNumber].next;
			// The search loop can stop back at the starting instance without finding an activable
			// one, so activability is tested again.
			if (!queue[queueNumber].isActivable(acceptGlobal,acceptLocal)) return null;

			// Get timer
			long b=System.currentTimeMillis();

			// Get next block
			int numBlock=queue[queueNumber].getNextBlock(acceptRace);
			// Time spent searching is charged to the instance even when no block is returned.
			queue[queueNumber].addLength(System.currentTimeMillis()-b);
			// A negative number means the instance had no block to hand out.
			if (numBlock<0) return null;
			Task task=Task.New(queue[queueNumber],numBlock);
			return task;
		}
	}
}
