/*
 * Keeps one node of a ring of routers: routers lists the ring starting with this node, routerNext
 * links to the following node and routerPrev takes the link from the preceding one. The listener
 * thread sorts accepted connections into inserts, calls, streams, duplex satellite links and the
 * controlled link from the previous node. Ring messages handled by processServiceMessage keep the
 * membership list and a shared lock table in step on every node: type 1 announces an insertion, -1
 * a departure, 2 a lock request and -2 a release. criticalInfo maps each section to its holder,
 * and any conflict goes to the request with the smaller date. The constructor does not return
 * until the listener has accepted the controlled link.
 */
package calrozo.network;

import calrozo.daemon.Call;
import calrozo.daemon.Global;
import calrozo.util.Display;
import calrozo.util.Util;

import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;


public abstract class Router extends Thread implements Pluggable {

   /**
    * Ring order starting with this node; index 1 is the successor that routerNext is connected to.
    */
   public Vector	      routers;
   public String        localHost;

   /**
    * Remote host mapped to the RouterDuplex serving it; RouterDuplex removes its own entry when
    * its link ends.
    */
   protected Hashtable satellites;

   private boolean      ready;
   private Connection   callConnection;
   /**
    * Server address mapped to the RouterStream that send opened toward it.
    */
   Hashtable            receivers;
   /**
    * Section name mapped to the CriticalInfo of its current holder; every read or write is done
    * while synchronized on this table.
    */
   private Hashtable      criticalInfo;
   /**
    * Local lock requests held back because their section was taken, plus any local holder that
    * lost its place to an earlier request.
    */
   private Vector         waitingSections;
   /**
    * Volatile because the constructor polls it while the listener thread sets it.
    */
   private volatile boolean connected;

   private RouterNext        routerNext;
   private RouterPrev        routerPrev;
   private RouterSatellite   routerSatellite;

   public   long        latency;

   /**
    * Checked only between accepted connections, so clearing it takes effect once accept returns.
    */
   private boolean      running;

   protected Router(int thePort) {
      if (!Connection.isAvailable(thePort)) Display.fatal("Port "+thePort+" already in use.");
		callConnection=null;
      Config.setPort(thePort);
      latency=0;
      localHost=Config.getAddressPort();
      ready=false;
      receivers=new Hashtable();
      satellites=new Hashtable();
      routerNext=new RouterNext(this);
      routerPrev=new RouterPrev(this);
      routerSatellite=new RouterSatellite(this);

      // The next and previous helpers are each given the other as sender, so traffic from one can
      // be passed on through the other.
      routerNext.setSender(routerPrev);
      routerPrev.setSender(routerNext);

      routers=new Vector();

      Call.caller=this;
      Global.router=this;
      connected=false;
      criticalInfo=new Hashtable();
      waitingSections=new Vector();
      // Starts the listener, then polls every 100 ms until run has received the controlled
      // connection and set connected.
      start();		
      while (!connected) Util.sleep(100);
   }


   /**
    * Reuses one call connection: any open link is closed, the connection is reopened to server,
    * and the method and message are sent before waiting for the answer.
    */
   public final Message call(String server, String method, Message msg) throws UnknownHostException,BrokenLinkException  {
      if (callConnection==null) callConnection=Connection.newCallConnection();
      if (callConnection.isConnected()) callConnection.close();
      callConnection.open(server);
      callConnection.sendCallMessage(method,msg);
      return callConnection.getCallAnswer();
   }

   /**
    * Joins the ring through toInsert. Local state is cleared and the next link is closed. The
    * insert answer is then read in the exact order executeInsert writes it: an accept flag, the
    * ring list, the lock table and finally the subclass part. Example: inserter A with ring
    * [A,B,C] sends [D,B,C,A] to the new node D, which then connects its next link to B.
    */
   public final void connect(String toInsert) throws Exception  {
      Connection           connection;
      Message              answer;
      int                  i,nbNodes,date;
      String node;
      String               section;
      String               identifier;

      clean();
      routerNext.close();
      Thread.sleep(100);

      connection=Connection.newInsertConnection(toInsert);
      answer=connection.getStreamMessage();

      // Cleared before the accept flag is checked, so a rejected node is left with an empty list.
      routers.clear();

      if (!answer.getBoolean()) throw new Exception("Node rejected");
      nbNodes=answer.getInt();

      for (i=0;i<nbNodes;i++) routers.add(answer.getString());

      nbNodes=answer.getInt();
      synchronized (criticalInfo) {
		  for (i=0;i<nbNodes;i++) {

            section=answer.getString();
            node   =answer.getString();
            date   =answer.getInt();
            identifier=answer.getString();
            int seq=answer.getInt();
            // Each entry is read as section, node, date, identifier and sequence, mirroring the
            // loop in executeInsert.
            CriticalInfo current=CriticalInfo.New(section,node,date,identifier,seq);
            criticalInfo.put(new String(current.section),current);
         }
		}
      processInsertAnswer(toInsert,answer);
      Thread.sleep(100);
      // The list executeInsert sends always holds at least the new node and the inserter, so index
      // 1 exists.
      routerNext.connect((String)routers.elementAt(1));
   }
   
   /**
    * Leaves the ring. A type -1 message naming this node goes round the ring and the next and
    * previous links are closed. This node then drops every other member and reconnects its next
    * link to itself, so it forms a ring of one. Any failure is passed to Display.fatal.
    */
   public final void disconnect() {
      Message  msg;
      try {
         msg=Message.New(-1);
         msg.addString(localHost);
         routerPrev.sendAll(msg);
         Thread.sleep(500);
         routerNext.close();
         Thread.sleep(100);;
         routerPrev.close();
         Thread.sleep(100);;
         // Starts at 1 because index 0 is this node, which stays in the list.
         for (int i=1;i<routers.size();i++) {
            routerNext.removeRouter((String)routers.elementAt(i));
            routerPrev.removeRouter((String)routers.elementAt(i));
         }
         routers.clear();
         routers.add(localHost);
         routerNext.connect(localHost);
         Thread.sleep(100);
      }
      catch (Exception e) {Display.fatal("Looping ",e);}
   }
   
   /**
    * Asks for section. The date is the clock in milliseconds mod 65536, giving 0 to 65535; for
    * example 131100 ms gives 28. If the local table shows the section free, this node records
    * itself as holder and sends a type 2 request round the ring. Otherwise the request waits in
    * waitingSections. startCritical runs later, from processSecondServiceMessage.
    */
   public final void enterCritical(String identifier,String section, int theSeq)   {
      CriticalInfo newInfo;
      newInfo=CriticalInfo.New(section,localHost,(int)(System.currentTimeMillis()%65536),identifier,theSeq);
      synchronized (criticalInfo) {
         CriticalInfo current=(CriticalInfo)criticalInfo.get(section);
         if (current==null) {
            criticalInfo.put(new String(section),newInfo);
            sendCriticalRequest(section,newInfo);
         }
         else {
            waitingSections.add(newInfo);
         }
		}
   }

   /**
    * Does nothing unless this node holds section. It releases the section, sends a type -2
    * message, then promotes the first queued request whose section is now free.
    */
   public final void exitCritical(String section)   {
      CriticalInfo current;
      int i;
      synchronized (criticalInfo) {
         current=(CriticalInfo)criticalInfo.get(section);
         if (current==null || (!current.node.equals(localHost))) return;
         criticalInfo.remove(section);
         sendCriticalExit(section);

         for (i=0;i<waitingSections.size();i++) {
            CriticalInfo newInfo=(CriticalInfo)waitingSections.elementAt(i);
            current=(CriticalInfo)criticalInfo.get(newInfo.section);
            if (current==null) {
               waitingSections.remove(i);
               criticalInfo.put(new String(newInfo.section),newInfo);
               sendCriticalRequest(newInfo.section,newInfo);
               // Setting i to the size ends the loop, so at most one queued request is promoted
               // per release and the index shift caused by remove is never reached.
               i=waitingSections.size();
            }
         }
      }
   }

   public final boolean isReady() {
      return ready;
   }
   

   /**
    * Binds the port, starts the next-link helper and puts this node at index 0 of routers, then
    * dispatches each accepted connection by kind.
    */
   public void run() {
      Connection           connection;
      ServerSocket         server=null;
      Socket               socket;

      running=true;
      try {
         server=new ServerSocket(Config.getPort());
         routerNext.start();
         routers.add(Config.getAddressPort());
         while (running) {
            socket=server.accept();
            connection=Connection.New(socket);
            // Insert and call connections are served only after setReady. Stream, duplex and
            // controlled connections are accepted at any time.
            if (ready && connection.isInsertCall()) executeInsert(connection);
            else if (ready && connection.isCall()) RouterCall.New(this,connection);
            else if (connection.isStream()) RouterStream.New(this,connection,true);
            else if (connection.isDuplex()) {
               RouterDuplex routerDuplex=RouterDuplex.New(this,connection);
               satellites.put(connection.remoteHost(),routerDuplex);
            }
            else if (connection.isControlled()) {
               // The controlled connection becomes the previous-node link; the first one also lets
               // the constructor return.
               routerPrev.setConnection(connection);
               connected=true;
            }
            else
               connection.close();      
            Util.garbageCollector();
         }
         Util.sleep(2000);
         server.close();
      }
      catch(Exception e) {
         if (server!=null) try {server.close();} catch (Exception ee) {}
         // A failure before connected is set is treated as fatal, since the constructor is still
         // waiting on it.
         if (!connected) Display.fatal("Listening ",e);
         else Display.error("Listening ",e);
      }
   }

   /**
    * Sends msg over a cached stream per server, creating the RouterStream on first use and opening
    * the connection on every send. If sending fails, the entry is dropped and a fresh stream is
    * tried once. If that send also fails, the entry is removed and BrokenLinkException is thrown.
    */
   public final void send(String server,Message msg) throws UnknownHostException,BrokenLinkException{
      Connection   connection;
      RouterStream routerStream=(RouterStream)receivers.get(server);
      if (routerStream==null) {
         connection=Connection.newStreamConnection();
         routerStream=RouterStream.New(this,connection,false);
         receivers.put(Util.StringNew(server),routerStream);
      }
      else connection=routerStream.connection;
      connection.open(server);
      try {connection.sendStreamMessage(msg);}
      catch (Exception e) {
	      connection.close();
   	   receivers.remove(server);
      	connection=Connection.newStreamConnection();
      	routerStream=RouterStream.New(this,connection,false);
      	receivers.put(Util.StringNew(server),routerStream);
			connection.open(server);
      	try {connection.sendStreamMessage(msg);}
         catch (Exception ee) {
	         connection.close();
   	      receivers.remove(server);
            throw new BrokenLinkException();
		   }
      }
   }

   public final void sendAll(Message msg) {
      routerNext.sendAll(msg);
   }

   public final String sendNext(Message msg) {
      return routerNext.sendNext(msg);
   }

  /**
   * Uses the satellite's own duplex link when one is registered, and otherwise passes the message
   * to routerSatellite.
   */
  public final synchronized void sendSatellite(String satellite,Message msg) {
     RouterDuplex routerDuplex=(RouterDuplex)satellites.get(satellite);
     if (routerDuplex!=null) routerDuplex.send(msg);
     else routerSatellite.send(satellite,msg);
  }
  /**
   * delay is in milliseconds and is checked every 250 ms. For example, 600 gives lookups after
   * 250, 500 and 750 ms and then stops. A delay of zero or less allows only the first lookup, and
   * the method throws if no duplex link has appeared by then.
   */
  public final void waitSatellite(String satellite,int delay) throws BrokenLinkException {
     RouterDuplex routerDuplex=(RouterDuplex)satellites.get(satellite);
     while (routerDuplex==null && delay>0) {
        try {
          Thread.sleep(250);
        }
        catch (Exception e) {}
        routerDuplex=(RouterDuplex)satellites.get(satellite);
        delay-=250;
     }
     if (routerDuplex==null) throw new BrokenLinkException();
  }

   public final void setReady() {
      ready=true;
   }
   

   public final void shutdown() {
      running=false;
   }


   protected abstract void clean();

   protected abstract boolean nodeAcceptable(String node);

   protected abstract Message executeCall(String method, String router, Message msg);

   protected abstract void processStreamMessage(String router, Message msg);
   protected abstract void processDuplexMessage(String router, Message msg);

   protected abstract void processGlobalMessage(Message msg);


   protected abstract void completeInsertMessage(Message msg, String toInsert);

   protected abstract void processInsertAnswer(String inserter,Message msg);

   protected abstract void startCritical(String identifier, String section, int seq);

   protected abstract void connectionLost(String sender);
   
   protected abstract void satelliteLost(String sender);

   protected abstract void nodeInserted(String boss);

   protected abstract void nodeDeleted(String message);

   /**
    * Runs on the inserting node for a node that asked to join. If nodeAcceptable refuses the node,
    * only a false flag is sent. Otherwise this node first moves its next link to the newcomer. It
    * then sends the ring list and lock table, puts the newcomer right after itself and announces
    * the insertion round the ring.
    */
   private void executeInsert(Connection connection) {
      Message              answer;
      String               inserter;
      String remoteHost;
      int i;

      remoteHost=connection.remoteHost();
      Display.info("Inserting "+remoteHost+".");
      if (!nodeAcceptable(connection.remoteHost())) {
         try {
            answer=Message.New(0);
            answer.addBoolean(false);
            connection.sendStreamMessage(answer);
            Display.info("Node "+remoteHost+" rejected.");
            Thread.sleep(100);
            connection.close();
            return;
         }
         catch (Exception err1) {
            try {connection.close();} catch (Exception err4) {}
            return;
         }
      }
      // The current successor, or this node when it is alone, is remembered so the next link can
      // be restored if the insertion fails.
      if (routers.size()>1) inserter=Util.StringNew((String)routers.elementAt(1));
      else inserter=Config.getAddressPort();
      try {
         routerNext.close();
         Thread.sleep(100);
         routerNext.connect(remoteHost);
         Thread.sleep(100);

         answer=Message.New(0);
         answer.addBoolean(true);
         
         // The list sent is the newcomer, every entry after index 0, then this node last, which is
         // routers.size()+1 entries; for [A,B,C] that is 4: D, B, C, A.
         answer.addInt(routers.size()+1);
         answer.addString(remoteHost);
         for (i=1;i<routers.size();i++) answer.addString((String)routers.elementAt(i));
         answer.addString((String)routers.elementAt(0));
         
         synchronized (criticalInfo) {
            Enumeration enumeration=criticalInfo.keys();
            answer.addInt(criticalInfo.size());
            while (enumeration.hasMoreElements()) {
               CriticalInfo current=(CriticalInfo)criticalInfo.get(enumeration.nextElement());
               answer.addString(current.section);
               answer.addString(current.node);
               answer.addInt(current.date);
               answer.addString(current.identifier);
               answer.addInt(current.sequence);
            }
         }
         completeInsertMessage(answer,remoteHost);
         connection.sendStreamMessage(answer);
         Thread.sleep(100);
         // Added only after the answer has been sent, so the list sent above does not contain the
         // newcomer twice.
         routers.add(1,new String(remoteHost));
         answer=Message.New(1);
         answer.addString(localHost);
         answer.addString(remoteHost);
         // A type 1 message carries this node then the newcomer, so every other node inserts the
         // newcomer right after this one.
         routerPrev.sendAll(answer);
         nodeInserted(remoteHost);
      }
      catch (Exception err2) {
         try {
            Display.error("Inserting "+remoteHost+".",err2);
            // Reconnects the next link to the remembered successor, undoing the move made at the
            // start of the try.
            routerNext.connect(inserter);
         }
         catch (Exception err3) {}
      }
   }

   /**
    * Releases every section held by the departed router, and after each one promotes at most one
    * queued local request. It then calls nodeDeleted outside the lock.
    */
   void deletedNode(String router) {
      CriticalInfo       current;
      int i;
      CriticalInfo newInfo;

      synchronized (criticalInfo) {
         Enumeration enumeration=criticalInfo.keys();
         while (enumeration.hasMoreElements()) {
            current=(CriticalInfo)criticalInfo.get(enumeration.nextElement());
            if (current.node.equals(router)) {
               criticalInfo.remove(current.section);
               for (i=0;i<waitingSections.size();i++) {
                  newInfo=(CriticalInfo)waitingSections.elementAt(i);
                  current=(CriticalInfo)criticalInfo.get(newInfo.section);
                  if (current==null) {
                     waitingSections.remove(i);
                     criticalInfo.put(new String(newInfo.section),newInfo);
                     sendCriticalRequest(newInfo.section,newInfo);
                     i=waitingSections.size();
                  }
               }
            }
         }

      }
      nodeDeleted(router);
   }

   /**
    * Handles only type 2 lock requests. startCritical runs when the table still names the
    * message's node as the section's holder. Read errors are ignored.
    */
   void processSecondServiceMessage(Message msg) {
      CriticalInfo current;
      try {
         if (msg.type==2) {
            String section=msg.getString();
            String node=msg.getString();
            int date=msg.getInt();
            String identifier=msg.getString();
            int seq=msg.getInt();
            synchronized (criticalInfo) {
               current=(CriticalInfo)criticalInfo.get(section);
               if (current!=null && current.node.equals(node)) {
                  startCritical(identifier,section,seq);
               }
            }
         }
      }
      catch (Exception err) {
      }
   }

   /**
    * Applies ring updates, and any malformed message is silently ignored. For type 1, a node that
    * is either end of the pair has already updated its own list and skips it. The others insert
    * next right after prev. Example: [B,C,A] with (A,D) becomes [B,C,A,D].
    */
   void processServiceMessage(Message msg) {
      String next,prev,node,section,identifier;
      CriticalInfo current;
      CriticalInfo newInfo;
      boolean done;
      int i;
      done=false;
      try {
         if (msg.type==1) {
            prev=msg.getString();
            next=msg.getString();
            if (next.equals(localHost) || prev.equals(localHost)) return;
            for (i=0; !done && i<routers.size();i++) {
               if (((String)routers.elementAt(i)).equals(prev)) {
                  routers.add(i+1,next);
                  done=true;
               }
            }
         }
         else if (msg.type==-1) {
            node=msg.getString();
            if (!node.equals(localHost)) {
               routers.remove(node);
				   routerPrev.removeRouter(node);
			      routerNext.removeRouter(node);
               deletedNode(node);
            }
         }
         else if (msg.type==2) {
            section=msg.getString();
            node=msg.getString();
            int date=msg.getInt();
            identifier=msg.getString();
            int seq=msg.getInt();
            synchronized (criticalInfo) {
               current=(CriticalInfo)criticalInfo.get(section);
               // A free section goes to the requester. A held one goes to it only if its date is
               // strictly smaller, so equal dates keep the current holder; a holder dated 500
               // loses to a request dated 300.
               if (current==null) {
                  criticalInfo.put(new String(section),CriticalInfo.New(section,node,date,identifier,seq));
               }
               else if (current.date>date) {
                  // A displaced local holder goes to the front of the queue, so it is the first
                  // local request tried again.
                  if (current.node.equals(localHost)) waitingSections.add(0,current);
                  criticalInfo.put(new String(section),CriticalInfo.New(section,node,date,identifier,seq));
               }
            }
         }
         else if (msg.type==-2) {
            section=msg.getString();
            node=msg.getString();
            synchronized (criticalInfo) {
               current=(CriticalInfo)criticalInfo.get(section);
               if (current!=null) {
                  criticalInfo.remove(section);
                  for (i=0;i<waitingSections.size();i++) {
                     newInfo=(CriticalInfo)waitingSections.elementAt(i);
                     current=(CriticalInfo)criticalInfo.get(newInfo.section);
                     if (current==null) {
                        waitingSections.remove(i);
                        criticalInfo.put(new String(newInfo.section),newInfo);
                        sendCriticalRequest(newInfo.section,newInfo);
                        i=waitingSections.size();
                     }
                  }
               }
            }
         }
      }
      catch (Exception err) {
      }
   }

   /**
    * Exit message layout: type -2, section, then this node.
    */
   private void sendCriticalExit(String section) {
      Message  msg;
      msg=Message.New(-2);
      msg.addString(section);
      msg.addString(localHost);
      routerPrev.sendAll(msg);
   }
   /**
    * Request message layout: type 2, then section, node, date, identifier and sequence, the order
    * in which processServiceMessage and processSecondServiceMessage read them.
    */
   private void sendCriticalRequest(String section,CriticalInfo current) {
      Message  msg;
      msg=Message.New(2);
      msg.addString(section);
      msg.addString(current.node);
      msg.addInt(current.date);
      msg.addString(current.identifier);
      msg.addInt(current.sequence);
      routerPrev.sendAll(msg);
   }
}
