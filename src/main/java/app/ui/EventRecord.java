/*
 * Holds an event made of a name, a map of named property values, a timestamp and optional duration
 * and acc numbers, and encodes or decodes it through the standard or tuple scheme chosen by the
 * protocol's scheme class. Presence of the three primitives is tracked in __isset_bitfield; the
 * schemes set those bits on read and test them on write and in toString. Each property value is a
 * PropertyValue struct coded through SchemeRegistry's factories in the same scheme as the event.
 * The standard read requires ts, and validate then requires name and properties, both before a
 * write and after a standard read.
 */
package app.ui;

import java.io.Serializable;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class EventRecord implements Serializable, Cloneable, Codable<EventRecord, EventRecord.Fields> {
    private static final StructDesc STRUCT_DESC = new StructDesc("Event");
    private static final FieldDesc NAME_FIELD_DESC = new FieldDesc("name", (byte) 11, (short) 1);
    /**
     * The reader pairs type 13 with readMapBegin. The map header written later gives 11 as the key
     * type, the code used for strings, and 12 as the value type.
     */
    private static final FieldDesc PROPERTIES_FIELD_DESC = new FieldDesc("properties", (byte) 13, (short) 2);
    private static final FieldDesc DURATION_FIELD_DESC = new FieldDesc("duration", (byte) 10, (short) 3);
    private static final FieldDesc ACC_FIELD_DESC = new FieldDesc("acc", (byte) 8, (short) 4);
    private static final FieldDesc TS_FIELD_DESC = new FieldDesc("ts", (byte) 10, (short) 5);
    /**
     * Maps a scheme class to this record's factory, filled once by the static block.
     */
    static final HashMap schemeFactories = new HashMap();
    private static Map<Fields, FieldMetaData> metaDataMap;
    // bit 0: duration, bit 1: acc, bit 2: ts
    byte __isset_bitfield = 0;
    /**
     * Meaningful only while bit 1 is set; otherwise neither encoding writes it.
     */
    public int acc;
    /**
     * Meaningful only while bit 0 is set; otherwise neither encoding writes it.
     */
    public long duration;
    public String name;
    /**
     * A raw map from String keys to PropertyValue values, as the casts in the writers show.
     * validate requires it to be non-null.
     */
    public HashMap properties;
    public long ts;
    private Fields[] optionals = {Fields.DURATION, Fields.ACC};

    /**
     * Ids 1 to 5 match the descriptor ids and the case labels in the standard read.
     */
    public enum Fields implements Typed {
        NAME((short) 1, "name"),
        PROPERTIES((short) 2, "properties"),
        DURATION((short) 3, "duration"),
        ACC((short) 4, "acc"),
        TS((short) 5, "ts");
        
        private static final HashMap byName = new HashMap();
        private final String fieldName;
        private final short thriftId;

        static {
            for (Fields f : EnumSet.allOf(Fields.class)) {
                byName.put(f.fieldName, f);
            }
        }

        private Fields(short thriftId, String fieldName) {
            this.thriftId = thriftId;
            this.fieldName = fieldName;
        }

        @Override
        public final short getFieldId() {
            return this.thriftId;
        }
    }

    static final class EventStandardScheme extends StandardScheme {
        private EventStandardScheme() {
        }

        EventStandardScheme(byte b) {
            this();
        }

        @Override
        public final void read(Protocol iprot, Codable base) throws CodecException {
            EventRecord struct = (EventRecord) base;
            iprot.readStructBegin();
            // Field order on the wire does not matter, because each field is dispatched by its id.
            // An unknown id, or a type mismatch such as acc arriving as a string, is skipped, and
            // in that case bit 1 stays clear.
            while (true) {
                FieldDesc schemeField = iprot.readFieldBegin();
                if (schemeField.type == 0) {
                    iprot.readStructEnd();
                    // Only ts is checked here, because it is a primitive. validate then throws if
                    // name or properties stayed null; for example, input carrying only ts and name
                    // fails on properties.
                    if (AppConfig.isBitSet(struct.__isset_bitfield, 2)) {
                        struct.validate();
                        return;
                    }
                    throw new ValidationException("Required field 'ts' was not found in serialized data! Struct: " + struct.toString());
                }
                switch (schemeField.id) {
                    case 1:
                        if (schemeField.type == (byte) 11) {
                            struct.name = iprot.readString();
                            break;
                        }
                        ProtocolUtil.skip(iprot, schemeField.type);
                        break;
                    case 2:
                        if (schemeField.type == (byte) 13) {
                            MapHeader mapHeader = iprot.readMapBegin();
                            // A capacity of twice the count keeps the map under HashMap's default
                            // 0.75 load factor while it fills. For example, 3 entries give
                            // capacity 6, rounded to a table of 8 with threshold 6, so no resize
                            // happens. A negative size, or one whose doubling overflows, makes the
                            // constructor throw IllegalArgumentException.
                            struct.properties = new HashMap(mapHeader.size * 2);
                            for (int i = 0; i < mapHeader.size; i++) {
                                String key = iprot.readString();
                                // Each value is read as a nested struct by SchemeRegistry's
                                // factory for this protocol's scheme, so keys and values alternate
                                // in the stream.
                                PropertyValue value = new PropertyValue();
                                ((SchemeFactory) SchemeRegistry.schemeFactories.get(iprot.getScheme())).getScheme().read(iprot, value);
                                // A repeated key overwrites the earlier value, so the map can end
                                // up with fewer entries than the header announced.
                                struct.properties.put(key, value);
                            }
                            break;
                        }
                        ProtocolUtil.skip(iprot, schemeField.type);
                        break;
                    case 3:
                        if (schemeField.type == (byte) 10) {
                            struct.duration = iprot.readI64();
                            // Setting bit 0 is what makes write and toString include duration
                            // later.
                            struct.__isset_bitfield = AppConfig.setBit(struct.__isset_bitfield, 0);
                            break;
                        }
                        ProtocolUtil.skip(iprot, schemeField.type);
                        break;
                    case 4:
                        if (schemeField.type == (byte) 8) {
                            struct.acc = iprot.readI32();
                            struct.__isset_bitfield = AppConfig.setBit(struct.__isset_bitfield, 1);
                            break;
                        }
                        ProtocolUtil.skip(iprot, schemeField.type);
                        break;
                    case 5:
                        if (schemeField.type == (byte) 10) {
                            struct.ts = iprot.readI64();
                            struct.__isset_bitfield = AppConfig.setBit(struct.__isset_bitfield, 2);
                            break;
                        }
                        ProtocolUtil.skip(iprot, schemeField.type);
                        break;
                    default:
                        ProtocolUtil.skip(iprot, schemeField.type);
                        break;
                }
            }
        }

        @Override
        public final void write(Protocol oprot, Codable base) throws CodecException {
            EventRecord struct = (EventRecord) base;
            struct.validate();
            oprot.writeStructBegin();
            if (struct.name != null) {
                oprot.writeFieldBegin(EventRecord.NAME_FIELD_DESC);
                oprot.writeString(struct.name);
            }
            if (struct.properties != null) {
                oprot.writeFieldBegin(EventRecord.PROPERTIES_FIELD_DESC);
                // The header carries the key type code, the value type code and the entry count,
                // so the reader can size the map and loop exactly that many times.
                oprot.writeMapBegin(new MapHeader((byte) 11, (byte) 12, struct.properties.size()));
                for (Map.Entry entry : (Set<Map.Entry>) struct.properties.entrySet()) {
                    oprot.writeString((String) entry.getKey());
                    PropertyValue value = (PropertyValue) entry.getValue();
                    ((SchemeFactory) SchemeRegistry.schemeFactories.get(oprot.getScheme())).getScheme().write(oprot, value);
                }
            }
            // duration and acc are written only when their bits are set. A value assigned to the
            // public field without setting its bit is not written.
            if (AppConfig.isBitSet(struct.__isset_bitfield, 0)) {
                oprot.writeFieldBegin(EventRecord.DURATION_FIELD_DESC);
                oprot.writeI64(struct.duration);
            }
            if (AppConfig.isBitSet(struct.__isset_bitfield, 1)) {
                oprot.writeFieldBegin(EventRecord.ACC_FIELD_DESC);
                oprot.writeI32(struct.acc);
            }
            // ts is always written, last before the stop marker; the reader accepts it in any
            // position.
            oprot.writeFieldBegin(EventRecord.TS_FIELD_DESC);
            oprot.writeI64(struct.ts);
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    static final class StandardSchemeFactory implements SchemeFactory {
        private StandardSchemeFactory() {
        }

        StandardSchemeFactory(byte b) {
            this();
        }

        @Override
        public final Scheme getScheme() {
            return new EventStandardScheme((byte) 0);
        }
    }

    static final class TupleScheme extends app.ui.TupleScheme {
        private TupleScheme() {
        }

        TupleScheme(byte b) {
            this();
        }

        /**
         * Writes name, the entry count, the entries, ts, a two-bit presence set and then whichever
         * optionals are set, all by position, so read must mirror this order. For example, with
         * duration set and acc clear, the set is {0} and one trailing i64 follows.
         */
        @Override
        public final void write(Protocol prot, Codable base) throws CodecException {
            EventRecord struct = (EventRecord) base;
            TupleProtocol oprot = (TupleProtocol) prot;
            oprot.writeString(struct.name);
            // Unlike the standard form, the count is written as a bare i32 with no type codes.
            oprot.writeI32(struct.properties.size());
            for (Map.Entry entry : (Set<Map.Entry>) struct.properties.entrySet()) {
                oprot.writeString((String) entry.getKey());
                PropertyValue value = (PropertyValue) entry.getValue();
                ((SchemeFactory) SchemeRegistry.schemeFactories.get(oprot.getScheme())).getScheme().write(oprot, value);
            }
            oprot.writeI64(struct.ts);
            BitSet optionals = new BitSet();
            if (AppConfig.isBitSet(struct.__isset_bitfield, 0)) {
                optionals.set(0);
            }
            if (AppConfig.isBitSet(struct.__isset_bitfield, 1)) {
                optionals.set(1);
            }
            // Width 2 covers duration and acc and must equal the readBitSet(2) call in read.
            oprot.writeBitSet(optionals, 2);
            if (AppConfig.isBitSet(struct.__isset_bitfield, 0)) {
                oprot.writeI64(struct.duration);
            }
            if (AppConfig.isBitSet(struct.__isset_bitfield, 1)) {
                oprot.writeI32(struct.acc);
            }
        }

        @Override
        public final void read(Protocol prot, Codable base) throws CodecException {
            EventRecord struct = (EventRecord) base;
            TupleProtocol iprot = (TupleProtocol) prot;
            struct.name = iprot.readString();
            // The header is rebuilt from the count alone, because the tuple form writes no type
            // codes; the codes here are fixed in the code.
            MapHeader mapHeader = new MapHeader((byte) 11, (byte) 12, iprot.readI32());
            struct.properties = new HashMap(mapHeader.size * 2);
            for (int i = 0; i < mapHeader.size; i++) {
                String key = iprot.readString();
                PropertyValue value = new PropertyValue();
                ((SchemeFactory) SchemeRegistry.schemeFactories.get(iprot.getScheme())).getScheme().read(iprot, value);
                struct.properties.put(key, value);
            }
            struct.ts = iprot.readI64();
            // The tuple form always carries ts, so bit 2 is set without a check.
            struct.__isset_bitfield = AppConfig.setBit(struct.__isset_bitfield, 2);
            BitSet incoming = iprot.readBitSet(2);
            // Bits are tested in the order they were written. If bit 0 is clear, the next value
            // read belongs to acc.
            if (incoming.get(0)) {
                struct.duration = iprot.readI64();
                struct.__isset_bitfield = AppConfig.setBit(struct.__isset_bitfield, 0);
            }
            if (incoming.get(1)) {
                struct.acc = iprot.readI32();
                struct.__isset_bitfield = AppConfig.setBit(struct.__isset_bitfield, 1);
            }
        }
    }

    static final class TupleSchemeFactory implements SchemeFactory {
        private TupleSchemeFactory() {
        }

        TupleSchemeFactory(byte b) {
            this();
        }

        @Override
        public final Scheme getScheme() {
            return new TupleScheme((byte) 0);
        }
    }

    static {
        // Registers the two factories under the scheme classes that read and write dispatch on, as
        // ErrorRecord does.
        SchemeFactory standardSchemeFactory = new StandardSchemeFactory((byte) 0);
        SchemeFactory tupleSchemeFactory = new TupleSchemeFactory((byte) 0);
        schemeFactories.put(StandardScheme.class, standardSchemeFactory);
        schemeFactories.put(app.ui.TupleScheme.class, tupleSchemeFactory);
        Map<Fields, FieldMetaData> tmpMap = new EnumMap(Fields.class);
        tmpMap.put(Fields.NAME, new FieldMetaData("name", (byte) 1, new FieldValueMetaData((byte) 11)));
        // properties is described as a map from string keys to PropertyValue structs.
        tmpMap.put(Fields.PROPERTIES, new FieldMetaData("properties", (byte) 1, new MapMetaData(new FieldValueMetaData((byte) 11), new StructMetaData(PropertyValue.class))));
        tmpMap.put(Fields.DURATION, new FieldMetaData("duration", (byte) 2, new FieldValueMetaData((byte) 10)));
        tmpMap.put(Fields.ACC, new FieldMetaData("acc", (byte) 2, new FieldValueMetaData((byte) 8)));
        tmpMap.put(Fields.TS, new FieldMetaData("ts", (byte) 1, new FieldValueMetaData((byte) 10)));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        FieldMetaData.addStructMetaDataMap(EventRecord.class, metaDataMap);
    }

    /**
     * Dispatches on the protocol's scheme class, the same way as in ErrorRecord.
     */
    @Override
    public final void read(Protocol iprot) throws CodecException {
        ((SchemeFactory) schemeFactories.get(iprot.getScheme())).getScheme().read(iprot, this);
    }

    @Override
    public final void write(Protocol oprot) throws CodecException {
        ((SchemeFactory) schemeFactories.get(oprot.getScheme())).getScheme().write(oprot, this);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("Event(");
        sb.append("name:");
        if (this.name == null) {
            sb.append("null");
        } else {
            sb.append(this.name);
        }
        sb.append(", ");
        sb.append("properties:");
        if (this.properties == null) {
            sb.append("null");
        } else {
            sb.append(this.properties);
        }
        // duration and acc appear only when their bits are set, for example Event(name:open,
        // properties:{}, acc:2, ts:10) after only acc was read among the optionals.
        if (AppConfig.isBitSet(this.__isset_bitfield, 0)) {
            sb.append(", ");
            sb.append("duration:");
            sb.append(this.duration);
        }
        if (AppConfig.isBitSet(this.__isset_bitfield, 1)) {
            sb.append(", ");
            sb.append("acc:");
            sb.append(this.acc);
        }
        sb.append(", ");
        sb.append("ts:");
        sb.append(this.ts);
        sb.append(")");
        return sb.toString();
    }

    /**
     * Reports name first, then properties. ts is checked only by the standard read, and duration
     * and acc are optional.
     */
    public final void validate() throws ValidationException {
        if (this.name == null) {
            throw new ValidationException("Required field 'name' was not present! Struct: " + toString());
        } else if (this.properties == null) {
            throw new ValidationException("Required field 'properties' was not present! Struct: " + toString());
        }
    }
}
