/** A dynamic template of 1 to 8 blocks and no arguments. */
public class C3Dyn extends calrozo.Template
{
  public C3Dyn() { super("C3Dyn", 1, 8, 0); }
}
