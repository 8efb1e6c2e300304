/*
 * Both methods take the struct to fill or to emit, and both may throw CodecException.
 */
package app.ui;

/** Reads or writes one kind of record in one encoding. */
public interface Scheme {
    void read(Protocol iprot, Codable struct) throws CodecException;

    void write(Protocol oprot, Codable struct) throws CodecException;
}
