/*
 * Reads stream messages from one connection on a daemon thread and passes each one, with the
 * connection's remote host, to router.processStreamMessage. The thread waits until the router is
 * ready, and an instance that is not a receiver also waits until its connection is up. When
 * reading stops, through disconnection or any exception, a receiver reports router.connectionLost,
 * while a non-receiver is removed from router.receivers. The connection is closed in both cases.
 */
package calrozo.network;

import calrozo.util.Display;
import calrozo.util.Util;

/**
 * This class reads the stream messages of a connection and forwards them to the processStreamMessage method of the Router.
 */
public class RouterStream extends Thread
{

      private boolean    isReceiver;
      private Router     router;
      protected Connection connection;

      private RouterStream(Router theRouter,Connection theConnection,boolean theIsReceiver)
      {
          this.setDaemon( true );
          router=theRouter;
          isReceiver=theIsReceiver;
          connection=theConnection;
          start();
      }

      /**
       * Retries construction once after an OutOfMemoryError, calling Util.garbageCollector in
       * between; after a second one it reports a fatal error and returns null.
       */
      protected static RouterStream New(Router theRouter,Connection theConnection,boolean theIsReceiver)
      {
          int         i=0;
          RouterStream res=null;

          while (i<2)
          {
              try
               {
                 return new RouterStream(theRouter,theConnection,theIsReceiver);
               }
               catch (Exception e)         { Display.fatal( "RouterStream.New", e ); }
               catch (OutOfMemoryError e)  { Util.garbageCollector( "RouterStream.New" ); i++; }
               catch (Error e)             { Display.fatal( "RouterStream.New", e ); }
          }
          Display.fatal( "Out of memory on RouterStream.New" );
          return res;
      }

      public void run()
      {
          // Read once before the loop so that the cleanup at the end uses the same host key.
          String  remoteHost=connection.remoteHost();
          Message message;

          while (!router.isReady()) Util.sleep( 100 );
          try
          {
              if (!isReceiver)
                  while ( connection!=null && !connection.isConnected() ) Util.sleep( 100 );
              // Any exception from getStreamMessage ends the loop silently and falls through to
              // the cleanup below.
              while ( connection!=null && connection.isConnected() )
              {
                  message = connection.getStreamMessage();
                  router.processStreamMessage( remoteHost, message );
              }
          }
          catch (Exception e)
          {
          }
          if (isReceiver) router.connectionLost( remoteHost );
          else router.receivers.remove( remoteHost );
          connection.close();
      }
}
