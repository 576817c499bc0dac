package calrozo.access;

import calrozo.swing.CNumber;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

/**
* Table of rules.
*/

//=============================================================================
public class NodRTable extends JTable {



// INNER CLASS _________________________________________________________________

/**
* List selection listener.
*/

//=============================================================================
public class TheListener implements ListSelectionListener {


  // Class and file infos

  private SAccess             sAccess;                            // SAccess



// INIT ________________________________________________________________________

/**
* Constructor.
* @param theSAccess graphical interface
*/

//-----------------------------------------------------------------------------
  protected TheListener (SAccess theSAccess) {
//-----------------------------------------------------------------------------

    sAccess = theSAccess;

  }



// FUNCTIONS ___________________________________________________________________


/**
* Enables the rule buttons according to the selection.
*/

//-----------------------------------------------------------------------------
  public void valueChanged (ListSelectionEvent event) {
//-----------------------------------------------------------------------------

    ListSelectionModel lsm;



    // The source is the selection model installed in the constructor, the only one this listener
    // is added to.
    lsm = (ListSelectionModel) event.getSource ();

    // Update and delete act on the selected rule, so they are enabled only while one is selected.
    if (lsm.isSelectionEmpty () == false) {
      sAccess.jBUpdSub1.setEnabled (true);
      sAccess.jBDelSub1.setEnabled (true);
    }

    else {
      sAccess.jBUpdSub1.setEnabled (false);
      sAccess.jBDelSub1.setEnabled (false);
    }

    sAccess.updateDetailTables ();

  }



// __INNER_CLASS_______________________________________________________________

}



/**
* Table model.
*/

//=============================================================================
public class TheModel extends AbstractTableModel {


  // Class and file infos

  private int                 nbRules = 0 ;                       // Number
  /**
   * Initial capacity; addItem doubles it when the 17th rule arrives, and it never shrinks.
   */
  private int                 size = 16;                          // Size of the array
  private NodRItem []         ruleArray;                          // Array



// INIT ________________________________________________________________________

/**
* Constructor.
*/

//-----------------------------------------------------------------------------
  protected TheModel () {
//-----------------------------------------------------------------------------
    ruleArray = new NodRItem [size];
  }



// FUNCTIONS ___________________________________________________________________


/**
* Retrieve a cell value.
* @param row considered row
* @param column considered column
* @return cell value
*/

//-----------------------------------------------------------------------------
public Object getValueAt (int row, int column) {
//-----------------------------------------------------------------------------

    String colName;



    if (row >= nbRules) return null;

    // AbstractTableModel names model column 0 "A", 1 "B" and so on. These names must match the
    // model indexes given to the TableColumns in the constructor.
    colName = this.getColumnName (column);

    if (colName.equals ("A")) return new Integer (ruleArray [row].order);
    // The item itself is returned, and its toString gives the host.
    if (colName.equals ("B")) return ruleArray [row];
    if (colName.equals ("C")) return new Integer (ruleArray [row].nbTries);
    if (colName.equals ("D")) return new Integer (ruleArray [row].delay);

    // Columns past "D" show this text.
    return "Error";

  }



/**
* Retrieve the number of columns of the table.
* @return number of columns of the table
*/

//-----------------------------------------------------------------------------
  @Override
public int getColumnCount () {
//-----------------------------------------------------------------------------

    return 0;

  }



/**
* Retrieve the number of rows of the table.
* @return number of rows of the table
*/

//-----------------------------------------------------------------------------
  @Override
public int getRowCount() {
//-----------------------------------------------------------------------------
    return nbRules;
  }



/**
* Add a rule to the list.
* <p>
* Keeps the list sorted by insertion.
* @param nodRItem rule to add
*/

//-----------------------------------------------------------------------------
  protected void addItem (NodRItem nodRItem) {
//-----------------------------------------------------------------------------

    int i;
    NodRItem tab [ ];
    NodRItem tmp;



    synchronized (this) {

      nbRules++;

      if (nbRules > size) {
        tab = new NodRItem [size * 2];
        for (i = 0; i < size; i++) tab [i] = ruleArray [i];
        size = size * 2;
        ruleArray = tab;
        tab = null;
      }

      // Placed last, then swapped back while its code sorts before its neighbour's, keeping rules
      // ascending by code. An equal code stays after the existing ones.
      ruleArray [nbRules - 1] = nodRItem;
      i = nbRules - 1;

      while (i > 0) {

        if (ruleArray [i].compareTo (ruleArray [i - 1]) < 0) {
          tmp = ruleArray [i];
          ruleArray [i] = ruleArray [i - 1];
          ruleArray [i - 1] = tmp;
          i--;
        }

        else break;

      }

    }

    fireTableRowsInserted (i, i);

  }



/**
* Memory optimization.
*/

//-----------------------------------------------------------------------------
  protected void clear () {
//-----------------------------------------------------------------------------

    int i;



    synchronized (this) {
      // Drops references so cleared rules can be collected; capacity is kept.
      for (i = 0; i < nbRules; i++) ruleArray [i] = null;
      nbRules = 0;
    }

    fireTableDataChanged ();

  }



/**
* Delete a rule from the list.
* @param nodRItem rule to delete
*/

//-----------------------------------------------------------------------------
  protected void delItem (NodRItem nodRItem) {
//-----------------------------------------------------------------------------

    int i;
    int j;
    int row = -1;



    synchronized (this) {

      for (i = 0; i < nbRules; i++) {

        // Matching is by code, not identity, so any rule with the same code counts; only the first
        // is removed.
        if (ruleArray [i].compareTo (nodRItem) == 0) {

          // The removed rule has its fields nulled, so anyone still holding it must not compare or
          // display it.
          ruleArray [i].clear ();

          j = i;
          while (j < nbRules - 1) {
            ruleArray [j] = ruleArray [j + 1];
            j++;
          }

          nbRules--;
          // Nulls the old last slot, which the shift left as a second reference.
          ruleArray [nbRules] = null;
          row = i;
          // Ends the loop after the first match.
          i = nbRules;

        }

      }

    }

    if (row >= 0) fireTableRowsDeleted (row, row);

  }



// __INNER_CLASS_______________________________________________________________

}



/**
* Constructor.
* @param sAccess graphical interface
*/

//-----------------------------------------------------------------------------
protected NodRTable (SAccess sAccess) {
//-----------------------------------------------------------------------------

  TableColumn column;                                         

  ListSelectionModel lsm;                                         



  this.setModel (new TheModel ());
  // Set after setModel. The model reports 0 columns, so the columns come only from the addColumn
  // calls below.
  this.setAutoCreateColumnsFromModel (false);

  lsm = new DefaultListSelectionModel ();
  lsm.addListSelectionListener (new TheListener (sAccess));
  this.setSelectionModel (lsm);

  this.setAutoResizeMode (AUTO_RESIZE_OFF);
  this.setRowHeight (24);
  this.setToolTipText ("Regles du noeud selectionne");
  this.setSelectionMode (ListSelectionModel.SINGLE_SELECTION);

  column = new TableColumn (0);                               // Column A
  column.setHeaderValue ("Ordre");
  column.setCellRenderer (new CNumber ());
  column.setPreferredWidth (40);
  this.addColumn (column);

  column = new TableColumn (1);                               // Column B

  column.setHeaderValue ("Hote");
  column.setPreferredWidth (140);
  this.addColumn (column);

  column = new TableColumn (2);                               // Column C
  column.setHeaderValue ("Essais");
  column.setCellRenderer (new CNumber ());
  column.setPreferredWidth (40);
  this.addColumn (column);

  column = new TableColumn (3);                               // Column D
  column.setHeaderValue ("Delai");
  column.setCellRenderer (new CNumber ());
  column.setPreferredWidth (40);
  this.addColumn (column);

}



// FUNCTIONS ___________________________________________________________________


protected void addItem (NodRItem nodRItem) {

  ((TheModel) this.getModel ()).addItem (nodRItem);

}



protected void clear () {

  ((TheModel) this.getModel ()).clear ();
  // The model's event has already dropped any selection. If a rule was selected, that fired
  // TheListener, which disables the rule update and delete buttons. This call only makes sure none
  // is left.
  this.clearSelection ();

}



protected void delItem (NodRItem nodRItem) {

  ((TheModel) this.getModel ()).delItem (nodRItem);

}






}
