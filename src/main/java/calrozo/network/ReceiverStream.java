/*
 * Serves one accepted stream connection on its own daemon thread, passing each incoming message to
 * the owning Receiver with the remote host as sender. When the connection drops or a read or
 * handler throws, the receiver is told through connectionLost and the connection is closed. New is
 * the factory: it retries construction only after an OutOfMemoryError, at most twice, and reports
 * any other failure through Display.fatal.
 */
package calrozo.network;

import calrozo.util.Display;
import calrozo.util.Util;


public class ReceiverStream extends Thread {
   private  Connection connection;
   private  Receiver   receiver;

   private ReceiverStream(Receiver theReceiver,Connection theConnection) {
      setDaemon(true);
      receiver	  =theReceiver;
      connection  =theConnection;
      start();
   }

   public static ReceiverStream New(Receiver theReceiver,Connection theConnection) {
      ReceiverStream res=null;
      // only out-of-memory failures are retried, after a garbage collection
      int i=0;
      // Only the OutOfMemoryError branch increments i, so at most two such failures are retried
      // before giving up.
      while (i<2) {
        try {
          return new ReceiverStream(theReceiver,theConnection);
        }
        catch (Exception e) {
          Display.fatal("ReceiverStream.New",e);
        }
        catch (OutOfMemoryError e) {
          Util.garbageCollector("ReceiverStream.New");
          i++;
        }
        catch (Error e) {
          Display.fatal("ReceiverStream.New",e);
        }
      }
      Display.fatal("Out of memory on ReceiverStream.New");
      return res;
   }

   public void run() {
      Message msg;
      String	  sender;
      Display.log("ReceiverStream is running");
      // The sender is read once before the loop, so connectionLost gets the same name even after
      // the link has failed.
      sender=connection.remoteHost();
      try {
         while (connection!=null && connection.isConnected()) {
            Display.log("ReceiverStream is waiting for a message");
            msg=connection.getStreamMessage();
            Display.log("ReceiverStream is processing a message");
            receiver.processMessage(sender,msg);
            Display.log("ReceiverStream has processed a message");
         }
      }
      catch(Exception e) {
      }
      // Called before close, on every exit path from the loop.
      receiver.connectionLost(sender);
      connection.close();
      Display.log("      ReceiverStream interrupted");
   }

}
