/*
 * Builds a reading Protocol over the given ByteSource.
 */
package app.ui;

public interface ProtocolFactory {
    Protocol create(ByteSource source);
}
