package calrozo.onode;

import calrozo.util.Display;
import calrozo.util.Util;

import java.util.Collections;
import java.util.Vector;

/**
 * Classe qui contient les informations a affichees pour chaque modele de
 * calcul.
 */
public class ModelItem implements Comparable {
    // Attributs publics de la classe.
    protected boolean isStatic; // True si le modele de calcul a une taille fixe.
    protected int maxBlocks; // Nombre maximum de noeud admissible par l'automate.
    protected int minBlocks; // Nombre minimum de noeud necessaire a l'automate.
    protected String name; // Le nom du modele de calcul.
    /**
     * Kept in sorted order by addNode; duplicates are allowed.
     */
    protected Vector nodes; // La liste des noeuds connus par le Scheduler.

    /**
     * Le constructeur (pour chaque nouveau modele).
     * 
     * @param theIid Nom du modele de calcul
     */
    private ModelItem(String theIid) {

        name = Util.StringNew(theIid); // Nom du modele.
        minBlocks = 0; // Nombre minimal de blocs (mode olive).
        maxBlocks = 0; // Nombre maximal de blocs (mode olive).
        isStatic = false; // True si le modele a une taille fixe.
        nodes = new Vector(); // Liste des noeuds du modele.

    } // constructor

    /**
     * Constructeur appele par programme.
     * 
     * @param iid Nom du modele de calcul
     * @return Le nouveau modele de calcul.
     */
    protected static ModelItem New(String iid) {

        // On essaye de construire le modele
        int i = 0;
        // An OutOfMemoryError runs Util.garbageCollector and counts as one failed attempt; after
        // two, null is returned. Other exceptions and errors go to Display.fatal without counting.
        while (i < 2) {
            try {
                return new ModelItem(iid);
            } catch (Exception e) {
                Display.fatal("ModelItem.New", e);
            } catch (OutOfMemoryError e) {
                Util.garbageCollector("ModelItem.New");
                i++;
            } catch (Error e) {
                Display.fatal("ModelItem.New", e);
            }
        }
        Display.fatal("Out of memory on ModelItem.New");
        return null;
    } // New

    /**
     * Compare deux modeles
     * 
     * @param rhs Modele de calcul avec lequel on compare.
     * @return >0, 0, <0 si le nom du modele est superieur, egal ou inferieur a
     *         rhs.
     */
    public int compareTo(Object rhs) {
        // Ordering and equality use the name alone; rhs must be a ModelItem or a
        // ClassCastException is thrown.
        return name.compareTo(((ModelItem) rhs).name);
    } // compareTo

    /**
     * Ajoute un noeud a la liste des noeuds de ce modele.
     * 
     * @param nodeName Le noeud a ajouter.
     */
    protected void addNode(String nodeName) {
        nodes.add(new String(nodeName));
        // Sorting after every add keeps the nodes in order, at the cost of a full sort per
        // insertion.
        Collections.sort(nodes);

    } // addNode

    /**
     * Supprime un noeud de la liste des noeuds de ce modele.
     * 
     * @param nodeName Le noeud a supprimer.
     */
    protected void deleteNode(String nodeName) {
        // Removes only the first equal entry, so a name added twice needs two deletions; an absent
        // name is ignored.
        nodes.remove(nodeName);
    } // deleteNode

    /**
     * Retourne une chaine contenant les noeuds de ce modele.
     * 
     * @return La liste des noeuds de ce modele.
     */
    protected String getNodes() {
        String result = "";

        // An empty list gives "" rather than "."; two nodes give "a, b.".
        if (nodes.size() == 0) return result;
        result += nodes.elementAt(0);
        for (int i = 1; i < nodes.size(); i++)
            result += ", " + nodes.elementAt(i);
        result += ".";
        return result;
    } // getNodes
}
