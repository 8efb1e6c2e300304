/*
 * Checked error of Codable read and write; may carry a message or wrap an IOException.
 */
package app.ui;

import java.io.IOException;

public class CodecException extends Exception {
	public CodecException() {
	}

	public CodecException(final String message) {
		super(message);
	}

	public CodecException(final IOException exception) {
		super(exception);
	}
}
