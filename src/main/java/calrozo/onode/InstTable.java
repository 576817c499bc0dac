/*
 * Shows the known instances as a table with one row per InstItem. TheModel keeps the items in a
 * growable array sorted by iid, and getValueAt picks a field by the column's default letter name,
 * from A for model column 0 to M for column 12. The constructor turns off automatic column
 * creation and builds the thirteen columns itself, attaching renderers such as CTask, because the
 * model reports zero columns. Each selection change calls SONode.updateMainTables.
 */
package calrozo.onode;

import calrozo.swing.CDate;
import calrozo.swing.CLength;
import calrozo.swing.CMode;
import calrozo.swing.CNumber;
import calrozo.swing.CPriority;
import calrozo.swing.CStatus;
import calrozo.util.UDate;
import calrozo.util.VDate;
import calrozo.util.VLong;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

public class InstTable extends JTable{


  /**
   * Class to handle selection on the table
   */
  public class TheListener implements ListSelectionListener{


    /**
     * Pointer to the SONode
     */
    private SONode SONode;

    /*
     * Listener constructor
     */
    protected TheListener(SONode SONode){
      super();
      this.SONode=SONode;
    }


    /*
     * When the selection changes, launch a method to update results
     * tables
     */
    public void valueChanged(ListSelectionEvent value){
      // The event's contents are not inspected, so every change, adjusting ones included,
      // refreshes the tables.
      if (value!=null){
        // On met a jour les differents tables d'affichage
        this.SONode.updateMainTables();
      }
    }
  }




  /**
   * class to handle the InstItems
   */
  public class TheModel extends AbstractTableModel{

    /**
     * Where we keep and order all the InstItems
     */
    private InstItem[] instArray;

    /**
     * number of InstItems in instArray
     */
    private int nbInst;

    /**
     * real size of instArray (max number that can be put in the hole)
     */
    private int size;


    /*
     * constructor
     */
    protected TheModel(){
      super();
      this.nbInst=0;
      // Initial capacity is 16; addInstance doubles it when full.
      this.size=16;
      instArray=new InstItem[size];
    }



    /*
     * return the value at the indicated position
     */
    public Object	getValueAt(int row, int column){
      // Rows past nbInst return null, which CTask treats as nothing to record.
      if (row>=nbInst)
        return(null);
      // AbstractTableModel names columns A, B, C and so on, so the letter encodes the model index:
      // "E" is model column 4, the progress column, which receives the InstItem itself.
      String name=getColumnName(column);

      if (name.equals("A"))
        return(instArray[row].iid);
      else if (name.equals("B"))
        return(new Byte(instArray[row].mode));
      else if (name.equals("C"))
        return(instArray[row].className+" "+instArray[row].getArgs());
      else if (name.equals("D")){
        // A sender (mode 13) still at status 0 or 1 is reported as status 2.
        if ((instArray[row].mode==13) &&
            ((instArray[row].status==1) ||
            (instArray[row].status==0)))
          return(new Integer(2));
        else
          return(new Integer(instArray[row].status));
      }else if (name.equals("E"))
        return(instArray[row]);
      else if (name.equals("F")){
        // Finished instances (status -2 or 3, per isActive) show priority 5 instead of their own.
        if (instArray[row].isActive())
          return(new Integer(instArray[row].priority));
        else
          return(new Integer(5));
      }else if (name.equals("G"))
        return(new VDate(instArray[row].begin,(byte)1));

      else if (name.equals("H")){
        // For the end column, senders get a VDate flagged -2 built from the begin date. Ended
        // instances get their real end, flagged -1 when status is -2 and 1 otherwise. Running ones
        // get an estimate from UDate.evalEnd using the task and done counts, flagged 0.
        if (instArray[row].mode==13)
          return(new VDate(instArray[row].begin,(byte)-2));
        if (instArray[row].getEnd()!=null)
          if (instArray[row].status==-2)
            return(new VDate(instArray[row].getEnd(),(byte)-1));
          else
            return(new VDate(instArray[row].getEnd(),(byte)1));
        else
          return(new VDate(UDate.evalEnd(instArray[row].begin,
            instArray[row].getNbTask(), instArray[row].nbDone),
            (byte)0));
      }else if (name.equals("I")){
        // Duration follows the same cases as the end column, with length 0 for senders and, for
        // running instances, the span from begin to the estimated end.
        if (instArray[row].mode==13)
          return(new VLong(0,(byte)-2));
        if (instArray[row].getEnd()!=null)
          if (instArray[row].status==-2)
            return(new VLong(UDate.length(instArray[row].begin,
             instArray[row].getEnd()),(byte)-1));
          else
            return(new VLong(UDate.length(instArray[row].begin,
              instArray[row].getEnd()),(byte)1));
        else
          return(new VLong(UDate.length(instArray[row].begin,
            UDate.evalEnd(instArray[row].begin, instArray[row].getNbTask(),
            instArray[row].nbDone)), (byte)0));
      }else if (name.equals("J"))
        return(new Integer((int)(instArray[row].localLength/1000)));
      else if (name.equals("K"))
        return(new Integer(instArray[row].nbLocalTask));
      else if (name.equals("L"))
        return(new Integer(instArray[row].nbDuplicate));
      else if (name.equals("M"))
        return(instArray[row].username);
      else
        return("Error");
    }



    /*
     * not used
     */
    public int	getColumnCount(){
      // Zero columns does no harm because autoCreateColumnsFromModel is off and the table uses the
      // columns added in the constructor.
      return(0);
    }




    /*
     * get the number of InstItems in instArray
     */
    public int getRowCount(){
      return(nbInst);
    }





    /*
     * Add an InstItem to the table
     */
      protected void addInstance(InstItem instItem){
      // Appends the item, then moves it toward the front while its iid is smaller than its
      // neighbour's, which keeps the array sorted; row ends as its final index. Adding b to [a, c]
      // puts it at index 2, swaps it past c to index 1, stops at a, and fires an insert for row 1.
      // An equal iid stays after the existing one.
      int row=0;
      synchronized(this){
        nbInst++;
        // Growth happens before the new slot is written: the 17th item doubles capacity from 16 to
        // 32 and copies the old entries.
        if (nbInst> size){
          InstItem[] tab= new InstItem[size*2];
          for (int i=0; i< size; i++)
            tab[i]=instArray[i];
          size=size*2;
          this.instArray=tab;
          tab=null;
        }
        instArray[nbInst-1]=instItem;
        for (int i=nbInst-1;i>0;){
          if (instArray[i].compareTo(instArray[i-1])<0){
            InstItem tmp=instArray[i];
            instArray[i]=instArray[i-1];
            instArray[i-1]=tmp;
            i--;
          }
          else{
            row=i;
            i=0;
          }
        }
      }
      // Fired outside the lock, so listeners run without holding the model's monitor.
      fireTableRowsInserted(row,row);
    }






    /*
     * empty the table
     */
    protected void clear(){
      synchronized(this){
        for (int i=0; i<nbInst; i++){
          // Slots are nulled so removed items are no longer referenced; capacity stays as it was.
          instArray[i]=null;
        }
        nbInst=0;
      }
      fireTableDataChanged();
    }






    /*
     * look for iid and delete it from the table
     */
    protected void deleteInstance(InstItem Instance){
      // row stays -1 when no iid matches, and then no event is fired.
      int row=-1;
      synchronized(this){
        for (int i=0;i<nbInst;i++){
          // Matches by iid through compareTo, not by identity; the following entries shift left
          // one place and the freed last slot is nulled.
          if (instArray[i].compareTo(Instance)==0){
            row=i;
            for (int j=i;j<nbInst-1;j++)
              instArray[j]=instArray[j+1];
            nbInst--;
            instArray[nbInst]=null;
            // we stop the search
            i=nbInst;
          }
        }
      }
      if (row>=0)
        fireTableRowsDeleted(row,row);
    }
  }



/*
 * constructor
   * @param SONode   Pointer to the node.
 */
protected InstTable(SONode SONode){
  super();
  this.setModel(new TheModel());
  // Set after the model so the table does not build columns from it; each TableColumn below is
  // tied to a model index, which getValueAt turns into a letter.
  this.setAutoCreateColumnsFromModel(false);
  // A fresh selection model carries the listener that refreshes SONode's tables.
  ListSelectionModel listselectionmodel=new DefaultListSelectionModel();
  listselectionmodel.addListSelectionListener(new TheListener(SONode));
  this.setSelectionModel(listselectionmodel);
  // Columns keep their preferred widths instead of being stretched to the viewport.
  this.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
  this.setRowHeight(24);
  this.setToolTipText("Table des instances");


  TableColumn column0=new TableColumn(0);
  column0.setHeaderValue("Identifiant");
  column0.setPreferredWidth(140);
  this.addColumn(column0);

  TableColumn column1=new TableColumn(1);
  column1.setCellRenderer(new CMode());
  column1.setResizable(false);
  column1.setHeaderValue("Mode");
  column1.setPreferredWidth(35);
  this.addColumn(column1);

  TableColumn column2=new TableColumn(2);
  column2.setHeaderValue("Application");
  column2.setPreferredWidth(100);
  this.addColumn(column2);

  TableColumn column3=new TableColumn(3);
  column3.setCellRenderer(new CStatus());
  column3.setResizable(false);
  column3.setHeaderValue("Etat");
  column3.setPreferredWidth(25);
  this.addColumn(column3);

  TableColumn column4=new TableColumn(4);
  // CTask receives the InstItem that column E returns and draws its per-task progress.
  column4.setCellRenderer(new CTask());
  column4.setHeaderValue("Avancement");
  column4.setPreferredWidth(200);
  this.addColumn(column4);

  TableColumn column5=new TableColumn(5);
  column5.setCellRenderer(new CPriority());
  column5.setResizable(false);
  column5.setHeaderValue("Priorite");
  column5.setPreferredWidth(45);
  this.addColumn(column5);

  TableColumn column6=new TableColumn(6);
  column6.setCellRenderer(new CDate());
  column6.setHeaderValue("Debut");
  column6.setPreferredWidth(60);
  this.addColumn(column6);

  TableColumn column7=new TableColumn(7);
  column7.setCellRenderer(new CDate());
  column7.setHeaderValue("Fin");
  column7.setPreferredWidth(60);
  this.addColumn(column7);

  TableColumn column8=new  TableColumn(8);
  column8.setCellRenderer(new CLength());
  column8.setHeaderValue("Duree");
  column8.setPreferredWidth(60);
  this.addColumn(column8);

  TableColumn column9=new TableColumn(9);
  column9.setCellRenderer(new CNumber());
  column9.setHeaderValue("Tps proc.");
  column9.setPreferredWidth(60);
  this.addColumn(column9);

  TableColumn column10=new TableColumn(10);
  column10.setCellRenderer(new CNumber());
  column10.setHeaderValue("Loc.");
  column10.setPreferredWidth(30);
  this.addColumn(column10);

  TableColumn column11=new TableColumn(11);
  column11.setCellRenderer(new CNumber());
  column11.setHeaderValue("Dup.");
  column11.setPreferredWidth(30);
  this.addColumn(column11);

  TableColumn column12=new TableColumn(12);
  column12.setHeaderValue("Utilisateur");
  column12.setPreferredWidth(150);
  this.addColumn(column12);
}







/*
 * add an instance to the table
 */
protected void addInstance(InstItem instItem){
  ((TheModel)this.getModel()).addInstance(instItem);
}








/*
 * clear the instance table
 */
protected void clear(){
  ((TheModel)this.getModel()).clear();
}





/*
 * deleted an instance of the table
 */
protected void deleteInstance(InstItem instItem){
  ((TheModel)this.getModel()).deleteInstance(instItem);
}




}
