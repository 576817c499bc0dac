package calrozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;

/** Programs whose blocks are consumed in the client, and the block and shared-object requests. */
public class ConsumersTest
{
  /** Plugs a distributed program and returns CShow once all its blocks are done. */
  static String blocksOf(RunningDaemon daemon, String... args) throws Exception
  {
    String iid= DaemonJobsTest.plug(daemon, args);
    String status= daemon.await("TERMINATED", 60, "CStatus", iid);
    assertTrue(status, status.contains("TERMINATED"));
    return daemon.client("CShow", iid);
  }

  @Test
  public void centralizedProgramConsumesAllBlocks() throws Exception
  {
    try (RunningDaemon daemon= new RunningDaemon("-init"))
    {
      String out= daemon.client("CPlug", "C3Squares", "4");
      assertTrue(out, out.contains("final 14"));
    }
  }

  @Test
  public void consumerGetsBlocksOfPluggedProducer() throws Exception
  {
    try (RunningDaemon daemon= new RunningDaemon("-init"))
    {
      String out= daemon.client("CPlug", "C3Consumer");
      assertTrue(out, out.contains("Template 'C3Dyn_0' undefined."));
      assertTrue(daemon.client("CDeclare", "C3Dyn").contains("Template 'C3Dyn_0' declared."));
      assertTrue(daemon.client("CPlug", "C3Producer").contains("identifier = C3Dyn_0"));
      assertTrue(daemon.client("CPlug", "C3Producer").contains("Already plugged."));
      out= daemon.client("CLProducers");
      assertTrue(out, out.contains("C3Dyn_0(P): C3Producer"));
      out= daemon.client("CPlug", "C3Consumer");
      assertTrue(out, out.contains("final 14"));
    }
  }

  @Test
  public void receiverGetsEachBlockOfPluggedSender() throws Exception
  {
    try (RunningDaemon daemon= new RunningDaemon("-init"))
    {
      daemon.client("CDeclare", "C3Static");
      daemon.client("CPlug", "C3Sender");
      String out= daemon.client("CPlug", "C3Receiver");
      assertTrue(out, out.contains("got 0") && out.contains("got 10") && out.contains("got 20")
          && out.contains("got 30") && out.contains("final 60"));
    }
  }

  @Test
  public void componentGetsBlocksOfPluggedSender() throws Exception
  {
    try (RunningDaemon daemon= new RunningDaemon("-init"))
    {
      daemon.client("CDeclare", "C3Static");
      daemon.client("CPlug", "C3Sender");
      String show= blocksOf(daemon, "C3Fetch", "C3Static", "4");
      assertTrue(show, show.contains("1 : 10") && show.contains("3 : 30"));
    }
  }

  @Test
  public void componentGetsFilePluggedByCommunity() throws Exception
  {
    try (RunningDaemon daemon= new RunningDaemon("-init"))
    {
      Files.write(new File("target/c3file.txt").toPath(), "hello file".getBytes());
      String out= RunningDaemon.run("C3PlugFile", "" + daemon.port, "" + RunningDaemon.freePort(),
          "target/c3file.txt", "C3File");
      assertTrue(out, out.contains("plugged C3File_0"));
      String show= blocksOf(daemon, "C3Fetch", "C3File", "1");
      assertTrue(show, show.contains("0 : hello file"));
    }
  }

  @Test
  public void sharedObjectIsUpdatedInCriticalSections() throws Exception
  {
    try (RunningDaemon daemon= new RunningDaemon("-init"))
    {
      Matcher m= Pattern.compile("\\d+ : (\\d+)").matcher(blocksOf(daemon, "C3Counter", "4"));
      TreeSet<String> counts= new TreeSet<>();
      while (m.find())
      { counts.add(m.group(1)); }
      assertEquals("[1, 2, 3, 4]", counts.toString());
    }
  }
}
