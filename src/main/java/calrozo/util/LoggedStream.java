/*
 * Copies console-style output to a given PrintStream and to a log file at the same time. Each
 * print, println, append and write override sends its data to out first and then, when the file
 * opened, to log, flushing log right away so the file stays current. If opening the log file
 * fails, the methods write to out alone. flush and checkError look only at out, and close shuts
 * out, the superclass stream and log in that order.
 */
package calrozo.util;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

/** A stream extension to get a file log */
public class LoggedStream extends PrintStream {
  /**
   * The log-file stream, or null when opening it failed; every override checks for null before
   * using it.
   */
  private PrintStream log;
  /**
   * The stream that receives all output first.
   */
  private PrintStream out;

  /** Initialize */
  public LoggedStream(PrintStream stream, String fileName) throws FileNotFoundException {
    // The superclass also opens fileName here, and a FileNotFoundException from this call reaches
    // the caller, because the try below covers only the second open.
    super(fileName);
    out = stream;
    try {
      // A second, separate stream on the same file; the overrides write through this one, not
      // through the superclass.
      log = new PrintStream(new FileOutputStream(fileName));
    } catch (Exception e) {
      log = null;
    }
  }

  /** Reimplementation */
  public PrintStream append(CharSequence theCharSequence) {
    out.append(theCharSequence);
    if (log == null) return this;
    log.append(theCharSequence);
    // Flushing after each call keeps the file up to date even if the program stops without calling
    // close.
    log.flush();
    return this;
  }

  /** Reimplementation  */
  public PrintStream append(CharSequence theCharSequence, int start, int end) {
    out.append(theCharSequence, start, end);
    if (log == null) return this;
    log.append(theCharSequence, start, end);
    log.flush();
    return this;
  }

  /** Reimplementation  */
  public PrintStream append(char c) {
    out.append(c);
    if (log == null) return this;
    log.append(c);
    log.flush();
    return this;
  }

  /** Reimplementation */
  public boolean checkError() {
    // Reports only out's state; errors on log are not reflected.
    return out.checkError();
  }

  /** Reimplementation */
  public void close() {
    // out is closed before the superclass stream and log, so it is shut even if log is null.
    out.close();
    super.close();
    if (log == null) return;
    log.close();
  }

  /** Reimplementation */
  public void flush() {
    // Only out is flushed here, because log is already flushed after each write.
    out.flush();
  }

  /** Reimplementation */
  public void print(boolean b) {
    out.print(b);
    if (log == null) return;
    log.print(b);
    log.flush();
  }

  /** Reimplementation */
  public void print(char c) {
    out.print(c);
    if (log == null) return;
    log.print(c);
    log.flush();
  }

  /** Reimplementation */
  public void print(char[] s) {
    out.print(s);
    if (log == null) return;
    log.print(s);
    log.flush();
  }

  /** Reimplementation */
  public void print(double d) {
    out.print(d);
    if (log == null) return;
    log.print(d);
    log.flush();
  }

  /** Reimplementation */
  public void print(float f) {
    out.print(f);
    if (log == null) return;
    log.print(f);
    log.flush();
  }

  /** Reimplementation */
  public void print(int i) {
    out.print(i);
    if (log == null) return;
    log.print(i);
    log.flush();
  }

  /** Reimplementation */
  public void print(long l) {
    out.print(l);
    if (log == null) return;
    log.print(l);
    log.flush();
  }

  /** Reimplementation */
  public void print(Object o) {
    out.print(o);
    if (log == null) return;
    log.print(o);
    log.flush();
  }

  /** Reimplementation */
  public void print(String s) {
    out.print(s);
    if (log == null) return;
    log.print(s);
    log.flush();
  }

  /** Reimplementation */
  public void println() {
    out.println();
    if (log == null) return;
    log.println();
    log.flush();
  }

  /** Reimplementation */
  public void println(boolean b) {
    out.println(b);
    if (log == null) return;
    log.println(b);
    log.flush();
  }

  /** Reimplementation */
  public void println(char c) {
    out.println(c);
    if (log == null) return;
    log.println(c);
    log.flush();
  }

  /** Reimplementation */
  public void println(char[] s) {
    out.println(s);
    if (log == null) return;
    log.println(s);
    log.flush();
  }

  /** Reimplementation */
  public void println(double d) {
    out.println(d);
    if (log == null) return;
    log.println(d);
    log.flush();
  }

  /** Reimplementation */
  public void println(float f) {
    out.println(f);
    if (log == null) return;
    log.println(f);
    log.flush();
  }

  /** Reimplementation */
  public void println(int i) {
    out.println(i);
    if (log == null) return;
    log.println(i);
    log.flush();
  }

  /** Reimplementation */
  public void println(long l) {
    out.println(l);
    if (log == null) return;
    log.println(l);
    log.flush();
  }

  /** Reimplementation */
  public void println(Object o) {
    out.println(o);
    if (log == null) return;
    log.println(o);
    log.flush();
  }

  /** Reimplementation */
  public void println(String s) {
    out.println(s);
    if (log == null) return;
    log.println(s);
    log.flush();
  }

  /** Reimplementation */
  public void write(byte[] buffer, int offset, int lenght) {
    // Writes the raw bytes to out and then, unless log is null, copies the same range to log and
    // flushes it.
    out.write(buffer, offset, lenght);
    if (log == null) return;
    log.write(buffer, offset, lenght);
    log.flush();
  }

  /** Reimplementation */
  public void write(int b) {
    // The single-byte form follows the same order: out first, then log, then a flush of log.
    out.write(b);
    if (log == null) return;
    log.write(b);
    log.flush();
  }
}
