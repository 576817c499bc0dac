package calrozo.util;

/**************************************************************************************************************
 * Represente un resultat long valide ou non
 **************************************************************************************************************/
public class VLong{
	public static final byte ESTIMATED		= 0;	// Valeur estimee
	public static final byte VALID			= 1;	// Valeur reelle

	public static final byte UNDEFINED 		= -2;	// Etat du long non defini
	public static final byte CANCELLED 		= -1;	// Valeur annulee

	private byte valid;
	private long value;

	public VLong(long value, byte valid) {
		this.value = value;
		this.valid = valid;
	}

	public long getValue() { return value; }
	public byte getValid () { return valid; }
}
