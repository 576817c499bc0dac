package calrozo.ocommunity;

import calrozo.util.Display;
import calrozo.util.UDate;
import calrozo.util.Util;

/**
 The InstNItem class is used to store the data from the instrumentation
 for each nodes.</br>
 */
public class InstNItem implements Comparable {

/* Data Members */
  
  /**
   The alias associated to the node.
   */
  protected String alias;
  /**
   The total time spent to achieve the tasks.
   */
  protected long localLength = 0;
  /**
   The maximum output size per task.
   */
  protected int maxBlocks;
  /**
   The minimum output size per task.
   */
  protected int minBlocks;
  /**
   The mode associated to the node.
   */
  protected byte mode;
  /**
   The name associated to the node.
   */
  protected String name;
  /**
   The number of tasks achieved by this node (global).
   */
  protected int nbDone = 0;
  /**
   The number of tasks achieved by this node in duplicate mode
   (non-global value).
  */
  protected int nbDuplicate = 0;
  /**
   The number of tasks achieved by this node (non-global value).
   */
  protected int nbLocalTask = 0;
  /**
   The number of total tasks defined for this node in global mode.
   */
  protected int nbTask = 0;
  /**
   The speed of this node in the global mode.
   */
  protected double speed = 0.0;
  /**
   The status associated to the node.
   */
  protected byte status;
  
  private UDate begin;
  private UDate end;
  
/* Methods */

  private InstNItem(String theName) {
    // end stays null until a completion time is set; begin can only move earlier through setBegin.
    begin = UDate.New();
    end = null;
    localLength = 0;
    name = Util.StringNew(theName);
    nbDone = 0;
    nbDuplicate = 0;
    nbLocalTask = 0;
    nbTask = 0;
    speed = 0.0;
    minBlocks = 0;
    maxBlocks = 0;
    mode = 0;
    status = 0;
  }

  protected static InstNItem New(String name) {
    int i = 0;
    while (i < 2) {
      try {
        return new InstNItem(name);
      } catch (Exception e) {    // Except
        Display.fatal("InstNItem.New", e);
      } catch (OutOfMemoryError e) {    // OOM
        Util.garbageCollector("InstNItem.New");
        ++i;
      } catch (Error e) {    // Error
        Display.fatal("InstNItem.New", e);
      }
    }
    Display.fatal("Out of memory on InstNItem.New");
    return null;
  }

  /**
   * Orders by name; the table model relies on this order to keep its rows sorted.
   */
  public int compareTo(Object rhs) {
    return name.compareTo(((InstNItem)rhs).name);
  }

  /**
   Get the number of achieved task for this node.
   @return The number of done task.
   */
  public int getNbDone() {
    return nbDone;
  }

  /**
   Get the total number of tasks for this node.
   @return The number of task.
   */
  public int getNbTask() {
    return nbTask;
  }

  protected UDate getBegin() {
    return begin;
  }

  protected UDate getEnd() {
    return end;
  }

  /**
   * Keeps the earliest start: a later value is ignored, an equal one replaces it.
   */
  protected void setBegin(UDate value) {
    if (begin.before(value))
      return;
    begin = value;
  }

  /**
   * Keeps the latest end; null is ignored, and the first non-null value is always taken.
   */
  protected void setEnd(UDate value) {
    if (value == null)
      return;
    if (end != null && end.after(value))
      return;
    end = value;
  }

  /**
   * Stores elapsed time per locally done task, measured from the later of this node's begin and
   * nodeBegin up to end, or up to nodeNow while end is null. 120 time units over 4 tasks gives 30.
   * Nothing changes while nbLocalTask is 0, which also avoids a division by zero.
   */
  protected void updateSpeed(UDate nodeBegin, UDate nodeNow) {
    if (nbLocalTask == 0)
      return;
    UDate iBegin;
    if (begin.after(nodeBegin))
      iBegin = begin;
    else
      iBegin = nodeBegin;

    if (end != null)
      // Task completed
      speed = (double)UDate.length(iBegin, end) / nbLocalTask;
    else 
      // Task still running
      speed = (double)UDate.length(iBegin, nodeNow) / nbLocalTask;
  }

}
//------------------------------------------------------------------------------
