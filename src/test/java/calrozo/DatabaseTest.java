/*
 * Builds a Database in a temporary folder and adds one reject record. It then checks that adding
 * that reject again, or a user at the same address and domain, throws AlreadyExistsException, and
 * that the node can still be removed afterwards, leaving its address nowhere in the printout.
 */
package calrozo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import calrozo.database.AlreadyExistsException;
import calrozo.database.Database;
import calrozo.database.Node;
import java.nio.file.Files;
import org.junit.Test;

/** The security base as the daemon builds it, in a folder of its own. */
public class DatabaseTest
{
  interface Add { void run() throws Exception; }

  /**
   * Passes only when the add throws AlreadyExistsException; any other exception propagates and
   * fails the test.
   */
  static void refused(Add add) throws Exception
  {
    try
    {
      add.run();
      fail("added twice");
    }
    catch (AlreadyExistsException e)
    {
    }
  }

  @Test
  public void recordsAddedTwiceLeaveTheirNodeRemovable() throws Exception
  {
    Database db= Database.New(Files.createTempDirectory("base").toString(), null);
    db.rejects.add("Grid5K", "10.22.1.93");
    refused(() -> db.rejects.add("Grid5K", "10.22.1.93"));
    refused(() -> db.users.add("user", "10.22.1.93", "Grid5K", true));
    // Node.code builds the key from address and domain, the same pair the refused adds used.
    db.nodes.remove(Node.code("10.22.1.93", "Grid5K"));
    assertFalse(db.toString().contains("10.22.1.93"));
  }
}
