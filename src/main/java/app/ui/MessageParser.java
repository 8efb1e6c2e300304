package app.ui;

public final class MessageParser {
	public MessageParser() {
		this(new Protocols.CompactFactory());
	}

	public MessageParser(final ProtocolFactory factory) {
		// input is initialized before this body runs, so the protocol is bound to a non-null
		// source.
		protocol = factory.create(input);
	}

	/**
	 * One parse at a time per instance, since input is shared state. The finally block detaches
	 * the bytes and resets the protocol even when reading throws.
	 */
	public final void parse(final Codable<?, ?> m, final byte[] bytes) throws CodecException {
		try {
			input.bytes = bytes;
			input.offset = 0;
			input.length = bytes.length;

			m.read(protocol);
		} finally {
			input.bytes = null;
			protocol.clear();
		}
	}

	private final Protocol protocol;
	private final ByteSource input = new ByteSource();
}
