/*
 * Holds four optional user fields (gender, age, id and source) and encodes or decodes them in one
 * of two schemes, picked by the class the protocol reports from getScheme(). The standard scheme
 * writes a tagged header for each present field and reads headers until a stop marker, skipping
 * unknown ids. The tuple scheme writes a four-bit presence set and then the present values in a
 * fixed order. The reference fields count as present when non-null, while age is tracked by bit 0
 * of issetBitfield, which the shown code sets only in the two read paths. The static block
 * registers the scheme factories and the per-field metadata once, when the class loads.
 */
package app.ui;

import java.io.Serializable;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;


public class UserInfo implements Serializable, Cloneable, Codable<UserInfo, UserInfo.Fields> {
    /**
     * Each descriptor pairs a field name with a type code and a field id, and ids 1 to 4 match the
     * Fields constants and the read switch cases.
     */
    private static final StructDesc structDesc = new StructDesc("UserInfo");
    private static final FieldDesc genderFieldDesc = new FieldDesc("gender",(byte) 8,(short) 1);
    private static final FieldDesc ageFieldDesc = new FieldDesc("age",(byte) 8,(short) 2);
    private static final FieldDesc idFieldDesc = new FieldDesc("id",(byte) 11,(short) 3);
    private static final FieldDesc sourceFieldDesc = new FieldDesc("source",(byte) 11,(short) 4);
    /**
     * Raw map from scheme class to its factory, filled once in the static block and only read
     * afterwards.
     */
    static final HashMap schemeFactories = new HashMap();
    private static Map<Fields, FieldMetaData> metaDataMap;
        /**
         * A primitive has no null, so the write methods and toString test bit 0 of issetBitfield
         * for presence, not the value of age.
         */
        public int age;
        public Gender gender;
        public String id;
        public String source;
        /**
         * Field constants in field-id order, filled by the constructor.
         */
        private Fields[] allFields;


        // bit 0 marks whether age has been set
        byte issetBitfield = 0;
        /**
         * A new instance has no field present: the references are null and issetBitfield is 0.
         */
        public UserInfo() {
            allFields = new Fields[]{Fields.GENDER, Fields.AGE, Fields.ID, Fields.SOURCE};
        }

        static {
            // The scheme factories are keyed by scheme class. The read and write methods look up
            // p.getScheme() here, so a class not in this map yields null and then a
            // NullPointerException.
            schemeFactories.put(StandardScheme.class,
                new StandardSchemeFactory((byte) 0));
            schemeFactories.put(TupleScheme.class,
                new TupleSchemeFactory((byte) 0));
            // The EnumMap keeps its entries in Fields declaration order, whatever order the puts
            // use.
            Map tempMap = new EnumMap(Fields.class);
            tempMap.put(Fields.GENDER,
                new FieldMetaData("gender", (byte) 2,
                    new EnumMetaData(Gender.class)));
            tempMap.put(Fields.AGE,
                new FieldMetaData("age", (byte) 2,
                    new FieldValueMetaData((byte) 8)));
            tempMap.put(Fields.ID,
                new FieldMetaData("id", (byte) 2,
                    new FieldValueMetaData((byte) 11)));
            tempMap.put(Fields.SOURCE,
                new FieldMetaData("source", (byte) 2,
                    new FieldValueMetaData((byte) 11)));
            // The map is read-only once built and is registered with FieldMetaData under this class.
            metaDataMap = Collections.unmodifiableMap(tempMap);
            FieldMetaData.addStructMetaDataMap(app.ui.UserInfo.class,
                metaDataMap);
        }

        @Override
        public final void read(Protocol p) throws CodecException {
            ((SchemeFactory) schemeFactories.get(p.getScheme())).getScheme().read(p, this);
        }
        
        @Override
        public final void write(Protocol p) throws CodecException {
            ((SchemeFactory) schemeFactories.get(p.getScheme())).getScheme().write(p, this);
        }
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder("UserInfo(");
            boolean first = true;
            if ((this.gender == null) ? false : true) {
                sb.append("gender:");
                if (this.gender == null) {
                    sb.append("null");
                } else {
                    sb.append(this.gender);
                }
                first = false;
            }
            if (AppConfig.isBitSet(this.issetBitfield, 0)) {
                if (!first) sb.append(", ");
                sb.append("age:");
                sb.append(this.age);
                first = false;
            }
            if ((this.id == null) ? false : true) {
                if (!first) sb.append(", ");
                sb.append("id:");
                if (this.id == null) {
                    sb.append("null");
                } else {
                    sb.append(this.id);
                }
                first = false;
            }
            // Source is the last field, so first does not need updating after it.
            if ((this.source == null) ? false : true) {
                if (!first) sb.append(", ");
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
        
        static final class StandardSchemeFactory implements SchemeFactory {
            private StandardSchemeFactory() {
            }

            @Override
            public Scheme getScheme() {
                // Returns a new scheme object on every call, so no decoding state is shared
                // between calls.
                return new UserInfo.StandardSchemeImpl((byte) 0);
            }

            /**
             * The byte argument is ignored and only reaches the private constructor.
             */
            StandardSchemeFactory(byte b) {this();}
        }
        static final class StandardSchemeImpl extends StandardScheme {
            private StandardSchemeImpl() {
            }

            StandardSchemeImpl(byte b) {this();}

            @Override
            public final void read(Protocol iprot, Codable struct) throws CodecException {
                UserInfo struct2 = (UserInfo) struct;
                iprot.readStructBegin();
                while (true) {
                    FieldDesc field = iprot.readFieldBegin();
                    // A type of 0 ends the field list, so the struct end is read and decoding
                    // stops here.
                    if (field.type == (byte) 0) {
                        iprot.readStructEnd();
                        return;
                    }
                    switch (field.id) {
                        case (short) 1:
                            if (field.type != (byte) 8) {
                                ProtocolUtil.skip(iprot, field.type);
                                break;
                            }
                            // The wire carries the gender's int value, the same one write takes
                            // from gender.value.
                            struct2.gender = Gender.findByValue(iprot.readI32());
                            break;
                            
                        case (short) 2:
                            if (field.type != (byte) 8) {
                                ProtocolUtil.skip(iprot, field.type);
                                break;
                            }
                            struct2.age = iprot.readI32();
                            // Marks age as present so that a later write or toString includes it.
                            struct2.issetBitfield = AppConfig.setBit(struct2.issetBitfield, 0);
                            break;

                        case (short) 3:
                            if (field.type != (byte) 11) {
                                ProtocolUtil.skip(iprot, field.type);
                                break;
                            }
                            struct2.id = iprot.readString();
                            break;

                        case (short) 4:
                            if (field.type != (byte) 11) {
                                ProtocolUtil.skip(iprot, field.type);
                                break;
                            }
                            struct2.source = iprot.readString();
                            break;
                        // Unknown ids are skipped by their declared type, so input with extra
                        // fields still decodes.
                        default:
                            ProtocolUtil.skip(iprot, field.type);
                            break;
                    }
                }
            }

            @Override
            public final void write(Protocol oprot, Codable struct) throws CodecException {
                UserInfo struct2 = (UserInfo) struct;
                StructDesc desc = UserInfo.structDesc;
                oprot.writeStructBegin();
                if (struct2.gender != null && (struct2.gender == null ? false : true)) {
                    oprot.writeFieldBegin(UserInfo.genderFieldDesc);
                    oprot.writeI32(struct2.gender.value);
                }
                if (AppConfig.isBitSet(struct2.issetBitfield, 0)) {
                    oprot.writeFieldBegin(UserInfo.ageFieldDesc);
                    oprot.writeI32(struct2.age);
                }
                if (struct2.id != null && (struct2.id == null ? false : true)) {
                    oprot.writeFieldBegin(UserInfo.idFieldDesc);
                    oprot.writeString(struct2.id);
                }
                if (struct2.source != null && (struct2.source == null ? false : true)) {
                    oprot.writeFieldBegin(UserInfo.sourceFieldDesc);
                    oprot.writeString(struct2.source);
                }
                // Without this stop field, read would keep reading headers past the end of this
                // struct.
                oprot.writeFieldStop();
                oprot.writeStructEnd();
            }
        }
        static final class TupleSchemeFactory implements SchemeFactory {
            private TupleSchemeFactory() {
            }

            @Override
            public Scheme getScheme() {
                return new app.ui.UserInfo.TupleSchemeImpl((byte) 0);
            }

            TupleSchemeFactory(byte b) {this();}
        }
        static final class TupleSchemeImpl extends TupleScheme {
            private TupleSchemeImpl() {
            }

            TupleSchemeImpl(byte b) {this();}

            @Override
            public final void read(Protocol prot, Codable struct) throws CodecException {
                UserInfo struct2 = (UserInfo) struct;
                // The cast needs a TupleProtocol; any other Protocol throws ClassCastException
                // here.
                TupleProtocol iprot = (TupleProtocol) prot;
                // Four bits, one per field, in id order: bit 0 gender, 1 age, 2 id, 3 source.
                BitSet incoming = iprot.readBitSet(4);
                if (incoming.get(0)) {
                    struct2.gender = Gender.findByValue(iprot.readI32());
                }
                if (incoming.get(1)) {
                    struct2.age = iprot.readI32();
                    struct2.issetBitfield = AppConfig.setBit(struct2.issetBitfield, 0);
                }
                if (incoming.get(2)) {
                    struct2.id = iprot.readString();
                }
                if (incoming.get(3)) {
                    struct2.source = iprot.readString();
                }
            }

            @Override
            public final void write(Protocol prot, Codable struct) throws CodecException {
                UserInfo struct2 = (UserInfo) struct;
                TupleProtocol oprot = (TupleProtocol) prot;
                BitSet optionals = new BitSet();
                if (struct2.gender != null && (struct2.gender == null ? false : true)) {
                    optionals.set(0);
                }
                if (AppConfig.isBitSet(struct2.issetBitfield, 0)) {
                    optionals.set(1);
                }
                if (struct2.id != null && (struct2.id == null ? false : true)) {
                    optionals.set(2);
                }
                if (struct2.source != null && (struct2.source == null ? false : true)) {
                    optionals.set(3);
                }
                // The width of 4 must equal the width that read passes to readBitSet.
                oprot.writeBitSet(optionals, 4);
                if (struct2.gender != null && (struct2.gender == null ? false : true)) {
                    oprot.writeI32(struct2.gender.value);
                }
                if (AppConfig.isBitSet(struct2.issetBitfield, 0)) {
                    oprot.writeI32(struct2.age);
                }
                if (struct2.id != null && (struct2.id == null ? false : true)) {
                    oprot.writeString(struct2.id);
                }
                if (struct2.source != null && (struct2.source == null ? false : true)) {
                    oprot.writeString(struct2.source);
                }
            }
        }

        /**
         * Ties each field to its wire id and its name, the same pairs used by the descriptors and
         * metadata above.
         */
        public enum Fields implements Typed {
            GENDER((short) 1, "gender"),
            AGE((short) 2, "age"),
            ID((short) 3, "id"),
            SOURCE((short) 4, "source");

            /**
             * Raw map from field name to constant, filled once by the static block below.
             */
            private static final HashMap byName = new HashMap();

            static {
                for (Fields field : EnumSet.allOf(Fields.class)) {
                    byName.put(field.fieldName, field);
                }
            }
            /**
             * Holds the wire field id that getFieldId returns, 1 to 4 in declaration order.
             */
            private final short thriftId;

            private final String fieldName;


            private Fields(short thriftId, String fieldName) {
                this.thriftId = thriftId;
                this.fieldName = fieldName;
            }

            @Override
            public final short getFieldId() {
                return this.thriftId;
            }

        }
}
