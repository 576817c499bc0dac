package calrozo.access;

import calrozo.swing.CClass;
import calrozo.swing.CNumber;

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
* Table of nodes.
*/

//=============================================================================
public class NodNTable extends JTable implements MouseListener {


  // Class and file infos

  protected SAccess           sAccess;                            // SAccess
  protected TheListener       theListener;                        // Listener



// INNER CLASS _________________________________________________________________

/**
* Listener.
*/

//=============================================================================
public class TheListener implements ListSelectionListener {


  // Class and file infos

  private NodNTable           jTNode;                             // Node table
  private NodRTable           jTRule;                             // Rule table
  private NodUTable           jTUser;                             // User table



// INIT ________________________________________________________________________

/**
* Constructor.
* @param theJTNode node table
* @param theJTRule rule table
* @param theJTUser user table
*/

//-----------------------------------------------------------------------------
  protected TheListener (NodNTable theJTNode,
                         NodRTable theJTRule,
                         NodUTable theJTUser) {
//-----------------------------------------------------------------------------
    jTNode = theJTNode;
    jTRule = theJTRule;
    jTUser = theJTUser;

  }



// FUNCTIONS ___________________________________________________________________


/**
* Handles a selection.
*/

//-----------------------------------------------------------------------------
  public void valueChanged (ListSelectionEvent event) {
//-----------------------------------------------------------------------------

    int i;
    int j;
    Vector vector;



    if (event != null) {}

    // Both detail tables are emptied first so they never keep the rows of a previously selected
    // node, also when the selection becomes empty.
    jTRule.clear ();
    jTUser.clear ();

    i = jTNode.getSelectedRow ();
    if (i >= 0) {

      // AbstractTableModel names model column 0 "A", and for "A" getValueAt returns the NodNItem
      // itself rather than a display value.
      vector = ((NodNItem) jTNode.getModel ().getValueAt (i, 0)).rules;

      for (j = 0; j < vector.size (); ++j)
        jTRule.addItem ((NodRItem) vector.elementAt (j));

      vector = ((NodNItem) jTNode.getModel ().getValueAt (i, 0)).users;

      for (j = 0; j < vector.size (); ++j)
        jTUser.addItem ((NodUItem) vector.elementAt (j));

      // These buttons act on the selected node, so they are enabled only while a row is selected.
      sAccess.jBUpdMain.setEnabled (true);
      sAccess.jBDelMain.setEnabled (true);
      sAccess.jBAddSub1.setEnabled (true);

    }

    else {
      sAccess.jBUpdMain.setEnabled (false);
      sAccess.jBDelMain.setEnabled (false);
      sAccess.jBAddSub1.setEnabled (false);
    }

    // Called after the detail tables are refilled, so it sees the new node's rows.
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

  private int                 nbNodes = 0;                        // Number
  /**
   * Initial capacity; addItem doubles it when full, and the array never shrinks.
   */
  private int                 size = 16;                          // Size
  private NodNItem []         nodeArray;                          // Array



// INIT ________________________________________________________________________

/**
* Constructor
*/

//-----------------------------------------------------------------------------
  protected TheModel () {
//-----------------------------------------------------------------------------
    nodeArray = new NodNItem [size];
  }



// FUNCTIONS ___________________________________________________________________


/**
* Retrieve a cell value.
* @param row considered row
* @param column considered column
* @return cell value
*/

//-----------------------------------------------------------------------------
  @Override
public Object getValueAt (int row, int column) {
//-----------------------------------------------------------------------------

    String colName;



    // Rows past the node count give null instead of reading an empty slot.
    if (row >= nbNodes) return null;

    // AbstractTableModel names columns "A", "B", "C"... by model index. The names tested here must
    // follow the model indexes given to the TableColumns in the constructor.
    colName = this.getColumnName (column);

    if (colName.equals ("A")) return nodeArray [row];
    if (colName.equals ("B")) return nodeArray [row].domain;
    // The three accept flags are combined into one number for the CClass renderer of this column.
    if (colName.equals ("C")) return new Integer (CClass.intValue (nodeArray [row].acceptUsers, nodeArray [row].acceptGlobal, nodeArray [row].acceptLocal));
    if (colName.equals ("D")) return nodeArray [row].alias;
    if (colName.equals ("E")) return new Integer (nodeArray [row].order);

    // Any column past "E" shows this text.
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
    return nbNodes;
  }



/**
* Add a node to the list.
* <p>
* Keeps the list sorted by insertion.
* @param nodNItem node to add
*/

//-----------------------------------------------------------------------------
  protected void addItem (NodNItem nodNItem) {
//-----------------------------------------------------------------------------

    int i;
    NodNItem tab [];
    NodNItem tmp;



    // Count, capacity and array change together under the model lock, which clear and delItem also
    // take.
    synchronized (this) {

      // The count is raised before the capacity check, so the array grows on the 17th node: 16
      // slots become 32, and the 16 existing nodes are copied.
      nbNodes++;

      if (nbNodes > size) {
        tab = new NodNItem [size * 2];
        for (i = 0; i < size; i++) tab [i] = nodeArray [i];
        size = size * 2;
        nodeArray = tab;
        tab = null;
      }

      // The new node is placed last, then swapped back while its name sorts before its
      // neighbour's, keeping the array ascending by name. Equal names stop the move, so it lands
      // after them.
      nodeArray [nbNodes - 1] = nodNItem;
      i = nbNodes - 1;

      while (i > 0) {

        if (nodeArray [i].compareTo (nodeArray [i - 1]) < 0) {
          tmp = nodeArray [i];
          nodeArray [i] = nodeArray [i - 1];
          nodeArray [i - 1] = tmp;
          i--;
        }

        else break;

      }

    }

    fireTableRowsInserted (i, i);

  }



/**
* Memory allocation optimization.
*/

//-----------------------------------------------------------------------------
  protected void clear () {
//-----------------------------------------------------------------------------

    int i;



    synchronized (this) {
      // References are dropped so removed nodes can be collected; the capacity stays as it is.
      for (i = 0; i < nbNodes; i++) nodeArray [i] = null;
      nbNodes = 0;
    }

    fireTableDataChanged ();

  }



/**
* Delete a node from the list.
* @param theName node name
* @param theDomain node domain
*/

//-----------------------------------------------------------------------------
   protected void delItem (String theName,
                           String theDomain) {
//-----------------------------------------------------------------------------

    int i;
    int j;
    int row = -1;



    synchronized (this) {

      for (i = 0; i < nbNodes; i++) {

        // A node is identified by both name and domain; only the first match is removed.
        if ((nodeArray [i].name.equals (theName) == true) && (nodeArray [i].domain.equals (theDomain) == true)) {

          // The removed node is emptied, so its rules and users become unusable for anyone still
          // holding it.
          nodeArray [i].clear ();

          j = i;
          while (j < nbNodes - 1) {
            nodeArray [j] = nodeArray [j + 1];
            j++;
          }

          nbNodes--;
          // After the shift left, the old last slot is nulled so it does not keep a second
          // reference.
          nodeArray [nbNodes] = null;

          row = i;
          // Ends the loop after the first match.
          i = nbNodes;

        }

      }

    }

    if (row >= 0) fireTableRowsDeleted (row, row);

  }



// __INNER_CLASS_______________________________________________________________

}



/**
* Constructor.
* @param theSAccess graphical interface
* @param theJTRule rules table
* @param theJTUtil user table
*/

//-----------------------------------------------------------------------------
  protected NodNTable (SAccess theSAccess,
                       NodRTable theJTRule,
                       NodUTable theJTUtil) {
//-----------------------------------------------------------------------------

    TableColumn column;                                         // Column
    ListSelectionModel lsm;                                     // Listener



    sAccess = theSAccess;

    // The table listens to its own clicks to turn a double click into an update.
    this.addMouseListener (this);

    this.setModel (new TheModel ());
    // Set after setModel. The model reports 0 columns, so the columns come only from the addColumn
    // calls below and are not rebuilt from the model.
    this.setAutoCreateColumnsFromModel (false);

    lsm = new DefaultListSelectionModel ();
    theListener = new TheListener (this, theJTRule, theJTUtil);
    lsm.addListSelectionListener (theListener);
    this.setSelectionModel (lsm);

    this.setAutoResizeMode (AUTO_RESIZE_OFF);
    this.setRowHeight (24);
    this.setToolTipText ("Noeuds de calcul");
    this.setSelectionMode (ListSelectionModel.SINGLE_SELECTION);

    // Model index 0 is column "A", the NodNItem itself, shown through its toString as the node
    // name.
    column = new TableColumn (0);                               // Column A
    column.setHeaderValue ("Nom");
    column.setPreferredWidth (150);
    this.addColumn (column);

    column = new TableColumn (1);                               // Column B
    column.setHeaderValue ("Domaine");
    column.setPreferredWidth (80);
    this.addColumn (column);

    column = new TableColumn (2);                               // Column C
    column.setHeaderValue ("Type");
    column.setPreferredWidth (40);
    column.setCellRenderer (new CClass ());
    column.setResizable (false);
    this.addColumn (column);

    column = new TableColumn (3);                               // Column D
    column.setHeaderValue ("Alias");
    column.setPreferredWidth (100);
    this.addColumn (column);

    column = new TableColumn (4);                               // Column E
    column.setCellRenderer (new CNumber ());
    column.setHeaderValue ("Serveur");
    column.setPreferredWidth (50);
    this.addColumn (column);

  }



// MOUSE LISTENER ______________________________________________________________

/**
* Active le lancement de l'action de modification lors d'un double clic sur une ligne de la table.
* @param event evenement
*/

//-----------------------------------------------------------------------------
  public void mouseClicked (MouseEvent event) {
//-----------------------------------------------------------------------------

    if (event.getClickCount () == 2 ) {
      // Fires only when the click count is exactly two; a third click in the same series does not
      // trigger it again.
      sAccess.doAction.executeUpdNode ();
    }

  }



  public void mouseEntered (MouseEvent event) {

    if (event == null) return;

  }



  public void mouseExited (MouseEvent event) {

    if (event == null) return;

  }



  public void mousePressed (MouseEvent event) {

    if (event == null) return;

  }



  public void mouseReleased (MouseEvent event) {

    if (event == null) return;

  }



// FUNCTIONS ___________________________________________________________________


  protected void addItem (NodNItem nodNItem) {

    ((TheModel) this.getModel ()).addItem (nodNItem);

  }



  protected void clear () {

    ((TheModel) this.getModel ()).clear ();
    // The model's event has already dropped any selection. If a row was selected, that fired
    // TheListener, which empties the rule and user tables and disables the node buttons. This call
    // only makes sure none is left.
    this.clearSelection ();

  }



  protected void delItem (String theName, String theDomain) {

    ((TheModel) this.getModel ()).delItem (theName, theDomain);

  }



}
