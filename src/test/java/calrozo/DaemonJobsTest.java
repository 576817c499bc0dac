/*
 * Runs the daemon and the command-line clients as separate JVMs. The cases cover declaring and
 * undeclaring a template, and a full run of the distributed Squares program checked through its
 * status, per-block results, trace, output, error stream and result. A last case restarts the
 * daemon with -clean on the same port. plug, used by the other test classes too, returns the
 * instance identifier parsed from the CPlug output.
 */
package calrozo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;

/** The daemon and the command-line clients, run as the README runs them. */
public class DaemonJobsTest
{
  /**
   * Fails the test when CPlug prints no 'identifier = ' line; the identifier is the run of
   * non-space characters after it.
   */
  static String plug(RunningDaemon daemon, String... args) throws Exception
  {
    String out= daemon.client("CPlug", args);
    Matcher m= Pattern.compile("identifier = (\\S+)").matcher(out);
    assertTrue(out, m.find());
    return m.group(1);
  }

  @Test
  public void declareListAndUndeclareTemplate() throws Exception
  {
    try (RunningDaemon daemon= new RunningDaemon("-init"))
    {
      assertTrue(daemon.client("CDeclare", "Tiles").contains("Template 'Tiles_1' declared."));
      assertTrue(daemon.client("CLTemplates").contains("Tiles_1"));
      assertTrue(daemon.client("CUndeclare", "Tiles_1").contains("Template 'Tiles_1' undeclared."));
      assertFalse(daemon.client("CLTemplates").contains("Tiles_1"));
    }
  }

  @Test
  public void distributedProgramRunsAndReports() throws Exception
  {
    try (RunningDaemon daemon= new RunningDaemon("-init"))
    {
      String iid= plug(daemon, "Squares", "4");
      daemon.await("TERMINATED", 60, "CStatus", iid);
      // The status is polled a second time for the block count, since both TERMINATED and 4/4 done
      // must hold in the text asserted below.
      String status= daemon.await("4/4 done.", 60, "CStatus", iid);
      assertTrue(status, status.contains("TERMINATED") && status.contains("4/4 done."));
      String show= daemon.client("CShow", iid);
      // Block i holds i squared, e.g. block 3 holds 9, and 0 + 1 + 4 + 9 = 14 is the Result
      // checked below.
      assertTrue(show, show.contains("0 : 0") && show.contains("3 : 9"));
      String service= "" + daemon.port;
      String trace= RunningDaemon.run("CTrace", "-service", service, iid);
      assertTrue(trace, trace.contains("Class name: Squares") && trace.contains("block 3 finished."));
      assertTrue(RunningDaemon.run("COut", "-service", service, iid).contains("block 2"));
      assertTrue(RunningDaemon.run("CErr", "-service", service, iid).contains("done 1"));
      String result= daemon.client("CResult", iid);
      assertTrue(result, result.contains("Result: 14"));
    }
  }

  @Test
  public void cleanRestartRemovesOldInstances() throws Exception
  {
    int port= RunningDaemon.freePort();
    File folder;
    try (RunningDaemon daemon= new RunningDaemon(port, "-init"))
    {
      String iid= plug(daemon, "Squares", "2");
      daemon.await("TERMINATED", 60, "CStatus", iid);
      // Each instance has a folder named by its identifier under the node home.
      folder= new File(daemon.home(), iid);
      assertTrue(folder.isDirectory());
    }
    try (RunningDaemon daemon= new RunningDaemon(port, "-init", "-clean"))
    {
      // After -clean the old instance folder is gone, while the database folder is built again.
      assertFalse(folder.exists());
      assertTrue(new File(daemon.home(), "database").isDirectory());
    }
  }
}
