/*
 * Keeps Usage records in a Table under their code and accumulates usage length per user and
 * application. addLength either adds to an existing record and rewrites it, or creates a new one.
 * The three query methods scan every key, keep the matching records and return them sorted by
 * code. New builds the table and retries after memory runs out.
 */
package calrozo.database;

import calrozo.util.Display;
import calrozo.util.Util;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class Usages extends Table {
    
    private Usages(Database theDataBase) {
	super(theDataBase,"usages");
    }

    // adds a record into usages file
    public Usage add(Usage theUsage) 
	    throws AlreadyExistsException, IOException {
	addRecord(theUsage.code,theUsage);
	return theUsage;
    }

    /**
     * Adds theLength to the stored total, which is then rewritten through updateRecord: a record
     * at 30 plus 15 becomes 45. A missing record is created with theLength as its total. A failed
     * write or add returns null instead of throwing.
     */
    public Usage addLength(String theUser, String theApplication, 
	    long theLength) {
	try {
	    Usage usage = (Usage)getRecord(Usage.code(theUser,theApplication));
	    usage.length += theLength;
	    updateRecord(usage.code, usage);
	    return usage;
	} catch (NotFoundException nfe) {
	    try {
		return add(new Usage(theUser,theApplication,theLength));
	    } catch (Exception e) {
		return null;
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	    return null;
	}
    }

    /**
     * Returns null rather than a partial list if any key fails to resolve to a record during the
     * scan.
     */
    public Usage[] getApplicationUsages(String theApplication) {
	Vector v = new Vector();
	Enumeration enumeration = getKeys();
	try {
	    while (enumeration.hasMoreElements()) {
		String key = (String)enumeration.nextElement();
		Usage record = (Usage)getRecord(key);
		if (record.application.equals(theApplication))
		    v.add(record);
	    }
	} catch (Exception e) {
	    v.clear();
	    return null;
	}
	// Selection sort by code: each pass finds the smallest remaining code, copies it out and
	// removes it from v, so v shrinks by one per pass. With codes "b_x" and "a_x", the first pass
	// picks index 1 and the second picks "b_x". An empty v gives an empty array, so elementAt(0)
	// is never reached.
	Usage[] result = new Usage[v.size()];
	for (int i = 0; i < result.length; i++) {
	    int iMin = 0;
	    Usage record = (Usage)v.elementAt(0);
	    for (int j = 1; j < v.size(); j++) {
                if (((Usage)v.elementAt(j)).code.compareTo(record.code) < 0) {
		    iMin = j;
		    record = (Usage)v.elementAt(j);
		}
	    }
	    result[i] = (Usage)v.elementAt(iMin);
	    v.remove(iMin);
	}
        return result;
    }

    /**
     * Same scan and sort as getApplicationUsages, but every record is kept.
     */
    public Usage[] getUsages() {
	Vector v = new Vector();
	Enumeration enumeration = getKeys();
	try {
	    while (enumeration.hasMoreElements()) {
		String key = (String)enumeration.nextElement();
		Usage record = (Usage)getRecord(key);
		v.add(record);
	    }
	} catch (Exception e) {
	    v.clear();
	    return null;
	}
	Usage[] result = new Usage[v.size()];
	for (int i = 0; i < result.length; i++) {
	    int iMin = 0;
	    Usage record = (Usage)v.elementAt(0);
	    for (int j = 1; j < v.size(); j++) {
		if (((Usage)v.elementAt(j)).code.compareTo(record.code) < 0) {
		    iMin = j;
		    record = (Usage)v.elementAt(j);
		}
	    }
	    result[i] = (Usage)v.elementAt(iMin);
	    v.remove(iMin);
	}
        return result;
    }

    /**
     * Keeps only records whose user field equals theUser, sorted by code in the same way.
     */
    public Usage[] getUserUsages(String theUser) {
	Vector v = new Vector();
	Enumeration enumeration = getKeys();
	try {
	    while (enumeration.hasMoreElements()) {
		String key = (String)enumeration.nextElement();
		Usage record = (Usage)getRecord(key);
		if (record.user.equals(theUser))
		    v.add(record);
	    }
	} catch (Exception e) {
	    v.clear();
	    return null;
	}
	Usage[] result = new Usage[v.size()];
	for (int i = 0; i < result.length; i++) {
	    int iMin = 0;
	    Usage record = (Usage)v.elementAt(0);
	    for (int j = 1; j < v.size(); j++) {
                if (((Usage)v.elementAt(j)).code.compareTo(record.code) < 0) {
		    iMin = j;
		    record = (Usage)v.elementAt(j);
		}
	    }
	    result[i] = (Usage)v.elementAt(iMin);
	    v.remove(iMin);
	}
        return result;
    }

    // removes a record in usages file
    public void remove(String theCode) throws IOException, NotFoundException {
	removeRecord(theCode);
    }

    //removes a record in usages file
    public void remove(Usage theUsage) throws IOException, NotFoundException {
	remove(theUsage.code);
    }

    // standard function
    private static StringBuffer tsBuffer = new StringBuffer(512);
    /**
     * One static buffer is shared by every Usages instance and cleared on each call. Each record
     * adds one line, in hashtable order.
     */
    public synchronized String toString() {
	tsBuffer.setLength(0);
	try {
	    Enumeration enumeration = getKeys();
	    while (enumeration.hasMoreElements()) {
		Usage item = (Usage)getRecord((String)enumeration.nextElement());
		tsBuffer.append(item + "\n");
	    }
	} catch (NotFoundException notFound) {}
	return tsBuffer.toString();
    }

    // standard static function; retries only after running out of memory
    protected static Usages New(Database theDataBase) { 
	int i = 0;
	while (i < 2) {
	    try {
	    	return new Usages(theDataBase);
	    } catch (Exception e) {
		Display.fatal("Usages.New",e);
	    } catch (OutOfMemoryError e) {
		Util.garbageCollector("Usages.New");
		i++;
	    } catch (Error e) {
		Display.fatal("Usages.New",e);
	    }
	}
	Display.fatal("Out of memory on Usages.New");
	return null;
    }

}
