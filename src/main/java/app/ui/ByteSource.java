/*
 * Fields are public and mutable, so readers move offset directly.
 */
package app.ui;

/** What a reading Protocol takes its bytes from: bytes[offset .. length). */
public class ByteSource {
    public byte[] bytes;
    public int offset;
    public int length;
}
