package calrozo;

/**
 * Raised when a block number is out of the range of allowed values
 */
 
public class InvalidBlockNumberException extends Exception
{
}
