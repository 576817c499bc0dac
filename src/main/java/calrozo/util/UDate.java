/*
 * Holds a point in time in milliseconds with a validity flag, and converts it to and from local
 * time using the zone offset read once when the class loads. New gives an invalid date at zero,
 * Now and the one-argument setters mark the date valid, and the two-argument setters store the
 * flag the caller gives. Static helpers measure whole seconds between two dates and project an end
 * time from counts of tasks. toString prints the date with French day and month names.
 */
package calrozo.util;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class UDate implements Serializable
{
  public static final byte INVALID    = -1;
  public static final byte ESTIMATED  =  0;
  public static final byte VALID      =  1;

  /**
   * Raw zone offset in milliseconds, without daylight saving, taken once at class load; for a zone
   * one hour ahead it is 3600000.
   */
  private static long offset = Calendar.getInstance().get(Calendar.ZONE_OFFSET);

  /**
   * Milliseconds since the epoch; zero also marks an unset date for after and before.
   */
  private long time;
  private byte valid;

private UDate()
  {
  time  = 0;
  valid = INVALID;
  }

public static UDate New()
  {
  // only an out of memory error counts as a failed attempt
  for (int i = 0; i < 2; )
    { 
    try
      {
      return new UDate();
      }
    catch (Exception ex)
      {
      Display.fatal("UDate.New", ex);
      }
    catch (OutOfMemoryError err)
      { 
      Util.garbageCollector("UDate.New");
      i++;
      }
    catch (Error err)
      {
      Display.fatal("UDate.New", err);
      }
    }
  Display.fatal("Out of memory on UDate.New");
  return null;
  }

/**
 * Same retry loop as New, but reports under the same "UDate.New" label.
 */
public static UDate Now()
  { 
  for (int i= 0; i < 2; )
    { 
    try
      {
      UDate result = new UDate();
      result.setTime(System.currentTimeMillis());
      return result;
      }
    catch (Exception ex)
      {
      Display.fatal("UDate.New", ex);
      }
    catch (OutOfMemoryError err)
      { 
      Util.garbageCollector("UDate.New");
      i++;
      }
    catch (Error er)
      {
      Display.fatal("UDate.New", er);
      }
    }
  Display.fatal("Out of memory on UDate.New");
  return null;
  }

public boolean after(UDate lhs)
  {
  // When time is zero the result is false without reading lhs, so a null lhs only throws for a set
  // date.
  return time != 0 && time >  lhs.time;
  }

public boolean before(UDate lhs)
  {
  return time != 0 && time <  lhs.time;
  }

/**
 * speed is seconds per task, and zero is taken as one; 10 tasks at speed 2.5 add 25000 ms to now.
 */
public static UDate evalEnd(int taskToDo, double speed)
  {
  UDate now = Now();
  if (speed == 0.) speed = 1;
  long m = now.getTime() + (long)(taskToDo * speed * 1000);
  now.setTime(m);
  return now;
  }
 
/**
 * Scales the whole seconds elapsed since begin by remaining over done tasks, in integer steps.
 * Begun 60 s ago with 10 tasks and 4 done gives 60*6/4 = 90, so the end is now plus 90000 ms. Zero
 * done tasks count as one.
 */
public static UDate evalEnd(UDate begin, int nbTask, int nbDone)
  {
  UDate now = Now();
  int   taskToDo = nbTask - nbDone;
  if (nbDone == 0) nbDone = 1;
  long  m = now.getTime() + length(begin, now) * taskToDo / nbDone * 1000;
  now.setTime(m);
  return now;
  }

/**
 * The second set leaves the zone offset at zero; the returned Date stands for the stored instant.
 */
public Date getDate()
  {
  Calendar c = Util.CalendarNew();
  c.set(Calendar.ZONE_OFFSET, (int)offset);
  c.set(Calendar.ZONE_OFFSET, 0);
  c.setTimeInMillis(time);
  return c.getTime();
  }

/**
 * With offset 3600000, a time of zero gives 3600000.
 */
public long getLocalTime()
  {
  return time + offset;
  }

public long getTime()
  {
  return time;
  }

public byte getValid()
  {
  return valid;
  }

/**
 * Order of the dates does not matter; division truncates, so 1999 ms gives 1.
 */
public static long length(UDate begin, UDate end)
  {
  long result = (end.getTime() - begin.getTime()) / 1000;
  if (result < 0) result = -result;
  return result;
  }

/**
 * Inverse of getLocalTime: subtracts the offset and marks the date valid.
 */
public void setLocalTime(long value)
  {
  time  = value - offset;
  valid = VALID;
  }

public void setLocalTime(long value, byte mode)
  {
  time  = value - offset;
  valid = mode;
  }

public void setTime(long value)
  {
  time  = value;
  valid = VALID;
  }

public void setTime(long value, byte mode)
  {
  time  = value;
  valid = mode;
  }

@Override
public String toString()
  {
  String s = "";
  Calendar c = Util.CalendarNew();
  c.set(Calendar.ZONE_OFFSET, (int)offset);
  c.set(Calendar.ZONE_OFFSET, 0);
  c.setTimeInMillis(time);
  switch (c.get(Calendar.DAY_OF_WEEK))
    {
    case Calendar.SUNDAY:
      s = s + "Dimanche ";
      break;

    case Calendar.MONDAY:
      s = s + "Lundi ";
      break;

    case Calendar.TUESDAY:
      s = s + "Mardi ";
      break;

    case Calendar.WEDNESDAY:
      s = s + "Mercredi ";
      break;

    case Calendar.THURSDAY:
      s = s + "Jeudi ";
      break;

    case Calendar.FRIDAY:
      s = s + "Vendredi ";
      break;

    case Calendar.SATURDAY:
      s = s + "Samedi ";
      break;

    default:
      break;
    }
  s = s + c.get(Calendar.DAY_OF_MONTH);
  switch (c.get(Calendar.MONTH))
    {
    case Calendar.JANUARY:
      s = s + " janvier ";
      break;

    case Calendar.FEBRUARY:
      s = s + " fevrier ";
      break;

    case Calendar.MARCH:
      s = s + " mars ";
      break;

    case Calendar.APRIL:
      s = s + " avril ";
      break;

    case Calendar.MAY:
      s = s + " mai ";
      break;

    case Calendar.JUNE:
      s = s + " juin ";
      break;

    case Calendar.JULY:
      s = s + " juillet ";
      break;

    case Calendar.AUGUST:
      s = s + " aout ";
      break;

    case Calendar.SEPTEMBER:
      s = s + " septembre ";
      break;

    case Calendar.OCTOBER:
      s = s + " octobre ";
      break;

    case Calendar.NOVEMBER:
      s = s + " novembre ";
      break;

    case Calendar.DECEMBER:
      s = s + " decembre ";
      break;

    default:
      break;
    }
  s = s + c.get(Calendar.YEAR) + " ";
  if (c.get(Calendar.HOUR_OF_DAY) < 10) s = s + "0";
  s = s + c.get(Calendar.HOUR_OF_DAY) + ":";
  if (c.get(Calendar.MINUTE) < 10) s = s + "0";
  s = s + c.get(Calendar.MINUTE) + ":";
  if (c.get(Calendar.SECOND) < 10) s = s + "0";
  s = s + c.get(Calendar.SECOND);
  return s;
  }
}
