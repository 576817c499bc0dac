/*
 * Checks the utility layer through its public calls. Bytes and a serialized string must survive a
 * Base64 round trip, and a message written by OutStream to a file must come back through InStream.
 * ClassFile must list the needed classes found in a folder, and Context must keep each instance's
 * folder and registered classes under a base home. Loader must read class bytes by slash or dot
 * name and define a sandbox class itself. Most tests work in their own fresh temporary directory,
 * which Context.setBaseHome then makes the base for the later Context calls.
 */
package calrozo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import calrozo.util.Base64;
import calrozo.util.ClassFile;
import calrozo.util.Context;
import calrozo.util.InStream;
import calrozo.util.Loader;
import calrozo.util.OutStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.util.Arrays;
import javax.tools.ToolProvider;
import org.junit.Test;

/** Base64, Context, Loader and the instance files' streams, on which the daemon, its sandboxes and the clients rest. */
public class UtilTest
{
  /**
   * Each call makes a new directory, so tests never see one another's files.
   */
  static File tempDir() throws Exception
  {
    return Files.createTempDirectory("calrozo").toFile();
  }

  @Test
  public void base64RoundTripsBytesAndSerializedMarkers() throws Exception
  {
    // The cast keeps the low 8 bits, so the 300 bytes cover every byte value and index 256 wraps
    // back to 0.
    byte[] data= new byte[300];
    for (int i= 0; i < data.length; i++)
    { data[i]= (byte) i; }
    String text= new String(Base64.encode(data));
    // A newline is spliced into the encoded text at offset 100, so decode must skip line breaks
    // and still return the same bytes.
    assertArrayEquals(data, Base64.decode((text.substring(0, 100) + "\n" + text.substring(100)).getBytes()));
    // Encoding a String yields the Base64 of its Java serialization, as the ObjectInputStream read
    // below proves by getting the same String back.
    byte[] marker= Base64.decode(Base64.encode("NoSender!!!").getBytes());
    assertEquals("NoSender!!!", new ObjectInputStream(new ByteArrayInputStream(marker)).readObject());
  }

  @Test
  public void instanceFilesKeepStringsBeyondAsciiAndLongsBeyondInt() throws Exception
  {
    File file= new File(tempDir(), "status");
    OutStream out= OutStream.New(new FileOutputStream(file));
    out.newMessage("status");
    // The text mixes accented letters, a check mark beyond Latin-1 and the characters <, & and >,
    // so a reader that only keeps ASCII or escapes markup would fail the comparison.
    out.addString("d\u00e9j\u00e0 \u2713 <&>");
    // 3000000000 is above Integer.MAX_VALUE (2147483647), so a value cut to 32 bits would read
    // back differently.
    out.addLong(3000000000L);
    out.send();
    out.close();
    InStream in= InStream.New(new FileInputStream(file));
    // waitMessage must return true before any get call, and the fields are then read in the order
    // they were added.
    assertTrue(in.waitMessage(5000));
    assertEquals("d\u00e9j\u00e0 \u2713 <&>", in.getString());
    assertEquals(3000000000L, in.getLong());
    in.close();
  }

  @Test
  public void requiredClassesKeepTheFolderClassesBesideOnesFromElsewhere() throws Exception
  {
    File dir= tempDir();
    // Main refers to Helper and Lib through a field initializer, so its class file names both.
    Files.write(new File(dir, "Main.java").toPath(), "class Main { Object[] o= { new Helper(), new Lib() }; }".getBytes());
    Files.write(new File(dir, "Helper.java").toPath(), "class Helper {}".getBytes());
    Files.write(new File(dir, "Lib.java").toPath(), "class Lib {}".getBytes());
    assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.getPath(),
        dir + "/Main.java", dir + "/Helper.java", dir + "/Lib.java"));
    // Lib stands for a class of a jar on the class path, which is not in the program's folder.
    assertTrue(new File(dir, "Lib.class").delete());
    // With Lib.class gone, only the classes still in the folder are listed, Main first and then
    // Helper.
    assertEquals(Arrays.asList("Main", "Helper"), Arrays.asList(ClassFile.getRequiredClasses(dir.getPath(), "Main")));
  }

  @Test
  public void contextKeepsEachInstanceInItsFolder() throws Exception
  {
    File base= tempDir();
    Context.setBaseHome(base.getPath());
    String iid= Context.newIid();
    assertFalse(iid.equals(Context.newIid()));
    // An instance's files sit in a folder named by its id directly under the base.
    assertEquals(new File(base, iid), Context.getLogFile(iid).getParentFile());
    assertEquals(Context.getOutFile(iid).getParentFile(), Context.getResultFile(iid).getParentFile());

    byte[] data= { 1, 2, 3 };
    assertTrue(Context.registerClass(iid, "pkg.Foo", data));
    assertArrayEquals(data, Context.getClassData(iid, "pkg.Foo"));
    // The registered bytes are stored under the instance's classes folder, where Loader.loadData
    // finds them by dotted name.
    assertArrayEquals(data, Loader.loadData(base + "/" + iid + "/classes/", "pkg.Foo"));
    assertEquals(1, Context.getClasses(iid).length);
    Context.unregisterClass(iid, "pkg.Foo");
    assertNull(Context.getClassData(iid, "pkg.Foo"));

    new FileOutputStream(Context.getStatusFile(iid)).close();
    new FileOutputStream(Context.getOutFile(iid)).close();
    new FileOutputStream(Context.getLogFile(iid)).close();
    // Of the three files just created, only the status file is listed as an instance file.
    assertArrayEquals(new File[] { Context.getStatusFile(iid) }, Context.getInstanceFiles());
    // deleteFiles removes the log file but leaves the out file in place.
    Context.deleteFiles(iid);
    assertFalse(Context.getLogFile(iid).exists());
    assertTrue(Context.getOutFile(iid).exists());

    new File(base, "database").mkdir();
    // clean removes the instance folder but keeps the database folder under the same base.
    Context.clean();
    assertFalse(new File(base, iid).exists());
    assertTrue(new File(base, "database").exists());
  }

  @Test
  public void loaderDefinesTheSandboxSoItFindsFolderClasses() throws Exception
  {
    File dir= tempDir();
    // The bytes of Squares are copied from target/test-classes into a new folder, so the Loader
    // can find it only there.
    byte[] squares= Loader.loadData("target/test-classes", "Squares");
    Files.write(new File(dir, "Squares.class").toPath(), squares);
    Loader loader= new Loader(dir.getPath() + File.separator);
    // SBProgram is defined by this Loader rather than its parent, so Squares, looked up through
    // the sandbox's loader, also comes from the folder.
    Class sandbox= loader.loadClass("calrozo.daemon.SBProgram");
    assertSame(loader, sandbox.getClassLoader());
    assertSame(loader, Class.forName("Squares", false, sandbox.getClassLoader()).getClassLoader());
    // System classes are still delegated, giving the very same Class object.
    assertSame(String.class, loader.loadClass("java.lang.String"));

    new File(dir, "pkg").mkdir();
    Files.write(new File(dir, "pkg/Foo.class").toPath(), squares);
    // loadData accepts slash or dot separators and returns null when no class file exists.
    assertArrayEquals(squares, Loader.loadData(dir.getPath(), "pkg/Foo"));
    assertArrayEquals(squares, Loader.loadData(dir.getPath(), "pkg.Foo"));
    assertNull(Loader.loadData(dir.getPath(), "pkg.Bar"));
    assertEquals(new File("target/test-classes").getAbsolutePath(), Loader.getDirectory("Squares"));
  }
}
