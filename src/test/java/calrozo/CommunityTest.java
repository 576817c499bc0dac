/*
 * Builds a small network of Linux network namespaces joined by a bridge, runs one CDaemon per
 * namespace on a shared port, and drives the command-line clients and the CAdmin console inside
 * them as separate JVMs. Net owns every process and namespace it creates and removes them on
 * close, so each test wraps it in try-with-resources. Clients report through their output, which
 * await polls and the tests search for expected text. One test grows a four-node community and
 * runs a broadcasting program across it; the other takes the admin console through its commands
 * before and after rights are granted.
 */
package calrozo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import calrozo.database.Node;
import calrozo.database.Rule;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;

/**
 * Several daemons in one community and the CAdmin console, each daemon in a network namespace of
 * its own (the daemon refuses to join on a loopback address), as the README runs them.
 */
public class CommunityTest
{
  /**
   * Namespaces name1..nameN on a bridge in nameh, node i at 10.213.0.i (the machine's host name
   * mapped to it by a hosts file); close() stops the daemons and removes the namespaces.
   */
  static class Net implements AutoCloseable
  {
    /**
     * A name unique to this run, so its namespaces (this name plus "h" or a node number) don't
     * clash with those of another run.
     */
    final String name= "c7" + Long.toString(System.nanoTime(), 36);
    /**
     * A single port serves every daemon, since each daemon has an address of its own.
     */
    final int port;
    final File dir;
    final List<Process> daemons= new ArrayList<>();
    final int n;

    Net(int nodes) throws Exception
    {
      n= nodes;
      port= RunningDaemon.freePort();
      dir= Files.createTempDirectory("c7").toFile();
      // The machine's host name is read here so that each namespace's hosts file can map it to
      // that node's own address.
      String host= new String(Files.readAllBytes(Paths.get("/proc/sys/kernel/hostname"))).trim();
      try
      {
        ip("netns", "add", name + "h");
        ip("-n", name + "h", "link", "add", "br0", "type", "bridge");
        ip("-n", name + "h", "link", "set", "br0", "up");
        // Node i gets a veth pair: v<i> joins the bridge in the hub namespace, and its peer
        // becomes eth0 in namespace i with the address 10.213.0.i/24.
        for (int i= 1; i <= n; i++)
        {
          String ns= name + i;
          ip("netns", "add", ns);
          ip("-n", name + "h", "link", "add", "v" + i, "type", "veth", "peer", "name", "eth0",
              "netns", ns);
          ip("-n", name + "h", "link", "set", "v" + i, "master", "br0", "up");
          ip("-n", ns, "addr", "add", "10.213.0." + i + "/24", "dev", "eth0");
          ip("-n", ns, "link", "set", "eth0", "up");
          // Loopback is brought up as well, because it starts down in a new namespace.
          ip("-n", ns, "link", "set", "lo", "up");
          Files.write(new File(dir, "hosts" + i).toPath(),
              ("10.213.0." + i + " " + host + "\n").getBytes());
        }
      }
      catch (Exception e)
      {
        // A partial setup is removed before the error is rethrown, because try-with-resources does
        // not call close() when the constructor throws.
        close();
        throw e;
      }
    }

    static void ip(String... args) throws Exception
    {
      List<String> command= new ArrayList<>(Arrays.asList("ip"));
      command.addAll(Arrays.asList(args));
      Process p= new ProcessBuilder(command).redirectErrorStream(true).start();
      // A command that runs longer than 30 s or exits with a nonzero code throws, with the command
      // and its merged output in the message.
      if (!p.waitFor(30, TimeUnit.SECONDS) || p.exitValue() != 0)
      {
        throw new Exception(command + ": " + new String(p.getInputStream().readAllBytes()));
      }
    }

    String node(int i)
    {
      return "10.213.0." + i + ":" + port;
    }

    ProcessBuilder java(int i, String... args)
    {
      // Each program runs inside namespace i through ip netns exec, and jdk.net.hosts.file makes
      // the JVM look up names in that node's hosts file.
      List<String> command= new ArrayList<>(Arrays.asList("ip", "netns", "exec", name + i,
          RunningDaemon.java(), "-Djdk.net.hosts.file=" + new File(dir, "hosts" + i)));
      command.addAll(Arrays.asList(args));
      ProcessBuilder builder= new ProcessBuilder(command).redirectErrorStream(true);
      // The command has no -cp, so the CLASSPATH variable is what gives the child JVM the test's
      // classes.
      builder.environment().put("CLASSPATH", RunningDaemon.CLASSPATH);
      return builder;
    }

    /** Starts CDaemon -port port with the options in namespace i, its output in dir/daemon<i>. */
    Process daemon(int i, String... options) throws Exception
    {
      List<String> args= new ArrayList<>(Arrays.asList("CDaemon", "-port", "" + port));
      args.addAll(Arrays.asList(options));
      Process p= java(i, args.toArray(new String[0])).redirectOutput(new File(dir, "daemon" + i))
          .start();
      // Recorded so that close() can kill the daemon.
      daemons.add(p);
      return p;
    }

    /** Runs a program in namespace i with the input, and returns its output, within 60 s. */
    String run(int i, String input, String... args) throws Exception
    {
      // Every run writes to this same file, which is truncated at each start, so runs must not
      // overlap.
      File out= new File(dir, "out");
      Process p= java(i, args).redirectOutput(out).start();
      // The input is written and the stream closed, so a program that reads commands meets end of
      // input after the last one.
      p.getOutputStream().write(input.getBytes());
      p.getOutputStream().close();
      if (!p.waitFor(60, TimeUnit.SECONDS))
      {
        // A program still running after 60 s is killed, and whatever output it wrote is still
        // returned.
        p.destroyForcibly().waitFor();
      }
      return new String(Files.readAllBytes(out.toPath()));
    }

    /** Runs a client in namespace i against its own daemon, with a free -local port. */
    String client(int i, String program, String... args) throws Exception
    {
      List<String> command= new ArrayList<>(Arrays.asList(program, "-service", "" + port,
          "-local", "" + RunningDaemon.freePort()));
      command.addAll(Arrays.asList(args));
      return run(i, "", command.toArray(new String[0]));
    }

    /** Gives the commands to CAdmin -node node(target) run in namespace i: one answer each. */
    String[] admin(int i, int target, String... commands) throws Exception
    {
      String out= run(i, String.join("\n", commands) + "\n", "CAdmin", "-node", node(target));
      // The output is split on CAdmin's "> " prompt, the text before the first prompt is dropped,
      // and one piece is kept per command: commands a and b with output "banner> A> B> " give
      // ["A", "B"]; a short output is padded with nulls.
      return Arrays.copyOfRange(out.split("> ", -1), 1, commands.length + 1);
    }

    /** The topology daemon i gives once it lists the nodes, or last given within 90 s. */
    String topo(int i, int... nodes) throws Exception
    {
      return await(90, () -> admin(i, i, "topo")[0],
          Arrays.stream(nodes).mapToObj(this::node).toArray(String[]::new));
    }

    public void close()
    {
      for (Process p : daemons)
      {
        // The children of each started process are killed along with the process itself, so no
        // daemon JVM outlives the test.
        p.descendants().forEach(ProcessHandle::destroyForcibly);
        p.destroyForcibly();
      }
      // Namespaces are deleted from node n down to the hub (i = 0 names the "h" one), and failures
      // are ignored so each deletion is still tried after a partial setup.
      for (int i= n; i >= 0; i--)
      {
        try
        {
          ip("netns", "del", name + (i == 0 ? "h" : "" + i));
        }
        catch (Exception e)
        {
        }
      }
    }
  }

  /** Calls the source until its output holds every text, at most the given seconds. */
  static String await(int seconds, Callable<String> source, String... texts) throws Exception
  {
    long end= System.currentTimeMillis() + seconds * 1000L;
    String out= source.call();
    // The source is called at least once, then again every 500 ms until all texts appear or time
    // runs out; the last output is returned either way, so callers assert on it.
    while (!Arrays.stream(texts).allMatch(out::contains) && System.currentTimeMillis() < end)
    {
      Thread.sleep(500);
      out= source.call();
    }
    return out;
  }

  static String plug(Net net, int i, String... args) throws Exception
  {
    String out= net.client(i, "CPlug", args);
    // CPlug's output must hold "identifier = <iid>", or the test fails and shows that output.
    Matcher m= Pattern.compile("identifier = (\\S+)").matcher(out);
    assertTrue(out, m.find());
    return m.group(1);
  }

  @Test
  public void daemonsJoinAndShareInstances() throws Exception
  {
    try (Net net= new Net(4))
    {
      net.daemon(1, "-init");
      net.daemon(2, "-leaf", net.node(1), "-retry", "90", "-delay", "1");
      // Each join is awaited before the next daemon starts, so node 3 can enter the community
      // through node 2.
      net.topo(2, 1, 2);
      net.daemon(3, "-node", net.node(2), "-retry", "90", "-delay", "1");
      net.topo(3, 1, 2, 3);
      File rules= new File(net.dir, "rules");
      // Node 4 gets no -node option, only a rules file holding a Rule for its node code that names
      // node 3; the loop below checks that every daemon comes to list it.
      Files.write(rules.toPath(), new Rule(Node.code("10.213.0.4", "Grid5K"), 1, net.node(3), 90, 1)
          .toString().getBytes());
      net.daemon(4, "-rules", rules.getPath());
      for (int i= 1; i <= 4; i++)
      {
        String topo= net.topo(i, 1, 2, 3, 4);
        // Each daemon must name itself after "nodes: " and must also list node 4.
        assertTrue(topo, topo.contains("nodes: " + net.node(i)) && topo.contains(net.node(4)));
      }
      String iid= plug(net, 3, "BroadcastSum", "16");
      // CStatus is polled for up to 120 s until it reports all 16 blocks done and TERMINATED.
      String status= await(120, () -> net.client(3, "CStatus", iid), "16/16 done.", "TERMINATED");
      assertTrue(status, status.contains("TERMINATED"));
      int computing= 0;
      for (int i= 1; i <= 4; i++)
      {
        String out= net.run(i, "", "COut", "-service", "" + net.port, iid);
        assertTrue(out, out.contains("received hello from block"));
        // Counts the nodes whose output shows at least one computed block; at least 2 shows the
        // work was spread across nodes.
        computing+= out.contains("computed ") ? 1 : 0;
      }
      assertTrue(computing >= 2);
      String result= net.client(3, "CResult", iid);
      assertTrue(result, result.contains("Result: 1240"));
    }
  }

  @Test
  public void adminConsoleCommands() throws Exception
  {
    try (Net net= new Net(2))
    {
      net.daemon(1, "-init");
      // The process is kept so the end of the test can check that stop ends daemon 2.
      Process b= net.daemon(2, "-leaf", net.node(1), "-retry", "90", "-delay", "1");
      net.topo(2, 1, 2);
      // 100 blocks of about a second each keep the instance running while suspend, resume and kill
      // are tried.
      String iid= plug(net, 2, "BroadcastSum", "100");
      // The console starts on node 1 and host switches it to node 2, as out[2] shows; out[k] is
      // the answer to the k-th command, counting from 0.
      String[] out= net.admin(2, 1, "help", "host " + net.node(2), "info", "inst", "task", "topo",
          "suspend " + iid, "task", "resume " + iid, "kill " + iid, "clean", "inst", "exit",
          "enter " + net.node(1), "join " + net.node(1), "stop", "bye");
      String all= String.join("> ", out);
      assertTrue(all, out[0].contains("List of commands:") && out[2].contains("NODE " + net.node(2))
          && out[3].contains(iid) && out[4].contains("tasks: [") && out[5].contains(net.node(1)));
      assertTrue(all, out[6].contains("suspended") && out[7].contains("SUSPENDED: "));
      assertTrue(all, out[8].contains("resumed") && out[9].contains(iid + " stopped"));
      // After kill and clean, the second inst, out[11], must no longer list the instance.
      assertFalse(all, out[11].contains(iid));
      // out[12] to out[15], the answers to exit, enter, join and stop, are refused while this user
      // holds no Master key.
      for (int i= 12; i < 16; i++)
      {
        assertTrue(all, out[i].contains("Forbiden action."));
      }
      assertTrue(all, out[16].contains("Bye."));
      // the rights given on the first daemon reach the second one
      String grant= net.run(2, "", "GrantMaster", net.node(1), "10.213.0.2");
      assertTrue(grant, grant.contains("granted"));
      // exit is retried for up to 60 s, the time the right granted on node 1 has to reach node 2.
      String exit= await(60, () -> net.admin(2, 2, "exit")[0], "has exited");
      assertTrue(exit, exit.contains(net.node(2) + " has has exited the community."));
      out= net.admin(2, 2, "topo", "enter " + net.node(1), "topo", "join " + net.node(1), "topo",
          "stop");
      all= String.join("> ", out);
      // Once it has exited, daemon 2's topology holds only itself; enter and then join each bring
      // node 1 back.
      assertTrue(all, out[0].contains(net.node(2)) && !out[0].contains(net.node(1)));
      assertTrue(all, out[1].contains("has entered") && out[2].contains(net.node(1)));
      assertTrue(all, out[3].contains("has entered") && out[4].contains(net.node(1)));
      assertTrue(all, out[5].contains(net.node(2) + " stopped."));
      // stop must end daemon 2's process within 30 s.
      assertTrue(b.waitFor(30, TimeUnit.SECONDS));
    }
  }
}
