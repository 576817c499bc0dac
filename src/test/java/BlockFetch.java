import java.io.Serializable;

/** Distributed: block n is block n of the static template named args[0], read with getBlock. */
public class BlockFetch extends calrozo.Distributed
{
  protected int numberOfBlocks() { return Integer.parseInt(getArgs()[1]); }

  protected Serializable produceBlock(int n, Serializable[] required)
  {
    try
    {
      return getBlock(getArgs()[0], n);
    }
    catch (Exception e)
    {
      return e.toString();
    }
  }

  protected Serializable consumeBlock(int n, Serializable value) { return value; }
}
