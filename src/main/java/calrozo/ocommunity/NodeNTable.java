/*
 * Shows computing nodes in a single-selection Swing table kept sorted by name, and fills a second
 * table with the selected node's instances. Nodes enter and leave through addNode and deleteNode,
 * which forward to TheModel; the model keeps a growable array ordered by NodeItem.compareTo and
 * fires row events after leaving its lock. Selecting a row makes TheListener copy that node's
 * instances into the NodeITable, then ask SOCommunity to refresh its detail tables. Columns are
 * built by hand, each pointing at a model index whose default letter name picks the field in
 * getValueAt.
 */
package calrozo.ocommunity;

import calrozo.swing.CDate;
import calrozo.swing.CNode;
import calrozo.swing.CNumber;
import calrozo.util.VDate;

import java.util.Vector;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

/**
	NodeNTable est la classe de construction de la table 
	de donnees des noeuds.
 */
public class NodeNTable extends JTable {

	/**
	 * Classe d'ecouteur. 
	 */
	public class TheListener implements ListSelectionListener {
		
		private NodeNTable jTNode;	         /* la table des noeuds       */
		private NodeITable jTNodeP;
		private SOCommunity sObserver;       /* la fenetre SOCommunity    */

		protected TheListener(SOCommunity theSObserver, NodeNTable theJTNode, NodeITable theJTNodeP) {
			sObserver = theSObserver;
			jTNode = theJTNode;
			jTNodeP = theJTNodeP;
		}
		
		public void valueChanged(ListSelectionEvent e) {
			ListSelectionModel lsm = (ListSelectionModel)e.getSource();
			Vector insts;
			NodeItem nodeItem;
			int index;
			
			// The detail table is emptied first, so clearing the selection leaves it empty;
			// updateDetailTables still runs on every event.
			jTNodeP.clear();
			if (! lsm.isSelectionEmpty()) {
				/* Find out which indexes are selected. */
				index = lsm.getMinSelectionIndex();
				// Column 0 is named "A", so getValueAt returns the NodeItem itself rather than
				// text.
				nodeItem = (NodeItem)jTNode.getModel().getValueAt(index,0);
				insts = nodeItem.instances;
				for(int i=0; i<insts.size(); i++) {
					jTNodeP.addInstance((NodeIItem)insts.elementAt(i));
				}
			}
			sObserver.updateDetailTables();
		}
	}
	
	/**
	 * Modele de la table, noeuds tries par nom.
	 */
	public class TheModel extends AbstractTableModel {
	
		/**
		 * Count of filled slots at the start of nodeArray; slots from nbNodes up to size are null.
		 */
		private int nbNodes = 0;
		private NodeItem[] nodeArray;
		/**
		 * Current capacity of nodeArray, doubled whenever one more node would not fit.
		 */
		private int size = 16;
		
		protected TheModel() {
			nodeArray = new NodeItem[size];
		}
		
		public java.lang.Object getValueAt(int row, int column) {
			// Rows at or past nbNodes give null instead of reading an empty slot.
			if(row >= nbNodes) return (Object)null;
			// AbstractTableModel names columns with letters by default, so model index 0 is "A"
			// and 5 is "F"; the tests below rely on that naming.
			String colName = getColumnName(column);
			
			if (colName.equals("A")) return (Object)(nodeArray[row]);
			if (colName.equals("B")) return (Object)(nodeArray[row].nextAlias);
			if (colName.equals("C")) return (Object)(nodeArray[row].systemVersion);
			if (colName.equals("D")) return (Object)(nodeArray[row].javaVersion);
			if (colName.equals("E")) return (Object)(new Integer(nodeArray[row].nbThread));
			if (colName.equals("F")) return (Object)(new VDate(nodeArray[row].begin,(byte) 1));
			return (Object)("Error");
		}
		
		public int getColumnCount() {
			return 0;
		}
		
		public int getRowCount() {
			return nbNodes;
		}
		
		/**
		 * Ajoute le noeud en conservant l'ordre de tri.
		 */
		protected void addNode(NodeItem nodeItem) {
			int row = 0;
			synchronized(this) {
			
			int i;
			NodeItem tmp;
			
	    		nbNodes++;
	    		
	    		// With 16 slots, the 17th node makes a 32-slot array and copies the 16 old entries
	    		// across.
	    		if(nbNodes>size) {
	    			NodeItem[] tab = new NodeItem[size*2];
	    			for(i=0; i<size; i++)
	    				tab[i] = nodeArray[i];
	    			size*=2;
	    			nodeArray = tab;
	    			tab = null;
	    		}
	    		nodeArray[nbNodes-1] = nodeItem;
	    		
	    		// The new node is swapped toward the front while it sorts before its neighbour;
	    		// with b, d already held, adding c swaps past d, stops at b, and row becomes 1.
	    		i = nbNodes-1;
	    		while(i>0) {
	    			if(nodeArray[i].compareTo(nodeArray[i-1])<0) {
	    				tmp = nodeArray[i];
	    				nodeArray[i] = nodeArray[i-1];
	    				nodeArray[i-1] = tmp;	    				
	    			} else {
	    				row = i;
	    				i=0;
	    			}
	    			i--;
	    		}
			}
			// The event is fired outside the lock; row stays 0 when the node moved all the way to
			// the front.
			fireTableRowsInserted(row, row);
		}
		
		protected void deleteNode(NodeItem nodeItem) {
			int row = -1;
			synchronized(this) {
			int i,j;
			for(i=0; i<nbNodes; i++) {
				// Nodes match by name, and only the first match is removed.
				if(nodeArray[i].compareTo(nodeItem)==0) {
					row = i;
					for(j=i; j<nbNodes-1; j++)
						nodeArray[j] = nodeArray[j+1];
					nbNodes--;
					nodeArray[nbNodes] = null;
					// Setting i to the new count ends the loop after this removal.
					i = nbNodes;
				}  
			}
			} 
			if(row >= 0) fireTableRowsDeleted(row, row);
		}
	}
	    
	/**
	 * NodeNTable est le constructeur.
	 */
	protected NodeNTable(SOCommunity theSObserver, NodeITable theJTNodeP) {
		super();

		setModel(new NodeNTable.TheModel());
		// Turning this off keeps the six columns added below, rather than columns rebuilt from
		// getColumnCount.
		setAutoCreateColumnsFromModel(false);
		ListSelectionModel lsm = new DefaultListSelectionModel();
		lsm.addListSelectionListener(new TheListener(theSObserver,this, theJTNodeP));
		setSelectionModel(lsm);
		setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		// With one selectable row, getMinSelectionIndex in the listener is that row.
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setRowHeight(24);
		setToolTipText("Noeuds de calcul");
		TableColumn column;
		
		column = new TableColumn(0);
		column.setCellRenderer(new CNode());
		column.setHeaderValue((Object)("Nom"));
	    column.setPreferredWidth(120);
	    addColumn(column);
	    
		column = new TableColumn(1);
		column.setHeaderValue((Object)("Suivant"));
	    column.setPreferredWidth(120);
	    addColumn(column);
		
	      column = new TableColumn(2);
	      column.setHeaderValue((Object)("Systeme"));
	      column.setPreferredWidth(120);
	      addColumn(column);
	      
	      column = new TableColumn(3);
	      column.setHeaderValue((Object)("Java"));
	      column.setPreferredWidth(180);
	      addColumn(column);
	      
	      column = new TableColumn(4);
		  column.setCellRenderer(new CNumber());
	      column.setHeaderValue((Object)("Thr."));
	      column.setPreferredWidth(30);
	      addColumn(column);
	      
	      column = new TableColumn(5);
		  column.setCellRenderer(new CDate());
	      column.setHeaderValue((Object)("Debut"));
	      column.setPreferredWidth(60);
	      addColumn(column);
	}
	
	protected void addNode(NodeItem nodeItem) {
		((TheModel)getModel()).addNode(nodeItem);
	}
	
	protected void deleteNode(NodeItem nodeItem) {
		((TheModel)getModel()).deleteNode(nodeItem);
	}
	
}
