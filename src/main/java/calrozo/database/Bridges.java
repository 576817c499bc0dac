/*
 * Keeps the "bridges" table and records each bridge in the database's domains twice: once on its
 * source side and once on its target side. Construction relinks every stored record. add stores
 * the record and then both links, undoing them on a LinkedRecordException. remove clears both
 * links before it deletes the record. Lookups by from and to rebuild the key through Bridge.code.
 */
package calrozo.database;

import calrozo.util.Display;
import calrozo.util.Util;

import java.io.IOException;
import java.util.Enumeration;

/**
 *
 * To handle the bridge table.
 */

public class Bridges extends Table {

/**
 * Static buffer reused by toString, cleared on each call, with a starting capacity of 0x200
 * characters.
 */
private static StringBuffer tsBuffer = new StringBuffer(0x200);

//------

private Bridges(Database theDataBase) {
super(theDataBase, "bridges");

// Fill links.

Enumeration bridgesList = this.getKeys();
// Errors on one record are ignored so the other bridges still get linked.
while (bridgesList.hasMoreElements()) {
try {
      Bridge thisBridge = (Bridge)this.getRecord(
                                    (String)bridgesList.nextElement()
                                         );
      database.domains.addBridgeFrom(
                          thisBridge.from,
                          thisBridge.code
                                     );
      // The same domains object holds both sides, under separate from and to lists.
      database.domains.addBridgeTo(
                          thisBridge.to,
                          thisBridge.code
                                   );
      }
catch (Exception e) {
      }
}
}

//------

public Bridge add(Bridge theBridge)
         throws AlreadyExistsException,
		   IOException,
		   LinkedRecordException {
// The record is stored before both links are registered, so an existing bridge stops the add
// before any link, and a missing domain removes the record and the first link again.
addRecord(theBridge.code, theBridge);
try {
database.domains.addBridgeFrom(theBridge.from, theBridge.code);
database.domains.addBridgeTo(theBridge.to, theBridge.code);
}
catch (LinkedRecordException theException) {
// Removes the source link and the stored record before the exception is passed on.
database.domains.delBridgeFrom(theBridge.from, theBridge.code);
undoAddRecord(theBridge.code);
throw theException;
}
return theBridge;
}

public Bridge add(String theFrom, String theTo)
         throws AlreadyExistsException,
		   IOException,
		   LinkedRecordException {
return add(new Bridge(theFrom, theTo));
}

//------

public Bridge get(String theFrom, String theTo)
          throws NotFoundException {
// Throws NotFoundException, whereas getBridge returns null for any failure.
return (Bridge)getRecord(Bridge.code(theFrom, theTo));
}

public Bridge getBridge(String theFrom, String theTo) {
try {
   return (Bridge)getRecord(Bridge.code(theFrom, theTo));
  }
catch (Exception e) {
return null;
}
}

//-----

public void remove(String theCode)
          throws IOException,
                    NotFoundException {
// Reads the record first so its from and to can find the links; an unknown code throws before
// anything changes.
Bridge thisBridge = (Bridge)getRecord(theCode);
database.domains.delBridgeFrom(thisBridge.from, theCode);
database.domains.delBridgeTo(thisBridge.to, theCode);
removeRecord(theCode);
}

public void remove(Bridge theBridge)
          throws IOException,
                    NotFoundException {
remove(theBridge.code);
}

public void remove(String theFrom, String theTo)
          throws IOException,
                    NotFoundException {
remove(Bridge.code(theFrom, theTo));
}

//-----

public synchronized String toString() {
tsBuffer.setLength(0);

try {
   Enumeration bridgesList = getKeys();

   while (bridgesList.hasMoreElements()) {
         Bridge thisBridge = (Bridge)getRecord(
                                 (String)bridgesList.nextElement()
                                              );
         // One line per record, in the format of Bridge.toString.
         tsBuffer.append(thisBridge + "\n");
         }
     }
catch (NotFoundException e) { 
      }

// A NotFoundException stops the listing but still returns the lines gathered so far.
return tsBuffer.toString();
}

//-----

// Retries only after running out of memory.
protected static Bridges New(Database theDataBase) {
// Only an OutOfMemoryError increments this, so at most two such failures are retried.
int i = 0;
while (i<2) {
    try {
        return new Bridges(theDataBase);
        }
    catch (Exception e) {
          // Other exceptions and errors are passed to Display.fatal without counting as an
          // attempt.
          Display.fatal("Bridges.New", e);
          }
    catch (OutOfMemoryError e) {
          // Frees memory before trying again.
          Util.garbageCollector("Bridges.New");
          i++;
          }
    catch (Error e) {
          Display.fatal("Bridges.New", e);
          }
   }

Display.fatal("Out of memory on Bridges.New");
// Reached only if Display.fatal returns.
return null;
}

/// End Bridges.
}
