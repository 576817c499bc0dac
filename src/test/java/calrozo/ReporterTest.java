/*
 * Runs CReporter against a daemon whose Squares run has terminated, then polls the HTML page it
 * writes until the page names the instance. Also runs Database's main for an address and port and
 * checks the printed security base and the folder it creates.
 */
package calrozo;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import org.junit.Test;

/** CReporter and the security-base printout of Database, as the README runs them. */
public class ReporterTest
{
  @Test
  public void reporterPageNamesNodeAndInstance() throws Exception
  {
    try (RunningDaemon daemon= new RunningDaemon("-init"))
    {
      String iid= DaemonJobsTest.plug(daemon, "Squares", "4");
      daemon.await("TERMINATED", 60, "CStatus", iid);
      File page= File.createTempFile("report", ".html");
      // Output and errors go to a log file beside the page, so the reporter never writes into a
      // pipe nobody reads.
      ProcessBuilder builder= new ProcessBuilder(RunningDaemon.java(), "CReporter", "-node",
          "127.0.0.1:" + daemon.port, "-port", "" + RunningDaemon.freePort(), "-delay", "1",
          "-out", page.getPath()).redirectErrorStream(true).redirectOutput(new File(page + ".log"));
      builder.environment().put("CLASSPATH", RunningDaemon.CLASSPATH);
      Process reporter= builder.start();
      try
      {
        String html= "";
        long end= System.currentTimeMillis() + 60000;
        // The page starts empty as createTempFile made it, and it is re-read every half second for
        // up to 60 s until it holds the identifier.
        while (!html.contains(iid) && System.currentTimeMillis() < end)
        {
          Thread.sleep(500);
          html= new String(Files.readAllBytes(page.toPath()));
        }
        // The page must name the node by address and port, the instance, and its 4 of 4 blocks.
        assertTrue(html, html.contains("127.0.0.1:" + daemon.port + " (")
            && html.contains(iid) && html.contains("Fin (4/4)"));
      }
      finally
      {
        // Killed in finally so that a failed assertion does not leave the reporter running.
        reporter.destroyForcibly();
      }
    }
  }

  @Test
  public void databasePrintsFreshSecurityBase() throws Exception
  {
    String port= "" + RunningDaemon.freePort();
    String out= RunningDaemon.run("calrozo.database.Database", "127.0.0.1", port);
    assertTrue(out, out.contains("Domain:\"Grid5K\"") && out.contains("Padlock:\"Observer_Grid5K\"")
        && out.contains("Open:\"") && out.contains("Rule:\""));
    // Database builds its base under the same nodes tree the daemon uses, in a folder named by
    // address and port.
    assertTrue(new File("target/Calrozo/nodes/127.0.0.1_" + port + "/database").isDirectory());
  }
}
