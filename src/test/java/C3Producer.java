import java.io.Serializable;

/** Producer for C3Dyn: block n is n*n. */
public class C3Producer extends calrozo.Producer
{
  protected Serializable produceBlock(int n, Serializable[] required) { return Integer.valueOf(n * n); }

  protected calrozo.Template template() { return new C3Dyn(); }
}
