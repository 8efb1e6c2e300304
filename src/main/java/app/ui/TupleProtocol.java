/*
 * Adds fixed-width bitsets, written as raw bytes with no length prefix, to the base protocol.
 */
package app.ui;

import java.util.BitSet;

/**
 * The compact protocol plus raw presence bitsets: ceil(width / 8) bytes, bit i in byte
 * [len - 1 - i / 8] under mask 1 << (i % 8).
 */
public class TupleProtocol extends Protocol {
    TupleProtocol(ByteSink sink) {
        super(sink);
    }

    TupleProtocol(ByteSource source) {
        super(source);
    }

    @Override
    public Class getScheme() {
        return TupleScheme.class;
    }

    public void writeBitSet(BitSet bits, int width) throws CodecException {
        byte[] bytes = new byte[(width + 7) / 8];
        for (int i = bits.nextSetBit(0); i >= 0 && i < width; i = bits.nextSetBit(i + 1)) {
            // For width 12 the array has two bytes, and bit 9 goes to index 2 - 1 - 1 = 0 with
            // mask 1 << 1. Bits at or past width are not written.
            bytes[bytes.length - 1 - i / 8] |= 1 << (i % 8);
        }
        writeRaw(bytes);
    }

    public BitSet readBitSet(int width) throws CodecException {
        // The reader must pass the writer's width, or the byte count and bit positions disagree.
        byte[] bytes = readRaw((width + 7) / 8);
        BitSet bits = new BitSet();
        for (int i = 0; i < width; i++) {
            if ((bytes[bytes.length - 1 - i / 8] & (1 << (i % 8))) != 0) {
                bits.set(i);
            }
        }
        return bits;
    }
}
