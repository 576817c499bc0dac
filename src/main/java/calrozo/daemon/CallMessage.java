/*
 * Serves the daemon's remote call messages. execute maps a method name to one private handler.
 * Each handler reads its arguments from the incoming Message in a fixed order, checks rights
 * through daemon.database.canExecute, and then changes either the shared Memory tables (instances,
 * models, observers, accessors, administrators) or the security database before building a reply
 * Message. Most replies begin with a boolean success flag, followed by either an error text or the
 * payload. A successful change is usually passed on through Global and Stream after the local
 * change is made. The pluggable flag links enter to plug and plugDelegated: both refuse new
 * components while enter is joining a community.
 */
package calrozo.daemon;

import calrozo.Template;
import calrozo.database.AlreadyExistsException;
import calrozo.database.Database;
import calrozo.database.Domain;
import calrozo.database.LinkedRecordException;
import calrozo.database.Node;
import calrozo.database.NotFoundException;
import calrozo.database.Padlock;
import calrozo.database.Usage;
import calrozo.network.Config;
import calrozo.network.Message;
import calrozo.util.ClassFile;
import calrozo.util.Context;
import calrozo.util.Display;
import calrozo.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/** The code associated to call messages.
*/
public class CallMessage {
    /**
     * Master daemon; every handler reaches the security database, the router list and the shared
     * Memory through it.
     */
    private Daemon daemon;
    /**
     * Copied once from daemon.memory in the constructor, so all handlers share the daemon's
     * instance, model and registration tables; a later replacement of daemon.memory would not be
     * seen here.
     */
    private Memory memory;
    /**
     * Read by plug and plugDelegated; enter sets it false before aborting instances and back to
     * true after its connect attempt, whether or not that attempt succeeds.
     */
    private boolean pluggable; // False while entering a new community.

/** Service controler for a forced stop.
*/
private class StopThread extends Thread {
    /**
     * Creating a StopThread is enough to launch it. setDaemon must run before start because a
     * started thread cannot change that flag, and the daemon flag keeps this timer from holding
     * the JVM open on its own.
     */
    protected StopThread() {
        setDaemon(true);
        start();
    }

    /**
     * Started by stop after daemon.shutdown has been called, once per accepted stop request.
     */
    public void run() {
        // Takes 5 seconds to ensure all awaiting messages are sent.
        try {
            // An interrupt during the sleep lands in the empty catch, so the halt below is
            // skipped.
            Thread.sleep((long)5000);
            Display.infoNoDate("Daemon interrupted!");
            // Runtime.halt ends the JVM at once with status 0 without running shutdown hooks, so
            // the sleep above is the only grace period for replies still queued.
            Runtime.getRuntime().halt(0);
        }
        catch(Exception e) {}
    }
} // End StopThread

/** Constructor.
@param theDaemon The master daemon.
*/
protected CallMessage(Daemon theDaemon) {
    // Only the daemon reference is kept; memory is taken from it immediately, so daemon.memory
    // must already be set here, and pluggable starts true so plugs are accepted until enter runs.
    daemon = theDaemon;
    memory = daemon.memory;
    pluggable = true;
}


/** A received call message.
@param methodName The remote method name whishing to be executed.
@param remoteHost The remote host address.
@param message The received message.
@return The response message.
*/
protected Message execute(String methodName, String remoteHost, Message message) {
    // Names are matched exactly and case-sensitively, one handler per name; note that the wire
    // name GetUsage maps to getUsages.
    if ( methodName.equals("AddAccessor") ) return addAccessor(remoteHost, message);
    else
    if ( methodName.equals("AddAdministrator") ) return addAdministrator(remoteHost, message);
    else
    if ( methodName.equals("AddObserver") ) return addObserver(remoteHost, message);
    else
    if ( methodName.equals("AddRecord") ) return addRecord(remoteHost, message);
    else
    if ( methodName.equals("AddTemplate") ) return addTemplate(remoteHost, message);
    else
    if ( methodName.equals("Clean") ) return clean(remoteHost, message);
    else
    if ( methodName.equals("DelAccessor") ) return delAccessor(remoteHost, message);
    else
    if ( methodName.equals("DelAdministrator") ) return delAdministrator(remoteHost, message);
    else
    if ( methodName.equals("DelRecord") ) return delRecord(remoteHost, message);
    else
    if ( methodName.equals("DelTemplate") ) return delTemplate(remoteHost, message);
    else
    if ( methodName.equals("Enter") ) return enter(remoteHost, message);
    else
    if ( methodName.equals("Exit") ) return exit(remoteHost, message);
    else
    if ( methodName.equals("GetPriority") ) return getPriority(remoteHost, message);
    else
    if ( methodName.equals("GetRecord") ) return getRecord(remoteHost, message);
    else
    if ( methodName.equals("GetStringResult") ) return getStringResult(remoteHost, message);
    else
    if ( methodName.equals("GetUsage") ) return getUsages(remoteHost, message);
    else
    if ( methodName.equals("ListInstances") ) return listInstances(remoteHost, message);
    else
    if ( methodName.equals("ListNodes") ) return listNodes(remoteHost, message);
    else
    if ( methodName.equals("ListProducers") ) return listProducers(remoteHost, message);
    else
    if ( methodName.equals("ListTemplates") ) return listTemplates(remoteHost, message);
    else
    if ( methodName.equals("Permission") ) return permission(remoteHost, message);
    else
    if ( methodName.equals("Plug") ) return plug(remoteHost, message);
    else
    if ( methodName.equals("PlugDelegated") ) return plugDelegated(remoteHost, message);
    else
    if ( methodName.equals("Resume") ) return resume(remoteHost, message);
    else
    if ( methodName.equals("Stop") ) return stop(remoteHost, message);
    else
    if ( methodName.equals("Suspend") ) return suspend(remoteHost, message);
    else
    if ( methodName.equals("SystemInformations") ) return systemInformations(remoteHost, message);
    else
    if ( methodName.equals("Unplug") ) return unplug(remoteHost, message);
    else
    if ( methodName.equals("UpdPadlock") ) return updPadlock(remoteHost, message);
    else
    if ( methodName.equals("UpdPriority") ) return updPriority(remoteHost, message);
    else
    if ( methodName.equals("UpdRecord") ) return updRecord(remoteHost, message);
    else {
        // An unmatched name only logs an error and falls through to return null, so the caller
        // gets no reply message rather than a false answer.
        Display.error("Unknown call message " + methodName);
    }

    return null;
}

/** CallMessage: AddAccessor.
@param remoteHost The remote host which has sent the message.
@param message The received message.
@return The response message.
*/
private Message addAccessor(String remoteHost, Message message) {
    // The answer is created before the null check, so a null message yields an empty reply with no
    // success flag.
    Message answer = Message.New();

    if ( message == null ) return answer;

    String domainName;
    String remoteNode;
    String userName;
    boolean anonymous;
    String keyCode;

    try {
        // Fields are read in the order the client wrote them: domain, node, user, anonymous flag,
        // key code; any read failure becomes the generic Daemon error answer.
        domainName = message.getString();
        remoteNode = message.getString();
        userName = message.getString();
        anonymous = message.getBoolean();
        keyCode = message.getString();
    }
    catch(Exception e) {
        Display.error("addAccessor", e);
        answer.addBoolean(false);
        answer.addString("Daemon error.");
        return answer;
    }

    // Two paths to the right: a named user needs the Admin right in the domain, while an anonymous
    // caller is checked by domain and key code alone, ignoring node and user.
    if ( !anonymous && !daemon.database.canExecute(domainName, remoteNode, userName, "Admin") ) {
        answer.addBoolean(false);
        answer.addString("Forbiden action.");
        return answer; // Closes connection to avoid clients waiting.
    }
    else
    if ( anonymous && !daemon.database.canExecute(domainName, keyCode) ) {
        answer.addBoolean(false);
        answer.addString("Forbiden action.");
        return answer; // Closes connection to avoid clients waiting.
    }
    else
    try {
        Display.info("Accessor registered by " + userName + "@" + remoteNode + ".");
        // The contains test keeps each remote host in the accessor list at most once; repeated
        // calls from the same host only return the data again.
        if ( !memory.accessors.contains(remoteHost) ) memory.accessors.add(Util.StringNew(remoteHost));
        // return the list of 'static' elements.
        answer.addBoolean(true);
        // The payload is the whole database rendered as one string by its toString.
        answer.addString(daemon.database.toString());
    }
    catch(Exception e) {
        Display.error("addAccessor", e);
        answer.addBoolean(false);
        answer.addString("Daemon error (2).");
    }

    return answer;
}

/** CallMessage: AddAdministrator.
@param remoteHost The remote host which has sent the message.
@param message The received message.
@return The response message.
*/
private Message addAdministrator(String remoteHost, Message message) {
    // A null message gives an empty reply with no flag, unlike the parse failure path below, which
    // answers false with a text.
    Message answer = Message.New();

    if ( message == null ) {
        return answer;
    }

    String domainName;
    String remoteNode;
    String userName;

    try {
        domainName = message.getString();
        remoteNode = message.getString();
        userName = message.getString();
    }
    catch(Exception e) {
        Display.error("addAdministrator", e);
        answer.addBoolean(false);
        answer.addString("Daemon error.");
        return answer;
    }

    // Registering as an administrator only needs the Observer right in the domain.
    if ( !daemon.database.canExecute(domainName, remoteNode, userName, "Observer") ) {
        answer.addBoolean(false);
        answer.addString("Forbiden action.");
        return answer; // Closes connection to avoid clients waiting.
    }
    else
    try {
        // The reply is a stream of sections that the reader must take in this order: the flag,
        // instances, templates, nodes, then routers.
        Display.info("Administrator registered from " + remoteHost + ".");

        // Adds the administrator to the list.
        memory.administrators.add(Util.StringNew(remoteHost));

        // return the resource state
        answer.addBoolean(true);

        // return the list of instances.
        Enumeration enumeration = memory.instances.keys();
        while (enumeration.hasMoreElements() ) {
            // getInstance may return null for a listed key; such keys write nothing, so the
            // section holds only instances that resolved.
            Instance inst = memory.getInstance((String)enumeration.nextElement());

            if ( inst != null ) {
                // Each instance entry starts with its block count as an int; the end marker
                // written after the loop sits in that same int slot, which is how the reader tells
                // an entry from the end.
                answer.addInt(inst.getNbBlocks());
                answer.addString(inst.iid);
                answer.addString(inst.className);
                answer.addObject(inst.args);
                answer.addByte(inst.mode);

                // Sender instances also send their block range.
                if ( inst.mode == 13 ) {
                    // These two ints appear only for mode 13, so the reader must test the mode
                    // byte it just read before expecting them.
                    answer.addInt(inst.minBlocks);
                    answer.addInt(inst.maxBlocks);
                }
                answer.addString(inst.userName + "@" + inst.requester);
                answer.addByte(inst.status());
                answer.addObject(inst.begin);
                answer.addInt(inst.queue);
                // The end time is written only for status 3 or -2; for any other status nbLocal
                // follows queue directly.
                if ( (inst.status() == 3) || (inst.status() == -2) ) {
                    answer.addObject(inst.end);
                }
                answer.addInt(inst.nbLocal);
                answer.addInt(inst.nbDuplicate);

                // Jobs array.
                for (int i=0; i < inst.getNbBlocks(); i++) {
                    // One status byte per block, from block 0 to getNbBlocks()-1, so an instance
                    // with 8 blocks adds 8 bytes here.
                    answer.addByte(inst.getBlockStatus(i));
                }
                // Informations relatives a l'instance.
                answer.addLong(inst.localLength);
            }
        }
        // End of list marker.
        answer.addInt(-5698);

        // return the list of models (producers).
        enumeration = memory.models.elements();
        while( enumeration.hasMoreElements() ) {
            Model model = (Model)enumeration.nextElement();
            // Each template entry likewise starts with an int, its argument count, and the marker
            // after the loop closes this section the same way as the instance section.
            answer.addInt(model.template.getNbArgs());
            answer.addString(model.template.getPublicName());
            answer.addInt(model.template.getMinBlocks());
            answer.addInt(model.template.getMaxBlocks());
            answer.addBoolean(model.template.isStatic());
            // The producer count precedes the producer keys so the reader knows how many address
            // strings follow; a template with no producer writes 0 and no strings.
            answer.addInt(model.producers.size());

            Enumeration enumProd = model.producers.keys();
            while( enumProd.hasMoreElements() ) {
                // Adds the producer identifiant (IP:port).
                answer.addString(((String)(enumProd.nextElement())));
            }
        }
        answer.addInt(-5698);

        // return the list of node records.
        enumeration = daemon.database.nodes.getRecords();
        // Node entries are each led by true, and the section ends with a single false instead of a
        // count.
        while (enumeration.hasMoreElements() ) {
            answer.addBoolean(true);
            Node node = (Node)enumeration.nextElement();
            answer.addString(node.name);
            answer.addString(node.alias);
        }
        answer.addBoolean(false);

        // return the list of routers.
        answer.addInt(daemon.routers.size());
        // Routers are sent as a count followed by that many strings, read from daemon.routers by
        // index.
        for( int i=0; i < daemon.routers.size(); i++) answer.addString((String)daemon.routers.elementAt(i));
    }
    catch(Exception e) {
        // A failure after the opening true is reported by one extra false with no text.
        Display.error("addAdministrator", e);
        answer.addBoolean(false);
    }

    return answer;
}

/** CallMessage: addObserver.
@param remoteHost The remote host which has sent the message.
@param message The received message.
@return The response message.
*/
private Message addObserver(String remoteHost, Message message) {
    Message answer = Message.New();

    String domainName;
    String remoteNode;
    String userName;
    int delay;

    try {
        // Reads domain, node, user and the observer delay; the delay is passed unchanged to both
        // the local Observer and Global.addObserver.
        domainName = message.getString();
        remoteNode = message.getString();
        userName = message.getString();
        delay = message.getInt();
    }
    catch(Exception e) {
        Display.error("addObserver", e);
        answer.addBoolean(false);
        answer.addString("Daemon error.");
        return answer;
    }

    // Registering as an observer needs the Observer right.
    if ( !daemon.database.canExecute(domainName, remoteNode, userName, "Observer") ) {
        answer.addBoolean(false);
        answer.addString("Forbiden action.");
        return answer; // Closes connection to avoid clients waiting.
    }
    else
    try {
        // Registers the requester as an OBSERVER
        memory.observers.add(Observer.New(memory, remoteHost, delay));

        // The observer is registered before the reply is built, so it is already in
        // memory.observers when the node list is sent.
        Display.info("Observer registered from " + remoteHost + ".");

        // Retours la liste des domaines / machines
        answer.addBoolean(true);
        // The payload is one true-led name and alias pair per node, closed by a single false.
        Enumeration nodes = daemon.database.nodes.getRecords();
        while( nodes.hasMoreElements() ) {
            answer.addBoolean(true);
            Node node = (Node)nodes.nextElement();
            answer.addString(node.name);
            answer.addString(node.alias);
        }
        answer.addBoolean(false);

        // Global is told last, only after the local registration and the payload have succeeded;
        // an exception before this line skips it.
        Global.addObserver(remoteHost, delay);
    }
    catch(Exception e) {
        Display.error("addObserver", e);
        answer.addBoolean(false);
    }

    return answer;
}

/** CallMessage: addProducer
@param model The model.
*/
private void addProducer(Model model) {
    // Holding the model's lock makes adding this daemon to the producer table and starting the
    // waiting consumers one step for any other code synchronized on the same model. The key is
    // this daemon's address and port from Config, and the stored value is an empty string, so only
    // the keys carry meaning.
    synchronized(model) {
        // Adds the model as a producer.
        model.producers.put(Config.getAddressPort(), "");

        // Initializes the dynamic consumer instances waiting for the model.
        Enumeration enumeration = memory.instances.keys();
        // Scans every instance for mode 6 consumers; plug can store such consumers before any
        // producer exists, and this is where they get classes and start.
        while (enumeration.hasMoreElements() ) {
            Instance inst = memory.getInstance((String)enumeration.nextElement());
            // compatible receives the instance's model name, block count and argument count, the
            // same three values plug checks; an instance failing any of them stays untouched.
            if ( (inst != null) &&
                 (inst.mode == 6) &&
                 model.template.compatible(inst.modelName, inst.getNbBlocks(), inst.args.length) ) {
                // Instances effectives.
                if ( !inst.loadClasses(model) ) {
                    // A failed class load is only logged; the instance stays in memory
                    // uninitialized and the loop goes on with the next one.
                    Display.error("loading class for " + inst.iid + ".");
                }
                else {
                     inst.initializeInstance();
                }
            }
        }
    }

    // Stream protocol.
    Stream.addProducer(model, Config.getAddressPort());
}

/** CallMessage: addRecord.
@param remoteHost The remote host which has sent the message.
@param message The received message.
@return The response message.
*/
private Message addRecord(String remoteHost, Message message) {
    Message answer = Message.New();
    String domainName;
    String remoteNode;
    String userName;
    String record;
    boolean anonymous;
    String keyCode;

    try {
        // The record arrives as one string and is passed unparsed to the database.
        domainName = message.getString();
        remoteNode = message.getString();
        userName = message.getString();
        record = message.getString();
        anonymous = message.getBoolean();
        keyCode = message.getString();
    }
    catch(Exception e) {
        Display.error("addRecord", e);
        answer.addBoolean(false);
        answer.addString("Daemon error.");
        return answer;
    }

    // Same two-way check as addAccessor: the Admin right for a named user, domain plus key code
    // for an anonymous one.
    if ( !anonymous && !daemon.database.canExecute(domainName, remoteNode, userName, "Admin") ) {
        answer.addBoolean(false);
        answer.addString("Forbiden action.");
        return answer;
    }
    else
    if ( anonymous && !daemon.database.canExecute(domainName, keyCode) ) {
        answer.addBoolean(false);
        answer.addString("Forbiden action.");
        return answer;
    }
    else
    try {
        // The local add comes first, and Global and Stream are told only when it returns without
        // an exception, so a rejected record is not passed on.
        daemon.database.addRecord(record);
        Display.info("Security record added by " + userName + "@" + remoteHost + ".");
        Global.addRecord(record);
        Stream.addRecord(record);
        answer.addBoolean(true);
    }
    catch(AlreadyExistsException e) {
        // Each database exception maps to its own text; any other runtime exception is not caught
        // here and leaves this method.
        answer.addBoolean(false);
        answer.addString("Record already exists.");
    }
    catch(LinkedRecordException e) {
        answer.addBoolean(false);
        answer.addString("Linked record not found.");
    }
    catch(IOException e) {
        answer.addBoolean(false);
        answer.addString("Input/output error on daemon.");
    }
    
    return answer;
}

/** CallMessage: addTemplate.
@param remoteHost The remote host adress (IP:port).
@param message The received message.
@return The response message.
*/
private Message addTemplate(String remoteHost, Message message) {
    Message answer = Message.New();
    String domainName;
    String remoteNode;
    String userName;
    String publicName;
    int minBlocks;
    int maxBlocks;
    int nbArgs;
    boolean isStatic;

    try {
        domainName = message.getString();
        remoteNode = message.getString();
        userName = message.getString();
        publicName = message.getString();
        // minBlocks, maxBlocks, nbArgs and isStatic go straight into the Template constructor
        // below.
        minBlocks = message.getInt();
        maxBlocks = message.getInt();
        nbArgs = message.getInt();
        isStatic = message.getBoolean();
    }
    catch(Exception e) {
        Display.error("addTemplate", e);
        answer.addBoolean(false);
        answer.addString("Daemon error.");
        return answer;
    }

    // Declaring a template needs the Template right.
    if ( !daemon.database.canExecute(domainName, remoteNode, userName, "Template") ) {
        answer.addBoolean(false);
        answer.addString("Forbiden action.");
        return answer; // Closes connection to avoid clients waiting.
    }

    // Already declared.
    Model model = (Model)memory.models.get(publicName + "_" + nbArgs);
    if ( model != null ) {
        answer.addBoolean(false);
        answer.addString("Already declared.");
        return answer;
    }

    // Unknown template.
    Display.info("Template '" + publicName + "_" + nbArgs + "' declared by " + userName + "@" + remoteHost + ".");
    // The model records its declarer as user@host, the same string copied into modelOwner, which
    // listTemplates reports.
    model = Model.New(new Template(publicName, minBlocks, maxBlocks, nbArgs, isStatic), userName + "@" + remoteHost);
    model.modelOwner = Util.StringNew(userName + "@" + remoteHost);
    // The model is stored locally before Global.addTemplate, and then the key is returned; plug,
    // delTemplate and unplug look templates up in memory.models by that key.
    memory.addTemplate(model);

    Global.addTemplate(model);

    // Returns the identifiant of the template.
    answer.addBoolean(true);
    answer.addString(publicName + "_" + nbArgs);

    return answer;
}

/** CallMessage: clean.
@param remoteHost The remote host which has sent the message.
@param message The received message.
@return The response message.
*/
private Message clean(String remoteHost, Message message) {
    // A null message gives a null reply here, not an empty one.
    if ( message == null ) return null;

    Message answer = Message.New();
    String domainName;
    String remoteNode;
    String userName;

    try {
        domainName = message.getString();
        remoteNode = message.getString();
        userName = message.getString();
    }
    catch(Exception e) {
        Display.error("clean", e);
        answer.addBoolean(false);
        answer.addString("Daemon error.");
        return answer;
    }

    // Cleaning needs the List right.
    if ( !daemon.database.canExecute(domainName, remoteNode, userName, "List") ) {
        answer.addBoolean(false);
        answer.addString("Forbiden action.");
        return answer; // Closes connection to avoid clients waiting.
    }
    else {
        Display.info("Cleaning instance list requested by " + remoteHost + ".");

        // Which entries count as removable is decided inside Memory, not here.
        memory.cleanInstanceList();

        answer.addBoolean(true);
    }

    return answer;
}

/** CallMessage: delAccessor.
@param remoteHost The remote machine associated to the accessor.
@param message The received message.
@return The response message.
*/
private Message delAccessor(String remoteHost, Message message) {
    // No rights are checked and no arguments are read: the sender's own address is what gets
    // removed, so a host can only drop its own entry.
    Message answer = Message.New();
    if ( message == null ) return answer;

    try {
        Display.info("Accessor " + remoteHost + " unregistered.");
        // The reply flag is true whatever remove reports about an entry being present.
        memory.accessors.remove(remoteHost);
        answer.addBoolean(true);
    }
    catch(Exception e) {
        Display.error("delAccessor", e);
        answer.addBoolean(false);
    }
    return answer;
}

/** CallMessage: delAdministrator.
@param remoteHost The remote machine associated to the administrator.
@param message The received message.
@return The response message.
*/
private Message delAdministrator(String remoteHost, Message message) {
    // Works like delAccessor: keyed on the sender's address, with no rights check, and true
    // whether or not an entry existed.
    Message answer = Message.New();
    if ( message == null ) return answer;

    try {
        Display.info("Administrator " + remoteHost + " unregistered.");
        memory.administrators.remove(remoteHost);
        answer.addBoolean(true);
    }
    catch(Exception e) {
        Display.error("delAdministrator", e);
        answer.addBoolean(false);
    }

    return answer;
}

/** CallMessage: Delete producer class.
@param model The model.
*/
private void deleteProducer(Model model) {
    // This lock pairs with the one in addProducer, so a producer is not removed while waiting
    // consumers are being started from it. The key removed is daemon.localHost, while addProducer
    // stores Config.getAddressPort(); both must name this daemon the same way for the entry to go.
    synchronized(model) {
        // Deleting from buffer.
        model.producers.remove(daemon.localHost);
        // pIdentifier and pOwner are cleared but pMode is kept; unplug reads pMode afterwards to
        // log and pass on whether a producer or a sender left.
        model.pIdentifier = "";
        model.pOwner = "";

        model.deleteProducerClasses();
    }

    // stream protocol.
    Stream.delProducer(model, daemon.localHost);
}

/** CallMessage: delRecord.
@param remoteHost The remote host which has sent the message.
@param message The received message.
@return The response message.
*/
private Message delRecord(String remoteHost, Message message) {
    Message answer = Message.New();
    String domainName;
    String remoteNode;
    String userName;
    String record;
    boolean anonymous;
    String keyCode;

    try {
        domainName = message.getString();
        remoteNode = message.getString();
        userName = message.getString();
        record = message.getString();
        anonymous = message.getBoolean();
        keyCode = message.getString();
    }
    catch(Exception e) {
        Display.error("delRecord", e);
        answer.addBoolean(false);
        answer.addString("Daemon error.");
        return answer;
    }

    // Same two-way check as addRecord.
    if ( !anonymous && !daemon.database.canExecute(domainName, remoteNode, userName, "Admin") ) {
        answer.addBoolean(false);
        answer.addString("Forbiden action.");
        return answer; // Closes connection to avoid clients waiting.
    }
    else
    if ( anonymous && !daemon.database.canExecute(domainName, keyCode) ) {
        answer.addBoolean(false);
        answer.addString("Forbiden action.");
        return answer; // Closes connection to avoid clients waiting.
    }
    else {
        // delRecord returns false when no such record exists, reported as Record not found; only a
        // successful delete is logged and passed to Global and Stream.
        if ( !daemon.database.delRecord(record) ) {
            answer.addBoolean(false);
            answer.addString("Record not found.");
        }
        else {
            Display.info("Security record deleted by " + userName + "@" + remoteHost + ".");
            Global.delRecord(record);
            Stream.delRecord(record);
            answer.addBoolean(true);
        }
    }
    return answer;
}

/** CallMessage: delTemplate
@param remoteHost The remote host addresse.
@param message The received message.
@return The response message.
*/
private Message delTemplate(String remoteHost, Message message) {
    if ( remoteHost == null ) return null;
    Message answer = Message.New();
    String domainName;
    String remoteNode;
    String userName;
    String name;

    try {
        domainName = message.getString();
        remoteNode = message.getString();
        userName = message.getString();
        name = message.getString();
    }
    catch(Exception e) {
        Display.error("delTemplate", e);
        answer.addBoolean(false);
        answer.addString("Daemon error.");
        return answer;
    }
    // Either the general Admin right or a right named after the template key itself is enough, so
    // the holder of a template's own right can remove it.
    if ( !daemon.database.canExecute(domainName, remoteNode, userName, "Admin") &&
         !daemon.database.canExecute(domainName, remoteNode, userName, name) ) {
        answer.addBoolean(false);
        answer.addString("Forbiden action.");
        return answer; // Closes connection to avoid clients waiting.
    }

    Model model = (Model)memory.models.get(name); // name is KEY
    if ( model == null ) {
        answer.addBoolean(false);
        answer.addString("Unknown template.");
    }
    else {
        // Checks if this template is in use.
        if ( model.producers.size() > 0 ) {
            // A template with any entry in its producer table cannot be removed until every
            // producer is unplugged.
            answer.addBoolean(false);
            answer.addString("Still in use.");
        }
        else {
            try {
                memory.deleteTemplate(model);
                Display.info("Template '" + name + "' undeclared.");
                answer.addBoolean(true);
                Global.delTemplate(name);
            }
            catch(Exception e) {
                Display.error("delTemplate", e);
                answer.addBoolean(false);
                answer.addString("Daemon error.");
            }
        }
    }

    return answer;
}

/** CallMessage: Enter.
@param remoteHost The remote host adress.
@param message The received message.
@return The response message.
*/
private Message enter(String remoteHost, Message message) {
    String newHost = "";
    Message answer = Message.New();
    String domainName;
    String remoteNode;
    String userName;

    try {
        domainName = message.getString();
        remoteNode = message.getString();
        userName = message.getString();
        newHost = message.getString();
    }
    catch(Exception e) {
        Display.error("enter", e);
        answer.addBoolean(false);
        answer.addString("Daemon error.");
        return answer;
    }

    // Joining a community needs the Admin right.
    if ( !daemon.database.canExecute(domainName, remoteNode, userName, "Admin") ) {
        answer.addBoolean(false);
        answer.addString("Forbiden action.");
        return answer; // Closes connexion to avoid clients waiting.
    }
    else
    // enter requested by an administrator.
    if ( ((remoteHost != null) && (daemon.routers.size() <= 1)) ) {
        // Reached only when the sender address is known and the daemon has at most one router;
        // otherwise the reply is Must exit before enter. The flag is lowered first so that plug
        // and plugDelegated answer Try later while instances are stopped and the connection is
        // made.
        pluggable = false;      // Closes the service to new plugged applications.

        // Running instances must be canceled.
        Enumeration enumeration = memory.instances.keys();
        while (enumeration.hasMoreElements() ) {
            Instance inst = memory.getInstance((String)enumeration.nextElement());
            // Every instance found is aborted before cleanInstanceList runs, so no local work
            // keeps running into the new community.
            if ( inst != null ) inst.abort();   // stops running instances.
        }
        memory.cleanInstanceList();

        try {
            Display.infoNoDate("Entering a new community on '" + newHost + "'...");
            // connect blocks this handler until it returns or throws; any Exception becomes a
            // false answer naming the host.
            daemon.connect(newHost);

            Display.infoNoDate("Connected to a new community.");
            answer.addBoolean(true);
        }
        catch(Exception e) {
            Display.error("Error contacting '" + newHost + "'");
            answer.addBoolean(false);
            answer.addString("Error contacting '" + newHost + "'");
        }

        // Reset after both outcomes, since the catch above does not return.
        pluggable = true;
    }
    else {
        answer.addBoolean(false);
        answer.addString("Must exit before enter.");
    }

    return answer;
}

/** CallMessage: exit.
@param remoteHost The remote host which has sent the message.
@param message The received message.
@return The response message.
*/
private Message exit(String remoteHost, Message message) {
    Message answer = Message.New();
    String domainName;
    String remoteNode;
    String userName;

    try {
        domainName = message.getString();
        remoteNode = message.getString();
        userName = message.getString();
    }
    catch(Exception e) {
        Display.error("exit", e);
        answer.addBoolean(false);
        answer.addString("Daemon error.");
        return answer;
    }

    // Leaving the community needs the Admin right.
    if ( !daemon.database.canExecute(domainName, remoteNode, userName, "Admin") ) {
        answer.addBoolean(false);
        answer.addString("Forbiden action.");
        return answer; // Closes connexion to avoid clients waiting.
    }
    else
    try {
        answer.addBoolean(true);

        // stops the router daemon, the system is set to passive mode.
        daemon.disconnect();
        Display.info("Leaving community by " + userName + "@" + remoteHost + " request.");
    }
    catch(Exception e) {
        Display.error("exit", e);
        answer.addBoolean(false);
        answer.addString("Daemon error");
    }

    return answer;
}

/** CallMessage: GetPriority.
@param remoteHost The remote host addresse.
@param message The received message.
@return The response message.
*/
private Message getPriority(String remoteHost, Message message) {
    // Reads only the instance identifier and answers true plus the instance's queue number, the
    // value updPriority changes.
    if ( remoteHost == null ) return null;
    Message answer = Message.New();
    String identifier;

    try {
        identifier = message.getString();
    }
    catch(Exception e) {
        Display.error("getPriority", e);
        answer.addBoolean(false);
        answer.addString("Daemon error.");
        return answer;
    }
    Instance instance = memory.getInstance(identifier);
    if ( instance == null ) {
        answer.addBoolean(false);
        answer.addString("Instance not found.");
    }
    else {
        answer.addBoolean(true);
        answer.addInt(instance.queue);
    }

    return answer;
}

/** CallMessage: GetRecord.
@param remoteHost The remote host which has sent the message.
@param message The received message.
@return The response message.
*/
private Message getRecord(String remoteHost, Message message) {
    if ( remoteHost == null ) return null;

    Message answer = Message.New();
    String domainName;
    String remoteNode;
    String userName;
    String table;
    String key;

    try {
        domainName = message.getString();
        remoteNode = message.getString();
        userName = message.getString();
        // table picks one of ten database tables by a case-insensitive name, and key picks a
        // record within that table.
        table = message.getString();
        key = message.getString();
    }
    catch(Exception e) {
        Display.error("getRecord", e);
        answer.addBoolean(false);
        answer.addString("Daemon error.");
        return answer;
    }

    Object record;
    try {
        // The record is looked up before the rights check because that check must know whether the
        // record is a Padlock.
        if ( table.equalsIgnoreCase("accept") ) {
            record = daemon.database.accepts.getRecord(key);
        }
        else
        if ( table.equalsIgnoreCase("bridge") ) {
            record = daemon.database.bridges.getRecord(key);
        }
        else
        if ( table.equalsIgnoreCase("domain") ) {
            record = daemon.database.domains.getRecord(key);
        }
        else
        if ( table.equalsIgnoreCase("key") ) {
            record = daemon.database.keys.getRecord(key);
        }
        else
        if ( table.equalsIgnoreCase("node") ) {
            record = daemon.database.nodes.getRecord(key);
        }
        else
        if ( table.equalsIgnoreCase("open") ) {
            record = daemon.database.opens.getRecord(key);
        }
        else
        if ( table.equalsIgnoreCase("own") ) {
            record = daemon.database.owns.getRecord(key);
        }
        else
        if ( table.equalsIgnoreCase("padlock") ) {
            record = daemon.database.padlocks.getRecord(key);
        }
        else
        if ( table.equalsIgnoreCase("reject") ) {
            record = daemon.database.rejects.getRecord(key);
        }
        else
        if ( table.equalsIgnoreCase("user") ) {
            record = daemon.database.users.getRecord(key);
        }
        else {
            // An unknown table name ends here, with the name in the error text.
            answer.addBoolean(false);
            answer.addString("Table '" + table + "' undefined.");
            return answer;  // Closes connexion.
        }
    }
    catch(NotFoundException e) {
        // A key missing from a known table ends here.
        answer.addBoolean(false);
        answer.addString("Record not found.");
        return answer;
    }

    // A padlock is also shown to whom it opens, as updPadlock changes it.
    if ( !daemon.database.canExecute(domainName, remoteNode, userName, "Admin") &&
         !(record instanceof Padlock &&
           daemon.database.canExecute(domainName, remoteNode, userName, ((Padlock)record).name)) ) {
        answer.addBoolean(false);
        answer.addString("Forbiden action.");
        return answer;
    }

    // Ok.
    answer.addBoolean(true);
    // The record is returned as text from its toString.
    answer.addString(record.toString());

    return answer;
}

/** CallMessage: Get String Result.
@param remoteHost The remote host which has sent the message.
@param message The received message.
@return The response message.
*/
private Message getStringResult(String remoteHost, Message message) {
    if ( remoteHost == null ) return null;

    Message answer = Message.New();
    String domainName, remoteNode, userName, identifier;
    boolean keepResults;

    try {
        domainName = message.getString();
        remoteNode = message.getString();
        userName = message.getString();
        identifier = message.getString();
        keepResults = message.getBoolean();
    }
    catch(Exception e) {
        Display.error("permission", e);
        answer.addBoolean(false);
        answer.addString("Daemon error.");
        return answer;
    }

    // Needs the Result right or a right named after the instance identifier.
    if ( !daemon.database.canExecute(domainName, remoteNode, userName, "Result") &&
         !daemon.database.canExecute(domainName, remoteNode, userName, identifier) ) {
        answer.addBoolean(false);
        answer.addString("Forbiden action.");
        return answer;
    }
    Instance instance = memory.getInstance(identifier);
    if ( instance == null ) {
        answer.addBoolean(false);
        answer.addString("Unknown instance.");
    }
    else
    if ( instance.mode != 3 ) {
        // Only mode 3 instances have a string result to fetch here; any other mode ends with this
        // text.
        answer.addBoolean(false);
        answer.addString("Not a distributed instance.");
    }
    else {
        // A null result is reported as Result undefined, and the instance is left in place.
        String result = instance.getStringResult();
        if ( result == null ) {
            answer.addBoolean(false);
            answer.addString("Result undefined.");
        }
        else {
            answer.addBoolean(true);
            answer.addString(result);

            // Erase the instance and delete associated datas.
            if ( !keepResults ) {
                // With keepResults false the result is already in the answer, so the instance is
                // removed on other nodes through Global and then locally; a later call with the
                // same identifier gets Unknown instance.
                Global.delInstance(instance.iid);
                memory.deleteInstance(instance);
            }
        }
    }

    return answer;
}

/** CallMessage: Get Usages.
@param remoteHost The remote host adress (IP:port).
@param message The received message.
@return The result.
*/
private Message getUsages(String remoteHost, Message message) {
    if ( remoteHost == null ) return null;

    Message answer = Message.New();
    String domainName;
    String remoteNode;
    String userName;
    String user;
    String application;

    try {
        domainName = message.getString();
        remoteNode = message.getString();
        userName = message.getString();
        user = message.getString();
        application = message.getString();
    }
    catch(Exception e) {
        Display.error("getUsages", e);
        answer.addBoolean(false);
        answer.addString("Daemon error.");
        return answer;
    }

    // Reading usages needs the Observer right.
    if ( !daemon.database.canExecute(domainName, remoteNode, userName, "Observer") ) {
        answer.addBoolean(false);
        answer.addString("Forbiden action.");
        return answer;
    }

    // Recupere les enregistrements d'utilisation.
    Usage[] usages;
    // The do-while(false) runs once and acts as a chain of ifs with early breaks: a non-empty
    // application selects that application's usages, else a non-empty user selects that user's,
    // else all usages are fetched.
    do {
        if ( !application.equals("") ) {
            usages = daemon.database.usages.getApplicationUsages(application);
            break;
        }
        if ( !user.equals("") ) {
            usages = daemon.database.usages.getUserUsages(user);
            break;
        }
        usages = daemon.database.usages.getUsages();
    }while (false);

    try {
        // Both criteria are applied again here, so with user u and application a the application
        // query is narrowed to user u; with both empty every usage passes.
        for(int i=0; i < usages.length; i++) {
            if ( (usages[i].user.equals(user) || user.equals("")) &&
                 (usages[i].application.equals(application) || application.equals("")) ) {
                // Each match is sent as true, user, application, length; the list ends with false
                // and an empty string.
                answer.addBoolean(true);

                // Store retrieved usages.
                answer.addString(usages[i].user);
                answer.addString(usages[i].application);
                answer.addLong(usages[i].length);
            }
        }
        answer.addBoolean(false);
        answer.addString("");
    }
    catch(Exception e) {
        Display.error("getUsages", e);
        answer.addBoolean(false);
        answer.addString("Daemon error (2).");
    }

    return answer;
}

/** CallMessage: list instances.
@param remoteHost The remote host which has sent the message.
@param message The received message.
@return The response message.
*/
private Message listInstances(String remoteHost, Message message) {
    if ( remoteHost == null ) return null;

    Message answer = Message.New();
    String domainName;
    String remoteNode;
    String userName;
    boolean askTask;

    try {
        domainName = message.getString();
        remoteNode = message.getString();
        userName = message.getString();
        // askTask decides whether each entry ends with per-block status bytes.
        askTask = message.getBoolean();
    }
    catch(Exception e) {
        Display.error("listInstances", e);
        answer.addBoolean(false);
        answer.addString("Daemon error.");
        return answer;
    }

    // Listing instances needs the Observer right.
    if ( !daemon.database.canExecute(domainName, remoteNode, userName, "Observer") ) {
        answer.addBoolean(false);
        answer.addString("Forbiden action.");
        return answer; // Closes connection to avoid clients waiting.
    }
    else
    try {
        // Return list of active instances.
        answer.addInt(memory.instances.size());
        // The success reply has no flag: it starts with the size of the instance table, followed
        // by the entries.
        Enumeration enumeration = memory.instances.keys();
        while (enumeration.hasMoreElements() ) {
            Instance inst = memory.getInstance((String)enumeration.nextElement());
            if ( inst != null ) {
                answer.addString(inst.iid);
                answer.addByte(inst.mode);
                answer.addString(inst.userName + "@" + inst.requester);

                // Consumer instances are identified by their template name.
                if ( (inst.mode == 6) || (inst.mode == 14) ) {
                    answer.addString(inst.modelName);
                }
                else {
                    // Modes other than 6 and 14 report the class name given at plug time.
                    answer.addString(inst.className);
                }

                answer.addObject(inst.args);
                answer.addByte(inst.status());
                answer.addInt(inst.queue);
                answer.addInt(inst.getBlocksToDo());
                answer.addInt(inst.getNbBlocks());
                // Both begin and end are written for every entry here, unlike addAdministrator,
                // which sends end only for status 3 or -2.
                answer.addObject(inst.begin);
                answer.addObject(inst.end);
                // A nbLocal of zero or below is sent as 0, so the reader never sees a negative
                // count; nbDuplicate is sent as it is.
                if ( inst.nbLocal > 0 ) {
                    answer.addInt(inst.nbLocal);
                }
                else {
                    answer.addInt(0);
                }
                answer.addInt(inst.nbDuplicate);

                // Time spent for the instance on the local host.
                answer.addLong(inst.localLength);

                // With askTask set, each entry gets getNbBlocks() status bytes, so the reader uses
                // the block count it already read in this entry to know how many follow.
                if ( askTask ) {
                    for (int i=0; i < inst.getNbBlocks(); i++) {
                        answer.addByte(inst.getBlockStatus(i));
                    }
                }
            }
        }
    }
    catch(Exception e) {
        Display.error("listInstances", e);
        answer.addBoolean(false);
        answer.addString("Daemon error (2).");
    }

    return answer;
}

/** CallMessage: listNodes
@param remoteHost The remote host addresse.
@param message The received message.
@return The response message.
*/
private Message listNodes(String remoteHost, Message message) {
    if ( remoteHost == null ) return null;
    Message answer = Message.New();
    String domainName;
    String remoteNode;
    String userName;

    try {
        domainName = message.getString();
        remoteNode = message.getString();
        userName = message.getString();
    }
    catch(Exception e) {
        Display.error("listNodes", e);
        answer.addBoolean(false);
        answer.addString("Daemon error.");
        return answer;
    }

    // Listing nodes needs the Observer right.
    if ( !daemon.database.canExecute(domainName, remoteNode, userName, "Observer") ) {
        answer.addBoolean(false);
        answer.addString("Forbiden action.");
        return answer; // Closes connection to avoid clients waiting.
    }

    // Retourne les routeurs associes.
    try {
        // Adds the list of active nodes.
        answer.addInt(daemon.routers.size());
        // The success reply has no leading flag, just the router count and that many router
        // strings.
        for( int i=0; i < daemon.routers.size(); i++)
            answer.addString((String)daemon.routers.elementAt(i));
    }
    catch(Exception e) {
        Display.error("listNodes", e);
        answer.addBoolean(false);
        answer.addString("Daemon error (2).");
    }

    return answer;
}

/** CallMessage: ListProducers.
@param remoteHost The remote host which has sent the message.
@param message The received message.
@return The response message.
*/
private Message listProducers(String remoteHost, Message message) {
    Message answer = Message.New();
    // A null address or message gives an empty reply.
    if ( (remoteHost == null) || (message == null) ) return answer;
    String domainName;
    String remoteNode;
    String userName;

    try {
        domainName = message.getString();
        remoteNode = message.getString();
        userName = message.getString();
    }
    catch(Exception e) {
        Display.error("listProducers", e);
        answer.addBoolean(false);
        answer.addString("Daemon error.");
        return answer;
    }

    // Listing producers needs the List right.
    if ( !daemon.database.canExecute(domainName, remoteNode, userName, "List") ) {
        answer.addBoolean(false);
        answer.addString("Forbiden action.");
        return answer; // Closes connection to avoid clients waiting.
    }
    else
    try {
        // returns the resource state
        Enumeration enumeration = memory.models.elements();
        while( enumeration.hasMoreElements() ) {
            Model model = (Model)enumeration.nextElement();
            // pClassName is the same marker plug tests for Already plugged; models where it is
            // empty are left out.
            if ( !model.pClassName.equals("") ) {
                // Each entry is true, public name, class name, mode byte as set by plug, and
                // owner; the list ends with false and an empty string.
                answer.addBoolean(true);
                answer.addString(model.template.getPublicName());
                answer.addString(model.pClassName);
                answer.addByte(model.pMode);
                answer.addString(model.pOwner);
            }
        }
        answer.addBoolean(false);
        answer.addString("");
    }
    catch(Exception e) {
        Display.error("listProducers", e);
        answer.addBoolean(false);
        answer.addString("Daemon error (2).");
    }

    return answer;
}

/** CallMessage: ListTemplates.
@param remoteHost The remote host which has sent the message.
@param message The received message.
@return The response message.
*/
private Message listTemplates(String remoteHost, Message message) {
    Message answer = Message.New();
    if ( (remoteHost == null) || (message == null) ) return answer;
    String domainName;
    String remoteNode;
    String userName;

    try {
        domainName = message.getString();
        remoteNode = message.getString();
        userName = message.getString();
    }
    catch(Exception e) {
        Display.error("listTemplates", e);
        answer.addBoolean(false);
        answer.addString("Daemon error.");
        return answer;
    }

    if ( !daemon.database.canExecute(domainName, remoteNode, userName, "List") ) {
        answer.addBoolean(false);
        answer.addString("Forbiden action.");
        return answer; // Closes connection to avoid clients waiting.
    }
    else
    try {
        // returns the resource state
        Enumeration enumeration = memory.models.elements();
        while( enumeration.hasMoreElements() ) {
            Model model = (Model)enumeration.nextElement();
            // Unlike listProducers, every model is listed, with its owner, static flag, producer
            // count and that many producer keys.
            answer.addBoolean(true);
            answer.addString(model.template.getPublicName());
            answer.addString(model.modelOwner);
            answer.addBoolean(model.template.isStatic());
            answer.addInt(model.producers.size());

            Enumeration prod = model.producers.keys();
            while( prod.hasMoreElements() ) {
                // Adds the producer identifiant (IP:port).
                answer.addString((String)(prod.nextElement()));
            }
        }
        answer.addBoolean(false);
        answer.addString("");
    }
    catch(Exception e) {
        Display.error("listTemplates", e);
        answer.addBoolean(false);
        answer.addString("Daemon error (2).");
    }

    return answer;
}

/** CallMessage: permission.
@param remoteHost The remote host addresse.
@param message The received message.
@return The response message.
*/
private Message permission(String remoteHost, Message message) {
    if ( remoteHost == null ) return null;
    Message answer = Message.New();
    String domainName;
    String remoteNode;
    String userName;
    String identifier;

    try {
        domainName = message.getString();
        remoteNode = message.getString();
        userName = message.getString();
        identifier = message.getString();
    }
    catch(Exception e) {
        Display.error("permission", e);
        answer.addBoolean(false);
        answer.addString("Daemon error.");
        return answer;
    }

    // Answers only whether the caller holds the Result right or a right named after the
    // identifier; no instance is looked up, so the identifier does not have to exist.
    if ( !daemon.database.canExecute(domainName, remoteNode, userName, "Result") &&
         !daemon.database.canExecute(domainName, remoteNode, userName, identifier)) {
        answer.addBoolean(false);
        answer.addString("Forbiden action.");
        return answer;
    }

    answer.addBoolean(true);
    return answer;
}

/** CallMessage: Plug.
@param remoteHost The remote host which has sent the message.
@param message The received message.
@return The response message.
*/
private Message plug(String remoteHost, Message message) {
    // directory and model get defaults because they are assigned inside branches and read later
    // across several mode blocks.
    String directory = "";
    Model model = null;
    Message answer = Message.New();
    // While enter is joining a community the flag is false, and the plug is turned away before
    // anything is read from the message.
    if ( !pluggable ) {
        answer.addBoolean(false);
        answer.addString("Try later.");
        return answer;
    }

    // The local node's rights come from a domain fetched under a fixed name; if that domain is
    // missing the plug fails as a daemon error.
    Domain domain = daemon.database.domains.getDomain("Grid5K");
    if ( domain == null ) {
        Display.error("Domain unknown.");
        answer.addBoolean(false);
        answer.addString("Daemon error.");
        return answer;
    }

    // When no node record exists for this daemon's address, a Node is built from the domain's
    // defaults; it is not stored, only used for the checks below.
    Node node = daemon.database.nodes.getNode(Config.getAddress(), domain.name);
    if ( node == null ) {
        node = new Node(Config.getAddress(), domain.name,
                        domain.acceptUsers, domain.acceptPadlocks, domain.acceptPadlocks,
                        Config.getAddress(), 0);
    }
    // A node that does not accept users refuses the plug whatever the mode.
    if ( !node.acceptUsers ) {
        answer.addBoolean(false);
        answer.addString("Forbiden action.");
        return answer; // Closes connection to avoid clients waiting.
    }

    String domainName;
    String remoteNode;
    String userName;
    String modelName;
    byte mode;
    String[] classes;
    int nbBlocks;
    int nArgs;
    String[] args;

    try {
        domainName = message.getString();
        remoteNode = message.getString();
        userName = message.getString();
        modelName = message.getString();
        // The mode byte drives the rest: 6 and 14 are consumers of a dynamic and a static
        // template, 7 and 3 are instances built from the sent classes, 5 is a producer and 13 a
        // sender.
        mode = message.getByte();

        // Consumers (6, 14) need local access, modes 7 and 3 need global access.
        if ( (((mode == 6) || (mode == 14)) && !node.acceptLocal) ||
             (((mode == 7) || (mode == 3)) && !node.acceptGlobal) ) {
            // This check runs in the middle of reading, so on refusal the remaining fields stay
            // unread in the message.
            answer.addBoolean(false);
            answer.addString("Forbiden action.");
            return answer;  // Closes connection to avoid clients waiting.
        }

        // Directory and class to load in memory.
        directory = message.getString();
        String className = message.getString();
        // A producer's single class name is kept as it is; every other mode expands the class name
        // into the required classes found in directory, whose first entry is used for the rights
        // check and the log lines.
        if ( mode == 5 ) {
            classes = Util.StringArrayNew(1);
            classes[0] = Util.StringNew(className);
        }
        else {
            classes = ClassFile.getRequiredClasses(directory, className);
        }

        // Read parameters and initialize free variables with parameters.
        nbBlocks = message.getInt();
        nArgs = message.getInt();
        // After the block count and argument count come exactly nArgs argument strings in a row.
        args = Util.StringArrayNew(nArgs);
        for (int i=0; i < nArgs; i++) args[i] = message.getString();
    }
    catch(Exception e) {
        Display.error("plug", e);
        answer.addBoolean(false);
        answer.addString("Daemon error.");
        return answer;
    }

    // Rights per mode: 7 and 3 need the Global right and a right named after the first class; 6,
    // 14, 5 and 13 need the Consumer right and a right named after the template key.
    if ( ((mode == 7) || (mode == 3)) &&
         (!daemon.database.canExecute(domainName, remoteNode, userName, "Global") ||
          !daemon.database.canExecute(domainName, remoteNode, userName, classes[0])) ) {
        answer.addBoolean(false);
        answer.addString("Forbiden action.");
        return answer; // Closes connection to avoid clients waiting.
    }
    else
    if ( ((mode == 6) || (mode == 14) || (mode == 5) || (mode == 13)) &&
         (!daemon.database.canExecute(domainName, remoteNode, userName, "Consumer") ||
          !daemon.database.canExecute(domainName, remoteNode, userName, modelName)) ) {
        answer.addBoolean(false);
        answer.addString("Forbiden action.");
        return answer; // Closes connection to avoid clients waiting.
    }

    // A mode 6 consumer needs an existing dynamic template that is compatible with its block and
    // argument counts; the mode 14 block below asks the same of a static template.
    if ( mode == 6 ) {
        // check templates...
        model = (Model)memory.models.get(modelName);    // model name 'Filtre_32'...
        if ( model == null ) {
            answer.addBoolean(false);
            answer.addString("Template '" + modelName + "' undefined.");
            return answer;
        }
        if ( !model.template.isDynamic() ) {
            answer.addBoolean(false);
            answer.addString("'" + modelName + "' is not a dynamic template.");
            return answer;
        }
        if ( !model.template.compatible(modelName, nbBlocks, nArgs) ) {
            answer.addBoolean(false);
            answer.addString("Incompatible number of blocks with template '" + modelName + "'.");
            return answer;
        }
    }
    if ( mode == 14 ) {
        // check templates...
        model = (Model)memory.models.get(modelName); // model name 'Filtre_32'...
        if ( model == null ) {
            answer.addBoolean(false);
            answer.addString("Template '" + modelName + "' undefined.");
            return answer;
        }
        if ( !model.template.isStatic() ) {
            answer.addBoolean(false);
            answer.addString("'" + modelName + "' is not a static template.");
            return answer;
        }
        if ( !model.template.compatible(modelName, nbBlocks, nArgs) ) {
            answer.addBoolean(false);
            answer.addString("Incompatible number of blocks with template '" + modelName + "'.");
            return answer;
        }
    }
    // For producers and senders only the template's existence and its kind are checked: dynamic
    // for 5, static for 13.
    if ( (mode == 13) || (mode == 5) ) {
        // check templates...
        model = (Model)memory.models.get(modelName); // model name 'Filtre_32'...
        if ( model == null ) {
            answer.addBoolean(false);
            answer.addString("Template '" + modelName + "' undefined.");
            return answer;
        }
        if ( mode == 5 && !model.template.isDynamic() ) {
            answer.addBoolean(false);
            answer.addString("'" + modelName + "' is not a dynamic template.");
            return answer;
        }
        if ( mode == 13 && !model.template.isStatic() ) {
            answer.addBoolean(false);
            answer.addString("'" + modelName + "' is not a static template.");
            return answer;
        }
    }

    // Initialize instance for : Global/Local/DynamicConsumer/StaticConsumer
    //
    if ( (mode == 7) || (mode == 6) ||
         (mode == 3) || (mode == 14) ) {
        // Prepare instance.
        String iid = Context.newIid();
        // Instance ids come from Context.newIid; the same id is returned to the client and is what
        // getPriority, resume, suspend, unplug and getStringResult look up.
        Instance instance = Instance.New(iid);

        instance.mode = mode;
        instance.userName = userName;
        instance.setRequester(remoteHost);
        instance.setArgs(args);
        instance.setNbBlocks(nbBlocks);

        try {
            if ( (mode == 6) || (mode == 14) ) {
                // Consumers store the template's base name, which addProducer later passes to
                // compatible when a producer arrives.
                instance.modelName = Util.StringNew(model.template.getBaseName());
            }

            if ( mode == 6 ) {
                // Initialize model / Instances must compute
                // class names before initializing also if producer class
                // is already loaded.
                if ( model.getProducerNbClass() > 0 ) {
                    // If the template already has producer classes, the consumer loads them and
                    // starts now; otherwise it is stored uninitialized, and addProducer starts it
                    // when a producer plugs.
                    if ( !instance.loadClasses(model) ) {
                        answer.addBoolean(false);
                        answer.addString("Loading producer class.");
                        instance = null;
                        return answer;
                    }
                    instance.initializeInstance();
                }
            }
            else {
                // Modes 7, 3 and 14 load their own classes from directory.
                if ( !instance.loadClasses(directory, classes) ) {
                    answer.addBoolean(false);
                    answer.addString("Loading class.");
                    instance = null; // Deletes.
                    return answer;
                }
                // Initialize instance.
                instance.initializeInstance();
            }

            // Add to instance queue.
            memory.addInstance(instance);

            // Initialization is ok: ready to start.
            answer.addBoolean(true);
            // The new instance id is returned only after the instance is in memory, and Global is
            // told after that.
            answer.addString(instance.iid);

            Display.info("Instance " + classes[0] + " launched by " + userName + "@" + remoteHost + ".");
            Global.newInstance(instance);
        }
        catch(Exception e) {
            // Any exception from class loading through Global.newInstance ends here; if
            // addInstance had already run, the instance stays registered.
            Display.error("Initializing " + classes[0], e);
            answer.addBoolean(false);
            answer.addString("Initializing class.");
        }
    }

    // Producer.
    //
    if ( mode == 5 ) {
        // A non-empty pClassName means the template's producer slot is taken, so a second producer
        // or sender is refused.
        if ( !model.pClassName.equals("") ) {
            answer.addBoolean(false);
            answer.addString("Already plugged.");
            return answer;
        }

        // ok : Pluggage un producteur (s'assure qu'il n'y en a pas deja un).
        Display.info("Producer '" + modelName + "' plugged by " + userName + "@" + remoteHost + ".");
        // The producer identity is set before the classes load, and addProducer runs only after a
        // successful load, so waiting consumers get only classes that loaded.
        model.pIdentifier = Context.newIid();
        model.pMode = mode;
        model.pOwner = Util.StringNew(userName + "@" + remoteHost);
        if ( !model.loadProducerClasses(directory, classes) ) {
            answer.addBoolean(false);
            answer.addString("Error loading class.");
            Instance instance = null; // Deletes.
            return answer;
        }

        // Initializes resident instances / Adds producer / Adds model in stream.
        addProducer(model);

        Global.addProducer(model);

        // Plug is ok: Return model name.
        answer.addBoolean(true);
        // A producer's reply carries the template key rather than a new id, so unplug for a
        // producer is called with that key.
        answer.addString(modelName);
    }

    // Sender.
    //
    if ( mode == 13 ) {
        // Same slot test as for producers.
        if ( !model.pClassName.equals("") ) {
            answer.addBoolean(false);
            answer.addString("Already plugged.");
            return answer;
        }

        // ok: plugging a sender (checks if sender is available!).
        Display.info("Sender '" + modelName + "' plugged by " + userName + "@" + remoteHost + ".");
        model.pIdentifier = Context.newIid();
        model.pMode = mode;
        model.pOwner = Util.StringNew(userName + "@" + remoteHost);
        if ( !model.loadProducerClasses(directory, classes) ) {
            answer.addBoolean(false);
            answer.addString("Error loading class.");
            return answer;
        }

        // Prepares the sender instance.
        Instance instance = Instance.New(model.pIdentifier);

        // The sender runs as an instance whose id equals the model's pIdentifier, so the
        // identifier returned to the client reaches this instance through memory.getInstance in
        // unplug, suspend and resume.
        instance.mode = mode;
        instance.userName = userName;
        instance.setRequester(remoteHost);
        instance.setArgs(args);
        instance.setNbBlocks(nbBlocks);
        // minBlocks comes from the template, not from the message; nbBlocks from the message is
        // set just above.
        instance.minBlocks = model.template.getMinBlocks();
        // Producer class is considered by sender as resident.
        if ( !instance.loadClasses(model) ) {
            // The sender loads the producer classes just placed on the model, treating them as
            // resident.
            answer.addBoolean(false);
            answer.addString("Loading sender class.");
            instance = null; // Deletes.
            return answer;
        }

        // Initializes the sender instance / Adds the instance
        // / Initializes instances resident in memory / Adds
        // producer in stream / Returns parameters to agent.
        instance.initializeInstance();
        memory.addInstance(instance);
        // The sender instance is added before addProducer, whose scan only starts mode 6 instances
        // and so leaves this mode 13 one alone.
        addProducer(model);

        Global.addProducer(model);

        // Plug is ok: Return sender identifier.
        answer.addBoolean(true);
        answer.addString(model.pIdentifier);
    }

    return answer;
}

/** CallMessage: Plug delegated.
@param remoteHost The remote host which has sent the message.
@param message The received message.
@return The response message.
*/
private Message plugDelegated(String remoteHost, Message message) {
    String directory = "";
    Message answer = Message.New();

    if ( !pluggable ) {
        answer.addBoolean(false);
        answer.addString("Try later.");
        return answer;
    }

    Domain domain = daemon.database.domains.getDomain("Grid5K");
    if ( domain == null ) {
        Display.error("Domain unknown.");
        answer.addBoolean(false);
        answer.addString("Daemon error.");
        return answer;
    }

    Node node = daemon.database.nodes.getNode(Config.getAddress(), domain.name);
    if ( node == null ) {
        node = new Node(Config.getAddress(), domain.name,
                        domain.acceptUsers, domain.acceptPadlocks, domain.acceptPadlocks,
                        Config.getAddress(), 0);
    }
    // Unlike plug, a delegated plug needs both user and local acceptance at the start, because it
    // starts a local process.
    if ( !node.acceptUsers || !node.acceptLocal ) {
        answer.addBoolean(false);
        answer.addString("Forbiden action.");
        return answer; // Closes connection to avoid clients waiting.
    }

    String domainName;
    String remoteNode;
    String userName;
    String className;
    Vector args;
    int localPort;

    try {
        domainName = message.getString();
        remoteNode = message.getString();
        userName = message.getString();
        directory = message.getString();
        className = message.getString();
        // nArgs argument strings are gathered into a Vector, and the local port follows them.
        int nArgs = message.getInt();
        args = new Vector();
        for (int i=0; i < nArgs; i++) {
            args.addElement(message.getString());
        }
        localPort = message.getInt();
    }
    catch(Exception e) {
        Display.error("plugDelegated", e);
        answer.addBoolean(false);
        answer.addString("Daemon error.");
        return answer;
    }

    // Only a right named after the class is checked.
    if ( !daemon.database.canExecute(domainName, remoteNode, userName, className) ) {
        answer.addBoolean(false);
        answer.addString("Forbiden action.");
        return answer; // Closes connection to avoid clients waiting.
    }

    try {
        // Prepare command line with its arguments.
        String[] cmdLine = new String[5 + args.size()];
        // Command line layout: java, CPlug, -local, the port, the class, then the arguments; with
        // port 4000 and arguments a and b the array has 7 slots: java CPlug -local 4000 cls a b.
        cmdLine[0] = "java";
        cmdLine[1] = "CPlug";
        cmdLine[2] = "-local";
        cmdLine[3] = String.valueOf(localPort);
        cmdLine[4] = className;
        for (int i=0; i < args.size(); i++) {
            cmdLine[5 + i] = (String)args.elementAt(i);
        }

        // Launch the java process.
        Process process = Runtime.getRuntime().exec(cmdLine, null, new File(directory));
        // exec runs in directory and inherits the daemon's environment because envp is null. The
        // three pipes are closed at once, so nothing is sent to the child and its output is not
        // read. The reply is true as soon as the process starts, without waiting for it to end.
        process.getOutputStream().close();
        process.getInputStream().close();
        process.getErrorStream().close();

        Display.info(className + " plugged for " + remoteHost + ".");

        answer.addBoolean(true);
    }
    catch(Exception e) {
        // A launch failure, such as a directory that does not exist, returns the exception's text
        // to the client.
        answer.addBoolean(false);
        answer.addString(e.toString());
    }

    return answer;
}

/** CallMessage: Resume.
@param remoteHost The remote host which has sent the message.
@param message The received message.
@return The response message.
*/
private Message resume(String remoteHost, Message message) {
    if ( remoteHost == null ) return null;
    Message answer = Message.New();
    String domainName;
    String remoteNode;
    String userName;
    String identifier;

    try {
        domainName = message.getString();
        remoteNode = message.getString();
        userName = message.getString();
        identifier = message.getString();
    }
    catch(Exception e) {
        Display.error("resume", e);
        answer.addBoolean(false);
        answer.addString("Daemon error.");
        return answer;
    }

    // Needs the Instance right or a right named after the identifier.
    if ( !daemon.database.canExecute(domainName, remoteNode, userName, "Instance") &&
         !daemon.database.canExecute(domainName, remoteNode, userName, identifier) ) {
        answer.addBoolean(false);
        answer.addString("Forbiden action.");
        return answer;
    }

    // Resume the instance execution.
    Instance instance = memory.getInstance(identifier);
    if ( instance == null ) {
        answer.addBoolean(false);
        answer.addString("Unknown instance.");
    }
    else
    try {
        // resume returns false when the instance is not suspended, reported as Already running;
        // Global.resume is sent only after a real change.
        if ( !instance.resume() ) {
            answer.addBoolean(false);
            answer.addString("Already running.");
        }
        else {
            answer.addBoolean(true);
            Global.resume(identifier);
        }
    }
    catch(Exception e) {
        Display.error("resume", e);
        answer.addBoolean(false);
        answer.addString("Daemon error.");
    }

    return answer;
}

/** CallMessage: Stop.
@param remoteHost The remote host adress.
@param message The received message.
@return The response message.
*/
private Message stop(String remoteHost, Message message) {
    Message answer = Message.New();
    if ( (message == null) || (remoteHost == null) ) return answer;
    String domainName;
    String remoteNode;
    String userName;

    try {
        domainName = message.getString();
        remoteNode = message.getString();
        userName = message.getString();
    }
    catch(Exception e) {
        Display.error("stop", e);
        answer.addBoolean(false);
        answer.addString("Daemon error.");
        return answer;
    }

    // Stopping the daemon needs the Admin right.
    if ( !daemon.database.canExecute(domainName, remoteNode, userName, "Admin") ) {
        answer.addBoolean(false);
        answer.addString("Forbiden action.");
        return answer; // Closes connection to avoid clients waiting.
    }
    else
    try {
        // The true flag is written before shutdown because StopThread halts the JVM five seconds
        // later, and the reply has to be queued before that.
        answer.addBoolean(true);
        daemon.shutdown();  // Close the routers,
                            // let the system in passive mode.
        Display.info("Stop request received from " + userName + "@" + remoteNode + ".");
        Display.infoNoDate("All services will stop.");

        // Nothing waits on the thread: the handler returns its answer at once while the halt timer
        // runs.
        new StopThread();   // Service's controler for a forced stop.
    }
    catch(Exception e) {
        Display.error("stop", e);
        answer.addBoolean(false);
        answer.addString("Daemon error (2).");
    }

    return answer;
}

/** CallMessage: Suspend.
@param remoteHost The remote host which has sent the message.
@param message The received message.
@return The response message.
*/
private Message suspend(String remoteHost, Message message) {
    if ( remoteHost == null ) return null;
    Message answer = Message.New();
    String domainName;
    String remoteNode;
    String userName;
    String identifier;

    try {
        domainName = message.getString();
        remoteNode = message.getString();
        userName = message.getString();
        identifier = message.getString();
    }
    catch(Exception e) {
        Display.error("suspend", e);
        answer.addBoolean(false);
        answer.addString("Daemon error.");
        return answer;
    }

    // Needs the Instance right or a right named after the identifier.
    if ( !daemon.database.canExecute(domainName, remoteNode, userName, "Instance") &&
         !daemon.database.canExecute(domainName, remoteNode, userName, identifier) ) {
        answer.addBoolean(false);
        answer.addString("Forbiden action.");
        return answer;
    }

    // Suspend the instance execution.
    Instance instance = memory.getInstance(identifier);
    if ( instance == null ) {
        answer.addBoolean(false);
        answer.addString("Unknown instance.");
    }
    else {
        try {
            // suspend returns false when the instance is already suspended; Global.suspend is sent
            // only after a real change.
            if ( !instance.suspend() ) {
                answer.addBoolean(false);
                answer.addString("Already suspended.");
            }
            else {
                answer.addBoolean(true);
                Global.suspend(identifier);
            }
        }
        catch(Exception e) {
            Display.error("suspend", e);
            answer.addBoolean(false);
            answer.addString("Daemon error.");
        }
    }
    return answer;
}

/** CallMessage: System informations.
@param remoteHost The remote host addresse.
@param message The received message.
@return The response message.
*/
private Message systemInformations(String remoteHost, Message message) {
    if ( remoteHost == null ) return null;
    Message answer = Message.New();
    String domainName;
    String remoteNode;
    String userName;

    try {
        domainName = message.getString();
        remoteNode = message.getString();
        userName = message.getString();
    }
    catch(Exception e) {
        Display.error("systemInformations", e);
        answer.addBoolean(false);
        answer.addString("Daemon error.");
        return answer;
    }

    // Reading system information needs the Observer right.
    if ( !daemon.database.canExecute(domainName, remoteNode, userName, "Observer") ) {
        answer.addBoolean(false);
        answer.addString("Forbiden action.");
        return answer;
    }

    // The success reply has no flag: five property strings for architecture, OS name, OS version,
    // Java version and VM version, then the idle time as a long.
    try {
        // returns the system informations
        answer.addString(System.getProperty("os.arch"));
        answer.addString(System.getProperty("os.name"));
        answer.addString(System.getProperty("os.version"));
        answer.addString(System.getProperty("java.version"));
        answer.addString(System.getProperty("java.vm.version"));

        answer.addLong(memory.idleTime);
    }
    catch(Exception e) {
        Display.error("systemInformations", e);
        answer.addBoolean(false);
        answer.addString("Daemon error (2).");
    }

    return answer;
}

/** CallMessage: Unplug.
@param remoteHost The remote host which has sent the message.
@param message The received message.
@return The response message.
*/
private Message unplug(String remoteHost, Message message) {
    if ( remoteHost == null ) return null;
    Message answer = Message.New();
    String domainName;
    String remoteNode;
    String userName;
    String identifier;

    try {
        domainName = message.getString();
        remoteNode = message.getString();
        userName = message.getString();
        identifier = message.getString();
    }
    catch(Exception e) {
        Display.error("suspend", e);
        answer.addBoolean(false);
        answer.addString("Daemon error.");
        return answer;
    }

    // Needs the Instance right or a right named after the identifier.
    if ( !daemon.database.canExecute(domainName, remoteNode, userName, "Instance") &&
         !daemon.database.canExecute(domainName, remoteNode, userName, identifier) ) {
        answer.addBoolean(false);
        answer.addString("Forbiden action.");
        return answer;
    }

    // Unplug the instance execution / Stream protocol update.
    try {
        // The identifier is tried first as an instance id and then as a template key, so one call
        // covers plain instances, senders, whose id is an instance id, and producers, which are
        // addressed by template key.
        Instance instance = memory.getInstance(identifier);
        if ( instance != null ) {
            // abort returns false for an instance that is already stopped.
            if ( !instance.abort() ) {
                answer.addBoolean(false);
                answer.addString("Already unplugged.");
            }
            else {
                Display.info("Component '" + identifier + "' unplugged.");
                answer.addBoolean(true);
                Global.kill(identifier);
            }
        }
        else {
            Model model = (Model)memory.models.get(identifier); // model name 'Filtre_32'...
            if ( model != null ) {
                // Producer.
                if ( model.pClassName.equals("") ) {
                    // An empty pClassName means no producer or sender is plugged on this template.
                    answer.addBoolean(false);
                    answer.addString("Already unplugged.");
                }
                else {
                    deleteProducer(model);
                    // pMode survives deleteProducer, so it still reads 5 for a producer or 13 for
                    // a sender as set by plug.
                    if ( model.pMode == 5 ) {
                        Display.info("Producer '" + identifier + "' unplugged.");
                    }
                    else {
                        Display.info("Sender '" + identifier + "' unplugged.");
                    }
                    answer.addBoolean(true);
                    Global.delProducer(identifier, model.pMode);
                }
            }
            else {
                answer.addBoolean(false);
                answer.addString("Unknown component.");
            }
        }
    }
    catch(Exception e) {
        Display.error("unplug", e);
        answer.addBoolean(false);
        answer.addString("Daemon error.");
    }

    return answer;
}

/** CallMessage: updPadlock.
@param remoteHost The remote host which has sent the message.
@param message The received message.
@return The response message.
*/
private Message updPadlock(String remoteHost, Message message) {
    Message answer = Message.New();
    String domainName;
    String remoteNode;
    String userName;
    String record;
    Padlock padlock;

    try {
        domainName = message.getString();
        remoteNode = message.getString();
        userName = message.getString();
        record = message.getString();
        // The record text is parsed with Database.scanDatabase, and its first element must be a
        // Padlock; a parse error, an empty result or another record type all end in the catch as
        // Daemon error.
        padlock = (Padlock)Database.scanDatabase(record).elementAt(0);
    }
    catch(Exception e) {
        Display.error("updPadlock", e);
        answer.addBoolean(false);
        answer.addString("Daemon error.");
        return answer;
    }

    // Needs the Admin right or a right named after the padlock itself, the same rule getRecord
    // uses for reading padlocks.
    if ( !daemon.database.canExecute(domainName, remoteNode, userName, "Admin") &&
         !daemon.database.canExecute(domainName, remoteNode, userName, padlock.name) ) {
        answer.addBoolean(false);
        answer.addString("Forbiden action.");
        return answer; // Closes connection to avoid clients waiting.
    }
    else {
        // updateRecord returns false when the record to update is absent, reported as Record not
        // found.
        if ( !daemon.database.updateRecord(record) ) {
            answer.addBoolean(false);
            answer.addString("Record not found.");
        }
        else {
            Display.info("Security record updated by " + userName + "@" + remoteHost + ".");
            Global.updRecord(record);
            Stream.updRecord(record);
            answer.addBoolean(true);
        }
    }

    return answer;
}

/** CallMessage: updPriority.
@param remoteHost The remote host which has sent the message.
@param message The received message.
@return The response message.
*/
private Message updPriority(String remoteHost, Message message) {
    Message answer = Message.New();
    // A null address gives an empty reply.
    if ( remoteHost == null ) return answer;
    String domainName;
    String remoteNode;
    String userName;
    String identifier;
    int priority;

    try {
        domainName = message.getString();
        remoteNode = message.getString();
        userName = message.getString();
        identifier = message.getString();
        priority = message.getInt();
    }
    catch(Exception e) {
        Display.error("updateRecord", e);
        answer.addBoolean(false);
        answer.addString("Daemon error.");
        return answer;
    }

    // Updating the instance priority (queues 0 to 5).
    if ( (priority < 0) || (priority > 5) ) {
        // Queues run from 0 to 5; a value of 6 or -1 is refused here before any lookup.
        answer.addBoolean(false);
        answer.addString("Invalid priority.");
        return answer;
    }

    // Get the instance.
    Instance instance = memory.getInstance(identifier);
    if ( instance == null ) {
        answer.addBoolean(false);
        answer.addString("Instance not found.");
        return answer;  // Ends.
    }

    // Same priority : nothing is done.
    if ( instance.queue == priority ) {
        // Asking for the current queue succeeds with no rights check and nothing passed on.
        answer.addBoolean(true);
        return answer;  // Ends.
    }

    // The instance priority can be changed / increased.
    if ( daemon.database.canExecute(domainName, remoteNode, userName, "Priority") ||
         (daemon.database.canExecute(domainName, remoteNode, userName, identifier) &&
          (instance.queue > priority)) ) {

        // The Priority right allows any move; holding only the identifier's right allows a move to
        // a smaller queue number. With queue 4, such a caller may go to 2 but not to 5.
        memory.changeQueue(instance, priority);
        Global.updPriority(identifier, priority);
        // After the queue change, Global and Stream are told, so other nodes and the stream
        // statistics see the new queue.
        Stream.statistics(instance);
        answer.addBoolean(true);
    }
    else {
         answer.addBoolean(false);
         answer.addString("Forbiden action.");
         return answer; // Closes connection to avoid clients waiting.
    }

    return answer;
}

/** CallMessage: updRecord.
@param remoteHost The remote host which has sent the message.
@param message The received message.
@return The response message.
*/
private Message updRecord(String remoteHost, Message message) {
    Message answer = Message.New();
    String domainName;
    String remoteNode;
    String userName;
    String record;
    boolean anonymous;
    String keyCode;

    try {
        domainName = message.getString();
        remoteNode = message.getString();
        userName = message.getString();
        record = message.getString();
        anonymous = message.getBoolean();
        keyCode = message.getString();
    }
    catch(Exception e) {
        Display.error("updateRecord", e);
        answer.addBoolean(false);
        answer.addString("Daemon error.");
        return answer;
    }

    // Same two-way check as addRecord: the Admin right for a named user, domain plus key code for
    // an anonymous one.
    if ( !anonymous && !daemon.database.canExecute(domainName, remoteNode, userName, "Admin") ) {
        answer.addBoolean(false);
        answer.addString("Forbiden action.");
        return answer; // Closes connection to avoid clients waiting.
    }
    else
    if ( anonymous && !daemon.database.canExecute(domainName, keyCode) ) {
        answer.addBoolean(false);
        answer.addString("Forbiden action.");
        return answer; // Closes connection to avoid clients waiting.
    }
    else {
        // After the rights check the flow matches updPadlock, but here the record text is passed
        // to updateRecord without being parsed first.
        if ( !daemon.database.updateRecord(record) ) {
            answer.addBoolean(false);
            answer.addString("Record not found.");
        }
        else {
            Display.info("Security record updated by " + userName + "@" + remoteHost + ".");

            Global.updRecord(record);

            // Plug stream protocol.
            Stream.updRecord(record);

            answer.addBoolean(true);
        }
    }

    return answer;
}

} // End CallMessage
