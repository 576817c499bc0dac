/*
 * Serves one incoming call connection on a daemon thread. It reads a call message, runs
 * router.executeCall with the method name, remote host and message, and sends back the answer,
 * repeating while the link stays connected. Any exception ends the loop, and the connection is
 * then closed. New retries construction only after OutOfMemoryError, at most twice.
 */
package calrozo.network;

import calrozo.util.Display;
import calrozo.util.Util;


public class RouterCall extends Thread {
   private  Connection connection;
   private  Router   router;

   private RouterCall(Router theRouter,Connection theConnection) {
      setDaemon(true);
      router	  =theRouter;
      connection  =theConnection;
      start();
   }

   public static RouterCall New(Router theRouter, Connection theConnection) {
      RouterCall res=null;
      // only out-of-memory failures are retried, after a garbage collection
      int i=0;
      while (i<2) {
        try {
          return new RouterCall(theRouter,theConnection);
        }
        catch (Exception e) {
          Display.fatal("RouterCall.New",e);
        }
        catch (OutOfMemoryError e) {
          Util.garbageCollector("RouterCall.New");
          i++;
        }
        catch (Error e) {
          Display.fatal("RouterCall.New",e);
        }
      }
      Display.fatal("Out of memory on RouterCall.New");
      return res;
   }

   public void run() {
      Message msg,answer;
      
      try {
         while (connection!=null && connection.isConnected()) {
            // A read failure or a dropped link throws here and leads straight to the close below.
            msg=connection.getCallMessage();
            answer=router.executeCall(msg.method,connection.remoteHost(),msg);
            connection.sendCallAnswer(answer);
         }
      }
      catch(Exception e) {
      }
      connection.close();
   }

}
