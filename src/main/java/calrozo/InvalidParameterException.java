package calrozo;

/**
 * Raised when a parameter is not correct
 */
 
public class InvalidParameterException extends Exception {
}
