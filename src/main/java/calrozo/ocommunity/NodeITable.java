/*
 * Shows one node's instances as a nine-column Swing table. The table builds its columns by hand
 * with model indices 0 to 8, and the nested model keeps a growing array of NodeIItem sorted by
 * iid. getValueAt picks the cell content from the column's letter name and turns mode, status and
 * dates into the typed values that the cell renderers draw. The add, clear and delete calls change
 * the array under the model's lock and then send the matching table event.
 */
package calrozo.ocommunity;

import calrozo.swing.CDate;
import calrozo.swing.CLength;
import calrozo.swing.CMode;
import calrozo.swing.CNumber;
import calrozo.swing.CStatus;
import calrozo.util.UDate;
import calrozo.util.VDate;
import calrozo.util.VLong;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

public class NodeITable extends JTable
{
	public class TheModel extends AbstractTableModel
	{
		/**
		 * Backing array. Only the first nbInstances slots are used, and they stay sorted by iid
		 * through compareTo. size is its current capacity and doubles when full.
		 */
		private NodeIItem[] instArray;
		private int nbInstances = 0;
		private int size = 16;


		protected TheModel()
		{
			instArray = new NodeIItem[size];
		}


		public Object getValueAt(int row,int column)
		{
		  Object obj;
			String colName;

		  // Rows past the count return null, since Swing may still ask for them during a removal.
		  if(row >= nbInstances) return null;

		  // AbstractTableModel names column indices with spreadsheet letters, so index 0 is "A", 1
		  // is "B" and so on up to "I" for index 8.
		  colName = getColumnName(column);

			/*
			 IID,MODE,STATUS,INSTITEM,BEGIN,END,LENGTH,LOCAL,DUPLICATE
			 */
		  if(colName.equals("A"))
		  	obj = instArray[row].iid;

		  else if(colName.equals("B"))
	  		obj = new Byte(instArray[row].mode);

		  else if(colName.equals("C")){
		  	// For mode 13, statuses 0 and 1 are shown as 2; all other statuses pass through
		  	// unchanged.
		  	if((instArray[row].mode == 13)&&((instArray[row].status == 1)||(instArray[row].status == 0)))
	  			obj = new Integer(2);
		  	else
		  		obj = new Integer(instArray[row].status);
		  }

		  else if(colName.equals("D"))
		  	obj = instArray[row];

		  else if(colName.equals("E"))
		  	obj = new VDate(instArray[row].getBegin(),(byte)1);

		  else if(colName.equals("F")){
			  // Mode 13 shows the begin date with flag -2. A known end shows that end, flagged -1
			  // for status -2 and 1 otherwise. With no end, the date comes from UDate.evalEnd
			  // using begin and the done and total task counts, flagged 0.
			  if(instArray[row].mode == 13)
			  	obj = new VDate(instArray[row].getBegin(),(byte)-2);
		  	else if(instArray[row].getEnd() != null){
		  		if(instArray[row].status==-2)
		  			obj = new VDate(instArray[row].getEnd(),(byte)-1);
		  		else
		  			obj = new VDate(instArray[row].getEnd(),(byte)1);
		  	}
		  	else
		  		obj = new VDate(UDate.evalEnd(instArray[row].getBegin(),instArray[row].nbTask,instArray[row].nbDone),(byte)0);
		  }

		  else if(colName.equals("G")){
			  // Follows the same cases as column F, but gives a duration from begin instead of a
			  // date, with 0 for mode 13.
			  if(instArray[row].mode == 13)
			  	obj = new VLong(0L,(byte)-2);
		  	else if(instArray[row].getEnd() != null){
		  		if(instArray[row].status==-2)
		  			obj = new VLong(UDate.length(instArray[row].getBegin(),instArray[row].getEnd()),(byte)-1);
		  		else
		  			obj = new VLong(UDate.length(instArray[row].getBegin(),instArray[row].getEnd()),(byte)1);
		  	}
		  	else
		  		obj = new VLong(UDate.length(instArray[row].getBegin(),UDate.evalEnd(instArray[row].getBegin(),instArray[row].nbTask,instArray[row].nbDone)),(byte)0);
		  }

		  else if(colName.equals("H"))
		  	obj = new Integer(instArray[row].nbLocalTask);

		  else if(colName.equals("I"))
		  	obj = new Integer(instArray[row].nbDuplicate);

		  else
		  	obj = "Error";

		  return obj;
		}


		/**
		 * The constructor turns off automatic columns and adds all nine by hand, so the table's
		 * columns do not come from this count.
		 */
		public int getColumnCount()
		{
			return 0;
		}


		public int getRowCount()
		{
			return nbInstances;
		}


		protected void addInstance(NodeIItem nodeIItem)
		{
			int row=0;
			synchronized(this){
				nbInstances++;
				// Grows by doubling: adding the 17th item to a full 16-slot array copies 16 items
				// into a 32-slot array.
				if(nbInstances > size){
					NodeIItem[] tab=new NodeIItem[size*2];
					for(int i=0;i<size;i++)
						tab[i]=instArray[i];
					size *= 2;
					instArray = tab;
					tab = null;
				}
				instArray[nbInstances-1] = nodeIItem;

				// The new item is appended and then swapped leftwards until the one before it is
				// not greater. row keeps its final index, and setting i to 0 ends the loop. If it
				// moves all the way down, row stays 0.
				for(int i=nbInstances-1;i>0;i--)
					if(instArray[i].compareTo(instArray[i-1]) < 0){
						NodeIItem tmp=instArray[i];
						instArray[i]=instArray[i-1];
						instArray[i-1]=tmp;
					}
					else{
						row=i;
						i=0;
					}
			}
			// The event is sent outside the lock so that listeners called back do not run while
			// the model is locked.
			fireTableRowsInserted(row,row);
		}


		protected void clear()
		{
			synchronized(this){
				for(int i=0;i<nbInstances;i++)
					instArray[i] = null;
				nbInstances = 0;
			}
			fireTableDataChanged();
		}


		protected void delInstance(NodeIItem nodeIItem)
		{
			int row=-1;
			synchronized(this){
				// Matches by iid only, removes the first match, shifts the rest left and nulls the
				// freed slot. Setting i to the new count then ends the scan. No event is sent when
				// nothing matched.
				for(int i=0;i<nbInstances;i++)
					if(instArray[i].compareTo(nodeIItem) == 0){
						row=i;
						for(int j=i;j<nbInstances-1;j++)
							instArray[j] = instArray[j+1];
						nbInstances--;
						instArray[nbInstances] = null;
						i=nbInstances;
					}
			}
			if(row >= 0) fireTableRowsDeleted(row,row);
		}
	}


  protected NodeITable()
  {
  	super();

    setModel(new TheModel());
    // Columns are added by hand below, each with a model index from 0 to 8 that getValueAt sees as
    // letters A to I.
    setAutoCreateColumnsFromModel(false);
    setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    setRowHeight(24);
    setToolTipText("Instances");
    setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    //  IID,MODE,STATUS,INSTITEM,BEGIN,END,LENGTH,LOCAL,DUPLICATE
		TableColumn column = new TableColumn(0);
    column.setHeaderValue("Identifiant");
    column.setPreferredWidth(130);
    addColumn(column);
    column = new TableColumn(1);
    column.setCellRenderer(new CMode());
    column.setResizable(false);
    column.setHeaderValue("Mode");
    column.setPreferredWidth(35);
    addColumn(column);
    column = new TableColumn(2);
    column.setCellRenderer(new CStatus());
    column.setResizable(false);
    column.setHeaderValue("Etat");
    column.setPreferredWidth(25);
    addColumn(column);
    column = new TableColumn(3);
    column.setCellRenderer(new CProgress());
    column.setHeaderValue("Avancement");
    column.setPreferredWidth(100);
    addColumn(column);
    column = new TableColumn(4);
    column.setCellRenderer(new CDate());
    column.setHeaderValue("Debut");
    column.setPreferredWidth(60);
    addColumn(column);
    column = new TableColumn(5);
    column.setCellRenderer(new CDate());
    column.setHeaderValue("Fin");
    column.setPreferredWidth(60);
    addColumn(column);
    column = new TableColumn(6);
    column.setCellRenderer(new CLength());
    column.setHeaderValue("Duree");
    column.setPreferredWidth(60);
    addColumn(column);
    column = new TableColumn(7);
    column.setCellRenderer(new CNumber());
    column.setHeaderValue("Loc.");
    column.setPreferredWidth(30);
    addColumn(column);
    column = new TableColumn(8);
    column.setCellRenderer(new CNumber());
    column.setHeaderValue("Dup.");
    column.setPreferredWidth(30);
    addColumn(column);
  }


	protected void addInstance(NodeIItem nodeIItem)
	{
		 ((TheModel)getModel()).addInstance(nodeIItem);
	}


	protected void clear()
	{
		((TheModel)getModel()).clear();
	}


	protected void delInstance(NodeIItem nodeIItem)
	{
		((TheModel)getModel()).delInstance(nodeIItem);
	}
}
