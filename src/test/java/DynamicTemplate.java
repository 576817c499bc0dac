/** A dynamic template of 1 to 8 blocks and no arguments. */
public class DynamicTemplate extends calrozo.Template
{
  public DynamicTemplate() { super("DynamicTemplate", 1, 8, 0); }
}
