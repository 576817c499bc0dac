package calrozo.network;

import calrozo.util.Display;
import calrozo.util.Util;

/**
 * It models a satellite : a satellite is an external client connected to the node
 * through a duplex connection. The satellite runs in its own thread, from which
 * the methods connectionLost() and processMessage() are called.
 */
public abstract class Satellite extends Thread
{
       private Connection connection;
       private boolean    running;

       /**
       * The constructor opens a duplex connection to the daemon and starts the thread.
       * It must be called explicitly by the subclass
       */
       protected Satellite(String theDeamon,String theIdentifier)
       {
           // The connection is created before start() so that run() never sees it unset.
           connection=Connection.newDuplexConnection( theDeamon, theIdentifier );
           start();
       }

       public void run()
       {
           Message message;

           Display.log( "Satellite is running" );
           running=true;
           // Exceptions end the loop silently. connectionLost() and close() then always run,
           // whether the link dropped or shutdown() was called.
           try
           {
               Display.log( "Satellite is waiting for a connection" );
               while ( connection!=null && !connection.isConnected() ) Util.sleep( 100 );
               Display.log( "Satellite is connected" );
               while ( running && connection!=null && connection.isConnected() )
               {
                   Display.log( "Satellite is waiting for a message" );
                   message = connection.getStreamMessage();
                   Display.log( "Satellite is processing a message" );
                   processMessage( message );
                   Display.log( "Satellite has processed a message" );
               }
           }
           catch (Exception e)
           {
           }
           connectionLost();
           connection.close();
           Display.log( "     Satellite interrupted" );
       }

       /**
       * This method sends a message through the connection.
       * If sending fails, the connection is reported as lost and closed.
       */
       public final void send(Message message)
       {
           // A failed send also calls connectionLost(), and run() calls it again when its loop
           // ends, so subclasses may see it twice.
           try { connection.sendStreamMessage(message); }
           catch (Exception e) { connectionLost(); connection.close(); }
       }

       public void shutdown()
       {
           // Takes effect only after the current getStreamMessage() returns, because the flag is
           // checked between messages.
           running=false;
       }

       protected abstract void connectionLost();

       /**
       * This method must process the message received from the router.
       * It must be implemented by the subclass.
       */
       protected abstract void processMessage(Message message);
}
