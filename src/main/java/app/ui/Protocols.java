/*
 * Wraps a byte source or a byte sink in a new Protocol, one per call, through a factory object.
 */
package app.ui;

public final class Protocols {
    /** Makes compact protocols. */
    public static class CompactFactory implements ProtocolFactory {
        @Override
        public Protocol create(ByteSource source) {
            return new Protocol(source);
        }

        public Protocol create(ByteSink sink) {
            return new Protocol(sink);
        }
    }
}
