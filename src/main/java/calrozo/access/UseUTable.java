package calrozo.access;

import calrozo.swing.CAccept;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

/**
 * Cette JTable contient la liste des utilisateurs. Les clés de l'utilisateur
 * selectionné sont affichées par la JTable "jTOwn" (Objet UseOTable) par
 * la classe "TheListener".
 */
public class UseUTable extends JTable implements MouseListener {
	/**
	 * Modele de donnees de la JTable des utilisateurs.
	 */
	public class TheModel extends AbstractTableModel {
		private UseUItem[] userArray;
		private int nbUsers;
		private int size;
		protected TheModel() {
			nbUsers = 0;
			size = 16;
			userArray = new UseUItem[size];
		}
		public Object getValueAt(int row, int column) {
			if (row >= nbUsers) return null;
			String colName = getColumnName(column);
			// Column letters: A the user item, B node name, C domain name, D authorization as
			// Integer 1 or 0 for the CAccept renderer.
			if (colName.equals("A")) return userArray[row];
			else if (colName.equals("B")) return userArray[row].nodeName;
			else if (colName.equals("C")) return userArray[row].domainName;
			else if (colName.equals("D"))
				if (userArray[row].authorized) return new Integer(1);
				else return new Integer(0);
			else return "Error";
		}
		public int getColumnCount() {return 0;}
		public int getRowCount() {return nbUsers;}
		protected void addItem(UseUItem useUItem) {
			int row = 0;
			synchronized (this) {
				nbUsers++;
				// Same growth as the key table: 16 to 32 on the 17th user.
				if (nbUsers > size) {
					UseUItem[] tab = new UseUItem[size*2];
					for (int i=0;i<size;i++) tab[i] = userArray[i];
					size = size*2;
					userArray = tab;
					tab = null;
				}
				userArray[nbUsers-1] = useUItem;
				// Keeps users ascending by name; a same-name user stays after existing ones.
				for (int i=nbUsers-1;i>0;i--) {
					if (userArray[i].compareTo(userArray[i-1]) < 0) {
						UseUItem tmp = userArray[i];
						userArray[i] = userArray[i-1];
						userArray[i-1] = tmp;
					}
					else { row = i; break; }
				}
			}
			fireTableRowsInserted(row, row);
		}
		protected void clear() {
			synchronized (this) {
				for (int i=0;i<nbUsers;i++) userArray[i] = null;
				nbUsers = 0;
			}
			fireTableDataChanged();
		}
		protected void delItem(String theName, String theNode) {
			int row = -1;
			synchronized (this) {
				for (int i=0;i<nbUsers;i++) {
					// Name and node are both matched since compareTo uses the name only and a name
					// may appear on several nodes. Only the first match goes, and its clear()
					// nulls its owns.
					if (userArray[i].name.equals(theName) && userArray[i].node.equals(theNode)) {
						userArray[i].clear();
						for (int j=i;j<nbUsers-1;j++) userArray[j] = userArray[j+1];
						nbUsers--;
						userArray[nbUsers] = null;
						row = i;
						i = nbUsers;
					}
				}
			}
			if (row >= 0) fireTableRowsDeleted(row, row);
		}
	}
	public class TheListener implements ListSelectionListener {
		private UseUTable jTUser;
		private UseOTable jTOwn;
		protected TheListener(UseUTable theJTUser, UseOTable theJTOwn) {
			jTUser = theJTUser; jTOwn = theJTOwn;
		}
		public void valueChanged(ListSelectionEvent event) {
			if (event != null) {
				event.getClass();
			}
			// Recuperation des cles associees a l'utilisateur selectionne
			jTOwn.clear();
			int index = jTUser.getSelectedRow();
			if (index >= 0) {
				// Column 0 yields the UseUItem itself.
				Vector vector = ((UseUItem)jTUser.getModel().getValueAt(index,0)).owns;
				for (int i=0;i<vector.size();i++)
					jTOwn.addItem((UseOItem)vector.elementAt(i));
				// User update/delete and key add are enabled only while a user is selected.
				sAccess.jBUpdMain.setEnabled(true);
				sAccess.jBDelMain.setEnabled(true);
				sAccess.jBAddSub1.setEnabled(true);
			}
			else {
				sAccess.jBUpdMain.setEnabled(false);
				sAccess.jBDelMain.setEnabled(false);
				sAccess.jBAddSub1.setEnabled(false);
			}
			sAccess.updateDetailTables();
		}
	}
	// Attributs
	protected SAccess sAccess;
	protected TheListener theListener;
	// Constructeur
	/**
	 * Constructeur. Creation de la JTable et du modele de donnees.
	 */
	protected UseUTable(SAccess theSAccess, UseOTable theJTKey) {
		// The listener reads this field, so it is set before registration.
		sAccess = theSAccess;
		addMouseListener(this);
		// Creation du modele de donnees (liste vide)
		setModel(new TheModel());
		// The model reports zero columns; the four columns below are added by hand and must not be
		// rebuilt from the model.
		setAutoCreateColumnsFromModel(false);
		// Gestion de la selection
		ListSelectionModel lsm = new DefaultListSelectionModel();
		theListener = new TheListener(this,theJTKey);
		lsm.addListSelectionListener(theListener);
		setSelectionModel(lsm);
		// Definition des attributs d'affichage de la table
		setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		setRowHeight(24);
		setToolTipText("Utilisateurs");
		// Interdiction d'une selection multiple
		setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
		// Creation des colonnes
		TableColumn column;
		column = new TableColumn(0);
		column.setHeaderValue("Utilisateur");
		column.setPreferredWidth(90);
		addColumn(column);
		column = new TableColumn(1);
		column.setHeaderValue("Noeud");
		column.setPreferredWidth(90);
		addColumn(column);
		column = new TableColumn(2);
		column.setHeaderValue("Domaine");
		column.setPreferredWidth(90);
		addColumn(column);
		column = new TableColumn(3);
		column.setHeaderValue("Autorise");
		column.setPreferredWidth(55);
		column.setCellRenderer(new CAccept());
		column.setResizable(false);
		addColumn(column);
	}
	// mouse
	public void mouseClicked(MouseEvent event) {
		// A double click starts the user update action.
		if (event.getClickCount() == 2) sAccess.doAction.executeUpdUser();
	}
	public void mouseEntered(MouseEvent event) {if (event == null) return;}
	public void mouseExited(MouseEvent event) {if (event == null) return;}
	public void mousePressed(MouseEvent event) {if (event == null) return;}
	public void mouseReleased(MouseEvent event) {if (event == null) return;}
	// gestion des utilisateurs (à titre de consultation)
	/**
	 * Ajout d"un item. L"ajout se fait par tries successifs.
	 */
	protected void addItem(UseUItem useUItem) {
		((TheModel)getModel()).addItem(useUItem);
	}
	/**
	 * RAZ de la table;
	 */
	protected void clear() {
		((TheModel)getModel()).clear();
		// No selected row is left pointing into the emptied list.
		clearSelection();
	}
	/**
	 * Effacement d"un utilisateur.
	 * @param theName nom de l\'utilisateur opérationnel
	 * @param theNode node de l\'utilisateur opérationnel
	 */
	protected void delItem(String theName, String theNode) {
		((TheModel)getModel()).delItem(theName,theNode);
	}
}
