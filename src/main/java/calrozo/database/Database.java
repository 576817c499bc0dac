/*
 * Keeps the security base: twelve record collections created against this instance, a text format
 * for records, and access checks made against the cached Grid5K domain. Each record starts with a
 * header such as Domain: and is built from quoted strings and fields that end in a comma or
 * period. Text enters through addRecord, delRecord, updateRecord, reset or loadRules, where
 * scanDatabase splits it into typed records and each record is routed by its class to the matching
 * collection. Every path that can change the Grid5K domain re-reads the cached copy afterwards.
 * New builds an instance and seeds default records when the base is empty.
 */
package calrozo.database;

import calrozo.daemon.Daemon;
import calrozo.network.Config;
import calrozo.util.Display;
import calrozo.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Vector;

public class Database
{
    /**
     * One collection per record type; the constructor creates each with this instance, and the
     * other methods dispatch records to them by class.
     */
    public Accepts  accepts;
    public Bridges  bridges;
    public Domains  domains;
    public Keys     keys;
    public Nodes    nodes;
    public Opens    opens;
    public Owns     owns;
    public Padlocks padlocks;
    public Rejects  rejects;
    public Rules    rules;
    public Usages   usages;
    public Users    users;

    //---------------------------------------//
    // Local members                         //
    //---------------------------------------//

    /** Directory holding the database files */
    protected String baseDir;

    protected Daemon daemon;

    /** Forces the creation of a new security base */
    protected boolean reset;

    //---------------------------------------//
    // Local variables                       //
    //---------------------------------------//

               private Domain domain;
    /**
     * Shared by every instance and cleared at the start of each toString call.
     */
    private static StringBuffer    tsBuffer = new StringBuffer(512);

    /**
     * Builds the collections under theBaseDir plus the separator and database, then seeds the
     * default base when theReset is true or no domain record exists yet.
     */
    private Database(String theBaseDir, Daemon theDaemon, boolean theReset)
    {
        // Directories
        baseDir = Util.StringNew(theBaseDir + Config.getSep() + "database");
        daemon  = theDaemon;
        reset   = theReset;

        // A failure to create the directory is only reported; construction goes on with the
        // collections.
        try
        {
            (new File(baseDir)).mkdirs();
        }
        catch (Exception e) { Display.error("Building directories", e); }

        // Records
        domains  = Domains.New (this);
        bridges  = Bridges.New (this);
        nodes    = Nodes.New   (this);
        accepts  = Accepts.New (this);
        rejects  = Rejects.New (this);
        users    = Users.New   (this);
        keys     = Keys.New    (this);
        owns     = Owns.New    (this);
        padlocks = Padlocks.New(this);
        opens    = Opens.New   (this);
        rules    = Rules.New   (this);
        usages   = Usages.New  (this);

        // Resetting DataBase
        if (reset || (domains.recordCount() == 0))
        {
            try
            {
                Display.infoNoDate("\nCreating a new security base.\n");
                createRecords();
                Config.defaultDatabase(this);
            }
            catch (Exception e) { Display.fatal("Error creating new security base: " + e + "."); }
        }

        // Cached domain used by every canConnect and canExecute call; while it is null they all
        // return false. It is refreshed by reset, addRecord, delRecord and updateRecord.
        domain = domains.getDomain("Grid5K");
    }

    /**
     * Constructs with theReset false. An OutOfMemoryError triggers a garbage collection and
     * another attempt, counted by i, for at most two attempts; after the second the failure is
     * reported and theDatabase, still null, is returned.
     */
    public static Database New(String theBaseDir, Daemon theDaemon)
    {
        Database theDatabase = null;
        int i = 0;

        while (i < 2)
        try
        {
            theDatabase = new Database(theBaseDir, theDaemon, false);
            return theDatabase;
        }
        catch (Exception e) { Display.fatal("DataBase.New", e); }
        catch (OutOfMemoryError e) { Util.garbageCollector("DataBase.New"); i++; } /* retry */
        catch (Error e)  { Display.fatal("DataBase.New", e);}

        Display.fatal("Out of memory on DataBase.New");
        return theDatabase;
    }

    /**
     * Parses theRecord and adds it only when it yields exactly one record; otherwise, or for a
     * record class with no branch here, returns null. The result is whatever the collection's add
     * returns. Adding a Domain re-reads the cached Grid5K domain, since the new record may be that
     * domain.
     */
    public Object addRecord(String theRecord) throws AlreadyExistsException, IOException, LinkedRecordException
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append(theRecord);
        Vector vector = scanDatabase(buffer);
        buffer = null;

        if (vector.size() != 1) return null;
        Object record = vector.elementAt(0);
        vector = null;

        if (record instanceof Accept)  return accepts.add ((Accept)  record);
        if (record instanceof Bridge)  return bridges.add ((Bridge)  record);
        if (record instanceof Domain)  { Object added = domains.add ((Domain) record); domain = domains.getDomain("Grid5K"); return added; }
        if (record instanceof Key)     return keys.add    ((Key)     record);
        if (record instanceof Node)    return nodes.add   ((Node)    record);
        if (record instanceof Open)    return opens.add   ((Open)    record);
        if (record instanceof Own)     return owns.add    ((Own)     record);
        if (record instanceof Padlock) return padlocks.add((Padlock) record);
        if (record instanceof Reject)  return rejects.add ((Reject)  record);
        if (record instanceof Rule)    return rules.add   ((Rule)    record);
        if (record instanceof User)    return users.add   ((User)    record);

        return null;
    }

    /**
     * Decision order: no cached domain refuses, a Reject entry for hostName refuses, an Accept
     * entry admits, and otherwise the domain's acceptNodes flag decides. A host listed in both
     * lists is refused because rejects are checked first. Both lists are looked up under Grid5K.
     */
    public boolean canConnect(String hostName)
    {
        if (domain == null) return false;

        Reject reject = rejects.getReject("Grid5K", hostName);
        if (reject != null) return false;

        Accept accept = accepts.getAccept("Grid5K", hostName);
        if (accept != null) return true;

        return domain.acceptNodes;
    }

    /**
     * Succeeds only when domainName equals the cached domain's name and passWord matches its
     * password byte for byte in UTF-8.
     */
    public boolean canExecute(String domainName, String passWord)
    {
        if (domain == null) return false;

        if (!domain.name.equals(domainName)) return false;
        if (passWord == null) return false;
        // MessageDigest.isEqual takes a time that does not depend on where the first differing
        // byte lies.
        if (!MessageDigest.isEqual(domain.password.getBytes(StandardCharsets.UTF_8),
                                   passWord.getBytes(StandardCharsets.UTF_8))) return false;

        return true;
    }

    /**
     * Decides whether userName on hostName may use the padlock named theAction. After the
     * connection check, unknown users are governed by the domain and node acceptUsers flags and
     * unauthorized users are refused. Known users pass when the padlock is missing, public or
     * owned by them; otherwise their keys must hold an open Open for it.
     */
    public boolean canExecute(String domainName, String hostName, String userName, String theAction)
    {
        boolean acceptUser   = true;
        boolean explicitOpen = false;

        User   user;
        Node   node;
        Open   theOpen;
        Key    theKey;
        Vector theOpens;
        Vector theKeys;

        if (domain == null) return false;
        // A host refused by canConnect can run nothing, whatever the user's keys.
        if (!canConnect(hostName)) return false;

        node = nodes.getNode(hostName, domainName);
        // With no Node record the node counts as accepting users, so only the domain flag matters.
        if (node != null) acceptUser = node.acceptUsers;

        user = users.getUser(userName, hostName, domainName);
        // An action with no padlock record is refused outright when the domain does not accept
        // implicit padlocks, so later steps can assume a padlock exists or acceptPadlocks is true.
        Padlock padlock = padlocks.getPadlock(theAction, "Grid5K");

        // Unknown padlock and domain refusing implicit ones ?
        if ((padlock == null) && !domain.acceptPadlocks) return false;

        // If unknown user
        if (user == null)
        // then check domain/node options
        {
            // Example: with acceptUsers true on both the domain and the node, a public padlock
            // gives true and a non-public one gives false. No padlock record gives true, because
            // acceptPadlocks must already be true to reach this point.
            if (domain.acceptUsers && acceptUser)
            // If acceptUsers is set, public padlocks become non closed ones
            // and the others remain implicitly forbidden
            {
                if (padlock == null) return domain.acceptPadlocks;
                return padlock.isPublic;
            }
            else return false;
        }

        // If it's an unauthorized User
        if (!user.authorized) return false;

        // Here, User is a known and authorized one. Checking padlock.
        if (padlock == null) return true;
        // Anyone else is checked against every Open reachable through the keys they own.
        if (!user.code.equals(padlock.owner) && !padlock.isPublic)
        {
            // Search in User's owned keys about the padlock
            theKeys = users.getOwnedKeys(User.code(userName, Node.code(hostName, domainName)));

            // A single matching Open that is closed refuses at once, even if another key opens the
            // same padlock. Example: one key whose Open is open and another whose Open is closed
            // give false whichever is scanned first. With no matching Open at all, explicitOpen
            // stays false and access is refused.
            for (int i=0; i<theKeys.size(); i++)
            {
                theKey  = (Key) theKeys.elementAt(i);
                theOpens = keys.getOpens(theKey.code);

                for (int j=0; j<theOpens.size(); j++)
                {
                    theOpen = (Open) theOpens.elementAt(j);
                    if (theOpen.padlock.equals(Padlock.code(theAction, domainName)))
                    {
                        if (!theOpen.isOpen) return false;
                        else explicitOpen = true;
                    }
                }
            }
            return explicitOpen;
        }
        return true;
    }

    /**
     * Parses theRecord and removes it when it yields exactly one record. Returns false for any
     * other count, or when the collection's remove throws; a record class with no branch here
     * still returns true. Removing a Domain re-reads the cached domain.
     */
    public boolean delRecord(String theRecord)
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append(theRecord);
        Vector vector = scanDatabase(buffer);
        buffer = null;

        if (vector.size() != 1) return false;
        Object record = vector.elementAt(0);
        vector = null;

        try
        {
            if (record instanceof Accept)       accepts  .remove ((Accept)  record);
            else if (record instanceof Bridge)  bridges  .remove ((Bridge)  record);
            else if (record instanceof Domain)  { domains.remove ((Domain) record); domain = domains.getDomain("Grid5K"); }
            else if (record instanceof Key)     keys     .remove ((Key)     record);
            else if (record instanceof Node)    nodes    .remove ((Node)    record);
            else if (record instanceof Open)    opens    .remove ((Open)    record);
            else if (record instanceof Own)     owns     .remove ((Own)     record);
            else if (record instanceof Padlock) padlocks .remove ((Padlock) record);
            else if (record instanceof Reject)  rejects  .remove ((Reject)  record);
            else if (record instanceof Rule)    rules    .remove ((Rule)    record);
            else if (record instanceof User)    users    .remove ((User)    record);

            return true;
        }
        catch (Exception e) { return false; }
    }

    /**
     * Replaces all rules with the Rule records found in fileName; records of other types in the
     * file are ignored.
     */
    public void loadRules(String fileName)
    {
        FileInputStream is;
        byte []         buffer = null;

        Display.infoNoDate("Loading rules in file '" + fileName + "'");

        try
        {
            is = new FileInputStream(fileName);
            buffer = new byte[is.available()]; is.read(buffer);
            is.close();
        }
        catch (Exception e) { Display.fatal("Error reading file '" + fileName + "'"); }

        try
        {
            // Rules are cleared before parsing, so a file that yields no Rule records leaves the
            // rule collection empty.
            rules.reset();
            Vector records = scanDatabase(new String(buffer));
            for (int i=0; i<records.size(); i++)
            {
                if (records.elementAt(i) instanceof Rule) rules.add((Rule) records.elementAt(i));
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Expects a node name and a port. It builds a base with reset set under nodes and the
     * node_port directory in the Calrozo home, so the default records are recreated, then prints
     * the whole base in text form.
     */
    public static void main(String[] args)
    {
        if (args.length != 2) Display.fatal("Syntaxe : java Database <noeud> <port>");

        try
        {
            Database database = new Database(Config.getCalrozoHome() + Config.getSep() + "nodes" + Config.getSep() + args[0] + "_" + args[1] + Config.getSep(), null, true);
            Config.defaultDatabase(database);
            System.out.println("================================================");
            System.out.print(database);
        }
        catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Rebuilds every collection except usages from string. The cached domain is nulled first, so
     * access checks made during loading refuse. It is re-read at the end even if loading stopped
     * on an exception. Usage records are skipped and unknown objects are printed to standard
     * error.
     */
    public void reset(String string) throws IOException
    {
        // Collections are cleared in the reverse of their creation order in the constructor, with
        // domains last.
        rules.reset();
        opens.reset();
        padlocks.reset();
        owns.reset();
        keys.reset();
        users.reset();
        rejects.reset();
        accepts.reset();
        nodes.reset();
        bridges.reset();
        domains.reset();

        this.domain = null;

        Vector records = scanDatabase(string);
        try
        {
            for(int i = 0; i< records.size(); i++)
            {
                if (records.elementAt(i) instanceof Accept)       accepts.add((Accept)  records.elementAt(i));
                else if (records.elementAt(i) instanceof Bridge)  bridges.add((Bridge)  records.elementAt(i));
                else if (records.elementAt(i) instanceof Domain)  domains.add((Domain)  records.elementAt(i));
                else if (records.elementAt(i) instanceof Key)     keys.add   ((Key)     records.elementAt(i));
                else if (records.elementAt(i) instanceof Node)    nodes.add  ((Node)    records.elementAt(i));
                else if (records.elementAt(i) instanceof Open)    opens.add  ((Open)    records.elementAt(i));
                else if (records.elementAt(i) instanceof Own)     owns.add   ((Own)     records.elementAt(i));
                else if (records.elementAt(i) instanceof Padlock) padlocks.add((Padlock)records.elementAt(i));
                else if (records.elementAt(i) instanceof Reject)  rejects.add((Reject)  records.elementAt(i));
                else if (records.elementAt(i) instanceof Rule)    rules.add((Rule)  records.elementAt(i));
                else if (records.elementAt(i) instanceof User)    users.add((User)  records.elementAt(i));
                else if (records.elementAt(i) instanceof Usage);
                else System.err.println(records.elementAt(i));
            }
        }
        catch (Exception e) { e.printStackTrace(); }
        this.domain = domains.getDomain("Grid5K");
    }

    /**
     * Wraps the text in a new buffer, so the caller's string is left as it is.
     */
    public static Vector scanDatabase(String theDatabase)
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append(theDatabase);
        Vector vector = scanDatabase(buffer);
        buffer = null;

        return vector;
    }

    /**
     * Consumes theDatabase from the front, one header and record at a time, and returns the parsed
     * records in input order. A record whose scan returns null, or whose header is not one of
     * those listed, adds nothing. Parsing stops once no ':' remains. Example: two Domain records
     * on separate lines yield a Vector of two Domain objects.
     */
    public static Vector scanDatabase(StringBuffer theDatabase)
    {
        Object record; Vector vector = Util.VectorNew();

        for (String header = readHeader(theDatabase);
                    header != null;
                    header = readHeader(theDatabase))
        {
            record = null;

            if (header.equals("Accept:"))  record = Accept .scan(theDatabase);
            if (header.equals("Bridge:"))  record = Bridge .scan(theDatabase);
            if (header.equals("Domain:"))  record = Domain .scan(theDatabase);
            if (header.equals("Key:"))     record = Key    .scan(theDatabase);
            if (header.equals("Node:"))    record = Node   .scan(theDatabase);
            if (header.equals("Open:"))    record = Open   .scan(theDatabase);
            if (header.equals("Own:"))     record = Own    .scan(theDatabase);
            if (header.equals("Padlock:")) record = Padlock.scan(theDatabase);
            if (header.equals("Reject:"))  record = Reject .scan(theDatabase);
            if (header.equals("Rule:"))    record = Rule   .scan(theDatabase);
            if (header.equals("User:"))    record = User   .scan(theDatabase);

            if (record != null) vector.add(record);
        }

        return vector;
    }

    /**
     * Parses only the first record of theRecord; anything after it is ignored.
     */
    public static Object scanRecord(String theRecord)
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append(theRecord);
        Object object = scanRecord(buffer);
        buffer = null;

        return object;
    }

    /**
     * Returns null when the buffer holds no header or the header is not one of the record types
     * listed; otherwise the buffer is left just past the consumed record.
     */
    public static Object scanRecord(StringBuffer theRecord)
    {
        String header = readHeader(theRecord);

        if (header == null) return null;

        if (header.equals("Accept:"))  return Accept .scan(theRecord);
        if (header.equals("Bridge:"))  return Bridge .scan(theRecord);
        if (header.equals("Domain:"))  return Domain .scan(theRecord);
        if (header.equals("Key:"))     return Key    .scan(theRecord);
        if (header.equals("Node:"))    return Node   .scan(theRecord);
        if (header.equals("Open:"))    return Open   .scan(theRecord);
        if (header.equals("Own:"))     return Own    .scan(theRecord);
        if (header.equals("Padlock:")) return Padlock.scan(theRecord);
        if (header.equals("Reject:"))  return Reject .scan(theRecord);
        if (header.equals("Rule:"))    return Rule   .scan(theRecord);
        if (header.equals("User:"))    return User   .scan(theRecord);

        return null;
    }

    /**
     * Concatenates each collection's text form, domains first and usages last.
     */
    public synchronized String toString()
    {
        tsBuffer.setLength(0);
        tsBuffer.append(domains);
        tsBuffer.append(bridges);
        tsBuffer.append(nodes);
        tsBuffer.append(accepts);
        tsBuffer.append(rejects);
        tsBuffer.append(users);
        tsBuffer.append(keys);
        tsBuffer.append(owns);
        tsBuffer.append(padlocks);
        tsBuffer.append(opens);
        tsBuffer.append(rules);
        tsBuffer.append(usages);
        return tsBuffer.toString();
    }

    /**
     * Applies an update only for Domain, Key, Node, Open, Padlock, Rule and User records; any
     * other single record returns true without a change. A count other than one, or an exception
     * from update, gives false. The cache is re-read only when the updated domain is Grid5K.
     */
    public boolean updateRecord(String theRecord)
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append(theRecord);
        Vector vector = scanDatabase(buffer);
        buffer = null;

        if (vector.size() != 1) return false;
        Object record = vector.elementAt(0);
        vector = null;

        try
        {
            if (record instanceof Domain)
            {
                domains.update((Domain)  record);
                if (((Domain)record).name.equals("Grid5K")) domain = domains.getDomain("Grid5K");
            }
            else if (record instanceof Key)     keys     . update((Key)     record);
            else if (record instanceof Node)    nodes    . update((Node)    record);
            else if (record instanceof Open)    opens    . update((Open)    record);
            else if (record instanceof Padlock) padlocks . update((Padlock) record);
            else if (record instanceof Rule)    rules    . update((Rule)    record);
            else if (record instanceof User)    users    . update((User)    record);

            return true;
        }
        catch (Exception e) { return false; }
    }

    /**
     * Reads the field up to the first ',' or '.', and consumes that delimiter. Only the exact text
     * true gives true. Example: true,false. returns true and leaves false. behind. With no
     * delimiter the buffer is left as it is and false is returned.
     */
    protected static boolean readBoolean(StringBuffer buffer)
    {
        int i = 0;
        String string;

        for ( i=0;
             (i < buffer.length())
          && (buffer.charAt(i) != ',')
          && (buffer.charAt(i) != '.');
              i++);
        if (i == buffer.length()) return false;

        string = buffer.substring(0, i);
        buffer.delete(0, i+1);

        if (string.equals("true")) return true; else return false;
    }

    /**
     * Same field rule as readBoolean; an empty or non-numeric field, or a missing delimiter, gives
     * 0. Example: for 42,x the result is 42 and x remains.
     */
    protected static int readInt(StringBuffer buffer)
    {
        int i = 0;
        String string;

        for ( i=0;
             (i < buffer.length())
          && (buffer.charAt(i) != ',')
          && (buffer.charAt(i) != '.');
              i++);
        if (i == buffer.length()) return 0;

        string = buffer.substring(0, i);
        buffer.delete(0, i+1);

        try
        {
            return Integer.parseInt(string);
        }
        catch (Exception e) { return 0; }
    }

    /**
     * Like readInt but parsed as a long, giving 0 for a missing delimiter or a bad number.
     */
    protected static long readLong(StringBuffer buffer)
    {
        int i = 0;
        String string;

        for ( i=0;
             (i < buffer.length())
          && (buffer.charAt(i) != ',')
          && (buffer.charAt(i) != '.');
              i++);
        if (i == buffer.length()) return 0;

        string = buffer.substring(0, i);
        buffer.delete(0, i+1);

        try
        {
            return Long.parseLong(string);
        }
        catch (Exception e) { return 0; }
    }

    /**
     * Expects the buffer to start with a double quote and returns the text up to the next double
     * quote, so a value cannot contain a quote. It deletes the closing quote and one character
     * after it, the field delimiter. Example: "abc",x returns abc and leaves x. It returns null,
     * with the buffer untouched, when either quote is missing.
     */
    protected static String readString(StringBuffer buffer)
    {
        int i = 1; String string;

        if (  (buffer.length() == 0)
           || (buffer.charAt(0) != '"')
           ) return null;

        for (i=1; (i < buffer.length()) && (buffer.charAt(i) != '"'); i++);
        if (i == buffer.length()) return null;

        string = buffer.substring(1, i);
        buffer.delete(0, i+2);

        return string;
    }

    /**
     * Seeds the Grid5K domain with five true flags, three keys (Master, User, Guest) and nine
     * padlocks, each linked to keys by Open records. Master gets a true flag on every padlock.
     * Guest gets an entry on every padlock, true only for List and Observer. User gets a true
     * entry on six padlocks and none on Admin, Instance and Result.
     */
    private void createRecords() throws Exception
    {
        Key      kM;
        Key      kU;
        Key      kG;
        Padlock  p;
        String   n = "Grid5K";

        domains.add(n, true, true, true, true, true, "Grid5K");
        kM = keys.add("Master", n, "Gestionnaire du domaine");
        kU = keys.add("User"  , n, "Utilisateur standard");
        kG = keys.add("Guest" , n, "Simple invite");

        p  = padlocks.add("Admin"   , n, true, "", false, false, "Administration de la communaute");
                  opens.add(kM.code, p.code, true);
                  opens.add(kG.code, p.code, false);

        p  = padlocks.add("Consumer", n, true, "", true, false, "Branchement de 'Consumer'");
                  opens.add(kM.code, p.code, true);
                  opens.add(kG.code, p.code, false);
                  opens.add(kU.code, p.code, true);

        p  = padlocks.add("Global"  , n, true, "", true, false, "Branchement de 'Distributed' ou 'Centralized'");
                  opens.add(kM.code, p.code, true);
                  opens.add(kG.code, p.code, false);
                  opens.add(kU.code, p.code, true);

        p  = padlocks.add("Instance", n, true, "", false, false, "Gestion des instances");
                  opens.add(kM.code, p.code, true);
                  opens.add(kG.code, p.code, false);

        p  = padlocks.add("List"    , n, true, "", true, false, "Listage des producteurs et des modeles");
                  opens.add(kM.code, p.code, true);
                  opens.add(kG.code, p.code, true);
                  opens.add(kU.code, p.code, true);

        p  = padlocks.add("Observer", n, true, "", true, false, "Observation de la communaute");
                  opens.add(kM.code, p.code, true);
                  opens.add(kG.code, p.code, true);
                  opens.add(kU.code, p.code, true);

        p  = padlocks.add("Priority", n, true, "", true, false, "Changement de priorite des instances");
                  opens.add(kM.code, p.code, true);
                  opens.add(kG.code, p.code, false);
                  opens.add(kU.code, p.code, true);

        p  = padlocks.add("Result"  , n, true, "", false, false, "Consultation des resultats");
                  opens.add(kM.code, p.code, true);
                  opens.add(kG.code, p.code, false);

        p  = padlocks.add("Template", n, true, "", true, false, "Declaration de modeles");
                  opens.add(kM.code, p.code, true);
                  opens.add(kG.code, p.code, false);
                  opens.add(kU.code, p.code, true);

    }

    /**
     * Skips leading newlines only, then returns and removes the text up to and including the first
     * ':', for example Domain:. Returns null when no ':' is left, which ends scanDatabase's loop.
     */
    private static String readHeader(StringBuffer buffer)
    {
        int i = 0;
        String string;

        while ((buffer.length() > 0) && (buffer.charAt(0) == '\n')) buffer.deleteCharAt(0);

        for ( i=0;
             (i < buffer.length()) && (buffer.charAt(i) != ':');
              i++);
        if (i == buffer.length()) return null;

        string = buffer.substring(0, i+1);
        buffer.delete(0, i+1);

        return string;
    }
}
