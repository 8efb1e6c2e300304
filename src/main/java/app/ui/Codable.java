package app.ui;

import java.io.Serializable;

/**
 * Implementations write and read themselves through a Protocol and report failures as
 * CodecException.
 */
public interface Codable<T extends Codable<?, ?>, F extends Typed> extends Serializable {
	void encode(Protocol msg) throws CodecException;

	void decode(Protocol msg) throws CodecException;
}
