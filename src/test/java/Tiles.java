/** A dynamic template of 1 to 8 blocks and one argument. */
public class Tiles extends calrozo.Template
{
  public Tiles() { super("Tiles", 1, 8, 1); }
}
