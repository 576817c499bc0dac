/*
 * Holds one domain's name, system and acceptance flags and password. It writes them as a Domain:
 * text record and parses the same layout back with the field readers in Database.
 */
package calrozo.database;

import java.io.Serializable;

public class Domain implements Serializable
{
    public boolean  acceptDomains;
    public boolean  acceptNodes;
    public boolean  acceptPadlocks;
    public boolean  acceptUsers;
    public String   code;
    public boolean  isSystem;
    public String   name;
    public String   password;

    /**
     * Both code and name are set from theName, so a domain's key is its name.
     */
    public Domain(String theName, boolean theIsSystem, boolean theAcceptDomains, boolean theAcceptNodes,
                  boolean theAcceptUsers, boolean theAcceptPadlocks, String thePassword)
    {
        code           = new String(theName);
        name           = new String(theName);
        isSystem       = theIsSystem;
        acceptDomains  = theAcceptDomains;
        acceptNodes    = theAcceptNodes;
        acceptUsers    = theAcceptUsers;
        acceptPadlocks = theAcceptPadlocks;
        password       = thePassword;
    }

    public static String code(String theName)
    {
        return new String(theName);
    }

    /**
     * Layout: the name quoted, five booleans each ended by a comma, and the password quoted and
     * ended by a period. Example: Domain:"A",false,true,true,true,true,"p".
     */
    public String toString()
    {
        String string = "Domain:";
        string += "\""  + name  + "\",";
        string += isSystem + ",";
        string += acceptDomains + ",";
        string += acceptNodes + ",";
        string += acceptUsers + ",";
        string += acceptPadlocks + ",";
        string += "\"" + password + "\".";
        return string;
    }

    /**
     * Reads the fields in the order toString writes them, after the header has been consumed.
     * Returns null if the name or password is not quoted; a missing boolean reads as false.
     */
    protected static Domain scan(StringBuffer buffer)
    {
        String  name;
        boolean isSystem       = false;
        boolean acceptDomains  = false;
        boolean acceptNodes    = false;
        boolean acceptUsers    = false;
        boolean acceptPadlocks = false;
        String  password;

        name = Database.readString(buffer);
        if (name == null) return null;

        isSystem       = Database.readBoolean(buffer);
        acceptDomains  = Database.readBoolean(buffer);
        acceptNodes    = Database.readBoolean(buffer);
        acceptUsers    = Database.readBoolean(buffer);
        acceptPadlocks = Database.readBoolean(buffer);

        password = Database.readString(buffer);
        if (password == null) return null;

        return new Domain(name, isSystem, acceptDomains, acceptNodes, acceptUsers, acceptPadlocks, password);
    }
}
