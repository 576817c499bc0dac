import java.io.Serializable;

/** A centralized program whose blocks each sleep a second, counting the blocks it consumes. */
public class SlowSquares extends calrozo.Centralized
{
  public static int consumed;

  protected int numberOfBlocks() { return Integer.parseInt(getArgs()[0]); }

  protected Serializable produceBlock(int n, Serializable[] required)
  {
    try
    {
      Thread.sleep(1000);
    }
    catch (InterruptedException e)
    {
    }
    return Integer.valueOf(n * n);
  }

  protected Serializable consumeBlock(int n, Serializable value)
  {
    consumed++;
    return value;
  }
}
