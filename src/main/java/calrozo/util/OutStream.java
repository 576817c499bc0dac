/*
 * Builds one text message at a time in a buffer and writes it to an output stream. A caller opens
 * a message with newMessage, appends values through the add methods, each wrapping its value in a
 * type tag such as boolean, i4, double, string or base64, then calls send to close and write it.
 * Nothing reaches the stream before send. Once close has run, every add, newMessage and send call
 * returns at once, and send reports false.
 */
package calrozo.util;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

public class OutStream
{
  /**
   * Initial capacity of the buffer; a longer message makes it grow.
   */
  private static final int SBUF_SIZE = 512;

  /**
   * Tag name of the open message, or null when none is open, which makes send refuse to write.
   */
  private String       msgType;
  private StringBuffer sBuffer = new StringBuffer(SBUF_SIZE);
  private OutputStream sStream;

private OutStream(OutputStream stream)
  {
  sStream = stream;
  msgType = null;
  }

/**
 * If both attempts run out of memory, Display.fatal is called and null is returned.
 */
public static OutStream New(OutputStream stream)
  {
  // only an out of memory error counts as a failed attempt
  for (int i = 0; i < 2; )
    {
    try
      {
      return new OutStream(stream);
      }
    catch (Exception ex)
      {
      Display.fatal("OutStream.New", ex);
      }
    catch (OutOfMemoryError err)
      {
      Util.garbageCollector("OutStream.New");
      i++;
      }
    catch (Error err)
      {
      Display.fatal("OutStream.New", err);
      }
    }
  Display.fatal("Out of memory on OutStream.New");
  return null;
  }

/**
 * A true value is written as 1 and false as 0, so true gives "<boolean>1</boolean>".
 */
public void addBoolean(boolean value)
  {
  if (sStream == null) return;
  try
    {
    sBuffer.append("<boolean>" + ((value)? "1" : "0") + "</boolean>");
    }
  catch (Exception ex)
    {
    Display.fatal("OutStream.addBoolean", ex);
    }
  catch (Error err)
    {
    Display.fatal("OutStream.addBoolean", err);
    }
  }

/**
 * The byte is widened and shares the i4 tag with int, so -5 gives "<i4>-5</i4>".
 */
public void addByte(byte value)
  {
  if (sStream == null) return;
  try
    {
    sBuffer.append("<i4>" + value + "</i4>");
    }
  catch (Exception ex)
    {
    Display.fatal("OutStream.addByte", ex);
    }
  catch (Error err)
    {
    Display.fatal("OutStream.addByte", err);
    }
  }

/**
 * Uses Java's decimal form of the double, so 1e10 gives "<double>1.0E10</double>".
 */
public void addDouble(double value)
  {
  if (sStream == null) return;
  try
    {
    sBuffer.append("<double>" + value + "</double>");
    }
  catch (Exception ex)
    {
    Display.fatal("OutStream.addDouble", ex);
    }
  catch (Error err)
    {
    Display.fatal("OutStream.addDouble", err);
    }
  }

public void addInt(int value)
  {
  if (sStream == null) return;
  try
    {
    sBuffer.append("<i4>" + value + "</i4>");
    }
  catch (Exception ex)
    {
    Display.fatal("OutStream.addInt", ex);
    }
  catch (Error err)
    {
    Display.fatal("OutStream.addInt", err);
    }
  }

public void addLong(long value)
  {
  if (sStream == null) return;
  try
    {
    // Longs also use the i4 tag, written in full; the reader keeps one beyond int range as a Long.
    sBuffer.append("<i4>" + value + "</i4>");
    }
  catch (Exception ex)
    {
    Display.fatal("OutStream.addLong", ex);
    }
  catch (Error err)
    {
    Display.fatal("OutStream.addLong", err);
    }
  }

/**
 * The value goes through Java serialization and its bytes are Base64 encoded. The opening tag is
 * appended before serializing, so if writeObject throws, the buffer keeps that tag without its
 * closing one.
 */
public void addObject(Serializable value)
  {
  if (sStream == null) return;
  try
    {
    sBuffer.append("<base64>");
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    ObjectOutputStream    oos  = new ObjectOutputStream(baos);

    oos.writeObject(value);
    sBuffer.append(Base64.encode(baos.toByteArray()));
    oos.close();
    oos= null;
    baos.close();
    baos = null;
    sBuffer.append("</base64>");
    }
  catch (Exception ex)
    {
    Display.fatal("OutStream.addObject", ex);
    }
  catch (Error err)
    {
    Display.fatal("OutStream.addObject", err);
    }
  }

/**
 * A null value throws on length() inside the try, and the exception goes to Display.fatal.
 */
public void addString(String value)
  {
  if (sStream == null) return;
  try
    {
    sBuffer.append("<string>");
    int length = value.length();
    for (int i = 0; i < length; i++)
      {
      char c = value.charAt(i);
      // Only & and < are escaped, so "a<b&c" becomes "a&lt;b&amp;c". The > sign and quotes pass
      // unchanged.
      switch (c)
        {
        case '&':
          sBuffer.append("&amp;");
          break;

        case '<':
          sBuffer.append("&lt;");
          break;

        default:
          sBuffer.append(c);
          break;
        }
      }
    sBuffer.append("</string>");
    }
  catch (Exception ex)
    {
    Display.fatal("OutStream.addString", ex);
    }
  catch (Error err)
    {
    Display.fatal("OutStream.addString", err);
    }
  }

/**
 * Same encoding as addObject but under the string tag; the encoded text is appended without the
 * escaping addString applies.
 */
public void addStringObject(Serializable value)
  {
  if (sStream == null) return;
  try
    {
    sBuffer.append("<string>");
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    ObjectOutputStream    oos  = new ObjectOutputStream(baos);
    oos.writeObject(value);
    sBuffer.append(Base64.encode(baos.toByteArray()));
    oos.close();
    oos= null;
    baos.close();
    baos = null;
    sBuffer.append("</string>");
    }
  catch (Exception ex)
    {
    Display.fatal("OutStream.addStringObject", ex);
    }
  catch (Error err)
    {
    Display.fatal("OutStream.addStringObject", err);
    }
  }
  
/**
 * Errors while closing are ignored and the reference is dropped anyway. A second close calls close
 * on null; the resulting exception is caught and ignored.
 */
public void close()
  {
  try
    {
    sStream.close();
    }
  catch (Exception ex)
    {
    }
  sStream = null;
  }
  
/**
 * Discards anything unsent, so newMessage("ping") followed straight by send writes "<ping></ping>"
 * and a newline.
 */
public void newMessage(String type)
  {
  if (sStream == null) return;
  msgType = null;
  msgType = type;
  sBuffer.setLength(0);
  sBuffer.append("<" + type + ">");
  }

/**
 * msgType is cleared before writing, so a second send without a new newMessage returns false. Any
 * exception while writing also returns false, and nothing is reported.
 */
public boolean send()
  {
  if (sStream == null) return false;
  if (msgType == null) return false;
  try
    {
    sBuffer.append("</" + msgType + ">\n");
    msgType = null;
    // Written in UTF-8, as InStreamThread reads it.
    sStream.write(sBuffer.toString().getBytes("UTF-8"));
    sStream.flush();
    return true;
    }
  catch (Exception ex)
    {
    return false;
    }
  }
}
