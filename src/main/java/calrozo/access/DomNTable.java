/*
 * Shows DomNItem objects as a sorted, single-column Swing table whose selection drives buttons on
 * the owning SAccess. TheModel keeps the items in a growable array ordered by their compareTo. It
 * inserts each new item by sliding it backwards and reports only the row it lands on. The outer
 * table builds its one column by hand, because the model reports zero columns, and passes addItem,
 * delItem and clear to the model. Each selection change sets one delete button and then asks
 * SAccess to refresh its detail tables.
 */
package calrozo.access;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

public class DomNTable extends JTable
{
  public class TheListener
              implements ListSelectionListener
  {
    private String columnName;
    private SAccess sAccess;

    protected TheListener(final SAccess sAccess
                         ,final String  columnName
                         )
    {
      this.columnName = new String(columnName);
      this.sAccess    = sAccess;
    }

    public void valueChanged(final ListSelectionEvent event)
    {
      final ListSelectionModel lsm = (ListSelectionModel)event.getSource();

      // The header text given at construction picks the button: "Accepte" drives jBDelSub2 and any
      // other name drives jBDelSub3. Either way, the button is enabled only while a row is
      // selected.
      if (this.columnName.equals("Accepte"))
        sAccess.jBDelSub2.setEnabled(!lsm.isSelectionEmpty());
      else
        sAccess.jBDelSub3.setEnabled(!lsm.isSelectionEmpty());

      sAccess.updateDetailTables();
    }
  }

  public class TheModel extends AbstractTableModel
  {
    /**
     * The first nbNodes slots of nodeArray are filled; size is the array's capacity, which starts
     * at 16 and doubles when an insert would overflow it.
     */
    private int nbNodes;
    private DomNItem[] nodeArray;
    private int size;

    protected TheModel()
    {
      super();

      this.nbNodes   =  0;
      this.size      = 16;
      this.nodeArray = new DomNItem[size];
    }

    public int getColumnCount()
    {
      return(0);
    }

    public int getRowCount()
    {
      return(this.nbNodes);
    }

    public Object getValueAt(final int row,
                             final int column
                            )
    {
      if (row >= this.nbNodes) return(null);

      // AbstractTableModel names columns A, B, C..., so column 0 is "A" and yields the item
      // itself; any other column gets the text "Error".
      final String colName = getColumnName(column);

      if (colName.equals("A"))
        return(this.nodeArray[row]);
      else
        return("Error");
    }

    protected void addItem(final DomNItem domNItem)
    {
      int row = 0;

      synchronized(this)
      {
        this.nbNodes++;

        if (this.nbNodes > this.size)
        {
          DomNItem[] tab = new DomNItem[2 * this.size];

          for (int i=0; i < this.size; i++) tab[i] = this.nodeArray[i];

          this.size      *= 2;
          this.nodeArray  = tab;
          tab             = null;
        }

        this.nodeArray[this.nbNodes - 1] = domNItem;

        // The new item starts in the last slot and swaps left while it compares smaller than its
        // neighbour, so equal items stay behind earlier ones. Example: with B and D stored, adding
        // C swaps once past D and stops at index 1, which becomes the reported row. If it reaches
        // index 0 the loop ends without the else branch, and row keeps its initial 0.
        for (int i=(this.nbNodes - 1); i > 0; )
        {
          if (this.nodeArray[i].compareTo(this.nodeArray[i - 1]) < 0)
          {
            final DomNItem tmp;

            tmp                = this.nodeArray[i];
            this.nodeArray[i]     = this.nodeArray[i - 1];
            this.nodeArray[i - 1] = tmp;
            i--;
          }
          else
          {
            row = i;
            i   = 0;
          }
        }
      }

      fireTableRowsInserted(row, row);
    }

    protected void clear()
    {
      synchronized(this)
      {
        for (int i=0; i < this.nbNodes; i++) this.nodeArray[i] = null;

        this.nbNodes  = 0;
      }

      fireTableDataChanged();
    }

    protected void delItem(final DomNItem domNItem)
    {
      int i;
      int row = -1;

      synchronized(this)
      {
        for (i=0; i < this.nbNodes; i++)
        {
          // Only the first item that compares equal is removed: it is cleared, the tail shifts
          // left, the freed last slot is nulled, and setting i to the new count ends the loop.
          if (this.nodeArray[i].compareTo(domNItem) == 0)
          {
            this.nodeArray[i].clear();

            for (int j=i; j < (this.nbNodes - 1); j++)
              this.nodeArray[j] = this.nodeArray[j + 1];

            this.nbNodes--;
            this.nodeArray[this.nbNodes] = null;
            row                          = i;
            i                            = this.nbNodes;
          }
        }
      }

      // row stays -1 when nothing matched, and then no event is fired.
      if (row >= 0) fireTableRowsDeleted(row, row);
    }
  }

  protected DomNTable(final SAccess sAccess
                     ,final String  columnName
                     ,final String  tipText
                     )
  {
    super();

    final ListSelectionModel lsm;
    final TableColumn column;

    setModel(new TheModel());
    // The model defines no columns, so automatic creation is off and column 0 is added below under
    // the given header.
    setAutoCreateColumnsFromModel(false);

    lsm = new DefaultListSelectionModel();
    lsm.addListSelectionListener(new TheListener(sAccess, columnName));
    setSelectionModel(lsm);
    setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    setRowHeight(24);
    setToolTipText(tipText);
    setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    column = new TableColumn(0);
    column.setHeaderValue(columnName);
    column.setPreferredWidth(120);
    addColumn(column);
  }

  protected void addItem(final DomNItem domNItem)
  {
    ((TheModel)super.getModel()).addItem(domNItem);
  }

  protected void clear()
  {
    ((TheModel)super.getModel()).clear();
    this.clearSelection();
  }

  protected void delItem(final DomNItem domNItem)
  {
    ((TheModel)super.getModel()).delItem(domNItem);
  }
}
