/*
 * Shows the padlocks of one access key in a four-column Swing table: padlock, open state, type and
 * description. TheModel keeps KeyOItem objects in a growable array sorted by name through
 * insertion. KeyKTable's selection listener fills and empties it. Its own selection sets jBUpdSub1
 * and jBDelSub1 on SAccess and refreshes the detail tables, and a double click starts the padlock
 * update action.
 */
package calrozo.access;

import calrozo.swing.COpen;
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

public class KeyOTable extends JTable
                    implements MouseListener
{
  protected SAccess sAccess;

  public class TheListener
              implements ListSelectionListener
  {
    public void valueChanged(final ListSelectionEvent event)
    {
      // The source is the DefaultListSelectionModel installed by the constructor, so the cast
      // holds; both buttons are enabled only while a padlock row is selected.
      final ListSelectionModel lsm = (ListSelectionModel)event.getSource();

      sAccess.jBUpdSub1.setEnabled(!lsm.isSelectionEmpty());
      sAccess.jBDelSub1.setEnabled(!lsm.isSelectionEmpty());

      sAccess.updateDetailTables();
    }
  }

  public class TheModel extends AbstractTableModel
  {
    /**
     * The first nbOpens slots of openArray hold the rows in name order; size is the capacity,
     * which starts at 16 and doubles on overflow.
     */
    private KeyOItem[] openArray;
    private int nbOpens;
    private int size;

    protected TheModel()
    {
      super();

      this.nbOpens      =  0;
      this.size         = 16;
      this.openArray    = new KeyOItem[this.size];
    }

    public int getColumnCount()
    {
      return(0);
    }

    public int getRowCount()
    {
      return(this.nbOpens);
    }

    public Object getValueAt(final int row,
                             final int column
                            )
    {
      if (row >= this.nbOpens) return(null);

      final String colName = getColumnName(column);

           // Column letters come from AbstractTableModel: A gives the item, B a Boolean of isOpen,
           // C the Byte that CType.value makes from isSystem, and D the description; other columns
           // get "Error".
           if (colName.equals("A"))
        return(openArray[row]);
      else if (colName.equals("B"))
        return(new Boolean(openArray[row].isOpen));
      else if (colName.equals("C"))
        return(new Byte(CType.value(openArray[row].isSystem)));
      else if (colName.equals("D"))
        return(openArray[row].description);
      else
        return("Error");
    }

    protected void addItem(final KeyOItem keyOItem)
    {
      int row = 0;

      synchronized(this)
      {
        this.nbOpens++;

        if (this.nbOpens > this.size)
        {
          KeyOItem[] tab = new KeyOItem[2 * this.size];

          for (int i=0; i < this.size; i++) tab[i] = this.openArray[i];

          this.size         *= 2;
          this.openArray     = tab;
          tab                = null;
        }

        this.openArray[this.nbOpens - 1] = keyOItem;

        // Backward swaps keep name order: with lock1 and lock3 stored, adding lock2 swaps once and
        // lands at row 1, the row reported to the view.
        for (int i=(this.nbOpens - 1); i > 0; )
        {
          if (this.openArray[i].compareTo(this.openArray[i - 1]) < 0)
          {
            final KeyOItem tmp;

            tmp                  = this.openArray[i];
            this.openArray[i]     = this.openArray[i - 1];
            this.openArray[i - 1] = tmp;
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
        for (int i=0; i < this.nbOpens; i++) this.openArray[i] = null;

        this.nbOpens  = 0;
      }

      fireTableDataChanged();
    }

    protected void delItem(final KeyOItem keyOItem)
    {
      int i;
      int row = -1;

      synchronized(this)
      {
        for (i=0; i < this.nbOpens; i++)
        {
          // Matching uses compareTo, so the first row with the same name is removed whatever its
          // key or padlock. When the table was filled from a KeyKItem's opens, the cleared item is
          // that same object, so its fields become null there too.
          if (this.openArray[i].compareTo(keyOItem) == 0)
          {
            this.openArray[i].clear();

            for (int j=i; j < (this.nbOpens - 1); j++)
              this.openArray[j] = this.openArray[j + 1];

            this.nbOpens--;
            this.openArray[this.nbOpens]                      = null;
            row                = i;
            i                  = this.nbOpens;
          }
        }
      }

      if (row >= 0) fireTableRowsDeleted(row, row);
    }
  }

  protected KeyOTable(final SAccess sAccess)
  {
    super();

    final ListSelectionModel lsm;
    TableColumn column;

    this.sAccess = sAccess;

    addMouseListener(this);
    setModel(new TheModel());
    // The model reports no columns, so the four below are added by hand, in the order that the
    // letters A to D in getValueAt expect.
    setAutoCreateColumnsFromModel(false);
    lsm = new DefaultListSelectionModel();
    lsm.addListSelectionListener(new TheListener());
    setSelectionModel(lsm);
    setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    setRowHeight(24);
    setToolTipText("Verrous concernes par la cle selectionnee");
    setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    column = new TableColumn(0);
    column.setHeaderValue("Verrou");
    column.setPreferredWidth(100);
    addColumn(column);

    column = new TableColumn(1);
    column.setHeaderValue("Etat");
    column.setPreferredWidth(35);
    // COpen draws the Boolean of column 1 and CType the Byte of column 2; neither column can be
    // resized.
    column.setCellRenderer(new COpen());
    column.setResizable(false);
    addColumn(column);

    column = new TableColumn(2);
    column.setHeaderValue("Type");
    column.setPreferredWidth(35);
    column.setCellRenderer(new CType());
    column.setResizable(false);
    addColumn(column);

    column = new TableColumn(3);
    column.setHeaderValue("Description");
    column.setPreferredWidth(200);
    addColumn(column);
  }

  public void mouseClicked(final MouseEvent e)
  {
    // Only a double click triggers executeUpdOpen; the other mouse callbacks do nothing.
    if (e.getClickCount() == 2) sAccess.doAction.executeUpdOpen();
  }

  public void mouseEntered(final MouseEvent event)
  {
    if (event == null) return;
  }

  public void mouseExited(final MouseEvent event)
  {
    if (event == null) return;
  }

  public void mousePressed(final MouseEvent event)
  {
    if (event == null) return;
  }

  public void mouseReleased(final MouseEvent event)
  {
    if (event == null) return;
  }

  protected void addItem(final KeyOItem keyOItem)
  {
    ((TheModel)super.getModel()).addItem(keyOItem);
  }

  protected void clear()
  {
    ((TheModel)super.getModel()).clear();
    // Clearing the selection after the model is emptied leaves no selected row past the new row
    // count.
    this.clearSelection();
  }

  protected void delItem(final KeyOItem keyOItem)
  {
    ((TheModel)super.getModel()).delItem(keyOItem);
  }
}
