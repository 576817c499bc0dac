import java.io.Serializable;

/** A producer on the dynamic template Tiles_1: each block is its number. */
public class TilesProducer extends calrozo.Producer
{
  protected calrozo.Template template() { return new Tiles(); }

  protected Serializable produceBlock(int n, Serializable[] required) { return Integer.valueOf(n); }
}
