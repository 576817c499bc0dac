package calrozo.ocommunity;

import calrozo.util.Display;
import calrozo.util.UDate;
import calrozo.util.Util;

import java.util.Vector;

/**
	NodeItem est une classe de gestion des donnees affichees dans la table.
 */
public class NodeItem implements Comparable {
	/**
	 * Alias du noeud de calcul.
	 */
	public String alias;
	public String name;
	/**
	 * Vrai si le noeud accepte les appels OBus globaux, faux sinon.
	 */
	protected boolean acceptGlobal = false;
	/**
	 * Vrai si le noeud accepte les appels OBus locaux, faux sinon.
	 */
	protected boolean acceptLocal = false;
	/**
	 * Vrai si le noeud accepte d'autres utilisateurs... tjs faux
	 */
	protected boolean acceptUsers = false;
	protected UDate begin = UDate.New();
	/**
	 * Compteur d'inactivite.
	 */
	protected long idleTime = 0;
	/**
	 * Instances du noeud, triees par iid.
	 */
	protected Vector instances; 
	protected String javaVersion = "";
	/**
	 * Nombre de threads.
	 */
	protected int nbThread; 
	/**
	 * Alias du prochain noeud.
	 */
	public String nextAlias;
	protected String nextNode = "";
	protected UDate now;
	/**
	 * Vitesse de traitement.
	 */
	protected double speed = 0;
	protected String systemVersion = "";

	
	/**
	 * Instances start empty; all text fields start empty, not null, so table cells never show
	 * null.
	 */
	private NodeItem(String aName) {
		name = Util.StringNew(aName);
		instances = Util.VectorNew();
		nbThread = 0;
		nextNode = "";
		speed = 0;
		systemVersion = "";
	}

	/**
	 * Cree un noeud; reessaie une fois apres un manque de memoire.
	 */
	protected static NodeItem New(String aName) {
		NodeItem newO; /* output */
		int res = 0;
		
		// At most two attempts: each OutOfMemoryError triggers a collection and one more try. A
		// second failure falls through to the fatal report and returns null.
		while(res<2) 
		try {
			newO = new NodeItem(aName);
			return newO;
		} catch (java.lang.Exception e) {
	         Display.fatal("NodeItem.New",e);
	    } catch (java.lang.OutOfMemoryError e) { Util.garbageCollector("NodeItem.New");
	         res++;
	    } catch (java.lang.Error e) {
			Display.fatal("NodeItem.New",e);	    	
	    }
		
		Display.fatal("Out of memory on NodeItem.New");
		return null;  
	}

	public int compareTo(Object rhs) {
		return name.compareTo(((NodeItem)rhs).name);
	}	
	
	/**
	 * Insere l'instance en conservant l'ordre des iid.
	 */	
	protected void addInstance(NodeIItem inst) {
		int i; 
		
		// Linear scan to the first iid not less than the new one. Inserting there keeps the vector
		// sorted, which getInstance and delInstance rely on. For example, with iids a and c, b
		// goes to index 1. A duplicate iid lands before its equals.
		for(i=0; i<instances.size() && (((NodeIItem)instances.elementAt(i)).iid.compareTo(inst.iid)<0); i++);
		instances.add(i,inst);
	}
	
	/**
	 * Supprime l'instance par recherche dichotomique sur l'iid.
	 */	
	protected void delInstance(String iid) {
		int b=0; int e; int m;
		NodeIItem inst;
		
		if(instances.size()==0) return;
		
		inst = (NodeIItem)instances.elementAt(b);
		if (inst.iid.equals(iid)) { 
			instances.remove(b);
			return;
		}
		
		e = instances.size()-1;
		inst = (NodeIItem)instances.elementAt(e);
		if (inst.iid.equals(iid)) { 
			instances.remove(e);
			return;
		}
		
		// Both ends are already checked, so the loop only probes inside them. b==m means e==b+1
		// with both ends seen, so the iid is absent.
		while(b<e) {
			m = (b+e)/2;
			inst = (NodeIItem)instances.elementAt(m);
			if (inst.iid.equals(iid)) {
				instances.remove(m);
				return;
			} else if (b==m) { 
				return;
			} else if (inst.iid.compareTo(iid)<0){ 
				b = m;
			} else { 
				e = m;
			}
		}
	}
	
	/**
	 * Recherche dichotomique de l'instance sur l'iid.
	 */	
	protected NodeIItem getInstance(String iid) {
		int b=0; int e; int m;
		NodeIItem inst;
		
		if(instances.size()==0) return null;
		
		inst = (NodeIItem)instances.elementAt(b);
		if (inst.iid.equals(iid)) return inst;
		
		e = instances.size()-1;
		inst = (NodeIItem)instances.elementAt(e);
		if (inst.iid.equals(iid)) return inst;
		
		// Same search as delInstance. It needs the order kept by addInstance.
		while(b<e) {
			m = (b+e)/2;
			inst = (NodeIItem)instances.elementAt(m);
			if (inst.iid.equals(iid)) {
				return inst;
			} else if (b==m) { 
				return null;
			} else if (inst.iid.compareTo(iid)<0){ 
				b = m;
			} else { 
				e = m;
			}
		}
		
		return null;		
	}
	
	/**
	 * Combine les vitesses des instances (somme des inverses).
	 */	
	protected void updateSpeed() {
		NodeIItem inst;
		double sum = 0;
		
		for(int i=0; i<instances.size(); i++) {
			inst = (NodeIItem)instances.elementAt(i);
			// Instances with speed 0 are skipped. Speeds 2 and 2 give sum 1, so speed 1. With no
			// nonzero speed the node speed is 0.
			if(inst.speed != 0) sum += 1/(inst.speed);
		}
				
		if(sum != 0) speed = 1/sum;
		else speed = 0;
	}

}
