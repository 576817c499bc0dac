package calrozo.daemon;

import calrozo.Template;
import calrozo.database.Database;
import calrozo.database.Node;
import calrozo.database.Rule;
import calrozo.network.Config;
import calrozo.network.Message;
import calrozo.network.Router;
import calrozo.util.Context;
import calrozo.util.Display;
import calrozo.util.InStream;
import calrozo.util.UDate;
import calrozo.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This class is the Router that is activated to execute instances of calrozo
 * applications.
 *
 */
public class Daemon extends Router {
  protected static final int ASK_TASKS                = 1001;
  protected static final int SET_BLOCK                = 1002;
  protected static final int SET_TASKS                = 1003;

  protected        Database       database;
  protected        Memory         memory;
  protected        ThreadServer   threadServer;

  private          boolean        acceptMessage;
  private          CallMessage    callMessage;
  private          DuplexMessage  duplexMessage;
  private          GlobalMessage  globalMessage;

  private          String         sender;
  private          ThreadSend         threadSend;
  private          ThreadSolve        threadSolve[];
  private          Vector         toReceive;

  /**
   * Daemon constructor for a daemon.
   *
   * @param theDirectory the directory is where are stored the daemon database
   * and traces.
   * @param thePort the port is the listen port for the daemon.
   */
  protected Daemon(String theDirectory, int thePort) {
    super(thePort);

    database      = Database.New(theDirectory, this);
    memory        = new Memory(this);
    acceptMessage = false;
    callMessage   = new CallMessage(this);
    globalMessage = new GlobalMessage(this);
    duplexMessage = new DuplexMessage(this);
    Duplex.daemon = this;
    Duplex.memory = memory;
    Stream.daemon = this;
    Stream.memory = memory;

    sender        = null;
    toReceive     = new Vector();
    Instance.daemon = this;
    Request.daemon = this;
  }

  /**
   * This method is called to start a daemon daemon.
   *
   * @param port the port when the daemon will listen.
   * @param init if true the daemon is the initiator of a community.
   * @param leaf if init is false, the address of a node to contact.
   * @param node if init is false and leaf empty, the address of a node to contact.
   * @param nbThread the number of calculating threads.
   * @param cleaning if true the daemon is initialized by cleaning up everything.
   * @param baseDir the base directory where the traces and reference files are.
   * @param retry the number of times to try.
   * @param delay the delay for a new trial after an unsuccessful trial.
   * @param rules the path to the daemon's access file.
   */
  public static void run(int port, boolean init, String leaf,
                         String node, int nbThread, boolean cleaning,
                         String baseDir,
                         int retry, int delay, String rules) {
    boolean    connected;
    int        i;
    int        nbTries = 0;

    Context.setBaseHome(baseDir);

    if (cleaning)
      Context.clean();

    Display.setLogFile(baseDir + Config.getSep() + "daemon.log");

    Display.showVersion();

    if (nbThread < 0)
      nbThread = Runtime.getRuntime().availableProcessors();

    Daemon daemon = new Daemon(baseDir, port);

    daemon.memory.nbThreads = nbThread;
    Config.setPort(port);
    Util.initGarbageCollector();

    if (cleaning)
      daemon.clean();

    Display.infoNoDate("Domain name:            Grid5K");
    Display.infoNoDate("Available processor(s): " +
                       Runtime.getRuntime().availableProcessors());
    Display.infoNoDate("Calculating thread(s):  " + nbThread);
    Display.infoNoDate("Total memory:           " + (int)(Runtime.getRuntime().maxMemory()/(1024 * 1024)) + " Mb");
    Display.infoNoDate("Host name:              " + Config.getHostName());
    Display.infoNoDate("Local address:          " + Config.getAddressPort());
    Display.infoNoDate("Starting date:          " + daemon.memory.begin);
    Display.infoNoDate("Base directory:         " + baseDir);

    if (!rules.equals(""))
      daemon.database.loadRules(rules);

    if (nbThread > 0) {
      daemon.threadSolve = new ThreadSolve[nbThread];
      for (i = 0; i < nbThread; i++)
        daemon.threadSolve[i] = ThreadSolve.New(daemon.memory);
    }

    Display.infoNoDate("Starting sending services.");
    daemon.threadSend = new ThreadSend(daemon);
    daemon.threadServer = new ThreadServer(daemon);

    Display.infoNoDate("Starting cleaning service.");
    new ThreadClean(daemon, 3600000);

    if (init) {
      if (Config.isLoopback())
        Display.warning("Local address is loop.");

      daemon.acceptMessage = true;

      Display.infoNoDate("Initiating a new community.");
      daemon.loadPendingInstances();
    }
    else if (!leaf.equals("")) {
      if (Config.isLoopback())
        Display.fatal("Local address is loop.");

      connected = false;

      while (!connected)
      try {
        Display.infoNoDate("Contacting '" + leaf + "'...");
        daemon.connect(leaf);
        Display.infoNoDate("Connected to an existing community.");
        connected = true;
      }
      catch (Exception e) {
        nbTries++;

        if (nbTries <= retry)
          Display.infoNoDate(e.getMessage() + ".");
        else
          Display.fatal(e.getMessage() + ".");

        if (delay > 0) {
          Display.infoNoDateNL("Waiting " + delay + " second(s)...");
          Util.sleep(delay * 1000);
          Display.infoNoDate("");
        }
      }
    }
    else if (!node.equals("")) {
      if (Config.isLoopback())
        Display.fatal("Local address is loop.");

      connected = false;

      while (!connected)
      try {
        Display.infoNoDate("Contacting '" + node + "'...");
        daemon.connect(node);
        Display.infoNoDate("Connected to an existing community.");
        connected = true;
      }
      catch (Exception e) {
        nbTries++;

        if (nbTries <= retry)
          Display.infoNoDate(e.getMessage() + ".");
        else
          Display.fatal(e.getMessage() + ".");

        if (delay > 0) {
          Display.infoNoDateNL("Waiting " + delay + " second(s)...");
          Util.sleep(delay * 1000);
          Display.infoNoDate("");
        }
      }
    }
    else {
      if (Config.isLoopback())
        Display.fatal("Local address is loop.");

      daemon.applyRules();
    }

    daemon.setReady();
  }

  /**
   * This method removes the volatile padlocks from the daemon's database.
   */
  @Override
  protected void clean() {
    database.padlocks.removeVolatiles();
  }

  /**
   * This method is used to send to a node the complete state of the daemon :
   * the templates, all instances that are not released, the observers and
   * the security base are inserted in this message.
   *
   * @param message the message that is sent to a router for an insertion.
   * @param node the target of this message.
   */
  @Override
  protected void completeInsertMessage(Message message, String node) {
    Enumeration enumeration, cl;
    Instance instance;
    Model model;
    Observer observer;
    String name;
    boolean[] status;

    synchronized (this) {
      message.addInt(memory.models.size());

      enumeration = memory.models.elements();

      while (enumeration.hasMoreElements()) {
        model = (Model)enumeration.nextElement();

        message.addString(model.template.getBaseName());
        message.addInt(model.template.getMinBlocks());
        message.addInt(model.template.getMaxBlocks());
        message.addInt(model.template.getNbArgs());
        message.addBoolean(model.template.isStatic());
        message.addString(model.modelOwner);

        message.addInt(model.producers.size());

        cl = model.producers.keys();
        while (cl.hasMoreElements()) {
          name = (String)cl.nextElement();
          message.addString(name);
        }
      }

      enumeration = memory.instances.keys();

      while (enumeration.hasMoreElements()) {
        instance = memory.getInstance((String)enumeration.nextElement());

        if (instance == null)
          continue;

        if (instance.mode == 5 ||
            instance.mode == 13 ||
            instance.status() == -2 ||
            instance.status() == 3)
          continue;

        message.addInt(instance.getNbBlocks());

        message.addString(instance.iid);
        message.addByte(instance.status());
        message.addString(instance.userName);
        message.addByte(instance.mode);
        message.addString(instance.requester);
        message.addObject(instance.begin);

        if (instance.sharedVariable != null) {
          message.addInt(instance.sharedVariable.length);
          for (int i = 0; i < instance.sharedVariable.length; i++) {
            message.addString(instance.sharedVariable[i][0]);
            message.addString(instance.sharedVariable[i][1]);
          }
        }
        else
          message.addInt(0);

        if (instance.mode == 6)
          message.addString(instance.modelName);
        else {
          if (instance.mode == 14)
            message.addString(instance.modelName);

          message.addInt(instance.getNbClass());

          cl = instance.getClassList();
          while (cl.hasMoreElements()) {
            name = (String)cl.nextElement();
            message.addString(name);
            message.addObject(Context.getClassData(instance.iid, name));
            message.addBoolean(name.equals(instance.className));
          }
        }

        message.addObject(instance.args);

        status = Util.booleanArrayNew(instance.getNbBlocks());
        for (int i = 0; i < status.length; i++)
          status[i] = instance.getBlockStatus(i) != -1;

        message.addObject(status);
        threadSend.add(node, instance, Util.booleanArrayNew(status));
      }

      // end marker of the instances list
      message.addInt(-5698);
    }

    enumeration = memory.observers.elements();

    while (enumeration.hasMoreElements()) {
      observer = (Observer)enumeration.nextElement();
      message.addInt(observer.delay);
      message.addString(observer.observer);
    }

    message.addInt(-5698);
    message.addString(database.toString());
  }

  /**
   * This method is called when the connection with a node is lost : the
   * tasks still expected are requested again from the next node.
   *
   * @param remoteHost the address of the lost node.
   */
  @Override
  protected void connectionLost(String remoteHost) {
    Message msg;
    TasksArray tmp;

    if (remoteHost == null)
      return;

    synchronized (toReceive) {
      if (toReceive.size() == 0)
        return;

      msg = Message.New(ASK_TASKS);
      msg.addInt(toReceive.size());
      for (int i = 0; i < toReceive.size(); i++) {
        tmp = (TasksArray)toReceive.elementAt(i);
        msg.addString(tmp.instance.iid);
        msg.addObject(tmp.tasks);
      }

      sender = sendNext(msg);
    }
  }

  /**
   * This method forwards the execution of the message to the CallMessage
   * object.
   *
   * @param methodName the name of the message to execute.
   * @param remoteHost the sender of this message.
   * @param message the message to execute.
   *
   * @return the answer.
   */
  @Override
  protected Message executeCall(String methodName, String remoteHost,
                                Message message) {
    return callMessage.execute(methodName, remoteHost, message);
  }

  /**
   * This method returned true if the address specified in parameter is
   * acceptable for a new node in this community.
   *
   * @param remoteHost the address of the node to test.
   *
   * @return true if the address specified in parameter is acceptable
   * for a new node in this community.
   */
  @Override
  protected boolean nodeAcceptable(String remoteHost) {
    String baseName;

    if (routers.size() >= 5000)
      return false;

    if (remoteHost.indexOf(":") >= 0)
      baseName = remoteHost.substring(0, remoteHost.indexOf(":"));
    else
      baseName = remoteHost;

    return database.canConnect(baseName);
  }

  /**
   * Called when a node is deleted from the network.
   *
   * @param remoteHost the address of the deleted node.
   */
  @Override
  protected void nodeDeleted(String remoteHost) {
    Display.info("Node " + remoteHost + " suppressed from the community.");
    memory.deleteNode(remoteHost);
    threadServer.deleteNode(remoteHost);
    Stream.topology();
    Stream.removeNode(remoteHost);

    if (remoteHost.equals(sender))
      connectionLost(remoteHost);
  }

  /**
   * Called when a new node is inserted in the network.
   *
   * @param remoteHost the address of the inserted node.
   */
  @Override
  protected void nodeInserted(String remoteHost) {
    Display.info("Node " + remoteHost + " inserted.");
    Stream.topology();
  }

  /**
   * This method forwards the execution of the message to the DuplexMessage
   * object.
   *
   * @param identifier the identifier of this connection in the connections array.
   * @param message the message to execute.
   */
  @Override
  protected void processDuplexMessage(String identifier, Message message) {
    duplexMessage.process(identifier, message);
  }

  /**
   * This method forwards the execution of the message to the GlobalMessage
   * object.
   *
   * @param message the message to execute.
   */
  @Override
  protected void processGlobalMessage(Message message) {
    globalMessage.process(message);
  }

  /**
   * This method is called when this router (which is not the initiator of a
   * community) receives an answer from his leaf. This message is read in this
   * method : the daemon's base is updated and every instance that need to be
   * computed in this daemon is started.
   *
   * @param remoteHost the address of the leaf.
   * @param answer the answer from the leaf.
   */
  @Override
  protected void processInsertAnswer(String remoteHost, Message answer) {
    int         i, j, nbTasks, nbClass;
    int         delay;
    Observer    observer;
    Enumeration enumeration;
    boolean[]   status;
    Instance    instance;
    Model       model;
    String[]    args;
    byte        pStatus;

    enumeration = memory.instances.keys();

    while (enumeration.hasMoreElements()) {
      instance = memory.getInstance((String)enumeration.nextElement());

      if (instance != null) {
        instance.abort();
        memory.deleteInstance(instance);
      }
    }

    try {
    synchronized (this) {
      nbTasks = answer.getInt();

      for (i = 0; i < nbTasks; i++) {
        model = Model.New(new Template(answer.getString(),
                                       answer.getInt(),
                                       answer.getInt(),
                                       answer.getInt(),
                                       answer.getBoolean()),
                          answer.getString());
        Display.info("Template '" + model.template.getPublicName() + "' declared.");
        nbClass = answer.getInt();
        for (j = 0; j < nbClass; j++)
          model.producers.put(answer.getString(), "");
        memory.addTemplate(model);
      }

      nbTasks = answer.getInt();

      while (nbTasks > 0) {
        instance = Instance.New(answer.getString());

        pStatus = answer.getByte();
        instance.userName = answer.getString();
        instance.mode     = answer.getByte();
        instance.setRequester(answer.getString());
        instance.begin    = (UDate)answer.getObject();

        instance.setNbBlocks(nbTasks);

        instance.sharedVariable = new String[answer.getInt()][2];
        for (i = 0; i < instance.sharedVariable.length; i++) {
          instance.sharedVariable[i][0] = answer.getString();
          instance.sharedVariable[i][1] = answer.getString();
        }

        if (instance.mode == 6) {
          instance.modelName = answer.getString();
          args = (String[])answer.getObject();
          instance.setArgs(args);
          status = (boolean[])answer.getObject();
        }
        else {
          if (instance.mode == 14)
            instance.modelName = answer.getString();

          Display.info("Loading classes for " + instance.iid + ".");

          nbClass = answer.getInt();

          for (j = 0; j < nbClass; j++)
            instance.addClass(answer.getString(),
                              (byte[])answer.getObject(),
                              answer.getBoolean());

          args = (String[])answer.getObject();
          instance.setArgs(args);
          status = (boolean[])answer.getObject();

          instance.initializeInstance();
        }

        memory.addInstance(instance);

        if (pStatus == -1)
          instance.suspend();
        else
          if (pStatus == -2)
            instance.abort();
          else
            if (pStatus == 3)
              memory.changeQueue(instance, 5);

        addTasksArray(remoteHost, instance, status);

        nbTasks = answer.getInt();
      }
    }

    delay = answer.getInt();

    while (delay > 0) {
      observer = Observer.New(memory, answer.getString(), delay);
      memory.observers.add(observer);
      delay = answer.getInt();
    }
    }
    catch (Exception e) {
      Display.fatal("Error reading insert answer", e);
    }

    try {
      database.reset(answer.getString());
    }
    catch (Exception e) {
      Display.fatal("Error building security base", e);
    }

    acceptMessage = true;
  }

  /**
   * Main method to process the messages ASK_TASKS, SET_BLOCK and SET_TASKS.
   *
   * @param remoteHost the sender of this message.
   * @param message the message to process.
   */
  @Override
  protected void processStreamMessage(String remoteHost, Message message) {
    int type;

    while (!acceptMessage)
      Util.sleep(100);

    type = message.msgType();

    switch (type) {
      case ASK_TASKS :
        processAskTasks(remoteHost, message);
        break;
      case SET_BLOCK :
        processSetBlock(message);
        break;
      case SET_TASKS :
        processSetTasks(message);
    }
  }

  /**
   * This method is called when a connection is lost : the related Instance
   * is aborted unless it is already aborted or finished.
   *
   * @param identifier the identifier of the Instance related to the lost
   * connection.
   */
  @Override
  protected void satelliteLost(String identifier) {
    Instance instance = memory.getInstance(identifier);

    if (instance == null)
      return;

    if (instance.status() == -2 || instance.status() == 3)
      return;

    Display.error("Contact lost with " + identifier + ".");
    instance.abort();
  }

  /**
   * This method starts the critical session with the sequence number
   * specified in parameter.
   *
   * @param identifier the identifier of the Instance that contains the
   * CriticalSegment.
   * @param section the name of the CriticalSegment.
   * @param sequence the number of the session.
   */
  @Override
  protected void startCritical(String identifier, String section, int sequence) {
    if (memory.getInstance(identifier) != null)
      Duplex.startCritical(identifier, sequence);
    else
      exitCritical(section);
  }

  private void addTasksArray(String remoteHost, Instance instance,
                             boolean[] tasks) {

    synchronized (toReceive) {
      sender = Util.StringNew(remoteHost);
      toReceive.add(TasksArray.New("", instance, tasks));
    }
  }

  private void applyRules() {
    boolean          connected;
    int              i, nbTries;
    Node[]           servers;
    String           address;
    Rule             rule;
    Rule[]           rules;
    Node             server;

    i          = 0;
    connected  = false;
    nbTries    = 1;
    rules      = database.rules.getRules(Config.getHostName(), "Grid5K");

    // falls back on the address, then on ever shorter address prefixes
    if (rules == null || rules.length == 0) {
      address = Config.getAddress();
      rules   = database.rules.getRules(address, "Grid5K");

      if (rules == null || rules.length == 0) {
        address = address.substring(0, address.lastIndexOf('.'));
        rules   = database.rules.getRules(address, "Grid5K");

        if (rules == null || rules.length == 0) {
          address = address.substring(0, address.lastIndexOf('.'));
          rules   = database.rules.getRules(address, "Grid5K");

          if (rules == null || rules.length == 0) {
            address = address.substring(0, address.lastIndexOf('.'));
            rules   = database.rules.getRules(address, "Grid5K");
          }
        }
      }
    }

    servers = database.nodes.getServers("Grid5K");

    if (rules != null && rules.length > 0) {
      rule = rules[i];

      while (!connected && rule != null)
      try {
        if (rule.host.equals("")) {
          acceptMessage = true;
          Display.infoNoDate("Initiating a new community.");
          loadPendingInstances();
        }
        else {
          Display.infoNoDate("Contacting '" + rule.host + "' ("
                             + nbTries + "/" + rule.nbTries + ")...");
          connect(rule.host);
          Display.infoNoDate("Connected to an existing community.");
        }

        connected = true;
      }
      catch (Exception e) {
        Display.infoNoDate(e.getMessage() + ".");

        nbTries++;
        if (rule.delay > 0) {
          Display.infoNoDateNL("Waiting " + rule.delay + " second(s)...");
          Util.sleep(rule.delay * 1000);
          Display.infoNoDate("");
        }

        if (nbTries > rule.nbTries) {
          nbTries = 1;
          i++;

          if (i >= rules.length)
            rule = null;
          else
            rule = rules[i];
        }
      }
    }
    else {
      if (servers != null && servers.length > 0) {
        server = servers[i];

        while (!connected && server != null)
        try {
          Display.infoNoDate("Contacting '" + server.name + "'...");
          connect(server.name);
          Display.infoNoDate("Connected to an existing community.");
          connected = true;
        }
        catch (Exception e) {
          Display.infoNoDate(e.getMessage() + ".");

          i++;

          if (i >= servers.length)
            server = null;
          else
            server = servers[i];
        }
      }
      else
        Display.fatal("No rules defined for " + Config.getAddress() + ".");
    }

    if (!connected)
      Display.fatal("Unable to achieve a connection.");
  }

  private TasksArray getTasksArray(String iid) {
    TasksArray taskArray;

    synchronized (toReceive) {
      for (int i = 0; i < toReceive.size(); i++) {
        taskArray = (TasksArray)toReceive.elementAt(i);

        if (taskArray.instance.iid.equals(iid))
          return taskArray;
      }

      return null;
    }
  }

  private void loadPendingInstances() {
    byte        mode, status;
    Instance    instance;
    int         queue;
    int         nbBlocks;
    InStream    in;
    String[]    args;
    String[]    blocks;
    String      className;
    File[]      instances;
    String      identifier;
    String      requester;
    String      userName;
    UDate       begin;

    instances = Context.getInstanceFiles();

    for (int i = 0; i < instances.length; i++)
    try {

      in = InStream.New(new FileInputStream(instances[i]));

      if (!in.waitMessage(1000)) {
        in.close();
        throw new Exception();
      }

      if (!in.getType().equals("status")) {
        in.close();
        throw new Exception();
      }

      identifier = Util.StringNew(in.getString());
      mode       = in.getByte();
      userName   = Util.StringNew(in.getString());
      requester  = Util.StringNew(in.getString());
      className  = Util.StringNew(in.getString());

      args     = new String[in.getInt()];
      for (int j = 0; j < args.length; j++)
        args[j] = Util.StringNew(in.getString());

      nbBlocks = in.getInt();
      begin    = (UDate)in.getObject();
      queue    = in.getInt();
      status   = in.getByte();
      in.close();

      instance      = Instance.New(identifier);
      instance.mode = mode;
      instance.userName = userName;
      instance.setRequester(requester);
      instance.begin = begin;
      instance.queue = queue;
      instance.setArgs(args);
      instance.setNbBlocks(nbBlocks);
      blocks = instance.getBlocks();
      instance.reloadClasses(className);
      instance.initializeInstance();

      if (status == -1)
        instance.suspend();

      for (int j = 0; j < nbBlocks; j++)
        if (blocks[j] != null)
          instance.setBlock(j, (byte) 2, blocks[j]);

      memory.addInstance(instance, true);

      Display.info("Instance " + identifier + " restarted.");

      Global.newInstance(instance);
    }
    catch (Exception   e) { e.printStackTrace(); }
    catch (java.lang.Error e) { }
  }

  private void processAskTasks(String remoteHost, Message message) {
    boolean[]    status;
    int          i, nbInst;
    Instance     instance;
    String       iid;
    Message      msg;
    Vector       array1 = null, array2 = null;
    TasksArray   tmp;

    synchronized (this) {
      // Exécuté pour la fin de connexion

      if (remoteHost.equals(localHost)) {
        tmp = toReceive.isEmpty() ? null : (TasksArray)toReceive.firstElement();

        while (tmp != null) {
          toReceive.remove(0);
          instance = memory.getInstance(tmp.instance.iid);
          if (instance != null)
            for (i = 0; i < instance.getNbBlocks(); i++) {
              if (tmp.tasks[i] == true)
                instance.setBlock(i, (byte) -1, null);
            }

          tmp = toReceive.isEmpty() ? null : (TasksArray)toReceive.firstElement();
        }
      }

      try {
        nbInst = message.getInt();

        for (i = 0; i < nbInst; i++) {
          iid = message.getString();
          instance = memory.getInstance(iid);
          status = (boolean[])message.getObject();

          if (instance != null)
            threadSend.add(remoteHost, instance, status);
          else {
            if (array1 == null) {
              array1 = Util.VectorNew();
              array2 = Util.VectorNew();
            }

            array1.add(Util.StringNew(iid));
            array2.add(Util.booleanArrayNew(status));
          }
        }

        if (array1 != null) {
          msg = Message.New(ASK_TASKS);
          msg.addInt(array1.size());

          while (!array1.isEmpty()) {
            msg.addString((String)array1.firstElement());
            msg.addObject(array2.firstElement());
            array1.remove(0);
            array2.remove(0);
          }

          sender = sendNext(msg);
        }
      }
      catch (Exception e) {
        Display.error("processAskTasks", e);
      }
    }
  }

  private void processSetBlock(Message message) {
    String iid;
    String result, segment;
    int    block;

    synchronized (this) {
      try {
        iid = message.getString();

        if (memory.getInstance(iid) == null)
          return;

        segment = message.getString();
        block  = message.getInt();
        result = message.getString();

        Duplex.externalBlock(iid, segment, block, result);
      }
      catch (Exception e) {
        Display.error("processSetBlock", e);
      }
    }
  }

  private void processSetTasks(Message message) {
    int        task;
    Instance   instance;
    String     iid;
    String     result;
    TasksArray tmp;

    synchronized (this) {
      try {
        iid = message.getString();
        instance = memory.getInstance(iid);

        if (instance == null)
          Display.info("################# " + iid + " INCONNU");

        if (instance == null)
          return;

        tmp = getTasksArray(iid);

        if (tmp == null)
          Display.info("***************** " + iid + " INCONNU");

        if (tmp == null)
          return;

        task = message.getInt();

        while (task != -5698) {
          byte status = message.getByte();
          if (status == 2) {
            result = message.getString();
          }
          else {
            result = null;
          }

          instance.setBlock(task, status, result);
          tmp.receiveTask(task);

          if (tmp.nbTasks == 0)
            removeTasksArray(iid);

          task = message.getInt();
        }
      }
      catch (Exception e) {
        Display.error("processSetTasks", e);
      }
    }
  }

  private void removeTasksArray(String iid) {
    TasksArray tmp;

    synchronized (toReceive) {
      Display.info("End of receiving tasks for " + iid + " from " + sender + ".");

      for (int i = 0; i < toReceive.size(); i++) {
        tmp = (TasksArray)toReceive.elementAt(i);

        if (tmp.instance.iid.equals(iid)) {
          toReceive.remove(i);
          if (toReceive.size() == 0)
            sender = null;

          return;
        }
      }
    }
  }
}
