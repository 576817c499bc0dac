/*
 * Each block prints its number to both standard output and standard error and returns its square.
 * The squares are added from 0, so args[0] = 3 gives 5.
 */
import java.io.Serializable;

/** The README's example: sums the squares of 0 .. n-1, one block per number. */
public class Squares extends calrozo.Distributed
{
  protected int numberOfBlocks() { return Integer.parseInt(getArgs()[0]); }

  protected Serializable initializeConsumer() { return Integer.valueOf(0); }

  protected Serializable produceBlock(int n, Serializable[] required)
  {
    // Writing one line to each stream lets a test check both output streams of a block.
    System.out.println("block " + n);
    System.err.println("done " + n);
    return Integer.valueOf(n * n);
  }

  protected Serializable consumeBlock(int n, Serializable value)
  {
    return Integer.valueOf(((Integer) getAccumulator()).intValue() + ((Integer) value).intValue());
  }
}
