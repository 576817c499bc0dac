import calrozo.daemon.Call;
import calrozo.database.Key;
import calrozo.database.Node;
import calrozo.database.Own;
import calrozo.database.User;

/**
 * java GrantMaster daemon address: gives this user at that address, known to the daemon's security
 * base (a plug registers the user), the Master key, as CSAccess does with the domain password.
 */
public class GrantMaster
{
  public static void main(String[] args) throws Exception
  {
    new calrozo.network.Caller() {};
    String user= User.code(System.getProperty("user.name"), Node.code(args[1], "Grid5K"));
    Call.addRecord(args[0], new Own(user, Key.code("Master", "Grid5K")).toString(), true, "Grid5K");
    System.out.println("granted");
  }
}
