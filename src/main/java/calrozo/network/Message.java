package calrozo.network;

import calrozo.util.Base64;
import calrozo.util.Display;
import calrozo.util.FilteredObjectInput;
import calrozo.util.Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Vector;

/**
 * Calrozo manages remote call data into a Message, which is a set of items of
 * various types.
 * <p>
 * From the sending point of view, the calling process creates a Message, and
 * fills it with call data through the various {@code add*} methods. From the
 * receiving point of view, the called process retrieves from the Message the
 * call data by querying the <code>get*</code> methods.
 */
public final class Message {

	/**
	 * The message items in write order. Items are read back from the front,
	 * the {@code Boolean, Byte, Double, Integer, Long, String, Object} elements
	 * being transmitted this way.
	 */
	protected Vector items;

	/**
	 * The remote method name, used for calls.
	 */
	protected String method;

	/**
	 * The calling host name.
	 */
	protected String src;

	/**
	 * The Calrozo message type.
	 */
	protected int type;

	/** The dynamic buffer, used for text generation. */
	private StringBuffer buffer = new StringBuffer();

	/** Creates an empty Message. */
	private Message(int msgType) {
		super();
		this.items = new Vector();
		this.src = null;
		this.type = msgType;
	}

	/** Creates a new Message by calling the default constructor. */
	public static Message New() {
		int i = 0;
		while (i < 2) {
			try {
				return new Message(0);
			} catch (Exception e) {
				Display.fatal("Message.New", e);
			} catch (OutOfMemoryError e) {
				Util.garbageCollector("Message.New");
				i++;
			} catch (Error e) {
				Display.fatal("Message.New", e);
			}
		}
		Display.fatal("Out of memory on Message.New");
		return null;
	}

	/** Creates a new Message according to a specific Calrozo packet type. */
	public static Message New(int mt) {
		Message msg = Message.New();
		msg.type = mt;
		return msg;
	}

	/** Adds a boolean information to the Message. */
	public void addBoolean(boolean bool) {
		int i = 0;
		while (i < 2) {
			try {
				this.items.add(new Boolean(bool));
				return;
			} catch (Exception e) {
				Display.fatal("Message.addBoolean", e);
			} catch (OutOfMemoryError e) {
				Util.garbageCollector("Message.addBoolean");
				i++;
			} catch (Error e) {
				Display.fatal("Message.addBoolean", e);
			}
		}
		Display.fatal("Out of memory on Message.addBoolean");
	}

	/** Adds a byte information to the Message. */
	public void addByte(byte b) {
		int i = 0;
		while (i < 2) {
			try {
				this.items.add(new Byte(b));
				return;
			} catch (Exception e) {
				Display.fatal("Message.addByte", e);
			} catch (OutOfMemoryError e) {
				Util.garbageCollector("Message.addByte");
				i++;
			} catch (Error e) {
				Display.fatal("Message.addByte", e);
			}
		}
		Display.fatal("Out of memory on Message.addByte");
	}

	/** Adds a double information to the Message. */
	public void addDouble(double dbl) {
		int i = 0;
		while (i < 2) {
			try {
				this.items.add(new Double(dbl));
				return;
			} catch (Exception e) {
				Display.fatal("Message.addDouble", e);
			} catch (OutOfMemoryError e) {
				Util.garbageCollector("Message.addDouble");
				i++;
			} catch (Error e) {
				Display.fatal("Message.addDouble", e);
			}
		}
		Display.fatal("Out of memory on Message.addDouble");
	}

	/** Adds an integer information to the Message. */
	public void addInt(int i2) {
		int i = 0;
		while (i < 2) {
			try {
				this.items.add(new Integer(i2));
				return;
			} catch (Exception e) {
				Display.fatal("Message.addInt", e);
			} catch (OutOfMemoryError e) {
				Util.garbageCollector("Message.addInt");
				i++;
			} catch (Error e) {
				Display.fatal("Message.addInt", e);
			}
		}
		Display.fatal("Out of memory on Message.addInt");
	}

	/** Adds a long information to the Message. */
	public void addLong(long lng) {
		int i = 0;
		while (i < 2) {
			try {
				this.items.add(new Long(lng));
				return;
			} catch (Exception e) {
				Display.fatal("Message.addLong", e);
			} catch (OutOfMemoryError e) {
				Util.garbageCollector("Message.addLong");
				i++;
			} catch (Error e) {
				Display.fatal("Message.addLong", e);
			}
		}
		Display.fatal("Out of memory on Message.addLong");
	}

	/** Adds an object to the Message. */
	public void addObject(Object obj) {
		int i = 0;
		while (i < 2) {
			try {
				this.items.add(obj);
				return;
			} catch (Exception e) {
				Display.fatal("Message.addObject", e);
			} catch (OutOfMemoryError e) {
				Util.garbageCollector("Message.addObject");
				i++;
			} catch (Error e) {
				Display.fatal("Message.addObject", e);
			}
		}
		Display.fatal("Out of memory on Message.addObject");
	}

	/** Adds a string information to the Message. */
	public void addString(String s) {
		int i = 0;
		while (i < 2) {
			try {
				this.items.add(s);
				return;
			} catch (Exception e) {
				Display.fatal("Message.addString", e);
			} catch (OutOfMemoryError e) {
				Util.garbageCollector("Message.addString");
				i++;
			} catch (Error e) {
				Display.fatal("Message.addString", e);
			}
		}
		Display.fatal("Out of memory on Message.addString");
	}

	/** Adds a Serializable object to the Message, as a Base64 string. */
	public void addStringObject(Serializable obj) {
		int i = 0;
		while (i < 2) {
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				ObjectOutputStream oos = new ObjectOutputStream(baos);
				oos.writeObject(obj);
				String str = new String(Base64.encode(baos.toByteArray()));
				oos.close();
				oos = null;
				baos.close();
				baos = null;
				this.items.add(str);
				return;
			} catch (Exception e) {
				Display.fatal("Message.addString", e);
			} catch (OutOfMemoryError e) {
				Util.garbageCollector("Message.addString");
				i++;
			} catch (Error e) {
				Display.fatal("Message.addString", e);
			}
		}
		Display.fatal("Out of memory on Message.addString");
	}

	/** Empties the Message without destroying it. */
	public void clear() {
		this.items.clear();
		this.src = null;
		this.type = 0;
	}

	/** Clones the Message object. */
	public Message Clone() {
		Message msg = Message.New(this.type);
		if (this.src != null) {
			msg.src = Util.StringNew(this.src);
		}
		if (this.method != null) {
			msg.method = Util.StringNew(this.method);
		}
		for (int i = 0; i < this.items.size(); i++) {
			msg.items.add(this.items.elementAt(i));
		}
		return msg;
	}

	/**
	 * Retrieves the first boolean information from the Message. The extracted item
	 * is removed from the Message. If no information is available, a
	 * BrokenMessageException is thrown. If the first item type is not boolean, an
	 * InvalidClassException is thrown.
	 */
	public boolean getBoolean() throws BrokenMessageException,
			InvalidClassException {
		int i = 0;
		boolean result = false;
		if (this.items.isEmpty()) {
			throw new BrokenMessageException();
		}
		while (i < 2) {
			try {
				result = ((Boolean) this.items.firstElement()).booleanValue();
				this.items.removeElementAt(0);
				return result;
			} catch (Exception e) {
				throw new InvalidClassException(e.getMessage());
			} catch (OutOfMemoryError e) {
				Util.garbageCollector("Message.getBoolean");
				i++;
			} catch (Error e) {
				Display.fatal("Message.getBoolean", e);
			}
		}
		Display.fatal("Out of memory on Message.getBoolean");
		return result;
	}

	/**
	 * Retrieves the first byte information from the Message. The extracted item is
	 * removed from the Message. Long and Integer items are converted. If no
	 * information is available, a BrokenMessageException is thrown. If the first
	 * item type does not match, an InvalidClassException is thrown.
	 */
	public byte getByte() throws BrokenMessageException, InvalidClassException {
		int i = 0;
		byte result = 0;
		if (this.items.isEmpty()) {
			throw new BrokenMessageException();
		}
		while (i < 2) {
			try {
				if (this.items.firstElement() instanceof Byte) {
					result = ((Byte) this.items.firstElement()).byteValue();
				} else if (this.items.firstElement() instanceof Long) {
					result = ((Long) this.items.firstElement()).byteValue();
				} else {
					result = (byte) ((Integer) this.items.firstElement()).intValue();
				}
				this.items.removeElementAt(0);
				return result;
			} catch (Exception e) {
				throw new InvalidClassException(e.getMessage());
			} catch (OutOfMemoryError e) {
				Util.garbageCollector("Message.getByte");
				i++;
			} catch (Error e) {
				Display.fatal(" Message.getByte", e);
			}
		}
		Display.fatal("Out of memory on Message.getByte");
		return result;
	}

	/**
	 * Retrieves the first double information from the Message. The extracted item
	 * is removed from the Message. If no information is available, a
	 * BrokenMessageException is thrown. If the first item type is not double, an
	 * InvalidClassException is thrown.
	 */
	public double getDouble() throws BrokenMessageException,
			InvalidClassException {
		int i = 0;
		double result = 0.0;
		if (this.items.isEmpty()) {
			throw new BrokenMessageException();
		}
		while (i < 2) {
			try {
				result = ((Double) this.items.firstElement()).doubleValue();
				this.items.removeElementAt(0);
				return result;
			} catch (Exception e) {
				throw new InvalidClassException(e.getMessage());
			} catch (OutOfMemoryError e) {
				Util.garbageCollector("Message.getDouble");
				i++;
			} catch (Error e) {
				Display.fatal("Message.getDouble", e);
			}
		}
		Display.fatal("Out of memory on Message.getDouble");
		return result;
	}

	/**
	 * Retrieves the first integer information from the Message. The extracted item
	 * is removed from the Message. Byte and Long items are converted. If no
	 * information is available, a BrokenMessageException is thrown. If the first
	 * item type does not match, an InvalidClassException is thrown.
	 */
	public int getInt() throws BrokenMessageException, InvalidClassException {
		int i = 0;
		int result = 0;
		if (this.items.isEmpty()) {
			throw new BrokenMessageException();
		}
		while (i < 2) {
			try {
				if (this.items.firstElement() instanceof Byte) {
					result = ((Byte) this.items.firstElement()).intValue();
				} else if (this.items.firstElement() instanceof Long) {
					result = (int) ((Long) this.items.firstElement()).longValue();
				} else {
					result = ((Integer) this.items.firstElement()).intValue();
				}
				this.items.removeElementAt(0);
				return result;
			} catch (Exception e) {
				throw new InvalidClassException(e.getMessage());
			} catch (OutOfMemoryError e) {
				Util.garbageCollector("Message.getInt");
				i++;
			} catch (Error e) {
				Display.fatal("Message.getInt", e);
			}
		}
		Display.fatal("Out of memory on Message.getInt");
		return result;
	}

	/**
	 * Retrieves the first long information from the Message. The extracted item is
	 * removed from the Message. Byte and Integer items are converted. If no
	 * information is available, a BrokenMessageException is thrown. If the first
	 * item type does not match, an InvalidClassException is thrown.
	 */
	public long getLong() throws BrokenMessageException, InvalidClassException {
		int i = 0;
		long result = 0L;
		if (this.items.isEmpty()) {
			throw new BrokenMessageException();
		}
		while (i < 2) {
			try {
				if (this.items.firstElement() instanceof Byte) {
					result = ((Byte) this.items.firstElement()).longValue();
				} else if (this.items.firstElement() instanceof Integer) {
					result = ((Integer) this.items.firstElement()).longValue();
				} else {
					result = ((Long) this.items.firstElement()).longValue();
				}
				this.items.removeElementAt(0);
				return result;
			} catch (Exception e) {
				throw new InvalidClassException(e.getMessage());
			} catch (OutOfMemoryError e) {
				Util.garbageCollector("Message.getLong");
				i++;
			} catch (Error e) {
				Display.fatal("Message.getLong", e);
			}
		}
		Display.fatal("Out of memory on Message.getLong");
		return result;
	}

	/**
	 * Retrieves the first item from the Message, whatever its type. The extracted
	 * item is removed from the Message. If no information is available, a
	 * BrokenMessageException is thrown.
	 */
	public Object getObject() throws BrokenMessageException,
			InvalidClassException {
		int i = 0;
		Object result = null;
		if (this.items.isEmpty()) {
			throw new BrokenMessageException();
		}
		while (i < 2) {
			try {
				result = this.items.firstElement();
				this.items.removeElementAt(0);
				return result;
			} catch (Exception e) {
				throw new InvalidClassException(e.getMessage());
			} catch (OutOfMemoryError e) {
				Util.garbageCollector("Message.getObject");
				i++;
			} catch (Error e) {
				Display.fatal("Message.getObject", e);
			}
		}
		Display.fatal("Out of memory on Message.getObject");
		return result;
	}

	/**
	 * Retrieves the first String information from the Message. The extracted item
	 * is removed from the Message. If no information is available, a
	 * BrokenMessageException is thrown. If the first item type is not String, an
	 * InvalidClassException is thrown.
	 */
	public String getString() throws BrokenMessageException,
			InvalidClassException {
		int i = 0;
		String result = null;
		if (this.items.isEmpty()) {
			throw new BrokenMessageException();
		}
		while (i < 2) {
			try {
				result = new String((String) this.items.firstElement());
				this.items.removeElementAt(0);
				return result;
			} catch (Exception e) {
				throw new InvalidClassException(e.getMessage());
			} catch (OutOfMemoryError e) {
				Util.garbageCollector("Message.getString");
				i++;
			} catch (Error e) {
				Display.fatal("Message.getString", e);
			}
		}
		Display.fatal("Out of memory on Message.getString");
		return result;
	}

	/**
	 * Retrieves the first Serializable object, stored as a Base64 string, from the
	 * Message. The extracted item is removed from the Message. If no information
	 * is available, a BrokenMessageException is thrown. If the first item cannot
	 * be decoded, an InvalidClassException is thrown.
	 */
	public Serializable getStringObject() throws BrokenMessageException,
			InvalidClassException {
		int i = 0;
		String local = null;
		Serializable result = null;
		if (this.items.isEmpty()) {
			throw new BrokenMessageException();
		}
		while (i < 2) {
			try {
				local = new String((String) this.items.firstElement());
				this.items.removeElementAt(0);
				byte[] buffer = Base64.decode(local.getBytes());
				ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
				ObjectInputStream ois = new FilteredObjectInput(bais);
				result = (Serializable) ois.readObject();
				ois.close();
				ois = null;
				bais.close();
				bais = null;
				return result;
			} catch (Exception e) {
				throw new InvalidClassException(e.getMessage());
			} catch (OutOfMemoryError e) {
				Util.garbageCollector("Message.getStringObject");
				i++;
			} catch (Error e) {
				Display.fatal("Message.getStringObject", e);
			}
		}
		Display.fatal("Out of memory on Message.getStringObject");
		return result;
	}

	/**
	 * Returns a reference to the destination method name.
	 */
	public String methodName() {
		return this.method;
	}

	/** Returns the calrozo message type. */
	public int msgType() {
		return this.type;
	}

	/** Writes the content of the Message as an XML string. */
	public synchronized String toString() {
		buffer.setLength(0);
		buffer.append("<msg");
		if (this.type != 0) {
			buffer.append(" type=\"" + this.type + "\"");
		}
		buffer.append(">");
		for (int i = 0; i < this.items.size(); i++) {
			Object obj = this.items.elementAt(i);
			addObjectToBuffer(obj);
		}
		buffer.append("</msg>");
		return buffer.toString();
	}

	private void addObjectToBuffer(Object obj) {
		try {
			if (obj instanceof Boolean) {
				buffer.append("<boo>"
						+ (((Boolean) obj).booleanValue() ? "1" : "0")
						+ "</boo>");
			} else if (obj instanceof Byte) {
				buffer.append("<byt>" + ((Byte) obj).byteValue() + "</byt>");
			} else if (obj instanceof Double) {
				buffer.append("<dbl>" + ((Double) obj).doubleValue() + "</dbl>");
			} else if (obj instanceof Integer) {
				buffer.append("<int>" + ((Integer) obj).intValue() + "</int>");
			} else if (obj instanceof Long) {
				buffer.append("<lng>" + ((Long) obj).longValue() + "</lng>");
			} else if (obj instanceof String) {
				buffer.append("<str>");
				String s = (String) obj;
				int l = s.length();
				for (int i = 0; i < l; i += 1) {
					char c = s.charAt(i);
					switch (c) {
						case '<':
							buffer.append("&lt;");
							break;
						case '&':
							buffer.append("&amp;");
							break;
						default:
							buffer.append(c);
							break;
					}
				}
				buffer.append("</str>");
			} else {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				ObjectOutputStream oos = new ObjectOutputStream(baos);
				oos.writeObject(obj);
				char[] ca = Base64.encode(baos.toByteArray());
				buffer.append("<obj>" + new String(ca));
				oos.close();
				oos = null;
				baos.close();
				baos = null;
				buffer.append("</obj>");
			}
		} catch (Exception e) {} catch (Error e) {
			Display.fatal("Connection.addStream", e);
		}
	}
}
