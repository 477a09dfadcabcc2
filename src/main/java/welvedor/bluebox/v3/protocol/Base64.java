package welvedor.bluebox.v3.protocol;

/**
 * Base64 text of the tunnel's binary data, handed on to java.util.Base64.
 */
public class Base64 {

	public static byte[] decode(String data) {
		return java.util.Base64.getDecoder().decode(data);
	}

	public static String encodeToString(byte[] data, boolean lineSep) {
		return (lineSep ? java.util.Base64.getMimeEncoder() : java.util.Base64.getEncoder()).encodeToString(data);
	}
}
