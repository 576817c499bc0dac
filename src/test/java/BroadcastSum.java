/*
 * Each block broadcasts a greeting, waits a second, prints its number and returns its square.
 * Consumption adds the squares into an accumulator that starts at 0.
 */
import java.io.Serializable;

/** Sums the squares of 0 .. n-1, one block a second; each block broadcasts its number. */
public class BroadcastSum extends calrozo.Distributed
{
  protected int numberOfBlocks() { return Integer.parseInt(getArgs()[0]); }

  protected Serializable initializeConsumer() { return Integer.valueOf(0); }

  protected Serializable produceBlock(int n, Serializable[] required)
  {
    try
    {
      // An exception from broadcast or from the sleep is ignored, so the block still prints and
      // returns its square.
      broadcast("hello from block " + n);
      Thread.sleep(1000);
    }
    catch (Exception e)
    {
    }
    System.out.println("computed " + n);
    return Integer.valueOf(n * n);
  }

  protected Serializable consumeBlock(int n, Serializable value)
  {
    // With 16 blocks the total is 1240, the sum of the squares of 0 to 15, the result
    // CommunityTest checks.
    return Integer.valueOf(((Integer) getAccumulator()).intValue() + ((Integer) value).intValue());
  }

  protected void receivedMessage(Serializable message)
  {
    System.out.println("received " + message);
  }
}
