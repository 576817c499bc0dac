package calrozo;

import java.io.Serializable;

/**
 *  Block is used to specify specific blocks of files. A file is an entity with a 
 * distinct name, which consists of a sequence of equal-sized portions called blocks.
 */
public final class Block implements Comparable, Serializable {

  public static final byte FINISHED = 1;
  
  public static final byte GLOBAL = -3;
  
  public static final byte NEW = -1;
  
  public static final byte RECEIVED = 2;
  
  public static final byte RUNNING = -2;
  
  public static final byte UNDEFINED = -4;
  
  public int block;
  
  public String segment;
  
/**
 * Create a new Block with a specific segment and block number.
 *
 * @param theSegment a String indicating the segment the block belongs to.
 * @param theBlock an int indicating the block number.
 */
public Block(String theSegment, int theBlock) {
    segment = new String(theSegment);
    block = theBlock;
  }

  /**
   * Orders by segment first, then by block number. Any object that is not a Block compares as
   * smaller.
   */
  public int compareTo(Object rhs) {
    if (!(rhs instanceof Block)) return -1;
    int s = segment.compareTo(((Block)rhs).segment);
    if (s < 0) return -1;
    if (s > 0) return 1;
    s = block - ((Block)rhs).block;
    if (s < 0) return -1;
    if (s > 0) return 1;
    return 0;
  }

  /**
   * Check if this Block and the given one have the same segment and block number.
   *
   * @param rhs an object reference to the Block to compare this block to.
   * @return <tt>true</tt> if the Blocks have the same segment and block number, <tt>false</tt> otherwise.
   */
  public boolean equals(Object rhs) {
    if (!(rhs instanceof Block)) return false;
    if (!segment.equals(((Block)rhs).segment)) return false;
    return block == ((Block)rhs).block;
  }

  /**
   * Matches equals: the same segment and block number always give the same hash.
   */
  public int hashCode() {
    return segment.hashCode() + block;
  }

  public String toString() {
    return new String(segment + "." + block);
  }
}
