/*
 * Carries one TCP link between peers and both writes and parses its text protocol. That protocol
 * covers XML-RPC calls and answers behind HTTP headers, plus long-lived stream, duplex, controlled
 * and insert links that open with an HTTP status block, an XML declaration and a versioned root
 * tag. Client-side factories build a Connection of a fixed kind, and open connects and then, for
 * every kind except Call, sends the matching opening header; the server side wraps an accepted
 * Socket and works out the kind from the peer's first line and root tag. All reading goes byte by
 * byte through readLine, readTag and readString into the one shared rcvBuf, so each parser
 * inspects rcvBuf right after a read and the sequence of reads must follow the wire exactly.
 * Writers build text in sndBuf and headBuf while holding a lock on sndStream, then write and
 * flush, and many parse failures call close before raising BrokenLinkException.
 */
package calrozo.network;

import calrozo.util.Base64;
import calrozo.util.Display;
import calrozo.util.FilteredObjectInput;
import calrozo.util.Util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * <p><u>Description:</u><br> Établit une connection pour le <i>Call</i> ou le <i>Stream</i>.<br> Permet d'envoyer et recevoir un <i>Message</i> ou un <i>Segment</i>.<br>
 */
class Connection {

    /**
     * Kinds a Connection can take; connectionType holds one of them, open picks the opening header
     * from it, and the is* tests compare against it.
     */
    private static final byte CALL = 1;
    private static final byte CONTROLLED = 2;
    private static final byte DUPLEX = 5;
    private static final byte INSERT_CALL = 4;
    private static final byte STREAM = 3;
    /**
     * The server-side constructor starts with this value and replaces it once the peer's opening
     * is recognized; it remains only if an exception ends that constructor first.
     */
    private static final byte UNDEFINED = 0;
    /**
     * Left package-visible; set by the client factories or by the server constructor from what the
     * peer sends first.
     */
    byte
    connectionType;
    /**
     * Volatile so a close made on one thread is seen by threads testing isConnected or the send
     * guards; close also uses it so its teardown runs once.
     */
    private volatile boolean
    connected;
    /**
     * Holds the HTTP header of a call or call answer, kept apart from sndBuf because the
     * Content-Length it carries is the length of the finished body.
     */
    private StringBuffer
    headBuf;
    /**
     * Target split out of the host string by open, or the peer's address taken from an accepted
     * socket.
     */
    private String
    hostName;
    private int
    hostPort;
    /**
     * Written by sendDuplexHeader as the src attribute in place of this node's own address; empty
     * unless newDuplexConnection sets it.
     */
    private String
    identifier;
    /**
     * Set from the last Connection header seen on a call; sendCallAnswer echoes it back as
     * keep-alive or close. Long-lived links accepted by the server set it true.
     */
    private boolean
    keepAlive;
    /**
     * Single receive buffer: each readLine, readTag or readString clears it and refills it with
     * the next token, so parsers must compare or copy its content before the next read.
     */
    private StringBuffer
    rcvBuf;
    /**
     * Null once closed, which hasData tests for.
     */
    private BufferedInputStream
    rcvStream;
    /**
     * Normalized host:port after open, or the peer's src value on the server side; starts empty so
     * the first open parses its argument.
     */
    private String
    remoteHost = "";
    /**
     * Outgoing text for one send, reused by every writer; each fills and writes it only while
     * holding the lock on sndStream.
     */
    private StringBuffer
    sndBuf;
    private BufferedOutputStream
    sndStream;
    private Socket
    socket;

    // Constructeur pour le client
    private Connection (byte theType) {
        // Client-side state only: no socket is made here, so connected stays false until open
        // succeeds.
        this.identifier = "";
        this.headBuf = new StringBuffer ();
        this.rcvBuf = new StringBuffer ();
        this.sndBuf = new StringBuffer ();
        this.connected = false;
        this.connectionType = theType;
        this.keepAlive = false;
    }

    // Constructeur pour le serveur
    private Connection (Socket theSocket) {
        // Starts as UNDEFINED; the kind is set below from what the peer sends first.
        this ((byte) 0);
        // Marked connected before any read, because readLine, readTag and readString return
        // nothing while the flag is false.
        this.connected = true;
        this.socket = theSocket;
        try {
            this.sndStream = new BufferedOutputStream (this.socket.getOutputStream ());
            this.rcvStream = new BufferedInputStream (this.socket.getInputStream ());
            this.hostName = this.socket.getInetAddress ().getHostAddress ();
            this.hostPort = this.socket.getPort ();
            // The first line decides the kind: a request line starting with POST, lowercased by
            // readLine, is a call; a status line starting with HTTP is one of the long-lived
            // links.
            if (!readLine ())
                throw new Exception ("readLine () = false: " + this.rcvBuf);
            if (Util.startWith (this.rcvBuf, "post")) {
                this.connectionType = Connection.CALL;
                // Reads header lines until readLine meets a '<' on an empty line, the first byte
                // of the XML body; the last Connection header wins. Example: 'Connection:
                // Keep-Alive' arrives as 'connection: keep-alive' and sets keepAlive.
                while (readLine ()) {
                    if (Util.equals (this.rcvBuf, "connection: keep-alive"))
                        this.keepAlive = true;
                    if (Util.equals (this.rcvBuf, "connection: close"))
                        this.keepAlive = false;
                }
            }
            else if (Util.startWith (this.rcvBuf, "http")) {
                // Long-lived links are not closed after one exchange, so they are treated as kept
                // alive.
                this.keepAlive = true;
                // headers du Stream a ignorer
                while (readLine ())
                    ;
                // readLine has already consumed the '<' that opens the XML declaration; readTag
                // puts it back in front, so the declaration still reads as '<?xml ...>'.
                if (!Util.startWith (readTag (), "<?xml"))
                    throw new Exception ();
                // The root tag names the link kind; because readTag lowercases, '<Stream' and
                // '<stream' both match.
                readTag ();
                if (Util.startWith (this.rcvBuf, "<stream"))
                    this.connectionType = Connection.STREAM;
                else if (Util.startWith (this.rcvBuf, "<duplex"))
                    this.connectionType = Connection.DUPLEX;
                else if (Util.startWith (this.rcvBuf, "<controlled"))
                    this.connectionType = Connection.CONTROLLED;
                else if (Util.startWith (this.rcvBuf, "<insert"))
                    this.connectionType = Connection.INSERT_CALL;
                else
                    throw new Exception ();
                // Version and src are both taken from the root tag still held in rcvBuf, so
                // nothing may be read between these calls. The src value arrives lowercased.
                checkStreamVersion ();
                this.remoteHost = Util.StringNew (scanSource ());
            }
            else
                throw new Exception ("startWith: " + this.rcvBuf);
        }
        catch (Exception e) {
            // Failures leave a closed Connection rather than throwing, so callers of New should
            // test isConnected.
            Display.error ("Connection (Socket):", e);
            close ();
        }
    }

    /**
     * Crée une <i>Connection</i> coté <i>server</i>.<br>
     * @param theSocket l'objet <i>Socket</i> associé à la <i>Connection</i>
     */
    protected static Connection New (Socket theSocket) {
        // Retry loop shared by all factories: only an OutOfMemoryError advances the counter, after
        // a garbage-collection attempt, and two of them end in a fatal report and the result
        // below. Other exceptions and errors are handed to Display.fatal. The server constructor
        // handles Exceptions itself, so here only Errors reach these handlers.
        int
        i = 0;
        Connection
        res = null;
        while (i < 2)
            try {
                return new Connection (theSocket);
            }
            catch (Exception e) {
                Display.fatal ("Connection.New", e);
            }
            catch (OutOfMemoryError e) {
                Util.garbageCollector ("Connection.New");
                i ++;
            }
            catch (Error e) {
                Display.fatal ("Connection.New", e);
            }
        Display.fatal ("Out of memory on Connection.New");
        return res;
    }

    /**
     * Crée une <i>Connection</i> couté du <i>client<i> pour le <i>Call</i>
     */
    protected static Connection newCallConnection () {
        // No socket yet: open later connects and sends no header for this kind, because the HTTP
        // header goes out with each sendCallMessage.
        int
        i = 0;
        Connection
        res = null;
        while (i < 2)
            try {
                return new Connection (CALL);
            }
            catch (Exception e) {
                Display.fatal ("Connection.New", e);
            }
            catch (OutOfMemoryError e) {
                Util.garbageCollector ("Connection.New");
                i ++;
            }
            catch (Error e) {
                Display.fatal ("Connection.New", e);
            }
        Display.fatal ("Out of memory on Connection.New");
        return res;
    }

    /**
     * Crée une <i>Connection</i> coté <i>client</i> pour le <i>Control</i>
     */
    protected static Connection newControlledConnection () {
        // Unopened; open later connects and sends the controlled header.
        int
        i = 0;
        Connection
        res = null;
        while (i < 2)
            try {
                return new Connection (CONTROLLED);
            }
            catch (Exception e) {
                Display.fatal ("Connection.New", e);
            }
            catch (OutOfMemoryError e) {
                Util.garbageCollector ("Connection.New");
                i ++;
            }
            catch (Error e) {
                Display.fatal ("Connection.New", e);
            }
        Display.fatal ("Out of memory on Connection.New");
        return res;
    }

    /**
     * Crée une <i>Connection</i> coté <i>server</i> pour le <i>Control</i>.<br>
     * @param toHost le nom ou l'adresse IP + port du <i>host</i>
     * @throws UnknownHostException
     */
    protected static Connection newControlledConnection (String toHost) throws UnknownHostException {
        // Unlike the no-argument version this connects at once.
        int
        i = 0;
        Connection
        res = null;
        while (i < 2)
            try {
                res = new Connection (CONTROLLED);
                res.open (toHost);
                return res;
            }
            catch (UnknownHostException e) {
                // Passed to the caller instead of being reported; open also uses this exception
                // for any connect or header failure.
                throw e;
            }
            catch (Exception e) {
                Display.fatal ("Connection.New", e);
            }
            catch (OutOfMemoryError e) {
                Util.garbageCollector ("Connection.New");
                i ++;
            }
            catch (Error e) {
                Display.fatal ("Connection.New", e);
            }
        Display.fatal ("Out of memory on Connection.New");
        // Reached only after two OutOfMemoryErrors; res then holds the last Connection built if
        // construction succeeded before the error, otherwise null.
        return res;
    }

    /**
     * Crée une <i>Connection</i> coté <i>Duplex</i>
     */
    protected static Connection newDuplexConnection (String toHost, String theIdentifier) {
        int
        i = 0;
        Connection
        res = null;
        while (i < 2)
            try {
                res = new Connection (DUPLEX);
                // The identifier must be in place before open, because sendDuplexHeader writes it
                // as src.
                res.identifier = new String (theIdentifier);
                // There is no UnknownHostException handler here, so a failed open goes to the
                // Exception handler and Display.fatal rather than to the caller.
                res.open (toHost);
                return res;
            }
            catch (Exception e) {
                Display.fatal ("Connection.New", e);
            }
            catch (OutOfMemoryError e) {
                Util.garbageCollector ("Connection.New");
                i ++;
            }
            catch (Error e) {
                Display.fatal ("Connection.New", e);
            }
        Display.fatal ("Out of memory on Connection.New");
        return res;
    }

    /**
     * Crée une <i>Connection</i> coté <i>server</i> pour le <i>Call</i>.<br>
     * @param toHost le nom ou l'adresse IP + port du <i>host</i>
     * @throws UnknownHostException
     */
    protected static Connection newInsertConnection (String toHost) throws UnknownHostException {
        int
        i = 0;
        Connection
        res = null;
        while (i < 2)
            try {
                // Connects at once and sends the insert header; host errors are rethrown as in the
                // controlled factory.
                res = new Connection (INSERT_CALL);
                res.open (toHost);
                return res;
            }
            catch (UnknownHostException e) {
                throw e;
            }
            catch (Exception e) {
                Display.fatal ("Connection.New", e);
            }
            catch (OutOfMemoryError e) {
                Util.garbageCollector ("Connection.New");
                i ++;
            }
            catch (Error e) {
                Display.fatal ("Connection.New", e);
            }
        Display.fatal ("Out of memory on Connection.New");
        return res;
    }

    /**
     * Crée une <i>Connection</i> coté <i>client</i> pour le <i>Stream</i>
     */
    protected static Connection newStreamConnection () {
        int
        i = 0;
        while (i < 2)
            try {
                // Unopened; open later connects and sends the stream header.
                return new Connection (STREAM);
            }
            catch (Exception e) {
                Display.fatal ("Connection.New", e);
            }
            catch (OutOfMemoryError e) {
                Util.garbageCollector ("Connection.New");
                i ++;
            }
            catch (Error e) {
                Display.fatal ("Connection.New", e);
            }
        Display.fatal ("Out of memory on Connection.New");
        return null;
    }

    /**
     * Ferme la <i>Connection</i>
     */
    protected void close () {
        // Repeated calls do nothing; the flag is cleared first so readers and senders see the link
        // as down.
        if (!this.connected)
            return;
        this.connected = false;
        // Each close sits in its own try, so a failing stream still lets the next one and the
        // socket close.
        try {
            this.rcvStream.close ();
        }
        catch (Exception e) {
        }
        try {
            this.sndStream.close ();
        }
        catch (Exception e) {
        }
        try {
            this.socket.close ();
        }
        catch (Exception e) {
        }
        // Dropping the references makes hasData report false, and a later open builds fresh
        // streams.
        this.socket = null;
        this.sndStream = null;
        this.rcvStream = null;
    }

    /**
     * Retoure la réponse d'un <i>Call</i>.<br>
     * @return le <i>Message</i> reçu
     * @throws BrokenLinkException
     */
    protected Message getCallAnswer () throws BrokenLinkException {
        Message
        message = Message.New ();
        try {
            // Reads the status line and headers of the HTTP response; readLine stops on the '<'
            // that opens the XML body.
            while (readLine ()) {
                if (Util.equals (this.rcvBuf, "connection: keep-alive"))
                    this.keepAlive = true;
                if (Util.equals (this.rcvBuf, "connection: close"))
                    this.keepAlive = false;
            }
            // readTag restores the '<' that readLine consumed. Tags are lowercased, so the
            // '<methodResponse>' written by sendCallAnswer matches '<methodresponse>'.
            if (!Util.startWith (readTag (), "<?xml"))
                throw new BrokenLinkException ();
            // Every answer is one array whose data holds the returned values in order, as
            // sendCallAnswer writes it.
            checkTag ("<methodresponse>");
            checkTag ("<params>");
            checkTag ("<param>");
            checkTag ("<value>");
            checkTag ("<array>");
            checkTag ("<data>");
            // rcvBuf now holds either the next '<value>' or the closing '</data>'.
            readTag ();
            while (Util.equals (this.rcvBuf, "<value>")) {
                readTag ();
                // These tests are not chained with else: after one branch rcvBuf holds its closing
                // tag, such as '</base64>', so the later tests cannot match. An unknown empty
                // element like '<nil/>' matches none and is skipped, since the next tag is then
                // '</value>'.
                if (Util.equals (this.rcvBuf, "<base64>")) {
                    // readString keeps case and stops on the '<' of the closing tag, which
                    // checkTag's read puts back.
                    readString ();
                    Object
                    vObject = makeObject (this.rcvBuf.toString ());
                    message.addObject (vObject);
                    checkTag ("</base64>");
                }
                if (Util.equals (this.rcvBuf, "<boolean>")) {
                    readString ();
                    // Only '1' is true; '0', 'true' or anything else gives false.
                    if (Util.equals (this.rcvBuf, "1"))
                        message.addBoolean (true);
                    else
                        message.addBoolean (false);
                    checkTag ("</boolean>");
                }
                if (Util.equals (this.rcvBuf, "<double>")) {
                    readString ();
                    // A malformed number throws NumberFormatException, which the handler below
                    // turns into BrokenLinkException.
                    double
                    vDouble = Double.parseDouble (this.rcvBuf.toString ());
                    message.addDouble (vDouble);
                    checkTag ("</double>");
                }
                // 'i4' and 'int' are both XML-RPC integer types; the writers in this class emit
                // i4.
                if (Util.equals (this.rcvBuf, "<i4>")) {
                    readString ();
                    int
                    vInt = Integer.parseInt (this.rcvBuf.toString ());
                    message.addInt (vInt);
                    checkTag ("</i4>");
                }
                if (Util.equals (this.rcvBuf, "<int>")) {
                    readString ();
                    int
                    vInt = Integer.parseInt (this.rcvBuf.toString ());
                    message.addInt (vInt);
                    checkTag ("</int>");
                }
                if (Util.equals (this.rcvBuf, "<string>")) {
                    readString ();
                    // cleanString undoes the &lt; and &amp; escapes added by addAnswer.
                    message.addString (cleanString ());
                    checkTag ("</string>");
                }
                checkTag ("</value>");
                readTag ();
            }
            if (!Util.equals (this.rcvBuf, "</data>"))
                throw new BrokenLinkException ();
            checkTag ("</array>");
            checkTag ("</value>");
            checkTag ("</param>");
            checkTag ("</params>");
            checkTag ("</methodresponse>");
            return message;
        }
        catch (Exception e) {
            // Any failure, parse errors included, surfaces as BrokenLinkException with the cause's
            // message; the link is closed only where checkTag or a read already closed it.
            throw new BrokenLinkException (e.getMessage ());
        }
    }

    /**
     * Retoure un <i>Message</i> de <i>Call</i>.<br>
     * @return le <i>Message</i> reçu
     * @throws BrokenLinkException
     */
    protected Message getCallMessage () throws BrokenLinkException {
        Message
        message = Message.New ();
        try {
            // On a connection built from an accepted socket, the constructor has already read the
            // headers and the '<' of the declaration, and readTag supplies that '<' again.
            if (!Util.startWith (readTag (), "<?xml")) {
                close ();
                throw new BrokenLinkException ();
            }
            checkTag ("<methodcall>");
            // scanService reads '<methodName>name</methodName>'; the name keeps its case because
            // readString does not lowercase.
            message.method = new String (scanService ());
            checkTag ("<params>");
            checkTag ("<param>");
            checkTag ("<value>");
            // The first parameter is the caller's address, written by sendCallMessage as
            // '<String>' and lowercased by readTag on arrival; it becomes remoteHost and is not
            // added to the message.
            checkTag ("<string>");
            this.remoteHost = Util.StringNew (readString ().toString ());
            checkTag ("</string>");
            checkTag ("</value>");
            checkTag ("</param>");
            // rcvBuf now holds '<param>' for another value or '</params>' to finish.
            readTag ();
            while (Util.equals (this.rcvBuf, "<param>")) {
                checkTag ("<value>");
                readTag ();
                // Unlike getCallAnswer, these tests are chained, and an unknown value type closes
                // the link.
                if (Util.equals (this.rcvBuf, "<base64>")) {
                    readString ();
                    Object
                    vObject = makeObject (this.rcvBuf.toString ());
                    message.addObject (vObject);
                    checkTag ("</base64>");
                }
                else if (Util.equals (this.rcvBuf, "<boolean>")) {
                    readString ();
                    if (Util.equals (this.rcvBuf, "1"))
                        message.addBoolean (true);
                    else
                        message.addBoolean (false);
                    checkTag ("</boolean>");
                }
                else if (Util.equals (this.rcvBuf, "<double>")) {
                    readString ();
                    double
                    vDouble = Double.parseDouble (this.rcvBuf.toString ());
                    message.addDouble (vDouble);
                    checkTag ("</double>");
                }
                else if (Util.equals (this.rcvBuf, "<i4>")) {
                    readString ();
                    int
                    vInt = Integer.parseInt (this.rcvBuf.toString ());
                    message.addInt (vInt);
                    checkTag ("</i4>");
                }
                else if (Util.equals (this.rcvBuf, "<int>")) {
                    readString ();
                    int
                    vInt = Integer.parseInt (this.rcvBuf.toString ());
                    message.addInt (vInt);
                    checkTag ("</int>");
                }
                else if (Util.equals (this.rcvBuf, "<string>")) {
                    readString ();
                    message.addString (cleanString ());
                    checkTag ("</string>");
                }
                else {
                    close ();
                    throw new BrokenLinkException ();
                }
                checkTag ("</value>");
                checkTag ("</param>");
                readTag ();
            }
            if (!Util.equals (this.rcvBuf, "</params>"))
                throw new BrokenLinkException ();
            checkTag ("</methodcall>");
            return message;
        }
        catch (Exception e) {
            throw new BrokenLinkException (e.getMessage ());
        }
    }

    /**
     * Retroune un <i>Segment</i> du <i>control</i>.<br>
     * @return le <i>Segment</i> reçu
     * @throws BrokenLinkException
     */
    protected Segment getControlledSegment () throws BrokenLinkException {
        Segment
        segment = Segment.New ();
        try {
            // Anything other than a segment tag closes the link.
            if (!Util.startWith (readTag (), "<seg")) {
                close ();
                throw new Exception ();
            }
            // ctrl, src, seq and ack are all read from the opening tag while it is still in
            // rcvBuf; a missing numeric attribute gives 0 and a missing src gives null.
            segment.ctrl = scanSegmentCtrl ();
            String
            src = scanSegmentSrc ();
            if (src != null)
                segment.src = Util.StringNew (src);
            segment.seq = scanSegmentSeq ();
            segment.ack = scanSegmentAck ();
            readTag ();
            // Children are messages or acknowledgements until '</seg>'; each scan leaves its last
            // tag in rcvBuf, so readTag moves on to the next child.
            while (!Util.equals (this.rcvBuf, "</seg>")) {
                if (Util.startWith (this.rcvBuf, "<msg")) {
                    Message
                    message = scanMessage ();
                    // Each message takes the segment's src, because scanMessage reads no source of
                    // its own.
                    message.src = Util.StringNew (src);
                    segment.addMessage (message);
                }
                else if (Util.startWith (this.rcvBuf, "<ack"))
                    segment.addAcknowledgement (scanAcknowledgement ());
                else {
                    close ();
                    throw new Exception ();
                }
                readTag ();
            }
            return segment;
        }
        catch (Exception e) {
            throw new BrokenLinkException (e.getMessage ());
        }
    }

    /**
     * Retroune un <i>Message</i> du <i>Stream</i>.<br>
     * @return le <i>Message</i> reçu
     * @throws BrokenLinkException
     */
    protected Message getStreamMessage () throws BrokenLinkException {
        // scanMessage reads the type attribute from this tag and then the values up to '</msg>'.
        if (!Util.startWith (readTag (), "<msg")) {
            close ();
            throw new BrokenLinkException ();
        }
        return scanMessage ();
    }

    /**
     * Vérifie si des données arrivent.<br>
     * @return si des données sont disponibles
     */
    protected boolean hasData () {
        // A closed connection has no stream to poll.
        if (this.rcvStream == null)
            return false;
        try {
            // available() does not block, so this polls without waiting; an error counts as no
            // data.
            return this.rcvStream.available () > 0;
        }
        catch (Exception e) {
        }
        return false;
    }

    /**
     * Vérifie si le port selectioné est accessible.<br>
     * @param thePort le # du port a verifier
     * @return si le port est disponible
     */
    protected static boolean isAvailable (int thePort) {
        // Tests by binding a server socket on the port and releasing it at once; any failure to
        // bind, such as the port being in use or out of range, yields false.
        try {
            ServerSocket
            server = new ServerSocket (thePort);
            server.close ();
            return true;
        }
        catch (Exception e) {
        }
        return false;
    }

    /**
     * Vérifie si la <i>Connection</i> est pour le <i>Call</i>.<br>
     * @return si c'est une connection de <i>Call</i>
     */
    protected boolean isCall () {
        return this.connectionType == Connection.CALL;
    }

    /**
     * Vérifie si la connection est active.<br>
     * @return si la <i>Connection</i> est active
     */
    protected boolean isConnected () {
        return this.connected;
    }

    /**
     * Vérifie si la <i>Connection</i> est pour le <i>Control</i>.<br>
     * @return si c'est une connection de <i>Control</i>
     */
    protected boolean isControlled () {
        return this.connectionType == Connection.CONTROLLED;
    }

    /**
     * Vérifie si la <i>Connection</i> est pour le <i>Duplex</i>.<br>
     * @return si c'est une connection de <i>Duplex</i>
     */
    protected boolean isDuplex () {
        return this.connectionType == Connection.DUPLEX;
    }

    /**
     * Vérifie si la <i>Connection</i> est pour le <i>Call</i> du <i>Insert</i>.<br>
     * @return si c'est une connection de <i>insert</i>
     */
    protected boolean isInsertCall () {
        return this.connectionType == Connection.INSERT_CALL;
    }

    /**
     * Vérifie si la <i>Connection</i> est pour le <i>Stream</i>.<br>
     * @return si c'est une connection de <i>Stream</i>
     */
    protected boolean isStream () {
        return this.connectionType == Connection.STREAM;
    }

    /**
     * Établit la <i>Connection</i>.<br>
     * @param toHost le nom ou l'adresse IP + port du <i>host</i>
     * @throws UnknownHostException
     */
    protected void open (String toHost) throws UnknownHostException {
        // Already connected to the same host string: nothing to do. Otherwise any current link is
        // closed before reconnecting.
        if (toHost.equals (this.remoteHost) && this.connected)
            return;
        close ();
        // Parsing is skipped when toHost equals the stored remoteHost, which reuses hostName and
        // hostPort for a reconnect.
        if (!toHost.equals (this.remoteHost)) {
            // Examples: 'node:9000' gives port 9000, while 'node' or 'node:abc' give the default
            // 8087. remoteHost is rebuilt as host:port, so 'node' becomes 'node:8087', and a later
            // open('node') does not match it: the link is closed and made again.
            int
            pos = toHost.indexOf (":");
            if (pos >= 0) {
                this.hostName = Util.StringNew (toHost.substring (0, pos));
                try {
                    this.hostPort = Integer.parseInt (toHost.substring (pos + 1, toHost.length ()));
                }
                catch (Exception e) {
                    this.hostPort = 8087;
                }
            }
            else {
                this.hostName = Util.StringNew (toHost);
                this.hostPort = 8087;
            }
            this.remoteHost = Util.StringNew (this.hostName + ":" + this.hostPort);
        }
        try {
            this.socket = new Socket ();
            // The connect waits at most 5000 ms.
            this.socket.connect (new InetSocketAddress (this.hostName, this.hostPort), 5000);
            this.sndStream = new BufferedOutputStream (this.socket.getOutputStream ());
            this.rcvStream = new BufferedInputStream (this.socket.getInputStream ());
            // Set only after both streams exist, because the header senders below write through
            // sndStream and the send guards test this flag.
            this.connected = true;
            // Call connections send no opening header here; their HTTP header goes out with each
            // message.
            if (this.connectionType == STREAM)
                sendStreamHeader ();
            else if (this.connectionType == DUPLEX)
                sendDuplexHeader ();
            else if (this.connectionType == INSERT_CALL)
                sendInsertHeader ();
            else if (this.connectionType == CONTROLLED)
                sendControlledHeader ();
        }
        catch (Exception e) {
            // Every failure, including a refused connect, a timeout or a header write error, is
            // reported as UnknownHostException.
            throw new UnknownHostException (e.getMessage ());
        }
    }

    /**
     * Retourne la destination du serveur distant de la <i>Connection</i>.<br>
     * @return le <i>remoteHost</i>
     */
    protected String remoteHost () {
        // Returns a copy, so callers never hold the stored string object itself.
        return new String (this.remoteHost);
    }

    /**
     * Envoie la réponde d'un <i>Call</i>.<br>
     * @param message le <i>Message</i> à envoyer
     * @throws BrokenLinkException
     */
    protected void sendCallAnswer (Message message) throws BrokenLinkException {
        // The guards come first because sndStream is null once closed and also serves as the lock.
        if (!this.connected)
            throw new BrokenLinkException ("not connected");
        if (message == null)
            throw new BrokenLinkException ("null message");
        try {
            // Locking on the output stream keeps two writers from mixing their sndBuf and headBuf
            // contents.
            synchronized (this.sndStream) {
                this.sndBuf.setLength (0);
                this.sndBuf.append ("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>");
                this.sndBuf.append ("<methodResponse><params><param><value><array><data>");
                // Consumes the message: items are removed as they are encoded, so the caller's
                // Message is empty afterwards.
                while (message.items.size () > 0) {
                    addAnswer (message.items.firstElement ());
                    message.items.remove (0);
                }
                this.sndBuf.append ("</data></array></value></param></params></methodResponse>");
                this.headBuf.setLength (0);
                // The header is built after the body so Content-Length can be the body's character
                // count; the Connection header echoes the request's keep-alive choice.
                this.headBuf.append ("HTTP/1.1 200 OK");
                if (this.keepAlive)
                    this.headBuf.append ("\r\nConnection: keep-alive");
                else
                    this.headBuf.append ("\r\nConnection: close");
                this.headBuf.append ("\r\nContent-Length: " + this.sndBuf.length ());
                this.headBuf.append ("\r\nContent-Type: text/xml");
                this.headBuf.append ("\r\nDate: " + Util.now ());
                this.headBuf.append ("\r\nServer: " + Config.getAddress ());
                this.headBuf.append ("\r\n\r\n");
                // Header and body are written as platform-default bytes and flushed together.
                this.sndStream.write (this.headBuf.toString ().getBytes ());
                this.sndStream.write (this.sndBuf.toString ().getBytes ());
                this.sndStream.flush ();
            }
        }
        catch (Exception e) {
            throw new BrokenLinkException (e.getMessage ());
        }
        catch (Error e) {
            // Errors that are not exceptions are reported here rather than thrown, so the caller
            // sees a normal return.
            Display.fatal ("Connection.sendCallAnswer", e);
        }
    }

    /**
     * Envoie un <i>Message</i> de <i>Call</i>.<br>
     * @param methodName le nom de la methode
     * @param message le <i>Message</i> à envoyer
     * @throws BrokenLinkException
     */
    protected void sendCallMessage (String methodName, Message message) throws BrokenLinkException {
        if (!this.connected)
            throw new BrokenLinkException ("not connected");
        if (message == null)
            throw new BrokenLinkException ("null message");
        try {
            synchronized (this.sndStream) {
                this.sndBuf.setLength (0);
                this.sndBuf.append ("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>");
                this.sndBuf.append ("<methodCall><methodName>" + methodName + "</methodName><params>");
                // The sender's own address goes first; getCallMessage on the other side reads it
                // as remoteHost before the real parameters.
                this.sndBuf.append ("<param><value><String>" + Config.getAddressPort () + "</String></value></param>");
                // Consumes the caller's message in the same way as sendCallAnswer.
                while (message.items.size () > 0) {
                    addCall (message.items.firstElement ());
                    message.items.remove (0);
                }
                this.sndBuf.append ("</params></methodCall>");
                this.headBuf.setLength (0);
                // Always asks for keep-alive; the Connection header of the answer then sets
                // keepAlive on this side in getCallAnswer.
                this.headBuf.append ("POST /RPC2 HTTP/1.0");
                this.headBuf.append ("\r\nUser-Agent: Calrozo XML-RPC 0.5");
                this.headBuf.append ("\r\nHost: " + Config.getAddress ());
                this.headBuf.append ("\r\nContent-Type: text/xml");
                this.headBuf.append ("\r\nConnection: keep-alive");
                this.headBuf.append ("\r\nContent-Length: " + this.sndBuf.length ());
                this.headBuf.append ("\r\n\r\n");
                this.sndStream.write (this.headBuf.toString ().getBytes ());
                this.sndStream.write (this.sndBuf.toString ().getBytes ());
                this.sndStream.flush ();
            }
        }
        catch (Exception e) {
            throw new BrokenLinkException (e.getMessage ());
        }
        catch (Error e) {
            Display.fatal ("Connection.sendCallMessage", e);
        }
    }

    /**
     * Envoie un <i>Segment</i> de <i>Control</i>.<br>
     * @param segment le <i>Segment</i> à envoyer
     * @throws BrokenLinkException<br>
     */
    protected void sendControlledSegment (Segment segment) throws BrokenLinkException {
        // The segment's toString output is the whole wire form, and nothing is added because the
        // header already went out in open; getControlledSegment on the other side expects it to
        // begin with a '<seg' tag.
        if (!this.connected)
            throw new BrokenLinkException ("not connected");
        if (segment == null)
            throw new BrokenLinkException ("null segment");
        try {
            synchronized (this.sndStream) {
                this.sndBuf.setLength (0);
                this.sndBuf.append (segment.toString ());
                this.sndStream.write (this.sndBuf.toString ().getBytes ());
                this.sndStream.flush ();
            }
        }
        catch (Exception e) {
            throw new BrokenLinkException (e.getMessage ());
        }
        catch (Error e) {
            Display.fatal ("Connection.sendControlledSegment", e);
        }
    }

    /**
     * Envoie un <i>Message</i> de <i>Stream</i>.<Br>
     * @param message le <i>Message</i> à envoyer
     * @throws BrokenLinkException
     */
    protected void sendStreamMessage (Message message) throws BrokenLinkException {
        // Written as-is after the stream header sent by open; getStreamMessage on the other side
        // expects it to begin with a '<msg' tag.
        if (!this.connected)
            throw new BrokenLinkException ("not connected");
        if (message == null)
            throw new BrokenLinkException ("null message");
        try {
            synchronized (this.sndStream) {
                this.sndBuf.setLength (0);
                this.sndBuf.append (message.toString ());
                this.sndStream.write (this.sndBuf.toString ().getBytes ());
                this.sndStream.flush ();
            }
        }
        catch (Exception e) {
            throw new BrokenLinkException (e.getMessage ());
        }
        catch (Error e) {
            Display.fatal ("Connection.sendStreamMessage", e);
        }
    }

    /**
     * Ajoute un <i>Object</i> à la réponse d'un <i>Call</i>.<br>
     *     Appelé par <i>sendCallAnswer ()</i><br>
     * @param value l'<i>Object</i> à ajouter
     * @throws BrokenLinkException
     */
    private void addAnswer (Object value) throws BrokenLinkException {
        try {
            // Each value maps to an XML-RPC value: Boolean as 1 or 0; Byte, Integer and int-sized
            // Long as i4; Double as double; String escaped; anything else Java-serialized in
            // base64. Example: 5L becomes '<i4>5</i4>', while 3000000000L fails the range test and
            // is serialized, and a Byte comes back as an int on the reading side.
            if (value instanceof Boolean)
                this.sndBuf.append ("<value><boolean>" + (((Boolean) value).booleanValue () ? "1" : "0") + "</boolean></value>");
            else if (value instanceof Byte)
                this.sndBuf.append ("<value><i4>" + ((Byte) value).intValue () + "</i4></value>");
            else if (value instanceof Double)
                this.sndBuf.append ("<value><double>" + ((Double) value).doubleValue () + "</double></value>");
            else if (value instanceof Integer)
                this.sndBuf.append ("<value><i4>" + ((Integer) value).intValue () + "</i4></value>");
            else if (value instanceof Long && ((Long) value).longValue () == ((Long) value).intValue ())
                this.sndBuf.append ("<value><i4>" + ((Long) value).intValue () + "</i4></value>");
            else if (value instanceof String) {
                // Only '&' and '<' are escaped, the two that cleanString undoes.
                this.sndBuf.append ("<value><string>");
                String
                s = (String) value;
                int
                length = s.length ();
                for (int i = 0; i < length; i ++) {
                    char
                    c = s.charAt (i);
                    switch (c) {
                        case '&':
                            this.sndBuf.append ("&amp;");
                            break;
                        case '<':
                            this.sndBuf.append ("&lt;");
                            break;
                        default:
                            this.sndBuf.append (c);
                            break;
                    }
                }
                this.sndBuf.append ("</string></value>");
            }
            else {
                // Fallback for every other type, null included: the writeObject output is
                // base64-encoded, and makeObject reverses it on arrival.
                this.sndBuf.append ("<value><base64>");
                ByteArrayOutputStream
                baos;
                ObjectOutputStream
                oos;
                baos = new ByteArrayOutputStream ();
                oos = new ObjectOutputStream (baos);
                oos.writeObject (value);
                this.sndBuf.append (Base64.encode (baos.toByteArray ()));
                oos.close ();
                oos = null;
                baos.close ();
                baos = null;
                this.sndBuf.append ("</base64></value>");
            }
        }
        catch (Exception e) {
            // An encoding failure closes the connection before it is reported.
            close ();
            throw new BrokenLinkException (e.getMessage ());
        }
        catch (Error e) {
            Display.fatal ("Connection.addCall", e);
        }
    }

    /**
     * Ajoute un <i>Object</i> au <i>Message</i> de <i>Call</i>.<br>
     *     Appelé par <i>sendCallMessage ()</i><br>
     * @param value l'<i>Object</i> à ajouter
     * @throws BrokenLinkException
     */
    private void addCall (Object value) throws BrokenLinkException {
        try {
            // Same mapping as addAnswer, with each value wrapped in its own param element as
            // getCallMessage expects.
            if (value instanceof Boolean)
                this.sndBuf.append ("<param><value><boolean>" + (((Boolean) value).booleanValue () ? "1" : "0") + "</boolean></value></param>");
            else if (value instanceof Byte)
                this.sndBuf.append ("<param><value><i4>" + ((Byte) value).intValue () + "</i4></value></param>");
            else if (value instanceof Double)
                this.sndBuf.append ("<param><value><double>" + ((Double) value).doubleValue () + "</double></value></param>");
            else if (value instanceof Integer)
                this.sndBuf.append ("<param><value><i4>" + ((Integer) value).intValue () + "</i4></value></param>");
            else if (value instanceof Long && ((Long) value).longValue () == ((Long) value).intValue ())
                this.sndBuf.append ("<param><value><i4>" + ((Long) value).intValue () + "</i4></value></param>");
            else if (value instanceof String) {
                this.sndBuf.append ("<param><value><string>");
                String
                s = (String) value;
                int
                length = s.length ();
                for (int i = 0; i < length; i ++) {
                    char
                    c = s.charAt (i);
                    switch (c) {
                        case '&':
                            this.sndBuf.append ("&amp;");
                            break;
                        case '<':
                            this.sndBuf.append ("&lt;");
                            break;
                        default:
                            this.sndBuf.append (c);
                            break;
                    }
                }
                this.sndBuf.append ("</string></value></param>");
            }
            else {
                this.sndBuf.append ("<param><value><base64>");
                ByteArrayOutputStream
                baos;
                ObjectOutputStream
                oos;
                baos = new ByteArrayOutputStream ();
                oos = new ObjectOutputStream (baos);
                oos.writeObject (value);
                this.sndBuf.append (Base64.encode (baos.toByteArray ()));
                oos.close ();
                oos = null;
                baos.close ();
                baos = null;
                this.sndBuf.append ("</base64></value></param>");
            }
        }
        catch (Exception e) {
            close ();
            throw new BrokenLinkException (e.getMessage ());
        }
        catch (Error e) {
            Display.fatal ("Connection.addCall", e);
        }
    }

    /**
     * Vérifie la version du protocolle du <i>Stream</i>:<br>
     * @throws InvalidVersionException
     */
    private void checkStreamVersion () throws InvalidVersionException {
        try {
            // Reads the version attribute of the root tag still in rcvBuf; it must equal the
            // number that the send*Header methods write. A missing or non-numeric attribute fails
            // parseInt and is treated as a mismatch, so the link closes.
            String
            s = this.rcvBuf.toString ();
            s = s.substring (s.indexOf ("version=\"") + 9);
            s = s.substring (0, s.indexOf ('\"'));
            if (Integer.parseInt (s) != 60904)
                throw new Exception ();
        }
        catch (Exception e) {
            close ();
            throw new InvalidVersionException ();
        }
    }

    /**
     * Vérifie si le <i>StringBuffer</i> une balise spécifique et lance l'exception appropriée.<br>
     * @param tag le tag à vérifier
     * @throws BrokenLinkException
     */
    private void checkTag (String tag) throws BrokenLinkException {
        try {
            // Reads one tag and demands an exact match after lowercasing, so expected tags must be
            // given in lower case. A mismatch or read failure closes the connection.
            if (!Util.equals (readTag (), tag))
                throw new Exception ();
        }
        catch (Exception e) {
            close ();
            throw new BrokenLinkException ();
        }
    }

    /**
     * Remplace les &lt; et &amp; par les caractères appropriés.<br>
     * @return le <i>StringBuffer</i> à exporter comme <i>String</i>
     */
    private String cleanString () {
        // Decodes in place in rcvBuf. After a replacement the index moves past the new character,
        // so decoding is single-pass: 'a&amp;lt;b' becomes 'a&lt;b', not 'a<b', while '&lt;&amp;'
        // becomes '<&'.
        for (int i = 0; i < this.rcvBuf.length (); i ++) {
            // The bounds test keeps the look-ahead inside the buffer.
            if (this.rcvBuf.charAt (i) == '&' && i + 3 < this.rcvBuf.length () && this.rcvBuf.charAt (i + 1) == 'l' && this.rcvBuf
                .charAt (i + 2) == 't' && this.rcvBuf.charAt (i + 3) == ';') {
                // Removes the four-character entity and inserts the single character at the same
                // place.
                this.rcvBuf.delete (i, i + 4);
                this.rcvBuf.replace (i, i, "<");
            }
            if (this.rcvBuf.charAt (i) == '&' && i + 4 < this.rcvBuf.length () && this.rcvBuf.charAt (i + 1) == 'a' && this.rcvBuf
                .charAt (i + 2) == 'm' && this.rcvBuf.charAt (i + 3) == 'p' && this.rcvBuf.charAt (i + 4) == ';') {
                this.rcvBuf.delete (i, i + 5);
                this.rcvBuf.replace (i, i, "&");
            }
        }
        return this.rcvBuf.toString ();
    }

    /**
     * Construit un <i>Object</i> à partir d'un <i>String</i>.<br>
     * @param value un <i>String</i> a transphormer en <i>Object</i>
     * @return l'<i>Object</i> créé
     */
    private Object makeObject (String value) {
        Message
        msg = null;
        Object
        vObject = null;
        try {
            // Decodes the base64 text and reads one object through FilteredObjectInput.
            byte[]
            buffer = Base64.decode (value.getBytes ());
            ByteArrayInputStream
            bais = new ByteArrayInputStream (buffer);
            ObjectInputStream
            ois = new FilteredObjectInput (bais);
            vObject = ois.readObject ();
            ois.close ();
            ois = null;
            bais.close ();
            bais = null;
            msg.addObject (vObject);
        }
        catch (Exception e) {
        }
        // Exceptions above are swallowed, so input that fails to decode or deserialize returns
        // null instead of failing the parse.
        return vObject;
    }

    /**
     * Lit le prochain byte dans le <i>Stream</i> de lecture.<br>
     * @return le byte lu
     * @throws IOException
     */
    private byte readByte () throws IOException {
        // End of stream (-1) becomes an IOException, which each reader turns into close and
        // BrokenLinkException.
        int
        val = this.rcvStream.read ();
        if (val != -1)
            return (byte) val;
        throw new IOException ();
    }

    /**
     * Insert un <i>String</i> à lire dans le <i>StringBuffer</i>.<br>
     * @return si une ligne a été lue
     * @throws BrokenLinkException
     */
    private boolean readLine () throws BrokenLinkException {
        // Reads a header-style line that stops at CR, '>' or '<'. A '>' is kept and ends the line;
        // a '<' is dropped and, on an empty line, returns false to mark the start of the body.
        this.rcvBuf.setLength (0);
        if (!this.connected)
            return false;
        try {
            byte
            val = readByte ();
            while (val != '<' && val != '>' && val != 13) {
                // Adds 32 to turn ASCII upper case into lower case, for example 'P' (80) into 'p'
                // (112).
                if (val >= 'A' && val <= 'Z')
                    val += 32;
                this.rcvBuf.append ((char) val);
                val = readByte ();
            }
            if (val == '>') {
                this.rcvBuf.append ((char) val);
                return true;
            }
            // An empty line ending in '<' means the body has begun. The blank line after the
            // headers ends at CR instead and returns true with an empty buffer.
            if (val == '<')
                return this.rcvBuf.length () > 0;
            // Consumes the byte after CR, normally the line feed.
            if (readByte () == -1) {
                close ();
                throw new BrokenLinkException ();
            }
            return true;
        }
        catch (IOException e) {
            close ();
            throw new BrokenLinkException ();
        }
    }

    /**
     * Isole un <i>String</i> du flux des <i>Tag</i> et l'ajoute au <i>StringBuffer</i>.<br>
     * @return le <i>StringBuffer</i> dans lequel a ajouté le <i>String</i> lu
     * @throws BrokenLinkException
     */
    private StringBuffer readString () throws BrokenLinkException {
        // Reads element text up to the next '<', keeping its case; that '<' is consumed, so the
        // following readTag adds it back.
        this.rcvBuf.setLength (0);
        if (!this.connected)
            return this.rcvBuf;
        try {
            byte
            val = readByte ();
            // A CR also ends the text, and the byte after it is skipped.
            while (val != '<' && val != 13) {
                this.rcvBuf.append ((char) val);
                val = readByte ();
            }
            if (val == '<')
                return this.rcvBuf;
            if (readByte () == -1) {
                close ();
                throw new BrokenLinkException ();
            }
        }
        catch (IOException e) {
            close ();
            throw new BrokenLinkException ();
        }
        return this.rcvBuf;
    }

    /**
     * Insert un <i>Tag</i> à lire dans le <i>StringBuffer</i>.<br>
     * @return le <i>StringBuffer</i> dans lequel a inséré un <i>Tag</i>
     * @throws BrokenLinkException
     */
    private StringBuffer readTag () throws BrokenLinkException {
        // Reads through the next '>' and lowercases the whole tag, attribute values included.
        this.rcvBuf.setLength (0);
        if (!this.connected)
            return this.rcvBuf;
        try {
            byte
            val = readByte ();
            // If readLine or readString already consumed the tag's '<', the first byte is
            // something else, so '<' is supplied. Example: after readString stops at '</int>',
            // this reads '/int>' and returns '</int>'.
            if (val != -1 && val != '<' && val != 13)
                this.rcvBuf.append ("<");
            while (val != '>' && val != 13) {
                if (val >= 'A' && val <= 'Z')
                    val += 32;
                this.rcvBuf.append ((char) val);
                val = readByte ();
            }
            // On '>' the tag is complete; a CR instead ends the read with the partial text, after
            // one more byte is skipped.
            if (val == '>') {
                this.rcvBuf.append ((char) val);
                return this.rcvBuf;
            }
            if (readByte () == -1) {
                close ();
                throw new BrokenLinkException ();
            }
        }
        catch (IOException e) {
            close ();
            throw new BrokenLinkException ();
        }
        return this.rcvBuf;
    }

    /**
     * Retourne un <i>Acknowledgement<i> du flux des valeurs.<br>
     * @return un <i>Acknowledgement<i> créé
     * @throws BrokenLinkException
     */
    private Acknowledgement scanAcknowledgement () throws BrokenLinkException {
        Acknowledgement
        acknowledgement = Acknowledgement.New ();
        try {
            // src and seq come from the ack tag still in rcvBuf; absent values come back as null
            // and 0.
            acknowledgement.src = scanSegmentSrc ();
            acknowledgement.seq = scanSegmentSeq ();
            return acknowledgement;
        }
        catch (Exception e) {
            throw new BrokenLinkException (e.getMessage ());
        }
    }

    /**
     * Retourne un <i>Message</i> du flux des valeurs.<br>
     * @return un <i>Message</i> créé
     * @throws BrokenLinkException
     */
    private Message scanMessage () throws BrokenLinkException {
        Message
        message = Message.New ();
        try {
            // The type attribute must be read from the '<msg' tag before readTag replaces it.
            message.type = scanMessageType ();
            readTag ();
            // Each value is read as text and parsed for its tag's type; an unknown tag closes the
            // link, and a malformed number fails with BrokenLinkException.
            while (!Util.equals (this.rcvBuf, "</msg>")) {
                if (Util.equals (this.rcvBuf, "<boo>")) {
                    readString ();
                    message.addBoolean (Util.equals (this.rcvBuf, "1"));
                    checkTag ("</boo>");
                }
                else if (Util.equals (this.rcvBuf, "<byt>")) {
                    readString ();
                    message.addByte (Byte.parseByte (this.rcvBuf.toString ()));
                    checkTag ("</byt>");
                }
                else if (Util.equals (this.rcvBuf, "<dbl>")) {
                    readString ();
                    message.addDouble (Double.parseDouble (this.rcvBuf.toString ()));
                    checkTag ("</dbl>");
                }
                else if (Util.equals (this.rcvBuf, "<int>")) {
                    readString ();
                    message.addInt (Integer.parseInt (this.rcvBuf.toString ()));
                    checkTag ("</int>");
                }
                else if (Util.equals (this.rcvBuf, "<lng>")) {
                    readString ();
                    message.addLong (Long.parseLong (this.rcvBuf.toString ()));
                    checkTag ("</lng>");
                }
                else if (Util.equals (this.rcvBuf, "<obj>")) {
                    readString ();
                    // A base64 payload that makeObject cannot restore adds null.
                    message.addObject (makeObject (this.rcvBuf.toString ()));
                    checkTag ("</obj>");
                }
                else if (Util.equals (this.rcvBuf, "<str>")) {
                    readString ();
                    message.addString (cleanString ());
                    checkTag ("</str>");
                }
                else {
                    close ();
                    throw new BrokenLinkException ();
                }
                readTag ();
            }
            return message;
        }
        catch (Exception e) {
            throw new BrokenLinkException (e.getMessage ());
        }
    }

    /**
     * Retourne le type d'un <i>Message</i> du flux des valeurs.<br>
     *     Appelé par <i>scanMessage ()</i><br>
     * @return le type du <i>message</i> dans le <i>StringBuffer</i>
     */
    private int scanMessageType () {
        try {
            String
            s = this.rcvBuf.toString ();
            // Takes the text after 'type="' up to the next quote. Example: '<msg type="3">' gives
            // 3; a missing attribute leaves a non-number, so 0 is returned.
            s = s.substring (s.indexOf ("type=\"") + 6);
            s = s.substring (0, s.indexOf ('\"'));
            return Integer.parseInt (s);
        }
        catch (Exception e) {
            return 0;
        }
    }

    /**
     * Retourne le <i>ACK</i> d'un <i>Segment</i> du flux des valeurs.<br>
     * @return le numéro de <i>ACK</i>
     */
    private int scanSegmentAck () {
        try {
            String
            s = this.rcvBuf.toString ();
            // Same extraction for the ack attribute; an absent or non-numeric value gives 0.
            s = s.substring (s.indexOf ("ack=\"") + 5);
            s = s.substring (0, s.indexOf ('\"'));
            return Integer.parseInt (s);
        }
        catch (Exception e) {
            return 0;
        }
    }

    /**
     * Retourne le <i>CTRL</i> d'un <i>Segment</i> du flux des valeurs.<br>
     * @return le numéro de <i>CTRL</i>
     */
    private int scanSegmentCtrl () {
        try {
            String
            s = this.rcvBuf.toString ();
            // Same extraction for the ctrl attribute, with 0 as the default.
            s = s.substring (s.indexOf ("ctrl=\"") + 6);
            s = s.substring (0, s.indexOf ('\"'));
            return Integer.parseInt (s);
        }
        catch (Exception e) {
            return 0;
        }
    }

    /**
     * Retourne le <i>SEQ</i> d'un <i>Segment</i> du flux des valeurs.<br>
     * @return le numéro de <i>SEQ</i><br>
     */
    private int scanSegmentSeq () {
        try {
            String
            s = this.rcvBuf.toString ();
            // Same extraction for the seq attribute, with 0 as the default.
            s = s.substring (s.indexOf ("seq=\"") + 5);
            s = s.substring (0, s.indexOf ('\"'));
            return Integer.parseInt (s);
        }
        catch (Exception e) {
            return 0;
        }
    }

    /**
     * Retourne le <i>SRC</i> d'un <i>Segment</i> du flux des valeurs.<br>
     * @return le <i>SRC</i> d'un <i>Segment</i>
     */
    private String scanSegmentSrc () {
        try {
            String
            s = this.rcvBuf.toString ();
            // A tag always starts with '<', so this test only detects a missing attribute, which
            // yields null. A value that is present keeps readTag's lowercasing, so 'Node' arrives
            // as 'node'.
            if (s.indexOf ("src=\"") <= 0)
                return null;
            s = s.substring (s.indexOf ("src=\"") + 5);
            s = s.substring (0, s.indexOf ('\"'));
            return s;
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Retourne le service désiré (métode à invoquer) par l'appel dans le flux des valeurs.<br>
     * @return le nom de la <i>method</i> à invoquer
     * @throws BrokenLinkException
     */
    private String scanService () throws BrokenLinkException {
        try {
            // Any failure, including a missing methodName element, closes the link.
            checkTag ("<methodname>");
            readString ();
            String
            s = this.rcvBuf.toString ();
            checkTag ("</methodname>");
            return s;
        }
        catch (Exception e) {
            close ();
            throw new BrokenLinkException ();
        }
    }

    /**
     * Retourne la source de la <i>Connection</i> dans le flux des valeurs.<br>
     * @return le nom de la source d'une <i>Connection</i>
     * @throws BrokenLinkException
     */
    private String scanSource () throws BrokenLinkException {
        try {
            String
            s = this.rcvBuf.toString ();
            // Unlike scanSegmentSrc, a missing src is an error here and closes the link; each
            // opening header written by this class carries one.
            if (s.indexOf ("src=\"") <= 0)
                throw new Exception ();
            s = s.substring (s.indexOf ("src=\"") + 5);
            s = s.substring (0, s.indexOf ('\"'));
            return s;
        }
        catch (Exception e) {
            close ();
            throw new BrokenLinkException ();
        }
    }

    /**
     * Envoie l'<i>Header</i> du <i>Control</i>.<br>
     *     Appelé par <i>Connection.open ()</i><br>
     * @throws BrokenLinkException
     */
    private void sendControlledHeader () throws BrokenLinkException {
        try {
            synchronized (this.sndStream) {
                this.sndBuf.setLength (0);
                // Opens a controlled link with an HTTP status block, which the accepting side
                // recognizes by its 'HTTP' start, then an XML declaration and an unclosed root tag
                // carrying the version and this node's address as src. Segments then follow on the
                // same stream with no further headers.
                this.sndBuf.append ("HTTP/1.1 200 OK");
                this.sndBuf.append ("\r\nConnection: close");
                this.sndBuf.append ("\r\nContent-Length: 2147483648");
                this.sndBuf.append ("\r\nContent-Type: text/xml");
                this.sndBuf.append ("\r\nDate: " + Util.now ());
                this.sndBuf.append ("\r\nServer: " + Config.getAddress ());
                this.sndBuf.append ("\r\n\r\n");
                this.sndBuf.append ("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>");
                this.sndBuf.append ("<controlled version=\"60904\" src=\"" + Config
                        .getAddressPort () + "\">");
                this.sndStream.write (this.sndBuf.toString ().getBytes ());
                this.sndStream.flush ();
            }
        }
        catch (Exception e) {
            close ();
            throw new BrokenLinkException (e.getMessage ());
        }
        catch (Error e) {
            Display.fatal ("Connection.sendControlledHeader", e);
        }
    }

    /**
     * Envoie l'<i>Header</i> du <i>Duplex</i>.<br>
     *     Appelé par <i>Connection.open ()</i><br>
     * @throws BrokenLinkException
     */
    private void sendDuplexHeader () throws BrokenLinkException {
        try {
            synchronized (this.sndStream) {
                this.sndBuf.setLength (0);
                // Same layout as the controlled header, but src is the identifier given to
                // newDuplexConnection rather than this node's address.
                this.sndBuf.append ("HTTP/1.1 200 OK");
                this.sndBuf.append ("\r\nConnection: close");
                this.sndBuf.append ("\r\nContent-Length: 2147483648");
                this.sndBuf.append ("\r\nContent-Type: text/xml");
                this.sndBuf.append ("\r\nDate: " + Util.now ());
                this.sndBuf.append ("\r\nServer: " + Config.getAddress ());
                this.sndBuf.append ("\r\n\r\n");
                this.sndBuf.append ("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>");
                this.sndBuf.append ("<duplex version=\"60904\" src=\"" + this.identifier + "\">");
                this.sndStream.write (this.sndBuf.toString ().getBytes ());
                this.sndStream.flush ();
            }
        }
        catch (Exception e) {
            close ();
            throw new BrokenLinkException (e.getMessage ());
        }
        catch (Error e) {
            Display.fatal ("Connection.sendDuplexHeader", e);
        }
    }

    /**
     * Envoie l'<i>Header</i> de <i>Insert</i>.<br>
     *     Appelé par <i>Connection.open ()</i><br>
     * @throws BrokenLinkException
     */
    private void sendInsertHeader () throws BrokenLinkException {
        try {
            synchronized (this.sndStream) {
                this.sndBuf.setLength (0);
                // Same layout; the '<insert' root tag makes the receiver classify the link as an
                // insert call.
                this.sndBuf.append ("HTTP/1.1 200 OK");
                this.sndBuf.append ("\r\nConnection: close");
                this.sndBuf.append ("\r\nContent-Length: 2147483648");
                this.sndBuf.append ("\r\nContent-Type: text/xml");
                this.sndBuf.append ("\r\nDate: " + Util.now ());
                this.sndBuf.append ("\r\nServer: " + Config.getAddress ());
                this.sndBuf.append ("\r\n\r\n");
                this.sndBuf.append ("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>");
                this.sndBuf.append ("<insert version=\"60904\" src=\"" + Config.getAddressPort () + "\">");
                this.sndStream.write (this.sndBuf.toString ().getBytes ());
                this.sndStream.flush ();
            }
        }
        catch (Exception e) {
            close ();
            throw new BrokenLinkException (e.getMessage ());
        }
        catch (Error e) {
            Display.fatal ("Connection.sendInsertHeader", e);
        }
    }

    /**
     * Envoie l'<i>Header</i> du <i>Stream</i>.<br>
     *     Appelé par <i>Connection.open ()</i><br>
     * @throws BrokenLinkException
     */
    private void sendStreamHeader () throws BrokenLinkException {
        try {
            synchronized (this.sndStream) {
                this.sndBuf.setLength (0);
                // Same layout with a '<stream' root tag; the messages written by sendStreamMessage
                // follow it.
                this.sndBuf.append ("HTTP/1.1 200 OK");
                this.sndBuf.append ("\r\nConnection: close");
                this.sndBuf.append ("\r\nContent-Length: 2147483648");
                this.sndBuf.append ("\r\nContent-Type: text/xml");
                this.sndBuf.append ("\r\nDate: " + Util.now ());
                this.sndBuf.append ("\r\nServer: " + Config.getAddress ());
                this.sndBuf.append ("\r\n\r\n");
                this.sndBuf.append ("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>");
                this.sndBuf.append ("<stream version=\"60904\" src=\"" + Config.getAddressPort () + "\">");
                this.sndStream.write (this.sndBuf.toString ().getBytes ());
                this.sndStream.flush ();
            }
        }
        catch (Exception e) {
            close ();
            throw new BrokenLinkException (e.getMessage ());
        }
        catch (Error e) {
            Display.fatal ("Connection.sendStreamHeader", e);
        }
    }

}
