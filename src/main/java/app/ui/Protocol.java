/*
 * Encodes and decodes values in the compact form, one object per direction: the ByteSink
 * constructor makes a writer and the ByteSource one a reader, with the other field left null.
 * Field ids are sent as deltas from lastId, which struct begin and end save and restore on a
 * stack, so begin and end calls must pair up and each nested struct starts again at 0. Integers
 * are zigzagged and then sent as varints; a bool field's value travels in its field header and
 * waits in boolValue until readBool takes it.
 */
package app.ui;

import java.io.IOException;
import java.util.ArrayDeque;

/**
 * Thrift's compact protocol over a ByteSink (writing) or a ByteSource (reading). Type codes
 * passed in and out are Thrift TType codes (0 stop, 2 bool, 3 byte, 4 double, 6 i16, 8 i32,
 * 10 i64, 11 string, 12 struct, 13 map, 14 set, 15 list).
 */
public class Protocol {
    // TType -> compact type, and compact type -> TType.
    private static final byte[] TO_COMPACT = {0, 0, 1, 3, 7, 0, 4, 0, 5, 0, 6, 8, 12, 11, 10, 9};
    private static final byte[] TO_TTYPE = {0, 2, 2, 3, 6, 8, 10, 4, 11, 15, 14, 13, 12};

    private final ByteSink sink;
    private final ByteSource source;
    /**
     * One saved lastId per enclosing struct; ArrayDeque.pop throws NoSuchElementException on an
     * empty stack, so an unmatched end fails at once.
     */
    private final ArrayDeque<Short> lastIds = new ArrayDeque<Short>();
    private short lastId = 0;
    /**
     * Set by readFieldBegin for bool fields and consumed by the next readBool.
     */
    private Boolean boolValue;

    Protocol(ByteSink sink) {
        this.sink = sink;
        this.source = null;
    }

    Protocol(ByteSource source) {
        this.sink = null;
        this.source = source;
    }

    /** The scheme kind records use with this protocol. */
    public Class getScheme() {
        return StandardScheme.class;
    }

    /** Drops the state of a read or write that was cut short. */
    public void clear() {
        lastIds.clear();
        lastId = 0;
        boolValue = null;
    }

    public void writeStructBegin() {
        lastIds.push(lastId);
        lastId = 0;
    }

    public void writeStructEnd() {
        lastId = lastIds.pop();
    }

    public void writeFieldBegin(FieldDesc field) throws CodecException {
        byte type = TO_COMPACT[field.type];
        // Short form when the id grows by 1 to 15: delta in the high nibble, compact type in the
        // low. Going from id 2 to 20 (delta 18), going backwards or repeating an id takes the long
        // form, type byte then zigzag id, which readFieldBegin recognises by its zero delta.
        if (field.id > lastId && field.id - lastId <= 15) {
            writeByte((byte) ((field.id - lastId) << 4 | type));
        } else {
            writeByte(type);
            writeI16(field.id);
        }
        lastId = field.id;
    }

    public void writeFieldStop() throws CodecException {
        writeByte((byte) 0);
    }

    public void writeMapBegin(MapHeader map) throws CodecException {
        // An empty map is a single 0 byte with no type byte; readMapBegin mirrors this by skipping
        // the type byte when the size is 0.
        if (map.size == 0) {
            writeByte((byte) 0);
        } else {
            writeVarint(map.size);
            writeByte((byte) (TO_COMPACT[map.keyType] << 4 | TO_COMPACT[map.valueType]));
        }
    }

    public void writeListBegin(byte elemType, int size) throws CodecException {
        // Up to 14 elements fit in the high nibble; nibble 15 means a varint size follows, so 20
        // elements give the header byte and then 0x14.
        if (size <= 14) {
            writeByte((byte) (size << 4 | TO_COMPACT[elemType]));
        } else {
            writeByte((byte) (0xf0 | TO_COMPACT[elemType]));
            writeVarint(size);
        }
    }

    public void writeString(String s) throws CodecException {
        try {
            writeBinary(s.getBytes("UTF-8"));
        } catch (IOException e) {
            throw new CodecException(e);
        }
    }

    public void writeBinary(byte[] b) throws CodecException {
        writeVarint(b.length);
        writeRaw(b);
    }

    public void writeByte(byte b) throws CodecException {
        writeRaw(new byte[]{b});
    }

    public void writeI16(short i) throws CodecException {
        writeI32(i);
    }

    public void writeI32(int i) throws CodecException {
        // Zigzag maps small magnitudes to small numbers: 1 becomes 2 and -1 becomes 1. The mask
        // keeps the result unsigned 32-bit, so Integer.MIN_VALUE, whose zigzag is -1 as an int,
        // takes 5 bytes instead of being sign-extended to 10.
        writeVarint(((i << 1) ^ (i >> 31)) & 0xffffffffL);
    }

    public void writeI64(long l) throws CodecException {
        // The same zigzag on 64 bits: 5 becomes 10, sent as the single byte 0x0A.
        writeVarint((l << 1) ^ (l >> 63));
    }

    private void writeVarint(long n) throws CodecException {
        byte[] buf = new byte[10];
        int i = 0;
        // Seven bits per byte, lowest group first, high bit set on every byte but the last: 300 is
        // sent as 0xAC 0x02. The unsigned shift makes negative longs end after 10 bytes.
        while ((n & ~0x7fL) != 0) {
            buf[i++] = (byte) ((n & 0x7f) | 0x80);
            n >>>= 7;
        }
        buf[i++] = (byte) n;
        byte[] out = new byte[i];
        System.arraycopy(buf, 0, out, 0, i);
        writeRaw(out);
    }

    void writeRaw(byte[] b) throws CodecException {
        try {
            sink.output.write(b);
        } catch (IOException e) {
            throw new CodecException(e);
        }
    }

    public void readStructBegin() {
        lastIds.push(lastId);
        lastId = 0;
    }

    public void readStructEnd() {
        lastId = lastIds.pop();
    }

    /** Type 0 marks the end of the struct. */
    public FieldDesc readFieldBegin() throws CodecException {
        byte b = readByte();
        byte type = (byte) (b & 0x0f);
        // A stop header leaves lastId untouched; readStructEnd restores the outer value.
        if (type == 0) {
            return new FieldDesc("", (byte) 0, (short) 0);
        }
        int delta = (b & 0xf0) >>> 4;
        // A zero delta means the explicit zigzag i16 id follows the header byte.
        lastId = delta == 0 ? readI16() : (short) (lastId + delta);
        // Compact types 1 and 2 carry the bool value in the header itself (1 true, 2 false), so no
        // value byte follows.
        if (type == 1 || type == 2) {
            boolValue = type == 1;
        }
        return new FieldDesc("", toTType(type), lastId);
    }

    public MapHeader readMapBegin() throws CodecException {
        int size = (int) readVarint();
        byte kv = size == 0 ? 0 : readByte();
        return new MapHeader(toTType((byte) ((kv >> 4) & 0x0f)), toTType((byte) (kv & 0x0f)), size);
    }

    /** A list or set header, given as a MapHeader of (element type, element type, size). */
    public MapHeader readListBegin() throws CodecException {
        byte b = readByte();
        int size = (b >> 4) & 0x0f;
        if (size == 15) {
            size = (int) readVarint();
        }
        byte type = toTType((byte) (b & 0x0f));
        return new MapHeader(type, type, size);
    }

    public boolean readBool() throws CodecException {
        // A stashed field value is used once; without one, as for list elements, the bool is a
        // byte equal to 1.
        if (boolValue != null) {
            boolean b = boolValue;
            boolValue = null;
            return b;
        }
        return readByte() == 1;
    }

    public String readString() throws CodecException {
        try {
            return new String(readBinary(), "UTF-8");
        } catch (IOException e) {
            throw new CodecException(e);
        }
    }

    public byte[] readBinary() throws CodecException {
        return readRaw((int) readVarint());
    }

    public byte readByte() throws CodecException {
        return readRaw(1)[0];
    }

    public short readI16() throws CodecException {
        return (short) readI32();
    }

    public int readI32() throws CodecException {
        int n = (int) readVarint();
        // Undoes the zigzag: 3 gives 1 ^ -1 = -2, and 4 gives 2.
        return (n >>> 1) ^ -(n & 1);
    }

    public long readI64() throws CodecException {
        long n = readVarint();
        return (n >>> 1) ^ -(n & 1);
    }

    public double readDouble() throws CodecException {
        byte[] b = readRaw(8);
        long bits = 0;
        // Little-endian: b[0] ends up in the lowest byte of the bits.
        for (int i = 7; i >= 0; i--) {
            bits = bits << 8 | (b[i] & 0xff);
        }
        return Double.longBitsToDouble(bits);
    }

    private long readVarint() throws CodecException {
        long n = 0;
        // Shifts 0 to 63 allow at most 10 bytes; an eleventh continuation byte means malformed
        // data.
        for (int shift = 0; shift < 64; shift += 7) {
            byte b = readByte();
            n |= (long) (b & 0x7f) << shift;
            if ((b & 0x80) == 0) {
                return n;
            }
        }
        throw new CodecException("Malformed varint");
    }

    byte[] readRaw(int n) throws CodecException {
        // n can be negative when a length varint overflows the int cast; offset only advances
        // after the check passes, so a failed read consumes nothing.
        if (n < 0 || source.offset + n > source.length) {
            throw new CodecException("Unexpected end of data");
        }
        byte[] b = new byte[n];
        System.arraycopy(source.bytes, source.offset, b, 0, n);
        source.offset += n;
        return b;
    }

    private static byte toTType(byte compact) throws CodecException {
        // Compact codes outside the table throw CodecException instead of indexing past the array.
        if (compact < 0 || compact >= TO_TTYPE.length) {
            throw new CodecException("Unknown compact type " + compact);
        }
        return TO_TTYPE[compact];
    }
}
