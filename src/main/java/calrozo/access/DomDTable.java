/*
 * Shows the domain list in a six-column Swing table. When a domain is selected, it fills the
 * bridge, accepted-node and rejected-node tables passed to it with that domain's lists. TheModel
 * keeps domains sorted by name in a growable array and derives each cell from the domain's flags.
 * On every selection change, TheListener clears the three detail tables, refills them for the
 * selected row, and sets the owner's domain buttons from the system flag. A double click asks the
 * owner's action object to update the domain.
 */
package calrozo.access;

import calrozo.swing.CAccept;
import calrozo.swing.CType;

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

public class DomDTable extends JTable implements MouseListener {

  // -----------------------------------------------------------------------------------------
	// TheListener
  // -----------------------------------------------------------------------------------------

  public class TheListener implements ListSelectionListener {

    private DomBTable jTBridge = null;
    private DomNTable jTAccepted = null;
    private DomNTable jTRejected = null;
    private DomDTable jTDomain = null;

    protected TheListener(DomDTable theJTDomain, DomBTable theJTBridge, DomNTable theJTAccepted,
    		DomNTable theJTRejected) {
      this.jTDomain = theJTDomain;
      this.jTBridge = theJTBridge;
      this.jTAccepted = theJTAccepted;
      this.jTRejected = theJTRejected;
    }

    /**
     * Cleared first so one domain's rows never mix with another's, and so the detail tables stay
     * empty when no row is selected.
     */
    public void valueChanged(ListSelectionEvent event) {
    	event = event;
      this.jTBridge.clear();
      this.jTAccepted.clear();
      this.jTRejected.clear();
      // A negative index means no row is selected, as happens after the model is cleared.
      int index = this.jTDomain.getSelectedRow();
      if (index >= 0) {
      	// The domain is read through the model's column "A", which returns the DomDItem itself.
      	Vector nodes = ((DomDItem)this.jTDomain.getModel().getValueAt(index, 0)).bridges;
	      int i;
	      for (i = 0; i < nodes.size(); i++) this.jTBridge.addItem((DomBItem)nodes.elementAt(i));
	      nodes = ((DomDItem)this.jTDomain.getModel().getValueAt(index, 0)).accepted;
	      for (i = 0; i < nodes.size(); i++) this.jTAccepted.addItem((DomNItem)nodes.elementAt(i));
	      nodes = ((DomDItem)this.jTDomain.getModel().getValueAt(index, 0)).rejected;
    		for (i = 0; i < nodes.size(); i++) this.jTRejected.addItem((DomNItem)nodes.elementAt(i));
    		DomDItem item = (DomDItem)this.jTDomain.getModel().getValueAt(index, 0);
	      // sAccess here is the enclosing table's field, which the constructor sets before it
	      // creates this listener.
	      sAccess.jBUpdMain.setEnabled(true);
	      // A system domain cannot be deleted but can take sub-entries, and a non-system one is
	      // the reverse. For example, selecting a non-system domain enables jBDelMain and disables
	      // jBAddSub1 to jBAddSub3.
	      sAccess.jBDelMain.setEnabled(item.isSystem == false);
	      sAccess.jBAddSub1.setEnabled(item.isSystem);
	      sAccess.jBAddSub2.setEnabled(item.isSystem);
	      sAccess.jBAddSub3.setEnabled(item.isSystem);
	      sAccess.jBAddSub1.setEnabled(item.isSystem);
	      sAccess.jBAddSub2.setEnabled(item.isSystem);
	      sAccess.jBAddSub3.setEnabled(item.isSystem);
      }
      else {
	      sAccess.jBUpdMain.setEnabled(false);
	      sAccess.jBDelMain.setEnabled(false);
	      sAccess.jBAddSub1.setEnabled(false);
	      sAccess.jBAddSub2.setEnabled(false);
	      sAccess.jBAddSub3.setEnabled(false);
	      sAccess.jBAddSub1.setEnabled(false);
	      sAccess.jBAddSub2.setEnabled(false);
	      sAccess.jBAddSub3.setEnabled(false);
      }
      sAccess.updateDetailTables();
    }

  }

  // -----------------------------------------------------------------------------------------
	// TheModel
  // -----------------------------------------------------------------------------------------

  public class TheModel extends AbstractTableModel {

    /**
     * Same layout as the bridge model: nbDomains sorted entries at the front, null slots after
     * them, and size equal to the array length; the 17th domain doubles it to 32.
     */
    private DomDItem domainArray[] = null;
    private int nbDomains = 0;
    private int size = 16;

    protected TheModel() {
      super();
      this.domainArray = new DomDItem[this.size];
    }

    /**
     * Column letters come from AbstractTableModel.getColumnName, so model indexes 0 to 5 map to
     * "A" to "F". A yields the domain, and B yields a Byte from CType.value of the system flag.
     */
    public Object getValueAt(int row, int column) {
      if (row >= this.nbDomains) return null;
      String colName = this.getColumnName(column);
      if (colName.equals("A")) return this.domainArray[row];
      if (colName.equals("B")) return new Byte(CType.value(this.domainArray[row].isSystem));
      // C and D yield -1 for a non-system domain whatever its flag, and otherwise 1 or 0. E and F
      // give 1 or 0 with no system check. A non-system domain that accepts nodes therefore shows
      // -1 in D.
      if (colName.equals("C")) {
      	if (this.domainArray[row].isSystem == false) return new Integer(-1);
      	if (this.domainArray[row].acceptDomains == true) return new Integer(1);
      	return new Integer(0);
      }
      if (colName.equals("D")) {
      	if (this.domainArray[row].isSystem == false) return new Integer(-1);
      	if (this.domainArray[row].acceptNodes == true) return new Integer(1);
      	return new Integer(0);
      }
      if (colName.equals("E")) {
      	if (this.domainArray[row].acceptUsers == true) return new Integer(1);
      	return new Integer(0);
      }
      if (colName.equals("F")) {
      	if (this.domainArray[row].acceptPadlocks == true) return new Integer(1);
      	return new Integer(0);
      }
      return "Error";
    }

    /**
     * Zero stops JTable from building columns from the model, so the constructor adds all six by
     * hand.
     */
    public int getColumnCount() {
      return 0;
    }

    public int getRowCount() {
      return this.nbDomains;
    }

    protected void addItem(DomDItem domDItem) {
      int row = 0;
      synchronized (this) {
        this.nbDomains++;
        if (this.nbDomains > this.size) {
          DomDItem tab[] = new DomDItem[this.size*2];
          for (int i = 0; i < this.size; i++) tab[i] = this.domainArray[i];
          this.size *= 2;
          this.domainArray = tab;
          tab = null;
        }
        this.domainArray[this.nbDomains-1] = domDItem;
				// Same insertion as the bridge model: the new domain, placed last, is swapped left
				// while its name sorts below its neighbour. row ends as its final index, which is
				// 0 if it reached the front.
				int i = this.nbDomains-1;
				while (i > 0) {
					if (this.domainArray[i].compareTo(this.domainArray[i-1]) < 0) {
						DomDItem tmp = this.domainArray[i];
						this.domainArray[i] = this.domainArray[i-1];
						this.domainArray[i-1] = tmp;
						i--;
					}
					else { row = i; i = 0; }
				}
      }
      this.fireTableRowsInserted(row, row);
    }

		protected void clear() {
			synchronized (this) {
				for (int i = 0; i < this.nbDomains; i++) this.domainArray[i] = null;
				this.nbDomains = 0;
			}
			this.fireTableDataChanged();
		}

		protected void delItem(String domainName) {
			int row = -1;
			synchronized (this) {
				for (int i = 0; i < this.nbDomains; i++) {
					// Matching uses the name and equals rather than compareTo. The first match is
					// cleared, so its lists become null, and then removed by shifting later
					// domains left. Setting i to the new count ends the loop.
					if (this.domainArray[i].name.equals(domainName)) {
						this.domainArray[i].clear();
						for (int j = i; j < this.nbDomains-1; j++) this.domainArray[j] = this.domainArray[j+1];
						this.nbDomains--;
						this.domainArray[this.nbDomains] = null;
						row = i;
						i = this.nbDomains;
					}
				}
			}
			// Fired after the lock is released, and only when a domain was removed.
			if (row >= 0) this.fireTableRowsDeleted(row, row);
		}

  }

  // -----------------------------------------------------------------------------------------
	// DomDTable
  // -----------------------------------------------------------------------------------------

  protected SAccess sAccess = null;
  protected TheListener theListener = null;

  protected DomDTable(SAccess theSAccess, DomBTable theJTBridge, DomNTable theJTAccepted, DomNTable theJTRejected) {
    super();
    this.sAccess = theSAccess;
    // The table listens to its own mouse events so it can catch double clicks.
    this.addMouseListener(this);
    this.setModel(new TheModel());
    // Turned off only after setModel, which builds nothing because the model reports zero columns;
    // the six columns added below are the only ones.
    this.setAutoCreateColumnsFromModel(false);

    ListSelectionModel lsm = new DefaultListSelectionModel();
    this.theListener = new TheListener(this, theJTBridge, theJTAccepted, theJTRejected);
    lsm.addListSelectionListener(this.theListener);
    this.setSelectionModel(lsm);

    this.setAutoResizeMode(AUTO_RESIZE_OFF);
    this.setRowHeight(24);
    this.setToolTipText("Domaines");
    this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    // Each TableColumn's index picks the model column, so 0 to 5 read cells "A" to "F". Columns 1
    // to 5 use custom renderers and cannot be resized by the user.
    TableColumn column = new TableColumn(0);
    column.setHeaderValue("Domaine");
    column.setPreferredWidth(95);
    this.addColumn(column);
    column = new TableColumn(1);
    column.setHeaderValue("Type");
    column.setPreferredWidth(35);
    column.setCellRenderer(new CType());
    column.setResizable(false);
    this.addColumn(column);
    column = new TableColumn(2);
    column.setHeaderValue("Domaines");
    column.setPreferredWidth(75);
    column.setCellRenderer(new CAccept());
    column.setResizable(false);
    this.addColumn(column);
    column = new TableColumn(3);
    column.setHeaderValue("Noeuds");
    column.setPreferredWidth(75);
    column.setCellRenderer(new CAccept());
    column.setResizable(false);
    this.addColumn(column);
    column = new TableColumn(4);
    column.setHeaderValue("Utilisateurs");
    column.setPreferredWidth(75);
    column.setCellRenderer(new CAccept());
    column.setResizable(false);
    this.addColumn(column);
    column = new TableColumn(5);
    column.setHeaderValue("Verrous");
    column.setPreferredWidth(75);
    column.setCellRenderer(new CAccept());
    column.setResizable(false);
    this.addColumn(column);
  }

  public void mouseClicked(MouseEvent event) {
	    // Only a click count of exactly 2 acts; a third quick click has count 3 and is ignored.
	    if (event.getClickCount() == 2) sAccess.doAction.executeUpdDomain();
  }

	/**
	 * Required by MouseListener; none of these four handlers acts on the event.
	 */
	public void mouseEntered(MouseEvent event) {
		if (event == null) return;
	}

	public void mouseExited(MouseEvent event) {
		if (event == null) return;
	}

	public void mousePressed(MouseEvent event) {
		if (event == null) return;
	}

	public void mouseReleased(MouseEvent event) {
		if (event == null) return;
	}

  protected void addItem(DomDItem domDItem) {
    ((DomDTable.TheModel)this.getModel()).addItem(domDItem);
  }

  protected void clear() {
		((DomDTable.TheModel)this.getModel()).clear();
    // The model's event has already dropped any selection. If a row was selected, the listener
    // fired then and disabled the domain buttons. This call only makes sure none is left.
    this.clearSelection();
  }

  protected void delItem(String domainName) {
    ((DomDTable.TheModel)this.getModel()).delItem(domainName);
  }

}
