/*
 * A Consumer of DynamicTemplate that adds four Integer blocks into an accumulator started at 0,
 * then prints and returns the total when finalized.
 */
import java.io.Serializable;

/** Consumer of 4 blocks of DynamicTemplate, summing them. */
public class DynamicConsumer extends calrozo.Consumer
{
  protected int numberOfBlocks() { return 4; }

  protected Serializable initializeConsumer() { return Integer.valueOf(0); }

  protected Serializable consumeBlock(int n, Serializable value)
  {
    // With DynamicProducer supplying n*n, the blocks 0, 1, 4 and 9 give a total of 14.
    return Integer.valueOf(((Integer) getAccumulator()).intValue() + ((Integer) value).intValue());
  }

  protected Serializable finalizeConsumer()
  {
    System.out.println("final ".concat(String.valueOf(getAccumulator())));
    return getAccumulator();
  }

  protected calrozo.Template template() { return new DynamicTemplate(); }
}
