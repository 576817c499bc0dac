package calrozo.util;

import calrozo.network.BrokenLinkException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/** A thread for receiving and parsing data
 */
public class InStreamThread extends Thread {
  private static final int RBUF_SIZE = 512;

  private StringBuffer rBuffer;
  private InputStream rStream;
  private InStream inStream;

  /** Constructor */
  public InStreamThread(InStream theInStream, InputStream stream) {
    super();
    setDaemon(true);
    this.rBuffer = new StringBuffer(RBUF_SIZE);
    this.inStream = theInStream;
    this.rStream = stream;
  }

  /** Thread execution */
  public void run() {
    while (this.processMessage());
    this.inStream.running = false;
  }

  /** Remove special characters */
  private String cleanString() {
    for (int i=0; i<this.rBuffer.length(); i++) {
      // &lt; to <
      if ((this.rBuffer.charAt(i) == '&') && (i+3 < this.rBuffer.length()))
        if ((this.rBuffer.charAt(i+1) == 'l') &&
            (this.rBuffer.charAt(i+2) == 't') &&
            (this.rBuffer.charAt(i+3) == ';')) {
          this.rBuffer.delete(i, i+4);
          this.rBuffer.replace(i, i, "<");
        }
      // &amp; to &
      if ((this.rBuffer.charAt(i) == '&') && (i+4 < this.rBuffer.length()))
        if ((this.rBuffer.charAt(i+1) == 'a') &&
            (this.rBuffer.charAt(i+2) == 'm') &&
            (this.rBuffer.charAt(i+3) == 'p') &&
            (this.rBuffer.charAt(i+4) == ';')) {
          this.rBuffer.delete(i, i+5);
          this.rBuffer.replace(i, i, "&");
        }
    }
    return this.rBuffer.toString();
  }

  /** Return false when an error has occured (non clean end) */
  private boolean processMessage() {
    try {
      Vector msg = new Vector();

      // Read opening tag containing data type
      String bType = readTag().toString();
      if (Util.equals(this.rBuffer, "")) return false;
      String type = bType.substring(1, bType.length()-1);
      String eType = new String("</" + type + ">");

      // Add data type
      msg.add(new String(type));

      // Read opening tag containing parameters type
      readTag();

      // While message has parameters
      while (!Util.equals(this.rBuffer, eType)) {
        // If parameter type == binarydata
        if (Util.equals(this.rBuffer, "<base64>")) {
          // Read parameter data
          readString();

          // Base 64 decode
          Object vObject = Base64.decode(this.rBuffer.toString().getBytes());

          // Add data
          msg.add(vObject);

          // Read closing tag
          if (!Util.equals(readTag(), "</base64>")) return false;
        }

        // If parameter type == boolean
        if (Util.equals(this.rBuffer, "<boolean>")) {
          // Read parameter data
          readString();

          // Add data (Boolean object)
          if (Util.equals(this.rBuffer, "1")) msg.add(new Boolean(true));
          else msg.add(new Boolean(false));

          // Read closing tag
          if (!Util.equals(readTag(), "</boolean>")) return false;
        }

        // If parameter type == double
        if (Util.equals(this.rBuffer, "<double>")) {
          // Read parameter data
          readString();

          double vDouble = Double.parseDouble(this.rBuffer.toString());

          // Add data (Double object)
          msg.add(new Double(vDouble));

          // Read closing tag
          if (!Util.equals(readTag(), "</double>")) return false;
        }

        // If parameter type == i4
        if (Util.equals(this.rBuffer, "<i4>")) {
          // Read parameter data
          readString();

          long vLong = Long.parseLong(this.rBuffer.toString());

          // Add data (Integer object, or Long object for a long beyond int range)
          if (vLong == (int) vLong) msg.add(new Integer((int) vLong));
          else msg.add(new Long(vLong));

          // Read closing tag
          if (!Util.equals(readTag(), "</i4>")) return false;
        }

        // If parameter type == int
        if (Util.equals(this.rBuffer, "<int>")) {
          // Read parameter data
          readString();

          int vInt = Integer.parseInt(this.rBuffer.toString());

          // Add data (Integer object)
          msg.add(new Integer(vInt));

          // Read closing tag
          if (!Util.equals(readTag(), "</int>")) return false;
        }

        // If parameter type == string
        if (Util.equals(this.rBuffer, "<string>")) {
          // Read parameter data
          readString();

          // Add data (String object) without special characters
          msg.add(new String(cleanString()));

          // Read closing tag
          if (!Util.equals(readTag(), "</string>")) return false;
        }

        // Read opening tag containing parameters type
        readTag();
      }
      this.inStream.messages.addElement(msg);
    } catch (Exception e) {
      return false;
    }
    return true;
  }

  /** Return next tag, lower cased, with its '<' and '>' */
  private StringBuffer readTag() throws BrokenLinkException {
    byte val;
    this.rBuffer.setLength(0);
    try {
      val = (byte)this.rStream.read();
      while ((val == 10) || (val == 13))
        if (val != -1) val = (byte)this.rStream.read();
      if ((val == -1) || (val == '<')) {}
      else this.rBuffer.append("<");
      while ((val != -1) && (val != '>') && (val != 13) && (val != 10)) {
        if ((val >= 'A') && (val <= 'Z')) val = (byte) (val+32);
        this.rBuffer.append((char)val);
        val = (byte)this.rStream.read();
      }
      if ((val == -1) || (val == 13) || (val == 10))
        throw new BrokenLinkException();
      else this.rBuffer.append((char)val);
    } catch (IOException e) {
      throw new BrokenLinkException();
    }
    return this.rBuffer;
  }

  /** Return string between '>' and '<' */
  private StringBuffer readString() throws BrokenLinkException {
    int val;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    this.rBuffer.setLength(0);
    try {
      val = this.rStream.read();
      while ((val != -1) && (val != '<')) {
        bytes.write(val);
        val = this.rStream.read();
      }
      if (val == -1) throw new BrokenLinkException();
      // OutStream writes UTF-8, whose multi-byte characters hold no '<'.
      this.rBuffer.append(bytes.toString("UTF-8"));
    } catch (IOException e) {
      throw new BrokenLinkException();
    }
    return this.rBuffer;
  }
}
