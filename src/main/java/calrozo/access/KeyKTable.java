/*
 * Lists access keys in a two-column Swing table sorted by name and keeps a companion KeyOTable
 * filled with the padlocks of the selected key. TheModel stores KeyKItem objects in a growable
 * array, placing each one by insertion. TheListener, registered on the selection model, rebuilds
 * the padlock table from the selected key's opens vector, sets the key buttons on SAccess and then
 * refreshes its detail tables. A double click starts the key update action. The constructor sets
 * sAccess before the listener and mouse handler, which both read it, are attached.
 */
package calrozo.access;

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

public class KeyKTable extends JTable
                    implements MouseListener
{
  protected SAccess sAccess;

  public class TheListener
              implements ListSelectionListener
  {
    private KeyKTable jTKey;
    private KeyOTable jTPadlock;

    protected TheListener(final KeyKTable jTKey
                         ,final KeyOTable jTPadlock
                         )
    {
      this.jTKey     = jTKey;
      this.jTPadlock = jTPadlock;
    }

    public void valueChanged(final ListSelectionEvent event)
    {
      if (event != null) event.getClass();

      // The padlock table is emptied first so it never mixes two keys' padlocks; getSelectedRow
      // gives -1 when no row is selected.
      this.jTPadlock.clear();

      final int index = this.jTKey.getSelectedRow();

      if (index >= 0)
      {
        // Column 0 yields the KeyKItem itself. Each of its opens is added as the same object, and
        // KeyOTable re-sorts them by name as they arrive.
        final Vector opens = ((KeyKItem)this.jTKey.getModel().getValueAt(index, 0)).opens;

        for (int i=0; i < opens.size(); i++)
          this.jTPadlock.addItem((KeyOItem)opens.elementAt(i));

        // jBUpdMain, jBDelMain and jBAddSub1 are enabled only while a key row is selected.
        sAccess.jBUpdMain.setEnabled(true);
        sAccess.jBDelMain.setEnabled(true);
        sAccess.jBAddSub1.setEnabled(true);
      }
      else
      {
        sAccess.jBUpdMain.setEnabled(false);
        sAccess.jBDelMain.setEnabled(false);
        sAccess.jBAddSub1.setEnabled(false);
      }

      sAccess.updateDetailTables();
    }
  }

  public class TheModel extends AbstractTableModel
  {
    /**
     * The first nbKeys slots of keyArray hold the keys in ascending name order; size is the
     * capacity, which starts at 16 and doubles on overflow.
     */
    private KeyKItem[] keyArray;
    private int nbKeys;
    private int size;

    protected TheModel()
    {
      super();

      this.nbKeys       =  0;
      this.size         = 16;
      this.keyArray     = new KeyKItem[this.size];
    }

    public int getColumnCount()
    {
      return(0);
    }

    public int getRowCount()
    {
      return(this.nbKeys);
    }

    public Object getValueAt(final int row,
                             final int column
                            )
    {
      if (row >= this.nbKeys) return(null);

      final String colName = getColumnName(column);

           // Through the AbstractTableModel names, column 0 ("A") gives the item and column 1
           // ("B") its description; any other column gets "Error".
           if (colName.equals("A"))
        return(this.keyArray[row]);
      else if (colName.equals("B"))
        return(this.keyArray[row].description);
      else
        return("Error");
    }

    protected void addItem(final KeyKItem nodeItem)
    {
      int row = 0;

      synchronized(this)
      {
        this.nbKeys++;

        if (this.nbKeys > this.size)
        {
          KeyKItem[] tab = new KeyKItem[2 * this.size];

          for (int i=0; i < this.size; i++) tab[i] = this.keyArray[i];

          this.size       *= 2;
          this.keyArray    = tab;
          tab              = null;
        }

        this.keyArray[this.nbKeys - 1] = nodeItem;

        // Sliding insertion: with alpha and gamma stored, adding beta swaps once and settles at
        // row 1, the row reported to the view. Reaching index 0 leaves row at its initial 0.
        for (int i=(this.nbKeys - 1); i > 0; )
        {
          if (this.keyArray[i].compareTo(this.keyArray[i - 1]) < 0)
          {
            final KeyKItem tmp;

            tmp               = this.keyArray[i];
            this.keyArray[i]     = this.keyArray[i - 1];
            this.keyArray[i - 1] = tmp;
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
        for (int i=0; i < this.nbKeys; i++) this.keyArray[i] = null;

        this.nbKeys  = 0;
      }

      fireTableDataChanged();
    }

    protected void delItem(final String name,
                           final String domain
                          )
    {
      int i;
      int row = -1;

      synchronized(this)
      {
        for (i=0; i < this.nbKeys; i++)
        {
          // A key matches on both name and domain, while sorting uses only the name. Clearing the
          // first match also empties and drops its opens vector before the tail shifts left.
          if (this.keyArray[i].name.equals(name) && this.keyArray[i].domain.equals(domain))
          {
            this.keyArray[i].clear();

            for (int j=i; j < (this.nbKeys - 1); j++)
              this.keyArray[j] = this.keyArray[j + 1];

            this.nbKeys--;
            this.keyArray[this.nbKeys] = null;
            row                        = i;
            i                          = this.nbKeys;
          }
        }
      }

      if (row >= 0) fireTableRowsDeleted(row, row);
    }
  }

  protected KeyKTable(final SAccess sAccess
                     ,final KeyOTable  theJTUtil
                     )
  {
    super();

    final ListSelectionModel lsm;
    TableColumn column;

    this.sAccess = sAccess;

    addMouseListener(this);
    setModel(new TheModel());
    // Columns are added by hand because the model reports none: 0 shows the key and 1 its
    // description.
    setAutoCreateColumnsFromModel(false);
    lsm = new DefaultListSelectionModel();
    // The listener gets this table and the padlock table it fills on each selection change.
    this.theListener = new TheListener(this, theJTUtil);
    lsm.addListSelectionListener(theListener);
    setSelectionModel(lsm);
    setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    setRowHeight(24);
    setToolTipText("Cles d'acces");
    setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    column=new TableColumn(0);
    column.setHeaderValue("Cle");
    column.setPreferredWidth(100);
    addColumn(column);

    column=new TableColumn(1);
    column.setHeaderValue("Description");
    column.setPreferredWidth(235);
    addColumn(column);
  }

  public void mouseClicked(final MouseEvent e)
  {
    // Only a double click acts; the other mouse callbacks do nothing.
    if (e.getClickCount() == 2) sAccess.doAction.executeUpdKey();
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

  protected void addItem(final KeyKItem nodeItem)
  {
    ((TheModel)super.getModel()).addItem(nodeItem);
  }

  protected void clear()
  {
    ((TheModel)super.getModel()).clear();
    // Clearing the selection after the model is emptied leaves no selected row pointing past the
    // new row count.
    this.clearSelection();
  }

  protected void delItem(final String name,
                         final String domain
                        )
  {
    ((TheModel)super.getModel()).delItem(name, domain);
  }

  protected TheListener theListener;
}
