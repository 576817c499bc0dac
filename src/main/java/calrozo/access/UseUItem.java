package calrozo.access;

import calrozo.database.Node;
import calrozo.util.Display;
import calrozo.util.Util;

import java.util.Vector;

/**
 * Contient un utilisateur associé à un noeud et liste des clés propres à
 * celui-ci.
 */
public class UseUItem implements Comparable {
	/**
	 * Code de la classe pour la table d\'acces.
	 */
	public String code;
	/**
	 * Noeud associé à l\'utilisateur.
	 */
	public String node;
	/**
	 * Nom du noeud associé à l\'utilisateur.
	 */
	public String nodeName;
	/**
	 * Nom du domaine du noeud associé à l\'utilisateur.
	 */
	public String domainName;
	/**
	 * Le code IAM de l\'utilisateur
	 */
	public String name;
	/**
	 * Permet de savoir si l'utilisateur est autorisé ou non (permet de filtrer
	 * l'affichage selon le mode)
	 */
	public boolean authorized;
	/**
	 * Liste des clés propres à l\'utilisateur.
	 */
	public Vector owns;
	// Constructeur et allocation
	/**
	 * Constructeur. Construit un utilisateur à partir de son code, de son nom
	 * et de son noeud.
	 */
	private UseUItem(String theCode, String theName, String theNode, boolean theAuthorized) {
		code = Util.StringNew(theCode);
		name = Util.StringNew(theName);
		node = Util.StringNew(theNode);
		// Node name and domain are derived once from the node code.
		nodeName = Util.StringNew(Node.name(theNode));
		domainName = Util.StringNew(Node.domain(theNode));
		authorized = theAuthorized;
		owns = Util.VectorNew();
	}
	/**
	 * Comparaison d\'utilisateurs (ordre croissant des noms).
	 */
	public int compareTo(Object rhs) {return name.compareTo(((UseUItem)rhs).name);}
	/**
	 * Affiche le nom de l'utilisateur.
	 */
	public String toString() {return name;}
	/**
	 * Constructeur et allocation. Constructeur et initialisations.
	 */
	protected static UseUItem New(String theCode, String theName, String theNode, boolean theAuthorized) {
		// i counts only OutOfMemoryError: each triggers a collection and a retry; after two, the
		// fatal report is made and null returned.
		int i = 0;
		while (i<2) {
			try {return new UseUItem(theCode, theName, theNode, theAuthorized);}
			catch (java.lang.Exception e) {Display.fatal("UseUItem.New",e);}
			catch (OutOfMemoryError e) {Util.garbageCollector("UseUItem.New"); i++;}
			catch (java.lang.Error e) {Display.fatal("UseUItem.New",e);}
		}
		Display.fatal("Out of memory on UseUItem.New"); return null;
	}
	// gestion des cles
	/**
	 * Ajout des cles possedees par un utilisateur dans la liste "owns". Cette
	 * liste est triee par ordre croissant des cles IAM.
	 * @param useOItem nouvelle cle
	 */
	protected void addOwn(UseOItem useOItem) {
		// Stops at the first key not below the new one, keeping owns ascending. With "a","c",
		// adding "b" lands at index 1; a duplicate goes before its equal.
		int i = 0;
		while (i < owns.size() && ((UseOItem)owns.elementAt(i)).key.compareTo(useOItem.key) < 0) i++;
		owns.add(i,useOItem);
	}
	/**
	 * RAZ de l'objet.
	 */
	protected void clear() {
		// owns ends up null, so the object must not be used after clear.
		code = null;
		domainName = null;
		name = null;
		node = null;
		nodeName = null;
		owns.clear();
		owns = null;
	}
	/**
	 * Efface une clé de la liste de l'utilisateur
	 * @param theKey la clé à effacer
	 */
	protected void delOwn(String theKey) {
		// la liste est vide
		if (owns.size() == 0) return;
		// verification de la valeur du premier item
		int b = 0;
		// The search relies on owns staying sorted by addOwn. Both ends are checked first, so b
		// and e are known non-matches and may be set to m rather than m±1.
		UseOItem key = (UseOItem)owns.elementAt(b);
		if (key.key.equals(theKey)) {owns.remove(b); return;}
		// verification de la valeur du denier item
		int e = owns.size()-1;
		key = (UseOItem)owns.elementAt(e);
		if (key.key.equals(theKey)) {owns.remove(e); return;}
		// recherche par dichotomie
		while (b < e) {
			// When b equals m, e is b+1 with nothing between, so the key is absent.
			int m = (b+e)/2;
			key = (UseOItem)owns.elementAt(m);
			if (key.key.equals(theKey)) {owns.remove(m); return;}
			else if (b == m) return;
			if (key.key.compareTo(theKey) < 0) b = m; else e = m;
		}
	}
	/**
	 * Récupère une clé de la liste de l'utilisateur
	 * @param theKey la clé à fournir
	 * @return la clé lorsqu'elle a été trouvée (null sinon)
	 */
	protected UseOItem getOwn(String theKey) {
		// la liste est vide
		if (owns.size() == 0) return null;
		// verification de la valeur du premier item
		int b = 0;
		UseOItem key = (UseOItem)owns.elementAt(b);
		if (key.key.equals(theKey)) return key;
		// verification de la valeur du denier item
		int e = owns.size()-1;
		key = (UseOItem)owns.elementAt(e);
		if (key.key.equals(theKey)) return key;
		// recherche par dichotomie
		while (b < e) {
			int m = (b+e)/2;
			key = (UseOItem)owns.elementAt(m);
			if (key.key.equals(theKey)) return key;
			if (b == m) return null;
			if (key.key.compareTo(theKey) < 0) b = m; else e = m;
		}
		// Reached for a single unmatched entry, where b equals e.
		return null;
	}
}
