/*
 * Shows one table row per InstNItem node, backed by the inner model, which keeps its nodes in an
 * array sorted by name. addNode, deleteNode and clear change that array under the model's lock,
 * then fire the matching table event. getValueAt turns each model column index into a value by the
 * column's default letter name. Mode 13 nodes get special handling in the status, end and duration
 * cells.
 */
package calrozo.ocommunity;

import calrozo.swing.CDate;
import calrozo.swing.CLength;
import calrozo.swing.CNumber;
import calrozo.swing.CStatus;
import calrozo.util.UDate;
import calrozo.util.VDate;
import calrozo.util.VLong;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

/**
 The InstNTable class creates the table that contains data about the nodes.
 */
public class InstNTable extends JTable {

/* Methods */

  /**
   Construction of the table.
   Column names :<br>
   A   => the node alias<br>
   B   => the node status<br>
   C   => the node item (progress)<br>
   D   => the node start time<br>
   E   => the node end time or estimated end time<br>
   F   => the node total elapsed time<br>
   G   => the number of locally completed tasks<br>
   H   => the number of duplicated tasks
   */
  protected InstNTable() {

    super();

// Set the model

    setModel(new TheModel());

// Create the columns

    setAutoCreateColumnsFromModel(false);
    // Columns are built by hand because the model reports zero columns; automatic column creation
    // is turned off so they are not rebuilt from the model.
    setAutoResizeMode(AUTO_RESIZE_OFF);
    setRowHeight(24);
    setToolTipText("Noeuds de calcul");
    setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    // The model index given to each TableColumn picks the letter that getValueAt matches: index 0
    // is "A", index 7 is "H".
    TableColumn column = new TableColumn(0);
    column.setHeaderValue("Nom");
    column.setPreferredWidth(120);
    addColumn(column);

    column = new TableColumn(1);
    column.setCellRenderer(new CStatus());
    column.setResizable(false);
    column.setHeaderValue("Etat");
    column.setPreferredWidth(25);
    addColumn(column);

    column = new TableColumn(2);
    column.setCellRenderer(new CProgress());
    column.setHeaderValue("Avancement");
    column.setPreferredWidth(100);
    addColumn(column);

    column = new TableColumn(3);
    column.setCellRenderer(new CDate());
    column.setHeaderValue("Debut");
    column.setPreferredWidth(60);
    addColumn(column);

    column = new TableColumn(4);
    column.setCellRenderer(new CDate());
    column.setHeaderValue("Fin");
    column.setPreferredWidth(60);
    addColumn(column);

    column = new TableColumn(5);
    column.setCellRenderer(new CLength());
    column.setHeaderValue("Duree");
    column.setPreferredWidth(60);
    addColumn(column);

    column = new TableColumn(6);
    column.setCellRenderer(new CNumber());
    column.setHeaderValue("Loc.");
    column.setPreferredWidth(30);
    addColumn(column);

    column = new TableColumn(7);
    column.setCellRenderer(new CNumber());
    column.setHeaderValue("Dup.");
    column.setPreferredWidth(30);
    addColumn(column);

  }

  protected void addNode(InstNItem instNItem) {
    ((TheModel)getModel()).addNode(instNItem);
  }

  protected void clear() {
    ((TheModel)getModel()).clear();
  }

  protected void deleteNode(InstNItem instNItem) {
    ((TheModel)getModel()).deleteNode(instNItem);
  }


/* Inner Classes */

  /**
   The TheModel class creates the model (MVC) for the InstNTable.
   */
  public class TheModel extends AbstractTableModel {

  /* Data Members */
    
    private int nNode = 0;
    /**
     * Slots 0 to nNode-1 hold the nodes in ascending name order and later slots are null; size is
     * the array's capacity.
     */
    private InstNItem[ ] nodeArray;
    private int size = 16;

  /* Methods */

    protected TheModel() {
      nodeArray = new InstNItem[size];
    }

    public int getColumnCount() {
      return 0;
    }

    public int getRowCount() {
      return nNode;
    }

    public Object getValueAt(int row, int column) {
      if (row >= nNode)
        return null;
      // AbstractTableModel's default column names are spreadsheet letters, so dispatch works by
      // index; an index above 7 yields "Error".
      String colName = getColumnName(column);
      if (colName.equals("A"))
        return nodeArray[row].alias;
      else if (colName.equals("B")) {
        // A node in mode 13 is shown with status 2 while its status is 0 or 1
        if (nodeArray[row].mode == 13 &&
            (nodeArray[row].status == 1 ||
             nodeArray[row].status == 0))
          return new Integer(2);
        else
          return new Integer(nodeArray[row].status);
      } else if (colName.equals("C"))
        return nodeArray[row];
      else if (colName.equals("D"))
        return new VDate(nodeArray[row].getBegin(), (byte)1);
      else if (colName.equals("E")) {
        // Mode 13 rows show the begin date tagged -2 instead of an end date.
        if (nodeArray[row].mode == 13)
          return new VDate(nodeArray[row].getBegin(), (byte)-2);
        // With a known end, the tag is -1 for status -2 and 1 otherwise; without one,
        // UDate.evalEnd estimates the end from begin, nbTask and nbDone, tagged 0.
        if (nodeArray[row].getEnd() != null)
          if (nodeArray[row].status == -2)
            return new VDate(nodeArray[row].getEnd(), (byte)-1);
          else
            return new VDate(nodeArray[row].getEnd(), (byte)1);
        else
          return new VDate(UDate.evalEnd(nodeArray[row].getBegin(),
              nodeArray[row].nbTask, nodeArray[row].nbDone), (byte)0);
      } else if (colName.equals("F")) {
        // Duration follows the same cases as column E: 0 for mode 13, begin to end when ended,
        // else begin to the estimated end.
        if (nodeArray[row].mode == 13)
          return new VLong(0L, (byte)-2);
        if (nodeArray[row].getEnd() != null)
          if (nodeArray[row].status == -2)
            return new VLong(UDate.length(nodeArray[row].getBegin(),
                nodeArray[row].getEnd()), (byte)-1);
          else
            return new VLong(UDate.length(nodeArray[row].getBegin(),
                nodeArray[row].getEnd()), (byte)1);
        else
          return new VLong(UDate.length(nodeArray[row].getBegin(),
              UDate.evalEnd(nodeArray[row].getBegin(),
              nodeArray[row].nbTask, nodeArray[row].nbDone)), (byte)0);
      } else if (colName.equals("G"))
        return new Integer(nodeArray[row].nbLocalTask);
      else if (colName.equals("H"))
        return new Integer(nodeArray[row].nbDuplicate);
      else
        return "Error";
    }

    protected void addNode(InstNItem instNItem) {
      int row = 0;
      synchronized (this) {
        // When the count passes capacity, the array doubles, for example from 16 to 32 slots, and
        // the old entries are copied over.
        ++nNode;
        if (nNode > size) {
          InstNItem[] tab = new InstNItem[size * 2];
          for (int i = 0; i < size; ++i)
            tab[i] = nodeArray[i];
          size *= 2;
          nodeArray = tab;
          tab = null;
        }
        nodeArray[nNode - 1] = instNItem;
        // One insertion pass moves the new node left by name. Example: with b, d and new c, c
        // swaps past d and stops before b, so row becomes 1. Setting i to 0 ends the loop; a node
        // that reaches slot 0 leaves row at 0.
        for (int i = nNode - 1; i > 0; --i)
          if (nodeArray[i].compareTo(nodeArray[i - 1]) < 0) {
            InstNItem tmp = nodeArray[i];
            nodeArray[i] = nodeArray[i - 1];
            nodeArray[i - 1] = tmp;
          } else {
            row = i;
            i = 0;
          }
      }
      // The event fires after the lock is released and reports the row where the new node landed.
      fireTableRowsInserted(row, row);
    }

    protected void clear() {
      synchronized (this) {
        // Slots are nulled so removed nodes are not kept by the array, but the capacity is not
        // shrunk.
        for (int i = 0; i < nNode; ++i)
          nodeArray[i] = null;
        nNode = 0;
      }
      fireTableDataChanged();
    }

    protected void deleteNode(InstNItem instNItem) {
      int row = -1;
      synchronized (this) {
        for (int i = 0; i < nNode; ++i) {
          // Only the first node with an equal name is removed. Later entries shift left, the freed
          // last slot is nulled, and setting i to nNode ends the search.
          if (nodeArray[i].compareTo(instNItem) == 0) {
            row = i;
            for (int j = i; j < nNode - 1; ++j)
              nodeArray[j] = nodeArray[j + 1];
            --nNode;
            nodeArray[nNode] = null;
            i = nNode;
          }
        }
      }
      // No deletion event fires when no node matched.
      if (row >= 0)
        fireTableRowsDeleted(row, row);
    }

  } // End TheModel

};
//------------------------------------------------------------------------------
