/*
 * Tracks one job split into numbered blocks: a status and a result per block, an execution order,
 * the classes registered under the job's iid, and the job's overall status. setNbBlocks sizes the
 * arrays and shuffles the order; setReady then reorders them by dependency. getNextBlock hands out
 * block numbers. setBlock records each block's status changes and counts down blocksToDo, and
 * completion moves the instance to queue 5 through daemon.memory. When mode is 3, status and
 * result are written to files instead of being streamed. Code that takes both locks takes
 * daemon.memory before the instance.
 */
package calrozo.daemon;

import calrozo.network.Config;
import calrozo.util.Context;
import calrozo.util.Display;
import calrozo.util.InStream;
import calrozo.util.Loader;
import calrozo.util.OutStream;
import calrozo.util.UDate;
import calrozo.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This class hold every information related to an instance.
 */
public class Instance implements Comparable {
    /**
     * Shared by every instance and used for the memory queues, the usage database, latency and the
     * router list, so it must be assigned before abort, defineBlock, initializeInstance, setBlock,
     * setFinalResult or displayBlock run.
     */
    protected static Daemon daemon;
    protected String iid;

    /**
     * Names registered with Context for this iid; addClass keeps each name once, and deleteClasses
     * unregisters every entry.
     */
    private Vector classTable;
    /**
     * Null until setArgs runs; initializeInstance, and setStatus when mode is 3, both read
     * args.length.
     */
    protected String[] args;
    private String stringArgs;
    /**
     * Grows through addLength and defineBlock.
     */
    protected long localLength;
    /**
     * Incremented in setBlock whenever a block moves to status 1.
     */
    protected int nbLocal;
    /**
     * Counts blocks that reached status 1 after already being at status 2.
     */
    protected int nbDuplicate;

    protected String className;
    protected String userName;
    protected String requester;

    /* Blocks informations */
    private int blocksToDo;
    /**
     * A null entry means no result yet, and computeBlock polls until it is non-null. abort and
     * interruptInstance replace the nulls with "" to release those waits.
     */
    protected String[] blockResult;
    private int nbBlocks;
    /**
     * predecessor[b] lists the block numbers that must be at status 1 or 2 before block b is
     * ready.
     */
    private int[][] predecessor;
    /**
     * Every block starts at -1. getNextBlock hands out -1 blocks first and -3 or -4 blocks only in
     * its race pass. blockReady treats 1 and 2 as done.
     */
    private byte[] blockStatus;
    /**
     * A permutation of the block numbers, walked by the currentBlock cursor in getNextBlock.
     */
    private int[] order;
    private int currentBlock;

    /* Status */
    private byte status;
    /**
     * Starts at 2 and is written into the status file when mode is 3.
     */
    protected int queue;
    protected UDate begin;
    protected UDate end;

    /* Result */
    private String finalResult;
    private String stringResult;

    /* SharedVariables */
    protected String[][] sharedVariable;

    protected String modelName;

    /* Linked list */
    protected Instance prev;
    protected Instance next;

    /**
     * Constructor
     */
    private Instance(String theIid) {
        iid = Util.StringNew(theIid);
        begin = UDate.Now();
        classTable = Util.VectorNew();
        args = null;
        blockResult = null;
        blockStatus = null;
        blocksToDo = 0;
        className = "";
        currentBlock = 0;
        end = null;
        finalResult = null;
        localLength = 0;
        minBlocks = 0;
        maxBlocks = 0;
        // mode is set before setStatus runs below, because setStatus reads it; with mode 0 no
        // status file is written.
        mode = 0;
        modelName = "";
        nbBlocks = 0;
        nbDuplicate = 0;
        nbLocal = 0;
        // A new instance forms a one-element circular list, with prev and next both pointing to
        // itself.
        next = this;
        order = null;
        predecessor = null;
        prev = this;
        queue = 2;
        userName = "";
        requester = "";
        sharedVariable = null;
        setStatus((byte) 0);
        stringArgs = "";
        stringResult = null;
    }

    /**
     * Compares instances by iid.
     */
    public int compareTo(Object rhs) {
	// Anything that is not an Instance sorts before this one; otherwise instances order by the
	// natural string order of their iids.
	if (!(rhs instanceof Instance))
	    return -1;
	return iid.compareTo(((Instance)rhs).iid);
    }

    /**
     * Used to compare two instances.
     */
    public boolean equals(Instance rhs) {
	// The parameter type is Instance, so this overloads Object.equals rather than overriding it;
	// calls that go through equals(Object) compare identity.
	return iid.equals(rhs.iid);
    }

    /**
     * Returns the status of a block, or -4 if it can't be read.
     */
    public byte getBlockStatus(int theBlock) {
        // Any exception, such as an index outside 0..nbBlocks-1 or an array not yet allocated,
        // yields -4.
        try {
            return blockStatus[theBlock];
        } catch (Exception e) {
            return -4;
        }
    }

    public int getBlocksToDo() {
        return blocksToDo;
    }

    public int getNbBlocks() {
        return nbBlocks;
    }

    /**
     * Creates an instance, retrying after a garbage collection when memory runs out.
     */
    protected static Instance New(String theIid) {
	// Only an OutOfMemoryError advances the counter, after a garbage collection, so construction
	// is tried at most twice for memory. Other throwables go to Display.fatal without counting.
	int i = 0;
	while (i < 2)
	    try {
		return new Instance(theIid);
	    } catch(Exception e) {
		Display.fatal("Instance.New", e);
	    } catch(OutOfMemoryError e) {
		Util.garbageCollector("Instance.New");
		i++;
	    } catch(Error e) {
		Display.fatal("Instance.New", e);
	    }
	Display.fatal("Out of memory on Instance.New");
	return null;
    }

    /**
     * Kills an instance.
     */
    protected boolean abort() {
	// Only statuses 2, 0, 1 and -1 can be aborted; an instance already at -2 or 3 returns false.
	if (status != 2 &&
	    status != 0 &&
	    status != 1 &&
	    status != -1)
        return false;
	end = UDate.Now();
	setStatus((byte) -2);
	// Moves the instance to queue 5, the same queue completion uses.
	daemon.memory.changeQueue(this, 5);
	// Filling the missing results with "" ends any computeBlock loop still waiting on them.
	for (int i = 0; i < nbBlocks; i++)
	    if (blockResult[i] == null)
		blockResult[i] = "";
	Display.info("Instance " + iid + " aborted.");
	Stream.statistics(this);
	return true;
    }

    /**
     * Add the class to the execution context associated to the instance.
     */
    protected synchronized boolean addClass(String name, byte[] data, boolean isMain) {
        // The bytecode is registered with Context first; the name is added to classTable only if
        // it is not already listed.
        if (!Context.registerClass(iid, name, data))
            return false;
        if (!classTable.contains(name) && !classTable.add(Util.StringNew(name)))
            return false;
	if (isMain)
	    className = Util.StringNew(name.replace('/', '.'));
        return true;
    }

    /**
     * Add the length of the code dedicated to a block.
     */
    protected void addLength(long length) {
	localLength += length;
	Stream.statistics(this);
    }

    /**
     * Returns if a block is ready, dependencies are satisfied.
     */
    protected boolean blockReady(int blockNumber) {
	// A block whose predecessor list is empty is always ready.
	if (predecessor[blockNumber].length == 0)
	    return true;
	for (int i = 0; i < predecessor[blockNumber].length; i++)
        if (blockStatus[predecessor[blockNumber][i]] != 1 &&
	    blockStatus[predecessor[blockNumber][i]] != 2)
            return false;
	return true;
    }

    /**
     * Compute a block, asking for the result.
     */
    protected String computeBlock(int blockNumber) {
	try {
	    // Duplex is asked to start the block, then the method polls every 500 ms until a result is
	    // filled in. Any throwable interrupts the instance and returns null.
	    Duplex.startBlock(iid, blockNumber);
	    while (blockResult[blockNumber] == null)
            Util.sleep(500);
	    return blockResult[blockNumber];
	} catch (Exception e) {
        interruptInstance("computeBlock", e.toString());
	} catch (Error e) {
        interruptInstance("computeBlock", e.toString());
	}
	return null;
    }

    /**
     * Define the result for a block.
     */
    protected void defineBlock(int blockNumber, String result, long length) {
	// Storing the result releases the computeBlock loop polling this slot.
	blockResult[blockNumber] = result;
	localLength += length;
	// Usage is keyed as user@host, where host is the requester up to its last ':'. For example,
	// user "bob" and requester "node:4000" give "bob@node". A requester without ':' makes
	// substring throw.
	daemon.database.usages.addLength(userName + "@" +
					 requester.substring(0, requester.lastIndexOf(':')),
					 className,
					 length);
    }

    /**
     * Deletes every loaded class for this instance.
     */
    protected void deleteClasses() {
	// Unregisters each class name from Context for this iid, then empties the table.
	Enumeration enumeration = classTable.elements();
	while (enumeration.hasMoreElements())
	    Context.unregisterClass(iid, (String)enumeration.nextElement());
	classTable.removeAllElements();
    }

    /**
     * Returns the arguments used for this instance.
     */
    protected String getArgs() {
		return stringArgs;
    }

    /**
     * Retrieve blocks saved in file.
     */
    protected String[] getBlocks() {
	// Slots stay null for blocks the file does not contain. A missing file, a wrong message type
	// or any exception returns the slots filled so far.
	String[] result = new String[nbBlocks];
	for (int i = 0; i < nbBlocks; i++)
	    result[i] = null;
	try {
	    File file = Context.getBlocksFile(iid);
	    if (!file.exists())
		return (result);
	    InStream in = InStream.New(new FileInputStream(file));
	    // The first message must arrive within 1000 ms.
	    if (!in.waitMessage(1000)) {
		in.close();
		return (result);
	    }
	    if (!in.getType().equals("application")) {
		in.close();
		return (result);
	    }
	    // These reads skip the header fields of the "application" message: a string, a count n, n
	    // strings and an int.
	    in.getString();
	    int n = in.getInt();
	    for (int i = 0; i < n; i++)
		in.getString();
	    in.getInt();
	    while (in.waitMessage()) {
		if (!in.getType().equals("block")) {
		    in.close();
		    return (result);
		}
		// Each "block" message holds a block index and its result. An index out of range lands in
		// the catch and returns the partial array.
		result[in.getInt()] = in.getString();
	    }
	    in.close();
	} catch (Exception e) {
	    return (result);
	}
	return (result);
    }

    /**
     * Returns the class name list.
     */
    protected Enumeration getClassList() {
	return classTable.elements();
    }

    /**
     * Number of classes used by this instance.
     */
    protected int getNbClass() {
	return classTable.size();
    }

    /**
     * Returns the next block number to be treated.
     */
    protected int getNextBlock(boolean acceptRace) {
        // The first call after setReady moves the instance from status 1 to 2.
        synchronized (this) {
            if (status == 1)
                setStatus((byte) 2);
            // The first pass takes the next block in order that has status -1 and is ready. The
            // cursor is not reset between calls, so an unready block passed over is only
            // reconsidered after a call reaches the end and resets currentBlock to 0.
            while (currentBlock < nbBlocks &&
                   (blockStatus[order[currentBlock]] != -1 ||
                    !blockReady(order[currentBlock])))
                currentBlock++;
            if (currentBlock < nbBlocks)
                return (order[currentBlock++]);
            currentBlock = 0;
            if (!acceptRace)
                return (-1);
            // Because && binds tighter than ||, the race pass skips a block when its status is not
            // -1, -3 or -4, or when it is not ready. This lets a block already handed out (-3 or
            // -4) be handed out again.
            while (currentBlock < nbBlocks &&
                   (blockStatus[order[currentBlock]] != -1 &&
                    blockStatus[order[currentBlock]] != -3 &&
                    blockStatus[order[currentBlock]] != -4 ||
                    !blockReady(order[currentBlock])))
                currentBlock++;
            if (currentBlock < nbBlocks)
                return (order[currentBlock++]);
            currentBlock = 0;
            return (-1);
        }
    }

    /**
     * Returns the final result of the instance.
     */
    protected String getStringResult() {
		return stringResult;
    }

    /**
     * Initialize the instance.
     */
    protected void initializeInstance() {
	// Starts a separate JVM running SBLoader with the base home between '+' marks, the main class,
	// the daemon address and port, the iid, the block count and the argument count. It then waits
	// up to 120000 ms for that process to connect before sending arguments, shared variables and
	// the initialize call through Duplex, in that order.
	String cmdLine = new String("java calrozo.daemon.SBLoader +" +
				    Context.getBaseHome() + "+ " +
				    className + " " + Config.getAddressPort() +
				    " " + iid + " " + nbBlocks + " " + args.length);
        try {
            Runtime.getRuntime().exec(cmdLine);
            daemon.waitSatellite(iid, 120000);
            for (int i = 0; i < args.length; i++)
                Duplex.setArg(iid, i, args[i]);
            Duplex.sharedMemory(iid, sharedVariable);
            Duplex.initialize(iid);
        } catch(Exception e) {
            interruptInstance("initializeInstance", e.toString());
        } catch(Error e) {
            interruptInstance("initializeInstance", e.toString());
        }
    }

    /**
     * Interupt the instance when an error occurs.
     */
    protected void interruptInstance(String methode, String message) {
	// Uses the same status guard as abort, but returns silently and leaves the queue unchanged.
	if (status != 2 &&
	    status != 0 &&
	    status != 1 &&
	    status != -1)
	    return;
	end = UDate.Now();
	setStatus((byte) -2);
	for (int i = 0; i < nbBlocks; i++)
	    if (blockResult[i] == null)
		blockResult[i] = "";
	Stream.statistics(this);
	Display.error("Executing " + className + " (" + methode + "): " + message);
	// When mode is 3 the error is only logged, and the instance is not removed through Stream.
	if (mode == 3)
	    return;
	Stream.removeInstance(this, methode, message);
    }

    /**
     * Returns if an instance can launch a block.
     */
    protected boolean isActivable(boolean acceptGlobal, boolean acceptLocal) {
        // Only statuses 1 and 2 can run blocks. Mode 13 never can, modes 6 and 14 need
        // acceptLocal, and modes 7 and 3 need acceptGlobal; any other mode is accepted.
        if (status != 1 && status != 2)
            return (false);
        if (mode == 13)
            return (false);
        if ((mode == 6 || mode == 14) && !acceptLocal)
            return (false);
        if ((mode == 7 || mode == 3) && !acceptGlobal)
            return (false);
        return (true);
    }

    /**
     * Load all classes of a model.
     */
    protected boolean loadClasses(Model model) {
	// A model with no producer classes fails. The class named pClassName becomes the main class.
	// Loading stops at the first failure, and classes added before it stay registered.
	if (model.getProducerNbClass() <= 0)
	    return false;
	Display.info("Loading classes for " + model.pClassName + ".");
	Enumeration enumeration = model.getProducerClassList();
	while (enumeration.hasMoreElements()) {
	    String name = (String)enumeration.nextElement();
	    if (!addClass(name,
			  Context.getClassData(model.pIdentifier, name),
			  name.equals(model.pClassName)))
        return false;
	}
	return true;
    }

    /**
     * Load all classes of the file located in the given directory.
     * @param dir base directory name where files are located
     * @param classes list of classes with same root directory, main class first
     */
    protected boolean loadClasses(String dir, String[] classes) {
        // classes[0] is treated as the main class, and each name is registered in dotted form.
        if (classes.length <= 0)
            return false;
        Display.info("Loading classes for " + dir + Config.getSep() + classes[0] + ".");
        for (int i = 0; i < classes.length; i++) {
            byte[] data = Loader.loadData(dir, classes[i]);
            if (data == null)
                return false;
            if (!addClass(classes[i].replace('/', '.'), data, i == 0))
                return false;
        }
        return true;
    }

    /**
     * Reloads the classes saved in the context of the instance.
     */
    protected boolean reloadClasses(String mainClass) {
        Display.info("Reloading classes for " + mainClass + ".");
        File[] classes = Context.getClasses(iid);
        for (int i = 0; i < classes.length; i++) {
            // The file extension is stripped, so "Main.class" gives "Main". Unlike the other
            // loaders, the name is not converted to dotted form.
            String name = classes[i].getName().substring(0, classes[i].getName().lastIndexOf('.'));
            byte[] data = Loader.loadData(classes[i].getParent(), name);
            if (data == null)
                return false;
            if (!addClass(name, data, name.equals(mainClass)))
                return false;
        }
        return true;
    }

    /**
     * Resumes the instance.
     */
    protected boolean resume() {
	// Only a suspended instance (-1) resumes. It returns to 1 if no block has finished, otherwise
	// to 2; for example, 10 blocks with blocksToDo at 7 resume to 2.
	if (status != -1)
	    return false;
	if (blocksToDo == nbBlocks)
	    setStatus((byte) 1);
	else
	    setStatus((byte) 2);
	Display.info("Instance " + iid + " resumed.");
	Stream.statistics(this);
	return true;
    }

    /**
     * Send the block result to the process which required the execution.
     */
    protected synchronized void sendBlock(int blockNumber, String result) {
        // When mode is 3 nothing is streamed, and an empty result is never sent.
        if (mode == 3)
            return;
        if (!result.equals(""))
            Stream.setBlock(this, blockNumber, result);
    }

    /**
     * Define the arguments used for this instance.
     */
    protected void setArgs(String[] theArgs) {
	// stringArgs joins the arguments with single spaces, so {"a","b"} gives "a b". An empty array
	// leaves stringArgs unchanged.
	args = Util.StringArrayNew(theArgs.length);
	int i;
	for (i = 0; i < theArgs.length; i++)
	    args[i] = theArgs[i];
	if (theArgs.length > 0)
	    stringArgs = new String(theArgs[0]);
	for (i = 1; i < theArgs.length; i++)
	    stringArgs += " " + theArgs[i];
    }

    /**
     * Set the status of a block.
     * @param blockNumber block number
     * @param theStatus new status
     * @param result block result
     */
    protected void setBlock(int blockNumber, byte theStatus, String result) {
	boolean complete = false;
	synchronized (this) {
	// Duplex hears of a status-2 result only when the block is not already at 1 or 2.
	if (theStatus == 2 &&
	    blockStatus[blockNumber] != 1 &&
	    blockStatus[blockNumber] != 2)
	    Duplex.receivedBlock(iid, blockNumber, result);
        // From -1 or -4 any new status is accepted. From -3 only 2, -2 and -1 apply, and -1 resets
        // the cursor so getNextBlock rescans. From -2, both 1 and 2 count as done. From 2, a 1
        // counts as a local duplicate without changing blocksToDo. A block at 1 never changes.
        switch (blockStatus[blockNumber]) {
        case -4:
        case -1:
	    blockStatus[blockNumber] = theStatus;
	    if (theStatus == -2) {
		displayBlock(blockNumber);
		Global.setBlock(iid, blockNumber, (byte) -2, null);
	    }
	    if (theStatus == 2)
		blocksToDo--;
            break;
        case -3:
	    if (theStatus == 2) {
		blockStatus[blockNumber] = theStatus;
		blocksToDo--;
	    }
	    if (theStatus == -2) {
		blockStatus[blockNumber] = theStatus;
		displayBlock(blockNumber);
		Global.setBlock(iid, blockNumber, (byte) -2, null);
	    }
            if (theStatus == -1) {
		blockStatus[blockNumber] = theStatus;
		currentBlock = 0;
            }
            break;
        case -2:
	    if (theStatus == 1) {
		blockStatus[blockNumber] = theStatus;
		blocksToDo--;
		nbLocal++;
		Global.setBlock(iid, blockNumber, (byte) 1, result);
		sendBlock(blockNumber, result);
	    }
	    if (theStatus == 2) {
		blockStatus[blockNumber] = theStatus;
		blocksToDo--;
	    }
            break;
        case 2:
	    if (theStatus == 1) {
		blockStatus[blockNumber] = theStatus;
		nbLocal++;
		nbDuplicate++;
		Global.setBlock(iid, blockNumber, (byte) 1, result);
	    }
	    break;
        }
	if (result != null)
	    blockResult[blockNumber] = result;
	// Completion here happens only while the instance status is still 0; from status 2, completion
	// goes through setFinalResult.
	if (blocksToDo == 0 && status == 0) {
	    setStatus((byte) 3);
	    complete = true;
	}
	// Any block update other than -1 or -4 moves status 1 to 2.
	if (status == 1 &&
	    theStatus != -1 &&
	    theStatus != -4)
	    setStatus((byte) 2);
	Stream.blockStatus(this, blockNumber);
	Stream.statistics(this);
	}
	// The queue changes outside the instance lock: Memory is always locked first.
	if (complete)
	    daemon.memory.changeQueue(this, 5);
    }

    /**
     * Final result is set for the instance.
     */
    protected void setFinalResult(String value, String stringValue) {
	// Only the first non-null value is kept. The check runs outside the locks.
	if (finalResult != null)
	    return;
	// Memory is locked before the instance, in the order getNextBlock takes them.
	synchronized (daemon.memory) {
	synchronized (this) {
	    finalResult = value;
	    stringResult = stringValue;
	    // Only an instance at status 2 completes here; at 1 or -1 the result is stored but the
	    // status stays.
	    if (status == 2) {
		end = UDate.Now();
		setStatus((byte) 3);
		daemon.memory.changeQueue(this, 5);
	    }
	}
	}
	// When mode is 3 the result is saved as a "result" message in the instance's result file
	// instead of being streamed.
	if (mode == 3) {
	    try {
		OutStream stream = OutStream.New(new
		    FileOutputStream(Context.getResultFile(iid)));
		stream.newMessage("result");
		stream.addString(finalResult);
		stream.send();
		stream.close();
	    } catch (Exception e) {
		Display.error("Can't save result for " + iid, e);
	    }
	}
	Stream.statistics(this);
	Display.info("Instance '" + iid + "' completed.");
    }

    /**
     * Define the number of blocks for the instance.
     */
    protected void setNbBlocks(int value) {
	// maxBlocks mirrors nbBlocks. Every block starts at -1 with a null result, and order starts as
	// the identity permutation.
	nbBlocks = value;
	maxBlocks = value;
	blockResult = new String[nbBlocks];
	blockStatus = new byte[nbBlocks];
	blocksToDo = nbBlocks;
	order = new int[nbBlocks];
	for (int i = 0; i < nbBlocks; i++) {
	    blockResult[i] = null;
	    blockStatus[i] = -1;
	    order[i] = i;
	}
	/* Shuffle the execution order */
	for (int i = 0; i < nbBlocks; i++) {
	    // p1 falls in 0..nbBlocks-i-2 and never equals p2, giving a single-cycle shuffle. For 3
	    // blocks: i=0 swaps position 2 with 0 or 1; i=1 swaps 1 with 0; i=2 gives p1=0 and p2=0,
	    // so nothing moves.
	    int p1 = (int)(Math.random() * (nbBlocks - i - 1));
	    int p2 = nbBlocks - i - 1;
	    int tmp = order[p1];
	    order[p1] = order[p2];
	    order[p2] = tmp;
	}
    }

    /**
     * Define the predecessor array and order appropriately.
     */
    protected void setReady(int[][] thePredecessor) {
	// For each position i, the first block from i onward whose predecessors all sit in
	// order[0..i-1] is swapped into i. Example: order [1,0] with block 1 depending on 0 becomes
	// [0,1]. The dependencies must be acyclic; otherwise no block fits, j reaches nbBlocks and the
	// swap indexes past the array.
	predecessor = thePredecessor;
	for (int i = 0; i < nbBlocks; i++) {
	    int j;
	    for (j = i; j < nbBlocks; j++)
		if (wellOrdered(order[j], i))
		    break;
	    if (i != j) {
		int tmp = order[i];
		order[i] = order[j];
		order[j] = tmp;
	    }
	}
	// Only an instance still at 0 becomes runnable (1).
	if (status == 0)
        setStatus((byte) 1);
    }

    /**
     * Sets the requester of the instance.
     */
    protected void setRequester(String value) {
	requester = Util.StringNew(value);
    }

    /**
     * Sets the new status.
     */
    protected void setStatus(byte value) {
	// The status is always stored. Only when mode is 3 is it persisted: -2 and 3 delete the status
	// file, and every other status rewrites it with the instance's fields. Errors are ignored.
	status = value;
	if (mode != 3)
	    return;
	if (status == -2 || status == 3) {
	    try {
		Context.getStatusFile(iid).delete();
	    } catch (Exception e) {
		;
	    }
	    return;
	}
	try {
	    OutStream os = OutStream.New(new
		FileOutputStream(Context.getStatusFile(iid)));
            os.newMessage("status");
	    os.addString(iid);
	    os.addByte(mode);
	    os.addString(userName);
	    os.addString(requester);
	    os.addString(className);
	    os.addInt(args.length);
	    for (int i = 0; i < args.length; i++)
		os.addString(args[i]);
	    os.addInt(nbBlocks);
	    os.addObject(begin);
	    os.addInt(queue);
	    os.addByte(status);
            os.send();
	    os.close();
	} catch (Exception e) {
	    ;
	}
    }

    /**
     * Return the status of current instance.
     */
    protected byte status() {
	return status;
    }

    /**
     * Suspend the instance.
     */
    protected boolean suspend() {
	// Only statuses 1 and 2 can be suspended, to -1.
	if (status != 2 && status != 1)
	    return false;
	setStatus((byte) -1);
	Display.info("Instance " + iid + " suspended.");
	Stream.statistics(this);
	return true;
    }

    /* Private part */

    /*
     * Display status
     */
    private void displayBlock(int blockNumber) {
	// Builds "Starting iid[block] (count/total) [usedKB/totalKB] {latency/routers}", with the
	// numbers zero-padded to the width of the largest value. For example, 120 blocks, block 7 and
	// blocksToDo 118 give "[007] (003/120)".
	String msg = "Starting " + iid + "[";
	String s = nbBlocks + "";
	int i;
	int l = s.length();
	s = blockNumber + "";
	for (i = s.length(); i < l; i++)
	    msg += "0";
    	msg += s + "] (";
	s = nbBlocks - blocksToDo + 1 + "";
	for (i = s.length(); i < l; i++)
	    msg += "0";
	msg += s + "/" + nbBlocks + ") [";
	s = Runtime.getRuntime().totalMemory() / 1024 + "";
	l = s.length();
	s = (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1024 + "";
	for (i = s.length(); i < l; i++)
	    msg += "0";
	msg += s;
	msg += "/" + Runtime.getRuntime().totalMemory() / 1024 + "] {" +
	    daemon.latency + "/" + (daemon.routers).size() + "}";
	Display.info(msg);
    }

    /*
     * Put the block at the right place
     */
    private boolean wellOrdered(int blockNumber, int position) {
	// A null predecessor entry always fits. Otherwise every predecessor must already appear in
	// order[0..position-1].
	if (predecessor[blockNumber] == null)
	    return true;
	for (int i = 0; i < predecessor[blockNumber].length; i++) {
	    boolean valid = false;
	    int j = 0;
	    while (j < position && !valid) {
		if (predecessor[blockNumber][i] == order[j])
		    valid = true;
		else
		    j++;
	    }
	    if (valid == false)
		return (false);
	}
	return (true);
    }

    /* Public part */
    public int minBlocks;
    /**
     * Set to the block count by setNbBlocks.
     */
    public int maxBlocks;
    /**
     * Read by setStatus, isActivable, sendBlock, interruptInstance and setFinalResult; mode 3
     * switches result and status handling to files.
     */
    public byte mode;
}
