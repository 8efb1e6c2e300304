/*
 * Static helpers for MD5 hex strings, empty-string checks, and reading or writing whole streams
 * and files.
 */
package app.ui;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class IoUtils {
	public static final String LINE_SEPARATOR = System.getProperty("line.separator");
	
	/**
	 * Returns null for null input, otherwise 32 uppercase hex digits of the MD5 of source in the
	 * default charset, two per byte; if hashing throws, source filtered by the regex is returned
	 * instead.
	 */
	public static String md5Upper(String source) {
        if (source == null) {
            return null;
        }
        try {
        	byte[] bytes = source.getBytes();
            MessageDigest md = MessageDigest.getInstance("MD5");

            md.reset();
            md.update(bytes);
            bytes = md.digest();

            StringBuffer buffer = new StringBuffer();
            for(int i = 0; i < bytes.length; ++i) {
                buffer.append(String.format("%02X", bytes[i]));
            }

            return buffer.toString();
        } catch (Exception e) {
            return source.replaceAll("[^[a-z][A-Z][0-9][.][_]]", "");
        }
    }
	
	/**
	 * Lowercase hex without zero padding, so a byte 0x0A adds just "a" and the result can be
	 * shorter than 32 characters; returns an empty string if MD5 is unavailable. A null source
	 * throws.
	 */
	public static String md5Hex(String source){
		String value = "";
  		try {
  			MessageDigest algorithm = MessageDigest.getInstance("MD5");
  			algorithm.update(source.getBytes());
  			byte messageDigest[] = algorithm.digest();

  			StringBuffer hexString = new StringBuffer();

  			for (int i = 0; i < messageDigest.length; i++)
  				hexString.append(Integer.toHexString(0xFF & messageDigest[i]));

  			value = hexString.toString();

  		} catch (NoSuchAlgorithmException e) {
  			Trace.onEnd();
  		}

  		return value;
    }
	
	public static boolean isEmpty(final String cs) {
		return cs == null || cs.length() == 0;
	}
	
	/**
	 * Decodes the whole stream with the platform default charset in 1024-char chunks; the caller
	 * keeps the stream and must close it.
	 */
	public static String readText(final FileInputStream inputStream) throws IOException {
		final InputStreamReader inputReader = new InputStreamReader(inputStream);

		final char[] buffer = new char[1024];
		final StringWriter writer = new StringWriter();

		int numberOfCharactersRead;

		while (-1 != (numberOfCharactersRead = inputReader.read(buffer))) {
			writer.write(buffer, 0, numberOfCharactersRead);
		}

		return writer.toString();
	}
	
	/**
	 * Reads to end of stream without closing it.
	 */
	public static byte[] readBytes(final InputStream inputStream) throws IOException {
		final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		final byte[] buffer = new byte[1024];
		int bytesRead;
		while (-1 != (bytesRead = inputStream.read(buffer))) {
			outputStream.write(buffer, 0, bytesRead);
		}
		return outputStream.toByteArray();
	}
	
	/**
	 * Creates or truncates the file; a failure on close is ignored, but write failures propagate.
	 */
	public static void writeBytes(final File file, final byte[] bytes) throws IOException {
		final FileOutputStream outputStream = new FileOutputStream(file);
		try {
			outputStream.write(bytes);
			outputStream.flush();
		} finally {
			try {
				outputStream.close();
			} catch (final Exception ignored) {
			}
		}
	}
	
	/**
	 * Null is allowed; close failures are swallowed.
	 */
	public static void closeQuietly(final InputStream inputStream) {
		if (null == inputStream) {
			return;
		}
		try {
			inputStream.close();
		} catch (final Exception ignored) {
		}
	}
	
}
