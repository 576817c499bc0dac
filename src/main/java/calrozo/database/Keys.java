/*
 * Holds the key records and an in-memory index that lists, for each key code, the codes of the
 * open and own records linked to it. Each key is also linked to its domain through
 * Domains.addKeyDomain when loaded or added, and is unlinked with delKeyDomain when removed.
 * Removing a key first removes its linked opens and owns through their tables, then drops its
 * index entry, its domain link and finally its record.
 */
package calrozo.database;

import calrozo.util.Display;
import calrozo.util.Util;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Keys extends Table {
  /**
   * Keyed by the key code itself, as built by Key.code, whereas Domains converts names to codes.
   */
  private Hashtable index = new Hashtable();
  
  private class TheIndex {
    Vector openKey = new Vector();
    Vector ownKey = new Vector();
    
    TheIndex() {
    }
    
    void clear() {
      if(openKey != null) openKey.clear();
      openKey = null;
      
      if(ownKey != null) ownKey.clear();
      ownKey = null;
    }
    
  }
  
  private static StringBuffer tsBuffer = new StringBuffer(512);
  
  private Keys(Database theDataBase) {
    super(theDataBase, "keys");
    
    Key item;
    Enumeration keys = getKeys();
    while(keys.hasMoreElements()) {
      try {
        item = (Key)getRecord((String)keys.nextElement());
        // The domain link is made before the index entry, so a key whose domain is unknown throws
        // here and loads without an entry of its own.
        database.domains.addKeyDomain(item.domain, item.code);
        index.put(item.code, new TheIndex());
      }
      catch(Exception theException) {
      }
    }
  }
  
  /**
   * The record is written first, so an existing key stops the add before it is linked to its
   * domain, and an unknown domain removes the record again.
   */
  public Key add(Key theKey) throws AlreadyExistsException, IOException, LinkedRecordException {
    addRecord(theKey.code, theKey);
    
    try {
      database.domains.addKeyDomain(theKey.domain, theKey.code);
    }
    catch(LinkedRecordException theException) {
      undoAddRecord(theKey.code);
      throw theException;
    }
    
    // The entry is made only once the domain link holds, so a failed add leaves no trace in either
    // place.
    index.put(theKey.code, new TheIndex());
    
    return theKey;
  }
  
  public Key add(String theName,
                 String theDomain,
                 String theDescription) throws AlreadyExistsException, IOException, LinkedRecordException {
    return add(new Key(theName,
                       theDomain,
                       theDescription));
  }
  
  public Key get(String theName,
                 String theDomain) throws NotFoundException {
    return (Key)getRecord(Key.code(theName, theDomain));
  }
  
  public Key getKey(String theName,
                    String theDomain) {
    try {
      return (Key)getRecord(Key.code(theName, theDomain));
    }
    catch(Exception theException) {
      return null;
    }
  }
  
  /**
   * Takes a key code and returns the Open records listed for it, skipping codes that no longer
   * load; for an unknown key the vector from Util.VectorNew comes back with nothing added.
   */
  public Vector getOpens(String theKey) {
    Vector vector = Util.VectorNew();
    
    try {
      TheIndex theIndex = getIndex(theKey);
      Open theOpen;
      String string;

      for(int i = 0; i < theIndex.openKey.size(); i++) {
        string = (String)theIndex.openKey.elementAt(i);
        try {
          theOpen = (Open)database.opens.getRecord(string);
          vector.add(theOpen);
        }
        catch(Exception theException) { }
      }
    }
    catch(Exception theException) { }
    
    return vector;
  }
  
  public void remove(String theCode) throws IOException, NotFoundException {
    // Looking the record up first makes an unknown code throw NotFoundException before anything is
    // changed.
    Key key = (Key)getRecord(theCode);
    
    try {
      TheIndex theIndex = getIndex(theCode);
      // As in Domains.remove, each loop ends only when the removed record's table calls delOpenKey
      // or delOwnKey and shrinks the list.
      while(theIndex.openKey.size() > 0)
        database.opens.remove(((String)theIndex.openKey.elementAt(0)));
      
      while(theIndex.ownKey.size() > 0)
        database.owns.remove(((String)theIndex.ownKey.elementAt(0)));
      
      theIndex.clear();
      index.remove(theCode);
    }
    catch(LinkedRecordException theException) { }
    
    // Runs even when the key had no index entry, so the domain link is still dropped.
    database.domains.delKeyDomain(key.domain, theCode);
    
    removeRecord(theCode);
  }
  
  public void remove(Key theKey) throws IOException, NotFoundException {
    remove(theKey.code);
  }
  
  public void remove(String theName,
                     String theDomain) throws IOException, NotFoundException {
    remove(Key.code(theName, theDomain));
  }
  
  synchronized public String toString() {
    tsBuffer.setLength(0);
    
    Key item;
    try {
      Enumeration keys = getKeys();
      while(keys.hasMoreElements()) {
        item = (Key)getRecord((String)keys.nextElement());
        tsBuffer.append(item + "\n");
      }
    }
    catch(NotFoundException theException) { }
    return tsBuffer.toString();
  }
  
  public Key update(Key theKey) throws IOException, NotFoundException {
    // Only the description is taken from the argument; code, name and domain stay as stored, and
    // the stored object is written back and returned.
    Key key = (Key)getRecord(theKey.code);
    if(!(key.description.equals(theKey.description)))
      key.description = new String(theKey.description);
    
    updateRecord(key.code, key);
    return key;
  }
  
  /**
   * Same retry rule as Domains.New: two out-of-memory failures end in a fatal report and null.
   */
  protected static Keys New(Database theDataBase) {
    int i = 0;
    // Only running out of memory counts as a retry
    while(i < 2) { try {
        return new Keys(theDataBase);
    }
    catch(Exception theException) {
      Display.fatal("Keys.New", theException);
    }
    catch(OutOfMemoryError theError) {
      Util.garbageCollector("Keys.New");
      i++;
    }
    catch(Error theError) {
      Display.fatal("Keys.New", theError);
    }
    }
    Display.fatal("Out of memory on Keys.New");
    return null;
  }
  
  /**
   * Both adds throw LinkedRecordException for a key code with no entry, while both dels ignore it.
   */
  protected void addOpenKey(String theKey, String theOpen) throws LinkedRecordException {
    getIndex(theKey).openKey.add(theOpen);
  }
  
  protected void addOwnKey(String theKey, String theOwn) throws LinkedRecordException {
    getIndex(theKey).ownKey.add(theOwn);
  }
  
  protected void delOpenKey(String theKey, String theOpen) {
    try {
      getIndex(theKey).openKey.remove(theOpen);
    }
    catch(Exception theException) { }
  }
  
  protected void delOwnKey(String theKey, String theOwn) {
    try {
      getIndex(theKey).ownKey.remove(theOwn);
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
  
  private TheIndex getIndex(String theKey) throws LinkedRecordException {
    TheIndex result = (TheIndex)index.get(theKey);
    if(result == null) throw new LinkedRecordException();
    
    return result;
  }
  
}
