/*
 * Sends commands from the daemon to its satellite instances. Each method builds a Message tagged
 * with one of the 501–519 type codes, appends its fields in a fixed order, and hands it to
 * daemon.sendSatellite together with the target instance id. The field order is the wire format,
 * so the satellite must read the fields in the same order. The static daemon reference is shared
 * by every method and must be assigned before any of them is called.
 */
package calrozo.daemon;

import calrozo.network.Message;

/**
* Daemon-to-satellite communication protocol.
*/
public class Duplex {

    /**
     * Static and assigned outside this class; every send method dereferences it, so it must be set
     * before the first call or a NullPointerException results.
     */
    static protected Daemon daemon;
    static protected Memory memory;

    /**
     * The same codes tag traffic in both directions: SET_SHARED, SHARED_MEMORY and STOP are both
     * sent from here and dispatched by DuplexMessage.process, while codes such as READY or
     * DEFINE_BLOCK are only dispatched there.
     */
    public static final int BROADCAST       = 501;
    public static final int DEFINE_BLOCK    = 502;
    public static final int ENTER_CRITICAL  = 503;
    public static final int ERROR           = 504;
    public static final int EXTERNAL_BLOCK  = 505;
    public static final int GET_BLOCK       = 506;
    public static final int INITIALIZE      = 507;
    public static final int MULTI_BLOCKS    = 508;
    public static final int READY           = 509;
    public static final int RECEIVED_BLOCK  = 510;
    public static final int RECEIVED_MESSAGE= 511;
    public static final int RELEASE         = 512;
    public static final int SET_ARG         = 513;
    public static final int SET_RESULT      = 514;
    public static final int SET_SHARED      = 515;
    public static final int SHARED_MEMORY   = 516;
    public static final int START_BLOCK     = 517;
    public static final int START_CRITICAL  = 518;
    public static final int STOP            = 519;


    /**
     * Payload order is segment, block count, then result host.
     */
    protected static void externalBlock( String toSatInstance, String segment, int nbBlock, String resultHost ) {
        Message msg = Message.New(EXTERNAL_BLOCK);

        msg.addString( segment );
        msg.addInt( nbBlock );
        msg.addString( resultHost );

        daemon.sendSatellite( toSatInstance, msg );
    }

    protected static void initialize(String satInstance) {
        Message msg = Message.New(INITIALIZE);

        daemon.sendSatellite( satInstance, msg );
    }

    /**
     * Block number goes before the result text.
     */
    protected static void receivedBlock(String toSatInstance, int blockNumber, String result) {
        Message msg = Message.New(RECEIVED_BLOCK);

        msg.addInt(blockNumber);
        msg.addString(result);

        daemon.sendSatellite( toSatInstance, msg );
    }

    protected static void receivedMessage( String toSatInstance, String theMessage ) {
        Message msg = Message.New(RECEIVED_MESSAGE);

        msg.addString(theMessage);

        daemon.sendSatellite( toSatInstance, msg );
    }

    protected static void setArg( String toSatInstance, int argNumber, String value ) {
        Message msg = Message.New(SET_ARG);

        msg.addInt(argNumber);
        msg.addString(value);

        daemon.sendSatellite( toSatInstance, msg );
    }

    protected static void setShared(String toSatInstance, String sMemName, String sMemValue ) {
        Message msg = Message.New(SET_SHARED);

        msg.addString(sMemName);
        msg.addString(sMemValue);

        daemon.sendSatellite( toSatInstance, msg );
    }

    /**
     * A null array returns without sending anything. The row count is written first, then each
     * row's name and value, which is the order processSharedMemory reads back; for example
     * {{"a","1"},{"b","2"}} is encoded as 2, "a", "1", "b", "2". Each row needs at least two
     * entries.
     */
    protected static void sharedMemory(String toSatInstance, String sMem[][] ) {
        if (sMem == null) return;

        Message msg = Message.New(SHARED_MEMORY);

        msg.addInt(sMem.length);

        for (int i = 0; i < sMem.length; i++) {
            msg.addString(sMem[i][0]);
            msg.addString(sMem[i][1]);
        }

        daemon.sendSatellite( toSatInstance, msg );
    }

    protected static void startBlock( String toSatInstance, int blockNumber ) {
        Message msg = Message.New(START_BLOCK);

        msg.addInt(blockNumber);

        daemon.sendSatellite( toSatInstance, msg );
    }

    protected static void startCritical( String toSatInstance, int criticalSeq ) {
        Message msg = Message.New(START_CRITICAL);

        msg.addInt(criticalSeq);

        daemon.sendSatellite( toSatInstance, msg );
    }

    /**
     * Outgoing STOP carries no payload, unlike the incoming STOP, which carries a length.
     */
    protected static void stop( String toSatInstance ) {
        Message msg = Message.New(STOP);

        daemon.sendSatellite( toSatInstance, msg );
    }

}
