/** A static template of 1 to 8 blocks and no arguments. */
public class StaticTemplate extends calrozo.Template
{
  public StaticTemplate() { super("StaticTemplate", 1, 8, 0, true); }
}
