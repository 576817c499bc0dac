package calrozo.daemon;

import calrozo.InstanceInfo;
import calrozo.ProducerInfo;
import calrozo.SystemInfo;
import calrozo.TemplateInfo;
import calrozo.UsageInfo;
import calrozo.network.BrokenLinkException;
import calrozo.network.BrokenMessageException;
import calrozo.network.Config;
import calrozo.network.InvalidClassException;
import calrozo.network.InvalidVersionException;
import calrozo.network.Message;
import calrozo.network.Pluggable;
import calrozo.util.UDate;

import java.io.ByteArrayOutputStream;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.Vector;

/**
 * Abstraction layer for the distant calling of the Daemon<br>
 * for the administration part.
 * <p>
 * <u>usage</u> :<br>
 * Once you got the reference of the <b>specific componentId</b>
 * as Pluggable component,you have to perform this :
 * <p><code>Call.caller = your_pluggable_component;<br>
 * try {InstanceInfo[] list = Call.listInstances("localhost:2000",false);<br>
 * ....<br>
 * } catch (BrokenLinkException e) {<br>
 * ...<br>
 * } catch (BrokenMessageException e) {<br>
 * ...<br>
 * } catch (InvalidVersionException e) {...<br>
 * } catch (Exception e) {...}<br>
 * </code>
 * </p><br>
 * <p>
 * The contacted componentId must handle the same command strings,
 * otherwise the call is not processed on the other part.
 * </p>
 */
public class Call
{

 /**
  * Each constant is the command name sent with a call. The remote component dispatches on the
  * exact text, so changing a value breaks the call for any peer still using the old name.
  */
 protected static final String ADD_ACCESSOR = "AddAccessor";
 protected static final String ADD_ADMINISTRATOR = "AddAdministrator";
 protected static final String ADD_OBSERVER = "AddObserver";
 protected static final String ADD_RECORD = "AddRecord";
 protected static final String ADD_TEMPLATE = "AddTemplate";
 protected static final String CLEAN = "Clean";
 protected static final String DEL_ACCESSOR = "DelAccessor";
 protected static final String DEL_ADMINISTRATOR = "DelAdministrator";
 protected static final String DEL_RECORD = "DelRecord";
 protected static final String DEL_TEMPLATE = "DelTemplate";
 protected static final String ENTER = "Enter";
 protected static final String EXIT = "Exit";
 protected static final String GET_PRIORITY = "GetPriority";
 protected static final String GET_RECORD = "GetRecord";
 protected static final String GET_STRING_RESULT = "GetStringResult";
 protected static final String GET_USAGE = "GetUsage";
 protected static final String LIST_INSTANCES = "ListInstances";
 protected static final String LIST_NODES = "ListNodes";
 protected static final String LIST_PRODUCERS = "ListProducers";
 protected static final String LIST_TEMPLATES = "ListTemplates";
 protected static final String PERMISSION = "Permission";
 protected static final String PLUG = "Plug";
 protected static final String PLUG_DELEGATED = "PlugDelegated";
 protected static final String RESUME = "Resume";
 protected static final String STOP = "Stop";
 protected static final String SUSPEND = "Suspend";
 protected static final String SYSTEM_INFORMATIONS = "SystemInformations";
 protected static final String UNPLUG = "Unplug";
 protected static final String UPD_PADLOCK = "UpdPadlock";
 protected static final String UPD_PRIORITY = "UpdPriority";
 protected static final String UPD_RECORD = "UpdRecord";


 /**
  * The static library over remote calling layer.
  * The caller must be setted before any call.
  */
 public static Pluggable caller = null;


 /**
  * Adds accessor to the daemon.
  * @param hostname the distant host name
  * @param anonymous anonymous user ?
  * @param password password
  * @return the Message returned by the daemon
  * @exception BrokenLinkException no physical way toward distant host
  * @exception BrokenMessageException invalid Message formating
  * @exception Exception error reported by the daemon
  * @exception InvalidVersionException invalid protocol version
  * @exception UnknownHostException host undefined
  */
 public static Message addAccessor(String hostname,boolean anonymous,String password) throws
                                   BrokenLinkException,BrokenMessageException,Exception,InvalidVersionException,
                                   UnknownHostException
 {
  // Every call fails fast with UnknownHostException when no caller has been set, before any
  // message is built or sent.
  if (caller == null) throw new UnknownHostException();
  Message message = Message.New();
  // Most requests open with the same three strings in this order: the fixed leading tag, the local
  // address from Config, and the local user name. The daemon reads fields by position, so every
  // add must keep the order its reader expects.
  message.addString("Grid5K");
  message.addString(Config.getAddress());
  // The user name comes from the user.name system property of this JVM, not from a parameter.
  message.addString(System.getProperty("user.name"));
  // The anonymous flag precedes the password, and both follow the three-field header.
  message.addBoolean(anonymous);
  message.addString(password);
  // The reply starts with a success flag. On false, the next field is the daemon's error text,
  // raised as a plain Exception.
  Message ret = caller.call(hostname,ADD_ACCESSOR,message);
  try {
   if (! ret.getBoolean()) {
    String errorMsg = ret.getString();
    throw new Exception(errorMsg);
   }
  }
  catch (InvalidClassException e) {
   // A reply field of the wrong type is reported as BrokenMessageException, so callers never see
   // InvalidClassException.
   throw new BrokenMessageException();
  }
  return ret;
 }


 /**
  * Adds administrator to the daemon.
  * @param hostname the distant host name
  * @return the Message returned by the daemon
  * @exception BrokenLinkException no physical way toward distant host
  * @exception BrokenMessageException invalid Message formating
  * @exception Exception error reported by the daemon
  * @exception InvalidVersionException invalid protocol version
  * @exception UnknownHostException host undefined
  */
 public static Message addAdministrator(String hostname) throws
                                        BrokenLinkException,BrokenMessageException,Exception,InvalidVersionException,
                                        UnknownHostException
 {
  if (caller == null) throw new UnknownHostException();
  Message message = Message.New();
  message.addString("Grid5K");
  message.addString(Config.getAddress());
  message.addString(System.getProperty("user.name"));
  Message ret = caller.call(hostname,ADD_ADMINISTRATOR,message);
  try {
   if (! ret.getBoolean()) {
    String errorMsg = ret.getString();
    throw new Exception(errorMsg);
   }
  }
  catch (InvalidClassException e) {
   throw new BrokenMessageException();
  }
  return ret;
 }


 /**
  * Adds and observer to the daemon.
  * @param hostname the distant host name
  * @param timeResponse response time
  * @return the Message returned by the daemon
  * @exception BrokenLinkException no physical way toward distant host
  * @exception BrokenMessageException invalid Message formating
  * @exception Exception error reported by the daemon
  * @exception InvalidVersionException invalid protocol version
  * @exception UnknownHostException host undefined
  */
 public static Message addObserver(String hostname,int timeResponse) throws
                                   BrokenLinkException,BrokenMessageException,Exception,InvalidVersionException,
                                   UnknownHostException
 {
  if (caller == null) throw new UnknownHostException();
  Message message = Message.New();
  message.addString("Grid5K");
  message.addString(Config.getAddress());
  message.addString(System.getProperty("user.name"));
  // The response time is sent as an int right after the header.
  message.addInt(timeResponse);
  Message ret = caller.call(hostname,ADD_OBSERVER,message);
  try {
   if (! ret.getBoolean()) {
    String errorMsg = ret.getString();
    throw new Exception(errorMsg);
   }
  }
  catch (InvalidClassException e) {
   throw new BrokenMessageException();
  }
  return ret;
 }


 /**
  * Adds and new record to the daemon.
  * @param hostname the distant host name
  * @param record record to be stored
  * @param anonymous anonymous user ?
  * @param password password
  * @exception BrokenLinkException no physical way toward distant host
  * @exception BrokenMessageException invalid Message formating
  * @exception Exception error reported by the daemon
  * @exception InvalidVersionException invalid protocol version
  * @exception UnknownHostException host undefined
  */
 public static void addRecord(String hostname,String record,boolean anonymous,String password) throws
                              BrokenLinkException,BrokenMessageException,Exception,InvalidVersionException,
                              UnknownHostException
 {
  if (caller == null) throw new UnknownHostException();
  Message message = Message.New();
  message.addString("Grid5K");
  message.addString(Config.getAddress());
  message.addString(System.getProperty("user.name"));
  // The record is followed by the anonymous flag and the password. delRecord and updRecord use the
  // same layout.
  message.addString(record);
  message.addBoolean(anonymous);
  message.addString(password);
  Message ret = caller.call(hostname,ADD_RECORD,message);
  try {
   if (! ret.getBoolean()) {
    String errorMsg = ret.getString();
    throw new Exception(errorMsg);
   }
  }
  catch (InvalidClassException e) {
   throw new BrokenMessageException();
  }
 }


 /**
  * Adds a new templates for plugging components.
  * @param hostname the distant host name
  * @param publicName the template name
  * @param minBlocks block lower bound
  * @param maxBlocks block upper bound
  * @param nbArgs number of arguments
  * @param isStatic special plug rule
  * @return the new template identifier
  * @exception BrokenLinkException no physical way toward distant host
  * @exception BrokenMessageException invalid Message formating
  * @exception Exception error reported by the daemon
  * @exception InvalidVersionException invalid protocol version
  * @exception UnknownHostException host undefined
  */
 public static String addTemplate(String hostname,String publicName,int minBlocks,int maxBlocks,int nbArgs,boolean isStatic)
                                  throws
                                  BrokenLinkException,BrokenMessageException,Exception,InvalidVersionException,
                                  UnknownHostException
 {
  if (caller == null) throw new UnknownHostException();
  Message message = Message.New();
  message.addString("Grid5K");
  message.addString(Config.getAddress());
  message.addString(System.getProperty("user.name"));
  message.addString(publicName);
  // The bounds and argument count are sent as three ints in this order, followed by the static
  // flag.
  message.addInt(minBlocks);
  message.addInt(maxBlocks);
  message.addInt(nbArgs);
  message.addBoolean(isStatic);
  Message ret = caller.call(hostname,ADD_TEMPLATE,message);
  try {
   if (! ret.getBoolean()) {
    String errorMsg = ret.getString();
    throw new Exception(errorMsg);
   }
  }
  catch (InvalidClassException e) {
   throw new BrokenMessageException();
  }
  // The new template identifier is the field that follows the success flag.
  String name = ret.getString();
  return name;
 }


 /**
  * Cleans all components and processes created.
  * @param hostname the distant host name
  * @exception BrokenLinkException no physical way toward distant host
  * @exception BrokenMessageException invalid Message formating
  * @exception Exception error reported by the daemon
  * @exception InvalidVersionException invalid protocol version
  * @exception UnknownHostException host undefined
  */
 public static void clean(String hostname) throws
                          BrokenLinkException,BrokenMessageException,Exception,InvalidVersionException,
                          UnknownHostException
 {
  if (caller == null) throw new UnknownHostException();
  Message message = Message.New();
  message.addString("Grid5K");
  message.addString(Config.getAddress());
  message.addString(System.getProperty("user.name"));
  Message ret = caller.call(hostname,CLEAN,message);
  try {
   if (! ret.getBoolean()) {
    String errorMsg = ret.getString();
    throw new Exception(errorMsg);
   }
  }
  catch (InvalidClassException e) {
   throw new BrokenMessageException();
  }
 }


 /**
  * Removes an accessor.
  * @param hostname the distant host name
  * @exception BrokenLinkException no physical way toward distant host
  * @exception BrokenMessageException invalid Message formating
  * @exception Exception error reported by the daemon
  * @exception InvalidVersionException invalid protocol version
  * @exception UnknownHostException host undefined
  */
 public static void delAccessor(String hostname) throws
                                BrokenLinkException,BrokenMessageException,Exception,InvalidVersionException,
                                UnknownHostException
 {
  if (caller == null) throw new UnknownHostException();
  Message message = Message.New();
  // This request is sent with no fields at all, without the tag, address and user name header that
  // most other commands carry.
  Message ret = caller.call(hostname,DEL_ACCESSOR,message);
  try {
   if (! ret.getBoolean()) {
    String errorMsg = ret.getString();
    throw new Exception(errorMsg);
   }
  }
  catch (InvalidClassException e) {
   throw new BrokenMessageException();
  }
 }


 /**
  * Removes an administrator.
  * @param hostname the distant host name
  * @exception BrokenLinkException no physical way toward distant host
  * @exception BrokenMessageException invalid Message formating
  * @exception Exception error reported by the daemon
  * @exception InvalidVersionException invalid protocol version
  * @exception UnknownHostException host undefined
  */
 public static void delAdministrator(String hostname) throws
                                     BrokenLinkException,BrokenMessageException,Exception,InvalidVersionException,
                                     UnknownHostException
 {
  if (caller == null) throw new UnknownHostException();
  Message message = Message.New();
  // Like delAccessor, this request is sent with no fields at all.
  Message ret = caller.call(hostname,DEL_ADMINISTRATOR,message);
  try {
   if (! ret.getBoolean()) {
    String errorMsg = ret.getString();
    throw new Exception(errorMsg);
   }
  }
  catch (InvalidClassException e) {
   throw new BrokenMessageException();
  }
 }


 /**
  * Removes a record.
  * @param hostname the distant host name
  * @param key the key name to be deleted
  * @param anonymous anonymous user ?
  * @param password password
  * @exception BrokenLinkException no physical way toward distant host
  * @exception BrokenMessageException invalid Message formating
  * @exception Exception error reported by the daemon
  * @exception InvalidVersionException invalid protocol version
  * @exception UnknownHostException host undefined
  */
 public static void delRecord(String hostname,String key,boolean anonymous,String password) throws
                              BrokenLinkException,BrokenMessageException,Exception,InvalidVersionException,
                              UnknownHostException
 {
  if (caller == null) throw new UnknownHostException();
  Message message = Message.New();
  message.addString("Grid5K");
  message.addString(Config.getAddress());
  message.addString(System.getProperty("user.name"));
  // The key takes the place the record holds in addRecord. The anonymous flag and password follow
  // as there.
  message.addString(key);
  message.addBoolean(anonymous);
  message.addString(password);
  Message ret = caller.call(hostname,DEL_RECORD,message);
  try {
   if (! ret.getBoolean()) {
    String errorMsg = ret.getString();
    throw new Exception(errorMsg);
   }
  }
  catch (InvalidClassException e) {
   throw new BrokenMessageException();
  }
 }


 /**
  * Deletes a plugging template.
  * @param hostname the distant host name
  * @param publicName the template name
  * @exception BrokenLinkException no physical way toward distant host
  * @exception BrokenMessageException invalid Message formating
  * @exception Exception error reported by the daemon
  * @exception InvalidVersionException invalid protocol version
  * @exception UnknownHostException host undefined
  */
 public static void delTemplate(String hostname,String publicName) throws
                                BrokenLinkException,BrokenMessageException,Exception,InvalidVersionException,
                                UnknownHostException
 {
  if (caller == null) throw new UnknownHostException();
  Message message = Message.New();
  message.addString("Grid5K");
  message.addString(Config.getAddress());
  message.addString(System.getProperty("user.name"));
  // Only the template name follows the header.
  message.addString(publicName);
  Message ret = caller.call(hostname,DEL_TEMPLATE,message);
  try {
   if (! ret.getBoolean()) {
    String errorMsg = ret.getString();
    throw new Exception(errorMsg);
   }
  }
  catch (InvalidClassException e) {
   throw new BrokenMessageException();
  }
 }


 /**
  * Adds a new branch in the daemon (enter).
  * @param hostname the distant host name
  * @param address the branch address
  * @exception BrokenLinkException no physical way toward distant host
  * @exception BrokenMessageException invalid Message formating
  * @exception Exception error reported by the daemon
  * @exception InvalidVersionException invalid protocol version
  * @exception UnknownHostException host undefined
  */
 public static void enter(String hostname,String address) throws
                          BrokenLinkException,BrokenMessageException,Exception,InvalidVersionException,
                          UnknownHostException
 {
  if (caller == null) throw new UnknownHostException();
  Message message = Message.New();
  message.addString("Grid5K");
  message.addString(Config.getAddress());
  message.addString(System.getProperty("user.name"));
  // The branch address is the only field after the header.
  message.addString(address);
  Message ret = caller.call(hostname,ENTER,message);
  try {
   if (! ret.getBoolean()) {
    String errorMsg = ret.getString();
    throw new Exception(errorMsg);
   }
  }
  catch (InvalidClassException e) {
   throw new BrokenMessageException();
  }
 }


 /**
  * Removes a whole branch in the daemon (exit).
  * @param hostname the distant host name
  * @exception BrokenLinkException no physical way toward distant host
  * @exception BrokenMessageException invalid Message formating
  * @exception Exception error reported by the daemon
  * @exception InvalidVersionException invalid protocol version
  * @exception UnknownHostException host undefined
  */
 public static void exit(String hostname) throws
                         BrokenLinkException,BrokenMessageException,Exception,InvalidVersionException,
                         UnknownHostException
 {
  if (caller == null) throw new UnknownHostException();
  Message message = Message.New();
  message.addString("Grid5K");
  message.addString(Config.getAddress());
  message.addString(System.getProperty("user.name"));
  Message ret = caller.call(hostname,EXIT,message);
  try {
   if (! ret.getBoolean()) {
    String errorMsg = ret.getString();
    throw new Exception(errorMsg);
   }
  }
  catch (InvalidClassException e) {
   throw new BrokenMessageException();
  }
 }


 /**
  * Returns a process priority.
  * @param hostname the distant host name
  * @param applicationId the application identifier
  * @return the process priority
  * @exception BrokenLinkException no physical way toward distant host
  * @exception BrokenMessageException invalid Message formating
  * @exception Exception error reported by the daemon
  * @exception InvalidVersionException invalid protocol version
  * @exception UnknownHostException host undefined
  */
 public static int getPriority(String hostname,String applicationId) throws
                               BrokenLinkException,BrokenMessageException,Exception,InvalidVersionException,
                               UnknownHostException
 {
  if (caller == null) throw new UnknownHostException();
  Message message = Message.New();
  // Only the application identifier is sent, without the three-field header.
  message.addString(applicationId);
  Message ret = caller.call(hostname,GET_PRIORITY,message);
  int priority;
  try {
   if (! ret.getBoolean()) {
    String errorMsg = ret.getString();
    throw new Exception(errorMsg);
   }
  }
  catch (InvalidClassException e) {
   throw new BrokenMessageException();
  }
  // The priority is the field that follows the success flag.
  priority = ret.getInt();
  return priority;
 }


 /**
  * Returns a record of the key/value private base.
  * @param hostname the distant host name
  * @param table the table name
  * @param key the given key
  * @return the stored value for key
  * @exception BrokenLinkException no physical way toward distant host
  * @exception BrokenMessageException invalid Message formating
  * @exception Exception error reported by the daemon
  * @exception InvalidVersionException invalid protocol version
  * @exception UnknownHostException host undefined
  */
 public static String getRecord(String hostname,String table,String key) throws
                                BrokenLinkException,BrokenMessageException,Exception,InvalidVersionException,
                                UnknownHostException
 {
  if (caller == null) throw new UnknownHostException();
  Message message = Message.New();
  // The table name and then the key follow the three-field header.
  message.addString("Grid5K");
  message.addString(Config.getAddress());
  message.addString(System.getProperty("user.name"));
  message.addString(table);
  message.addString(key);
  Message ret = caller.call(hostname,GET_RECORD,message);
  String record;
  try {
   if (! ret.getBoolean()) {
    String errorMsg = ret.getString();
    throw new Exception(errorMsg);
   }
  }
  catch (InvalidClassException e) {
   throw new BrokenMessageException();
  }
  // The stored value is the field that follows the success flag.
  record = ret.getString();
  return record;
 }


 /**
  * Returns a string used as result of a distant call.
  * @param hostname the distant host name
  * @param resultId the result string identifier
  * @param lastOne keeps the record ?
  * @return the result of the command
  * @exception BrokenLinkException no physical way toward distant host
  * @exception BrokenMessageException invalid Message formating
  * @exception Exception error reported by the daemon
  * @exception InvalidVersionException invalid protocol version
  * @exception UnknownHostException host undefined
  */
 public static String getStringResult(String hostname,String resultId,boolean lastOne) throws
                                      BrokenLinkException,BrokenMessageException,Exception,InvalidVersionException,
                                      UnknownHostException
 {
  String result = null;
  if (caller == null) throw new UnknownHostException();
  Message message = Message.New();
  message.addString("Grid5K");
  message.addString(Config.getAddress());
  message.addString(System.getProperty("user.name"));
  message.addString(resultId);
  // lastOne is sent after the result identifier.
  message.addBoolean(lastOne);
  Message ret = caller.call(hostname,GET_STRING_RESULT,message);
  try {
   if (! ret.getBoolean()) {
    String errorMsg = ret.getString();
    throw new Exception(errorMsg);
   }
   // Here the result string is read inside the try. A type mismatch on it is therefore also
   // reported as BrokenMessageException.
   result = ret.getString();
   return result;
  }
  catch (InvalidClassException e) {
   throw new BrokenMessageException();
  }
 }


 /**
  * Returns the conputation usages on the daemon host.
  * A null user or application is sent as an empty string.
  * @param hostname the distant host name
  * @param user the identifier of a user
  * @param application the name of an application
  * @return the sorted list of UsageInfo for the distant side
  * @exception BrokenLinkException no physical way toward distant host
  * @exception BrokenMessageException invalid Message formating
  * @exception Exception error reported by the daemon
  * @exception InvalidVersionException invalid protocol version
  * @exception UnknownHostException host undefined
  * @see calrozo.UsageInfo
  */
 public static UsageInfo[] getUsages(String hostname,String user,String application) throws
                                     BrokenLinkException,BrokenMessageException,Exception,InvalidVersionException,
                                     UnknownHostException
 {
  if (caller == null) throw new UnknownHostException();
  Message message = Message.New();
  message.addString("Grid5K");
  message.addString(Config.getAddress());
  message.addString(System.getProperty("user.name"));
  // A null user or application is sent as an empty string. This keeps the field count the daemon
  // reads unchanged.
  if (user == null) message.addString("");
  else message.addString(user);
  if (application == null) message.addString("");
  else message.addString(application);
  Message ret = caller.call(hostname,GET_USAGE,message);
  Vector tmp = new Vector();
  // The reply is a run of records, each introduced by true and ended by the first false. A status
  // string follows the run, and it is empty on success.
  while (ret.getBoolean()) {
   UsageInfo usage = new UsageInfo();
   usage.user = ret.getString();
   usage.application = ret.getString();
   usage.length = ret.getLong();
   tmp.add(usage);
  }
  String result = ret.getString();
  // A non-empty status string is raised as an Exception. Any records already read are then
  // discarded.
  if (! result.equals("")) throw new Exception(result);
  // Sorting uses the natural order of UsageInfo, so the elements must be mutually Comparable.
  // Otherwise Collections.sort raises ClassCastException.
  Collections.sort(tmp);
  UsageInfo[] list = new UsageInfo[tmp.size()];
  // Each element is cast back to UsageInfo, since the Vector holds untyped objects.
  for (int i=0; i<list.length; i++) list[i] = (UsageInfo) tmp.elementAt(i);
  tmp.clear();
  return list;
 }


 /**
  * Returns the list of all current registered components.
  * @param hostname the distant host name
  * @param all show detailed task view?
  * @return the list of instances on the distant side
  * @exception BrokenLinkException no physical way toward distant host
  * @exception BrokenMessageException invalid Message formating
  * @exception Exception error reported by the daemon
  * @exception UnknownHostException host undefined
  * @see calrozo.InstanceInfo
  */
 public static InstanceInfo[] listInstances(String hostname,boolean all) throws
                                            BrokenLinkException,BrokenMessageException,Exception,UnknownHostException
 {
  InstanceInfo[] instances = null;
  if (caller == null) throw new UnknownHostException();
  Message message = Message.New();
  message.addString("Grid5K");
  message.addString(Config.getAddress());
  message.addString(System.getProperty("user.name"));
  message.addBoolean(all);
  Message ret = caller.call(hostname,LIST_INSTANCES,message);
  // This reply has no leading success flag. It starts with the instance count, and each instance
  // is a fixed run of fields read in exact wire order. Adding, removing or reordering any read
  // here shifts every later field and every later instance.
  int ni = ret.getInt();
  Vector tmp = new Vector();
  for (int i=0; i<ni; i++) {
   InstanceInfo info = new InstanceInfo();
   info.identifier = ret.getString();
   byte id = ret.getByte();
   // The byte tag is mapped to a short type code. Any value not listed here, including unknown
   // ones, falls back to "S".
   if (id == 7) info.componentType = new String ("C");
   else if (id == 6) info.componentType = new String ("CD");
   else if (id == 3) info.componentType = new String ("D");
   else if (id == 5) info.componentType = new String ("P");
   else if (id == 14) info.componentType = new String ("CS");
   else info.componentType = new String ("S");
   info.owner = ret.getString();
   info.className = ret.getString();
   // The arguments arrive as a serialized object and are cast straight to String[]. Any other type
   // from the daemon raises ClassCastException here.
   info.args = (String[])ret.getObject();
   info.status = ret.getByte();
   info.priority = ret.getInt();
   // The first count read is turned into the number of done blocks
   info.nbDone = ret.getInt();
   info.nbBlocks = ret.getInt();
   // The subtraction needs nbBlocks, so it must stay after that read. With a first count of 3 and
   // nbBlocks of 10, nbDone ends as 10 - 3 = 7.
   info.nbDone = info.nbBlocks-info.nbDone;
   UDate date = (UDate)ret.getObject();
   // A null date object leaves begin null. The end date below follows the same rule.
   if (date != null) info.begin = date.getDate();
   else info.begin = null;
   date = (UDate)ret.getObject();
   if (date != null) info.end = date.getDate();
   else info.end = null;
   info.nbLocal = ret.getInt();
   info.nbDuplicate = ret.getInt();
   info.localLength = ret.getLong();
   // This must agree with the flag sent at the top of the method. The block status bytes are only
   // part of the reply when all was requested, so reading them otherwise would misread every
   // following field.
   if (all) {
    ByteArrayOutputStream status = new ByteArrayOutputStream();
    // Exactly nbBlocks status bytes are read, one per block. A count of 0 or less reads nothing
    // and leaves an empty array rather than null.
    for (int j=0; j<info.nbBlocks; j++) status.write(ret.getByte());
    info.blockStatus = status.toByteArray();
   }
   else info.blockStatus = null;
   tmp.add(info);
  }
  // The array is sized from the collected count, so copyInto always fits. With no instances the
  // result is an empty array, never null.
  instances = new InstanceInfo[tmp.size()];
  tmp.copyInto(instances);
  tmp.clear();
  return instances;
 }


 /**
  * Returns a list of the nodes controlled by the distant daemon.
  * @param hostname the distant host name
  * @return the list of nodes
  * @exception BrokenLinkException no physical way toward distant host
  * @exception BrokenMessageException invalid Message formating
  * @exception Exception error reported by the daemon
  * @exception UnknownHostException host undefined
  */
 public static String[] listNodes(String hostname) throws
                                  BrokenLinkException,BrokenMessageException,Exception,UnknownHostException
 {
  String[] nodes = null;
  if (caller == null) throw new UnknownHostException();
  Message message = Message.New();
  message.addString("Grid5K");
  message.addString(Config.getAddress());
  message.addString(System.getProperty("user.name"));
  Message ret = caller.call(hostname,LIST_NODES,message);
  // This reply has no success flag. It starts with the node count, and a count of 0 gives an empty
  // array.
  int ni = ret.getInt();
  Vector tmp = new Vector();
  for (int i=0; i<ni; i++) tmp.add(new String(ret.getString()));
  nodes = new String[tmp.size()];
  tmp.copyInto(nodes);
  tmp.clear();
  return nodes;
 }


 /**
  * List the informations on the producers.
  * @param hostname the distant host name
  * @return the list of ProducerInfo for the distant side
  * @exception BrokenLinkException no physical way toward distant host
  * @exception BrokenMessageException invalid Message formating
  * @exception Exception error reported by the daemon
  * @exception InvalidVersionException invalid protocol version
  * @exception UnknownHostException host undefined
  * @see calrozo.ProducerInfo
  */
 public static ProducerInfo[] listProducers(String hostname) throws
                                            BrokenLinkException,BrokenMessageException,Exception,InvalidVersionException,
                                            UnknownHostException
 {
  if (caller == null) throw new UnknownHostException();
  Message message = Message.New();
  message.addString("Grid5K");
  message.addString(Config.getAddress());
  message.addString(System.getProperty("user.name"));
  Message ret = caller.call(hostname,LIST_PRODUCERS,message);
  Vector tmp = new Vector();
  // The same layout as for usages applies: records led by true, a closing false, then a status
  // string that is empty on success.
  while (ret.getBoolean()) {
   ProducerInfo prod = new ProducerInfo();
   prod.modelName = ret.getString();
   prod.className = ret.getString();
   // isStatic is true only when the byte equals 13. Every other value gives false.
   prod.isStatic = (ret.getByte() == 13);
   prod.owner = ret.getString();
   tmp.add(prod);
  }
  String result = ret.getString();
  if (! result.equals("")) throw new Exception(result);
  Collections.sort(tmp);
  ProducerInfo[] list = new ProducerInfo[tmp.size()];
  // Each element is cast back to ProducerInfo, since the Vector holds untyped objects.
  for (int i=0; i<list.length; i++) list[i] = (ProducerInfo) tmp.elementAt(i);
  tmp.clear();
  return list;
 }


 /**
  * List the informations on the templates.
  * @param hostname the distant host name
  * @return the list of TemplateInfo for the distant side
  * @exception BrokenLinkException no physical way toward distant host
  * @exception BrokenMessageException invalid Message formating
  * @exception Exception error reported by the daemon
  * @exception InvalidVersionException invalid protocol version
  * @exception UnknownHostException host undefined
  * @see calrozo.TemplateInfo
  */
 public static TemplateInfo[] listTemplates(String hostname) throws
                                            BrokenLinkException,BrokenMessageException,Exception,InvalidVersionException,
                                            UnknownHostException
 {
  if (caller == null) throw new UnknownHostException();
  Message message = Message.New();
  message.addString("Grid5K");
  message.addString(Config.getAddress());
  message.addString(System.getProperty("user.name"));
  Message ret = caller.call(hostname,LIST_TEMPLATES,message);
  Vector tmp = new Vector();
  Vector vProd = new Vector();
  // Each template record holds its name, owner, static flag, a producer count, and that many
  // producer names.
  while (ret.getBoolean()) {
   TemplateInfo temp = new TemplateInfo();
   temp.name = ret.getString();
   temp.owner = ret.getString();
   // In this reply the static marker is a plain boolean, not a byte as in listProducers.
   temp.isStatic = ret.getBoolean();
   int np = ret.getInt();
   int i;
   // vProd is shared by all templates. For each one it is filled, sorted, copied and then cleared,
   // so without the clear the producer names of one template would carry into the next.
   for (i=0; i<np; i++) vProd.add(ret.getString());
   Collections.sort(vProd);
   temp.producers = new String[vProd.size()];
   for (i=0; i<temp.producers.length; i++) temp.producers[i] = (String)vProd.elementAt(i);
   vProd.clear();
   tmp.add(temp);
  }
  String result = ret.getString();
  if (! result.equals("")) throw new Exception(result);
  // Templates are sorted by the natural order of TemplateInfo, and producer names within each
  // template by String order.
  Collections.sort(tmp);
  TemplateInfo[] list = new TemplateInfo[tmp.size()];
  // Each element is cast back to TemplateInfo, since the Vector holds untyped objects.
  for (int i=0; i<list.length; i++) list[i] = (TemplateInfo) tmp.elementAt(i);
  tmp.clear();
  return list;
 }


 /**
  * Tests permission for a remote call the daemon.
  * @param hostname the distant host name
  * @param idPath the command identifier
  * @return true if access is granted
  * @exception BrokenLinkException no physical way toward distant host
  * @exception BrokenMessageException invalid Message formating
  * @exception Exception error reported by the daemon
  * @exception InvalidVersionException invalid protocol version
  * @exception UnknownHostException host undefined
  */
 public static boolean permission(String hostname,String idPath) throws
                                  BrokenLinkException,BrokenMessageException,Exception,InvalidVersionException,
                                  UnknownHostException
 {
  if (caller == null) throw new UnknownHostException();
  Message message = Message.New();
  message.addString("Grid5K");
  message.addString(Config.getAddress());
  message.addString(System.getProperty("user.name"));
  message.addString(idPath);
  Message ret = caller.call(hostname,PERMISSION,message);
  try {
   if (! ret.getBoolean()) {
    String errorMsg = ret.getString();
    throw new Exception(errorMsg);
   }
  }
  catch (InvalidClassException e) {
   throw new BrokenMessageException();
  }
  // The method never returns false. A refusal comes back as a false flag and is raised as an
  // Exception with the daemon's text.
  return true;
 }


 /**
  * Plugs the remote daemon on a specified file for archived component.
  * The method returns the assigned identifier on the remote host.
  * @param hostname the distant host name
  * @param templateName the template name
  * @param plugType the type of plugging
  * @param remoteDir the distant directory to plug
  * @param className the class to be loaded
  * @param blocks size of data to be computed by the process
  * @param args the arguments
  * @return component identifier if plug performed
  * @exception BrokenLinkException no physical way toward distant host
  * @exception BrokenMessageException invalid Message formating
  * @exception Exception error reported by the daemon
  * @exception InvalidVersionException invalid protocol version
  * @exception UnknownHostException host undefined
  */
 public static String plug(String hostname,String templateName,byte plugType,String remoteDir,String className,int blocks,
                           String[] args) throws
                           BrokenLinkException,BrokenMessageException,Exception,InvalidVersionException,
                           UnknownHostException
 {
  if (caller == null) throw new UnknownHostException();
  Message message = Message.New();
  message.addString("Grid5K");
  message.addString(Config.getAddress());
  message.addString(System.getProperty("user.name"));
  message.addString(templateName);
  // The plug type travels as a single byte, between the template name and the remote directory.
  message.addByte(plugType);
  message.addString(remoteDir);
  message.addString(className);
  // The block count is sent before the argument count. The daemon reads them by position, not by
  // name.
  message.addInt(blocks);
  // The argument count goes before the arguments so the daemon knows how many strings to read. A
  // null args throws NullPointerException here, before anything is sent.
  message.addInt(args.length);
  for (int i=0; i<args.length; i++) message.addString(args[i]);
  Message ret = caller.call(hostname,PLUG,message);
  try {
   if (! ret.getBoolean()) {
    String errorMsg = ret.getString();
    throw new Exception(errorMsg);
   }
  }
  catch (InvalidClassException e) {
   throw new BrokenMessageException();
  }
  // The assigned component identifier is the field that follows the success flag.
  String iid = ret.getString();
  return iid;
 }


 /**
  * Plugs a remote daemon for delegated archived process on a specified file
  * for delegated nodes of the local daemon.
  * @param hostname the distant host name
  * @param remoteDir the distant directory to plug
  * @param className the class to be loaded
  * @param args the arguments
  * @param port the local port number sent to the daemon
  * @exception BrokenLinkException no physical way toward distant host
  * @exception BrokenMessageException invalid Message formating
  * @exception Exception error reported by the daemon
  * @exception InvalidVersionException invalid protocol version
  * @exception UnknownHostException host undefined
  */
 public static void plugDelegated(String hostname,String remoteDir,String className,String[] args,
                                  int port) throws
                                  BrokenLinkException,BrokenMessageException,Exception,InvalidVersionException,
                                  UnknownHostException
 {
  if (caller == null) throw new UnknownHostException();
  Message message = Message.New();
  message.addString("Grid5K");
  message.addString(Config.getAddress());
  message.addString(System.getProperty("user.name"));
  message.addString(remoteDir);
  message.addString(className);
  // The arguments are count-prefixed, as in plug. A null args throws NullPointerException before
  // the call is made.
  message.addInt(args.length);
  for (int i=0; i<args.length; i++) message.addString(args[i]);
  // The port goes last, after the whole argument list, so its position depends on args.length.
  message.addInt(port);
  Message ret = caller.call(hostname,PLUG_DELEGATED,message);
  try {
   if (! ret.getBoolean()) {
    String errorMsg = ret.getString();
    throw new Exception(errorMsg);
   }
  }
  catch (InvalidClassException e) {
   throw new BrokenMessageException();
  }
 }


 /**
  * Resumes a given process of the distant daemon.
  * @param hostname the distant host name
  * @param applicationId the application identifier
  * @exception BrokenLinkException no physical way toward distant host
  * @exception BrokenMessageException invalid Message formating
  * @exception Exception error reported by the daemon
  * @exception InvalidVersionException invalid protocol version
  * @exception UnknownHostException host undefined
  */
 public static void resume(String hostname,String applicationId) throws
                           BrokenLinkException,BrokenMessageException,Exception,InvalidVersionException,
                           UnknownHostException
 {
  if (caller == null) throw new UnknownHostException();
  Message message = Message.New();
  message.addString("Grid5K");
  message.addString(Config.getAddress());
  message.addString(System.getProperty("user.name"));
  // The application identifier is the only field after the header.
  message.addString(applicationId);
  Message ret = caller.call(hostname,RESUME,message);
  try {
   if (! ret.getBoolean()) {
    String errorMsg = ret.getString();
    throw new Exception(errorMsg);
   }
  }
  catch (InvalidClassException e) {
   throw new BrokenMessageException();
  }
 }


 /**
  * Stops the distant daemon.
  * @param hostname the distant host name
  * @exception BrokenLinkException no physical way toward distant host
  * @exception BrokenMessageException invalid Message formating
  * @exception Exception error reported by the daemon
  * @exception InvalidVersionException invalid protocol version
  * @exception UnknownHostException host undefined
  */
 public static void stop(String hostname) throws
                         BrokenLinkException,BrokenMessageException,Exception,InvalidVersionException,
                         UnknownHostException
 {
  if (caller == null) throw new UnknownHostException();
  Message message = Message.New();
  message.addString("Grid5K");
  message.addString(Config.getAddress());
  message.addString(System.getProperty("user.name"));
  Message ret = caller.call(hostname,STOP,message);
  try {
   if (! ret.getBoolean()) {
    String errorMsg = ret.getString();
    throw new Exception(errorMsg);
   }
  }
  catch (InvalidClassException e) {
   throw new BrokenMessageException();
  }
 }


 /**
  * Suspends a given process of the distant daemon.
  * @param hostname the distant host name
  * @param applicationId the application identifier
  * @exception BrokenLinkException no physical way toward distant host
  * @exception BrokenMessageException invalid Message formating
  * @exception Exception error reported by the daemon
  * @exception InvalidVersionException invalid protocol version
  * @exception UnknownHostException host undefined
  */
 public static void suspend(String hostname,String applicationId) throws
                            BrokenLinkException,BrokenMessageException,Exception,InvalidVersionException,
                            UnknownHostException
 {
  if (caller == null) throw new UnknownHostException();
  Message message = Message.New();
  message.addString("Grid5K");
  message.addString(Config.getAddress());
  message.addString(System.getProperty("user.name"));
  // The application identifier is the only field after the header, as in resume.
  message.addString(applicationId);
  Message ret = caller.call(hostname,SUSPEND,message);
  try {
   if (! ret.getBoolean()) {
    String errorMsg = ret.getString();
    throw new Exception(errorMsg);
   }
  }
  catch (InvalidClassException e) {
   throw new BrokenMessageException();
  }
 }


 /**
  * Gets some informations on the node hosting the distant daemon.
  * @param hostname the distant host name
  * @return an object giving informations on the computing node
  * @exception BrokenLinkException no physical way toward distant host
  * @exception BrokenMessageException invalid Message formating
  * @exception Exception error reported by the daemon
  * @exception UnknownHostException host undefined
  * @see calrozo.SystemInfo
  */
 public static SystemInfo systemInformations(String hostname) throws
                                             BrokenLinkException,BrokenMessageException,Exception,UnknownHostException
 {
  SystemInfo info = null;
  if (caller == null) throw new UnknownHostException();
  Message message = Message.New();
  message.addString("Grid5K");
  message.addString(Config.getAddress());
  message.addString(System.getProperty("user.name"));
  Message ret = caller.call(hostname,SYSTEM_INFORMATIONS,message);
  // This reply has no success flag. Five strings and then a long idle time are read in this fixed
  // order, so the daemon must write them the same way.
  info = new SystemInfo();
  info.osArch = ret.getString();
  info.osName = ret.getString();
  info.osVersion = ret.getString();
  info.javaVersion = ret.getString();
  info.javaVmVersion = ret.getString();
  info.idleTime = ret.getLong();
  return info;
 }


 /**
  * Unplugs the remote daemon of a component.
  * @param hostname the distant host name
  * @param identifier the process identifier
  * @exception BrokenLinkException no physical way toward distant host
  * @exception BrokenMessageException invalid Message formating
  * @exception Exception error reported by the daemon
  * @exception InvalidVersionException invalid protocol version
  * @exception UnknownHostException host undefined
  */
 public static void unplug(String hostname,String identifier) throws
                           BrokenLinkException,BrokenMessageException,Exception,InvalidVersionException,
                           UnknownHostException
 {
  if (caller == null) throw new UnknownHostException();
  Message message = Message.New();
  message.addString("Grid5K");
  message.addString(Config.getAddress());
  message.addString(System.getProperty("user.name"));
  // The component identifier is the only field after the header.
  message.addString(identifier);
  Message ret = caller.call(hostname,UNPLUG,message);
  try {
   if (! ret.getBoolean()) {
    String errorMsg = ret.getString();
    throw new Exception(errorMsg);
   }
  }
  catch (InvalidClassException e) {
   throw new BrokenMessageException();
  }
 }


 /**
  * Updates a padlock.
  * @param hostname the distant host name
  * @param key the key name
  * @exception BrokenLinkException no physical way toward distant host
  * @exception BrokenMessageException invalid Message formating
  * @exception Exception error reported by the daemon
  * @exception InvalidVersionException invalid protocol version
  * @exception UnknownHostException host undefined
  */
 public static void updPadlock(String hostname,String key) throws
                               BrokenLinkException,BrokenMessageException,Exception,InvalidVersionException,
                               UnknownHostException
 {
  if (caller == null) throw new UnknownHostException();
  Message message = Message.New();
  message.addString("Grid5K");
  message.addString(Config.getAddress());
  message.addString(System.getProperty("user.name"));
  // The key is the only field after the header.
  message.addString(key);
  Message ret = caller.call(hostname,UPD_PADLOCK,message);
  try {
   if (! ret.getBoolean()) {
    String errorMsg = ret.getString();
    throw new Exception(errorMsg);
   }
  }
  catch (InvalidClassException e) {
   throw new BrokenMessageException();
  }
 }


 /**
  * Updates the priority of a task of the distant daemon.
  * @param hostname the distant host name
  * @param applicationId the application identifier
  * @param priority the new priority
  * @exception BrokenLinkException no physical way toward distant host
  * @exception BrokenMessageException invalid Message formating
  * @exception Exception error reported by the daemon
  * @exception InvalidVersionException invalid protocol version
  * @exception UnknownHostException host undefined
  */
 public static void updPriority(String hostname,String applicationId,int priority) throws
                                BrokenLinkException,BrokenMessageException,Exception,InvalidVersionException,
                                UnknownHostException
 {
  if (caller == null) throw new UnknownHostException();
  Message message = Message.New();
  message.addString("Grid5K");
  message.addString(Config.getAddress());
  message.addString(System.getProperty("user.name"));
  message.addString(applicationId);
  // The new priority follows the application identifier as an int.
  message.addInt(priority);
  Message ret = caller.call(hostname,UPD_PRIORITY,message);
  try {
   if (! ret.getBoolean()) {
    String errorMsg = ret.getString();
    throw new Exception(errorMsg);
   }
  }
  catch (InvalidClassException e) {
   throw new BrokenMessageException();
  }
 }


 /**
  * Updates a record of the key/value private base.
  * @param hostname the distant host name
  * @param record record to be stored
  * @param anonymous anonymous user ?
  * @param password password
  * @exception BrokenLinkException no physical way toward distant host
  * @exception BrokenMessageException invalid Message formating
  * @exception Exception error reported by the daemon
  * @exception InvalidVersionException invalid protocol version
  * @exception UnknownHostException host undefined
  */
 public static void updRecord(String hostname,String record,boolean anonymous,String password) throws
                              BrokenLinkException,BrokenMessageException,Exception,InvalidVersionException,
                              UnknownHostException
 {
  if (caller == null) throw new UnknownHostException();
  Message message = Message.New();
  message.addString("Grid5K");
  message.addString(Config.getAddress());
  message.addString(System.getProperty("user.name"));
  // The layout matches addRecord: record, anonymous flag, then password.
  message.addString(record);
  message.addBoolean(anonymous);
  message.addString(password);
  Message ret = caller.call(hostname,UPD_RECORD,message);
  try {
   if (! ret.getBoolean()) {
    String errorMsg = ret.getString();
    throw new Exception(errorMsg);
   }
  }
  catch (InvalidClassException e) {
   throw new BrokenMessageException();
  }
 }

}
