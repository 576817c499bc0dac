package calrozo.access;

import calrozo.swing.CAccept;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

/**
* Table of the users of the selected node.
*/

//=============================================================================
public class NodUTable extends JTable {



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
* Enables the sub-element buttons according to the rule table selection.
*/

//-----------------------------------------------------------------------------
  public void valueChanged (ListSelectionEvent event) {
//-----------------------------------------------------------------------------

    if (event == null) {
      event = null;
    }

    // Button state follows the selection of sAccess.jTNodR, not of this table, so selecting a user
    // only re-applies what that selection dictates.
    if (sAccess.jTNodR.getSelectedRow () >= 0) {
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

  private int                 nbUsers = 0;                        // Number
  /**
   * Initial capacity; doubled when the 17th user is added, never shrunk.
   */
  private int                 size = 16;                          // Size of array
  private NodUItem []         userArray;                          // Array



// INIT ________________________________________________________________________

/**
* Constructor.
*/

//-----------------------------------------------------------------------------
  protected TheModel () {
//-----------------------------------------------------------------------------
    userArray = new NodUItem [size];
  }



// FUNCTIONS ___________________________________________________________________


/**
* Retrieve a cell value.
* @param row row to get
* @param column column to get
* @return cell value
*/

//-----------------------------------------------------------------------------
public Object getValueAt (int row, int column) {
//-----------------------------------------------------------------------------

    String colName;



    if (row >= nbUsers) return null;

    // AbstractTableModel names model column 0 "A" and 1 "B", matching the two TableColumns built
    // in the constructor.
    colName = this.getColumnName (column);

    if (colName.equals ("A")) return userArray [row];

    if (colName.equals ("B")) {
      // The flag becomes 1 or 0 for the CAccept renderer of that column.
      if (userArray [row].authorized == true) return new Integer (1);
      else return new Integer (0);
    }

    // Any other column shows this text.
    return "Error";

  }



/**
* Retrieve the number of columns of the table.
* @return number of columns of the table
*/

//-----------------------------------------------------------------------------
public int getColumnCount () {
//-----------------------------------------------------------------------------

  return 0;

}



/**
* Retrieve the number of rows of the table.
* @return number of rows of the table
*/

//-----------------------------------------------------------------------------
public int getRowCount() {
//-----------------------------------------------------------------------------
  return nbUsers;
}



/**
* Add a user to the list.
* <p>
* Keeps the list sorted by insertion.
* @param nodUItem user to add
*/

//-----------------------------------------------------------------------------
protected void addItem (NodUItem nodUItem) {
//-----------------------------------------------------------------------------

    int i;
    NodUItem tab [];
    NodUItem tmp;



    synchronized (this) {

      nbUsers++;

      if (nbUsers > size) {
        tab = new NodUItem [size * 2];
        for (i = 0; i < size; i++) tab [i] = userArray [i];
        size = size * 2;
        userArray = tab;
        tab = null;
      }

      // Placed last, then swapped back while its code sorts before its neighbour's, keeping users
      // ascending by code. Equal codes stay after the existing ones.
      userArray [nbUsers - 1] = nodUItem;
      i = nbUsers - 1;

      while (i > 0) {

        if (userArray [i].compareTo (userArray [i - 1]) < 0) {
          tmp = userArray [i];
          userArray [i] = userArray [i - 1];
          userArray [i - 1] = tmp;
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
      // Drops references so cleared users can be collected; capacity is kept.
      for (i = 0; i < nbUsers; i++) userArray [i] = null;
      nbUsers = 0;
    }

    fireTableDataChanged ();

  }



/**
* Delete a user from the list.
* @param nodUItem user to delete
*/

//-----------------------------------------------------------------------------
protected void delItem (NodUItem nodUItem) {
//-----------------------------------------------------------------------------

    int i;
    int j;
    int row = -1;



    synchronized (this) {

      for (i = 0; i < nbUsers; i++) {

        // Matching is by code, not identity. Only the first user with that code is removed, and
        // its fields are nulled.
        if (userArray [i].compareTo (nodUItem) == 0) {

          userArray [i].clear ();

          j = i;
          while (j < nbUsers - 1) {
            userArray [j] = userArray [j + 1];
            j++;
          }

          nbUsers--;
          userArray [nbUsers] = null;
          row = i;
          // Ends the loop after the first match.
          i = nbUsers;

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
protected NodUTable (SAccess sAccess) {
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
  this.setToolTipText ("Utilisateurs du noeud selectionne");
  this.setSelectionMode (ListSelectionModel.SINGLE_SELECTION);

  // Model index 0 is column "A", the NodUItem itself, shown through toString as the user name.
  column = new TableColumn (0);                               // Column A

  column.setHeaderValue ("Utilisateur");
  column.setPreferredWidth (150);
  this.addColumn (column);

  column = new TableColumn (1);                               // Column B

  column.setHeaderValue ("Autorise");
  column.setPreferredWidth (55);
  column.setCellRenderer (new CAccept ());
  column.setResizable (false);
  this.addColumn (column);

}



// FUNCTIONS ___________________________________________________________________


protected void addItem (NodUItem nodUItem) {

  ((TheModel) this.getModel ()).addItem (nodUItem);

}



protected void clear () {

  ((TheModel) this.getModel ()).clear ();
  // The model's event has already dropped any selection. If a user was selected, that fired
  // TheListener, which resets the sub-element buttons and calls updateDetailTables. This call only
  // makes sure none is left.
  this.clearSelection ();

}



protected void delItem (NodUItem nodUItem) {

  ((TheModel) this.getModel ()).delItem (nodUItem);

}



}
