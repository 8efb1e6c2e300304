/*
 * Holds a record of an optional string value, a required long ts and a required string guid, and
 * encodes or decodes it with one of two schemes. read and write look up the protocol's scheme
 * class in the static schemes registry and delegate to a fresh scheme from its factory.
 * StandardScheme writes tagged fields with ids and type codes and skips unknown ones on read.
 * TupleScheme writes a fixed sequence with a one-bit set for the optional value. Bit 0 of
 * issetBitfield records that ts was decoded, because a primitive long has no null to test.
 */
package app.ui;

import java.io.Serializable;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;


public class ImprintValue implements Serializable, Cloneable, Codable<ImprintValue, ImprintValue.Fields> {
    private static final StructDesc STRUCT_DESC = new StructDesc("ImprintValue");
    /**
     * Each descriptor carries a name, a type code and a field id; the ids match the Fields enum
     * and the case labels in StandardScheme.read.
     */
    private static final FieldDesc VALUE_FIELD_DESC = new FieldDesc("value", (byte)11, (short)1);
    private static final FieldDesc TS_FIELD_DESC = new FieldDesc("ts", (byte)10, (short)2);
    private static final FieldDesc GUID_FIELD_DESC = new FieldDesc("guid", (byte)11, (short)3);
    /**
     * The map is keyed by scheme class. If getScheme() returns a class that is not registered, get
     * yields null and the call throws a NullPointerException.
     */
    static final HashMap schemes = new HashMap();
    public String value;
    public long ts;
    public String guid;
    // bit 0 records whether ts has been set
    byte issetBitfield = 0;
    /**
     * Names VALUE, the one field that TupleScheme guards with a bit in its bit set.
     */
    private Fields[] optionals = {Fields.VALUE};
    /**
     * The field identifiers of this struct.
     */
    public enum Fields implements Typed {
        VALUE((short)1, "value"),
        TS((short)2, "ts"),
        GUID((short)3, "guid");

        /**
         * Keyed by fieldName and filled once by the enum's static block; a repeated name would
         * overwrite the earlier entry.
         */
        private static final HashMap byName = new HashMap();
        private final short thriftId;
        private final String fieldName;

        private Fields(final short thriftId, String fieldName) {
            this.thriftId = thriftId;
            this.fieldName = fieldName;
        }

        @Override
        public final short getFieldId() {
            return this.thriftId;
        }

        static {
            Fields[] allFields = EnumSet.allOf(Fields.class).toArray(new Fields[0]);
            int count = allFields.length;

            for(int i = 0; i < count; ++i) {
                Fields field = allFields[i];
                byName.put(field.fieldName, field);
            }

        }
    }


    @Override
    public final void read(Protocol iprot) throws CodecException {
        ((SchemeFactory)schemes.get(iprot.getScheme())).getScheme().read(iprot, this);
    }

    @Override
    public final void write(Protocol oprot) throws CodecException {
        ((SchemeFactory)schemes.get(oprot.getScheme())).getScheme().write(oprot, this);
    }

    /**
     * The value part appears only when value is non-null, and ts and guid always appear; for value
     * null, ts 5 and guid "g" the result is "ImprintValue(ts:5, guid:g)", and with value "a" it is
     * "ImprintValue(value:a, ts:5, guid:g)".
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("ImprintValue(");
        boolean first = true;
        if((this.value != null)!= false) {
            sb.append("value:");
            if(this.value == null) {
                sb.append("null");
            } else {
                sb.append(this.value);
            }

            first = false;
        }

        // first is still true when value was left out, so no comma comes before ts.
        if(!first) {
            sb.append(", ");
        }

        sb.append("ts:");

        sb.append(this.ts);

        sb.append(", ");
        sb.append("guid:");
        if(this.guid == null) {
            sb.append("null");
        } else {
            sb.append(this.guid);
        }

        sb.append(")");
        return sb.toString();
    }

    /**
     * Checks guid only; ts is a primitive, so its presence is checked from issetBitfield in
     * StandardScheme.read instead.
     */
    public final void validate() throws ValidationException {
        if(this.guid == null) {
            throw new ValidationException("Required field \'guid\' was not present! Struct: " + this.toString());
        }
    }

    static {
        // The keys are the package-level app.ui scheme classes, not the nested classes with the
        // same simple names, so a protocol's getScheme must return one of those package-level
        // classes for read and write to find a factory.
        schemes.put(app.ui.StandardScheme.class, new StandardSchemeFactory((byte)0));
        schemes.put(app.ui.TupleScheme.class, new TupleSchemeFactory((byte)0));
        Map codecMetaDataMap = new EnumMap(Fields.class);
        // VALUE gets level 2 while TS and GUID get 1, which keeps the metadata in line with VALUE
        // being the one optional field.
        codecMetaDataMap.put(Fields.VALUE, new FieldMetaData("value", (byte)2, new FieldValueMetaData((byte)11)));
        codecMetaDataMap.put(Fields.TS, new FieldMetaData("ts", (byte)1, new FieldValueMetaData((byte)10)));
        codecMetaDataMap.put(Fields.GUID, new FieldMetaData("guid", (byte)1, new FieldValueMetaData((byte)11)));
        // Set here even though the field is declared below. The declaration has no initializer, so
        // this value persists; giving it one would overwrite the map, because static initializers
        // run in textual order.
        metaDataMap = Collections.unmodifiableMap(codecMetaDataMap);
        FieldMetaData.addStructMetaDataMap(ImprintValue.class, ImprintValue.metaDataMap);
    }

    private static Map<Fields, FieldMetaData> metaDataMap;

    static final class TupleScheme extends app.ui.TupleScheme {
        private TupleScheme() {
        }

        @Override
        public final void read(Protocol prot, Codable struct) throws CodecException {
            ImprintValue imprintValue = (ImprintValue)struct;
            TupleProtocol iprot = (TupleProtocol)prot;
            // The tuple form always carries ts, so bit 0 is set as soon as it is read.
            imprintValue.ts = iprot.readI64();
            imprintValue.issetBitfield = AppConfig.setBit(imprintValue.issetBitfield, 0);
            imprintValue.guid = iprot.readString();
            // The tuple form has no field headers, so the read order must match the write order in
            // write exactly: ts, then guid, then a one-bit set, then value only if bit 0 is set.
            BitSet incoming = iprot.readBitSet(1);
            if(incoming.get(0)) {
                imprintValue.value = iprot.readString();
            }

        }

        @Override
        public final void write(Protocol prot, Codable struct) throws CodecException {
            ImprintValue imprintValue = (ImprintValue)struct;
            TupleProtocol oprot = (TupleProtocol)prot;
            // ts and guid are written unconditionally, and value only when non-null; read consumes
            // exactly this sequence.
            oprot.writeI64(imprintValue.ts);
            oprot.writeString(imprintValue.guid);
            BitSet optionals = new BitSet();
            if(imprintValue.value != null) {
                optionals.set(0);
            }

            oprot.writeBitSet(optionals, 1);
            if(imprintValue.value != null) {
                oprot.writeString(imprintValue.value);
            }

        }

        TupleScheme(byte b) {
            this();
        }
    }

    static final class TupleSchemeFactory implements SchemeFactory {
        private TupleSchemeFactory() {
        }

        @Override
        public final Scheme getScheme() {
            return new TupleScheme((byte)0);
        }

        TupleSchemeFactory(byte b) {
            this();
        }
    }

    static final class StandardScheme extends app.ui.StandardScheme {
        private StandardScheme() {
        }

        @Override
        public final void read(Protocol iprot, Codable struct) throws CodecException {
            ImprintValue structx = (ImprintValue)struct;
            iprot.readStructBegin();

            while(true) {
                FieldDesc schemeField = iprot.readFieldBegin();
                // A type code of 0 marks the end of the fields; the struct end is consumed before
                // the ts and guid checks, so a missing field is reported only after the whole
                // struct has been read.
                if(schemeField.type == 0) {
                    iprot.readStructEnd();
                    // Fails when no field with id 2 and type 10 arrived, even though ts still
                    // holds a number.
                    if(!AppConfig.isBitSet(structx.issetBitfield, 0)) {
                        throw new ValidationException("Required field \'ts\' was not found in serialized data! Struct: " + structx.toString());
                    }

                    structx.validate();
                    return;
                }

                // An unknown id, or a known id with an unexpected type code, goes to ProtocolUtil.skip and
                // is not stored, so the field keeps its earlier value. Type code 11 goes with the
                // String fields and 10 with the long.
                switch(schemeField.id) {
                    case 1:
                        if(schemeField.type == 11) {
                            structx.value = iprot.readString();
                        } else {
                            ProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 2:
                        if(schemeField.type == 10) {
                            structx.ts = iprot.readI64();
                            structx.issetBitfield = AppConfig.setBit(structx.issetBitfield, 0);
                        } else {
                            ProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 3:
                        if(schemeField.type == 11) {
                            structx.guid = iprot.readString();
                        } else {
                            ProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    default:
                        ProtocolUtil.skip(iprot, schemeField.type);
                }
            }
        }

        @Override
        public final void write(Protocol oprot, Codable struct) throws CodecException {
            ImprintValue structx = (ImprintValue)struct;
            // validate runs before anything is written, so a null guid throws before
            // writeStructBegin and leaves the output untouched.
            structx.validate();
            oprot.writeStructBegin();
            // value is optional and is left out entirely when null, which read tolerates because
            // id 1 is never required.
            if(structx.value != null && structx.value != null) {
                oprot.writeFieldBegin(ImprintValue.VALUE_FIELD_DESC);
                oprot.writeString(structx.value);
            }

            // ts is always emitted, so decoding this output sets bit 0 in StandardScheme.read.
            oprot.writeFieldBegin(ImprintValue.TS_FIELD_DESC);
            oprot.writeI64(structx.ts);
            if(structx.guid != null) {
                oprot.writeFieldBegin(ImprintValue.GUID_FIELD_DESC);
                oprot.writeString(structx.guid);
            }

            // The stop field is what ends the loop in StandardScheme.read; without it the reader
            // would keep reading field headers.
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

        StandardScheme(byte b) {
            this();
        }
    }

    static final class StandardSchemeFactory implements SchemeFactory {
        private StandardSchemeFactory() {
        }

        @Override
        public final Scheme getScheme() {
            // Returns a new StandardScheme per call, as TupleSchemeFactory does, so scheme
            // instances are not shared between calls.
            return new StandardScheme((byte)0);
        }

        StandardSchemeFactory(byte b) {
            this();
        }
    }
}
