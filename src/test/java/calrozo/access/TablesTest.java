/*
 * Runs the community observer's shared check on eleven access-manager tables, each built with null
 * or empty constructor arguments. Each table gets lambdas that add and delete an item keyed by the
 * name the check supplies, plus its own clear. Some tables delete with a freshly built item made
 * from the same arguments, others by the name plus one more string, and DomDTable passes delItem
 * straight as the consumer.
 */
package calrozo.access;

import static calrozo.ocommunity.TablesTest.check;

import org.junit.Test;

/**
 * The tables of the access manager tell their view and selection which row an add, delete or
 * clear changed, as checked for the community observer.
 */
public class TablesTest
{
  @Test
  public void rowChangesReachTheViewAndMoveTheSelection()
  {
    DomBTable domB= new DomBTable(null, "", "");
    // The delete rebuilds the item from the same arguments as the add, and deleting the absent x
    // must fire no event.
    check(domB, n -> domB.addItem(DomBItem.New(n, "f", n)), n -> domB.delItem(DomBItem.New(n, "f", n)),
        domB::clear);
    DomDTable domD= new DomDTable(null, null, null, null);
    check(domD, n -> domD.addItem(DomDItem.New(n, false, false, false, false, false, "")), domD::delItem,
        domD::clear);
    DomNTable domN= new DomNTable(null, "", "");
    check(domN, n -> domN.addItem(DomNItem.New(n, "d", n)), n -> domN.delItem(DomNItem.New(n, "d", n)),
        domN::clear);
    KeyKTable keyK= new KeyKTable(null, null);
    // The delete passes the name with the same second string "d" the item was added with.
    check(keyK, n -> keyK.addItem(KeyKItem.New(n, n, "d", "")), n -> keyK.delItem(n, "d"), keyK::clear);
    KeyOTable keyO= new KeyOTable(null);
    check(keyO, n -> keyO.addItem(KeyOItem.New(n, "k", "p", n, "d", false, "", false)),
        n -> keyO.delItem(KeyOItem.New(n, "k", "p", n, "d", false, "", false)), keyO::clear);
    NodNTable nodN= new NodNTable(null, null, null);
    check(nodN, n -> nodN.addItem(NodNItem.New(n, n, "d", false, false, false, "", 0)),
        n -> nodN.delItem(n, "d"), nodN::clear);
    NodRTable nodR= new NodRTable(null);
    check(nodR, n -> nodR.addItem(NodRItem.New(n, "o", 0, "h", 0, 0)),
        n -> nodR.delItem(NodRItem.New(n, "o", 0, "h", 0, 0)), nodR::clear);
    NodUTable nodU= new NodUTable(null);
    check(nodU, n -> nodU.addItem(NodUItem.New(n, n, false)),
        n -> nodU.delItem(NodUItem.New(n, n, false)), nodU::clear);
    PadPTable padP= new PadPTable(null);
    check(padP, n -> padP.addItem(PadPItem.New(n, n, "d", false, "", false, false, "")),
        n -> padP.delItem(n, "d"), padP::clear);
    UseOTable useO= new UseOTable(null);
    check(useO, n -> useO.addItem(UseOItem.New(n, "u", "k", n, "d", "")),
        n -> useO.delItem(UseOItem.New(n, "u", "k", n, "d", "")), useO::clear);
    UseUTable useU= new UseUTable(null, null);
    check(useU, n -> useU.addItem(UseUItem.New(n, n, "o%d", false)), n -> useU.delItem(n, "o%d"),
        useU::clear);
  }
}
