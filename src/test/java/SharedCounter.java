/*
 * Each block increments the shared integer "count" while it holds that object's lock and returns
 * the new value; consumption passes each value through unchanged.
 */
import java.io.Serializable;

/** Distributed: each block adds 1 to the shared "count" inside critical/release and returns it. */
public class SharedCounter extends calrozo.Distributed
{
  protected int numberOfBlocks() { return Integer.parseInt(getArgs()[0]); }

  protected calrozo.SharedObject[] sharedMemory()
  {
    return new calrozo.SharedObject[] { new calrozo.SharedInteger("count") };
  }

  protected Serializable produceBlock(int n, Serializable[] required)
  {
    try
    {
      critical("count");
      // The read, the increment and the write all sit between critical and release, so no other
      // block can change count between this block's read and its write.
      Integer count= Integer.valueOf(((Integer) getSharedObject("count")).intValue() + 1);
      setSharedObject("count", count);
      release("count");
      return count;
    }
    catch (Exception e)
    {
      // If any step throws, the block's value is the exception text instead of a count.
      return e.toString();
    }
  }

  protected Serializable consumeBlock(int n, Serializable value) { return value; }
}
