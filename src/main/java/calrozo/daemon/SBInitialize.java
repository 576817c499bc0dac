package calrozo.daemon;

import calrozo.util.Display;
import calrozo.util.Util;

/**
 * SBInitialize Class
 * <p>
 */

public class SBInitialize extends Thread {
    /**
     * Shared by every instance. SBProgram's constructor sets it before any initializer thread can
     * be created.
     */
    protected static SBProgram sbProgram;                   // enclosing program
    //  -------------------------------------------------------------
    //  -------------------------------------------------------------
    // U  s  e  r    m  e  t  h  o  d  s
    //  -------------------------------------------------------------
    //  -------------------------------------------------------------

    private SBInitialize() {
        this.setDaemon(true);           // set daemon
        this.setPriority(MIN_PRIORITY); // set minimum priority
        // The thread starts inside the constructor, so New returns a thread that is already
        // running.
        this.start();                   // start new thread
    }

    /**
     * Any Exception or Error goes to interrupt, which reports a length of 0 and ends the process.
     * On success, the entry stored under key -1 is removed.
     */
    public void run() {
        Display.log("SBInitialize started");
        try {
            // initialize application
            sbProgram.initializeApplication();
            // delete thread references
            sbProgram.deleteThread(-1);
        } catch (java.lang.Exception exc) {
            // application interrupted
            sbProgram.interrupt("ThreadInitialize.initializeApplication", exc.getMessage(), 0);
        } catch (java.lang.Error err) {
            // application interrupted
            sbProgram.interrupt("ThreadInitialize.initializeApplication", err.getMessage(), 0);
        }
        Display.log("     SBInitialize stopped");
    }

    /**
     * Only OutOfMemoryError advances the counter, so two such failures end the loop. Other
     * failures go to Display.fatal and the loop tries again.
     */
    protected static SBInitialize New() {
        // only an OutOfMemoryError counts as a failed attempt
        int c = 0;
        while (c < 2) {
            try {
                // normal creation
                return new SBInitialize();
            } catch (java.lang.Exception exc) {
                // internal error
                Display.fatal("SBInitialize.New", exc);
            } catch (java.lang.OutOfMemoryError mem) {
                // out of memory, perform garbage collection
                Util.garbageCollector("SBInitialize.New");
                c++;
            } catch (java.lang.Error err) {
                // internal error
                Display.fatal("SBInitialize.New", err);
            }
        }
        // OutOfMemoryError occured twice
        Display.fatal("Out of memory on SBInitialize.New");
        // Reached only if Display.fatal returns.
        return null;
    }

}
