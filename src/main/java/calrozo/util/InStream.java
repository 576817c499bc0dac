/*
 * Delivers messages that an InStreamThread parses from an input stream, one typed parameter at a
 * time. The reader thread appends each parsed message to the shared messages queue and clears
 * running once its parse loop ends. A consumer calls waitMessage to take the oldest message, whose
 * type string goes to msgType, and then calls the get methods to pop that message's parameters in
 * the order they were sent. The consumer must read each parameter with the getter that matches its
 * stored wrapper type. Every public reader makes up to two attempts, calling Util.garbageCollector
 * after each OutOfMemoryError.
 */
package calrozo.util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Vector;

/** A passive method reply management (WebService)
 */
public class InStream {
  /**
   * Polling interval in milliseconds; both waitMessage forms sleep this long between checks of the
   * queue, so a message can wait up to this long before it is picked up.
   */
  private static final long DELAY = 250;

  /**
   * Set true by the constructor and set false by the reader thread when its parse loop stops,
   * either at end of input or on a malformed message; waitMessage stops blocking once it is false.
   */
  protected boolean running;
  /**
   * First-in, first-out queue: the reader thread appends at the end and waitMessage removes from
   * the front. Each element is a Vector holding the type String followed by Boolean, Integer,
   * Long, Double, String or byte[] parameter values.
   */
  protected Vector messages = new Vector();
  /**
   * The message being read, with its type already removed; each getter pops from its front. It
   * stays null until a waitMessage call succeeds.
   */
  private Vector message;
  private InStreamThread inStreamThread;

  private String msgType = null;

  /**
   * The thread starts at once, so it can queue messages before New returns.
   */
  private InStream(InputStream stream) {
    this.running = true;
    this.inStreamThread = new InStreamThread(this, stream);
    this.inStreamThread.start();
  }

  /** Constructor */
  public static InStream New(InputStream stream) {
    // Each OutOfMemoryError counts one attempt; after the second, the failure is reported and null
    // is returned.
    int i = 0;
    // Only an out of memory error counts as a retry
    while (i < 2)
      try {
        return new InStream(stream);
      } catch (Exception e) {
        Display.fatal("InStream.New", e);
      } catch (OutOfMemoryError e) {
        Util.garbageCollector("InStream.New");
        i++;
      } catch (Error e) {
        Display.fatal("InStream.New", e);
      }
    Display.fatal("Out of memory on InStream.New");
    return null;
  }

  /** Close a stream */
  public void close() {
    this.messages = null;
    return;
  }

  /** Return next boolean object */
  public boolean getBoolean() {
    int i = 0;
    boolean result = false;
    while (i < 2)
      try {
        // The cast runs before the removal, so a value of another type stays at the front for the
        // next getter. On a wrong type, an empty message or a null message, the caller gets the
        // default value after Display.error; the other getters behave the same way.
        result = ((Boolean)this.message.firstElement()).booleanValue();
        this.message.removeElementAt(0);
        return result;
      } catch (Exception e) {
        Display.error("InStream.getBoolean", e);
        return result;
      } catch (OutOfMemoryError e) {
        Util.garbageCollector("InStream.getBoolean");
        i++;
      } catch (Error e) {
        Display.fatal("InStream.getBoolean", e);
      }
    Display.fatal("Out of memory on InStream.getBoolean");
    return result;
  }

  /** Return next byte object */
  public byte getByte() {
    int i = 0;
    byte result = 0;
    while (i < 2)
      try {
        // Narrowing keeps only the low eight bits; for example, a stored Integer 300 becomes 44.
        result = (byte) ((Integer)this.message.firstElement()).intValue();
        this.message.removeElementAt(0);
        return result;
      } catch (Exception e) {
        Display.error("InStream.getByte", e);
        return result;
      } catch (OutOfMemoryError e) {
        Util.garbageCollector("InStream.getByte");
        i++;
      } catch (Error e) {
        Display.fatal("InStream.getByte", e);
      }
    Display.fatal("Out of memory on InStream.getByte");
    return result;
  }

  /** Return next double object */
  public double getDouble() {
    int i = 0;
    double result = 0.0;
    while (i < 2)
      try {
        result = ((Double)this.message.firstElement()).doubleValue();
        this.message.removeElementAt(0);
        return result;
      } catch (Exception e) {
        Display.error("InStream.getDouble", e);
        return result;
      } catch (OutOfMemoryError e) {
        Util.garbageCollector("InStream.getDouble");
        i++;
      } catch (Error e) {
        Display.fatal("InStream.getDouble", e);
      }
    Display.fatal("Out of memory on InStream.getDouble");
    return result;
  }

  /** Return next integer object */
  public int getInt() {
    int i = 0;
    int result = 0;
    while (i < 2)
      try {
        // Only an Integer passes this cast. The reader stores an i4 value outside int range as a
        // Long, which makes this call return 0; getLong accepts both types.
        result = ((Integer)this.message.firstElement()).intValue();
        this.message.removeElementAt(0);
        return result;
      } catch (Exception e) {
        Display.error("InStream.getInt", e);
        return result;
      } catch (OutOfMemoryError e) {
        Util.garbageCollector("InStream.getInt");
        i++;
      } catch (Error e) {
        Display.fatal("InStream.getInt", e);
      }
    Display.fatal("Out of memory on InStream.getInt");
    return result;
  }

  /** Return next long object */
  public long getLong() {
    int i = 0;
    long result = 0;
    while (i < 2)
      try {
        // Number accepts Integer, Long and Double; a Double is truncated toward zero, so 2.9 gives
        // 2.
        result = ((Number)this.message.firstElement()).longValue();
        this.message.removeElementAt(0);
        return result;
      } catch (Exception e) {
        Display.error("InStream.getLong", e);
        return result;
      } catch (OutOfMemoryError e) {
        Util.garbageCollector("InStream.getLong");
        i++;
      } catch (Error e) {
        Display.fatal("InStream.getLong", e);
      }
    Display.fatal("Out of memory on InStream.getLong");
    return result;
  }

  /** Return next object */
  public Serializable getObject() {
    int i = 0;
    Serializable result = null;
    while (i < 2)
      try {
        byte[] buffer = (byte[]) this.message.firstElement();
        // The element is removed before it is deserialized, so bytes that fail readObject are
        // still consumed and the next getter reads the following parameter.
        this.message.removeElementAt(0);

        ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
        ObjectInputStream ois = new FilteredObjectInput(bais);
        result = (Serializable) ois.readObject();
        ois.close();
        ois = null;
        bais.close();
        bais = null;

        return result;
      } catch (Exception e) {
        Display.error("InStream.getObject", e);
        return result;
      } catch (OutOfMemoryError e) {
        Util.garbageCollector("InStream.getObject");
        i++;
      } catch (Error e) {
        Display.fatal("InStream.getObject", e);
      }
    Display.fatal("Out of memory on InStream.getObject");
    return result;
  }

  /** Return next string object */
  public String getString() {
    int i = 0;
    String result = null;
    while (i < 2)
      try {
        result = new String((String)this.message.firstElement());
        this.message.removeElementAt(0);
        return result;
      } catch (Exception e) {
        Display.error("InStream.getString", e);
        return result;
      } catch (OutOfMemoryError e) {
        Util.garbageCollector("InStream.getString");
        i++;
      } catch (Error e) {
        Display.fatal("InStream.getString", e);
      }
    Display.fatal("Out of memory on InStream.getString");
    return result;
  }

  /** Return next string binary object */
  public Serializable getStringObject() {
    int i = 0;
    String string = null;
    Serializable result = null;
    while (i < 2)
      try {
        // The parameter is a String that holds Base64 text. It is decoded to bytes and then
        // deserialized in the same way as in getObject.
        string = new String((String) this.message.firstElement());
        this.message.removeElementAt(0);
        byte[] buffer = Base64.decode(string.getBytes());

        ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
        ObjectInputStream ois = new FilteredObjectInput(bais);
        result = (Serializable) ois.readObject();
        ois.close();
        ois = null;
        bais.close();
        bais = null;

        return result;
      } catch (Exception e) {
        Display.error("InStream.getStringObject", e);
        return result;
      } catch (OutOfMemoryError e) {
        Util.garbageCollector("InStream.getStringObject");
        i++;
      } catch (Error e) {
        Display.fatal("InStream.getStringObject", e);
      }
    Display.fatal("Out of memory on InStream.getStringObject");
    return result;
  }

  /** Return message type */
  public String getType() {
    // waitMessage does not reset this value, so after it returns false, the type of the last
    // message taken is still returned.
    return this.msgType;
  }

  /** Return status of the connection */
  public boolean isConnected() {
    // Turns false once the reader thread has stopped parsing; messages already queued can still be
    // taken.
    return this.running;
  }

  /** True if a response of a method is ready to process (non blocking) */
  public boolean messagePending() {
    return !this.messages.isEmpty();
  }

  /** True if the current message still has data to read (non blocking) */
  public boolean messageReady() {
    if (this.message != null) return !this.message.isEmpty();
    else return false;
  }

  /** Return true if reception of a new msgType data is done (blocking) */
  public boolean waitMessage() {
    int i = 0;
    // Any parameters left unread in the previous message are discarded. If no new message arrives,
    // message stays null and every getter returns its default.
    if (this.message != null) this.message.clear();
    this.message = null;
    while (i < 2)
      try {
         while (this.running && this.messages.isEmpty())
              Util.sleep(DELAY);
        // The queue, not running, decides the result, so messages parsed before the thread stopped
        // are still delivered.
        if (messages.isEmpty()) return false;
        else {
          this.message = (Vector) this.messages.firstElement();
          this.messages.removeElementAt(0);
          // The first element of every queued message is its type; removing it here lets the
          // getters start at the first parameter.
          this.msgType = new String((String)this.message.firstElement());
          this.message.removeElementAt(0);
          return true;
        }
      } catch (Exception e) {
        Display.error("InStream.waitMessage()", e);
        return false;
      } catch (OutOfMemoryError e) {
        Util.garbageCollector("InStream.waitMessage()");
        i++;
      } catch (Error e) {
        Display.fatal("InStream.waitMessage()", e);
      }
    Display.fatal("Out of memory on InStream.waitMessage()");
    return false;
  }

  /** Return true if reception of a new msgType data is done before time elapsed (blocking) */
  public boolean waitMessage(long time) {
    int i = 0;
    if (this.message != null) this.message.clear();
    this.message = null;
    while (i < 2)
      try {
        // The budget is reduced by one interval per sleep, so the wait is rounded up to a multiple
        // of DELAY: time 600 sleeps at 600, 350 and 100 before stopping at -150. A time of zero or
        // less checks the queue once without sleeping.
        while (this.running && this.messages.isEmpty() && time > 0) {
          Util.sleep(DELAY);
          time = time - DELAY;
        }
        if (messages.isEmpty()) return false;
        else {
          this.message = (Vector) this.messages.firstElement();
          this.messages.removeElementAt(0);
          this.msgType = new String((String)this.message.firstElement());
          this.message.removeElementAt(0);
          return true;
        }
      } catch (Exception e) {
        Display.error("InStream.waitMessage(long)", e);
        return false;
      } catch (OutOfMemoryError e) {
        Util.garbageCollector("InStream.waitMessage(long)");
        i++;
      } catch (Error e) {
        Display.fatal("InStream.waitMessage(long)", e);
      }
    Display.fatal("Out of memory on InStream.waitMessage(long)");
    return false;
  }
}
