/*
 * Pairs a growing byte array stream with a Protocol from the compact factory, built over a
 * ByteSink wrapping that stream.
 */
package app.ui;

import java.io.ByteArrayOutputStream;

public final class MessageBuffer {
	public MessageBuffer() {
		this(new Protocols.CompactFactory());
	}

	private MessageBuffer(final Protocols.CompactFactory factory) {
		output = new ByteArrayOutputStream();
		writer = new ByteSink(output);

		protocol = factory.create(writer);
	}

	public final ByteArrayOutputStream output;
	private final ByteSink writer;
	public Protocol protocol;
}
