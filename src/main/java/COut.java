import calrozo.network.Config;
import calrozo.util.Context;
import calrozo.util.Display;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

/**
 * Display an instance result trace. The command line may be: <br>
 * <ul>
 *   <li>-service #port: service port of the local daemon. </li>
 *   <br>
 *   <li>identifier: instance identifier. </li>
 * </ul>
 */
public class COut {

  /**
   * Main method for COut.
   *
   * @param args The command line parameters.
   */
  public static void main(String[] args) {
    String iid = "";
    int sPort = 8087;
    String syntax = "syntax: java COut [-service #port] identifier";

    // Processing of the command line.
    int i = 0;
    while (i < args.length) {
      if (args[i].equals("-service")) {
        i++;
        if (i >= args.length) {
          Display.fatal(syntax);
        }
        sPort = Display.intValue(args[i++], "-service");
        if ((sPort <= 0) || (sPort >= 65536)) {
          Display.fatal("Incorrect port number");
        }
      } else {
        // The first argument that is not an option is the identifier, and it must be the last
        // argument.
        if (i == args.length) {
          Display.fatal(syntax);
        }
        iid = new String(args[i++]);
        if (i != args.length) {
          Display.fatal(syntax);
        }
      }
    }

    // Value flow.
    if (iid.equals("")) {
      Display.fatal(syntax);
    }
    // The base home is set for the daemon on sPort before the result file is resolved.
    Context.setBaseHome(Config.getHome(sPort));
    File tFile = Context.getOutFile(iid);
    // A missing trace is fatal rather than an empty listing.
    if (!tFile.exists()) {
      Display.fatal("No trace available for " + iid);
    }
    try {
      // The trace is copied line by line using the platform default charset.
      BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(tFile)));
      String line = br.readLine();
      while (line != null) {
        Display.infoNoDate(line);
        line = br.readLine();
      }
      br.close();
    } catch (Exception e) {
      Display.error("Reading file", e);
    }
  }
}
