package calrozo.util;

import calrozo.network.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;

/**
 * File layout of one node's base directory, shared by the daemon, its sandboxes and the clients:
 * each instance (or template) identifier owns the folder base/identifier.
 */
public class Context
{
  private static String baseHome= System.getProperty("user.dir");
  private static int counter= 0;

  public static void setBaseHome(String dir)
  {
    baseHome= new String(dir);
    new File(baseHome).mkdirs();
  }

  public static String getBaseHome()
  {
    return new String(baseHome);
  }

  /** Returns an identifier unique in the community: node address, port, date and a counter. */
  public static synchronized String newIid()
  {
    counter++;
    return Config.getAddress().replace('.', '-').replace(':', '-') + "-" + Config.getPort() + "-"
        + Long.toString(System.currentTimeMillis(), 36) + "-" + counter;
  }

  private static File getFile(String id, String name)
  {
    return new File(baseHome + Config.getSep() + id, name);
  }

  public static File getOutFile(String id) { return getFile(id, "stdout.log"); }

  public static File getErrFile(String id) { return getFile(id, "stderr.log"); }

  public static File getLogFile(String id) { return getFile(id, "trace.log"); }

  public static File getBlocksFile(String id) { return getFile(id, "blocks.dat"); }

  public static File getResultFile(String id) { return getFile(id, "result.dat"); }

  public static File getStatusFile(String id) { return getFile(id, "status.dat"); }

  /** Returns the status files of every instance folder. */
  public static File[] getInstanceFiles()
  {
    Vector files= new Vector();
    File[] dirs= new File(baseHome).listFiles();
    for (int i= 0; dirs != null && i < dirs.length; i++)
    {
      File file= getStatusFile(dirs[i].getName());
      if (file.isFile())
      { files.add(file); }
    }
    return (File[]) files.toArray(new File[files.size()]);
  }

  private static File getClassFile(String id, String name)
  {
    return getFile(id, "classes" + Config.getSep() + name.replace('/', '.') + ".class");
  }

  /** Stores the class where a Loader of base/id/classes/ finds it. */
  public static boolean registerClass(String id, String name, byte[] data)
  {
    if (data == null)
    { return false; }
    try
    {
      File file= getClassFile(id, name);
      file.getParentFile().mkdirs();
      FileOutputStream out= new FileOutputStream(file);
      try
      { out.write(data); }
      finally
      { out.close(); }
      return true;
    }
    catch (Exception e)
    {
      return Display.error("Can't register class " + name + " for " + id);
    }
  }

  public static byte[] getClassData(String id, String name)
  {
    return Loader.loadData(getFile(id, "classes").getPath(), name);
  }

  public static void unregisterClass(String id, String name)
  {
    getClassFile(id, name).delete();
  }

  public static File[] getClasses(String id)
  {
    File[] files= getFile(id, "classes").listFiles();
    return files == null ? new File[0] : files;
  }

  /** Deletes the trace, blocks and result files of an instance. */
  public static void deleteFiles(String id)
  {
    getLogFile(id).delete();
    getBlocksFile(id).delete();
    getResultFile(id).delete();
  }

  public static void deleteInstance(String id)
  {
    delete(new File(baseHome, id));
  }

  /** Deletes every instance folder; the security base (database) and classes stay. */
  public static void clean()
  {
    File[] dirs= new File(baseHome).listFiles();
    for (int i= 0; dirs != null && i < dirs.length; i++)
    {
      if (dirs[i].isDirectory() && !dirs[i].getName().equals("database")
          && !dirs[i].getName().equals("classes"))
      { delete(dirs[i]); }
    }
  }

  private static void delete(File file)
  {
    File[] files= file.listFiles();
    for (int i= 0; files != null && i < files.length; i++)
    { delete(files[i]); }
    file.delete();
  }
}
