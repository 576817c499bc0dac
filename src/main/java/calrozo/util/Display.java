/*
 * Central console and log-file output for the program. Every message goes to standard error and,
 * once setLogFile has opened a file, is copied to that file and flushed at once, so the log stays
 * current if the process stops. The error and warning methods return false so a caller can report
 * and fail in one statement, while the fatal methods close the log and end the process. The prefix
 * strings stay a single space until setLogFile installs the labelled ones.
 */
package calrozo.util;

import calrozo.network.Config;

import java.io.FileOutputStream;
import java.io.PrintWriter;

public class Display
{

  // ---------------------------------------------------------------------
  // error and fatal error management
  // ---------------------------------------------------------------------

  static private String hError= " ";
  /**
   * Prefixes put before error and fatal text; they hold a single space until setLogFile swaps in
   * labelled text, so output written before then carries no ERROR or FATAL tag.
   */
  static private String hFatal= " ";

  // ---------------------------------------------------------------------
  // log and info management
  // ---------------------------------------------------------------------

  private static final boolean DISPLAY_LOG= true;

  /**
   * Stays null until setLogFile opens a file; every writer checks for null, so the file copy is
   * skipped until then.
   */
  private static PrintWriter fileLog= null;

  public static boolean error(String error)
  {

    String buf= Config.getHostName() + ": " + Util.getDateShort() + " " + hError + error;
    System.err.println(buf);

    if (DISPLAY_LOG && fileLog != null)
    {
      fileLog.println(buf);
      fileLog.flush();
    }
    // Always false, so a boolean method can report and return in one statement: return
    // Display.error(...).
    return false;
  }

  public static boolean error(String error, java.lang.Error e)
  {
    String buf= Config.getHostName() + ": " + Util.getDateShort() + " " + hError + error + ": " + e.toString();
    System.err.println(buf);

    if (DISPLAY_LOG && fileLog != null)
    {
      fileLog.println(buf);
      fileLog.flush();
    }
    return false;
  }

  public static boolean error(String error, Exception e)
  {

    String buf=
        Config.getHostName() + ": " + Util.getDateShort() + " " + hError + error + ": " + e.toString();
    System.err.println(buf);
    // Unlike the other error overloads, this one prints the stack trace, to standard error and to
    // the log.
    e.printStackTrace(System.err);
    if (DISPLAY_LOG && fileLog != null)
    {
      fileLog.println(buf);
      e.printStackTrace(fileLog);
      fileLog.flush();
    }
    return false;
  }

  public static boolean errorNoDate(String error)
  {
    String buf= hError + error;
    System.err.println(buf);

    if (DISPLAY_LOG && fileLog != null)
    {
      fileLog.println(buf);
      fileLog.flush();
    }
    return false;

  }

  public static void fatal(String msg)
  {
    String buf= Config.getHostName() + ": " + hFatal + msg;
    System.err.println(buf);

    if (DISPLAY_LOG && fileLog != null)
    {
      fileLog.println(buf);
      fileLog.flush();
      // The log is closed here because System.exit follows; the exit status is 0 even for a fatal
      // stop.
      fileLog.close();
    }
    System.exit(0);
  }

  public static void fatal(String msg, Error e)
  {
    String buf=
        Config.getHostName() + ": " + hFatal + msg + ": " + e.toString();
    System.err.println(buf);
    e.printStackTrace();

    if (DISPLAY_LOG && fileLog != null)
    {
      fileLog.println(buf);
      e.printStackTrace(fileLog);
      fileLog.flush();
      fileLog.close();
    }
    System.exit(0);
  }

  public static void fatal(String msg, Exception e)
  {
    String buf=
        Config.getHostName() + ": " + hFatal + msg + ": " + e.toString();
    System.err.println(buf);
    e.printStackTrace();
    if (DISPLAY_LOG && fileLog != null)
    {
      fileLog.println(buf);
      e.printStackTrace(fileLog);
      fileLog.flush();
      fileLog.close();
    }
    System.exit(0);
  }

  public static void info(String msg)
  {
    String buf= Config.getHostName() + ": " + Util.getDateShort() + " " + msg;
    System.err.println(buf);

    if (DISPLAY_LOG && fileLog != null)
    {
      fileLog.println(buf);
      fileLog.flush();
    }
  }

  public static void infoNoDate(String msg)
  {
    System.err.println(Config.getHostName() + ": " + msg);

    if (DISPLAY_LOG && fileLog != null)
    {
      fileLog.println(Config.getHostName() + ": " + msg);
      fileLog.flush();
    }
  }

  public static void infoNoDateNL(String msg)
  {
    System.err.print(msg);

    if (DISPLAY_LOG && fileLog != null)
    {
      fileLog.print(msg);
      fileLog.flush();
    }
  }

  public static void infoNoNL(String msg)
  {
    System.err.print(msg);

    if (DISPLAY_LOG && fileLog != null)
    {
      fileLog.print(msg);
      fileLog.flush();
    }
  }

  public static int intValue(String s, String var)
  {
    int value= 0;
    try
    {
      value= Integer.parseInt(s);
    }
    catch (Exception e)
    {
      // fatal ends the process, so for a value such as "12a" the run stops with a message naming
      // var, and the 0 below is never returned.
      fatal("Parameter '" + var + "' must be integer");
    }
    return value;
  }

  public static void log(String str)
  {
    // Writes only to the log file, never to standard error; with no log open the message is
    // dropped.
    if (fileLog == null)
    { return; }
    fileLog.println("  - " + str + ".");
    fileLog.flush();
  }

  public static void logTime(String str)
  {
    if (fileLog == null)
    { return; }
    fileLog.println("   " + Util.getDateShort() + " : " + str + ".");
    fileLog.flush();
  }

  public static void setLogFile(String fileName)
  {
      try
      {
          // A null name leaves any earlier log as it was, and a failed open sets it to null;
          // either way the labelled prefixes below are installed.
          if (fileName != null)
              fileLog= new PrintWriter(new FileOutputStream(fileName));
      }
      catch (Exception e)
      {
          fileLog= null;
      }
      hError= " ERROR: ";
      hFatal= "FATAL: ";
      hWarning= " WARNING: ";
  }

  // ---------------------------------------------------------------------
  // showVersion
  // IS: -
  // FS: show the version of CalroZo.
  // ---------------------------------------------------------------------

  public static void showVersion()
  {

	infoNoDate("============================================================");

    infoNoDate("Calrozo version:        0.5 (60904)");

    infoNoDate("Java version:           "+System.getProperty("java.version"));
}

  // ---------------------------------------------------------------------
  // testVersion
  // IS: -
  // FS: test if the version of the Distant CalroZo is the same than the
  // version of the Local one.
  // ---------------------------------------------------------------------

  public static void testVersion(int version)
  {
    // The accepted number is the same one printed by showVersion; any other value ends the process
    // through fatal.
    if (version == 60904)
      return;

    fatal("Incorrect version 60904 (" + version + " required).");
  }

  /**
   * Declared after setLogFile assigns it, which is allowed because static fields can be used
   * inside methods regardless of the order they are declared in.
   */
  static private String hWarning= " ";
  public static boolean warning(String warning)
  {

    String buf=
        Config.getHostName() + ": " + Util.getDateShort() + hWarning + warning;
    System.err.println(buf);

    if (DISPLAY_LOG && fileLog != null)
    {
      fileLog.println(buf);
      fileLog.flush();
    }
    return false;
  }

  public static boolean warningNoDate(String warning)
  {
    String buf= Config.getHostName() + ": " + hWarning + warning;
    System.err.println(buf);

    if (DISPLAY_LOG && fileLog != null)
    {
      fileLog.println(buf);
      fileLog.flush();
    }
    return false;
  }

  

}
