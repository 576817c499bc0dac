package calrozo.daemon;

import calrozo.SharedObject;
import calrozo.network.Config;
import calrozo.network.Message;
import calrozo.network.Satellite;
import calrozo.util.Context;
import calrozo.util.Display;
import calrozo.util.OutStream;
import calrozo.util.Util;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

/**
 * SBProgram Class
 * <p>
 */

public class SBProgram extends Satellite {

    //  -------------------------------------------------------------
    //  -------------------------------------------------------------
    // A  t  t  r  i  b  u  t  e  s
    //  -------------------------------------------------------------
    //  -------------------------------------------------------------

    protected Program program;
    // thread access
    protected int blocksToDo;
    // local attributes
    private int nbBlock;
    /**
     * Sized by nbArgs and filled by 513 messages. Entries never set stay null.
     */
    private String[] args;
    /**
     * One flag per block, indexed 0 to nbBlocks-1. Once a flag is true, that block is neither
     * counted nor sent again.
     */
    private boolean[] blockFinished;
    /**
     * Milliseconds spent since the last report. It is added to outgoing 502, 504, 509, 514 and 519
     * messages and reset after most of them.
     */
    private long localLength;
    private String className;
    private String iid;
    // for user interface
    private Serializable finalResult;
    // file for exchanged blocks
    private OutStream blocksStream;
    // tracing file for user interface and console
    private PrintWriter fileLog;
    // shared memory
    private Hashtable sharedMemory;
    // available program ?
    private boolean ready;
    // pending duplex messages before ready
    private Vector pending;
    /**
     * Running worker threads keyed by block number, with -1 for the initializer.
     */
    private Hashtable threads = new Hashtable();

    //  -------------------------------------------------------------
    //  -------------------------------------------------------------
    //  S  t  a  r  t    m  e  t  h  o  d
    //  -------------------------------------------------------------
    //  -------------------------------------------------------------

    private SBProgram(String theDeamon, String theIdentifier, String mainClass, int nbBlocks, int nbArgs) {
        super(theDeamon, theIdentifier);
        // Both helper classes reach the program through these statics, so they must be set before
        // the first 507 or 517 message creates a thread. A second instance in the same JVM would
        // replace them.
        SBInitialize.sbProgram = this;
        SBProduce.sbProgram = this;
        // set parameters
        className = new String(mainClass);
        iid = new String(theIdentifier);
        nbBlock = nbBlocks;
        args = new String[nbArgs];
        // stdout already points to stdout.log here, because execute redirects it before
        // constructing.
        System.out.println("args construit : " + nbArgs + " elements.");
        // set local attributes
        blocksToDo = nbBlock;
        blockFinished = new boolean[nbBlock];
        for (int i = 0; i < nbBlock; i++) {
            blockFinished[i] = false;
        }
        fileLog = null;
        finalResult = null;
        localLength = 0;
        blocksStream = null;
        ready = false;
        sharedMemory = null;
        program = null;
        pending = new Vector();

    }

    /**
     * Called by reflection from SBLoader, so the six parameter types must stay as they are.
     * Streams are redirected before the instance is built so that its output lands in the log
     * files. If a file cannot be opened, the original stream stays.
     */
    public static void execute(String baseDir, String mainClass, String daemon, String identifier, int nbBlocks, int nbArgs) {
        // set base directory
        Context.setBaseHome(baseDir);
        // start garbage collector control
        Util.initGarbageCollector();
        // set log file
        Display.setLogFile(baseDir + Config.getSep() + identifier + Config.getSep() + "sandbox.log");
        // redirect stdout and stderr
        try {
            System.setOut(new PrintStream(new FileOutputStream(baseDir + Config.getSep() +
                    identifier + Config.getSep() + "stdout.log")));
        } catch (java.lang.Exception exc) {
        }
        try {
            System.setErr(new PrintStream(new FileOutputStream(baseDir + Config.getSep() +
                    identifier + Config.getSep() + "stderr.log")));
        } catch (java.lang.Exception exc) {
        }

        // create instance
        new SBProgram(daemon, identifier, mainClass, nbBlocks, nbArgs);
    }

    //  -------------------------------------------------------------
    //  -------------------------------------------------------------
    // U  s  e  r    m  e  t  h  o  d  s
    //  -------------------------------------------------------------
    //  -------------------------------------------------------------

    protected void connectionLost() {
        Display.fatal("Connection lost with local daemon.");
    }

    protected void deleteThread(int numTask) {
        threads.remove(new Integer(numTask));
    }

    /**
     * Runs once the last block is done and always ends the process. A distributed program
     * finalizes producer and consumer and sends its result as 514. Otherwise only the producer is
     * finalized and 519 is sent. interrupt never returns, so the lines after each catch run only
     * on success.
     */
    protected void finalizeApplication() {
        long begin = System.currentTimeMillis();
        if (program.isDistributed()) {
            // distributed application
            if (fileLog != null) {
                fileLog.println("---------------------------------------------------");
                fileLog.println(Util.getDateLong() + ": finalizing result.");
            }
            try {
                // finalize producer
                program.finalizeProducer();
                // finalize consumer
                finalResult = program.finalizeConsumer();
                // set result
                synchronized (program) {
                    program.setAccumulator(finalResult);
                }
            } catch (java.lang.Exception exc) {
                // application interrupted
                localLength += (System.currentTimeMillis() - begin);
                interrupt("finalizeApplication", exc.getMessage(), localLength);
            } catch (java.lang.Error err) {
                // application interrupted
                localLength += (System.currentTimeMillis() - begin);
                interrupt("finalizeApplication", err.getMessage(), localLength);
            }
            // normal termination
            if (fileLog != null) {
                fileLog.println(Util.getDateLong() + ": result computed.");
                fileLog.flush();
            }
            // close files
            try {
                fileLog.close();
                // The catch also absorbs a null blocksStream left by a failed makeBlockfile.
                blocksStream.close();
            } catch (java.lang.Exception exc) {
            }
            blocksStream = null;
            fileLog = null;
            localLength += System.currentTimeMillis() - begin;
            // send result
            sendSetResult(finalResult, finalResult.toString(), localLength);
            // reset length
            localLength = 0;
        } else {
            // non distributed program
            try {
                // finalize producer
                program.finalizeProducer();
            } catch (java.lang.Exception exc) {
                // application interrupted
                localLength += (System.currentTimeMillis() - begin);
                interrupt("finalizeApplication", exc.getMessage(), localLength);
            } catch (java.lang.Error err) {
                // application interrupted
                localLength += (System.currentTimeMillis() - begin);
                interrupt("finalizeApplication", err.getMessage(), localLength);
            }
            // normal termination
            localLength += (System.currentTimeMillis() - begin);
            // send stop message
            sendStop(localLength);
            // reset length
            localLength = 0;
        }
        // wait before exiting
        try {
            // Leaves time for the last message to go out before exit, as interrupt does.
            Thread.sleep(1000); // 1 second
        } catch (java.lang.Exception exc) {
        }
        System.exit(0);
    }

    /**
     * Runs on the SBInitialize thread after a 507 message. The program is configured before shared
     * memory is applied, and ready is raised only after 509 is sent. Queued messages are then
     * replayed. Any failure ends the process through interrupt.
     */
    protected void initializeApplication() {
        long begin = System.currentTimeMillis();
        try {
            // delete individual files
            Context.deleteFiles(iid);
            // make logfile
            makeLogfile();
            // load class
            Object obj = Class.forName(className).newInstance();
            // cast object to program
            program = Program.New((Component) obj);
            // set local sandbox
            program.setSBProgram(this);
            // set inside a node
            program.setInNode();
            // set identifier of the application
            program.setIdentifier(iid);
            // set arguments for the user program
            program.setArgs(args);
            // set template
            program.setTemplate(program.template());
            // set number of blocks
            program.setNumberOfBlocks(nbBlock);
            // set precedence
            int[][] pre = program.buildPrecedence();
            // initialize shared memory
            SharedObject[] so = program.sharedMemory();
            // check shared memory
            if (sharedMemory != null && so != null) {
                // set values from the received shared memory
                for (int i = 0; i < so.length; i++) {
                    // check if variable is in hashtable
                    Serializable obj2 = (Serializable) sharedMemory.get(so[i].getName());
                    // Names missing from the received table keep the program's own defaults.
                    if (obj2 != null) {
                        // set shared value
                        so[i].setValue(obj2);
                    }
                }
            }
            else {
                // Without a table from a 516 message, this node announces its own defaults
                // instead. A null array sends nothing.
                sendSharedMemory(so);
            }
            // set shared variables in program
            program.setSharedMemory(so);
            // initialize consumer
            if (program.isDistributed()) {
                // Only distributed programs keep an accumulator, seeded by the consumer.
                program.setAccumulator(program.initializeConsumer());
            }
            // initialize producer
            program.initializeProducer();
            // initialize block file stream
            makeBlockfile();
            // send ready
            localLength += (System.currentTimeMillis() - begin);
            // The 509 message carries the elapsed setup time and the precedence table from
            // buildPrecedence.
            sendReady(localLength, pre);
            localLength = 0;
            // program is now ready
            synchronized (pending) {
                ready = true;
            }
            // process pending messages
            for (int i = 0; i < pending.size(); i++) {
                Message msg = (Message) pending.elementAt(i);
                Display.log("Processing pending message " + msg.msgType());
                // Replays, in arrival order, messages queued while program was null and external
                // and received blocks queued until ready. Now that both conditions hold, handlers no longer
                // queue.
                processMessage(msg);
            }
            pending.clear();
        } catch (java.lang.Exception exc) {
            // application interrupted
            localLength += (System.currentTimeMillis() - begin);
            interrupt("initializeApplication", exc.getMessage(), localLength);
        } catch (java.lang.Error err) {
            // application interrupted
            localLength += (System.currentTimeMillis() - begin);
            interrupt("initializeApplication", err.getMessage(), localLength);
        }
    }

    /**
     * Sends type 504 with the method name, the message text or "<null>", and the elapsed time. It
     * waits 1 s for the message to go out, then exits, so callers never continue past it.
     */
    protected void interrupt(String methode, String message, long length) {
        Message msg = Message.New(504);
        msg.addString(methode);
        if (message != null) {
            msg.addString(message);
        } else {
            msg.addString("<null>");
        }
        msg.addLong(length);
        send(msg);
        Util.sleep(1000); // 1s to send last message !
        //terminate sandbox
        System.exit(0);
    }

    /**
     * Dispatches duplex messages from the daemon. 511, 515, 517 and 518 are queued while
     * program is null, and 505 and 510 are queued until ready. 513 and 516 are applied at once, and 507
     * starts initialization.
     */
    protected void processMessage(Message message) {
        System.out.println("processMessage message: " + message.msgType());
        int type = message.msgType();
        switch (type) {
            case 505:
                // set external block
                processExternalBlock(message);
                break;
            case 507:
                // initialize application.
                processInitialize();
                break;
            case 510:
                // received block
                processReceivedBlock(message);
                break;
            case 511:
                // received message
                processReceivedMessage(message);
                break;
            case 513:
                // set argument
                processSetArg(message);
                break;
            case 515:
                // set a shared variable value
                processSetShared(message);
                break;
            case 516:
                // shared memory: names and values
                processSharedMemory(message);
                break;
            case 517:
                // start block, computing another block.
                processStartBlock(message);
                break;
            case 518:
                // start critical section
                processStartCritical(message);
                break;
            default:
                // unknown message type
                Display.error("Unknown duplex message type " + type);     
        }
    }

    /**
     * Called on an SBProduce thread. It polls every 250 ms until initializeApplication has
     * finished. A missing log file only skips the log line.
     */
    protected Serializable produceBlock(int blockNumber) throws java.lang.Exception, java.lang.Error {
        // wait until program is ready
        while (!ready) {
            Util.sleep(250);
        }
        try {
            // log block in progress
            fileLog.println(Util.getDateLong() + ": starting block " + blockNumber + ".");
            fileLog.flush();
        } catch (java.lang.Exception exc) {
        }
        return program.produceBlock(blockNumber);
    }

    //  -------------------------------------------------------------
    //  -------------------------------------------------------------
    // M  e  s  s  a  g  e  s     S  e  n  t (to the daemon node)
    //  -------------------------------------------------------------
    //  -------------------------------------------------------------

    protected void sendBroadcast(Serializable message) {
        Message msg = Message.New(501);
        msg.addStringObject(message);
        send(msg);
    }

    protected void sendEnterCritical(String section, int sequence) {
        Message msg = Message.New(503);
        msg.addString(section);
        msg.addInt(sequence);
        send(msg);
    }

    /**
     * Layout is segment, block, count of segment names, then the names. A null segs is sent as
     * count 0.
     */
    protected void sendGetBlock(String segment, int block, String[] segs) {
        Message msg = Message.New(506);
        msg.addString(segment);
        msg.addInt(block);
        // check segments
        if (segs == null) {
            msg.addInt(0);
        } else {
            msg.addInt(segs.length);
            for (int i = 0; i < segs.length; i++) {
                msg.addString(segs[i]);
            }
        }
        send(msg);
    }

    protected void sendMultiBlocks(int first, int last, Serializable value) {
        Message msg = Message.New(508);
        msg.addInt(first);
        msg.addInt(last);
        msg.addStringObject(value);
        send(msg);
    }

    protected void sendReady(long length, int[][] pre) {
        Message msg = Message.New(509);
        msg.addLong(length);
        // send precedence
        msg.addObject(pre);
        send(msg);
    }

    protected void sendRelease(String section) {
        Message msg = Message.New(512);
        msg.addString(section);
        send(msg);
    }

    protected void sendSetResult(Serializable result, String stringResult, long length) {
        Message msg = Message.New(514);
        msg.addStringObject(result);
        msg.addString(stringResult);
        msg.addLong(length);
        send(msg);
    }

    protected void sendSetShared(String name, Serializable value) {
        // Same layout that processSetShared reads: name, then value.
        Message msg = Message.New(515);
        msg.addString(name);
        msg.addStringObject(value);
        send(msg);
    }

    /**
     * Layout read back by processSharedMemory: a count, then name and value pairs.
     */
    protected void sendSharedMemory(SharedObject[] so) {
        if (so == null) {
            return;
        }
        Message msg = Message.New(516);
        // number of shared objects
        msg.addInt(so.length);
        // name and value
        for (int i = 0; i < so.length; i++) {
            msg.addString(so[i].getName());
            msg.addStringObject(so[i].getValue());
        }
        // send
        send(msg);
    }

    protected void sendStop(long length) {
        Message msg = Message.New(519);
        msg.addLong(length);
        send(msg);
    }

    //  -------------------------------------------------------------
    //  -------------------------------------------------------------
    // M  e  s  s  a  g  e  s     P  r  o  c  e  s  s  e  d
    //  -------------------------------------------------------------
    //  -------------------------------------------------------------

    protected synchronized void setBlock(int blockNumber, Serializable result, boolean computed) {
        // set block as finished
        if (!program.isSender() && !blockFinished[blockNumber]) {
            // Each block is counted once, and only on non-sender nodes. A block both computed and
            // received, or received twice, lowers blocksToDo once. On a sender the count never
            // changes.
            blocksToDo -= 1;
        }
        blockFinished[blockNumber] = true;
        try {
            // log block finished
            if (computed) {
                fileLog.println(Util.getDateLong() + ": block " + blockNumber + " finished.");
            } else {
                fileLog.println(Util.getDateLong() + ": block " + blockNumber + " received.");
            }
            // Log failures, including a missing log file, are ignored.
            fileLog.flush();
        } catch (java.lang.Exception exc) {
        }
        // consume block if necessary
        if (!program.isDistributed()) {
            // Non-distributed programs neither consume blocks nor write the blocks file.
            return;
        }
        try {
            // consumeBlock runs under program.nodeAccess, so accumulator updates are serialized.
            synchronized (program.nodeAccess) {
                // execute consumeBlock
                program.setAccumulator(program.consumeBlock(blockNumber, result));
            }
            // write block in blocks file
            blocksStream.newMessage("block");
            // Appends a "block" record: number, then result. Failures, including a missing stream,
            // are ignored.
            blocksStream.addInt(blockNumber);
            blocksStream.addStringObject(result);
            blocksStream.send();
        } catch (java.lang.Exception exc) {
        }
    }

    /**
     * Called by SBProduce after computing a block. A block already set, for example one received
     * from another node, is dropped without sending. The ready wait holds this object's monitor,
     * so setBlock callers wait as well.
     */
    protected synchronized void setComputedBlock(int blockNumber, Serializable result, long begin) {
        // check if available program
        while (!ready) {
            Util.sleep(250);
        }
        // check if block already finished
        if (blockFinished[blockNumber]) {
            return;
        }
        // set block
        setBlock(blockNumber, result, true);
        // compute length
        localLength += (System.currentTimeMillis() - begin);
        // send block
        Message msg = Message.New(502);
        // Layout is block number, result, then the time accumulated since the last report.
        msg.addInt(blockNumber);
        msg.addStringObject(result);
        msg.addLong(localLength);
        // send
        send(msg);
        // reset length
        localLength = 0;
        // finalize application if the last block
        try {
            // finalizeApplication exits the process, so after the last block nothing past this
            // point runs.
            if (!program.isSender() && blocksToDo == 0) {
                // terminate application
                finalizeApplication();
            }
        } catch (java.lang.Exception exc) {
        }
    }

    //  -------------------------------------------------------------
    //  -------------------------------------------------------------
    // P  r  i  v  a  t  e     m  e  t  h  o  d  s
    //  -------------------------------------------------------------
    //  -------------------------------------------------------------

    private void makeBlockfile() {
        // check distributed program
        if (!program.isDistributed()) {
            return;
        }
        try {
            // Writes the header record "application": class name, argument count, the arguments,
            // then block count. If the file cannot be opened, blocksStream stays null.
            blocksStream = OutStream.New(new FileOutputStream(Context.getBlocksFile(iid)));
            // write class name and args
            blocksStream.newMessage("application");
            blocksStream.addString(className);
            blocksStream.addInt(args.length);
            for (int i = 0; i < args.length; i++) {
                blocksStream.addString(args[i]);
            }
            blocksStream.addInt(nbBlock);
            blocksStream.send();
        } catch (java.lang.Exception exc) {
        }
    }

    private void makeLogfile() {
        try {
            // If the file cannot be opened, fileLog stays null and block logging is skipped. Only
            // arguments received before initialization are listed.
            fileLog = new PrintWriter(new FileOutputStream(Context.getLogFile(iid)));
            fileLog.println("Instance name: " + iid);
            fileLog.println("Class name: " + className);
            fileLog.println("Number of blocks: " + nbBlock);
            fileLog.print("Args:");
            for (int i = 0; i < args.length; i++) {
                fileLog.print(" " + args[i]);
            }
            fileLog.println();
            fileLog.println("Launch date: " + Util.getDateLong());
            fileLog.println("---------------------------------------------------");
            fileLog.flush();
        } catch (java.lang.Exception exc) {
        }
    }

    private void processExternalBlock(Message message) {
        // queue the message until program is ready
        synchronized (pending) {
            if (!ready) {
                // Like the received-block handler, and unlike the others, this one queues until
                // ready rather than only while program is null.
                pending.add(message.Clone());
                return;
            }
        }
        try {
            String segment = message.getString();
            int block = message.getInt();
            Serializable sConst = message.getStringObject();
            // set external block
            program.setExternalBlock(segment, block, sConst);
        } catch (java.lang.Exception exc) {
            // error setting external block
            Display.error("externalBlock", exc);
        }
    }

    private void processInitialize() {
        // Key -1 marks the initializer, and SBInitialize removes it when done.
        threads.put(new Integer(-1), SBInitialize.New());
    }

    private void processReceivedBlock(Message message) {
        // check if program is ready
        synchronized (pending) {
            if (!ready) {
                pending.add(message.Clone());
                return;
            }
        }
        try {
            final int block = message.getInt();
            final Serializable result = message.getStringObject();
            // block already finished ?
            if (blockFinished[block]) {
                // A block already finished is ignored, so duplicates have no effect.
                return;
            }

            // set block result
            program.setBlockResult(block, result);

            // set block in a new thread
            final Thread thNewThread = new Thread() {
                int numBlock = block;
                Serializable res = result;

                public void run() {
                    Display.log("SBProgram.ThreadSetBlock  started");

                    synchronized (SBProgram.this) {
                        setBlock(numBlock, res, false);
                        // check number of blocks remaining
                        try {
                            // Same last-block check as in setComputedBlock.
                            if (!program.isSender() && blocksToDo == 0) {
                                // terminate
                                finalizeApplication();
                            }
                        } catch (java.lang.Exception exc) {
                        }
                    }
                    Display.log("     SBProgram.ThreadSetBlock  stopped");
                }
            };
            // setBlock is synchronized, so it runs on its own daemon thread and this handler
            // returns at once. setBlockResult above still runs on the calling thread.
            thNewThread.setDaemon(true);
            thNewThread.start();
        } catch (java.lang.Exception exc) {
            // error setting block
            Display.error("receivedBlock", exc);
        }
        
    }

    private void processReceivedMessage(Message message) {
        // check if member is running
        if (program == null) {
            pending.add(message.Clone());
            return;
        }
        try {
            Serializable msg = message.getStringObject();
            program.receivedMessage(msg);
        } catch (java.lang.Exception exc) {
            // error in received message
            Display.error("receivedMessage", exc);
        }
    }

    private void processSetArg(Message message) {
        try {
            int number = message.getInt();
            String value = message.getString();
            System.out.println("processSetArg : number = "+number);
            if(value==null)
                System.out.println("processSetArg : value = NULL");
            if(args==null)
                System.out.println("processSetArg : args = NULL");
            // Not queued, since args exists from construction. An index outside 0 to nbArgs-1 is
            // caught and logged.
            args[number] = value;
        } catch (java.lang.Exception exc) {
            // error setting arguments
            Display.error("setArg", exc);
        }
    }

    private void processSetShared(Message message) {
        // check if member is running
        if (program == null) {
            pending.add(message.Clone());
            return;
        }
        try {
            String name = message.getString();
            Serializable value = message.getStringObject();
            // set shared value
            program.setSharedValue(name, value);
        } catch (java.lang.Exception exc) {
            // error setting shared
            Display.error("setShared", exc);
        }
    }

    private void processSharedMemory(Message message) {
        try {
            // get number of shared objects
            int nbShared = message.getInt();
            // A new table replaces any earlier one. It takes effect only if it arrives before
            // initializeApplication reads it.
            sharedMemory = new Hashtable();
            for (int i = 0; i < nbShared; i++) {
                String name = message.getString();
                Serializable value = message.getStringObject();
                sharedMemory.put(name, value);
            }
        } catch (java.lang.Exception exc) {
            // error setting initialize shared objects
            Display.error("processSharedMemory", exc);
        }
    }

    private void processStartBlock(Message message) {
        // check if member is running
        if (program == null) {
            pending.add(message.Clone());
            return;
        }
        try {
            int block = message.getInt();
            // compute block in a new thread
            threads.put(new Integer(block), SBProduce.New(block));
        } catch (java.lang.Exception exc) {
            // error start block
            Display.error("startBlock", exc);
        }
    }

    private void processStartCritical(Message message) {
        // check if member is running
        if (program == null) {
            pending.add(message.Clone());
            return;
        }
        try {
            int sequence = message.getInt();
            program.startCritical(sequence);
        } catch (java.lang.Exception exc) {
            // error in start critical
            Display.error("startCritical", exc);
        }
    }

}
