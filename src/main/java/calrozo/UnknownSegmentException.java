/*
 * Checked exception carrying nothing beyond what Exception itself provides.
 */
package calrozo;

public class UnknownSegmentException
	extends Exception {

}
