/*
 * Shows instances in a table and keeps them sorted by InstItem.compareTo inside a growable array
 * owned by the inner model. The table builds its ten columns itself with model indexes 0 to 9.
 * getValueAt maps each index through the default column names A to J to a field of the row's
 * InstItem, and column E hands the whole item to the CProgress renderer. addInstance and
 * delInstance change the array under the model's lock and fire the matching row event afterwards.
 * Selecting a row refills the InstNTable with that instance's nodes and then asks SOCommunity to
 * refresh its detail tables.
 */
package calrozo.ocommunity;

import calrozo.swing.CDate;
import calrozo.swing.CLength;
import calrozo.swing.CMode;
import calrozo.swing.CPriority;
import calrozo.swing.CStatus;
import calrozo.util.UDate;
import calrozo.util.VDate;
import calrozo.util.VLong;

import java.util.Vector;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

public class InstITable extends JTable
{
       /**
        * Slots 0 to nbInstances-1 of instArray are filled in ascending compareTo order; later
        * slots are null, and size is the array length, starting at 16 and doubling when full.
        */
       public class TheModel extends AbstractTableModel
       {
           private InstItem[]        instArray;
           private int               nbInstances;
           private int               size;

           protected TheModel()
           {
               super();
               nbInstances=0;
               size=16;
               instArray = new InstItem[size];
           }

           public Object getValueAt(int row, int column)
           {
              // AbstractTableModel names columns A, B, C and so on by index, so index 4 reads as
              // E; TheListener relies on this to fetch the InstItem itself.
              String colName=getColumnName(column);

              // Rows past the count return null, which CProgress answers by keeping its previous
              // values.
              if (row>=nbInstances) return null;
              else
              if (colName.equals("A"))
                  return instArray[row].iid;
              else
              if (colName.equals("B"))
                  return new Byte(instArray[row].mode);
              else
              if (colName.equals("C"))
                 return instArray[row].className+" "+instArray[row].getArgs();
              else
              if (colName.equals("D"))
                  if (instArray[row].mode==(byte)13 && (instArray[row].status==(byte)1 || instArray[row].status==(byte)0))
                      return new Integer(2);
                  else return new Integer(instArray[row].status);
              else
              if (colName.equals("E"))
                  return instArray[row];
              else
              if (colName.equals("F"))
                  if (instArray[row].isActive()) return new Integer(instArray[row].priority);
                  else return new Integer(5);
              else
              if (colName.equals("G"))
                  return new VDate(instArray[row].getBegin(),(byte)1);
              else
              if (colName.equals("H"))
                  if (instArray[row].mode==(byte)13)
                      return new VDate(instArray[row].getBegin(),(byte)-2);
                  else if (instArray[row].getEnd()!=null)
                       if (instArray[row].status==(byte)-2)
                           return new VDate(instArray[row].getEnd(),(byte)-1);
                       else
                           return new VDate(instArray[row].getEnd(),(byte)1);
                  else return new VDate(UDate.evalEnd(instArray[row].getBegin(),instArray[row].nbTask,instArray[row].getNbDone()),(byte)0);
              else
              if (colName.equals("I"))
                  if (instArray[row].mode==(byte)13)
                      return new VLong(0,(byte)-2);
                  else if (instArray[row].getEnd()!=null)
                       if (instArray[row].status==(byte)-2)
                           return new VLong(UDate.length(instArray[row].getBegin(),instArray[row].getEnd()),(byte)-1);
                       else
                           return new VLong(UDate.length(instArray[row].getBegin(),instArray[row].getEnd()),(byte)1);
                  else return new VLong(UDate.length(instArray[row].getBegin(),UDate.evalEnd(instArray[row].getBegin(),instArray[row].nbTask,instArray[row].getNbDone())),(byte)0);
              else
              if (colName.equals("J"))
                  return instArray[row].username;
              else
                  return "Error";
           }

           /**
            * Returning 0 does not hide columns: automatic column creation is switched off, and the
            * table's own column model, filled in the constructor, decides what is shown.
            */
           public int getColumnCount()
           {
               return 0;
           }

           public int getRowCount()
           {
               return nbInstances;
           }

           protected void addInstance(InstItem instItem)
           {
               int        i,row=0;
               InstItem[] tab;
               InstItem   tmp;

               synchronized( this )
               {
                   // Capacity doubles when full: the 17th item added to a 16-slot array allocates
                   // 32 slots and copies the first 16.
                   nbInstances++;
                   if (nbInstances>size)
                   {
                       tab=new InstItem[size*2];
                       for (i=0; i<size; i++)
                            tab[i]=instArray[i];
                       size=size*2;
                       instArray=tab;
                       tab=null;
                   }
                   instArray[nbInstances-1]=instItem;
                   i=nbInstances-1;
                   // Insertion step: the new item moves left while it compares less than its
                   // neighbour, so it ends up after any equal items. Inserting b into [a, c] swaps
                   // it with c, stops at a and fires row 1; if the item reaches index 0, row keeps
                   // its initial 0.
                   while (i>0)
                   {
                         if (instArray[i].compareTo( instArray[i-1] )<0)
                         {
                             tmp=instArray[i];
                             instArray[i]=instArray[i-1];
                             instArray[i-1]=tmp;
                             i--;
                         }
                         else { row=i; i=0; }
                   }
               }
               // The event is fired outside the lock, with the row where the item settled.
               fireTableRowsInserted(row,row);
           }

           /**
            * Removes only the first item that compares equal to instItem; an item not found leaves
            * row at -1 and fires no event.
            */
           protected void delInstance(InstItem instItem)
           {
               int i,j,row=-1;

               synchronized( this )
               {
                   for (i=0; i<nbInstances; i++)
                        if (instArray[i].compareTo( instItem )==0)
                        {
                            row=i;
                            for (j=i; j<nbInstances-1; j++)
                                 instArray[j]=instArray[j+1];
                            nbInstances--;
                            // Clears the freed slot; the array keeps its size and never shrinks.
                            instArray[nbInstances]=null;
                            // Setting i to the new count ends the loop after the first match.
                            i=nbInstances;
                        }
               }
               if (row>=0) fireTableRowsDeleted(row,row);
           }
       }

       public class TheListener implements ListSelectionListener
       {
              private SOCommunity sObserver;
              private InstNTable  jTInstN;
              private InstITable  jTInst;

              protected TheListener(SOCommunity theSObserver,InstITable theJTInst,InstNTable theJTInstN)
              {
                  sObserver=theSObserver;
                  jTInst=theJTInst;
                  jTInstN=theJTInstN;
              }

              public void valueChanged(ListSelectionEvent e)
              {
                  ListSelectionModel lsm=(ListSelectionModel)e.getSource();
                  int                minIndex,i;
                  Vector             nodes;

                  // The node table is cleared on every selection change, so an emptied selection
                  // leaves it empty.
                  jTInstN.clear();
                  if (!lsm.isSelectionEmpty())
                  {
                      minIndex=lsm.getMinSelectionIndex();
                      // With single selection the minimum index is the selected row; column index
                      // 4 is E, which returns the InstItem whose nodes vector is copied in.
                      nodes=((InstItem)jTInst.getModel().getValueAt(minIndex,4)).nodes;
                      for (i=0; i<nodes.size(); i++)
                           jTInstN.addNode((InstNItem)nodes.elementAt(i));
                  }
                  // Runs whether or not a row is selected.
                  sObserver.updateDetailTables();
              }
       }

       protected InstITable(SOCommunity theSObserver,InstNTable theJTInstN)
       {
           super();
           setModel(new TheModel());
           // Off so that the model's zero column count does not replace the columns added below;
           // each TableColumn's model index picks its letter in getValueAt.
           setAutoCreateColumnsFromModel(false);
           ListSelectionModel lsm=new DefaultListSelectionModel();
           lsm.addListSelectionListener(new TheListener(theSObserver,this,theJTInstN));
           setSelectionModel(lsm);
           setAutoResizeMode(AUTO_RESIZE_OFF);
           // Single selection is what lets the listener treat the minimum index as the chosen row.
           setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
           setRowHeight(24);
           setToolTipText("Instances");
           TableColumn column;
           column = new TableColumn(0);
           column.setHeaderValue("Identifiant");
           column.setPreferredWidth(140);
           addColumn(column);
           column = new TableColumn(1);
           column.setCellRenderer(new CMode());
           column.setResizable(false);
           column.setHeaderValue("Mode");
           column.setPreferredWidth(35);
           addColumn(column);
           column = new TableColumn(2);
           column.setHeaderValue("Application");
           column.setPreferredWidth(100);
           addColumn(column);
           column = new TableColumn(3);
           column.setCellRenderer(new CStatus());
           column.setResizable(false);
           column.setHeaderValue("Etat");
           column.setPreferredWidth(25);
           addColumn(column);
           column = new TableColumn(4);
           // Column 4 maps to E, the whole InstItem, which CProgress reads for its counts.
           column.setCellRenderer(new CProgress());
           column.setHeaderValue("Avancement");
           column.setPreferredWidth(120);
           addColumn(column);
           column = new TableColumn(5);
           column.setCellRenderer(new CPriority());
           column.setResizable(false);
           column.setHeaderValue("Priorite");
           column.setPreferredWidth(45);
           addColumn(column);
           column = new TableColumn(6);
           column.setCellRenderer(new CDate());
           column.setHeaderValue("Debut");
           column.setPreferredWidth(60);
           addColumn(column);
           column = new TableColumn(7);
           column.setCellRenderer(new CDate());
           column.setHeaderValue("Fin");
           column.setPreferredWidth(60);
           addColumn(column);
           column = new TableColumn(8);
           column.setCellRenderer(new CLength());
           column.setHeaderValue("Duree");
           column.setPreferredWidth(60);
           addColumn(column);
           column = new TableColumn(9);
           column.setHeaderValue("Utilisateur");
           column.setPreferredWidth(150);
           addColumn(column);
       }

       /**
        * Delegates to the model, which keeps the rows sorted and fires the insert event.
        */
       protected void addInstance(InstItem instItem)
       {
           ((TheModel)getModel()).addInstance(instItem);
       }

       protected void delInstance(InstItem instItem)
       {
           ((TheModel)getModel()).delInstance(instItem);
       }


}
