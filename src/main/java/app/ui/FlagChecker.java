/*
 * Runs a boolean check whose class and method names exist only as difference-coded bytes in
 * encoded, rebuilt at run time by decode and then found and called by reflection. check is the
 * public entry and forwards to checkFlag, which maps the Boolean result to 1 or 0 and lets any
 * failure escape as an exception.
 */
package app.ui;

import java.lang.reflect.Method;

public final class FlagChecker {
	private static final byte[] encoded = {124, 78, -97, -68, 2, -15, 36, -17, -2, -8, 10, -6, 2, 23, -19, -12, 8, 2, -9, 9, -13, 17, -19, 15, 34, -34, -13, -2, 11, 3, -3, 6, 2, -19, 15, 9, -21, 21, 51, -69, 14, 2, -18, 3, 9, -11, -5, 75, -53, -2, -13, -2, 70, -42, 35, 5, -9, -10, -34, -13, -2, 11, 3, -3, 6, 2, -19, 15, -13, 10, -14, 3, 6, 5, 54, -65, -4, 69, -22, -33, 3, -19, 14, 2, -15, 43, -37, -5, -1, 19, -13, 11, -2, 2, -15, 51, -47, 0, 4, 3, 6, 2, -19, 11, -6, 1, 37, -37, 8, -9, 2, -15, 36, -17, -2, -8, 10, -6, 2, 28, -37, 8, -9, 2, -15, 36, -17, -2, -8, 10, -6, 2, 24, -20, -13, 13, -6, 2, -13, 2, -15, 33, -34, 19, -8, 5, 2, -17, 28, 35, 5, 0, -32, -34, 9, -5, 11, -6, -7, 15, -11, 5, 45, -55, 5, 15, 36, -49, 0, 17, -24, -13, 10, -14, 3, 6, 5, 54, -53, -12, 1, -6, 15, -9, -6, 70, -21, -44, 1, -6, 15, -19, 4, 9, -21, 21, -23, 74, -69, 14, 2, -18, 3, 9, -11, -5, 75, -51, -20, 1, 12, 58, -74, 67, 5, 0, 2, -42, 35, 5, 0, -32, -34, 9, -5, 11, -6, -7, 15, -11, -10, 47, -33, 3, -19, 14, 0, 2, -13, 47, -44, 1, 0, 9, 2, -17, 15, 1, -13, 10, -14, 3, 6, 5, 54, -53, -12, 1, -6, 15, -9, -6, 70, -66, 3, 63, -34, -17, -2, -8, 10, -6, 2, 24, -20, -13, 13, -6, 2, -13, 9, -21, 21, 51, -69, 14, 2, -18, 3, 9, -11, -5, 75, -53, -2, -13, -2, 70, -21, -34, -13, -2, 11, 3, -3, 6, 2, -19, 15, 31, -27, -2, -17, 5, -3, -7, 42, -7, 5, -9, -13, 10, -14, 3, 6, 5, 54, -53, -12, 1, -6, 15, -9, -6, 70, -66, 3, 63, -37, -22, 2, -7, 13, -19, -1, 3, 13, -11, 17, -4, -45, 10, -14, 3, 6, 5, 68, -36, -33, 3, -19, 14, 59, -35, 18, -4, -45, 10, -14, 3, 6, 5, 56, -23, 6, -24, 2};

	public static int check() throws Throwable {
		return checkFlag();
	}

	/**
	 * Rebuilds a string of random + 5 characters: the first is nchars + 67, and each later one is
	 * the previous minus the next byte of encoded starting at index from + 5; for example random =
	 * 0 gives five characters and reads encoded[from+5] through encoded[from+8].
	 */
	private static String decode(int from, int nchars, int random) {
		int pos = from + 4;
		int val = nchars + 67;
		random += 5;
		int i = -1;
		byte[] decoded = new byte[random];
		for (int n = random-1;;) {
			i++;
			pos++;
			decoded[i] = (byte) val;
			if (i == n) break;
			val -= encoded[pos];
		}
		// The hibyte constructor takes each byte as the low eight bits of a char whose high bits
		// are zero, and intern returns the pooled instance.
		return new String(decoded, 0).intern();
	}

	private static int checkFlag() throws Throwable {
		try {
			// A null parameter-type array selects the method with no parameters, and the null
			// receiver passed to invoke means that method must be static.
			Method m = Class.forName(decode(encoded[265], encoded[265] & 0x5e, encoded[28])).getMethod(decode(225, encoded[106]+1, encoded[40]), null);
			Boolean result = (Boolean) m.invoke(null, null);
			return result ? 1 : 0;
		} catch (Throwable e) {
			// This rethrows the cause, so an exception from the invoked method surfaces as itself
			// rather than wrapped in InvocationTargetException; a failure with no cause is thrown as is.
			throw e.getCause() != null ? e.getCause() : e;
		}
	}
}
