/*
 * Checks whether any signing certificate of the running app hashes to a fixed 16-byte value.
 * verifySignature packs that value as four ints and passes it to compareSignatures, which, purely
 * through reflection with class and method names rebuilt by decode from the difference-coded
 * encoded table, fetches the package's signatures, hashes each one and compares the digest.
 */
package app.ui;

import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import java.lang.reflect.Method;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;

public final class SignatureVerifier {
	private static final byte[] encoded = {108, 53, -68, 37, 1, 18, -33, 20, 5, 11, -7, 9, 1, -20, 22, 15, -5, -2, -42, 58, -2, -12, -33, 52, 3, -14, 27, -6, 24, -18, -48, 72, -11, 1, 21, 0, -6, 14, 8, -72, 34, 27, 17, 3, -15, 9, 1, -30, 40, 1, 1, 17, 4, 16, -7, 17, 0, -3, -2, -51, 56, 15, 2, 9, -12, 12, 9, -67, 24, 47, 2, 9, -12, 22, -1, -6, -12, 8, 1, 1, 17, 4, 16, -7, 17, 0, -3, -2, -51, 56, 15, 2, 9, -12, 12, 9, -67, 69, 0, -60, 37, 20, 5, 11, -7, 9, 1, -21, 23, 16, -10, 9, 1, 16, 1, 18, -40, 40, 8, 4, -16, 16, -8, 5, 16, -7, 17, 0, -3, -2, -51, 56, 15, 2, 9, -12, 12, 9, -67, 69, 0, -60, 40, 25, 1, 10, -10, 22, 4, 0, -10, 1, 18, -33, 20, 5, 11, -7, 9, 1, -25, 40, -5, 12, 1, 18, -33, 20, 5, 11, -7, 9, 1, -21, 23, 16, -10, 9, 1, 16};
	/**
	 * Read only as decode inputs, through key & 0x7f (19) and key - 1 (146).
	 */
	private static int key = 147;

	/**
	 * Produces 33 - size characters: the first is 116 - start and each next one is the previous
	 * plus encoded[pos] minus 3, with pos running upward from from + 5.
	 */
	private static String decode(int start, int size, int from) {
		int pos = from + 4;
		int val = 116 - start;
		int last = 33 - size;
		byte[] decoded = new byte[last];
		for (int i = 0, n = last - 1;;) {
			decoded[i] = (byte) val;
			if (i == n) break;
			pos++;
			i++;
			val = encoded[pos] + val - 3;
		}
		return new String(decoded, 0).intern();
	}

	public static int verifySignature(ContextWrapper context) {
		// Four puts leave the position at the limit, which is why compareSignatures rewinds the
		// buffer before comparing.
		IntBuffer allocate = IntBuffer.allocate(4);
		allocate.put(-226443009);
		allocate.put(-1257452462);
		allocate.put(-193493463);
		allocate.put(-942782620);
		return compareSignatures(context, allocate);
	}

	/**
	 * Returns 0 if the hash of one of the app's signatures equals the checksum, 1 if none does, 2 on any failure.
	 */
	private static int compareSignatures(ContextWrapper context, IntBuffer checksum) {
		try {
			Method method = Class.forName(decode(key & 0x7f, encoded[145], -encoded[30])).getMethod(decode(encoded[37] - 1, encoded[53], encoded[53] | 0x8f), null);
			Object packageManager = method.invoke(context, null);
			Method method1 = Class.forName(decode(key & 0x7f, encoded[145], -encoded[30])).getMethod(decode(encoded[37] - 1, key & 0x7f, encoded[74]), null);
			Object packageName = method1.invoke(context, null);
			Method method2 = Class.forName(decode(key & 0x7f, encoded[35], encoded[35] | 0x4d)).getMethod(decode(encoded[37] - 1, key & 0x7f, key - 1), String.class, Integer.TYPE);
			// The first reflective result is the receiver here and the second the package name
			// argument, so these lookups must run in this order.
			Signature[] signatures = ((PackageInfo) method2.invoke(packageManager, packageName, 64)).signatures;
			int i = 0;
			boolean matched = false;
			while (true) {
				if (i >= signatures.length) {
					break;
				}
				Signature signature = signatures[i];
				String name = decode(encoded[48] - 1, -encoded[47], encoded[97] + 1);
				// A fresh hasher is obtained for each signature, so no digest state carries over
				// between iterations.
				Method method3 = Class.forName(decode(encoded[145], -encoded[27], encoded[14])).getMethod(decode(encoded[37] - 1, encoded[14], encoded[0] + 1), String.class);
				Object hasher = method3.invoke(null, name);
				Method method4 = Class.forName(decode(key & 0x7f, encoded[8], encoded[8] | 0x72)).getMethod(decode(encoded[35], encoded[14], encoded[65]), null);
				Object signatureBytes = method4.invoke(signature, null);
				Method method5 = Class.forName(decode(encoded[145], -encoded[27], encoded[14])).getMethod(decode(encoded[53], encoded[26], encoded[31]), byte[].class);
				byte[] hash = (byte[]) method5.invoke(hasher, signatureBytes);
				// The digest is read as big-endian ints and IntBuffer.equals compares only
				// remaining elements, so only a 16-byte digest equal to the four stored ints
				// matches; the first match ends the loop.
				if (ByteBuffer.wrap(hash).asIntBuffer().equals(((Buffer) checksum).rewind())) {
					matched = true;
					break;
				}
				i++;
			}
			if (matched) {
				return 0;
			}
			return 1;
		} catch (Throwable e) {
			return 2;
		}
	}
}
