package calrozo.access;

import calrozo.util.Display;
import calrozo.util.Util;

/**
 * Element de la table des cles des utilisateurs.
 */
public class UseOItem implements Comparable {
  public String code;
  public String description;
  public String domain;
  public String key;
  public String name;
  public String user;

  /**
   * Construire un element de la table des ouvertures.
   * @param theCode
   *          code des ouvertures.
   * @param theUser
   *          utilisateur.
   * @param theKey
   *          cle.
   * @param theName
   *          verrou.
   * @param theDomain
   *          domaine.
   * @param theDescription
   *          description du verrou.
   */
  private UseOItem(
    String theCode,
    String theUser,
    String theKey,
    String theName,
    String theDomain,
    String theDescription) {
    code = Util.StringNew(theCode);
    user = Util.StringNew(theUser);
    key = Util.StringNew(theKey);
    name = Util.StringNew(theName);
    domain = Util.StringNew(theDomain);
    description = Util.StringNew(theDescription);
  }

  /**
   * Comparer un element de la table a un autre.
   * @param rhs
   *          element de droite.
   * @return -1 si l'element est inferieur, 0 s'il est egal et + 1 s'il est
   *         superieur.
   */
  public int compareTo(Object rhs) {
    // Orders by padlock name only, so two entries with the same name compare equal whatever their
    // user or key. It throws ClassCastException on other types and NullPointerException once clear
    // has run.
    return name.compareTo(((UseOItem) rhs).name);
  }

  /**
   * Convertir l'element en texte.
   * @return le nom de l'element.
   */
  @Override
  public String toString() {
    return name;
  }

  /**
   * Creer un nouvel element de la table des ouvertures.
   * @param theCode
   *          code des ouvertures.
   * @param theUser
   *          utilisateur.
   * @param theKey
   *          cle.
   * @param theName
   *          verrou.
   * @param theDomain
   *          domaine.
   * @param theDescription
   *          description du verrou.
   * @return l'element de la table des ouvertures.
   */
  protected static UseOItem New(
    String theCode,
    String theUser,
    String theKey,
    String theName,
    String theDomain,
    String theDescription) {
    // Counts out-of-memory failures, allowing at most two attempts, each followed by a garbage
    // collection, before the fatal report.
    int i = 0;
    // Seul un manque de memoire compte comme une tentative.
    while (i < 2) {
      try {
        return new UseOItem(
          theCode,
          theUser,
          theKey,
          theName,
          theDomain,
          theDescription);
      }
      catch (Exception e) {
        Display.fatal("UseOItem.New", e);
      }
      catch (OutOfMemoryError e) {
        Util.garbageCollector("UseOItem.New");
        i++;
      }
      catch (Error e) {
        // This general Error handler must stay after the OutOfMemoryError one, which it would
        // otherwise make unreachable.
        Display.fatal("UseOItem.New", e);
      }
    }
    Display.fatal("Out of memory on UseOItem.New");
    // Reached only if Display.fatal returns, in which case callers receive null.
    return null;
  }

  /**
   * Liberer les ressources de cet element de base.
   */
  protected void clear() {
    code = null;
    description = null;
    domain = null;
    key = null;
    name = null;
    user = null;
  }
}
