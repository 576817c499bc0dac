/*
 * Broadcasts state changes and requests between daemons. Each method builds a Message with one of
 * the 201–221 type codes, appends fields in a fixed order, and passes it to router.sendAll, so
 * every reachable daemon receives every message. Some messages carry router.localHost so receivers
 * can tell which daemon sent them. Block, instance and shared-memory events raised by satellites
 * reach here through DuplexMessage, for example broadcast, multiBlocks and setShared.
 */
package calrozo.daemon;

import calrozo.network.Message;
import calrozo.network.Router;
import calrozo.util.Context;
import calrozo.util.Display;

import java.util.Enumeration;

/**
* Intra-daemon communication protocol.
*/
public class Global {

    /**
     * Starts as null, so any send before assignment throws a NullPointerException.
     */
    public static Router router = null;

    protected static final int ADD_OBSERVER    = 201;
    protected static final int ADD_PRODUCER    = 202;
    protected static final int ADD_RECORD      = 203;
    protected static final int ADD_TEMPLATE    = 204;
    protected static final int BLOCK_FINISHED  = 205;
    protected static final int BLOCK_STARTED   = 206;
    protected static final int BROADCAST       = 207;
    protected static final int DEL_INSTANCE    = 208;
    protected static final int DEL_PRODUCER    = 209;
    protected static final int DEL_RECORD      = 210;
    protected static final int DEL_TEMPLATE    = 211;
    protected static final int GET_BLOCK       = 212;
    protected static final int KILL            = 213;
    protected static final int MULTIBLOCKS     = 214;
    protected static final int NEW_INSTANCE    = 215;
    protected static final int RESUME          = 216;
    protected static final int SET_BLOCK       = 217;
    protected static final int SET_SHARED      = 218;
    protected static final int SUSPEND         = 219;
    protected static final int UPD_PRIORITY    = 220;
    protected static final int UPD_RECORD      = 221;


    protected static void addObserver(String theRid, int delay) {
        Message msg = Message.New(ADD_OBSERVER);

        msg.addString(theRid);
        msg.addInt(delay);

        router.sendAll(msg);
    }

    /**
     * The local host goes after the public template name and before the mode byte, identifying
     * this daemon as a producer; delProducer uses the same three-field layout.
     */
    protected static void addProducer(Model model) {
        Message msg = Message.New(ADD_PRODUCER);

        msg.addString( model.template.getPublicName() );
        msg.addString( router.localHost );
        msg.addByte( model.pMode );

        router.sendAll(msg);
    }

    protected static void addRecord(String theRid) {
        Message msg = Message.New(ADD_RECORD);

        msg.addString(theRid);

        router.sendAll(msg);
    }

    protected static void addTemplate( Model model ) {
        Message msg = Message.New(ADD_TEMPLATE);

        msg.addString( model.modelOwner );
        msg.addString( model.template.getBaseName() );
        msg.addInt( model.template.getMinBlocks() );
        msg.addInt( model.template.getMaxBlocks() );
        msg.addInt( model.template.getNbArgs() );
        msg.addBoolean( model.template.isStatic() );

        router.sendAll(msg);
    }

    /**
     * Unlike blockStarted, this message does not append the local host.
     */
    protected static void blockFinished( String theHost, String theRid, String segment, int bNb ) {
        Message msg = Message.New(BLOCK_FINISHED);

        msg.addString( theHost );
        msg.addString( theRid );
        msg.addString( segment );
        msg.addInt( bNb );

        router.sendAll(msg);
    }

    /**
     * The local host is appended as a fifth field, after the block number.
     */
    protected static void blockStarted( String theHost, String theRid, String segment, int bNb ) {
        Message msg =Message.New(BLOCK_STARTED);

        msg.addString( theHost );
        msg.addString( theRid );
        msg.addString( segment );
        msg.addInt( bNb );
        msg.addString( router.localHost );

        router.sendAll(msg);
    }

    protected static void broadcast( String rid, String theMsg ) {
        Message msg = Message.New(BROADCAST);

        msg.addString( rid );
        msg.addString( theMsg );

        router.sendAll(msg);
    }

    protected static void delInstance( String rid ) {
        Message msg = Message.New(DEL_INSTANCE);

        msg.addString( rid );

        router.sendAll(msg);
    }

    protected static void delProducer( String modelName, byte mode ) {
        Message msg = Message.New(DEL_PRODUCER);

        msg.addString( modelName );
        msg.addString( router.localHost );
        msg.addByte( mode );

        router.sendAll(msg);
    }

    protected static void delRecord(String theRid) {
        Message msg = Message.New(DEL_RECORD);

        msg.addString(theRid);

        router.sendAll(msg);
    }

    protected static void delTemplate( String theName ) {
        Message msg = Message.New(DEL_TEMPLATE);

        msg.addString( theName );

        router.sendAll(msg);
    }

    /**
     * The target host travels as the first field, but the message still goes to all daemons
     * through sendAll. The argument count is written before the arguments, as processGetBlock does
     * for the satellite's request. A null argument array throws at Ags.length.
     */
    protected static void getBlock( String toHost, String theRid, String segment, int bNb, String Ags[] ) {
        Message msg = Message.New(GET_BLOCK);

        msg.addString( toHost );
        msg.addString( theRid );
        msg.addString( segment );
        msg.addInt( bNb );
        msg.addInt( Ags.length );

        for (int i = 0; i < Ags.length; i++)
            msg.addString( Ags[i] );

        router.sendAll(msg);
    }

    protected static void kill(String theRid) {
        Message msg = Message.New(KILL);

        msg.addString(theRid);

        router.sendAll(msg);
    }

    protected static void multiBlocks( String rid, int fB, int tB, String ofHost ) {
        Display.info( "Defining bloc " + fB + " to " + tB + " in instance " + rid + "." );
        Message msg = Message.New(MULTIBLOCKS);

        msg.addString( rid );
        msg.addInt( fB );
        msg.addInt( tB );
        msg.addString( ofHost );

        router.sendAll(msg);
    }

    /**
     * Layout: id, mode, requester, user, block count, a flag that is true when status() is -1, the
     * begin object, then a mode-dependent section, and finally the args object in every mode.
     */
    protected static void newInstance( Instance newI ) {
        Message msg = Message.New(NEW_INSTANCE);

        msg.addString( newI.iid );
        msg.addByte(newI.mode);
        msg.addString(newI.requester);
        msg.addString(newI.userName);
        msg.addInt( newI.getNbBlocks() );
        msg.addBoolean( newI.status() == -1 );
        msg.addObject(newI.begin);

        // mode 6 only sends the model name; other modes send the class data (mode 14 also the model name)
        if (newI.mode == 6) msg.addString(newI.modelName);
        else {
            // Mode 14 places the model name before the class count, so it carries both the name
            // and the class data.
            if (newI.mode == 14) msg.addString(newI.modelName);

            // The count written here must equal the number of enumerated classes so that receivers
            // parse the triples that follow. Each triple is name, class data, and whether that
            // name equals the instance's className.
            msg.addInt( newI.getNbClass() );

            Enumeration enumeration = newI.getClassList();
            while (enumeration.hasMoreElements()) {
                String item = (String) enumeration.nextElement();

                msg.addString(item);
                msg.addObject( Context.getClassData( newI.iid, item ) );
                msg.addBoolean( item.equals(newI.className) );
            }
        }

        msg.addObject( newI.args );
        router.sendAll(msg);
    }

    protected static void resume(String rid) {
        Message msg = Message.New(RESUME);

        msg.addString(rid);

        router.sendAll(msg);
    }

    /**
     * The status is normalized before sending. Statuses -4, -3 and -2 all become -3 with no host.
     * Statuses 1 and 2 become 2 followed by the result host; for example, status 1 for block 3
     * with host "h" sends localHost, rid, 3, 2, "h". Any other status sends only the host, rid and
     * block number, with no status byte.
     */
    protected static void setBlock( String rid, int bN, byte status, String resultHost ) {
        Message msg = Message.New(SET_BLOCK);

        msg.addString(router.localHost);
        msg.addString(rid);
        msg.addInt(bN);

        switch (status) {
            case -4 :
            case -3 :
            case -2 :
                msg.addByte((byte) -3);
                break;

            case 1 :
            case 2 :
                msg.addByte((byte) 2);
                msg.addString(resultHost);
                break;
        }

        router.sendAll(msg);
    }

    /**
     * The rid goes first so receivers know which instance's shared variable the name and value
     * belong to.
     */
    protected static void setShared(String rid, String sMemName, String sMemValue) {
        Message msg = Message.New(SET_SHARED);

        msg.addString(rid);
        msg.addString(sMemName);
        msg.addString(sMemValue);

        router.sendAll(msg);
    }

    protected static void suspend(String rid) {
        Message msg = Message.New(SUSPEND);

        msg.addString(rid);

        router.sendAll(msg);
    }

    /**
     * The model name is followed by the new priority value.
     */
    protected static void updPriority( String modelName, int value ) {
        Message msg = Message.New(UPD_PRIORITY);

        msg.addString(modelName);
        msg.addInt(value);

        router.sendAll(msg);
    }

    protected static void updRecord(String theRid) {
        Message msg = Message.New(UPD_RECORD);

        msg.addString(theRid);

        router.sendAll(msg);
    }

}
