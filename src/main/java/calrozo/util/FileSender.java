/*
 * Sends the contents of one file, named by the first argument, as a single block, using the
 * template named by the second argument. produceBlock reads the file once and caches the text, so
 * later calls reuse it until initializeProducer clears the cache.
 */
package calrozo.util;

import calrozo.Sender;
import calrozo.Template;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.Serializable;

public class FileSender extends Sender
{
  private final boolean debug= false;
  private StringBuffer buffer;

  @Override
  protected void initializeProducer()
  {
    buffer= null;
  }

  @Override
  protected int numberOfBlocks()
  {
    return 1;
  }

  @Override
  protected Serializable produceBlock(int blockId, Serializable[] args)
  {
    if (buffer != null)
    { return buffer; }

    buffer= new StringBuffer(512);
    try
    {
      DataInputStream in=
          new DataInputStream(
              new BufferedInputStream(new DataInputStream(new FileInputStream(getArgs()[0]))));

      while (in.available() > 0)
      {
        // Each byte becomes one char with no charset decoding, so multi-byte characters come out
        // as several separate chars.
        char ch= (char) in.read();
        buffer.append(ch);
      }

      in.close();
    }
    catch (Exception e)
    {
      buffer.setLength(0); // to remove previous lines
      buffer.append("Invalid filename '" + getArgs()[0] + "'.");
    }

    return buffer;
  }

  @Override
  protected Template template()
  {
    Template templ;

    // Exactly two arguments are required; with any other count the usage line is printed and the
    // process exits.
    if (getArgs().length != 2)
    {
      System.err.println("args: filename templatename");
      System.exit(0);
    }

    templ= new Template(getArgs()[1], 1, 1, 0, true);
    return templ;
  }
}
