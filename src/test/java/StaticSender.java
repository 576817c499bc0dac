import java.io.Serializable;

/** Sender for StaticTemplate: block n is 10*n. */
public class StaticSender extends calrozo.Sender
{
  protected int numberOfBlocks() { return 4; }

  protected Serializable produceBlock(int n, Serializable[] required) { return Integer.valueOf(10 * n); }

  protected calrozo.Template template() { return new StaticTemplate(); }
}
