/*
 * Tests instance control against a fresh daemon through the client programs. One case takes a long
 * SlowBlocks instance through suspend, priority, resume and unplug. Another runs two programs
 * under two user names and checks the usage totals and their filters. A third checks the template
 * and producer listings. Progress is read from CStatus through done, so the checks compare block
 * counts rather than wait for fixed texts, and every wait is a poll with a deadline.
 */
package calrozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;

/** Instance control, listings and usage through the client programs. */
public class ControlTest
{
  /**
   * Returns the first number of an 'n/m done' text, e.g. 12 from '12/60 done'; the assertion fails
   * the test when the status holds no such text.
   */
  static int done(String status)
  {
    Matcher m= Pattern.compile("(\\d+)/\\d+ done").matcher(status);
    assertTrue(status, m.find());
    return Integer.parseInt(m.group(1));
  }

  @Test
  public void suspendPriorityResumeAndUnplug() throws Exception
  {
    try (RunningDaemon daemon= new RunningDaemon("-init"))
    {
      String iid= DaemonJobsTest.plug(daemon, "SlowBlocks", "60");
      // await does not assert, so a timeout here shows up as a failed suspend just below.
      daemon.await("RUNNING", 60, "CStatus", iid); // a new instance cannot be suspended yet
      assertTrue(daemon.client("CSuspend", iid).contains("Component " + iid + " suspended."));
      // Two samples taken 2.5 s apart after the suspend must show the same done count, proving no
      // new block ran.
      Thread.sleep(2500); // blocks already started end
      String before= daemon.client("CStatus", iid);
      Thread.sleep(2500);
      String after= daemon.client("CStatus", iid);
      assertTrue(after, after.contains("SUSPENDED"));
      assertEquals(done(before), done(after));
      // (?s) lets .* cross the line breaks of the client output.
      assertTrue(daemon.client("CPriority", iid).matches("(?s).*Priority: \\d+\\..*"));
      assertTrue(daemon.client("CPriority", iid, "3").contains("changed to 3."));
      assertTrue(daemon.client("CPriority", iid).contains("Priority: 3."));
      assertTrue(daemon.client("CResume", iid).contains("resumed."));
      // Resume is proven by waiting up to 60 s for the done count to move past its suspended
      // value.
      long end= System.currentTimeMillis() + 60000;
      String status= daemon.client("CStatus", iid);
      while (done(status) == done(after) && System.currentTimeMillis() < end)
      {
        Thread.sleep(500);
        status= daemon.client("CStatus", iid);
      }
      assertTrue(status, status.contains("RUNNING") && done(status) > done(after));
      assertTrue(daemon.client("CUnplug", iid).contains("unplugged."));
      // An unplugged instance ends as ABORTED rather than TERMINATED.
      assertTrue(daemon.await("ABORTED", 30, "CStatus", iid).contains("ABORTED"));
      // Each command answers an unknown identifier with its own message, and each text is pinned
      // here.
      assertTrue(daemon.client("CSuspend", "nosuch").contains("Unknown instance."));
      assertTrue(daemon.client("CResume", "nosuch").contains("Unknown instance."));
      assertTrue(daemon.client("CPriority", "nosuch").contains("Instance not found."));
      assertTrue(daemon.client("CUnplug", "nosuch").contains("Unknown component."));
    }
  }

  @Test
  public void usagePerUserAndApplication() throws Exception
  {
    try (RunningDaemon daemon= new RunningDaemon("-init"))
    {
      String service= "" + daemon.port;
      for (String[] run : new String[][] {{"c5a", "SlowBlocks"}, {"c5b", "Squares"}})
      {
        String out= RunningDaemon.run("-Duser.name=" + run[0], "CPlug", "-service", service,
            "-local", "" + RunningDaemon.freePort(), run[1], "2");
        Matcher m= Pattern.compile("identifier = (\\S+)").matcher(out);
        assertTrue(out, m.find());
        // Usage is read only after both runs terminated, so both users and applications are
        // counted.
        daemon.await("TERMINATED", 60, "CStatus", m.group(1));
      }
      String all= daemon.client("CUsage", "-long");
      assertTrue(all, all.contains("User c5a@127.0.0.1:") && all.contains("    SlowBlocks: ")
          && all.contains("    TOTAL c5a@127.0.0.1: ") && all.contains("    TOTAL c5b@127.0.0.1: ")
          && all.contains("TOTAL: "));
      // The long listing must not hold GGGG, nor a SlowBlocks time of 0.0s.
      assertFalse(all, all.contains("GGGG") || all.contains("SlowBlocks: 0.0s."));
      String simple= daemon.client("CUsage");
      assertTrue(simple, simple.contains("c5a@127.0.0.1: ") && simple.contains("c5b@127.0.0.1: "));
      // -user and -application each restrict the listing, so the other user or program must not
      // appear.
      String user= daemon.client("CUsage", "-user", "c5b@127.0.0.1");
      assertTrue(user, user.contains("c5b@127.0.0.1: ") && !user.contains("c5a"));
      String app= daemon.client("CUsage", "-application", "SlowBlocks");
      assertTrue(app, app.contains("SlowBlocks: ") && !app.contains("Squares"));
    }
  }

  @Test
  public void templatesListTheirPluggedProducer() throws Exception
  {
    try (RunningDaemon daemon= new RunningDaemon("-init"))
    {
      daemon.client("CDeclare", "Tiles");
      // A declared template with no producer shows in CLTemplates but not yet in CLProducers.
      assertTrue(daemon.client("CLTemplates").contains("Tiles_1(P) ["));
      assertFalse(daemon.client("CLProducers").contains("Tiles_1"));
      assertTrue(daemon.client("CPlug", "TilesProducer").contains("identifier = Tiles_1"));
      String producers= daemon.client("CLProducers");
      assertTrue(producers, producers.contains("Tiles_1(P): TilesProducer["));
      String templates= daemon.client("CLTemplates");
      // Once the producer is plugged, the template listing points at this daemon's address and
      // port.
      assertTrue(templates, templates.contains("=> 127.0.0.1:" + daemon.port + "."));
    }
  }
}
