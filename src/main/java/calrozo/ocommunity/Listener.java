/*
 * Tracks the live state of a community of remote nodes from network messages received on a port,
 * and shows it in the main form. processMessage reads the message type and sends it to a handler,
 * and the handlers update three structures: an alias map, a list of instances sorted by iid and a
 * list of nodes sorted by name. Node and instance items point at each other through per-node and
 * per-instance sub-items, which processInformation keeps in step. Each change ends in
 * updateTopology, which walks the nodes' nextNode links, builds the ring text, checks it and
 * refreshes the form.
 */
package calrozo.ocommunity;

import calrozo.network.Message;
import calrozo.network.Receiver;
import calrozo.util.Display;
import calrozo.util.UDate;
import calrozo.util.Util;

import java.awt.Color;
import java.util.Hashtable;
import java.util.Vector;

public class Listener extends Receiver
{
	/**
	 * True when the last topology walk returned to the first node after passing through every
	 * known node; displayTopology colours the text area from it.
	 */
	protected boolean isValid;
	/**
	 * Ring text built by updateTopology, with aliases joined by " -> ".
	 */
	protected String topology;
	/**
	 * Maps a host name, without the port, to a display alias; filled by processRegisterAnswer and
	 * processAddNode and read by getAlias.
	 */
	private Hashtable alias;
	private SOCommunity mainForm;
	/**
	 * Kept sorted by iid in ascending order so that getInstance and delInstance can use a binary
	 * search; addInstance preserves this order.
	 */
	private Vector instances;
	/**
	 * Kept sorted by name in ascending order for the same binary searches in getNode and delNode.
	 */
	private Vector nodes;

  protected Listener(SOCommunity theForm,int port)
  {
    // The Receiver base listens on this port and calls back processMessage and connectionLost.
    super(port);

    mainForm = theForm;
		alias = new Hashtable();
    instances = new Vector();
    nodes = new Vector();
    topology = Util.StringNew("Aucuns participants");
    isValid=true;
  }


	protected void connectionLost(String remoteHost)
	{
		// A lost connection changes nothing here; nodes leave the lists only through a remove-node
		// message.
		if(remoteHost == null) return;
	}


	/**
	 * Hands over the current list and puts the vector from Util.VectorNew in its place, so the
	 * caller gets the old vector and the listener goes on with a new one.
	 */
	protected Vector getInstances()
	{
		Vector result;

		synchronized(instances){
			result=instances;
			instances = Util.VectorNew();
		}
		return result;
	}


  protected Vector getNodes()
  {
		Vector result;

		synchronized(nodes){
			result=nodes;
			nodes = Util.VectorNew();
		}
		return result;
  }


	protected void processMessage(String remoteHost, Message message)
	{
		if(remoteHost == null) return;

		// Message types not listed in the switch are ignored without any error.
		int type = message.msgType();

		try
		{
			switch(type)
			{
				case 302:	processAddNode(message);break;
				case 307:	processDelInstance(remoteHost,message); break;
				case 311: processInformation(remoteHost,message);break;
				case 313: processRemoveNode(message);break;
			}
		}
		catch(Exception e){
			// Any exception from a handler is reported with the sender's host, so one broken
			// message does not stop the receiver.
			Display.error("Broken message received from "+remoteHost+": "+e);
		}
	}


	protected void processRegisterAnswer(Message answer)
	{
		try{
			// Reads (key, value) pairs for as long as a true flag comes before them. Java
			// evaluates arguments left to right, so the first string read becomes the host key and
			// the second its alias.
			while(answer.getBoolean())
				alias.put(answer.getString(),answer.getString());
		}
		catch(Exception e){
			Display.error("Listener.processRegisterAnswer",e);
		}
	}


/**
 * Ajoute une instance
 * @param inst l'instance
 */
	private void addInstance(InstItem inst)
	{
		int i=0;

		synchronized(instances){
			// Linear scan for the first element whose iid is not smaller, so the new item goes
			// before any equal iid and the list stays sorted.
			while((i < instances.size())&&(((InstItem)instances.elementAt(i)).iid.compareTo(inst.iid) < 0))
				i++;
			instances.add(i,inst);
		}
	}


/**
 * Ajoute un noeud
 * @param node le noeud
 */
	private void addNode(NodeItem node)
	{
		int i=0;

		synchronized(nodes){
			while((i < nodes.size())&&(((NodeItem)nodes.elementAt(i)).name.compareTo(node.name) < 0))
				i++;
			nodes.add(i,node);
		}
	}


/**
 * Supprime une instance
 * @param iid l'instance
 */
	private void delInstance(String iid)
	{
		InstItem inst;
		int e,b=0,m;

		synchronized(instances){
			// Both endpoints are tested before the search loop, so the loop can assume neither b
			// nor e is the target.
			if(instances.size() == 0) return;

			inst = (InstItem)instances.elementAt(b);
			if(inst.iid.equals(iid)){
				instances.remove(b);
				return;
			}

			e = instances.size()-1;
			inst = (InstItem)instances.elementAt(e);
			if(inst.iid.equals(iid)){
				instances.remove(e);
				return;
			}

			while(b < e){
				m = (b+e)/2;
				inst = (InstItem)instances.elementAt(m);
				if(inst.iid.equals(iid)){
					instances.remove(m);
					return;
				}
				// When b equals m, e is b+1. Both endpoints have already been tested, so nothing
				// remains between them and the iid is absent. For example, with iids a, c and
				// target b: a and c fail, m=0=b, and the method returns.
				if(b==m) return;
				if(inst.iid.compareTo(iid) < 0) b=m;
				else e=m;
			}
			return;
		}
	}


/**
 * Supprime un noeud
 * @param name le noeud
 */
	private void delNode(String name)
	{
		NodeItem node;
		int e,b=0,m;

		synchronized(nodes){
			if(nodes.size() == 0) return;

			node = (NodeItem)nodes.elementAt(b);
			if(node.name.equals(name)){
				nodes.remove(b);
				return;
			}

			e = nodes.size()-1;
			node = (NodeItem)nodes.elementAt(e);
			if(node.name.equals(name)){
				nodes.remove(e);
				return;
			}

			while(b < e){
				m = (b+e)/2;
				node = (NodeItem)nodes.elementAt(m);
				if(node.name.equals(name)){
					nodes.remove(m);
					return;
				}
				if(b==m) return;
				if(node.name.compareTo(name) < 0) b=m;
				else e=m;
			}
			return;
		}
	}


/**
 * Affiche la topologie de l'instance en cours
 *
 */
  private void displayTopology()
  {
    // May run with no form attached or before its text area exists; in that case the topology is
    // only kept in the fields.
    if(mainForm==null) return;
    if(mainForm.jTATopology==null) return;

    // Light green when the ring is valid, light red otherwise.
    if(isValid)
      mainForm.jTATopology.setBackground(new Color(200,255,200));
    else
      mainForm.jTATopology.setBackground(new Color(255,200,200));
    mainForm.jTATopology.setText(topology);
    
    // Mise a jour des tables principales
    mainForm.updateMainTables();
    
    // Demande de rafraichissement complet de la fenètre graphique.
    mainForm.repaint();
  }


/**
 * Retourne l'alias d'une machine en fonction de son host:port
 * @param theNode la machine
 * @return l'alias de la machine
 */
  private String getAlias(String theNode)
  {
    String name,port,result;

    // Splits "host:port" at the first colon, and the port part keeps its colon. A colon at index 0
    // counts as no host, so the whole string is looked up.
    if(theNode.indexOf(":") > 0) {
    	name = theNode.substring(0,theNode.indexOf(":"));
    	port = theNode.substring(theNode.indexOf(":"),theNode.length());
    }
    else {
    	name = new String(theNode);
    	port="";
    }

    try{
    	// A missing or empty alias returns the input unchanged. For example, with pc1 aliased to
    	// alpha, "pc1:9000" gives "alpha:9000" and "pc1:8087" gives "alpha".
    	if(((result = (String)alias.get(name))==null)||(result.equals(""))) return theNode;

    	/* Le port par defaut n'est pas ajoute a l'alias */
    	if(port.equals(":8087"))
  			result = new String(result);
    	else
    		result = new String(result + port);

    	return result;
    }
    catch(Exception e){
  	    return theNode;
    }
  }


/**
 * Retourne l'instance associee a iid
 * @param iid l'instance
 * @return l'instance
 */

	private InstItem getInstance(String iid)
	{
		InstItem inst;
		int e,b=0,m;

		synchronized(instances){
			if(instances.size() == 0) return null;

			inst = (InstItem)instances.elementAt(b);
			if(inst.iid.equals(iid))
				return inst;

			e = instances.size()-1;
			inst = (InstItem)instances.elementAt(e);
			if(inst.iid.equals(iid))
				return inst;

			while(b < e){
				m = (b+e)/2;
				inst = (InstItem)instances.elementAt(m);
				if(inst.iid.equals(iid))
					return inst;

				// Same stopping rule as in delInstance: adjacent b and e have both been tested, so
				// null is returned.
				if(b==m) return null;
				if(inst.iid.compareTo(iid) < 0) b=m;
				else e=m;
			}
			return null;
		}
	}


/**
 * Retourne le noeud associe a la machine
 * @param name la machine
 * @return le noeud
 */
	private NodeItem getNode(String name)
	{
		NodeItem node;
		int e,b=0,m;

		synchronized(nodes){
			if(nodes.size() == 0) return null;

			node = (NodeItem)nodes.elementAt(b);
			if(node.name.equals(name))
				return node;

			e = nodes.size()-1;
			node = (NodeItem)nodes.elementAt(e);
			if(node.name.equals(name))
				return node;

			while(b < e){
				m = (b+e)/2;
				node = (NodeItem)nodes.elementAt(m);
				if(node.name.equals(name))
					return node;

				if(b==m) return null;
				if(node.name.compareTo(name) < 0) b=m;
				else e=m;
			}
			return null;
		}
	}


/**
 * Traite un message AddNode
 * @param message le message
 */
	private void processAddNode(Message message)
	{
		String node,name;

		if((mainForm != null)&&(mainForm.cLed != null))
			mainForm.cLed.turnOn();
		try{
			// The node key is read first and its alias second; the pair overwrites any earlier
			// alias for that key.
			node = message.getString();
			name = message.getString();
			alias.put(node,name);
		}
		catch(Exception e){
			Display.error("Listener.processAddNode",e);
		}
	}


/**
 * Traite un message DelInstance
 * @param remoteHost le noeud emetteur
 * @param message le message
 */
	private void processDelInstance(String remoteHost,Message message)
	{
		NodeItem node;
		InstItem inst;
		String iid;

		if((mainForm != null)&&(mainForm.cLed != null))
			mainForm.cLed.turnOn();
		try{
			iid = message.getString();
		}
		catch(Exception e){
			Display.error("Listener.processDelInstance",e);
			return;
		}

		// Removes the instance from the sender's own list, then removes the sender from the
		// instance's list of nodes.
		node=getNode(remoteHost);
		if(node != null)
			node.delInstance(iid);

		inst=getInstance(iid);
		if(inst!=null){
			inst.delNode(remoteHost);
			// An instance is dropped from the list and from the process table only when no node
			// reports it any more.
			if(inst.nodes.isEmpty()){
				delInstance(iid);
				mainForm.getTProc().delInstance(inst);
			}
		}
		updateTopology();
	}


/**
 * Traite un message Information
 * @param remoteHost le noeud emetteur
 * @param message le message
 */
	private void processInformation(String remoteHost,Message message)
	{
		NodeItem node;
		NodeIItem nodeI;
		InstItem inst;
		InstNItem instN;
		String iid,className,username;
		String[] args;
		UDate begin,end;
		int nbTask;
		int nbDone,priority,minBlocks,maxBlocks,nbLocalTask,nbDuplicate;
		byte mode,status;
		long localLength;

		if((mainForm != null)&&(mainForm.cLed != null))
			mainForm.cLed.turnOn();
		try{
			// A sender seen for the first time gets a NodeItem with its alias, is inserted in
			// sorted order and is added to the node table.
			node = getNode(remoteHost);
			if(node == null){
				node = NodeItem.New(Util.StringNew(remoteHost));
				node.alias = getAlias(remoteHost);
				addNode(node);
				if(mainForm != null)
					mainForm.getTNode().addNode(node);
			}

			// These reads must follow the order in which the sender wrote the fields; a missing or
			// extra field shifts every later read and usually ends in the exception handler.
			node.systemVersion = message.getString();
			node.javaVersion = message.getString();
			node.nbThread = message.getInt();
			node.acceptLocal = message.getBoolean();
			node.acceptGlobal = message.getBoolean();
			node.acceptUsers = message.getBoolean();
			node.begin = (UDate)message.getObject();
			node.now = (UDate)message.getObject();
			node.nextNode = message.getString();
			node.nextAlias=getAlias(node.nextNode);
		  node.idleTime = message.getLong();

		  // Each loop pass reads one task record, whose first int is the task count. The loop
		  // stops when that int equals -5698.
		  while((nbTask=message.getInt()) != -5698){
				iid = message.getString();
				className = message.getString();
	      args = (String[])message.getObject();
	      mode = message.getByte();
	      // Only mode 13 carries the minBlocks and maxBlocks ints; for every other mode both are
	      // set to 0.
	      if(mode == 13){
	      	minBlocks = message.getInt();
	      	maxBlocks = message.getInt();
	      }
	      else
	      	minBlocks = maxBlocks = 0;

				username = message.getString();
				status = message.getByte();
				priority = message.getInt();
				nbDone = message.getInt();
				begin = (UDate)message.getObject();
				// An end date is sent only for status 3 or -2; for any other status end is null,
				// and setEnd then leaves the stored end unchanged.
				if((status == 3)||(status == -2))
					end = (UDate)message.getObject();
				else
					end = null;
				nbLocalTask = message.getInt();
				nbDuplicate = message.getInt();
				localLength = message.getLong();

				// Each record updates three views of the same data: the global InstItem, the
				// node's NodeIItem and the instance's InstNItem for this sender. Missing items are
				// created and registered along the way.
				inst = getInstance(iid);
				if(inst == null){
					inst = InstItem.New(iid);
					addInstance(inst);
					if(mainForm != null)
						mainForm.getTProc().addInstance(inst);
				}
				inst.nbTask = nbTask;
				inst.className = className;
				inst.setArgs(args);
				inst.mode = mode;
				inst.priority = priority;
				inst.minBlocks=minBlocks;
				inst.maxBlocks=maxBlocks;
				inst.username=username;
				inst.status=status;
				inst.setNbDone(nbDone);
				inst.setBegin(begin);
				inst.setEnd(end);

				nodeI = node.getInstance(iid);
				if(nodeI == null){
					nodeI = NodeIItem.New(iid);
					node.addInstance(nodeI);
				}
				nodeI.nbTask = nbTask;
				nodeI.status = status;
				nodeI.nbDone = nbDone;
				nodeI.mode = mode;
				nodeI.minBlocks = minBlocks;
				nodeI.maxBlocks = maxBlocks;
				nodeI.setBegin(begin);
				// The node-side end is copied from the global instance, whose setEnd keeps the
				// stored end unless the new one is earlier.
				if((inst.status == 3)||(inst.status == -2))
					nodeI.setEnd(inst.getEnd());
				nodeI.nbLocalTask = nbLocalTask;
				nodeI.nbDuplicate = nbDuplicate;
				nodeI.localLength = localLength;
      	nodeI.updateSpeed(node.begin,node.now);

				// Creates or reuses the record for this sender inside the instance, giving it an
				// alias so instance views can show the host.
				instN = inst.getNode(remoteHost);
				if(instN == null){
					instN = InstNItem.New(remoteHost);
					instN.alias = getAlias(remoteHost);
					inst.addNode(instN);
				}
				instN.nbTask = nbTask;
				instN.status = status;
				instN.nbDone = nbDone;
				instN.mode = mode;
				instN.minBlocks = minBlocks;
				instN.maxBlocks = maxBlocks;
				instN.setBegin(begin);
				if((instN.status == 3)||(instN.status == -2))
					instN.setEnd(inst.getEnd());
				instN.nbLocalTask = nbLocalTask;
				instN.nbDuplicate = nbDuplicate;
				instN.localLength = localLength;
		  	instN.updateSpeed(node.begin,node.now);
			  inst.updateSpeed();
		  }
  	  // The node's speed is recomputed once, after all its instance records have been read.
  	  node.updateSpeed();
		}
		catch(Exception e){
			Display.error("Listener.processInformation",e);
			// Fields read before the error stay applied, but the topology is not refreshed for
			// this message.
			return;
		}
		updateTopology();
	}


/**
 * Traite un message Suppression machine
 * @param message le message
 */
	private void processRemoveNode(Message message)
	{
		String name;
		NodeItem node;
		InstItem inst;

		if((mainForm != null)&&(mainForm.cLed != null))
			mainForm.cLed.turnOn();

		try{
			name = message.getString();
		}
		catch(Exception e){
			Display.error("Listener.receiveRemoveNodeMessage",e);
			return;
		}

		// Drops the node from the sorted list and the node table, then removes it from every
		// instance that lists it.
		node=getNode(name);
		if(node != null){
			delNode(name);
			if(mainForm != null)
				mainForm.getTNode().deleteNode(node);
		}

		// Instances left with no node are removed from the process table before the list, because
		// delInstance shifts the following element into slot i.
		for(int i=0;i<instances.size();i++){
			inst = (InstItem)instances.elementAt(i);
			if(inst.getNode(name) != null){
				inst.delNode(name);
				if(inst.nodes.isEmpty()){
					if(mainForm != null)
						mainForm.getTProc().delInstance(inst);
					delInstance(inst.iid);
					// l'element suivant a pris la place de celui supprime
					i--;
				}
			}
		}
		updateTopology();
	}


/**
 * M.a.j. de la topologie
 *
 */
	private void updateTopology()
	{
		NodeItem first,node;
		String name;
		int nbNode;

		// With no nodes, the topology is reset to the starting text and counted as valid.
		if(nodes.isEmpty()){
			topology=Util.StringNew("Aucuns participants");
			isValid=true;
			displayTopology();
			return;
		}

		first = (NodeItem)nodes.elementAt(0);
		topology = getAlias(first.name);
		// At most size-1 links are followed. Every other node has to be reached in that many
		// steps, and the walk must then be back at the first node.
		nbNode = nodes.size()-1;
		// A name with no NodeItem sends the walk back to the first node, which ends the loop.
		for(name=first.nextNode;
			((!name.equals(first.name)) && (nbNode > 0));
			nbNode--){
			topology = topology+" -> "+getAlias(name);
			node = getNode(name);
			if(node != null)
				name = node.nextNode;
			else
				name = first.name;
		}

		// Example: with nodes A, B, C and links A->B, B->C, C->A, the walk appends B and then C,
		// reaches A with nbNode 0, and the ring is valid. If B links back to A, the walk reaches A
		// with nbNode 1, so the ring is invalid because C was skipped.
		isValid = (name.equals(first.name) && (nbNode==0));
		displayTopology();
	}

}
