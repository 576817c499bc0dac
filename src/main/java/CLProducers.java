import calrozo.Community;
import calrozo.ProducerInfo;
import calrozo.util.Display;

/**
 * List producers.
 * The command line may be: <br>
 * <ul>
 *   <li>-local #port: return port of the local daemon; </li>
 *   <li>-service #port: service port of the local daemon. </li>
 * </ul>
 */
public class CLProducers {

  /**
   * Main method for CLProducers.
   *
   * @param args The command line parameters.
   */
  public static void main(String[] args) {
    int lPort = 8089;
    int sPort = 8087;
    String syntax = "syntax: java CLProducers [-service #port] [-local #port]";

    // Processing of the command line.
    int i = 0;
    // Only -local and -service are accepted. Any other argument, including a positional one, is
    // rejected.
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
        Display.fatal(syntax);
      }
    }

    // Value flow.
    try {
      // Each producer is printed in its string form, indented by two spaces. Errors print only
      // their message on standard error.
      Community community = new Community(sPort, lPort);
      ProducerInfo[] result = community.getProducers();
      for (i = 0; i < result.length; i++) {
        Display.infoNoDate("  " + result[i]);
      }
      community.shutdown();
    } catch (Exception e) {
      System.err.println(e.getMessage());
    }
  }
}
