/*
 * Holds the node records and an in-memory index that lists, for each node code, the codes of the
 * accept, reject and user records linked to it. Nodes link to their domain through
 * Domains.addNodeDomain on load and add. On remove, every listed record is first removed through
 * its own table, then the node unlinks with delNodeDomain. getServers picks a domain's nodes with
 * a positive order and returns them sorted by that order.
 */
package calrozo.database;

import calrozo.util.Display;
import calrozo.util.Util;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Nodes extends Table {
  private Hashtable index = new Hashtable();
  
  private class TheIndex {
    Vector acceptNode = new Vector();
    Vector rejectNode = new Vector();
    Vector userNode = new Vector();
    
    TheIndex() {
    }
    
    void clear() {
      if(acceptNode != null) acceptNode.clear();
      acceptNode = null;
      
      if(rejectNode != null) rejectNode.clear();
      rejectNode = null;
      
      if(userNode != null) userNode.clear();
      userNode = null;
    }
    
  }
  
  /**
   * This is only the initial capacity; the buffer grows as toString appends.
   */
  private static StringBuffer tsBuffer = new StringBuffer(64);
  
  private Nodes(Database theDataBase) {
    super(theDataBase, "nodes");
    
    Node item;
    Enumeration keys = getKeys();
    while(keys.hasMoreElements()) {
      try {
        item = (Node)getRecord((String)keys.nextElement());
        // The domain link is made before the index entry, so a node whose domain is unknown loads
        // without an entry of its own.
        database.domains.addNodeDomain(item.domain, item.code);
        index.put(item.code, new TheIndex());
      }
      catch(Exception theException) { }
    }
  }
  
  /**
   * The record is written first, so an existing node stops the add before it is linked to its
   * domain, and an unknown domain removes the record again.
   */
  public Node add(Node theNode) throws AlreadyExistsException, IOException, LinkedRecordException {
    addRecord(theNode.code, theNode);
    
    try {
      database.domains.addNodeDomain(theNode.domain, theNode.code);
    }
    catch(LinkedRecordException theException) {
      undoAddRecord(theNode.code);
      throw theException;
    }
    
    // The entry is made only once the domain link holds, so a failed add leaves neither a record
    // nor an entry.
    index.put(theNode.code, new TheIndex());
    
    return theNode;
  }
  
  public Node add(String theName,
                  String theDomain,
                  boolean theAcceptUsers,
                  boolean theAcceptGlobal,
                  boolean theAcceptLocal,
                  String theAlias,
                  int theOrder) throws AlreadyExistsException, IOException, LinkedRecordException {
    return add(new Node(theName,
                        theDomain,
                        theAcceptUsers,
                        theAcceptGlobal,
                        theAcceptLocal,
                        theAlias,
                        theOrder));
  }
  
  public Node get(String theName,
                  String theDomain) throws NotFoundException {
    return (Node)getRecord(Node.code(theName, theDomain));
  }
  
  public Node getNode(String theName,
                      String theDomain) {
    try {
      return (Node)getRecord(Node.code(theName, theDomain));
    }
    catch(Exception theException) {
      return null;
    }
  }
  
  /**
   * Compares the given domain name exactly with each node's domain field and leaves out nodes with
   * order zero or below; any failure while reading records returns null rather than an array.
   */
  public Node[] getServers(String theDomain) {
    Vector vector = new Vector();
    Enumeration keys = getKeys();
    Node servers[];
    Node item;
    int lower;
    // This local shadows the index field for the rest of the method.
    int index;
    
    try {
      while(keys.hasMoreElements()) {
        item = (Node)getRecord((String)keys.nextElement());
        if(item.domain.equals(theDomain) && (item.order > 0))
          vector.add(item);
      }
    }
    catch(Exception theException) {
      vector.clear();
      return null;
    }
    // Selection sort: each pass takes the smallest remaining order, keeping the earlier element on
    // ties because the test is strict, then removes it from the vector. For orders 3, 1, 2 the
    // passes pick 1, then 2, then 3. With no matching nodes the array is empty and element 0 is
    // never read.
    servers = new Node[vector.size()];
    
    for(int i = 0; i < servers.length; i++) {
      index = 0;
      lower = ((Node)vector.elementAt(0)).order;
      
      for(int j = 1; j < vector.size(); j++) {
        if(((Node)vector.elementAt(j)).order < lower) {
          index = j;
          lower = ((Node)vector.elementAt(j)).order;
        }
      }
      
      servers[i] = (Node)vector.elementAt(index);
      vector.remove(index);
    }
    
    return servers;
  }
  
  public void remove(String theCode) throws IOException, NotFoundException {
    // Looking the record up first makes an unknown code throw NotFoundException before anything is
    // changed.
    Node node = (Node)getRecord(theCode);
    
    try {
      TheIndex theIndex = getIndex(theCode);
      // Each loop ends only when the removed record's table calls the matching del method here and
      // shrinks the list.
      while(theIndex.acceptNode.size() > 0)
        database.accepts.remove(((String)theIndex.acceptNode.elementAt(0)));
      
      while(theIndex.rejectNode.size() > 0)
        database.rejects.remove(((String)theIndex.rejectNode.elementAt(0)));
      
      while(theIndex.userNode.size() > 0)
        database.users.remove(((String)theIndex.userNode.elementAt(0)));
      
      theIndex.clear();
      index.remove(theCode);
    }
    catch(LinkedRecordException theException) { }
    
    // Runs even when the node had no index entry, so the domain link is still dropped.
    database.domains.delNodeDomain(node.domain, theCode);
    
    removeRecord(theCode);
  }
  
  public void remove(Node theNode) throws IOException, NotFoundException {
    remove(theNode.code);
  }
  
  public void remove(String theName,
                     String theDomain) throws IOException, NotFoundException {
    remove(Node.code(theName, theDomain));
  }
  
  synchronized public String toString() {
    tsBuffer.setLength(0);
    
    Node item;
    try {
      Enumeration keys = getKeys();
      while(keys.hasMoreElements()) {
        item = (Node)getRecord((String)keys.nextElement());
        tsBuffer.append(item + "\n");
      }
    }
    catch(NotFoundException theException) { }
    return tsBuffer.toString();
  }
  
  public Node update(Node theNode) throws IOException, NotFoundException {
    // Writes the given object under its code as is; unlike Keys.update, nothing is merged from the
    // stored record.
    updateRecord(theNode.code, theNode);
    return theNode;
  }
  
  /**
   * Same retry rule as Domains.New: two out-of-memory failures end in a fatal report and null.
   */
  protected static Nodes New(Database theDataBase) {
    int i = 0;
    // Only running out of memory counts as a retry
    while(i < 2) { try {
        return new Nodes(theDataBase);
    }
    catch(Exception theException) {
      Display.fatal("Nodes.New", theException);
    }
    catch(OutOfMemoryError theError) {
      Util.garbageCollector("Nodes.New");
      i++;
    }
    catch(Error theError) {
      Display.fatal("Nodes.New", theError);
    }
    }
    Display.fatal("Out of memory on Nodes.New");
    return null;
  }
  
  /**
   * The adds throw LinkedRecordException for a node code with no entry, while the dels below
   * ignore it.
   */
  protected void addAcceptNode(String theNode, String theAccept) throws LinkedRecordException {
    getIndex(theNode).acceptNode.add(theAccept);
  }
  
  protected void addRejectNode(String theNode, String theReject) throws LinkedRecordException {
    getIndex(theNode).rejectNode.add(theReject);
  }
  
  protected void addUserNode(String theNode, String theUser) throws LinkedRecordException {
    getIndex(theNode).userNode.add(theUser);
  }
  
  protected void delAcceptNode(String theNode, String theAccept) {
    try {
      getIndex(theNode).acceptNode.remove(theAccept);
    }
    catch(Exception theException) { }
  }
  
  protected void delRejectNode(String theNode, String theReject) {
    try {
      getIndex(theNode).rejectNode.remove(theReject);
    }
    catch(Exception theException) { }
  }
  
  protected void delUserNode(String theNode, String theUser) {
    try {
      getIndex(theNode).userNode.remove(theUser);
    }
    catch(Exception theException) { }
  }
  
  protected void reset() throws IOException {
    super.reset();
    
    Enumeration elements = index.elements();
    while(elements.hasMoreElements())
      ((TheIndex)elements.nextElement()).clear();
    index.clear();
  }
  
  /**
   * Keyed by the node code directly, as built by Node.code.
   */
  private TheIndex getIndex(String theNode) throws LinkedRecordException {
    TheIndex result = (TheIndex)index.get(theNode);
    if(result == null) throw new LinkedRecordException();
    
    return result;
  }
  
}
