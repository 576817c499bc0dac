/*
 * Starts the sandbox from the command line by parsing its arguments, loading
 * calrozo.daemon.SBProgram through a Loader rooted at baseDir/identifier/classes/, and calling its
 * static execute method. The expected arguments are a base directory, then main class, daemon,
 * identifier, block count and argument count; any count mismatch ends the process silently.
 */
package calrozo.daemon;

import calrozo.util.Loader;

import java.lang.reflect.Method;

/**
 * SBLoader Class
 */
public class SBLoader {
    //  -------------------------------------------------------------
    //  -------------------------------------------------------------
    //  S  t  a  r  t     m  e  t  h  o  d
    //  -------------------------------------------------------------
    //  -------------------------------------------------------------

    public static void main(String[] args) {
        int i = 0;
        // check arguments
        if (args.length < 4) System.exit(0);
        //args[0] : classes directory path
        String baseDir = new String(args[i++]);
        // A leading '+' marks a directory with blanks that the shell split: "+C:/my" and "dir+"
        // are joined to "+C:/my dir+", then both '+' are stripped to give "C:/my dir".
        if (baseDir.startsWith("+")) {
            // directory contains blanks
            while (i < args.length && !baseDir.endsWith("+")) {
                baseDir += " " + args[i++];
            }
            baseDir = baseDir.substring(1, baseDir.length() - 1);
        }
        // check parameters and break
        if (args.length < (i + 5)) System.exit(0);
        String mainClass = new String(args[i++]);
        String daemon = new String(args[i++]);
        String identifier = new String(args[i++]);
        // Both counts go through intValue, which exits the process on a non-integer.
        int nbBlocks = intValue(args[i++], "nbBlocks");
        int nbParameters = intValue(args[i++], "nbArgs");
        // check end of arguments
        if (i != args.length) {
            System.exit(0);
        }
        // Types and values must match execute's signature in order: four Strings, then two ints.
        Class[] classes = new Class[6];
        Object[] values = new Object[6];
        classes[0] = String.class;
        values[0] = new String(baseDir);
        classes[1] = String.class;
        values[1] = new String(mainClass);
        classes[2] = String.class;
        values[2] = new String(daemon);
        classes[3] = String.class;
        values[3] = new String(identifier);
        classes[4] = Integer.TYPE;
        values[4] = new Integer(nbBlocks);
        classes[5] = Integer.TYPE;
        values[5] = new Integer(nbParameters);
        Loader loader = new Loader(baseDir + getSep() + identifier + getSep() + "classes" + getSep());
        try {
            Class theClass = loader.loadClass("calrozo.daemon.SBProgram");
            Method method = theClass.getMethod("execute", classes);
            // execute is static, so the receiver argument is ignored.
            method.invoke(method, values);
        } catch (java.lang.Exception exc) {
            // reflection error
        }
    }

    /**
     * Falls back to "/" if reading the property throws.
     */
    private static String getSep() {
        try {
            return new String(System.getProperty("file.separator"));
        } catch (java.lang.Exception exc) {
            return new String("/");
        }

    }

    private static int intValue(String s, String param) {
        try {
            return Integer.parseInt(s);
        } catch (java.lang.Exception exc) {
            // error erroneous integer
            System.out.println("<error><string>SandBox.intValue</string>" +
                    "<string>Parameter '" + param + "' must be integer</string>" +
                    "<i4>0</i4></error>");
            System.exit(0);
        }
        // Reached only if System.exit returns, which it does not; needed so the method compiles.
        return 0;
    }

}
