/*
 * Holds an error record made of a timestamp, a context string and an optional source kind, and
 * encodes or decodes it through one of two schemes chosen by the protocol's scheme class. The
 * instance read and write methods look up a factory in schemeFactories, which the static block
 * fills, and each call gets a new scheme that works directly on the public fields. The standard
 * scheme writes tagged fields ended by a stop marker and skips unknown or mistyped ones. The tuple
 * scheme writes values in a fixed order with a one-bit presence set for source. Both record in
 * __isset_bitfield that ts arrived, and the standard read rejects input without it.
 */
package app.ui;

import java.io.Serializable;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public class ErrorRecord implements Serializable, Cloneable, Codable<ErrorRecord, ErrorRecord.Fields> {
    private static final StructDesc STRUCT_DESC = new StructDesc("Error");
    /**
     * Each descriptor pairs a field name with the type code and id the standard write emits. The
     * standard read checks ids 1 to 3 against these same type codes: 10, 11 and 8.
     */
    private static final FieldDesc TS_FIELD_DESC = new FieldDesc("ts", (byte) 10, (short) 1);
    private static final FieldDesc CONTEXT_FIELD_DESC = new FieldDesc("context", (byte) 11, (short) 2);
    private static final FieldDesc SOURCE_FIELD_DESC = new FieldDesc("source", (byte) 8, (short) 3);
    /**
     * Maps a scheme class to its factory. The static block fills it once with two entries, and
     * read and write consult it on every call; it is a raw map, so lookups are cast.
     */
    static final HashMap schemeFactories = new HashMap();
    private static Map<Fields, FieldMetaData> metaDataMap;
    // bit 0: ts is set
    byte __isset_bitfield = 0;
    public String context;
    public long ts;
    public SourceKind source;
    private Fields[] optionals = {Fields.SOURCE};

    /**
     * Gives each field the id the schemes use on the wire; for example, getFieldId on SOURCE
     * returns 3.
     */
    public enum Fields implements Typed {
        TS((short) 1, "ts"),
        CONTEXT((short) 2, "context"),
        SOURCE((short) 3, "source");
        
        private static final HashMap byName = new HashMap();
        private final String fieldName;
        private final short thriftId;

        static {
            for (Fields f : EnumSet.allOf(Fields.class)) {
                byName.put(f.fieldName, f);
            }
        }

        /**
         * Takes the id first and the name second, the reverse of the FieldDesc argument order.
         */
        private Fields(short thriftId, String fieldName) {
            this.thriftId = thriftId;
            this.fieldName = fieldName;
        }

        @Override
        public final short getFieldId() {
            return this.thriftId;
        }
    }

    static final class ErrorStandardScheme extends StandardScheme {
        private ErrorStandardScheme() {
        }

        /**
         * The factories create schemes through this constructor, and the byte argument is ignored.
         */
        ErrorStandardScheme(byte b) {
            this();
        }

        @Override
        public final void read(Protocol iprot, Codable base) throws CodecException {
            ErrorRecord struct = (ErrorRecord) base;
            iprot.readStructBegin();
            // Reads field headers until one has type 0, the stop marker. A known id is accepted
            // only when its type matches, so a mistyped field or an unknown id such as 9 is
            // skipped and reading goes on.
            while (true) {
                FieldDesc schemeField = iprot.readFieldBegin();
                if (schemeField.type == 0) {
                    iprot.readStructEnd();
                    // ts is a primitive, so bit 0 is the only sign it was read. This check runs
                    // before validate, so a missing ts is reported ahead of a missing context.
                    if (!AppConfig.isBitSet(struct.__isset_bitfield, 0)) {
                        throw new ValidationException("Required field 'ts' was not found in serialized data! Struct: " + struct.toString());
                    }
                    struct.validate();
                    return;
                }
                switch (schemeField.id) {
                    case 1:
                        if (schemeField.type != (byte) 10) {
                            ProtocolUtil.skip(iprot, schemeField.type);
                            break;
                        }
                        struct.ts = iprot.readI64();
                        // Bit 0 must be set together with the value, or the end-of-struct check
                        // throws.
                        struct.__isset_bitfield = AppConfig.setBit(struct.__isset_bitfield, 0);
                        break;
                    case 2:
                        if (schemeField.type != (byte) 11) {
                            ProtocolUtil.skip(iprot, schemeField.type);
                            break;
                        }
                        struct.context = iprot.readString();
                        break;
                    case 3:
                        if (schemeField.type != (byte) 8) {
                            ProtocolUtil.skip(iprot, schemeField.type);
                            break;
                        }
                        // findByValue returns null for any number other than 1 or 2. An unknown
                        // kind therefore leaves source null, and a later write omits the field.
                        struct.source = SourceKind.findByValue(iprot.readI32());
                        break;
                    default:
                        ProtocolUtil.skip(iprot, schemeField.type);
                        break;
                }
            }
        }

        @Override
        public final void write(Protocol oprot, Codable base) throws CodecException {
            ErrorRecord struct = (ErrorRecord) base;
            // validate runs before any bytes go out, so a null context throws without leaving a
            // partial struct in the output.
            struct.validate();
            oprot.writeStructBegin();
            // ts is always written; a record whose ts was never assigned writes 0.
            oprot.writeFieldBegin(ErrorRecord.TS_FIELD_DESC);
            oprot.writeI64(struct.ts);
            if (struct.context != null) {
                oprot.writeFieldBegin(ErrorRecord.CONTEXT_FIELD_DESC);
                oprot.writeString(struct.context);
            }
            if (struct.source != null && struct.source != null) {
                oprot.writeFieldBegin(ErrorRecord.SOURCE_FIELD_DESC);
                oprot.writeI32(struct.source.value);
            }
            // The stop marker is what ends the reader's loop over field headers.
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
            return new ErrorStandardScheme((byte) 0);
        }
    }

    static final class TupleScheme extends app.ui.TupleScheme {
        private TupleScheme() {
        }

        TupleScheme(byte b) {
            this();
        }

        /**
         * Writes ts, context, a one-bit presence set and then source if it is present, with no
         * field headers, so read must consume them in exactly this order. For example, source
         * LEGIT writes ts, context, the set {0} and then 1.
         */
        @Override
        public final void write(Protocol prot, Codable base) throws CodecException {
            ErrorRecord struct = (ErrorRecord) base;
            TupleProtocol oprot = (TupleProtocol) prot;
            oprot.writeI64(struct.ts);
            oprot.writeString(struct.context);
            BitSet optionals = new BitSet();
            if (struct.source != null) {
                optionals.set(0);
            }
            // Width 1 must equal the readBitSet(1) call in read.
            oprot.writeBitSet(optionals, 1);
            if (struct.source != null) {
                oprot.writeI32(struct.source.value);
            }
        }

        @Override
        public final void read(Protocol prot, Codable base) throws CodecException {
            ErrorRecord struct = (ErrorRecord) base;
            TupleProtocol iprot = (TupleProtocol) prot;
            struct.ts = iprot.readI64();
            // The tuple form always carries ts, so bit 0 is set without a check, matching what the
            // standard read records.
            struct.__isset_bitfield = AppConfig.setBit(struct.__isset_bitfield, 0);
            struct.context = iprot.readString();
            // Bit 0 tells whether source follows. When it is clear, nothing more is read and
            // source keeps whatever value it had before.
            BitSet incoming = iprot.readBitSet(1);
            if (incoming.get(0)) {
                struct.source = SourceKind.findByValue(iprot.readI32());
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
        // Registers both factories under the scheme classes that protocols report, so read and
        // write can dispatch on getScheme().
        SchemeFactory standardSchemeFactory = new StandardSchemeFactory((byte) 0);
        SchemeFactory tupleSchemeFactory = new TupleSchemeFactory((byte) 0);
        schemeFactories.put(StandardScheme.class, standardSchemeFactory);
        schemeFactories.put(app.ui.TupleScheme.class, tupleSchemeFactory);
        Map<Fields, FieldMetaData> tmpMap = new EnumMap(Fields.class);
        tmpMap.put(Fields.TS, new FieldMetaData("ts", (byte) 1, new FieldValueMetaData((byte) 10)));
        tmpMap.put(Fields.CONTEXT, new FieldMetaData("context", (byte) 1, new FieldValueMetaData((byte) 11)));
        tmpMap.put(Fields.SOURCE, new FieldMetaData("source", (byte) 2, new EnumMetaData(SourceKind.class)));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        FieldMetaData.addStructMetaDataMap(ErrorRecord.class, metaDataMap);
    }

    /**
     * Reads into this instance through a new scheme from the factory matching the protocol's
     * scheme class. A scheme class that is not in the map gives null from get and then a
     * NullPointerException.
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
        StringBuilder sb = new StringBuilder("Error(");
        sb.append("ts:");
        sb.append(this.ts);
        sb.append(", ");
        sb.append("context:");
        if (this.context == null) {
            sb.append("null");
        } else {
            sb.append(this.context);
        }
        // source is printed only when it is non-null, for example Error(ts:5, context:disk) versus
        // Error(ts:5, context:disk, source:ALIEN).
        if ((this.source != null) && this.source != null) {
            sb.append(", ");
            sb.append("source:");
            if (this.source == null) {
                sb.append("null");
            } else {
                sb.append(this.source);
            }
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * Checks only context. ts cannot be null, and the standard read checks its presence instead.
     */
    public final void validate() throws ValidationException {
        if (this.context == null) {
            throw new ValidationException("Required field 'context' was not present! Struct: " + toString());
        }
    }
}
