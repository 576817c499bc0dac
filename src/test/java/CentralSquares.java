/*
 * A Centralized program whose blocks are squares, added into an accumulator started at 0; the
 * finalizer prints the total and returns it as the result.
 */
import java.io.Serializable;

/** A centralized program summing n*n for n = 0 .. args[0]-1, consumed in the client. */
public class CentralSquares extends calrozo.Centralized
{
  protected int numberOfBlocks() { return Integer.parseInt(getArgs()[0]); }

  protected Serializable initializeConsumer() { return Integer.valueOf(0); }

  protected Serializable produceBlock(int n, Serializable[] required) { return Integer.valueOf(n * n); }

  protected Serializable consumeBlock(int n, Serializable value)
  {
    // For args[0] = 3 the total is 0 + 1 + 4 = 5, whatever order the blocks arrive in, since
    // addition does not depend on order.
    return Integer.valueOf(((Integer) getAccumulator()).intValue() + ((Integer) value).intValue());
  }

  protected Serializable finalizeConsumer()
  {
    System.out.println("final ".concat(String.valueOf(getAccumulator())));
    return getAccumulator();
  }
}
