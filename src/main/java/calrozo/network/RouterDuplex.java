/*
 * Drives one duplex link with a satellite on a single daemon thread. send queues a clone of each
 * outgoing message. The loop waits until the link is connected, then polls every 100 ms for queued
 * messages or incoming data. Each pass sends the whole queue, then reads at most one message for
 * router.processDuplexMessage. When the link ends, the thread removes its satellites entry, calls
 * satelliteLost and closes the connection.
 */
package calrozo.network;

import calrozo.util.Display;
import calrozo.util.Util;

import java.util.Vector;


public class RouterDuplex extends Thread {

   private  Connection connection;
   private  Vector     toSend;

   private  Router   router;

   private RouterDuplex(Router theRouter,Connection theConnection) {
      setDaemon(true);
		connection=theConnection;
      toSend=new Vector();
      router=theRouter;
      start();
   }

   protected static RouterDuplex New(Router theRouter,Connection theConnection) {
      RouterDuplex res=null;
      // only out-of-memory failures are retried, after a garbage collection
      int i=0;
      while (i<2) {
        try {
          return new RouterDuplex(theRouter,theConnection);
        }
        catch (Exception e) {
          Display.fatal("RouterDuplex.New",e);
        }
        catch (OutOfMemoryError e) {
          Util.garbageCollector("RouterDuplex.New");
          i++;
        }
        catch (Error e) {
          Display.fatal("RouterDuplex.New",e);
        }
      }
      Display.fatal("Out of memory on RouterDuplex.New");
      return res;
   }

   /**
    * Only queues a clone; the actual write happens later on this object's own thread.
    */
   protected void send(Message msg) {
		synchronized (toSend) {
			toSend.add(msg.Clone());
		}
   }


  public void run() {
      Message        msg;
      String         sender;

      sender=connection.remoteHost();
      try {
			
			while (connection!=null && !connection.isConnected()) Util.sleep(100);
         while (connection!=null && connection.isConnected()) {
            while (toSend.isEmpty() && !connection.hasData()) Util.sleep(100);
            // A failed write is only logged: that message is dropped and the rest of the queue is
            // still sent.
            while (!toSend.isEmpty()) {
					// The lock is held only while taking the head item, so send can keep adding
					// during slow network writes.
					synchronized (toSend) {
                  msg=(Message)toSend.elementAt(0);
						toSend.remove(0);
					}
               try {
                  connection.sendStreamMessage(msg);
               }
               catch (Exception err3) {
                  Display.error("RouterDuplex.sendStreamMessage "+sender,err3);
               }
            }
            // At most one incoming message per pass, so queued outgoing messages are flushed
            // between reads.
            if (connection.hasData()) {
               msg=connection.getStreamMessage();
               router.processDuplexMessage(sender,msg);
            }
         }
      }
		catch(Exception e1) {
         Display.error("RouterDuplex.run "+sender,e1);
      }
      // The key is the remote host, the same one Router.run used when it registered this link.
      router.satellites.remove(sender);
      router.satelliteLost(sender);
		connection.close();
  }

}
