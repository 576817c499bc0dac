/*
 * Each case starts a fresh daemon and checks, through the client programs, several ways a program
 * can receive blocks: from producers and senders plugged before it, from a file plugged by
 * PlugFile, and through a shared counter that each block bumps once. blocksOf chains three steps
 * (plug, a wait for TERMINATED, then CShow) so that callers can read the per-block lines printed
 * as 'index : value'. Try-with-resources closes every daemon, which also kills its child
 * processes.
 */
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
    // plug fails the test at once unless CPlug prints an identifier, so a bad program name stops
    // here rather than in the wait.
    String iid= DaemonJobsTest.plug(daemon, args);
    // await polls CStatus every half second for at most 60 s and returns its last output even on
    // timeout, which is why the result is asserted.
    String status= daemon.await("TERMINATED", 60, "CStatus", iid);
    assertTrue(status, status.contains("TERMINATED"));
    return daemon.client("CShow", iid);
  }

  @Test
  public void centralizedProgramConsumesAllBlocks() throws Exception
  {
    try (RunningDaemon daemon= new RunningDaemon("-init"))
    {
      // For 4 blocks the total 14 is the same one the distributed Squares run reports as its
      // Result.
      String out= daemon.client("CPlug", "CentralSquares", "4");
      assertTrue(out, out.contains("final 14"));
    }
  }

  @Test
  public void consumerGetsBlocksOfPluggedProducer() throws Exception
  {
    try (RunningDaemon daemon= new RunningDaemon("-init"))
    {
      // Plugged before its template exists, the consumer is refused with the undefined-template
      // message; the same CPlug succeeds once the template is declared and a producer plugged.
      String out= daemon.client("CPlug", "DynamicConsumer");
      assertTrue(out, out.contains("Template 'DynamicTemplate_0' undefined."));
      assertTrue(daemon.client("CDeclare", "DynamicTemplate").contains("Template 'DynamicTemplate_0' declared."));
      assertTrue(daemon.client("CPlug", "DynamicProducer").contains("identifier = DynamicTemplate_0"));
      // A second CPlug of the same producer is refused instead of plugging another copy.
      assertTrue(daemon.client("CPlug", "DynamicProducer").contains("Already plugged."));
      out= daemon.client("CLProducers");
      assertTrue(out, out.contains("DynamicTemplate_0(P): DynamicProducer"));
      out= daemon.client("CPlug", "DynamicConsumer");
      assertTrue(out, out.contains("final 14"));
    }
  }

  @Test
  public void receiverGetsEachBlockOfPluggedSender() throws Exception
  {
    try (RunningDaemon daemon= new RunningDaemon("-init"))
    {
      // The template is declared before the sender and the receiver, as the dynamic case shows a
      // consumer is refused on an undeclared template.
      daemon.client("CDeclare", "StaticTemplate");
      daemon.client("CPlug", "StaticSender");
      String out= daemon.client("CPlug", "StaticReceiver");
      // The receiver prints each block value it got and their total: 0 + 10 + 20 + 30 = 60.
      assertTrue(out, out.contains("got 0") && out.contains("got 10") && out.contains("got 20")
          && out.contains("got 30") && out.contains("final 60"));
    }
  }

  @Test
  public void componentGetsBlocksOfPluggedSender() throws Exception
  {
    try (RunningDaemon daemon= new RunningDaemon("-init"))
    {
      daemon.client("CDeclare", "StaticTemplate");
      daemon.client("CPlug", "StaticSender");
      // BlockFetch asks for 4 blocks of the template, and CShow lists them with the sender's
      // values, e.g. block 1 as 10 and block 3 as 30.
      String show= blocksOf(daemon, "BlockFetch", "StaticTemplate", "4");
      assertTrue(show, show.contains("1 : 10") && show.contains("3 : 30"));
    }
  }

  @Test
  public void componentGetsFilePluggedByCommunity() throws Exception
  {
    try (RunningDaemon daemon= new RunningDaemon("-init"))
    {
      Files.write(new File("target/textfile.txt").toPath(), "hello file".getBytes());
      // PlugFile gets the daemon port and a free port of its own; the file is plugged as template
      // TextFile.
      String out= RunningDaemon.run("PlugFile", "" + daemon.port, "" + RunningDaemon.freePort(),
          "target/textfile.txt", "TextFile");
      assertTrue(out, out.contains("plugged TextFile_0"));
      // One block is fetched, and the whole file content shows as block 0.
      String show= blocksOf(daemon, "BlockFetch", "TextFile", "1");
      assertTrue(show, show.contains("0 : hello file"));
    }
  }

  @Test
  public void sharedObjectIsUpdatedInCriticalSections() throws Exception
  {
    try (RunningDaemon daemon= new RunningDaemon("-init"))
    {
      // Only the value after ' : ' is kept from each CShow line.
      Matcher m= Pattern.compile("\\d+ : (\\d+)").matcher(blocksOf(daemon, "SharedCounter", "4"));
      // A sorted set drops block order and any repeated value, so [1, 2, 3, 4] holds only if the
      // four blocks each saw a different value of the shared counter.
      TreeSet<String> counts= new TreeSet<>();
      while (m.find())
      { counts.add(m.group(1)); }
      assertEquals("[1, 2, 3, 4]", counts.toString());
    }
  }
}
