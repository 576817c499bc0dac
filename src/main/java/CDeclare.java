import calrozo.Community;
import calrozo.util.Display;

/**
 * Declare an instance to a Calrozo node. The command line may be: <br>
 * <ul>
 *   <li>-local #port: return port of the local daemon. </li>
 *   <li>-service #port: service port of the local daemon. </li>
 *   <br>
 *   <li>fil_class: class file name. </li>
 * </ul>
 */
public class CDeclare {

  /**
   * Main method for CDeclare.
   *
   * @param args The command line parameters.
   */
  public static void main(String[] args) {
    String className = "";
    // The defaults are local return port 8089 and service port 8087.
    int lPort = 8089;
    int sPort = 8087;
    String syntax = "syntax: java CDeclare [-service #port] [-ip | -dns] [-local #port] classname";

    // Processing of the command line.
    int i = 0;
    while (i < args.length) {
      if (args[i].equals("-local")) {
        i++;
        if (i >= args.length) {
          Display.fatal(syntax);
        }
        lPort = Display.intValue(args[i++], "-local");
        if ((lPort <= 0) || (lPort >= 65536)) {
          Display.fatal("Incorrect port number");
        }
      } else if (args[i].equals("-service")) {
        i++;
        if (i >= args.length) {
          Display.fatal(syntax);
        }
        sPort = Display.intValue(args[i++], "-service");
        if ((sPort <= 0) || (sPort >= 65536)) {
          Display.fatal("Incorrect port number");
        }
      } else {
        // The first argument that is not an option is the class name, and it must be the last
        // argument. Options placed after it are rejected.
        if (i == args.length) {
          Display.fatal(syntax);
        }
        className = new String(args[i++]);
        if (i != args.length) {
          Display.fatal(syntax);
        }
      }
    }

    // Value flow.
    if (className.equals("")) {
      // A missing or empty class name is rejected.
      Display.fatal(syntax);
    }

    try {
      Community community = new Community(sPort, lPort);
      Display.infoNoDate("Template '" + community.declare(className) + "' declared.");
      community.shutdown();
    } catch (Exception e) {
      // Errors print only their message on standard error.
      System.err.println(e.getMessage());
    }
  }
}
