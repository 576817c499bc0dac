/*
 * Holds two int counters, lastAck and msgNumber, both starting at zero.
 */
package calrozo.network;


class RouterInfo {
   protected int     lastAck;
   protected int     msgNumber;
   protected RouterInfo() {
      lastAck=0;
      msgNumber=0;
   }
}
