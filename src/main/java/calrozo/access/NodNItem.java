package calrozo.access;

import calrozo.util.Display;
import calrozo.util.Util;

import java.util.Vector;

/**
* Node item.
*/

//=============================================================================
public class NodNItem implements Comparable {


  // Class and file infos

  public String               code;                               // Code
  public String               name;                               // Name
  public String               domain;                             // Domain
  public boolean              acceptUsers;                        // User
  public boolean              acceptGlobal;                       // Global
  public boolean              acceptLocal;                        // Local
  public String               alias;                              // Alias
  public int                  order;                              // Order
  public Vector               rules;                              // Rules
  public Vector               users;                              // Users



// INIT ________________________________________________________________________

/**
* Constructor. Gets the node description.
* @param theCode node code
* @param theName node name
* @param theDomain node domain
* @param theAcceptUsers first level of restriction
* @param theAcceptGlobal second level of restriction
* @param theAcceptLocal third level of restriction
* @param theAlias alias
* @param theOrder order
*/

//-----------------------------------------------------------------------------
private NodNItem (String  theCode,
                  String  theName,
                  String  theDomain,
                  boolean theAcceptUsers,
                  boolean theAcceptGlobal,
                  boolean theAcceptLocal,
                  String  theAlias,
                  int     theOrder) {
//-----------------------------------------------------------------------------
  code =            Util.StringNew (theCode);
  name =            Util.StringNew (theName);
  domain =          Util.StringNew (theDomain);
  acceptUsers =     theAcceptUsers;
  acceptGlobal =    theAcceptGlobal;
  acceptLocal =     theAcceptLocal;
  rules =           Util.VectorNew ();
  users =           Util.VectorNew ();
  // Unlike the fields above, a null alias makes this throw NullPointerException, which New catches
  // as an Exception and passes to Display.fatal.
  alias =           new String (theAlias);
  order =           theOrder;

}



// FUNCTIONS ___________________________________________________________________


/**
* Compares two nodes by their names.
* @param rhs node to compare with
* @return comparison of the node names
*/

//-----------------------------------------------------------------------------
public int compareTo (Object rhs) {
//-----------------------------------------------------------------------------
  return name.compareTo (((NodNItem) rhs).name);

}



/**
* Converts to a string. Retrieves the node name.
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
* @param theCode node code
* @param theName node name
* @param theDomain node domain
* @param theAcceptUsers first level of restriction
* @param theAcceptGlobal second level of restriction
* @param theAcceptLocal third level of restriction
* @param theAlias alias
* @param theOrder order
* @return new item
*/

//-----------------------------------------------------------------------------
  protected static NodNItem New (String  theCode,
                                 String  theName,
                                 String  theDomain,
                                 boolean theAcceptUsers,
                                 boolean theAcceptGlobal,
                                 boolean theAcceptLocal,
                                 String  theAlias,
                                 int     theOrder) {
//-----------------------------------------------------------------------------

    int i = 0;

    // Only an out of memory error counts as a retry
    while (i < 2)

      try {
        // At most two attempts. Only an OutOfMemoryError increments i, after Util.garbageCollector
        // has tried to free memory; any other failure goes straight to Display.fatal.
        return new NodNItem (theCode, theName, theDomain, theAcceptUsers,
                             theAcceptGlobal, theAcceptLocal, theAlias, theOrder);
      }

      catch (Exception e) {
        Display.fatal ("NodNItem.New", e);
      }

      catch (OutOfMemoryError e) {
        // OutOfMemoryError must be caught before Error, its superclass, or Java rejects this
        // clause as unreachable.
        Util.garbageCollector ("NodNItem.New");
        i++;
      }

      catch (Error e) {
        Display.fatal ("NodNItem.New",e);
      }

    // Reached after the second OutOfMemoryError.
    Display.fatal ("Out of memory on NodNItem.New");

    // Returned only if Display.fatal returns; callers then get null instead of an item.
    return null;

  }



/**
* Add a rule to the node.
* @param rule rule to add
*/

//-----------------------------------------------------------------------------
protected void addRule (NodRItem rule) {
//-----------------------------------------------------------------------------

  int i;

  // Linear scan to the first rule whose order is not less than the new one, keeping rules ascending
  // by order, as delRule and getRule bisect. An equal order goes in front of the existing ones.
  // Example: orders 1, 3 plus 2 gives index 1.
  for (i = 0; (i < rules.size ()) && (((NodRItem) rules.elementAt (i)).order < rule.order); i++);
  rules.add (i, rule);

}



/**
* Add a user to the node.
* @param user user to add
*/

//-----------------------------------------------------------------------------
protected void addUser (NodUItem user) {
//-----------------------------------------------------------------------------

  int i;

  // Same ordering for users, ascending by code, which the bisection in delUser and getUser relies
  // on.
  for (i = 0; (i < users.size ()) && (((NodUItem) users.elementAt (i)).code.compareTo (user.code) < 0); i++);
  users.add (i, user);

}



/**
* Garbage collection optimization.
*/

//-----------------------------------------------------------------------------
protected void clear () {
//-----------------------------------------------------------------------------

  code = null;
  // The item is unusable afterwards: every method that touches rules or users would throw
  // NullPointerException.
  domain = null;
  name = null;
  rules.clear ();
  rules = null;
  users.clear ();
  users = null;

}



/**
* Delete a rule from the node.
* <p>
* Uses a binary search.
* @param theOrder order of the rule to delete
*/

//-----------------------------------------------------------------------------
protected void delRule (int theOrder) {
//-----------------------------------------------------------------------------

  int b;                                                        // Beginning
  int e;                                                        // End
  int m;                                                        // Middle
  NodRItem rule;                                                // Item



  // The bisection below assumes rules is ascending by order. With any other order a present rule
  // may be missed, and then nothing is removed.
  b = 0;
  if (rules.size () == b)
    return;

  rule = (NodRItem) rules.elementAt (b);
  if (rule.order == theOrder) {
    // Only the first match found is removed; other rules with the same order stay.
    rules.remove (b);
    return;
  }

  // Both ends are tested first so that b and e always point at rules already known not to match.
  // The loop then only looks strictly between them.
  e = rules.size () - 1;
  rule = (NodRItem) rules.elementAt (e);
  if (rule.order == theOrder) {
    rules.remove (e);
    return;
  }

  while (b < e) {

    m = (b + e) / 2;

    rule = (NodRItem) rules.elementAt (m);
    if (rule.order == theOrder) {
      rules.remove (m);
      return;
    }

    // Once e is b + 1, m equals b and nothing is left between the bounds. Without this return, b =
    // m would not move and the loop would never end. Example: b = 3, e = 4 gives m = 3.
    if (b == m) return;

    // The bounds move to m, not past it, which keeps both ends checked non-matches.
    if (rule.order < theOrder) b = m;
    else e = m;

  }

}



/**
* Delete a user from the node.
* <p>
* Uses a binary search.
* @param theName name of the user to delete
*/

//-----------------------------------------------------------------------------
protected void delUser (String theName) {
//-----------------------------------------------------------------------------

  int b;                                                        // Beginning
  int e;                                                        // End
  int m;                                                        // Middle
  NodUItem user;                                                // Item



  // theName is compared with the user code, the key addUser sorts by; the search relies on that
  // ascending order.
  b = 0;
  if (users.size () == b)
    return;

  user = (NodUItem) users.elementAt (b);
  if (user.code.equals (theName)) {
    users.remove (b);
    return;
  }

  e = users.size () - 1;
  user = (NodUItem) users.elementAt (e);
  if (user.code.equals (theName)) {
    users.remove (e);
    return;
  }

  while (b < e) {

    m = (b + e) / 2;

    user = (NodUItem) users.elementAt (m);
    if (user.code.equals (theName)) {
      users.remove (m);
      return;
    }

    // Adjacent bounds mean no user has that code, as in delRule.
    if (b == m) return;

    if (user.code.compareTo (theName) < 0) b = m;
    else e = m;

  }

}



/**
* Retrieve a rule of the node.
* <p>
* Uses a binary search.
* @param theOrder order of the rule to get
* @return rule corresponding to the order, or null if not found
*/

//-----------------------------------------------------------------------------
protected NodRItem getRule (int theOrder) {
//-----------------------------------------------------------------------------

  int b;                                                        // Beginning
  int e;                                                        // End
  int m;                                                        // Middle
  NodRItem rule;                                                // Item



  // Same search as delRule, but it returns the rule. The result is null when the list is empty or
  // no rule has that order.
  b = 0;
  if (rules.size () == b)
    return null;

  rule = (NodRItem) rules.elementAt (b);
  if (rule.order == theOrder)
    return rule;

  e = rules.size () - 1;
  rule = (NodRItem) rules.elementAt (e);
  if (rule.order == theOrder)
    return rule;

  while (b < e) {

    m = (b + e) / 2;

    rule = (NodRItem) rules.elementAt (m);
    if (rule.order == theOrder)
      return rule;

    if (b == m) return null;

    if (rule.order < theOrder) b = m;
    else e = m;

  }

  // Reached when the list holds one non-matching rule: e is then 0 and the loop does not run.
  return null;

}



/**
* Get a user of the node.
* <p>
* Uses a binary search.
* @param theName name of the user to get
* @return user, or null if not found
*/

//-----------------------------------------------------------------------------
protected NodUItem getUser (String theName) {
//-----------------------------------------------------------------------------

  int b;                                                        // Beginning
  int e;                                                        // End
  int m;                                                        // Middle
  NodUItem user;                                                // Item



  // Same search as delUser; null when the list is empty or no user has that code.
  b = 0;
  if (users.size () == b)
    return null;

  user = (NodUItem) users.elementAt (b);
  if (user.code.equals (theName))
    return user;

  e = users.size () - 1;
  user = (NodUItem) users.elementAt (e);
  if (user.code.equals (theName))
    return user;

  while (b < e) {

    m = (b + e) / 2;

    user = (NodUItem) users.elementAt (m);
    if (user.code.equals (theName))
      return user;

    if (b == m) return null;

    if (user.code.compareTo (theName) < 0) b = m;
    else e = m;

  }

  return null;

}



}
