package calrozo.util;

import java.util.Date;

/**************************************************************************************************************
 * Represente un resultat date valide
 **************************************************************************************************************/
public class VDate extends Date{
	public static final byte ESTIMATED		= 0;	// Date estimee
	public static final byte VALID			= 1;	// Date vraie

	public static final byte UNDEFINED 		= -2;	// Etat de la date non defini
	public static final byte CANCELLED 		= -1;	// Date annulee

	private byte valid;

	/**
	 * @param date - date valide
	 * @param valid - etat de validite de la date
	 */
	public VDate(UDate date, byte valid) {
		setTime(date.getTime());
		this.valid = valid;
	}

	public byte getValid () {
		return valid;
	}
}
