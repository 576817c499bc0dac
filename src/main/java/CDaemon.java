import calrozo.network.Config;
import calrozo.util.Display;
import calrozo.util.Loader;

import java.lang.reflect.Method;

/**
 * Start a calrozo daemon. The command line contains the following: <br>
 * <ul>
 *   <li>-clean: cleans printed files and Calrozo standard files. </li>
 *   <li>-delay #seconds: interval between asks for a new connection. </li>
 *   <li>-init (or -leaf address or -node address): start mode. <br>
 *        "init": first daemon / "leaf": other daemon, joining the provided daemon, then becoming a leaf./
 * "node": other daemon, joining the provided daemon, then becoming a node.</li>
 *   <li>-retry #attempts: number of attempts to join another daemon. </li>
 *   <li>-thread #threads: how many threads for listening connections should be launched.</li>
 *   <li>-port #port: listening port (8087 by default). </li>
 *   <br>
 *   <li>-rules file: file containing the daemon's rules. </li>
 * </ul>
 */
public class CDaemon {

  /**
   * Process the command line and start the daemon.
   *
   * @param args The command line parameters.
   */
  public static void main(String[] args) {
    // Defaults are no cleaning, delay 0, no start mode, port 8087, no retries and no rules file.
    // nbThread stays -1 when -thread is absent, a value the option itself cannot produce since
    // negatives are rejected.
    boolean cleaning = false;
    int delay = 0;
    boolean init = false;
    String leaf = "";
    String node = "";
    int nbThread = -1;
    int port = 8087;
    int retry = 0;
    String rules = "";
    String syntax = "syntax: java CDaemon [-delay #sec] [-retry nb] [-init | -leaf address | -node address] [-clean] [-thread #threads] [-port #port] [-rules file]";

    // Processing of the command line.
    int i = 0;
    while (i < args.length) {
      if (args[i].equals("-clean")) {
        i++;
        cleaning = true;
      } else if (args[i].equals("-rules")) {
        i++;
        if (i >= args.length) {
          Display.fatal(syntax);
        }
        rules = new String(args[i++]);
      } else if (args[i].equals("-delay")) {
        i++;
        if (i >= args.length) {
          Display.fatal(syntax);
        }
        delay = Display.intValue(args[i++], "-delay");
        if (delay < 0) {
          Display.fatal("Invalid number of seconds");
        }
      } else if (args[i].equals("-init")) {
        // -init, -leaf and -node exclude each other. The conflict is detected on whichever of them
        // comes second.
        if (!leaf.equals("") || !node.equals("")) {
          Display.fatal("Incompatible options -init, -leaf and -node");
        }
        i++;
        init = true;
      } else if (args[i].equals("-leaf")) {
        if (init || !node.equals("")) {
          Display.fatal("Incompatible options -init, -leaf and -node");
        }
        i++;
        if (i >= args.length) {
          Display.fatal(syntax);
        }
        leaf = new String(args[i++]);
      } else if (args[i].equals("-node")) {
        if (init || !leaf.equals("")) {
          Display.fatal("Incompatible options -init, -leaf and -node");
        }
        i++;
        if (i >= args.length) {
          Display.fatal(syntax);
        }
        node = new String(args[i++]);
      } else if (args[i].equals("-port")) {
        i++;
        if (i >= args.length) {
          Display.fatal(syntax);
        }
        port = Display.intValue(args[i++], "-port");
        // Ports are accepted from 1 to 65535.
        if ((port <= 0) || (port >= 65536)) {
          Display.fatal("Invalid port number");
        }
      } else if (args[i].equals("-retry")) {
        i++;
        if (i >= args.length) {
          Display.fatal(syntax);
        }
        retry = Display.intValue(args[i++], "-retry");
        if (retry < 0) {
          Display.fatal("Invalid retry number");
        }
      } else if (args[i].equals("-thread")) {
        i++;
        if (i >= args.length) {
          Display.fatal(syntax);
        }
        nbThread = Display.intValue(args[i++], "-thread");
        if (nbThread < 0) {
          Display.fatal("Invalid number of threads");
        }
      } else {
        Display.fatal(syntax);
      }
    }

    // Value flow.
    Config.setPort(port);
    String baseDir = Config.getHome(port);
    // The ten types and values must match the parameter list of Daemon.run in this order.
    // Integer.TYPE and Boolean.TYPE stand for int and boolean, so any mismatch in count, order or
    // type makes getMethod throw.
    Class[] parTypes = new Class[10];
    Object[] argList = new Object[10];
    parTypes[0] = Integer.TYPE;
    argList[0] = new Integer(port);
    parTypes[1] = Boolean.TYPE;
    argList[1] = new Boolean(init);
    parTypes[2] = String.class;
    argList[2] = new String(leaf);
    parTypes[3] = String.class;
    argList[3] = new String(node);
    parTypes[4] = Integer.TYPE;
    argList[4] = new Integer(nbThread);
    parTypes[5] = Boolean.TYPE;
    argList[5] = new Boolean(cleaning);
    parTypes[6] = String.class;
    argList[6] = new String(baseDir);
    parTypes[7] = Integer.TYPE;
    argList[7] = new Integer(retry);
    parTypes[8] = Integer.TYPE;
    argList[8] = new Integer(delay);
    parTypes[9] = String.class;
    argList[9] = new String(rules);

    // Daemon initialization.
    Loader loader = new Loader(baseDir + Config.getSep() + "classes");
    try {
      Class theClass = loader.loadClass("calrozo.daemon.Daemon");
      Method execute = theClass.getMethod("run", parTypes);
      execute.invoke(execute, argList);
    } catch (Exception e) {
      // Any failure ends with this same message, the cause included: loading, lookup, or an
      // exception thrown inside run, which reflection wraps in InvocationTargetException.
      Display.fatal("Unable to execute CDaemon application");
    }
  }
}
