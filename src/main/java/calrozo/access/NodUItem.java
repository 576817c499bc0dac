package calrozo.access;

import calrozo.util.Display;
import calrozo.util.Util;

/**
* User item of a node.
*/

//=============================================================================
public class NodUItem implements Comparable {


  // Class and file infos

  public String               code;                               // Code
  public String               name;                               // Name
  /**
   * Shown in the user table as 1 or 0.
   */
  public boolean              authorized;                         // Selection



// INIT ________________________________________________________________________

/**
* Constructor. Gets the user description.
* @param theCode user code
* @param theName user name
* @param theAuthorized selection
*/

//-----------------------------------------------------------------------------
  private NodUItem (String  theCode,
                    String  theName,
                    boolean theAuthorized) {
//-----------------------------------------------------------------------------

    code =            Util.StringNew (theCode);
    name =            Util.StringNew (theName);
    authorized =      theAuthorized;

  }



// FUNCTIONS ___________________________________________________________________


/**
* Compares two users by their codes.
* @param rhs user to compare with
* @return comparison of the user codes
*/

//-----------------------------------------------------------------------------
  public int compareTo (Object rhs) {
//-----------------------------------------------------------------------------

    return code.compareTo (((NodUItem) rhs).code);

  }



/**
* Conversion to a string. Retrieves the user name.
* @return to string
*/

//-----------------------------------------------------------------------------
  @Override
public String toString () {
//-----------------------------------------------------------------------------

    return name;

  }



/**
* New item.
* @param theCode user code
* @param theName user name
* @param theAuthorized selection
* @return new item
*/

//-----------------------------------------------------------------------------
  protected static NodUItem New (String  theCode,
                                 String  theName,
                                 boolean theAuthorized) {
//-----------------------------------------------------------------------------

    int i = 0;

    // Only an out of memory error counts as a retry
    while (i < 2)

      try {
        // At most two attempts; only an OutOfMemoryError, after Util.garbageCollector, leads to
        // another. Other failures go to Display.fatal.
        return new NodUItem (theCode, theName, theAuthorized);
      }

      catch (Exception e) {
        Display.fatal ("NodUItem.New", e);
      }

      catch (OutOfMemoryError e) {
        // Caught before Error, its superclass, as Java requires for this clause to be reachable.
        Util.garbageCollector ("NodUItem.New");
        i++;
      }

      catch (Error e) {
        Display.fatal ("NodUItem.New", e);
      }

    Display.fatal ("Out of memory on NodUItem.New");

    // Returned only if Display.fatal returns; callers then get null.
    return null;

  }



/**
* Memory optimization.
*/

//-----------------------------------------------------------------------------
  protected void clear () {
//-----------------------------------------------------------------------------

    code = null;
    // compareTo throws NullPointerException afterwards, so the user must not be sorted or searched
    // again.
    name = null;

  }



}
