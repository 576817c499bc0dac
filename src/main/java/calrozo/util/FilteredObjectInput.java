package calrozo.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * Reads the serialized values that nodes, sandboxes and instance files carry. It resolves only
 * the classes of java.lang, java.util and java.math, and those of the class path and of the users'
 * programs; any other class, as the Java platform's own internals, is refused before it is built.
 */
public class FilteredObjectInput extends ObjectInputStream {

  public FilteredObjectInput(InputStream stream) throws IOException {
    super(stream);
  }

  protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
    Class type = super.resolveClass(desc);
    Class element = type;
    while (element.isArray()) element = element.getComponentType();
    String name = element.getName();
    String pack = name.substring(0, Math.max(name.lastIndexOf('.'), 0));
    if (element.isPrimitive() || pack.equals("java.lang") || pack.equals("java.util")
        || pack.equals("java.math")) return type;
    for (ClassLoader loader = element.getClassLoader(); loader != null; loader = loader.getParent())
      if (loader == ClassLoader.getSystemClassLoader()) return type;
    throw new InvalidClassException(name, "Class not allowed in a message");
  }
}
