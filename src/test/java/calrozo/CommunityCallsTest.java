/*
 * JUnit tests that start a daemon with RunningDaemon and call it through a Community client bound
 * to a free local port. They check the node list, the system information, waiting on a program,
 * padlock ownership and visibility, suspend and resume, and delegated plugging. Each test closes
 * the daemon through try-with-resources and shuts the client down in finally, whatever the
 * assertions do.
 */
package calrozo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import calrozo.database.Node;
import calrozo.database.User;
import calrozo.network.Config;
import java.io.File;
import org.junit.Test;

/** calrozo.Community used from this JVM on a real daemon. */
public class CommunityCallsTest
{
  interface Change { void run() throws Exception; }

  /**
   * Runs the change and returns the message of what it throws, or "no refusal" if it completes, so
   * a single assertEquals checks the exact refusal text.
   */
  static String refusal(Change change)
  {
    try { change.run(); return "no refusal"; }
    catch (Exception e) { return e.getMessage(); }
  }

  /**
   * Returns the first instance whose owner starts with the name followed by "@", or null if none
   * does; the "@" stops "other" from matching a longer name such as "others".
   */
  static InstanceInfo instance(Community c, String ownerName) throws Exception
  {
    for (InstanceInfo i : c.getInstances(false))
    { if (i.owner.startsWith(ownerName + "@")) return i; }
    return null;
  }

  @Test
  public void padlockNodesSystemAndWait() throws Exception
  {
    try (RunningDaemon daemon= new RunningDaemon("-init"))
    {
      Community c= new Community(daemon.port, RunningDaemon.freePort());
      try
      {
        assertEquals(new File("target/Calrozo").getAbsolutePath(), Config.getCalrozoHome());
        String node= Config.getAddress();
        assertArrayEquals(new String[] {node + ":" + daemon.port}, c.getNodes());
        SystemInfo info= c.getSystemInformations();
        assertEquals(System.getProperty("os.name") + " " + System.getProperty("java.version"),
            info.osName + " " + info.javaVersion);
        // The status is read right after wait returns, so the instance is expected to be
        // TERMINATED already.
        c.wait("Squares", new String[] {"3"});
        InstanceInfo mine= instance(c, System.getProperty("user.name"));
        assertEquals(InstanceInfo.TERMINATED, mine.status);
        String iid= mine.identifier;
        // The owner code joins the user name with the node's code for domain Grid5K, the form
        // getOwner returns, such as other@node%Grid5K below.
        String owner= User.code(System.getProperty("user.name"), Node.code(node, "Grid5K"));
        assertEquals(owner, c.getOwner(iid));
        assertFalse(c.isPublic(iid));
        c.setPublic(iid, true);
        assertTrue(c.isPublic(iid));
        // The security base refuses an unknown owner, and a change to another user's padlock.
        assertEquals("Record not found.", refusal(() -> c.setOwner(iid, "nobody", node, "Grid5K")));
        // A second client, run as the user "other", plugs its own Squares so that there is an
        // instance owned by someone else.
        RunningDaemon.run("-Duser.name=other", "CPlug", "-service", "" + daemon.port, "-local",
            "" + RunningDaemon.freePort(), "Squares", "2");
        String theirs= instance(c, "other").identifier;
        assertEquals("Forbiden action.", refusal(() -> c.setPublic(theirs, true)));
        c.setOwner(iid, "other", node, "Grid5K");
        assertEquals("other@" + node + "%Grid5K", c.getOwner(iid));
        // Records other than padlocks are shown to administrators only.
        assertEquals("Forbiden action.", refusal(() -> calrozo.daemon.Call.getRecord(
            node + ":" + daemon.port, "domain", "Grid5K")));
      }
      finally
      {
        c.shutdown();
      }
    }
  }

  @Test
  public void waitAfterResumeLastsUntilEveryBlockIsConsumed() throws Exception
  {
    try (RunningDaemon daemon= new RunningDaemon("-init"))
    {
      Community c= new Community(daemon.port, RunningDaemon.freePort());
      try
      {
        String iid= c.plug("SlowSquares", new String[] {"3"});
        // Polls every 200 ms, at most 150 times (30 s), until the instance leaves NEW, so suspend
        // reaches an instance that has started.
        for (int i= 0; instance(c, System.getProperty("user.name")).status == InstanceInfo.NEW
            && i < 150; i++, Thread.sleep(200));
        c.suspend(iid);
        c.resume(iid);
        c.wait(iid);
        // The static field is read by reflection; 3 means every one of the three blocks was
        // consumed by the time wait returned after the suspend and resume.
        assertEquals(3, Class.forName("SlowSquares").getField("consumed").getInt(null));
      }
      finally
      {
        c.shutdown();
      }
    }
  }

  @Test
  public void plugDelegatedStartsCPlugForTheDefaultPort() throws Exception
  {
    // The daemon listens on Config.PORT_DMN, the default port, which is the case this test covers.
    try (RunningDaemon daemon= new RunningDaemon(Config.PORT_DMN, "-init", "-clean"))
    {
      Community c= new Community(daemon.port, RunningDaemon.freePort());
      try
      {
        int local= RunningDaemon.freePort();
        // Only the local port is passed; the loop below then waits up to 30 s for the started
        // instance to appear.
        c.plugDelegated("Squares", new String[] {"2"}, local);
        InstanceInfo started= null;
        for (int i= 0; started == null && i < 150; i++, Thread.sleep(200))
        { started= instance(c, System.getProperty("user.name")); }
        assertEquals("Squares", started.className);
        // An owner ending in ":" plus the local port shows that the started client used that port.
        assertTrue(started.owner, started.owner.endsWith(":" + local));
      }
      finally
      {
        c.shutdown();
      }
    }
  }
}
