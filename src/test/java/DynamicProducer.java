import java.io.Serializable;

/** Producer for DynamicTemplate: block n is n*n. */
public class DynamicProducer extends calrozo.Producer
{
  protected Serializable produceBlock(int n, Serializable[] required) { return Integer.valueOf(n * n); }

  protected calrozo.Template template() { return new DynamicTemplate(); }
}
