/*
 * Holds one batch of items, acknowledgements and messages, to be exchanged between two nodes, with
 * header fields for a control code, a source, a sequence and an acknowledgement number. Instances
 * come only from the static New factories. Every factory and add method retries its work once
 * after an OutOfMemoryError, running Util.garbageCollector first, and reports a fatal error if it
 * fails twice. toString renders the batch as a <seg> element that writes each header attribute
 * only when it differs from its default, followed by each item's own text in insertion order.
 */
package calrozo.network;

import calrozo.util.Display;
import calrozo.util.Util;

import java.util.Vector;

/**
 * This class allows to exchange a batch of messages between two network nodes.
 */
final class Segment
{
       protected static final int UNCONTROLLED = 0; // No protocol control
       protected static final int CONTROLLED   = 1; // Protocol control
       protected static final int CHECK        = 2; // Protocol check
       protected static final int CHECK_OK     = 22;
       protected static final int RESEND       = 10;

       protected int             ctrl;              // Protocol control
       protected String          src;               // Source sender
       protected int             seq;               // Segment sequence
       protected int             ack;               // Acknowledge sequence
       /**
        * Holds Acknowledgement and Message objects mixed together, in the order they were added;
        * toString needs nothing from them but their toString.
        */
       protected Vector          items;             // Items


       private Segment()
       {
           items=new Vector();
           ctrl=UNCONTROLLED;
           src=null;
           seq=0;
           ack=0;
       }

       private Segment(int theCtrl,String theSrc,int theSeq,int theAck)
       {
           items = new Vector();
           ctrl  = theCtrl;
           src   = Util.StringNew(theSrc);
           seq   = theSeq;
           ack   = theAck;
       }

       public String toString()
       {
           String res;
           Object obj;

           res="<seg";
           // Default values are left out: ctrl 1, src null, seq 5, ack 0 and no items give <seg
           // ctrl="1" seq="5"></seg>.
           if (ctrl!=UNCONTROLLED) res=res+" ctrl=\""+ctrl+"\"";
           if (src!=null) res=res+" src=\""+src+"\"";
           if (seq!=0) res=res+" seq=\""+seq+"\"";
           if (ack!=0) res=res+" ack=\""+ack+"\"";
           res=res+">";
           for (int i=0; i<items.size(); i++)
           {
                obj=items.elementAt( i );
                res=res+obj.toString();
           }
           res=res+"</seg>";
           return res;
       }

       protected static Segment New()
       {
           int      i=0;

           while (i<2)
           {
               try                         { return new Segment(); }
               catch (Exception e)         { Display.fatal( "Segment.New", e ); }
               catch (OutOfMemoryError e)  { Util.garbageCollector( "Segment.New" ); i++; }
               catch (Error e)             { Display.fatal( "Segment.New", e ); }
           }
           Display.fatal( "Out of memory on Segment.New" );
           // Reached only after two OutOfMemoryErrors, so callers can receive null.
           return null;
       }

       protected static Segment New(int theCtrl,String theSrc,int theSeq,int theAck)
       {
           int     i=0;

           while (i<2)
           {
               try                         { return new Segment(theCtrl, theSrc, theSeq, theAck); }
               catch (Exception e)         { Display.fatal( "Segment.New", e ); }
               catch (OutOfMemoryError e)  { Util.garbageCollector( "Segment.New" ); i++; }
               catch (Error e)             { Display.fatal( "Segment.New", e ); }
           }
           Display.fatal( "Out of memory on Segment.New" );
           return null;
       }

       protected void addAcknowledgement(Acknowledgement acknowledgement)
       {
           int i=0;

           while (i<2)
           {
               try
               {
                   // Stores what Clone() returns, whereas addMessage stores the caller's object
                   // itself.
                   items.add(acknowledgement.Clone());
                   return;
               }
               catch (Exception e)         { Display.fatal( "Segment.addAcknowledgement", e ); }
               catch (OutOfMemoryError e)  { Util.garbageCollector( "Segment.addAcknowledgement" ); i++; }
               catch (Error e)             { Display.fatal( "Segment.addAcknowledgement", e ); }
           }
           // Reached after two OutOfMemoryErrors; the acknowledgement is then not added.
           Display.fatal( "Out of memory on Segment.addAcknowledgement" );
       }

       protected void addMessage(Message message)
       {
           int i=0;

           while (i<2)
           {
               try
               {
                   // The caller's message object itself goes into the batch, so later changes to
                   // it show in the segment.
                   items.add(message);
                   return;
               }
               catch (Exception e)         { Display.fatal( "Segment.addMessage", e ); }
               catch (OutOfMemoryError e)  { Util.garbageCollector( "Segment.addMessage" ); i++; }
               catch (Error e)             { Display.fatal( "Segment.addMessage", e ); }
           }
           Display.fatal( "Out of memory on Segment.addMessage" );
       }

}
