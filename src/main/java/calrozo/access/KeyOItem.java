/*
 * Describes one padlock entry of an access key: code, key, padlock, name, domain and description,
 * plus flags for a system padlock and for the open state. Items compare by name, which is how
 * KeyOTable sorts and matches them, while KeyKItem keeps its list of them in padlock order. New
 * builds an instance and, after an OutOfMemoryError, runs Util.garbageCollector and retries once.
 * If that also fails, it reports a fatal error and returns null.
 */
package calrozo.access;

import calrozo.util.Display;
import calrozo.util.Util;

public class KeyOItem implements Comparable
{
  public String code;
  public String description;
  public String domain;
  public String key;
  public String name;
  public String padlock;
  public boolean isSystem;
  public boolean isOpen;

  private KeyOItem(final String code
                  ,final String key
                  ,final String padlock
                  ,final String name
                  ,final String domain
                  ,final boolean isSystem
                  ,final String description
                  ,final boolean isOpen
                  )
  {
    super();

    this.code        = Util.StringNew(code);
    this.key         = Util.StringNew(key);
    this.padlock     = Util.StringNew(padlock);
    this.name        = Util.StringNew(name);
    this.domain      = Util.StringNew(domain);
    this.isSystem    = isSystem;
    this.description = Util.StringNew(description);
    this.isOpen      = isOpen;
  }

  public int compareTo(final Object rhs)
  {
    return(this.name.compareTo(((KeyOItem)rhs).name));
  }

  public String toString()
  {
    return(this.name);
  }

  protected static KeyOItem New(final String code
                               ,final String key
                               ,final String padlock
                               ,final String name
                               ,final String domain
                               ,final boolean isSystem
                               ,final String description
                               ,final boolean isOpen
                               )
  {
    for (int i=0;;)
    {
      try
      {
        return(new KeyOItem(code, key, padlock, name, domain, isSystem, description, isOpen));
      }
      catch(final Exception exception)
      {
        Display.fatal("KeyOItem.New", exception);
      }
      catch(final OutOfMemoryError error)
      {
        Util.garbageCollector("KeyOItem.New");
        i++;
        if (i >= 2) break;
      }
      catch(final Error error)
      {
        Display.fatal("KeyOItem.New", error);
      }
    }

    Display.fatal("Out of memory on KeyOItem.New");
    return(null);
  }

  /**
   * Only the string fields are nulled; isSystem and isOpen keep their values, and compareTo on
   * this item would then throw NullPointerException because name is null.
   */
  protected void clear()
  {
    this.code        = null;
    this.description = null;
    this.domain      = null;
    this.key         = null;
    this.name        = null;
    this.padlock     = null;
  }
}
