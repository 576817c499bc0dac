package calrozo.ocommunity;

import calrozo.util.Display;
import calrozo.util.UDate;
import calrozo.util.Util;

/**
 * Contient tout les info d'une instance lie au noeud
 */
public class NodeIItem implements Comparable
{
	protected String iid;
	protected long localLength;
	protected int maxBlocks;
	protected int minBlocks;
	protected byte mode;
	protected int nbDone;
	protected int nbDuplicate;
	protected int nbLocalTask;
	protected int nbTask;
	protected double speed;
	protected byte status;
	private UDate begin;
	private UDate end;

  private NodeIItem(String iid)
  {
  	this.begin = UDate.New();
  	this.end = null;
  	this.localLength = 0;
  	this.nbDone = 0;
  	this.nbDuplicate = 0;
  	this.nbLocalTask = 0;
  	this.nbTask = 0;
    this.iid = Util.StringNew(iid);
    this.speed = 0;
    this.status = 0;
  }

/**
 * Constructeur
 */
  protected static NodeIItem New(String iid)
  {
    // Up to two attempts. After an OutOfMemoryError, the garbage collector is run before retrying.
    // After the second failure, null is returned.
    int i=0;
    while(i<2)
    {
      try{
        return new NodeIItem(iid);
      }
      catch(Exception fatal){
        Display.fatal("NodeIItem.New",fatal);
      }
      catch(OutOfMemoryError oooe){
        Util.garbageCollector("NodeIItem.New");
        i++;
      }
      catch(Error error){
        Display.fatal("NodeIItem.New",error);
      }
    }
		Display.fatal("Out of memory on NodeIItem.New");
		return null;
  }

/**
 * Implementation de l'interface Comparable
 * @param rhs l'autre instance
 * @return negatif si cette instance precede rhs, 0 si egales, positif sinon
 */
  @Override
	public int compareTo(Object rhs)
  {
    return iid.compareTo(((NodeIItem)rhs).iid);
  }

  public int getNbDone()
  {
  	return nbDone;
  }

  public int getNbTask()
  {
  	return nbTask;
  }

/**
 * Retourne le debut de l'execution
 * @return le debut de l'execution
 */
  protected UDate getBegin()
  {
    return begin;
  }


/**
 * Retourne la fin de l'execution
 * @return la fin de l'execution
 */
  protected UDate getEnd()
  {
    return end;
  }


/**
 * Modifie le debut d'execution
 * @param value la nouvelle date de debut
 */
  protected void setBegin(UDate value)
  {
    // Keeps the earliest date. Begin starts at construction time, so only an equal or earlier date
    // replaces it.
    if(begin.before(value)) return;
    begin = value;
  }


/**
 * Modifie la fin d'execution. La nouvelle date remplace la precedente
 * si elle ne lui est pas anterieure
 * @param value la nouvelle date de fin
 */
  protected void setEnd(UDate value)
  {
    // A null date is ignored. Otherwise the latest end date is kept.
    if(value == null) return;
    if((end != null) && end.after(value)) return;
    end = value;
  }


/**
 * Mise a jour de la vitesse moyenne de traitement
 *
 */
  protected void updateSpeed(UDate nodeBegin,UDate nodeNow)
  {
    UDate iBegin;

    // No local tasks leaves speed unchanged and avoids dividing by zero.
    if(nbLocalTask == 0) return;
    // Speed is elapsed time per local task, counted from the later of the instance and node start
    // dates. For example, a length of 600 with 3 tasks gives 200.
    if(begin.after(nodeBegin))
    	iBegin = begin;
    else
    	iBegin = nodeBegin;
    if(end != null)
			speed = (double)UDate.length(iBegin,end)/nbLocalTask;
		else
      speed = (double)UDate.length(iBegin,nodeNow)/nbLocalTask;
  }
}
