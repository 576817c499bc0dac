package calrozo;

/**
 * Raised when a method of a component is called during the wrong state of the state automata.
 */
 
public class IllegalCallException extends Exception {
}
