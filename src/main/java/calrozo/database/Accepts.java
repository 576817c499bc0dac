/*
 * Keeps the "accepts" table and keeps the database's domain and node link lists in step with it.
 * Construction walks the stored keys and registers each record with both the domains and the
 * nodes. add stores the record and then registers both links, undoing its work on a
 * LinkedRecordException. remove clears both links before it deletes the record. Every lookup by
 * domain and node rebuilds the key through Accept.code.
 */
package calrozo.database;

import calrozo.util.Display;
import calrozo.util.Util;

import java.io.IOException;
import java.util.Enumeration;

/**
 *
 * To handle the accept table.
 */

public class Accepts extends Table {

/**
 * Shared across all instances and reused by toString, which clears it on each call; it starts with
 * room for 0x200 characters.
 */
private static StringBuffer tsBuffer = new StringBuffer(0x200);

//------

private Accepts(Database theDataBase) {
super(theDataBase, "accepts");

// Fill links.

Enumeration acceptsList = this.getKeys();
// A failure on one record is swallowed, so the remaining records still get their links.
while (acceptsList.hasMoreElements()) {
try {
      Accept thisAccept = (Accept)this.getRecord(
                                     (String)acceptsList.nextElement()
                                          );
      database.domains.addAcceptDomain(
                          thisAccept.domain,
                          thisAccept.code
                                      );
      // The node link is keyed by Node.code with the node first and the domain second.
      database.nodes.addAcceptNode(
                          Node.code(
                          thisAccept.node,
                          thisAccept.domain),
                          thisAccept.code
                                  );
      }
catch (Exception e) {
      }
}
}

//------

public Accept add(Accept theAccept)
          throws AlreadyExistsException,
                    IOException,
                    LinkedRecordException {
// The record is stored before both links are registered, so an existing accept stops the add
// before any link, and a missing domain or node removes the record and the domain link again.
addRecord(theAccept.code, theAccept);
try {
database.domains.addAcceptDomain(theAccept.domain, theAccept.code);
database.nodes.addAcceptNode(Node.code(theAccept.node,
                                       theAccept.domain), 
                                       theAccept.code);
}
catch (LinkedRecordException theException) {
// Removes the domain link and the stored record before the exception goes on to the caller.
database.domains.delAcceptDomain(theAccept.domain, theAccept.code);
undoAddRecord(theAccept.code);
throw theException;
}
return theAccept;
}

public Accept add(String theDomain, String theNode)
          throws AlreadyExistsException,
                    IOException,
                    LinkedRecordException {
return this.add(new Accept(theDomain, theNode));
}

//------

public Accept get(String theDomain, String theNode)
           throws NotFoundException {
// Throws NotFoundException for a missing pair, while getAccept returns null instead.
return (Accept)getRecord(Accept.code(theDomain, theNode));
}

public Accept getAccept(String theDomain, String theNode) {
try {
   return (Accept)getRecord(Accept.code(theDomain, theNode));
  }
catch (Exception e) {
// Any exception, not just NotFoundException, ends up as null here.
return null;
}
}

//-----

public void remove(String theCode)
          throws IOException,
                    NotFoundException {
// The record is read first because its domain and node are needed to find the links; an unknown
// code throws before any link is touched.
Accept thisAccept = (Accept)getRecord(theCode);
database.domains.delAcceptDomain(thisAccept.domain, theCode);
database.nodes.delAcceptNode(Node.code(thisAccept.node,
                                       thisAccept.domain), 
                                       theCode);
removeRecord(theCode);
}

public void remove(Accept theAccept)
          throws IOException,
                    NotFoundException {
remove(theAccept.code);
}

public void remove(String theDomain, String theNode)
          throws IOException,
                    NotFoundException {
remove(Accept.code(theDomain, theNode));
}

//-----

public synchronized String toString() {
tsBuffer.setLength(0);

try {
   Enumeration acceptsList = getKeys();

   while (acceptsList.hasMoreElements()) {
         Accept thisAccept = (Accept)getRecord(
                                 (String)acceptsList.nextElement()
                                              );
	 // One line per record, in the format of Accept.toString.
	 tsBuffer.append(thisAccept + "\n");
	}      
   }
catch (NotFoundException e) {
      }

// If a NotFoundException occurs partway, the text gathered up to that point is still returned.
return tsBuffer.toString();
}

//-----

// Retries only after running out of memory.
protected static Accepts New(Database theDataBase) {
// Counts out-of-memory attempts; after two of them the loop ends.
int i = 0;
while (i<2) {
    try {
        return new Accepts(theDataBase);
        }
    catch (Exception e) {
          // Other exceptions and errors go to Display.fatal and do not count toward the two
          // attempts.
          Display.fatal("Accepts.New", e);
          }
    catch (OutOfMemoryError e) {
          // Frees memory before the next construction attempt.
          Util.garbageCollector("Accepts.New");
          i++;
          }
    catch (Error e) {
          Display.fatal("Accepts.New", e);
          }
   }

Display.fatal("Out of memory on Accepts.New");
// Reached only if Display.fatal returns.
return null;
}

/// End Accepts.
}
