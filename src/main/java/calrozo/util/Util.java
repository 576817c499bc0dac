/*
 * Static helpers used across the project: allocation wrappers, date, time and duration formatting,
 * StringBuffer comparisons, number truncation, an external file copy, and decoding of a Base64
 * string into a serialized object. Most allocation wrappers share one retry loop. On
 * OutOfMemoryError they log, run System.gc, wait one second and try again, and after two such
 * failures they report a fatal out-of-memory error and return null. The gc_limit threshold is
 * shared state: initGarbageCollector must set it before the no-argument garbageCollector is
 * useful. Until then gc_limit is 0, so that method returns early whenever any heap memory is free.
 */
package calrozo.util;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**************************************************************************************************************
 * Classe contenant des outils utilisables un peu partout sur le projet
 **************************************************************************************************************/
@SuppressWarnings({"rawtypes", "unchecked"})
public class Util{
	// Percentage of the free memory measured at initialisation: with 200 MB free after the initial
	// collection, gc_limit becomes 100 MB.
	private final static int GC_LIMIT_PROP = 50; // Garbage collector s'active lorsqu'on tombe 
												 // en dessous xx% de memoire libre (= si moins de 50% libre)
	private static long gc_limit;
		
    // Returns str unchanged when len reaches or exceeds its length, otherwise the first len
    // characters, e.g. begin("abcdef", 3) gives "abc"; a negative len makes substring throw.
    public static String begin (String str, int len) {
    	if (len >= str.length()) return str;
    	return str.substring(0, len);
    }
    
    public static boolean[] booleanArrayNew (int dim) {
    	// The counter only advances on OutOfMemoryError, so two allocation failures are absorbed
    	// before the final fatal report. OutOfMemoryError is an Error, not an Exception, so the
    	// first catch never sees it. Its catch must come before the general Error catch, or the
    	// compiler rejects it as unreachable.
    	for (int i=0;i<2;) {
    		try {
    			return new boolean [dim];
    		}catch(Exception e) {
    			Display.fatal("Util.booleanArrayNew", e);
    		} catch (OutOfMemoryError e) { 
    		    garbageCollector("Util.booleanArrayNew");
    		    i++;
    		} catch (Error e) { 
    			Display.fatal("Util.booleanArrayNew", e);
    		} 
    	}
   		Display.fatal("Out of memory on Util.booleanArrayNew");
   		return null;
    }
    
    // Copies t element by element into a new array of the same length. A null t throws
    // NullPointerException inside the try, which is an Exception and so goes to the fatal branch
    // rather than the retry.
    public static boolean[] booleanArrayNew (boolean[] t) {
    	for (int i=0;i<2;) {
    		try {
    			boolean[] res = new boolean [t.length];
    			for (int j=0;j<t.length;j++) { res[j] = t[j]; }
    			return res;
    		}catch(Exception e) {
    			Display.fatal("Util.booleanArrayNew", e);
    		} catch (OutOfMemoryError e) { 
    		    garbageCollector("Util.booleanArrayNew");
    		    i++;
    		} catch (Error e) { 
    			Display.fatal("Util.booleanArrayNew", e);
    		} 
    	}
   		Display.fatal("Out of memory on Util.booleanArrayNew");
   		return null;
    }
    
    // Same retry loop as the array wrappers, around the boxing constructor.
    public static Boolean BooleanNew (boolean b) {
    	for (int i=0;i<2;) {
    		try {
    			return new Boolean(b);
    		}catch(Exception e) {
    			Display.fatal("Util.BooleanNew", e);
    		} catch (OutOfMemoryError e) { 
    		    garbageCollector("Util.BooleanNew");
    		    i++;
    		} catch (Error e) { 
    			Display.fatal("Util.BooleanNew", e);
    		} 
    	}
   		Display.fatal("Out of memory on Util.BooleanNew");
   		return null;
    }
    
    public static byte[] byteArrayNew (int dim) {
    	for (int i=0;i<2;) {
    		try {
    			return new byte [dim];
    		}catch(Exception e) {
    			Display.fatal("Util.byteArrayNew", e);
    		} catch (OutOfMemoryError e) { 
    		    garbageCollector("Util.byteArrayNew");
    		    i++;
    		} catch (Error e) { 
    			Display.fatal("Util.byteArrayNew", e);
    		} 
    	}
   		Display.fatal("Out of memory on Util.byteArrayNew");
   		return null;
    }
    
    public static byte[] byteArrayNew (byte[] t) {
    	for (int i=0;i<2;) {
    		try {
    			byte[] res = new byte [t.length];
    			for (int j=0;j<t.length;j++) { res[j] = t[j]; }
    			return res;
    		}catch(Exception e) {
    			Display.fatal("Util.byteArrayNew", e);
    		} catch (OutOfMemoryError e) { 
    		    garbageCollector("Util.byteArrayNew");
    		    i++;
    		} catch (Error e) { 
    			Display.fatal("Util.byteArrayNew", e);
    		} 
    	}
   		Display.fatal("Out of memory on Util.byteArrayNew");
   		return null;
    }
    
    // Gives a Calendar set to the current moment in the default time zone and locale; the date
    // formatters below read their fields from it.
    public static Calendar CalendarNew () {
    	for (int i=0;i<2;) {
    		try {
    			return Calendar.getInstance();
    		}catch(Exception e) {
    			Display.fatal("Util.CalendarNew", e);
    		} catch (OutOfMemoryError e) { 
    		    garbageCollector("Util.CalendarNew");
    		    i++;
    		} catch (Error e) { 
    			Display.fatal("Util.CalendarNew", e);
    		} 
    	}
   		Display.fatal("Out of memory on Util.CalendarNew");
   		return null;
    }
    
    public static char[] charArrayNew (int dim) {
    	for (int i=0;i<2;) {
    		try {
    			return new char [dim];
    		}catch(Exception e) {
    			Display.fatal("Util.charArrayNew", e);
    		} catch (OutOfMemoryError e) { 
    		    garbageCollector("Util.charArrayNew");
    		    i++;
    		} catch (Error e) { 
    			Display.fatal("Util.charArrayNew", e);
    		} 
    	}
   		Display.fatal("Out of memory on Util.charArrayNew");
   		return null;
    }
    
	// Runs cp as a separate process with an argument array, so no shell parses the paths, then
	// blocks until it ends. A non-zero exit code is reported as fatal. An exception from exec or
	// waitFor, such as cp not being found on the path, is reported as fatal with its cause.
	public static void copyFile(String in, String out) { 
		Runtime r;
		Display.infoNoDate("Creating file " + out);
		try {   
	        r = Runtime.getRuntime();   
	        Process p = r.exec(new String[] {"cp", in, out});   
	        if (p.waitFor() != 0) Display.fatal("Can't create file " + out);
		}catch (Exception e) {
        	Display.fatal("Can't create file " + out, e);
		}
	}
	
    public static Double DoubleNew (double d) {
    	for (int i=0;i<2;) {
    		try {
    			return new Double(d);
    		}catch(Exception e) {
    			Display.fatal("Util.DoubleNew", e);
    		} catch (OutOfMemoryError e) { 
    		    garbageCollector("Util.DoubleNew");
    		    i++;
    		} catch (Error e) { 
    			Display.fatal("Util.DoubleNew", e);
    		} 
    	}
   		Display.fatal("Out of memory on Util.DoubleNew");
   		return null;
    }

    // Compares content character by character without building a String from the buffer; differing
    // lengths return false at once, and a null argument throws NullPointerException.
    public static boolean equals (StringBuffer s, String s2) {
    	if (s.length() != s2.length()) return false;
    	int i, len = s2.length();
    	for (i=0;i<len;i++) {
    		if (s.charAt(i) != s2.charAt(i)) return false;
    	}
    	return true;
    }
    
    /**
     * Lance le garbage collector si la memoire libre est sous la limite
     */
    public static void garbageCollector () {
    	// freeMemory counts only the free part of the heap currently reserved by the JVM, so this
    	// compares against the threshold computed in initGarbageCollector.
    	if (Runtime.getRuntime().freeMemory() > gc_limit) {
    		return;
    	}
   		// The one-second sleep gives the requested collection time to run before the caller
   		// allocates again.
   		System.gc();
   		sleep(1000);
    }
    
    /**
     * Log + lance le garbage collector
     */
    public static void garbageCollector (String txt) {
    	// Unlike the other overload it always collects, whatever the free memory; txt names the
    	// calling wrapper in the log.
    	Display.infoNoDate ("Garbage collecting on " + txt);
   		System.gc();
   		sleep(1000);
    }
    
    // Builds dd/MM/yyyy HH:mm:ss, padding each field below 10 with a zero. Calendar.MONTH is
    // zero-based, so the test is > 8 and the value printed is MONTH+1: MONTH 8 prints "09", MONTH
    // 9 prints "10".
    public static String getDateLong () {
    	String res = "";
    	Calendar c = CalendarNew();
    	if (c.get(Calendar.DAY_OF_MONTH) > 9) res += c.get(Calendar.DAY_OF_MONTH)+"/";
    	else res += "0" + c.get(Calendar.DAY_OF_MONTH)+"/";
    	if (c.get(Calendar.MONTH) > 8) res += (c.get(Calendar.MONTH)+1)+"/";
    	else res += "0" + (c.get(Calendar.MONTH)+1)+"/";
    	if (c.get(Calendar.YEAR) > 9) res += c.get(Calendar.YEAR)+" ";
    	else res += "0" + c.get(Calendar.YEAR)+" ";
    	if (c.get(Calendar.HOUR_OF_DAY) > 9) res += c.get(Calendar.HOUR_OF_DAY)+":";
    	else res += "0" + c.get(Calendar.HOUR_OF_DAY)+":";
    	if (c.get(Calendar.MINUTE) > 9) res += c.get(Calendar.MINUTE)+":";
    	else res += "0" + c.get(Calendar.MINUTE)+":";
    	if (c.get(Calendar.SECOND) > 9) res += c.get(Calendar.SECOND);
    	else res += "0" + c.get(Calendar.SECOND);
    	return res;
    }
    
    // Same layout as getDateLong without the year, giving dd/MM HH:mm:ss.
    public static String getDateShort () {
    	String res = "";
    	Calendar c = CalendarNew();
    	if (c.get(Calendar.DAY_OF_MONTH) > 9) res += c.get(Calendar.DAY_OF_MONTH)+"/";
    	else res += "0" + c.get(Calendar.DAY_OF_MONTH)+"/";
    	if (c.get(Calendar.MONTH) > 8) res += (c.get(Calendar.MONTH)+1)+" ";
    	else res += "0" + (c.get(Calendar.MONTH)+1)+" ";
    	if (c.get(Calendar.HOUR_OF_DAY) > 9) res += c.get(Calendar.HOUR_OF_DAY)+":";
    	else res += "0" + c.get(Calendar.HOUR_OF_DAY)+":";
    	if (c.get(Calendar.MINUTE) > 9) res += c.get(Calendar.MINUTE)+":";
    	else res += "0" + c.get(Calendar.MINUTE)+":";
    	if (c.get(Calendar.SECOND) > 9) res += c.get(Calendar.SECOND);
    	else res += "0" + c.get(Calendar.SECOND);
    	return res;
    }
    
    public static Hashtable HashtableNew () {
    	for (int i=0;i<2;) {
    		try {
    			return new Hashtable();
    		}catch(Exception e) {
    			Display.fatal("Util.HashtableNew", e);
    		} catch (OutOfMemoryError e) { 
    		    garbageCollector("Util.HashtableNew");
    		    i++;
    		} catch (Error e) { 
    			Display.fatal("Util.HashtableNew", e);
    		} 
    	}
   		Display.fatal("Out of memory on Util.HashtableNew");
   		return null;
    }
    
    /**
     * Initialise le garbage collector
     */
    public static void initGarbageCollector () {
   		// Collecting first makes the following freeMemory reading closer to what is really
   		// available, so the threshold is not skewed by garbage not yet reclaimed.
   		Runtime.getRuntime().gc();
    	// Long arithmetic multiplies before dividing, so the percentage does not lose precision to
    	// integer division.
    	gc_limit = Runtime.getRuntime().freeMemory() * GC_LIMIT_PROP / 100;
    }
    
    public static Integer IntegerNew (int i) {
    	for (int j=0;j<2;) {
    		try {
    			return new Integer(i);
    		}catch(Exception e) {
    			Display.fatal("Util.IntegerNew", e);
    		} catch (OutOfMemoryError e) { 
    		    garbageCollector("Util.IntegerNew");
    		    j++;
    		} catch (Error e) { 
    			Display.fatal("Util.IntegerNew", e);
    		} 
    	}
   		Display.fatal("Out of memory on Util.IntegerNew");
   		return null;
    }
    
    // Any parse failure, including a null v, which throws NumberFormatException, is reported with
    // the parameter name. 0 is returned only if Display.fatal returns.
    public static int intValue (String v, String parameter) {
		try {
			return Integer.parseInt(v);
		} catch(Exception e){
    		Display.fatal("Parameter '" + parameter +"' must be integer");
    		return 0;
		}
    }
    
    // Uses the same retry loop as the other wrappers to return the current moment as a Date.
    public static Date now () {
    	for (int i=0;i<2;) {
    		try {
    			return Calendar.getInstance().getTime();
    		}catch(Exception e) {
    			Display.fatal("Util.now", e);
    		} catch (OutOfMemoryError e) { 
    		    garbageCollector("Util.now");
    		    i++;
    		} catch (Error e) { 
    			Display.fatal("Util.now", e);
    		} 
    	}
   		Display.fatal("Out of memory on Util.now");
   		return null;
    }
    
    public static Object[] ObjectArrayNew (int dim) {
    	for (int i=0;i<2;) {
    		try {
    			return new Object [dim];
    		}catch(Exception e) {
    			Display.fatal("Util.ObjectArrayNew", e);
    		} catch (OutOfMemoryError e) { 
    		    garbageCollector("Util.ObjectArrayNew");
    		    i++;
    		} catch (Error e) { 
    			Display.fatal("Util.ObjectArrayNew", e);
    		} 
    	}
   		Display.fatal("Out of memory on Util.ObjectArrayNew");
   		return null;
    }
    
    /**
     * Retourne 0 pour les valeurs superieures a 999999999
     */
    public static long round0 (double v) {
    	if (v > 999999999.0) return 0L;
    	return (long)v;
    }
    
    /**
     * Tronque a 3 decimales ; retourne 0 pour les valeurs superieures a 999999999
     */
    public static double round3 (double v) {
    	if (v > 999999999.0) return 0.0;
    	// The cast to long truncates toward zero rather than rounding: 1.23456 gives 1234, then
    	// 1.234, and -1.2345 gives -1234, then -1.234. Only large positive values are sent to 0.
    	long v2 = (long)(v*1000.0);
    	return (double)v2/1000.0;
    }
    
    // An InterruptedException is absorbed, so an interrupted sleep simply returns early and the
    // caller cannot tell.
    public static void sleep (long ms) {
    	try {
    		Thread.sleep(ms);
    	}catch(Exception e){}
    }
    
    // Prefix test on the buffer's content; an empty s2 always matches, and an s shorter than s2
    // returns false before any character is read.
    public static boolean startWith (StringBuffer s, String s2) {
    	if (s.length() < s2.length()) return false;
    	int i, len = s2.length();
    	for (i=0;i<len;i++) {
    		if (s.charAt(i) != s2.charAt(i)) return false;
    	}
    	return true;
    }
    
    // Calendar numbers DAY_OF_WEEK from 1 for Sunday, so case 1 is "Dimanche". The day of month is
    // not padded, while hours, minutes and seconds get a leading zero below 10. For example, day 5
    // at 7:04:00 reads "... 5 ... 07:04:00".
    public static String string(Date date) {
    	String res = "";
    	Calendar c = CalendarNew();
    	c.setTime(date);
    	switch (c.get(Calendar.DAY_OF_WEEK)) {
    	case 1:	res += "Dimanche ";
    		break;
    	case 2:	res += "Lundi ";
    		break;
    	case 3:	res += "Mardi ";
    		break;
    	case 4:	res += "Mercredi ";
    		break;
    	case 5:	res += "Jeudi ";
    		break;
    	case 6:	res += "Vendredi ";
    		break;
    	case 7:	res += "Samedi ";
    	}
    	res += c.get(Calendar.DAY_OF_MONTH);
    	switch (c.get(Calendar.MONTH)) {
    	case 0:	res += " janvier ";
    		break;
    	case 1:	res += " fevrier ";
    		break;
    	case 2:	res += " mars ";
    		break;
    	case 3:	res += " avril ";
    		break;
    	case 4:	res += " mai ";
    		break;
    	case 5:	res += " juin ";
    		break;
    	case 6:	res += " juillet ";
    		break;
    	case 7:	res += " aout ";
    		break;
    	case 8:	res += " septembre ";
    		break;
    	case 9:	res += " octobre ";
    		break;
    	case 10:res += " novembre ";
    		break;
    	case 11:res += " decembre ";
    	}
    	res += c.get(Calendar.YEAR) + " ";
    	if (c.get(Calendar.HOUR_OF_DAY) < 10) res += "0";
    	res += c.get(Calendar.HOUR_OF_DAY) + ":";
    	if (c.get(Calendar.MINUTE) < 10) res += "0";
    	res += c.get(Calendar.MINUTE) + ":";
    	if (c.get(Calendar.SECOND) < 10) res += "0";
    	res += c.get(Calendar.SECOND);
    	return res;
    }
    
    // time is a count of seconds, split into days "j", hours "h", minutes "'" and seconds "''".
    // Leading zero units are left out, and once a unit has been written every later unit is padded
    // to two digits. For example, 3725 gives "1h 02' 05''", 90061 gives "1j 01h 01' 01''", 59
    // gives "59''" and 0 gives "0''". Each unit is counted by repeated subtraction, one loop pass
    // per day, hour or minute.
    public static String string(long time) {
    	String res = "";
    	int nb = 0;
    	while (time >= 60*60*24) {
    		nb++;
    		time -= 60*60*24;
    	}
    	if (nb > 0) res += nb + "j ";
    	nb = 0;
    	while (time >= 60*60) {
    		nb++;
    		time -= 60*60;
    	}
    	if (res.length() > 0) {
    		if (nb > 9) res += nb + "h ";
    		else res += "0" + nb + "h ";
    	} else if (nb > 0) res += nb + "h ";
    	nb = 0;
    	while (time >= 60) {
    		nb++;
    		time -= 60;
    	}
    	if (res.length() > 0) {
    		if (nb > 9) res += nb + "' ";
    		else res += "0" + nb + "' ";
    	} else if (nb > 0) res += nb + "' ";
    	if (res.length() > 0) {
    		if (time > 9) res += time + "''";
    		else res += "0" + time + "''";
    	} else res += time + "''";
    	return res;
    }
    
    public static String[] StringArrayNew (int dim) {
    	for (int i=0;i<2;) {
    		try {
    			return new String [dim];
    		}catch(Exception e) {
    			Display.fatal("Util.StringArrayNew", e);
    		} catch (OutOfMemoryError e) { 
    		    garbageCollector("Util.StringArrayNew");
    		    i++;
    		} catch (Error e) { 
    			Display.fatal("Util.StringArrayNew", e);
    		} 
    	}
   		Display.fatal("Out of memory on Util.StringArrayNew");
   		return null;
    }

    // Dates on today's calendar day, compared by day, month and year against a fresh Calendar,
    // show only HH:mm:ss. Any other date shows dd/MM HH:mm, with no year and no seconds.
    public static String stringDate(Date date) {
    	String res = "";
    	Calendar c = CalendarNew();
    	c.setTime(date);
    	Calendar now = Util.CalendarNew();
    	if (c.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH) &&
    			c.get(Calendar.MONTH) == now.get(Calendar.MONTH) &&
    			c.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
	    	if (c.get(Calendar.HOUR_OF_DAY) > 9) res += c.get(Calendar.HOUR_OF_DAY) + ":";
	    	else res += "0" + c.get(Calendar.HOUR_OF_DAY) + ":";
	    	if (c.get(Calendar.MINUTE) > 9) res += c.get(Calendar.MINUTE) + ":";
	    	else res += "0" + c.get(Calendar.MINUTE) + ":";
	    	if (c.get(Calendar.SECOND) > 9) res += c.get(Calendar.SECOND);
	    	else res += "0" + c.get(Calendar.SECOND);   		
    	} else {
	    	if (c.get(Calendar.DAY_OF_MONTH) > 9) res += c.get(Calendar.DAY_OF_MONTH)+"/";
	    	else res += "0" + c.get(Calendar.DAY_OF_MONTH)+"/";
	    	if (c.get(Calendar.MONTH) > 8) res += (c.get(Calendar.MONTH)+1)+" ";
	    	else res += "0" + (c.get(Calendar.MONTH)+1)+" ";
	    	if (c.get(Calendar.HOUR_OF_DAY) > 9) res += c.get(Calendar.HOUR_OF_DAY)+":";
	    	else res += "0" + c.get(Calendar.HOUR_OF_DAY)+":";
	    	if (c.get(Calendar.MINUTE) > 9) res += c.get(Calendar.MINUTE);
	    	else res += "0" + c.get(Calendar.MINUTE);
    	}
    	return res;
    }

    // A null input yields an empty String instead of null; otherwise the String constructor
    // returns a new String object.
    public static String StringNew (String v) {
    	for (int i=0;i<2;) {
    		try {
    			if (v != null) return new String(v);
    			else return new String();
    		}catch(Exception e) {
    			Display.fatal("Util.StringNew", e);
    		} catch (OutOfMemoryError e) { 
    		    garbageCollector("Util.StringNew");
    		    i++;
    		} catch (Error e) { 
    			Display.fatal("Util.StringNew", e);
    		} 
    	}
   		Display.fatal("Out of memory on Util.StringNew");
   		return null;
    }
    /**
     * Transforme une string en serialisable
     * @param strSer chaine encodee en Base64
     * @return Serializable
     */
    public static Serializable stringToSerializable (String strSer) {
    	// object stays null until readObject succeeds, so the error branches return null unless
    	// the failure happens while closing the streams. In that case the decoded object is still
    	// returned.
    	Serializable object = null;
    	for (int i=0;i<2;) {
    		try {
    			ByteArrayInputStream bais;	
    			ObjectInputStream ois;
    			byte[] buffer;
    			// getBytes uses the platform default charset to turn the text into bytes before
    			// Base64.decode.
    			buffer = Base64.decode(strSer.getBytes());
    			bais = new ByteArrayInputStream(buffer);
    			// The stream is read through FilteredObjectInput rather than a plain
    			// ObjectInputStream.
    			ois = new FilteredObjectInput(bais);       
    			object = (Serializable)ois.readObject();
    			ois.close();
    			ois = null;
    			bais.close();
    			bais = null;
    			return object;
    		}catch(Exception e) {
    			// Unlike the allocation wrappers, a failed decode or read is only logged as an
    			// error and returns to the caller instead of being fatal. A value that is not
    			// Serializable ends up here through the ClassCastException.
    			Display.error("Util.stringToSerializable", e);
    			return object;
    		} catch (OutOfMemoryError e) { 
    		    garbageCollector("Util.stringToSerializable");
    		    i++;
    		} catch (Error e) { 
    			Display.fatal("Util.stringToSerializable", e);
    		} 
    	}
   		Display.fatal("Out of memory on Util.stringToSerializable");
   		return object;
    }

    // Same retry loop, returning an empty raw Vector.
    public static Vector VectorNew () {
    	for (int i=0;i<2;) {
    		try {
    			return new Vector();
    		}catch(Exception e) {
    			Display.fatal("Util.VectorNew", e);
    		} catch (OutOfMemoryError e) { 
    		    garbageCollector("Util.VectorNew");
    		    i++;
    		} catch (Error e) { 
    			Display.fatal("Util.VectorNew", e);
    		} 
    	}
   		Display.fatal("Out of memory on Util.VectorNew");
   		return null;
    }
}
