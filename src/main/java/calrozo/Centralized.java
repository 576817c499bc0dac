/*
 * Fixes the component kind to centralized: every role predicate is final, only isCentralized
 * returns true, and the template is named "Centralized".
 */
package calrozo;

import calrozo.daemon.Component;

/**
 * A Component that runs centrally: it is neither a producer, a consumer,
 * a sender nor a receiver.
 */
public abstract class Centralized extends Component {

  /**
   * Accepts any non-null argument array without looking at its contents.
   */
  protected boolean checkArgs(String[] theArgs) {
    if (theArgs == null) return false;
    return true;
  }
  
  /**
   * The reason is ignored; null and non-null values alike do nothing.
   */
  protected void instanceAborted(String reason) {
    if (reason == null) return;
  }
  
  protected void instanceLaunched() {
  }
  
  protected final boolean isCentralized() {
    return true;
  }
  
  
  protected final boolean isConsumer() {
    return false;
  }
  
  protected final boolean isDistributed() {
    return false;
  }
  
  protected final boolean isProducer() {
    return false;
  }
  
  protected final boolean isReceiver() {
    return false;
  }
  
  protected final boolean isSender() {
    return false;
  }
  
  protected final Template template() {
    return new Template("Centralized");
  }
}
