package calrozo.daemon;

import calrozo.network.Message;
import calrozo.util.Display;

/**
* Manage all messages from Satellite
*/
public class DuplexMessage {

    private Daemon daemon;
    private Memory memory;

    /**
    * Creates a handler for messages from a Satellite
    * @param theDaemon the daemon link
    */
    protected DuplexMessage( Daemon theDaemon ) {
        daemon = theDaemon;
        memory = daemon.memory;
    }

    /**
    * Parse incoming message from Satellites
    * @param rid the caller rid
    * @param message the message to handle
    */
    protected void process( String rid, Message message ) {
        Instance instance = memory.getInstance(rid);
        if (instance == null) return;

        int type = message.msgType();

        switch (type) {
            case Duplex.BROADCAST:
                processBroadcast(instance, message); break;
            case Duplex.DEFINE_BLOCK:
                processDefineBlock(instance, message); break;
            case Duplex.ENTER_CRITICAL:
                processEnterCritical(instance, message); break;
            case Duplex.ERROR:
                processError(instance, message); break;
            case Duplex.GET_BLOCK:
                processGetBlock(instance, message); break;
            case Duplex.MULTI_BLOCKS:
                processMultiBlocks(instance, message); break;
            case Duplex.READY:
                processReady(instance, message); break;
            case Duplex.RELEASE:
                processRelease(message); break;
            case Duplex.SET_RESULT:
                processSetResult(instance, message); break;
            case Duplex.SET_SHARED:
                processSetShared(instance, message); break;
            case Duplex.SHARED_MEMORY:
                processSharedMemory(instance, message); break;
            case Duplex.STOP:
                processStop(instance, message); break;

            default:
                Display.error( "Unknown duplex message type " + type );
                break;
        }
    }

    /**
    * Handle a BROADCAST message
    * @param instance the caller Instance
    * @param message message to parse
    */
    private void processBroadcast(Instance instance, Message message) {
        try {
            String theMsg = message.getString();

            Global.broadcast( instance.iid, theMsg );
        }
        catch (Exception e) {
            Display.error("processBroadcast", e);
        }
    }

    /**
    * Handle a DEFINE_BLOCK message
    * @param instance the caller Instance
    * @param message message to parse
    */
    private void processDefineBlock(Instance instance, Message message) {
        try {
            int bN = message.getInt();
            String rH = message.getString();
            long length = message.getLong();

            instance.defineBlock(bN, rH, length);
        }
        catch (Exception e) {
            Display.error("processDefineBlock", e);
        }
    }

    /**
    * Handle a ENTER_CRITICAL message
    * @param instance the caller Instance
    * @param message message to parse
    */
    private void processEnterCritical(Instance instance, Message message) {
        try {
            String randid = message.getString();
            int criticalNb = message.getInt();

            daemon.enterCritical( instance.iid, randid, criticalNb );
        }
        catch (Exception e) {
            Display.error("processEnterCritical", e);
        }
    }

    /**
    * Handle a ERROR message
    * @param instance the caller Instance
    * @param message message to parse
    */
    private void processError(Instance instance, Message message) {
        try {
            String method = message.getString();
            String errorMsg = message.getString();
            long length = message.getLong();

            instance.interruptInstance( method, errorMsg );
            instance.addLength(length);
        }
        catch (Exception e) {
            Display.error("processError", e);
        }
    }

    /**
    * Handle a GET_BLOCK message
    * @param instance the caller Instance
    * @param message message to parse
    */
    private void processGetBlock(Instance instance, Message message) {
        try {
            String segment = message.getString();
            int blockNumber = message.getInt();
            String[] Ags = new String[ message.getInt() ];
            for (int i = 0; i < Ags.length; i++) {
                Ags[i] = message.getString();
            }

            daemon.threadServer.createRequest(instance, segment, blockNumber, Ags);
        }
        catch (Exception e) {
            Display.error("processGetBlock", e);
        }
    }

    /**
    * Handle a MULTI_BLOCKS message
    * @param instance the caller Instance
    * @param message message to parse
    */
    private void processMultiBlocks(Instance instance, Message message) {
        try {
            int fromB = message.getInt();
            int toB = message.getInt();
            String resultHost = message.getString();

            if (fromB >= 0 && toB < instance.getNbBlocks()) {
                Global.multiBlocks(instance.iid, fromB, toB, resultHost);

                for (int i = fromB; i <= toB; i++)
                    instance.setBlock(i, (byte) 2, resultHost);
            }
        }
        catch (Exception e) {
            Display.error("processMultiBlocks", e);
        }
    }

    /**
    * Handle a READY message
    * @param instance the caller Instance
    * @param message message to parse
    */
    private void processReady(Instance instance, Message message) {
        try {
            long length = message.getLong();
            int blockDep[][] = (int[][]) message.getObject();

            instance.setReady(blockDep);
            instance.addLength(length);
        }
        catch (Exception e) {
            Display.error("processReady", e);
        }
    }

    /**
    * Handle a RELEASE message
    * @param message message to parse
    */
    private void processRelease(Message message) {
        try {
            String randid = message.getString();

            daemon.exitCritical(randid);
        }
        catch (Exception e) {
            Display.error("processRelease", e);
        }
    }

    /**
    * Handle a SET_RESULT message
    * @param instance the caller Instance
    * @param message message to parse
    */
    private void processSetResult(Instance instance, Message message) {
        try {
            String method = message.getString();
            String literalResult = message.getString();
            long length = message.getLong();

            instance.setFinalResult(method, literalResult);
            instance.addLength(length);
        }
        catch (Exception e) {
            Display.error("processSetResult", e);
        }
    }

    /**
    * Handle a setShared message
    * @param instance the caller Instance
    * @param message message to parse
    */
    private void processSetShared(Instance instance, Message message) {
        try {
            String sMemName = message.getString();
            String sMemValue = message.getString();

            for (int i = 0; i < instance.sharedVariable.length; i++)
                if (instance.sharedVariable[i][0].equals(sMemName)) {
                    instance.sharedVariable[i][1] = sMemValue;
                    i = instance.sharedVariable.length;
                }
            Global.setShared( instance.iid, sMemName, sMemValue );
        }
        catch (Exception e) {
            Display.error("processSetShared", e);
        }
    }

    /**
    * Handle a SHARED_MEMORY message
    * @param instance the caller Instance
    * @param message message to parse
    */
    private void processSharedMemory(Instance instance, Message message) {
        try {
            int xN = message.getInt();

            instance.sharedVariable = new String[xN][2];

            for (int i = 0; i < xN; i++) {
                instance.sharedVariable[i][0] = message.getString();
                instance.sharedVariable[i][1] = message.getString();
            }
        }
        catch (Exception e) {
            Display.error("processSharedMemory", e);
        }
    }

    /**
    * Handle a STOP message
    * @param instance the caller Instance
    * @param message message to parse
    */
    private void processStop(Instance instance, Message message) {
        try {
            long length = message.getLong();

            instance.setFinalResult("", "");
            instance.addLength(length);
        }
        catch (Exception e) {
            Display.error("processStop", e);
        }
    }
}
