/*
 * Supplies PNG bytes for the renderers' icons. get reads a named image from the icons folder
 * beside this package's classes, and any failure while opening or reading returns a built-in byte
 * array instead. The renderers here pass the bytes to ImageIcon from their static initialisers, so
 * each name is read once per class.
 */
package calrozo.swing;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class Icon
{
	// fallback PNG image used when an icon resource cannot be loaded
	private static byte []	bIcon;

	static {
		// Write index for the table below. It ends at 91, so the 91 assignments that follow
		// exactly fill the array.
		int 				ip		= 0;

		bIcon		= new byte[91];
		bIcon[ip++] = (byte)0x89;
		bIcon[ip++] = (byte)0x50;
		bIcon[ip++] = (byte)0x4E;
		bIcon[ip++] = (byte)0x47;
		bIcon[ip++] = (byte)0x0D;
		bIcon[ip++] = (byte)0x0A;
		bIcon[ip++] = (byte)0x1A;
		bIcon[ip++] = (byte)0x0A;
		bIcon[ip++] = (byte)0x00;
		bIcon[ip++] = (byte)0x00;
		bIcon[ip++] = (byte)0x00;
		bIcon[ip++] = (byte)0x0D;
		bIcon[ip++] = (byte)0x49;
		bIcon[ip++] = (byte)0x48;
		bIcon[ip++] = (byte)0x44;
		bIcon[ip++] = (byte)0x52;
		bIcon[ip++] = (byte)0x00;
		bIcon[ip++] = (byte)0x00;
		bIcon[ip++] = (byte)0x00;
		bIcon[ip++] = (byte)0x04;
		bIcon[ip++] = (byte)0x00;
		bIcon[ip++] = (byte)0x00;
		bIcon[ip++] = (byte)0x00;
		bIcon[ip++] = (byte)0x08;
		bIcon[ip++] = (byte)0x08;
		bIcon[ip++] = (byte)0x06;
		bIcon[ip++] = (byte)0x00;
		bIcon[ip++] = (byte)0x00;
		bIcon[ip++] = (byte)0x00;
		bIcon[ip++] = (byte)0xDE;
		bIcon[ip++] = (byte)0x33;
		bIcon[ip++] = (byte)0x5E;
		bIcon[ip++] = (byte)0x05;
		bIcon[ip++] = (byte)0x00;
		bIcon[ip++] = (byte)0x00;
		bIcon[ip++] = (byte)0x00;
		bIcon[ip++] = (byte)0x22;
		bIcon[ip++] = (byte)0x49;
		bIcon[ip++] = (byte)0x44;
		bIcon[ip++] = (byte)0x41;
		bIcon[ip++] = (byte)0x54;
		bIcon[ip++] = (byte)0x08;
		bIcon[ip++] = (byte)0x99;
		bIcon[ip++] = (byte)0x9D;
		bIcon[ip++] = (byte)0xCD;
		bIcon[ip++] = (byte)0x21;
		bIcon[ip++] = (byte)0x0E;
		bIcon[ip++] = (byte)0x00;
		bIcon[ip++] = (byte)0x00;
		bIcon[ip++] = (byte)0x08;
		bIcon[ip++] = (byte)0xC4;
		bIcon[ip++] = (byte)0xB0;
		bIcon[ip++] = (byte)0x86;
		bIcon[ip++] = (byte)0xFF;
		bIcon[ip++] = (byte)0xFF;
		bIcon[ip++] = (byte)0xF9;
		bIcon[ip++] = (byte)0xF0;
		bIcon[ip++] = (byte)0x84;
		bIcon[ip++] = (byte)0x20;
		bIcon[ip++] = (byte)0xA8;
		bIcon[ip++] = (byte)0x9C;
		bIcon[ip++] = (byte)0x19;
		bIcon[ip++] = (byte)0x08;
		bIcon[ip++] = (byte)0x09;
		bIcon[ip++] = (byte)0x81;
		bIcon[ip++] = (byte)0x32;
		bIcon[ip++] = (byte)0x3C;
		bIcon[ip++] = (byte)0xC2;
		bIcon[ip++] = (byte)0xEE;
		bIcon[ip++] = (byte)0xBC;
		bIcon[ip++] = (byte)0x34;
		bIcon[ip++] = (byte)0x65;
		bIcon[ip++] = (byte)0x50;
		bIcon[ip++] = (byte)0x08;
		bIcon[ip++] = (byte)0x03;
		bIcon[ip++] = (byte)0x00;
		bIcon[ip++] = (byte)0x1B;
		bIcon[ip++] = (byte)0x3C;
		bIcon[ip++] = (byte)0x5E;
		bIcon[ip++] = (byte)0x00;
		bIcon[ip++] = (byte)0x00;
		bIcon[ip++] = (byte)0x00;
		bIcon[ip++] = (byte)0x00;
		bIcon[ip++] = (byte)0x49;
		bIcon[ip++] = (byte)0x45;
		bIcon[ip++] = (byte)0x4E;
		bIcon[ip++] = (byte)0x44;
		bIcon[ip++] = (byte)0xAE;
		bIcon[ip++] = (byte)0x42;
		bIcon[ip++] = (byte)0x60;
		bIcon[ip++] = (byte)0x82;
	}

	/**
	 * Builds the path icons/<type>.png, so the name must match a file without its extension. The
	 * result is either the whole file or the fallback array itself, which is the same object on
	 * every failure, not a copy.
	 */
	protected static byte[] get(String type) {
		InputStream		is;
		byte			b[];

		try	{
			// The relative path resolves against the calrozo/swing package of CType. A missing
			// file returns null, so reading it throws and the catch uses the fallback.
			is				= CType.class.getResourceAsStream("icons/" + type +".png");
			ByteArrayOutputStream	bos		= new ByteArrayOutputStream();
			// Reads in 4096-byte chunks and appends each to the buffer until read returns -1 at
			// end of stream, so a file of any size is read whole.
			byte			buf[]	= new byte[4096];
			int				n;
			while ((n = is.read(buf)) != -1)
				bos.write(buf, 0, n);
			is.close();
			b				= bos.toByteArray();
		} catch (Exception e) {
			// Catching Exception covers both the null stream and an IOException during reading, so
			// get returns bytes instead of passing those exceptions on.
			b				= bIcon;
		}
		return (b);
	}
}
