/** Plugs a file sender with Community.plug(fileName, baseName): args service local file base. */
public class PlugFile
{
  public static void main(String[] args) throws Exception
  {
    calrozo.Community community= new calrozo.Community(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
    System.out.println("plugged ".concat(community.plug(args[2], args[3])));
    community.shutdown();
  }
}
