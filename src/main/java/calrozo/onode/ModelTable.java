package calrozo.onode;

import calrozo.swing.CModel;
import calrozo.swing.CNumber;

import javax.swing.JTable;

/**
 * Contient la table des modeles de calcul avec ses plugins.
 */
public class ModelTable extends JTable {
    // les objets ecouteur de la table des modeles.
    public class TheListener implements javax.swing.event.ListSelectionListener {
        private SONode sONode; // La fenetre associee.

        /**
         * Constructeur.
         * 
         * @param theSONode La fenetre associee.
         */
        protected TheListener(SONode theSONode) {
            sONode = theSONode;
        }

        /**
         * Ce qui doit etre executer en cas de selection.
         * 
         * @param event Objet de selection.
         */
        public void valueChanged(javax.swing.event.ListSelectionEvent event) {
            if (event == null) return;
            // Any selection change, including intermediate adjusting events, refreshes the main
            // tables.
            sONode.updateMainTables();
        } // valueChanged
    }

    // Le modele de table.
    public class TheModel extends javax.swing.table.AbstractTableModel {
        /**
         * Entries 0 to nbModel-1 are non-null and sorted by name; slots from nbModel on are null.
         */
        private ModelItem modelArray[]; // La liste des modeles.
        private int nbModel; // Le nombre de modeles. nbModel <= size.
        private int size; // La taille du tableau. size >= nbModel.

        /**
         * Le constructeur.
         */
        protected TheModel() {
            nbModel = 0;
            // Starting capacity; it doubles when full, as in 16, 32, 64.
            size = 16;
            modelArray = new ModelItem[size];
        }

        /**
         * Retourne la valeur d'une cellule de la table.
         * 
         * @param row    Ligne de la cellule.
         * @param column Colonne de la cellule.
         * @return La valeur de cellule.
         */
        public Object getValueAt(int row, int column) {
            // Rows at or past nbModel give null instead of throwing.
            if (row >= nbModel) return null;
            // AbstractTableModel names columns "A", "B", "C"... by index, so model column 0 maps
            // to "A" (the name); the TableColumn indexes in the constructor must keep this order.
            String colName = getColumnName(column);
            if (colName.equals("A")) return modelArray[row].name;
            if (colName.equals("B")) return new Boolean(modelArray[row].isStatic);
            if (colName.equals("C")) return new Integer(modelArray[row].minBlocks);
            if (colName.equals("D")) return new Integer(modelArray[row].maxBlocks);
            if (colName.equals("E")) return modelArray[row].getNodes();
            return "Error";
        } // getValueAt

        /**
         * Retourne le nombre de colonnes du tableau.
         * 
         * @return Le nombre de colonnes du tableau.
         */
        public int getColumnCount() {
            // Columns are built by hand in the ModelTable constructor, so this count does not
            // create any.
            return 0;
        } // getColumnCount

        /**
         * Retourne le nombre de lignes du tableau.
         * 
         * @return Le nombre de lignes du tableau.
         */
        public int getRowCount() {
            return nbModel;
        } // getRowCount

        /**
         * Ajoute un nouveau modele dans la liste.
         * 
         * @param modelItem Le modele a ajouter.
         */
        protected void addModel(ModelItem modelItem) {
            int row = 0;
            synchronized (this) {
                // Ajout du modele dans la liste.
                nbModel++;
                // The seventeenth model copies the 16 entries into a 32-slot array.
                if (nbModel > size) {
                    // Re-dimensionnement du tableau.
                    ModelItem tab[] = new ModelItem[size * 2];
                    for (int i = 0; i < size; i++)
                        tab[i] = modelArray[i];
                    size *= 2;
                    modelArray = tab;
                    tab = null;
                }
                modelArray[nbModel - 1] = modelItem;

                // Reclassement de la liste.
                int i = nbModel - 1;
                // A single insertion pass moves the new item left while its name is smaller than
                // its neighbour's; an equal name stops it, so equal names keep their arrival
                // order.
                while (i > 0) {
                    if (modelArray[i].compareTo(modelArray[i - 1]) < 0) {
                        ModelItem tmp = modelArray[i];
                        modelArray[i] = modelArray[i - 1];
                        modelArray[i - 1] = tmp;
                        i--;
                    } else {
                        row = i;
                        i = 0;
                    }
                }
            }
            fireTableRowsInserted(row, row);
        } // addModel

        /**
         * Vide toutes les donnees de la table.
         */
        protected void clear() {
            synchronized (this) {
                // Nulling the used slots releases the items; the capacity is kept.
                for (int i = 0; i < nbModel; i++)
                    modelArray[i] = null;
                nbModel = 0;
            }
            fireTableDataChanged();
        } // clear

        /**
         * Supprime un modele.
         * 
         * @param modelItem Le modele a supprimer.
         */
        protected void delModel(ModelItem modelItem) {
            int row = -1;
            synchronized (this) {
                // Recherche du modele.
                for (int i = 0; i < nbModel; i++) {
                    // Matches by name through compareTo, not by identity; only the first match is
                    // removed.
                    if (modelArray[i].compareTo(modelItem) == 0) {
                        row = i;
                        for (int j = i; j < nbModel - 1; j++)
                            modelArray[j] = modelArray[j + 1];
                        nbModel--;
                        // Nulling the vacated slot keeps every slot from nbModel on null.
                        modelArray[nbModel] = null;
                        // Setting i to nbModel ends the search after the first match.
                        i = nbModel;
                    }
                }
            }
            if (row >= 0) fireTableRowsDeleted(row, row);
        } // delModel
    }

    /**
     * Le constructeur.
     * 
     * @param sONode La fenetre associee.
     */
    protected ModelTable(SONode sONode) {
        super();

        // On connecte le modele sur la table.
        setModel(new TheModel());
        // setModel above ran with auto-creation still on and built columns from getColumnCount,
        // which gives none; turning it off keeps later model changes from replacing the hand-made
        // columns below.
        setAutoCreateColumnsFromModel(false);

        // On associe un selection model.
        javax.swing.ListSelectionModel lsm = new javax.swing.DefaultListSelectionModel();
        lsm.addListSelectionListener(new TheListener(sONode));
        setSelectionModel(lsm);

        // On initialise les proprietes de la table.
        setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        setRowHeight(24);
        setToolTipText("Table des modeles de calcul");

        // On cree une premiere colonne.
        javax.swing.table.TableColumn column;
        column = new javax.swing.table.TableColumn(0);
        column.setHeaderValue("Nom public");
        column.setPreferredWidth(140);
        addColumn(column);

        // On cree une deuxieme colonne.
        column = new javax.swing.table.TableColumn(1);
        // Model index 1 maps to "B", the isStatic Boolean.
        column.setCellRenderer(new CModel());
        column.setResizable(false);
        column.setHeaderValue("Mode");
        column.setPreferredWidth(35);
        addColumn(column);

        // On cree une troisieme colonne.
        column = new javax.swing.table.TableColumn(2);
        column.setCellRenderer(new CNumber());
        column.setHeaderValue("Mini");
        column.setPreferredWidth(40);
        addColumn(column);

        // On cree une quatrieme colonne.
        column = new javax.swing.table.TableColumn(3);
        column.setCellRenderer(new CNumber());
        column.setHeaderValue("Maxi");
        column.setPreferredWidth(40);
        addColumn(column);

        // On cree une cinquieme colonne.
        column = new javax.swing.table.TableColumn(4);
        column.setHeaderValue("Noeuds enregistres");
        column.setPreferredWidth(740);
        addColumn(column);
    } // constructeur

    /**
     * Ajoute un modele dans la table.
     * 
     * @param modelItem Le modele a ajouter.
     */
    protected void addModel(ModelItem modelItem) {
        ((TheModel) getModel()).addModel(modelItem);
    } // addModel

    /**
     * Vide le contenu de la table.
     */
    protected void clear() {
        ((TheModel) getModel()).clear();
    } // clear

    /**
     * Supprime un modele dans la table.
     * 
     * @param modelItem Le modele a supprimer.
     */
    protected void delModel(ModelItem modelItem) {
        ((TheModel) getModel()).delModel(modelItem);
    } // delModel
}
