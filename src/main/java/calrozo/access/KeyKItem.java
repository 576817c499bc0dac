/*
 * Holds one access key (code, name, domain and description) together with its KeyOItem entries in
 * the opens vector. Keys compare by name, but opens is kept in ascending padlock order by addOpen,
 * which lets getOpen and delOpen bisect it. Instances come from New, which retries construction
 * after an out-of-memory error.
 */
package calrozo.access;

import calrozo.util.Display;
import calrozo.util.Util;

import java.util.Vector;

public class KeyKItem implements Comparable
{
  public String code;
  public String description;
  public String domain;
  public String name;
  public Vector opens;

  private KeyKItem(final String code
                  ,final String name
                  ,final String domain
                  ,final String description
                  )
  {
    super();

    this.code        = Util.StringNew(code);
    this.name        = Util.StringNew(name);
    this.domain      = Util.StringNew(domain);
    this.description = Util.StringNew(description);

    this.opens       = Util.VectorNew();
  }

  public int compareTo(final Object rhs)
  {
    return(this.name.compareTo(((KeyKItem)rhs).name));
  }

  public String toString()
  {
    return(this.name);
  }

  protected static KeyKItem New(final String code
                               ,final String name
                               ,final String domain
                               ,final String description
                               )
  {
    // An OutOfMemoryError runs Util.garbageCollector and allows one more attempt; a second one
    // leaves the loop, reports a fatal error and returns null. Other throwables go straight to
    // Display.fatal.
    for (int i=0;;)
    {
      try
      {
        return(new KeyKItem(code, name, domain, description));
      }
      catch(final Exception exception)
      {
        Display.fatal("KeyKItem.New", exception);
      }
      catch(final OutOfMemoryError error)
      {
        Util.garbageCollector("KeyKItem.New");
        i++;
        if (i >= 2) break;
      }
      catch(final Error error)
      {
        Display.fatal("KeyKItem.New", error);
      }
    }

    Display.fatal("Out of memory on KeyKItem.New");
    return(null);
  }

  protected void addOpen(final KeyOItem keyOItem)
  {
    int i;

    // Scans to the first entry whose padlock is not smaller and inserts there, so the order stays
    // ascending and an equal padlock lands before existing ones.
    for (i=0;
         i < this.opens.size()
      && ((KeyOItem)this.opens.elementAt(i)).padlock.compareTo(keyOItem.padlock) < 0;
         i++) ;

    this.opens.add(i, keyOItem);
  }

  /**
   * Afterwards opens is null, so addOpen, getOpen and delOpen can no longer run on this item.
   */
  protected void clear()
  {
    this.code        = null;
    this.description = null;
    this.domain      = null;
    this.name        = null;
    this.opens.clear();
    this.opens       = null;
  }

  protected void delOpen(final String padlock)
  {
    int b, e, m;
    KeyOItem keyOItem;

         // The two ends are tested first so the loop can assume neither b nor e matches. It halves
         // the gap until b and e are adjacent; then m equals b and the padlock is absent.
         b =      0;
    if (this.opens.size() == 0) return;
    keyOItem                 = (KeyOItem)this.opens.elementAt(b);
    if (keyOItem.padlock.equals(padlock))
    {
      this.opens.remove(b);
      return;
    }

         e = this.opens.size() - 1;
    keyOItem                 = (KeyOItem)this.opens.elementAt(e);
    if (keyOItem.padlock.equals(padlock))
    {
      this.opens.remove(e);
      return;
    }

    for (;;)
    {
         m = (b + e) / 2;

      keyOItem = (KeyOItem)this.opens.elementAt(m);

      if      (keyOItem.padlock.equals(padlock))
      {
        this.opens.remove(m);
        break;
      }
      else if (b == m)
        break;
      else if (keyOItem.padlock.compareTo(padlock) < 0)
        b = m;
      else
        e = m;
    }
  }

  protected KeyOItem getOpen(final String padlock)
  {
    int b, e, m;
    KeyOItem keyOItem;

         b =      0;
    if (this.opens.size() == 0) return(null);
    keyOItem                 = (KeyOItem)this.opens.elementAt(b);
    if (keyOItem.padlock.equals(padlock))
      return(keyOItem);

         e = this.opens.size() - 1;
    keyOItem                 = (KeyOItem)this.opens.elementAt(e);
    if (keyOItem.padlock.equals(padlock))
      return(keyOItem);

    // Example with padlocks a, c, e, g and target d: m=1 (c) is smaller so b=1; m=2 (e) is larger
    // so e=2; then m=1 equals b and null is returned.
    for (;;)
    {
         m = (b + e) / 2;

      keyOItem = (KeyOItem)this.opens.elementAt(m);

      if      (keyOItem.padlock.equals(padlock))
        return(keyOItem);
      else if (b == m)
        return(null);
      else if (keyOItem.padlock.compareTo(padlock) < 0)
        b = m;
      else
        e = m;
    }

  }
}
