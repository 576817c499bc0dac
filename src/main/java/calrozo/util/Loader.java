package calrozo.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Loads classes from one folder first. The other classes of the class path are defined by this
 * loader too, so that a program it starts finds the classes that exist only in that folder and
 * all of them link to the same calrozo classes; the Java platform's classes are shared.
 */
public class Loader extends ClassLoader
{
  private String directory;

  public Loader(String theDirectory)
  {
    super(Loader.class.getClassLoader());
    directory= theDirectory;
  }

  protected synchronized Class loadClass(String name, boolean resolve) throws ClassNotFoundException
  {
    Class c= findLoadedClass(name);
    if (c == null)
    {
      try
      {
        return ClassLoader.getSystemClassLoader().getParent().loadClass(name);
      }
      catch (ClassNotFoundException e)
      {
      }
      byte[] data= loadData(directory, name);
      if (data == null)
      { data= read(getParent().getResourceAsStream(name.replace('.', '/') + ".class")); }
      if (data == null)
      { return super.loadClass(name, resolve); }
      c= defineClass(name, data, 0, data.length);
    }
    if (resolve)
    { resolveClass(c); }
    return c;
  }

  /**
   * Returns the bytes of a class file of dir, or null. The name may be "pkg/Foo" or "pkg.Foo",
   * found as dir/pkg/Foo.class or as dir/pkg.Foo.class.
   */
  public static byte[] loadData(String dir, String name)
  {
    File file= new File(dir, name.replace('.', '/') + ".class");
    if (!file.isFile())
    { file= new File(dir, name.replace('/', '.') + ".class"); }
    try
    {
      return read(new FileInputStream(file));
    }
    catch (Exception e)
    {
      return null;
    }
  }

  /** Returns the class path folder that holds the class, else the working directory. */
  public static String getDirectory(String className)
  {
    String[] entries= System.getProperty("java.class.path").split(File.pathSeparator);
    for (int i= 0; i < entries.length; i++)
    {
      if (new File(entries[i], className.replace('.', '/') + ".class").isFile())
      { return new File(entries[i]).getAbsolutePath(); }
    }
    return System.getProperty("user.dir");
  }

  private static byte[] read(InputStream in)
  {
    if (in == null)
    { return null; }
    try
    {
      ByteArrayOutputStream out= new ByteArrayOutputStream();
      byte[] buffer= new byte[4096];
      int n;
      while ((n= in.read(buffer)) > 0)
      { out.write(buffer, 0, n); }
      return out.toByteArray();
    }
    catch (Exception e)
    {
      return null;
    }
    finally
    {
      try
      { in.close(); }
      catch (Exception e)
      {
      }
    }
  }
}
