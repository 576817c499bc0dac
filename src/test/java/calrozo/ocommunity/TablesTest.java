package calrozo.ocommunity;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import org.junit.Test;

/**
 * The tables of the community observer tell their view and selection which row an add, delete
 * or clear changed.
 */
public class TablesTest
{
  /**
   * Adds b and c, selects b, adds a, deletes b and the absent x, then clears when the table can:
   * the selection follows b and is gone with it, and each change fires one event of type
   * "type first last".
   */
  public static void check(JTable table, Consumer<String> add, Consumer<String> del, Runnable clear)
  {
    List<String> events= new ArrayList<String>();
    table.getModel().addTableModelListener(e -> events.add(e.getType() + " " + e.getFirstRow() + " " + e.getLastRow()));
    // A plain selection model, without the listener that calls back into the window.
    table.setSelectionModel(new DefaultListSelectionModel());
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    add.accept("b");
    add.accept("c");
    table.setRowSelectionInterval(0, 0);
    add.accept("a");
    assertEquals(1, table.getSelectedRow());
    del.accept("b");
    assertEquals(-1, table.getSelectedRow());
    del.accept("x");
    if (clear != null)
      clear.run();
    assertEquals(Arrays.asList("1 0 0", "1 1 1", "1 0 0", "-1 1 1", "0 0 " + Integer.MAX_VALUE)
        .subList(0, clear == null ? 4 : 5), events);
  }

  @Test
  public void changesMoveTheSelection()
  {
    InstITable inst= new InstITable(null, null);
    check(inst, s -> inst.addInstance(InstItem.New(s)), s -> inst.delInstance(InstItem.New(s)), null);
    InstNTable instN= new InstNTable();
    check(instN, s -> instN.addNode(InstNItem.New(s)), s -> instN.deleteNode(InstNItem.New(s)), instN::clear);
    NodeITable nodeI= new NodeITable();
    check(nodeI, s -> nodeI.addInstance(NodeIItem.New(s)), s -> nodeI.delInstance(NodeIItem.New(s)), nodeI::clear);
    NodeNTable node= new NodeNTable(null, null);
    check(node, s -> node.addNode(NodeItem.New(s)), s -> node.deleteNode(NodeItem.New(s)), null);
  }
}
