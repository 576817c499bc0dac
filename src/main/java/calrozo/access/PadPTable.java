/*
 * Shows padlocks in a single-selection Swing table with five columns: name, type, owner, access
 * and description. An inner model keeps the items in a growable array sorted by name and fires row
 * events when items are added, deleted or cleared. An inner selection listener enables the update
 * and delete buttons of the owning SAccess and refreshes its detail tables on every selection
 * change. A double click asks SAccess to run the padlock update.
 */
package calrozo.access;

import calrozo.swing.CAccess;
import calrozo.swing.CType;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

/**
 * Cette classe realise l'affichage de la JTable qui contient la liste des padlocks.<br>
 */

public class PadPTable
	extends JTable
	implements MouseListener
{
	protected SAccess		sAccess;
	protected TheListener	theListener;

	/**
	 * Classe gerant la selection d'un padlock.
	 */
	public class TheListener
		implements ListSelectionListener
	{
		private PadPTable jTPadlock;
		/**
		 * Construit un TheListener.<br>
		 * @param theJTPadlock la table gerant les padlocks
		 */
		protected TheListener(PadPTable theJTPadlock)
		{
			jTPadlock = theJTPadlock;
		}

		/**
		 * Methode invoquee quand la selection du padlock change.<br>
		 */
		public void valueChanged(ListSelectionEvent event)
		{
			if (event != null)
			{
				assert (true);
			}
			int         index;
			PadPItem    padPItem;

			// No row sorter is installed, so the view row is used directly as the model row;
			// column 0 resolves to the A column and yields the PadPItem itself.
			index = jTPadlock.getSelectedRow();
			if (index >= 0)
			{
				padPItem = (PadPItem) jTPadlock.getModel().getValueAt(index , 0);
				sAccess.jBUpdMain.setEnabled(true);
				// System padlocks can be updated but not deleted from here.
				sAccess.jBDelMain.setEnabled( ! padPItem.isSystem);
			}
			else
			{
				sAccess.jBUpdMain.setEnabled(false);
				sAccess.jBDelMain.setEnabled(false);
			}
			sAccess.updateDetailTables();
		}
	}

	/**
	 * Classe gerant la table avec les padlocks.
	 */
	public class TheModel
		extends AbstractTableModel
	{
		/**
		 * nbKeys counts the used slots at the front of padlockArray and size is its capacity;
		 * slots from nbKeys up are null.
		 */
		private int nbKeys;
		private PadPItem[] padlockArray;
		private int size;

		protected TheModel()
		{
			super();
			nbKeys = 0;
			size= 16;
			padlockArray = new PadPItem[size];
		}
  		public int getColumnCount()
  		{
  			return 0;
  		}
		public int getRowCount()
		{
			return nbKeys;
		}
		public Object getValueAt(int row, int column)
		{
			if (row >= nbKeys)
				return null;
			// Columns are dispatched by AbstractTableModel's default names, A for model column 0
			// through E for column 4, matching the five TableColumns built in the constructor. The
			// B column packs the system and volatile flags into one byte through CType.value for
			// the Type renderer.
			String name = getColumnName(column);
			if (name.equals("A"))
				return padlockArray[row];
			else
			if (name.equals("B"))
				return new Byte(CType.value(padlockArray[row].isSystem, padlockArray[row].isVolatile));
			else
			if (name.equals("C"))
				return padlockArray[row].owner;
			else
			if (name.equals("D"))
				return new Boolean(padlockArray[row].isPublic);
			else
			if (name.equals("E"))
				return padlockArray[row].description;
			else
				return "Error";
		}

		/**
		 * Ajoute un padlock dans la liste des padlocks.<br>
		 */
		protected void addItem(PadPItem padPItem)
		{
			int     i;
			synchronized (this)
			{
				PadPItem[]  tab;
				nbKeys++;
				// Capacity doubles when full: the seventeenth item grows the array from 16 to 32
				// slots and copies the first 16 across.
				if (nbKeys > size)
				{
					tab = new PadPItem[size * 2];
					for (i=0; i<size; i++)
						tab[i] = padlockArray[i];
					size *= 2;
					padlockArray = tab;
					tab = null;
				}
				padlockArray[nbKeys - 1] = padPItem;
				// The new item is swapped toward the front while it sorts before its neighbour,
				// and i stops at its final row. Inserting C into B, D gives B, D, C, then B, C, D,
				// with i stopping at 1, so row 1 is reported as inserted. An item that sorts first
				// leaves i at 0.
				for (i=nbKeys - 1; i>0; i--)
					if (padlockArray[i].compareTo(padlockArray[i - 1]) < 0)
					{
						padPItem               = padlockArray[i];
						padlockArray[i]       = padlockArray[i - 1];
						padlockArray[i - 1] = padPItem;
					}
					else
						break;
			}
			fireTableRowsInserted(i, i);
		}

		/**
		 * Libere la memoire occupee par <i> this</i>.<br>
		 */
		protected void clear()
		{
			synchronized (this)
			{
				for (int i=0; i<nbKeys; i++)
					padlockArray[i] = null;
				nbKeys     = 0;
			}
			fireTableDataChanged();
		}

		/**
		 * Supprimme une cle d'acces par son nom et son domaine.<br>
		 */
		protected void delItem(String theName, String theDomain)
		{
			int		row = -1;
			synchronized (this)
			{
				int 		i;
				int 		j;
				// Only the first item matching both name and domain is removed, because setting i
				// to nbKeys ends the loop. Later items shift one slot left and the freed last slot
				// is nulled. Deleting row 1 of A, B, C leaves A, C and reports row 1 as deleted.
				for (i=0; i<nbKeys; i++)
					if (padlockArray[i].name.equals(theName) &&
						padlockArray[i].domain.equals(theDomain))
					{
					    padlockArray[i].clear();
						for (j=i; j<nbKeys - 1; j++)
							padlockArray[j] = padlockArray[j + 1];
						nbKeys--;
						padlockArray[nbKeys] = null;
						row                  = i;
						i                    = nbKeys;
					}
			}
			// No event is fired when nothing matched.
			if (row >= 0)
				fireTableRowsDeleted(row, row);
		}
	}

	/**
	 * Construit une PadPTable.<br>
	 * @param theSAccess la classe d'affichage de la table
	 */
	protected PadPTable(SAccess theSAccess)
	{
		sAccess = theSAccess;
		addMouseListener(this);
		setModel(new TheModel());
		// The columns are added by hand below, so automatic column creation from the model is
		// turned off.
		setAutoCreateColumnsFromModel(false);
		ListSelectionModel lsm = new DefaultListSelectionModel();
		theListener= new TheListener(this);
		lsm.addListSelectionListener(theListener);
	    setSelectionModel(lsm);
		setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		setRowHeight(24);
		setToolTipText("Cles d'acces");
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		TableColumn nameColumn = new TableColumn(0); // Model
		nameColumn.setHeaderValue("Verrou");
		nameColumn.setPreferredWidth(120);
		addColumn(nameColumn);
		TableColumn crudColumn = new TableColumn(1); // Model
		crudColumn.setHeaderValue("Type");
		crudColumn.setPreferredWidth(35);
		crudColumn.setCellRenderer(new CType());
		crudColumn.setResizable(false);
		addColumn(crudColumn);
		TableColumn ownerColumn = new TableColumn(2); // Model
		ownerColumn.setHeaderValue("Proprietaire");
		ownerColumn.setPreferredWidth(150);
		addColumn(ownerColumn);
		TableColumn publicColumn = new TableColumn(3); // Model
		publicColumn.setHeaderValue("Acces");
		publicColumn.setPreferredWidth(40);
		publicColumn.setCellRenderer(new CAccess());
		publicColumn.setResizable(false);
		addColumn(publicColumn);
		TableColumn descriptionColumn = new TableColumn(4); // Model
		descriptionColumn.setHeaderValue("Description");
		descriptionColumn.setPreferredWidth(300);
		addColumn(descriptionColumn);
	}
	public void mouseClicked(MouseEvent event)
	{
		// A double click anywhere in the table starts the padlock update.
		if (event.getClickCount() == 2)
			sAccess.doAction.executeUpdPadlock();
	}
	public void mouseEntered(MouseEvent e)
	{
		if (e == null)
			return;
	}
	public void mouseExited(MouseEvent e)
	{
		if (e == null)
			return;
	}
	public void mousePressed(MouseEvent e)
	{
		if (e == null)
			return;
	}
	public void mouseReleased(MouseEvent e)
	{
		if (e == null)
			return;
	}
	protected void addItem(PadPItem padPItem)
	{
		((TheModel) getModel()).addItem(padPItem);
	}
	protected void clear()
	{
		((TheModel) getModel()).clear();
		// The model's event has already dropped any selection. If a row was selected, TheListener
		// then reset the buttons and detail tables. This call only makes sure none is left.
		clearSelection();
	}
	protected void delItem(String theName, String theDomain)
	{
		((TheModel) getModel()).delItem(theName, theDomain);
	}
}
