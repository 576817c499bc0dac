package calrozo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A CDaemon started as the README starts it, as a child process on a free port, and the client
 * programs run against it. close() stops the daemon and its sandboxes.
 */
public class RunningDaemon implements AutoCloseable
{
  public static final String CLASSPATH= new File("target/test-classes").getAbsolutePath()
      + File.pathSeparator + new File("target/Calrozo").getAbsolutePath();

  public final int port;
  public final File output;
  private final Process process;

  /** Starts CDaemon -port #port with the given options, and waits until it takes calls. */
  public RunningDaemon(String... options) throws Exception
  {
    this(freePort(), options);
  }

  public RunningDaemon(int thePort, String... options) throws Exception
  {
    port= thePort;
    List<String> command= new ArrayList<>(Arrays.asList(java(), "CDaemon", "-port", "" + port));
    command.addAll(Arrays.asList(options));
    output= File.createTempFile("daemon", ".log");
    ProcessBuilder builder= new ProcessBuilder(command).redirectErrorStream(true)
        .redirectOutput(output);
    builder.environment().put("CLASSPATH", CLASSPATH);
    process= builder.start();
    long end= System.currentTimeMillis() + 30000;
    while (true)
    {
      try (Socket s= new Socket("127.0.0.1", port))
      {
        if (log().contains("community."))
        { break; }
        throw new Exception();
      }
      catch (Exception e)
      {
        if (!process.isAlive() || System.currentTimeMillis() > end)
        {
          close();
          throw new Exception("daemon did not start: " + log());
        }
        Thread.sleep(200);
      }
    }
  }

  public static int freePort() throws Exception
  {
    try (ServerSocket s= new ServerSocket(0))
    {
      return s.getLocalPort();
    }
  }

  static String java()
  {
    return System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
  }

  /** The node's base directory, as Config.getHome gives it. */
  public File home()
  {
    return new File(new File("target/Calrozo/nodes").getAbsoluteFile(), "127.0.0.1_" + port);
  }

  public String log() throws Exception
  {
    return new String(java.nio.file.Files.readAllBytes(output.toPath()));
  }

  /** Runs a client program (java args...) and returns its output and error, within 60 s. */
  public static String run(String... args) throws Exception
  {
    List<String> command= new ArrayList<>(Arrays.asList(java()));
    command.addAll(Arrays.asList(args));
    ProcessBuilder builder= new ProcessBuilder(command).redirectErrorStream(true);
    builder.environment().put("CLASSPATH", CLASSPATH);
    Process p= builder.start();
    p.getOutputStream().close();
    ByteArrayOutputStream out= new ByteArrayOutputStream();
    InputStream in= p.getInputStream();
    Thread reader= new Thread(() -> {
      try
      {
        byte[] b= new byte[4096];
        int n;
        while ((n= in.read(b)) > 0)
        { out.write(b, 0, n); }
      }
      catch (Exception e)
      {
      }
    });
    reader.start();
    if (!p.waitFor(60, TimeUnit.SECONDS))
    {
      p.destroyForcibly();
    }
    reader.join(5000);
    return out.toString();
  }

  /** Runs a client with -service this port and -local a free port before its arguments. */
  public String client(String program, String... args) throws Exception
  {
    List<String> command= new ArrayList<>(Arrays.asList(program, "-service", "" + port,
        "-local", "" + freePort()));
    command.addAll(Arrays.asList(args));
    return run(command.toArray(new String[0]));
  }

  /** Polls the client until its output holds the text, at most the given seconds. */
  public String await(String text, int seconds, String program, String... args) throws Exception
  {
    long end= System.currentTimeMillis() + seconds * 1000L;
    String out= client(program, args);
    while (!out.contains(text) && System.currentTimeMillis() < end)
    {
      Thread.sleep(500);
      out= client(program, args);
    }
    return out;
  }

  public void close()
  {
    process.descendants().forEach(ProcessHandle::destroyForcibly);
    process.destroyForcibly();
    try
    {
      process.waitFor(10, TimeUnit.SECONDS);
    }
    catch (InterruptedException e)
    {
    }
  }
}
