/** A static template of 1 to 8 blocks and no arguments. */
public class C3Static extends calrozo.Template
{
  public C3Static() { super("C3Static", 1, 8, 0, true); }
}
