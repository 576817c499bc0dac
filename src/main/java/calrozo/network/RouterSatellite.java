/*
 * Queues messages for satellite nodes by identifier and delivers them from a daemon thread that
 * the constructor starts. Three parallel vectors hold, at the same index, the identifier, the
 * queued message and its retry count. Every change to them is made under the lock on messages. On
 * each one-second pass the thread takes the head entry. If router.satellites has a RouterDuplex
 * for that identifier, the message is sent there; otherwise the entry goes back to the tail with
 * its count raised, and it is dropped with an error once the count has reached MAX_TRY.
 */
package calrozo.network;

import calrozo.util.Display;

import java.util.Vector;

/**
 * This class sends messages to the satellite nodes connected to this node.
 * If the satellite node is not connected yet, the message is put in a list and sent later.
 */
public class RouterSatellite extends Thread
{
      /**
       * Counts start at 0, so an entry gets 121 lookups: counts 0 to 119 are requeued as 1 to 120,
       * and a failed lookup at 120 drops it. At one entry per second, that takes at least 121 s.
       */
      private final static int     MAX_TRY    = 120; // 2 mn

      private Router               router;
      /**
       * Index i of messages, identifiers and nTrys forms one pending entry, so the three vectors
       * must be added to and removed from together.
       */
      private Vector               messages;
      private Vector               identifiers;
      private Vector               nTrys;
      private boolean              running;

      protected RouterSatellite(Router theRouter)
      {
          this.setDaemon( true );
          router = theRouter;
          identifiers = new Vector();
          messages = new Vector();
          nTrys = new Vector();
          running = true;
          start();
      }

      protected void send(String identifier, Message message)
      {
          synchronized( messages )
          {
              identifiers.add( new String( identifier ) );
              messages.add( message.Clone() );
              nTrys.add( new Integer( 0 ) );
          }
      }

      protected void shutdown()
      {
          // run checks the flag only at the top of its loop, so one more pass may follow this
          // call.
          running=false;
      }

      public void run()
      {
          Message      message;
          String       identifier=null;
          Integer      nTry=null;
          RouterDuplex routerDuplex;

          while (running)
          {
              try
              {
                  // Sleeping before each pass limits delivery to one message per second across all
                  // identifiers.
                  Thread.sleep(1000);
                  synchronized( messages)
                  {
                      if (!messages.isEmpty())
                      {
                          identifier = (String)identifiers.elementAt( 0 );
                          identifiers.remove( 0 );
                          message = (Message)messages.elementAt( 0 );
                          messages.remove( 0 );
                          nTry = (Integer)nTrys.elementAt( 0 );
                          nTrys.remove( 0 );
                      }
                      else
                          message = null;
                  }
                  if ( message != null )
                  {
                      if ( (routerDuplex=(RouterDuplex)router.satellites.get( identifier ))!=null )
                          routerDuplex.send( message );
                      else if ( nTry.intValue() < MAX_TRY )
                           synchronized( messages )
                           {
                               // Appending at the tail lets the other pending entries go first
                               // before this one is looked up again.
                               identifiers.add( identifier );
                               messages.add( message );
                               nTrys.add( new Integer(nTry.intValue()+1) );
                           }
                      else Display.error( "Message lost for "+identifier );
                  }
              }
              catch (Exception e)
              {
                  // An entry already taken off the queue is not requeued when an exception
                  // follows, for example one thrown by routerDuplex.send.
                  Display.error( "RouterSatellite.run: ", e );
              }
          }
      }
}
