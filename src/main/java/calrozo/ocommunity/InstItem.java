package calrozo.ocommunity;

import calrozo.util.Display;
import calrozo.util.UDate;
import calrozo.util.Util;

import java.util.Vector;

/**
 The InstItem class is used to store the data from the instrumentation
 for each item.</br>
 */
public class InstItem implements Comparable {

/* Data Members */

  /**
   The class name of the application.
   */
  protected String className = "";
  /**
   The time when the last task is completed.
   */
  private UDate end = null;
    /**
   The identifiant associated to the supervisor.
   */
  protected String iid;
  /**
   The minimum output size per task.
   */
  protected int minBlocks = 0;
  /**
   The maximum output size per task.
   */
  protected int maxBlocks = 0;
   /**
   The mode associated to the supervisor.
   */
   protected byte mode = 0;
  /**
   The number of tasks already completed.
   */
  private int nbDone = 0;
  /**
   The total number of tasks.
   */
  protected int nbTask = 0;
  /**
   The list of the node names attached to the supervisor.
   */
  protected Vector nodes = Util.VectorNew();
  /**
   The priority associated to the supervisor.
   */
  protected int priority;
  /**
   The measured speed among all the attached nodes to the supervisor.
   */
  protected double speed = 0.0;
  /**
   The status associated to the supervisor.
   */
  protected byte status = 0;
  /**
   The name of the user who executes the application.
   */
  protected String username = "";
  /**
   The arguments of the application, separated by spaces.
   */
  private String args = "";
  /**
   The earliest known start time.
   */
  private UDate begin = UDate.New();

/* Methods */

  private InstItem(String theIid) {
    iid = Util.StringNew(theIid);
  }

  /**
   * An OutOfMemoryError triggers a collection and another attempt, two attempts at most; after
   * that the failure is fatal and null is returned.
   */
  protected static InstItem New(String iid) {
    int i = 0;
    while (i < 2) {
      try {
        return new InstItem(iid);
      } catch (Exception e) {   // Except
        Display.fatal("InstItem.New", e);
      } catch (OutOfMemoryError e) {  // OOM
        Util.garbageCollector("InstItem.New");
        ++i;
      } catch (Error e) {    // Error
        Display.fatal("InstItem.New", e);
      }
    }
    Display.fatal("Out of memory on InstItem.New");
    return null;
  }

  public int compareTo(Object rhs) {
    return iid.compareTo(((InstItem)rhs).iid);
  }

  /**
   Get the number of achieved task for this application.
   @return The number of done task.
   */
  public int getNbDone() {
    return nbDone;
  }

  /**
   Get the total number of tasks for this application.
   @return The number of task.
   */
  public int getNbTask() {
    return nbTask;
  }

  /**
   * Inserts before the first node whose name is not smaller, so the list stays sorted ascending
   * and a duplicate name goes ahead of the existing one.
   */
  protected void addNode(InstNItem node) {
    int i = 0;
    while ((i < nodes.size()) &&
           (((InstNItem)nodes.elementAt(i)).name.compareTo(node.name) < 0)) {
      ++i;
    }
    nodes.add(i, node);
  }

  /**
   * Bisection that relies on nodes being sorted by name, as addNode keeps them. Both ends are
   * checked first, so the loop probes only strictly inside b..e and stops once they are adjacent.
   * At most one entry with that name is removed.
   */
  protected void delNode(String name) {
    int b = 0;
    if (nodes.size() == 0)
      return;
    InstNItem node = (InstNItem) nodes.elementAt(b);
    if (node.name.equals(name)) {
      nodes.remove(b);
      return;
    }
    int e = nodes.size() - 1;
    node = (InstNItem) nodes.elementAt(e);
    if (node.name.equals(name)) {
      nodes.remove(e);
      return;
    }
    while (b < e) {
      int m = (b + e) / 2;
      node = (InstNItem) nodes.elementAt(m);
      if (node.name.equals(name)) {
        nodes.remove(m);
        return;
      }
      if (b == m)
      return;
      if (node.name.compareTo(name) < 0)
        b = m;
      else
         e = m;
    }
  }

  protected String getArgs() {
    return args;
  }

  protected UDate getBegin() {
    return begin;
  }

  protected UDate getEnd() {
    return end;
  }

  /**
   * Same bisection as delNode; returns null on an empty list or when the name is absent.
   */
  protected InstNItem getNode(String name) {
    int b = 0;
    if (nodes.size() == 0)
      return null;
    InstNItem inst = (InstNItem)nodes.elementAt(b);
    if (inst.name.equals(name))
      return inst;
    int e = nodes.size() - 1;
    inst = (InstNItem)nodes.elementAt(e);
    if (inst.name.equals(name))
      return inst;
    while (b < e) {
      int m = (b + e) / 2;
      inst = (InstNItem)nodes.elementAt(m);
      if (inst.name.equals(name))
      return inst;
      if (b == m)
      return null;
      if (inst.name.compareTo(name) < 0)
        b = m;
      else
         e = m;
    }
    return null;
  }

  protected boolean isActive() {
    if (status == -2 ||
        status == 3)
      return false;
    else
      return true;
  }

  protected void setArgs(String[] value) {
    String str = "";
    if (value.length == 0) {
      args = Util.StringNew(str);
      return;
    }
    str += value[0];
    for (int i = 1; i < value.length; ++i)
      str += " " + value[i];
    args = Util.StringNew(str);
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
   * nbDone never decreases; smaller or equal counts are ignored.
   */
  protected void setNbDone(int value) {
    if (value > nbDone)
      nbDone = value;
  }

  /**
   * Combines node times per task as rates: each 1/speed is tasks per time unit, their sum is the
   * joint rate, and its reciprocal the joint time per task. Nodes at 2 and 3 give 1/(1/2+1/3) =
   * 1.2. Only nodes with status 2 and a non-zero speed count; with none, speed is 0.0.
   */
  protected void updateSpeed() {
    double sum = 0.0;
    for (int i = 0; i < nodes.size(); ++i) {
      InstNItem node = (InstNItem)nodes.elementAt(i);
      if (node.speed != 0.0 && node.status == 2)
        sum += 1 / node.speed;
    }
    if (sum != 0.0)
      speed = 1 / sum;
    else
      speed = 0.0;
  }

}

//------------------------------------------------------------------------------
