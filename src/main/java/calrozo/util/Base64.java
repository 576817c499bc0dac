package calrozo.util;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

/**
 * Base64 text form of the binary data (serialized objects, class files) carried in messages.
 */
public class Base64
{
  public static char[] encode(byte[] data)
  {
    return java.util.Base64.getEncoder().encodeToString(data).toCharArray();
  }

  /** Line breaks and blanks inside the text are skipped. */
  public static byte[] decode(byte[] data)
  {
    return java.util.Base64.getMimeDecoder().decode(data);
  }

  /** Returns the encoded serialized form of the string, as Message.getStringObject reads it. */
  public static String encode(String value)
  {
    try
    {
      ByteArrayOutputStream baos= new ByteArrayOutputStream();
      ObjectOutputStream oos= new ObjectOutputStream(baos);
      oos.writeObject(value);
      oos.close();
      return new String(encode(baos.toByteArray()));
    }
    catch (Exception e)
    {
      return null;
    }
  }
}
