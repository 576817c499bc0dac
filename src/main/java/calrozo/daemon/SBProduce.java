package calrozo.daemon;

import calrozo.util.Display;
import calrozo.util.Util;

import java.io.Serializable;

/**
 * SBProduce Class
 * <p>
 */

public class SBProduce extends Thread {

    //  -------------------------------------------------------------
    //  -------------------------------------------------------------
    // A  t  t  r  i  b  u  t  e  s
    //  -------------------------------------------------------------
    //  -------------------------------------------------------------

    protected static SBProgram sbProgram;                   // enclosing program
    /**
     * Fixed at construction. It is also the key under which SBProgram stores this thread.
     */
    private int blockNumber;

    //  -------------------------------------------------------------
    //  -------------------------------------------------------------
    // U  s  e  r    m  e  t  h  o  d  s
    //  -------------------------------------------------------------
    //  -------------------------------------------------------------

    private SBProduce(int theBlockNumber) {
        this.setDaemon(true);           // set daemon
        this.setPriority(MIN_PRIORITY); // set minimum priority
        // Must be set before start(), because run reads it on the new thread.
        blockNumber = theBlockNumber;
        this.start();                   // start new thread
    }

    /**
     * begin is taken before produceBlock, which polls every 250 ms until the program is ready, so
     * that wait counts in the reported length. On success the result is recorded and this thread's
     * entry is removed. Any Exception or Error ends the process through interrupt with the elapsed
     * time.
     */
    public void run() {
        Display.log("SBProduce (" + blockNumber + ") started");
        // produce block
        long begin = System.currentTimeMillis();
        try {
            Serializable res = sbProgram.produceBlock(blockNumber);
            // set computed block
            sbProgram.setComputedBlock(blockNumber, res, begin);
            // delete thread references
            sbProgram.deleteThread(blockNumber);
        } catch (java.lang.Exception exc) {
            // application interrupted
            sbProgram.interrupt("produceBlock", exc.getMessage(), (System.currentTimeMillis() - begin));
        } catch (java.lang.Error err) {
            // application interrupted
            sbProgram.interrupt("produceBlock", err.getMessage(), (System.currentTimeMillis() - begin));
        }
        Display.log("     SBProduce (" + blockNumber + ") stopped");
    }

    /**
     * Same retry rule as SBInitialize.New: only OutOfMemoryError advances the counter, and two of
     * them end the loop.
     */
    protected static SBProduce New(int blockNumber) {
        // only an OutOfMemoryError counts as a failed attempt
        int c = 0;
        while (c < 2) {
            try {
                // normal creation
                return new SBProduce(blockNumber);
            } catch (java.lang.Exception exc) {
                // internal error
                Display.fatal("SBProduce.New", exc);
            } catch (java.lang.OutOfMemoryError mem) {
                // out of memory, perform garbage collection
                Util.garbageCollector("SBProduce.New");
                c++;
            } catch (java.lang.Error err) {
                // internal error
                Display.fatal("SBProduce.New", err);
            }
        }
        // OutOfMemoryError occured twice
        Display.fatal("Out of memory on SBProduce.New");
        // Reached only if Display.fatal returns.
        return null;
    }

}
