/*
 * Shows bridge items in a one-column, single-selection Swing table whose rows stay sorted.
 * TheModel keeps the items in a growable array ordered by their compareTo, changes that array only
 * while holding its own lock, and fires row events after the lock is released. DomBTable builds
 * its one column by hand, and its addItem, clear and delItem pass straight to the model. On each
 * selection change, TheListener enables the owner's jBDelSub1 button only while a row is selected
 * and then asks the owner to refresh its detail tables.
 */
package calrozo.access;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

public class DomBTable extends JTable {

  // -----------------------------------------------------------------------------------------
	// TheModel
  // -----------------------------------------------------------------------------------------

  public class TheModel extends AbstractTableModel {

    /**
     * Slots 0 to nbBridges-1 hold the items in ascending order, the slots after them are null, and
     * size is the array length.
     */
    private DomBItem bridgeArray[] = null;
    private int nbBridges = 0;
    private int size = 16;

    protected TheModel() {
      super();
      this.bridgeArray = new DomBItem[this.size];
    }

    /**
     * Column names come from AbstractTableModel.getColumnName, which gives spreadsheet letters. So
     * model index 0 is "A" and yields the item itself, and any other index yields the text
     * "Error".
     */
    public Object getValueAt(int row, int column) {
      if (row >= this.nbBridges) return null;
      String colName = this.getColumnName(column);
      if (colName.equals("A")) return this.bridgeArray[row];
      return "Error";
    }

    /**
     * Zero keeps JTable from building columns from the model, so the constructor adds the one
     * column by hand.
     */
    public int getColumnCount() {
      return 0;
    }

    public int getRowCount() {
      return this.nbBridges;
    }

    protected void addItem(DomBItem domBItem) {
      int row = 0;
      synchronized (this) {
        // Capacity doubles on the first item that does not fit: the 17th item moves the 16 present
        // into a new array of 32.
        this.nbBridges++;
        if (this.nbBridges > this.size) {
          DomBItem tab[] = new DomBItem[this.size*2];
          for (int i = 0; i < this.size; i++) tab[i] = this.bridgeArray[i];
          this.size *= 2;
          this.bridgeArray = tab;
          tab = null;
        }
        this.bridgeArray[this.nbBridges-1] = domBItem;
				// The new item, placed last, is swapped left while it compares below its
				// neighbour. With b and d held, adding c swaps once to index 1 and stops there
				// because c is not below b, so row is 1. An item equal to its neighbour stops at
				// once and lands after it. If the item reaches index 0, the loop ends with row
				// still 0.
				int i = this.nbBridges-1;
				while (i > 0) {
					if (this.bridgeArray[i].compareTo(this.bridgeArray[i-1]) < 0) {
						DomBItem tmp = this.bridgeArray[i];
						this.bridgeArray[i] = this.bridgeArray[i-1];
						this.bridgeArray[i-1] = tmp;
						i--;
					}
					else { row = i; i = 0; }
				}
      }
      this.fireTableRowsInserted(row, row);
    }

		protected void clear() {
			synchronized (this) {
				for (int i = 0; i < this.nbBridges; i++) this.bridgeArray[i] = null;
				this.nbBridges = 0;
			}
			this.fireTableDataChanged();
		}

		protected void delItem(DomBItem domBItem) {
			int row = -1;
			synchronized (this) {
				for (int i = 0; i < this.nbBridges; i++) {
					// Matching uses compareTo, not identity, and only the first match is removed.
					// clear is called on the stored item, later items shift left one place, and
					// the freed last slot is nulled. Setting i to the new count ends the loop.
					if (this.bridgeArray[i].compareTo(domBItem) == 0) {
						this.bridgeArray[i].clear();
						for (int j = i; j < this.nbBridges-1; j++) this.bridgeArray[j] = this.bridgeArray[j+1];
						this.nbBridges--;
						this.bridgeArray[this.nbBridges] = null;
						row = i;
						i = this.nbBridges;
					}
				}
			}
			if (row >= 0) this.fireTableRowsDeleted(row, row);
		}

  }

  // -----------------------------------------------------------------------------------------
	// TheListener
  // -----------------------------------------------------------------------------------------

  public class TheListener implements ListSelectionListener {

    private SAccess sAccess = null;

    protected TheListener(SAccess theSAccess) {
      this.sAccess = theSAccess;
    }

    /**
     * Also runs on the selection change caused by clearing the table, so the delete button always
     * follows the selection.
     */
    public void valueChanged(ListSelectionEvent event) {
      ListSelectionModel lsm = (ListSelectionModel)event.getSource();
      this.sAccess.jBDelSub1.setEnabled(! lsm.isSelectionEmpty());
      this.sAccess.updateDetailTables();
    }

  }

  // -----------------------------------------------------------------------------------------
	// DomBTable
  // -----------------------------------------------------------------------------------------

  protected DomBTable(SAccess sAccess, String columnName, String tipText) {
    super();
    // The model is set before automatic column creation is turned off. Since the model reports no
    // columns, nothing is built from it, and the column added below is the only one.
    this.setModel(new TheModel());
    this.setAutoCreateColumnsFromModel(false);

    ListSelectionModel lsm = new DefaultListSelectionModel();
    lsm.addListSelectionListener(new TheListener(sAccess));
    this.setSelectionModel(lsm);

    this.setAutoResizeMode(AUTO_RESIZE_OFF);
    this.setRowHeight(24);
    this.setToolTipText(tipText);
    this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    TableColumn column = new TableColumn(0);
    column.setHeaderValue(columnName);
    column.setPreferredWidth(120);
    this.addColumn(column);

  }

  protected void addItem(DomBItem domBItem) {
    ((DomBTable.TheModel)this.getModel()).addItem(domBItem);
  }

  protected void clear() {
		((DomBTable.TheModel)this.getModel()).clear();
    // The model's event has already dropped any selection. If a row was selected, the listener
    // fired then and disabled the delete button. This call only makes sure none is left.
    this.clearSelection();
	}

  protected void delItem(DomBItem domBItem) {
    ((DomBTable.TheModel)this.getModel()).delItem(domBItem);
  }

}
