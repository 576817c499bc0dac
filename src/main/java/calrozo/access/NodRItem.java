package calrozo.access;

import calrozo.util.Display;
import calrozo.util.Util;

/**
* Rule item.
*/

//=============================================================================
public class NodRItem implements Comparable {


  // Class and file infos

  public String               code;                               // Code
  public String               node;                               // Node
  public int                  order;                              // Order
  public String               host;                               // Host
  public int                  nbTries;                            // Number of tries
  public int                  delay;                              // Delay


// INIT ________________________________________________________________________

/**
* Constructor. Gets the rule description.
* @param theCode rule code
* @param theNode node code
* @param theOrder rule order
* @param theHost rule host
* @param theNbTries number of tries
* @param theDelay delay between tries
*/

//-----------------------------------------------------------------------------
  private NodRItem (String theCode,
                   String theNode,
                   int    theOrder,
                   String theHost,
                   int    theNbTries,
                   int    theDelay) {
//-----------------------------------------------------------------------------

    code  =     Util.StringNew (theCode);
    // A null node or host throws NullPointerException here, which New hands to Display.fatal.
    node  =     new String (theNode);
    order =     theOrder;
    host  =     new String (theHost);
    nbTries =   theNbTries;
    delay =     theDelay;

  }



// FUNCTIONS ___________________________________________________________________


/**
* Compares two rules by their codes.
* @param rhs rule to compare with
* @return comparison of the rule codes
*/

//-----------------------------------------------------------------------------
public int compareTo (Object rhs) {
//-----------------------------------------------------------------------------
  return this.code.compareTo (((NodRItem) rhs).code);
}



/**
* Conversion to a string. Retrieves the rule host.
* @return to string
*/

//-----------------------------------------------------------------------------
@Override
public String toString () {
//-----------------------------------------------------------------------------
  return this.host;
}



/**
* New item.
* @param theCode rule code
* @param theNode node code
* @param theOrder rule order
* @param theHost rule host
* @param theNbTries number of tries
* @param theDelay delay between tries
* @return new item
*/

//-----------------------------------------------------------------------------
protected static NodRItem New (String  theCode,
                               String  theNode,
                               int     theOrder,
                               String  theHost,
                               int     theNbTries,
                               int     theDelay) {
//-----------------------------------------------------------------------------

  int i = 0;

  // Only an out of memory error counts as a retry
  while (i < 2) {

    try {
      // At most two attempts; only an OutOfMemoryError, after Util.garbageCollector, leads to
      // another.
      return new NodRItem (theCode, theNode, theOrder, theHost, theNbTries, theDelay);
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
      Display.fatal ("NodUItem.New",e);
    }

  }

   Display.fatal ("Out of memory on NodUItem.New");

  // Returned only if Display.fatal returns.
  return null;

}



/**
* Garbage collection optimization.
*/

//-----------------------------------------------------------------------------
protected void clear () {
//-----------------------------------------------------------------------------

  this.code    = null;
  // With code nulled as well, compareTo throws NullPointerException afterwards, so the rule must
  // not be sorted or searched again.
  this.node    = null;
  this.host    = null;

}




}
