import java.io.Serializable;

/** A distributed program whose blocks sleep a second each, to be watched while it runs. */
public class Naps extends calrozo.Distributed
{
  protected int numberOfBlocks() { return Integer.parseInt(getArgs()[0]); }

  protected Serializable initializeConsumer() { return Integer.valueOf(0); }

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

  protected Serializable consumeBlock(int n, Serializable value)
  {
    return Integer.valueOf(((Integer) getAccumulator()).intValue() + 1);
  }
}
