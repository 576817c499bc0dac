/*
 * Holds the domain records together with an in-memory index. For each domain, the index lists the
 * codes of the accept, reject, bridge, node, padlock and key records linked to it. Dependent
 * tables report links through the protected add and del methods, which find a domain's entry by
 * name via getIndex. The constructor gives each stored domain an empty entry, and tables such as
 * Keys and Nodes fill it as they load or add records. Removing a domain first removes every linked
 * record through its own table, then drops the entry and the domain record.
 */
package calrozo.database;

import calrozo.util.Display;
import calrozo.util.Util;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Domains extends Table {
  /**
   * Maps a domain code, made by Domain.code, to its TheIndex; only domains loaded by the
   * constructor or added through add have an entry.
   */
  private Hashtable index = new Hashtable();
  
  /**
   * Lists of record codes linked to one domain; Vector keeps duplicates, and each del removes only
   * the first equal code.
   */
  private class TheIndex {
    Vector acceptDomain = new Vector();
    Vector bridgeFrom = new Vector();
    Vector bridgeTo = new Vector();
    Vector keyDomain = new Vector();
    Vector nodeDomain = new Vector();
    Vector padlockDomain = new Vector();
    Vector rejectDomain = new Vector();
    
    TheIndex() {
    }
    
    /**
     * Empties and drops every list, so an add on this entry afterwards would fail on a null list;
     * callers remove the entry from the map right after.
     */
    void clear() {
      if(acceptDomain != null) acceptDomain.clear();
      acceptDomain = null;
      
      if(bridgeFrom != null) bridgeFrom.clear();
      bridgeFrom = null;
      
      if(bridgeTo != null) bridgeTo.clear();
      bridgeTo = null;
      
      if(keyDomain != null) keyDomain.clear();
      keyDomain = null;
      
      if(nodeDomain != null) nodeDomain.clear();
      nodeDomain = null;
      
      if(padlockDomain != null) padlockDomain.clear();
      padlockDomain = null;
      
      if(rejectDomain != null) rejectDomain.clear();
      rejectDomain = null;
    }
    
  }
  
  private static StringBuffer tsBuffer = new StringBuffer(512);
  
  private Domains(Database theDataBase) {
    super(theDataBase, "domains");
    
    Domain item;
    // A record that fails to load is skipped silently, gets no entry, and later link attempts for
    // it throw LinkedRecordException.
    Enumeration keys = getKeys();
    while(keys.hasMoreElements()) {
      try {
        item = (Domain)getRecord((String)keys.nextElement());
        index.put(item.code, new TheIndex());
      }
      catch(Exception theException) { }
    }
  }
  
  public Domain add(Domain theDomain) throws AlreadyExistsException, IOException {
    // addRecord throws AlreadyExistsException before the index is touched, so an existing domain
    // keeps its current entry and links.
    addRecord(theDomain.code, theDomain);
    
    index.put(theDomain.code, new TheIndex());
    
    return theDomain;
  }
  
  public Domain add(String theName,
                    boolean theIsSystem,
                    boolean theAcceptDomains,
                    boolean theAcceptNodes,
                    boolean theAcceptUsers,
                    boolean theAcceptPadlocks,
                    String thePassword) throws AlreadyExistsException, IOException {
    return add(new Domain(theName,
                          theIsSystem,
                          theAcceptDomains,
                          theAcceptNodes,
                          theAcceptUsers,
                          theAcceptPadlocks,
                          thePassword));
  }
  
  /**
   * Throws NotFoundException when absent, whereas getDomain below turns this or any other failure
   * into null.
   */
  public Domain get(String theName) throws NotFoundException {
    return (Domain)getRecord(Domain.code(theName));
  }
  
  public Domain getDomain(String theName) {
    try {
      return (Domain)getRecord(Domain.code(theName));
    }
    catch(Exception theException) {
      return null;
    }
  }
  
  public void remove(String theName) throws IOException, NotFoundException {
    Domain domain = (Domain)getRecord(Domain.code(theName));
    // System domains cannot be removed; the refusal is reported as NotFoundException before
    // anything has changed.
    if(domain.isSystem) throw new NotFoundException();
    
    try {
      TheIndex theIndex = getIndex(theName);
      // Each loop always removes element 0 and ends only when that table's remove calls back into
      // the matching del method and shrinks the list, as Keys.remove and Nodes.remove do through
      // delKeyDomain and delNodeDomain.
      while(theIndex.acceptDomain.size() > 0)
        database.accepts.remove(((String)theIndex.acceptDomain.elementAt(0)));
      
      while(theIndex.rejectDomain.size() > 0)
        database.rejects.remove(((String)theIndex.rejectDomain.elementAt(0)));
      
      while(theIndex.bridgeFrom.size() > 0)
        database.bridges.remove(((String)theIndex.bridgeFrom.elementAt(0)));
      
      while(theIndex.bridgeTo.size() > 0)
        database.bridges.remove(((String)theIndex.bridgeTo.elementAt(0)));
      
      while(theIndex.nodeDomain.size() > 0)
        database.nodes.remove(((String)theIndex.nodeDomain.elementAt(0)));
      
      while(theIndex.padlockDomain.size() > 0)
        database.padlocks.remove(((String)theIndex.padlockDomain.elementAt(0)));
      
      while(theIndex.keyDomain.size() > 0)
        database.keys.remove(((String)theIndex.keyDomain.elementAt(0)));
      
      // The entry is dropped only after every cascade has run; a domain with no entry goes
      // straight to removing its record through the catch below.
      theIndex.clear();
      index.remove(Domain.code(theName));
    }
    catch(LinkedRecordException theException) { }
    
    removeRecord(theName);
  }
  
  public void remove(Domain theDomain) throws IOException, NotFoundException {
    remove(theDomain.name);
  }
  
  /**
   * Reuses the class-wide buffer, so it is emptied first; a NotFoundException stops the listing
   * and returns the lines built so far.
   */
  synchronized public String toString() {
    tsBuffer.setLength(0);
    
    Domain item;
    try {
      Enumeration keys = getKeys();
      while(keys.hasMoreElements()) {
        item = (Domain)getRecord((String)keys.nextElement());
        tsBuffer.append(item + "\n");
      }
    }
    catch(NotFoundException theException) { }
    return tsBuffer.toString();
  }
  
  public Domain update(Domain theDomain) throws IOException, NotFoundException {
    updateRecord(theDomain.name, theDomain);
    return theDomain;
  }
  
  /**
   * An OutOfMemoryError triggers a garbage collection and counts as one attempt, and after two
   * such failures it reports fatally and returns null. Other exceptions and errors go to
   * Display.fatal without counting. The OutOfMemoryError catch must come before the Error catch,
   * since Java rejects a subclass catch placed after its superclass.
   */
  protected static Domains New(Database theDataBase) {
    int i = 0;
    // Only running out of memory counts as a retry
    while(i < 2) { try {
        return new Domains(theDataBase);
    }
    catch(Exception theException) {
      Display.fatal("Domains.New", theException);
    }
    catch(OutOfMemoryError theError) {
      Util.garbageCollector("Domains.New");
      i++;
    }
    catch(Error theError) {
      Display.fatal("Domains.New", theError);
    }
    }
    Display.fatal("Out of memory on Domains.New");
    return null;
  }
  
  /**
   * Each add records one link and throws LinkedRecordException for an unknown domain name, letting
   * Keys.add and Nodes.add undo their own record.
   */
  protected void addAcceptDomain(String theDomain, String theAccept) throws LinkedRecordException {
    getIndex(theDomain).acceptDomain.add(theAccept);
  }

  protected void addBridgeFrom(String theDomain, String theBridge) throws LinkedRecordException {
    getIndex(theDomain).bridgeFrom.add(theBridge);
  }
  
  protected void addBridgeTo(String theDomain, String theBridge) throws LinkedRecordException {
    getIndex(theDomain).bridgeTo.add(theBridge);
  }
  
  protected void addKeyDomain(String theDomain, String theKey) throws LinkedRecordException {
    getIndex(theDomain).keyDomain.add(theKey);
  }
  
  protected void addNodeDomain(String theDomain, String theNode) throws LinkedRecordException {
    getIndex(theDomain).nodeDomain.add(theNode);
  }
  
  protected void addPadlockDomain(String theDomain, String thePadlock) throws LinkedRecordException {
    getIndex(theDomain).padlockDomain.add(thePadlock);
  }
  
  protected void addRejectDomain(String theDomain, String theReject) throws LinkedRecordException {
    getIndex(theDomain).rejectDomain.add(theReject);
  }

  /**
   * Each del ignores an unknown domain or code, so removing a record that was never linked still
   * succeeds.
   */
  protected void delAcceptDomain(String theDomain, String theAccept) {
    try {
      getIndex(theDomain).acceptDomain.remove(theAccept);
    }
    catch(Exception theException) { }
  }

  protected void delBridgeFrom(String theDomain, String theBridge) {
    try {
      getIndex(theDomain).bridgeFrom.remove(theBridge);
    }
    catch(Exception theException) { }
  }
  
  protected void delBridgeTo(String theDomain, String theBridge) {
    try {
      getIndex(theDomain).bridgeTo.remove(theBridge);
    }
    catch(Exception theException) { }
  }
  
  protected void delKeyDomain(String theDomain, String theKey) {
    try {
      getIndex(theDomain).keyDomain.remove(theKey);
    }
    catch(Exception theException) { }
  }
  
  protected void delNodeDomain(String theDomain, String theNode) {
    try {
      getIndex(theDomain).nodeDomain.remove(theNode);
    }
    catch(Exception theException) { }
  }
  
  protected void delPadlockDomain(String theDomain, String thePadlock) {
    try {
      getIndex(theDomain).padlockDomain.remove(thePadlock);
    }
    catch(Exception theException) { }
  }
  
  protected void delRejectDomain(String theDomain, String theReject) {
    try {
      getIndex(theDomain).rejectDomain.remove(theReject);
    }
    catch(Exception theException) { }
  }
  
  /**
   * After the table reset, every index's lists are emptied and dropped, and the map entries are
   * removed.
   */
  protected void reset() throws IOException {
    super.reset();
    
    Enumeration elements = index.elements();
    while(elements.hasMoreElements())
      ((TheIndex)elements.nextElement()).clear();
    index.clear();
  }
  
  /**
   * Takes a domain name and converts it with Domain.code, so callers pass names such as Key.domain
   * rather than codes.
   */
  private TheIndex getIndex(String theDomain) throws LinkedRecordException {
    TheIndex result = (TheIndex)index.get(Domain.code(theDomain));
    if(result == null) throw new LinkedRecordException();
    
    return result;
  }
  
}
