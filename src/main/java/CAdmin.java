/*
 * An interactive console reads commands from standard input and sends each one as a remote call to
 * one target node, whose "hostname:port" address is held in the hostname field. main parses the
 * optional -node argument, builds the instance and enters run, which hands each input line to one
 * execute method. Those methods call Call with the current hostname and print either the result or
 * the exception message through Display. The "host" command changes the target for every later
 * command, and an empty line repeats the previous command.
 */
import calrozo.InstanceInfo;
import calrozo.SystemInfo;
import calrozo.daemon.Call;
import calrozo.network.Caller;
import calrozo.network.Config;
import calrozo.util.Display;
import calrozo.util.Util;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/*
 * Administration access to a calrozo node. The command line may be: <br>
 * <ul>
 *   <li>-node address: default node. </li>
 * </ul>
 */
public class CAdmin extends Caller {

  /* Host (from command line) */
  private String hostname;

  /**
   * Constructor. Processes the command line parameters.
   *
   * @param theHost host name: hostname:port.
   */
  private CAdmin(String theHost) {
    // With no -node argument, the target is the address from Config joined to port 8087, for
    // example "addr" becomes "addr:8087".
    if (theHost == null) {
      hostname = Util.StringNew(Config.getAddress() + ":" + 8087);
    } else {
      hostname = theHost;
    }
  }

  /**
   * Processes the command line and starts the administration loop.
   *
   * @param args The command line parameters.
   */
  public static void main(String args[]) {
    String host = null;
    String syntax = "syntax: java CAdmin [-node address]";
    int i = 0;
    // Each -node takes the next argument as its value, so a later -node replaces an earlier one.
    // Any other argument, or -node as the last argument, goes to Display.fatal with the syntax
    // message.
    while (i < args.length) {
      if (args[i].equals("-node")) {
        i++;
        if (i >= args.length) {
          Display.fatal(syntax);
        }
        host = Util.StringNew(args[i++]);
      } else {
        Display.fatal(syntax);
      }
    }
    // node initialization.
    CAdmin caller = new CAdmin(host);
    // run ends with System.exit(0), so control does not come back here on a normal end.
    caller.run();
  }

  /**
   * Processes "clean" command.
   */
  private void executeClean() {
    // A failed call is reported by its message only, and the command loop keeps running.
    try {
      Call.clean(hostname);
    } catch (Exception e) {
      Display.errorNoDate(e.getMessage());
    }
  }

  /**
   * Processes "enter" command.
   *
   * @param hostName the destination host.
   */
  private void executeEnter(String hostName) {
    // The parameter is "" when the user typed "enter" alone, because extractParam returns "" for a
    // command shorter than the offset.
    if (hostName.equals("")) {
      Display.errorNoDate("You must give a destination host.");
      return;
    }
    try {
      // Call the node for ring creation.
      Call.enter(hostname, hostName);
      // This message is printed only when Call.enter returns without throwing.
      Display.infoNoDate(hostname + " has entered in a new community.");
    } catch (Exception e) {
      Display.errorNoDate(e.getMessage());
    }
  }

  /**
   * Processes "exit" command.
   */
  private void executeExit() {
    try {
      Call.exit(hostname);
      Display.infoNoDate(hostname + " has has exited the community.");
    } catch (Exception e) {
      Display.errorNoDate(e.getMessage());
    }
  }

  /**
   * Processes "host" command.
   *
   * @param theHostname the destination host.
   */
  private void executeHost(String theHostname) {
    if (theHostname.equals("")) {
      Display.errorNoDate("You must give a host name.");
      return;
    }
    // Only the local target changes here and no call is made, so a bad name shows up as an error
    // on the next remote command.
    hostname = Util.StringNew(theHostname);
  }

  /**
   * Processes "info" command.
   */
  private void executeInfo() {
    SystemInfo result = null;
    try {
      result = Call.systemInformations(hostname);
      Display.infoNoDateNL("NODE " + hostname);
      Display.infoNoDate(" (" + result.osArch + "/" + result.osName
              + " " + result.osVersion + ", Java "
              + result.javaVersion + ", JVM "
              + result.javaVmVersion + ").");
      // The idle time is divided by 1000 and truncated to an int, so 12345 prints as "12 s".
      Display.infoNoDate("  Idle: "
              + (int) (result.idleTime / 1000)
              + " s.");
    } catch (Exception e) {
      Display.errorNoDate(e.getMessage());
    }
  }

  /**
   * Processes "inst" command.
   */
  private void executeInst() {
    InstanceInfo[] result = null;
    try {
      // The false flag asks for the plain listing, while executeTask passes true and also prints
      // per-block status.
      result = Call.listInstances(hostname, false);
      for (int i = 0; i < result.length; i++) {
        Display.infoNoDateNL("  " + result[i].identifier + "("
                + result[i].componentType + ")["
                + result[i].owner + "] : "
                + result[i].className);
        for (int j = 0; j < result[i].args.length; j++) {
          Display.infoNoDateNL(" " + result[i].args[j]);
        }
        Display.infoNoDate("");
        // Only codes -2 to 3 have a label; any other status prints no label before the counters.
        switch (result[i].status) {
          case -2:
            Display.infoNoDateNL("      ABORTED: ");
            break;
          case -1:
            Display.infoNoDateNL("      SUSPENDED: ");
            break;
          case 0:
            Display.infoNoDateNL("      NEW: ");
            break;
          case 1:
            Display.infoNoDateNL("      READY: ");
            break;
          case 2:
            Display.infoNoDateNL("      RUNNING: ");
            break;
          case 3:
            Display.infoNoDateNL("      TERMINATED: ");
            break;
        }
        Display.infoNoDate(result[i].nbDone + "/"
                + result[i].nbBlocks + " done (local: "
                + result[i].nbLocal + ", duplicate: "
                + result[i].nbDuplicate + ", length: "
                + (int) (result[i].localLength / 1000) + " s).");
      }
    } catch (Exception e) {
      Display.errorNoDate(e.getMessage());
    }
  }

  /**
   * Processes "join" command.
   *
   * @param hostName the destination host.
   */
  private void executeJoin(String hostName) {
    if (hostName.equals("")) {
      Display.errorNoDate("You must give a destination host.");
      return;
    }
    // Exit runs before enter. If exit throws, enter is never attempted; if enter throws, the exit
    // has already been carried out.
    try {
      // Call the node for ring destruction.
      Call.exit(hostname);
      // Call the node for ring creation.
      Call.enter(hostname, hostName);
      Display.infoNoDate(hostname + " has entered in a new community.");
    } catch (Exception e) {
      Display.errorNoDate(e.getMessage());
    }
  }

  /**
   * Processes "kill" command.
   *
   * @param iid the instance ID.
   */
  private void executeKill(String iid) {
    if (iid.equals("")) {
      Display.errorNoDate("You must give a instance ID.");
      return;
    }
    try {
      // The node is asked to unplug the instance; the iid is passed exactly as typed, including
      // any extra spaces.
      Call.unplug(hostname, iid);
      Display.infoNoDate("Instance " + iid + " stopped");
    } catch (Exception e) {
      Display.errorNoDate(e.getMessage());
    }
  }

  /**
   * Processes "resume" command.
   *
   * @param iid the instance ID.
   */
  private void executeResume(String iid) {
    if (iid.equals("")) {
      Display.errorNoDate("You must give a instance ID.");
      return;
    }
    try {
      Call.resume(hostname, iid);
      Display.infoNoDate("Instance " + iid + " resumed");
    } catch (Exception e) {
      Display.errorNoDate(e.getMessage());
    }
  }

  /**
   * Processes "stop" command.
   */
  private void executeStop() {
    try {
      Call.stop(hostname);
      Display.infoNoDate(hostname + " stopped.");
    } catch (Exception e) {
      Display.errorNoDate(e.getMessage());
    }
  }

  /**
   * Processes "suspend" command.
   *
   * @param iid the instance ID.
   */
  private void executeSuspend(String iid) {
    if (iid.equals("")) {
      Display.errorNoDate("You must give a instance ID.");
      return;
    }
    try {
      Call.suspend(hostname, iid);
      Display.infoNoDate("Instance " + iid + " suspended");
    } catch (Exception e) {
      Display.errorNoDate(e.getMessage());
    }
  }

  /**
   * Processes "task" command.
   */
  private void executeTask() {
    InstanceInfo[] result = null;
    try {
      result = Call.listInstances(hostname, true);
      for (int i = 0; i < result.length; i++) {
        // The brackets are in the reverse order from inst: the type is in square brackets and the
        // owner in parentheses.
        Display.infoNoDateNL("  " + result[i].identifier + " ["
                + result[i].componentType + "]("
                + result[i].owner + ") : "
                + result[i].className);
        int j;
        for (j = 0; j < result[i].args.length; j++) {
          Display.infoNoDateNL(" " + result[i].args[j]);
        }
        Display.infoNoDate("");
        switch (result[i].status) {
          case -2:
            Display.infoNoDateNL("      ABORTED: ");
            break;
          case -1:
            Display.infoNoDateNL("      SUSPENDED: ");
            break;
          case 0:
            Display.infoNoDateNL("      NEW: ");
            break;
          case 1:
            Display.infoNoDateNL("      READY: ");
            break;
          case 2:
            Display.infoNoDateNL("      RUNNING: ");
            break;
          case 3:
            Display.infoNoDateNL("      TERMINATED: ");
            break;
        }
        Display.infoNoDate(result[i].nbDone + "/" + result[i].nbBlocks
                + " done (local: " + result[i].nbLocal
                + ", duplicate: " + result[i].nbDuplicate + ", length: "
                + (int) (result[i].localLength / 1000) + " s).");
        Display.infoNoDateNL("    tasks: [");
        // One character is printed per block, reading nbBlocks entries of blockStatus, and all of
        // them go on the same "tasks: [...]" line.
        for (j = 0; j < result[i].nbBlocks; j++) {
          printTask(result[i].blockStatus[j]);
        }
        Display.infoNoDate("]");
      }
    } catch (Exception e) {
      Display.errorNoDate(e.getMessage());
    }
  }

  /**
   * Processes "topo" command.
   */
  private void executeTopo() {
    String result[] = null;
    try {
      result = Call.listNodes(hostname);
      // The "nodes:" header appears only when the list is non-empty, but the closing "." is always
      // printed, so an empty topology shows just ".".
      if (result.length > 0) {
        Display.infoNoDateNL("  nodes:");
      }
      for (int i = 0; i < result.length; i++) {
        Display.infoNoDateNL(" " + result[i]);
      }
      Display.infoNoDate(".");
    } catch (Exception e) {
      Display.errorNoDate(e.getMessage());
    }
  }

  /**
   * Extract the parameters after the command.
   *
   * @param cmd the command ("host node1.example").
   * @param begin position in the string ("host node1.example", 5 -> "node1.example").
   * @return the parameter string ("node1.example").
   */
  private String extractParam(String cmd, int begin) {
    // The parameter is everything from a fixed offset, with no trimming. For example, "host n1"
    // with offset 5 gives "n1", "host" gives "" because length 4 < 5, and "host  n1" gives " n1".
    if (cmd.length() < begin) {
      return Util.StringNew("");
    }
    return cmd.substring(begin);
  }

  /**
   * Main loop. Dispatch the commands to the appropriate methods.
   */
  private void run() {
    boolean finished = false;
    String cmd;
    // Starting with "help" means an empty first line shows the help.
    String oldCmd = "help";

    // Display start information.
    Display.showVersion();

    // Loop while not finished.
    BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
    while (!finished) {
      // Input reading.
      Display.infoNoDateNL("> ");
      try {
        cmd = input.readLine();
        // End of input.
        if (cmd == null) {
          finished = true;
          continue;
        }
        // Direct execution management.
        if (cmd.equals("")) {
          // The repeated command is echoed so the user can see what runs.
          cmd = Util.StringNew(oldCmd);
          Display.infoNoDate("> " + cmd);
        } else {
          // Every non-empty line is remembered, including unknown commands.
          oldCmd = Util.StringNew(cmd);
        }

        // Command execution.
        if (cmd.equalsIgnoreCase("bye")) {
          finished = true;
        } else if (cmd.equalsIgnoreCase("clean")) {
          executeClean();
        } else if (cmd.regionMatches(true, 0, "enter", 0, 5)) {
          executeEnter(extractParam(cmd, 6));
        } else if (cmd.equalsIgnoreCase("exit")) {
          executeExit();
        } else if (cmd.equalsIgnoreCase("help")) {
          showHelp();
        } else if (cmd.regionMatches(true, 0, "host", 0, 4)) {
          executeHost(extractParam(cmd, 5));
        } else if (cmd.equalsIgnoreCase("info")) {
          executeInfo();
        } else if (cmd.equalsIgnoreCase("inst")) {
          executeInst();
        } else if (cmd.regionMatches(true, 0, "join", 0, 4)) {
          executeJoin(extractParam(cmd, 5));
        } else if (cmd.regionMatches(true, 0, "kill", 0, 4)) {
          executeKill(extractParam(cmd, 5));
        } else if (cmd.regionMatches(true, 0, "resume", 0, 6)) {
          executeResume(extractParam(cmd, 7));
        } else if (cmd.equalsIgnoreCase("stop")) {
          executeStop();
        } else if (cmd.regionMatches(true, 0, "suspend", 0, 7)) {
          executeSuspend(extractParam(cmd, 8));
        } else if (cmd.equalsIgnoreCase("task")) {
          executeTask();
        } else if (cmd.equalsIgnoreCase("topo")) {
          executeTopo();
        } else {
          Display.infoNoDate("Unknown command '" + cmd + "'.");
          showHelp();
        }
      } catch (Exception e) {
        // This catches exceptions thrown by readLine and by the dispatch, prints their message and
        // continues with the next prompt.
        Display.infoNoDate("Error: " + e.getMessage());
      }
    }

    // End of the demon.
    Display.infoNoDate("Bye.");
    // This ends the whole JVM, not just this loop.
    System.exit(0);
  }

  /**
   * Display a task mode.
   *
   * @param status the task status.
   */
  private void printTask(byte status) {
    // Codes -1, -2 and -3 print ".", "R" and "r"; every other value, such as 0 or 5, prints "*".
    switch (status) {
      case -1:
        Display.infoNoDateNL(".");
        break;
      case -2:
        Display.infoNoDateNL("R");
        break;
      case -3:
        Display.infoNoDateNL("r");
        break;
      default:
        Display.infoNoDateNL("*");
        break;
    }
  }

  /**
   * Display the commands description.
   */
  private void showHelp() {
    // This text has to be kept in step by hand with the dispatch chain in run.
    Display.infoNoDate("List of commands:");
    Display.infoNoDate("   bye: exits this program.");
    Display.infoNoDate("   clean: cleans instance list.");
    Display.infoNoDate("   enter <hostname>: enters a new ring.");
    Display.infoNoDate("   exit: exits current ring.");
    Display.infoNoDate("   help: displays this help.");
    Display.infoNoDate("   host <hostname>: changes destination node.");
    Display.infoNoDate("   info: ask for system informations.");
    Display.infoNoDate("   inst: ask for instance list.");
    Display.infoNoDate("   join <hostname>: reconnects to a new ring.");
    Display.infoNoDate("   kill <iid>: aborts a running instance.");
    Display.infoNoDate("   resume <iid>: resumes a suspended processus.");
    Display.infoNoDate("   stop: Stops host daemon.");
    Display.infoNoDate("   suspend <iid>: suspends a running instance.");
    Display.infoNoDate("   task: ask for instance tasks.");
    Display.infoNoDate("   topo: ask for topology.");
  }
}
