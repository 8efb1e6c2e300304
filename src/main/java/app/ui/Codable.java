/*
 * Values that read and write themselves through a Protocol, failing with CodecException.
 */
package app.ui;

import java.io.Serializable;

public interface Codable<T extends Codable<?, ?>, F extends Typed> extends Serializable {
	void read(Protocol msg) throws CodecException;

	void write(Protocol msg) throws CodecException;
}
