package calrozo.onode;

import org.junit.Test;

/**
 * The tables of the node observer tell their view and selection which row an add, delete or
 * clear changed, as checked for the community observer.
 */
public class TablesTest
{
  @Test
  public void changesMoveTheSelection()
  {
    InstTable inst= new InstTable(null);
    calrozo.ocommunity.TablesTest.check(inst, s -> inst.addInstance(InstItem.New(s)),
        s -> inst.deleteInstance(InstItem.New(s)), inst::clear);
    ModelTable model= new ModelTable(null);
    calrozo.ocommunity.TablesTest.check(model, s -> model.addModel(ModelItem.New(s)),
        s -> model.delModel(ModelItem.New(s)), model::clear);
  }
}
