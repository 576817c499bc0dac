package calrozo.access;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

/**
 * Cette JTable est la liste des cles associees à un utilisateur. Elle est le
 * resultat de la selection d'un utilisateur dans la JTable des utilisateurs par
 * la classe "UseUTable.TheListener".
 */
public class UseOTable extends JTable {
	/**
	 * Modele de donnees de la JTable des cles.
	 */
	public class TheModel extends AbstractTableModel {
		private UseOItem[] keyArray;
		private int nbKey;
		private int size;
		protected TheModel() {
			nbKey = 0;
			size = 16;
			keyArray = new UseOItem[size];
		}
		public Object getValueAt(int row, int column) {
			if (row >= nbKey) return null;
			String colName = getColumnName(column);
			// Default column names run "A", "B"..., so column 0 yields the item and column 1 its
			// description.
			if (colName.equals("A")) return keyArray[row];
			else if (colName.equals("B")) return keyArray[row].description;
			else return "Error";
		}
		public int getColumnCount() {return 0;}
		public int getRowCount() {return nbKey;}
		protected void addItem(UseOItem useOItem) {
			int row = 0;
			synchronized (this) {
				nbKey++;
				// Full array doubles: the 17th key grows capacity from 16 to 32.
				if (nbKey > size) {
					UseOItem[] tab = new UseOItem[size*2];
					for (int i=0;i<size;i++) tab[i] = keyArray[i];
					size = size*2;
					keyArray = tab;
					tab = null;
				}
				keyArray[nbKey-1] = useOItem;
				// The new key moves left while it sorts before its neighbour, keeping keys
				// ascending; an equal key stays after existing ones.
				for (int i=nbKey-1;i>0;i--) {
					if (keyArray[i].compareTo(keyArray[i-1]) < 0) {
						UseOItem tmp = keyArray[i];
						keyArray[i] = keyArray[i-1];
						keyArray[i-1] = tmp;
					}
					else { row = i; break; }
				}
			}
			fireTableRowsInserted(row, row);
		}
		protected void clear() {
			synchronized (this) {
				// Slots are nulled to release references; capacity is kept.
				for (int i=0;i<nbKey;i++) keyArray[i] = null;
				nbKey = 0;
			}
			fireTableDataChanged();
		}
		protected void delItem(UseOItem useOItem) {
			int row = -1;
			synchronized (this) {
				for (int i=0;i<nbKey;i++) {
					// Only the first equal key is removed and its clear() is called; setting i to
					// the new count ends the loop.
					if (keyArray[i].compareTo(useOItem) == 0) {
						keyArray[i].clear();
						for (int j=i;j<nbKey-1;j++) keyArray[j] = keyArray[j+1];
						nbKey--;
						keyArray[nbKey] = null;
						row = i;
						i = nbKey;
					}
				}
			}
			if (row >= 0) fireTableRowsDeleted(row, row);
		}
	}
	public class TheListener implements ListSelectionListener {
		private SAccess sAccess;
		protected TheListener(SAccess theSAccess) {sAccess = theSAccess;}
		public void valueChanged(ListSelectionEvent event) {
			ListSelectionModel lsm = (ListSelectionModel)event.getSource();
			sAccess.jBUpdSub1.setEnabled(false);
			// Update is disabled on any change; delete follows whether a key is selected.
			sAccess.jBDelSub1.setEnabled(!lsm.isSelectionEmpty());
			sAccess.updateDetailTables();
		}
	}
	// Constructeur
	/**
	 * Constructeur. Creation de la table, du modele de donnees et du renderer.
	 */
	protected UseOTable(SAccess sAccess) {
		// Creation du modele de donnees (liste vide)
		setModel(new TheModel());
		// The model reports zero columns, so the two columns below are added by hand; with
		// auto-creation on, a structure change would rebuild columns from the model and drop them.
		setAutoCreateColumnsFromModel(false);
		// Gestion de la selection
		ListSelectionModel lsm = new DefaultListSelectionModel();
		lsm.addListSelectionListener(new TheListener(sAccess));
		setSelectionModel(lsm);
		// Definition des attributs d"affichage de la table
		setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		setRowHeight(24);
		setToolTipText("Cles de l\'utilisateurs selectionne");
		// Interdiction d\'une selection multiple
		setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
		// Creation des colonnes
		TableColumn column;
		column = new TableColumn(0);
		column.setHeaderValue("Cle");
		column.setPreferredWidth(120);
		addColumn(column);
		column = new TableColumn(1);
		column.setHeaderValue("Description");
		column.setPreferredWidth(235);
		addColumn(column);
	}
	// Methodes
	/**
	 * Ajout d"un item. L"ajout se fait par tries successifs.
	 */
	protected void addItem(UseOItem useOItem) {
		((TheModel)getModel()).addItem(useOItem);
	}
	/**
	 * Vide la table.
	 */
	protected void clear() {
		((TheModel)getModel()).clear();
		// No selected row is left pointing into the emptied list.
		clearSelection();
	}
	/**
	 * Effacement d\'un item.
	 */
	protected void delItem(UseOItem useOItem) {
		((TheModel)getModel()).delItem(useOItem);
	}
}
