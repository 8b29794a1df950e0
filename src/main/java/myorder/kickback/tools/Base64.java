package myorder.kickback.tools;

/**
 * Base64 encoding, handed on to the platform's android.util.Base64.
 */
public class Base64 {
	public static String encodeToString(byte[] input, boolean lineSeparators) {
		// DEFAULT breaks lines every 76 characters; NO_WRAP gives a single line.
		return android.util.Base64.encodeToString(input, lineSeparators ? android.util.Base64.DEFAULT : android.util.Base64.NO_WRAP);
	}
}
