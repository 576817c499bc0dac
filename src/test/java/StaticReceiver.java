import java.io.Serializable;

/** Receiver of the 4 blocks of StaticTemplate, printing and summing them (no "+" on strings: the
 * daemon follows references only in class files without Java 9 string concatenation). */
public class StaticReceiver extends calrozo.Receiver
{
  protected int numberOfBlocks() { return 4; }

  protected Serializable initializeConsumer() { return Integer.valueOf(0); }

  protected Serializable consumeBlock(int n, Serializable value)
  {
    System.out.println("got ".concat(String.valueOf(value)));
    return Integer.valueOf(((Integer) getAccumulator()).intValue() + ((Integer) value).intValue());
  }

  protected Serializable finalizeConsumer()
  {
    System.out.println("final ".concat(String.valueOf(getAccumulator())));
    return getAccumulator();
  }

  protected calrozo.Template template() { return new StaticTemplate(); }
}
