import java.io.Serializable;

/** A distributed program whose blocks each sleep a second; args: number of blocks. */
public class SlowBlocks extends calrozo.Distributed
{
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
    return Integer.valueOf(n);
  }

  protected Serializable consumeBlock(int n, Serializable value) { return value; }
}
