package calrozo.onode;

import calrozo.util.Display;
import calrozo.util.UDate;
import calrozo.util.Util;

/**
 * One row of the instance table. Ordering and equality come from iid alone.
 */
public class InstItem implements Comparable{

  protected UDate begin;
  protected String iid;

  /**
   * Name of the program run by this instance
   */
  protected String className;

  /**
   * Arguments of the program run by this instance
   */
  private String args;


  /**
   * The date of the end of this instance (null for a live instance)
   */
  private UDate end;

  /**
   * Length of the job of the whole instance
   */
  protected long localLength;

  protected byte mode;

  /**
   * Number of task done
   */
  protected int nbDone;


  protected int nbDuplicate;
  protected int nbLocalTask;

  /**
   * Number of task needed to do this job
   */
  private int nbTask;
  protected int priority;

  /**
   * Status of the instance
   */
  protected byte status;
  private byte[] tabStatus;
  protected String username;
  protected int minBlocks;
  protected int maxBlocks;


  /*
   * constructor
   */
  private InstItem(String theIid){
    args="";
    this.begin=null;
    this.className="";
    this.end=null;
    iid=Util.StringNew(theIid);
    this.localLength=0;
    this.mode=0;
    this.nbDone=0;
    this.nbDuplicate=0;
    this.nbLocalTask=0;
    this.nbTask=0;
    this.status=0;
    this.tabStatus=null;
    this.username="";
  }


  /*
   * return a new reference on an Instance Item
   */
  protected static InstItem New(String iid){
    // Construction is retried once after a garbage collection on OutOfMemoryError. A second
    // failure, or any other throwable, goes to Display.fatal.
    int i=0;
    while (i<2)
      try{
        return(new InstItem(iid));
      }catch (OutOfMemoryError exc){
        Util.garbageCollector("InstItem.New");
        i++;
      }catch (Exception exc){
        Display.fatal("InstItem.New",exc);
      }
      catch(Error err){
        Display.fatal("InstItem.New",err);
      }
    // if out of memory we have to exit       
    Display.fatal("Out of memory on InstItem.New");
	return null;
  }


  /**
   * compare two instances iids
   * @param rhs object to compare with
   */
  public int compareTo(Object rhs){
    // Only iids are compared. Any argument that is not an InstItem throws ClassCastException.
    return(this.iid.compareTo(((InstItem)rhs).iid));
  }




 /*
  * return the list of parameters of this program
  */
  protected String getArgs(){
    return(this.args);
  }



  /*
   * return the end date
   */
  protected UDate getEnd(){
    return(this.end);
  }



  /*
   * return the number of tasks
   */
  protected int getNbTask(){
    return(nbTask);
  }




  /*
   * return the status of the indicated task
   */
  protected byte getTask(int numTask){
    // numTask must lie in [0, nbTask). The array is null until setNbTask has been called.
    return(this.tabStatus[numTask]);
  }




  /*
   * says if the instance is active or not
   */
  protected boolean isActive(){
    // Only status -2 and status 3 count as inactive. Every other value, 0 included, is active.
    if (this.status==-2 || this.status==3)
      return(false);
    else
      return(true);
  }




  /*
   * set the parameters of the program
   */
  protected void setArgs(String[] value){
    // Arguments are joined with single spaces, and an empty array gives "".
    String str="";
    if (value.length==0){
      args=Util.StringNew(str);
      return;
    }
    str+=value[0];
    for (int i=1; i<value.length; i++)
      str+=" "+value[i];
    args=Util.StringNew(str);
  }






  /*
   * set the end date
   */
  protected void setEnd(UDate value){
    // A null date is ignored. A strictly earlier date is also ignored, so the end date only moves
    // forward; an equal date replaces it.
    if (value==null)
      return;
    else if (this.end!=null)
      if (end.after(value))
        // an end date older than the known one is ignored
        return;
    this.end=value;
  }




  /*
   * set the number of tasks
   */
  protected void setNbTask(int value){
    nbTask=value;
    // Every task is reset to -1 and earlier statuses are discarded. A negative value throws
    // NegativeArraySizeException.
    tabStatus=new byte[value];
    for (int i=0;i<value;i++)
      tabStatus[i]=-1;
  }






  /*
   * set a task status
   */
  protected void setTask(int numTask, byte status){
    // nbDone grows only when a task first enters status 1 or 2. Going from 1 to 2 is not counted
    // twice, and leaving 1 or 2 does not decrement it.
    if ((status==1 || status==2) &&
        (this.tabStatus[numTask]!=1 &&
        this.tabStatus[numTask]!=2))
        this.nbDone++;
    this.tabStatus[numTask]=status;
    // A status of 0 or 1 becomes 2 once any task reports something other than -1 or -4.
    if ((this.status==0 || this.status==1) &&
       (status!=-1 && status!=-4 ))
      this.status=2;
  }
}
