/*
 * Runs a daemon thread that listens on one port, accepts sockets and wraps each in a Connection.
 * Stream connections get their own ReceiverStream thread, which feeds the subclass's
 * processMessage and connectionLost; any other kind of connection is closed at once. Outgoing
 * requests go through call, which reuses a single call connection. The constructor checks and
 * records the port, registers itself as Call.caller and starts the thread. shutdown stops the loop
 * from another thread.
 */
package calrozo.network;

import calrozo.daemon.Call;
import calrozo.util.Display;
import calrozo.util.Util;

import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;


public abstract class Receiver extends Thread implements Pluggable {
   private Connection callConnection = null;
   private volatile boolean running;
   private volatile ServerSocket serverSocket = null;

   protected Receiver(int thePort) {
      // The port is checked before Config.setPort, so a port that is already taken is reported
      // before it is recorded.
      if (!Connection.isAvailable(thePort)) Display.fatal("Port "+thePort+" already in use.");
      Config.setPort(thePort);
      setDaemon(true);
      Call.caller = this;
      start();
   }

   /**
    * Synchronized because every call shares callConnection: each one closes the previous link,
    * reopens it to server and waits for the answer, so calls run one at a time.
    */
   public final synchronized Message call(String server, String method, Message msg) throws UnknownHostException,BrokenLinkException  {
      if (callConnection==null) callConnection=Connection.newCallConnection();
      if (callConnection.isConnected()) callConnection.close();
      callConnection.open(server);
      callConnection.sendCallMessage(method,msg);
      return callConnection.getCallAnswer();
   }

   public void run() {
      Display.log("Receiver is running");
      running=true;
      try {
         ServerSocket         server;
         Socket               socket;
         Connection           connection;
         
         // Kept in the volatile field as well, so shutdown can close the socket from another
         // thread.
         serverSocket=server=new ServerSocket(Config.getPort());
         while (running) {
            Display.log("Receiver is waiting for a socket");
            // Blocks until a client connects; a socket closed by shutdown makes this throw, which
            // ends the loop through the catch below.
            socket=server.accept();
            Display.log("Receiver has received a socket");
            connection=Connection.New(socket);
            if (connection.isStream()) {
               ReceiverStream.New(this,connection);
            }
            else {
               connection.close();
            }
            Util.garbageCollector();
         }
         Util.sleep(2000);
         server.close();
      }
      catch(Exception e) {
         // An exception after shutdown has cleared running is expected, so only unexpected
         // failures are logged.
         if (running) Display.log("Receiver error: "+e);
         ServerSocket s=serverSocket;
         if (s!=null) try { s.close(); } catch(Exception ignored) {}
      }
      Display.log("     Receiver interrupted");
   }

   protected abstract void processMessage(String sender, Message message);

   protected abstract void connectionLost(String sender);
   
   /**
    * Clearing running alone would not wake a thread blocked in accept; closing the socket is what
    * ends the loop.
    */
   public void shutdown() {
      running=false;
      ServerSocket s=serverSocket;
      if (s!=null) try { s.close(); } catch(Exception e) {}
   }

}
