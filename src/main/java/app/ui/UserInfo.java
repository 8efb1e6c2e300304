package app.ui;

import java.io.Serializable;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import app.ui.dM;
import app.ui.gL;
import app.ui.gP;
import app.ui.gQ;
import app.ui.gT;
import app.ui.gU;
import app.ui.gV;
import app.ui.hb;
import app.ui.he;
import app.ui.hi;
import app.ui.hk;
import app.ui.hl;
import app.ui.hm;
import app.ui.hn;
import app.ui.ho;
import app.ui.hp;

public class UserInfo implements Serializable, Cloneable, gL<UserInfo, UserInfo.Fields> {
    private static final hk structDesc = new hk("UserInfo");
    /**
     * Each descriptor holds the name, wire type code and field id. The writer emits these headers,
     * and the reader checks incoming headers against the same id and type pairs.
     */
    private static final hb genderFieldDesc = new hb("gender",(byte) 8,(short) 1);
    private static final hb ageFieldDesc = new hb("age",(byte) 8,(short) 2);
    private static final hb idFieldDesc = new hb("id",(byte) 11,(short) 3);
    private static final hb sourceFieldDesc = new hb("source",(byte) 11,(short) 4);
    static final HashMap schemeFactories = new HashMap();
    private static Map<Fields, gU> metaDataMap;
        public int age;
        public Gender gender;
        public String id;
        public String source;
        private Fields[] allFields;


        // bit 0 marks whether age has been set
        byte issetBitfield = 0;
        public UserInfo() {
            // The array order follows the field ids 1 to 4.
            allFields = new Fields[]{Fields.GENDER, Fields.AGE, Fields.ID, Fields.SOURCE};
        }

        static {
            // The scheme factories are keyed by scheme class. The read and write methods look up
            // p.final_() here, so a class not in this map yields null and then a
            // NullPointerException.
            schemeFactories.put(ho.class,
                new StandardSchemeFactory((byte) 0));
            schemeFactories.put(hp.class,
                new TupleSchemeFactory((byte) 0));
            Map tempMap = new EnumMap(Fields.class);
            tempMap.put(Fields.GENDER,
                new gU("gender", (byte) 2,
                    new gT(Gender.class)));
            tempMap.put(Fields.AGE,
                new gU("age", (byte) 2,
                    new gV((byte) 8)));
            tempMap.put(Fields.ID,
                new gU("id", (byte) 2,
                    new gV((byte) 11)));
            tempMap.put(Fields.SOURCE,
                new gU("source", (byte) 2,
                    new gV((byte) 11)));
            // The map is read-only once built and is registered with gU under this class.
            metaDataMap = Collections.unmodifiableMap(tempMap);
            gU.do__2(app.ui.UserInfo.class,
                metaDataMap);
        }

        /**
         * Reads into this object using the scheme chosen by the protocol.
         */
        @Override
        public final void do__2(he p) throws gP {
            ((hn) schemeFactories.get(p.final_())).do__2().do__2(p, this);
        }
        
        /**
         * Writes this object using the scheme chosen by the protocol.
         */
        @Override
        public final void if_(he p) throws gP {
            ((hn) schemeFactories.get(p.final_())).do__2().if_(p, this);
        }
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder("UserInfo(");
            boolean first = true;
            // Only non-null or set fields are printed. An empty object prints "UserInfo()", and
            // age 30 with id "a" prints "UserInfo(age:30, id:a)".
            if ((this.gender == null) ? false : true) {
                sb.append("gender:");
                if (this.gender == null) {
                    sb.append("null");
                } else {
                    sb.append(this.gender);
                }
                first = false;
            }
            // An int cannot be null, so bit 0 decides whether age is present. An unset age of 0 is
            // left out.
            if (dM.do__2(this.issetBitfield, 0)) {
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
        
        static final class StandardSchemeFactory implements hn {
            private StandardSchemeFactory() {
            }

            @Override
            public hm do__2() {
                return new UserInfo.StandardSchemeImpl((byte) 0);
            }

            StandardSchemeFactory(byte b) {this();}
        }
        static final class StandardSchemeImpl extends ho {
            private StandardSchemeImpl() {
            }

            StandardSchemeImpl(byte b) {this();}

            /**
             * Reads field headers until one has type code 0. A known id with the wrong type, or an
             * unknown id, is skipped rather than failing. Fields not in the input keep their
             * current values, because nothing is reset first.
             */
            @Override
            public final void do__2(he iprot, gL struct) throws gP {
                UserInfo struct2 = (UserInfo) struct;
                iprot.int_();
                while (true) {
                    hb field = iprot.try_();
                    if (field.if_ == (byte) 0) {
                        iprot.new_();
                        return;
                    }
                    switch (field.for_) {
                        case (short) 1:
                            if (field.if_ != (byte) 8) {
                                hi.do__2(iprot, field.if_);
                                break;
                            }
                            struct2.gender = Gender.findByValue(iprot.this_());
                            break;
                            
                        case (short) 2:
                            if (field.if_ != (byte) 8) {
                                hi.do__2(iprot, field.if_);
                                break;
                            }
                            struct2.age = iprot.this_();
                            // Marking age as set makes it written back and printed.
                            struct2.issetBitfield = dM.if_(struct2.issetBitfield, 0);
                            break;

                        case (short) 3:
                            if (field.if_ != (byte) 11) {
                                hi.do__2(iprot, field.if_);
                                break;
                            }
                            struct2.id = iprot.catch_();
                            break;

                        case (short) 4:
                            if (field.if_ != (byte) 11) {
                                hi.do__2(iprot, field.if_);
                                break;
                            }
                            struct2.source = iprot.catch_();
                            break;
                        default:
                            hi.do__2(iprot, field.if_);
                            break;
                    }
                }
            }

            /**
             * Writes only present fields, in id order, each preceded by its descriptor header.
             */
            @Override
            public final void if_(he oprot, gL struct) throws gP {
                UserInfo struct2 = (UserInfo) struct;
                hk desc = UserInfo.structDesc;
                oprot.do__3();
                if (struct2.gender != null && (struct2.gender == null ? false : true)) {
                    oprot.do__4(UserInfo.genderFieldDesc);
                    // Gender is written as its value number, not its ordinal.
                    oprot.do__9(struct2.gender.value);
                }
                if (dM.do__2(struct2.issetBitfield, 0)) {
                    oprot.do__4(UserInfo.ageFieldDesc);
                    oprot.do__9(struct2.age);
                }
                if (struct2.id != null && (struct2.id == null ? false : true)) {
                    oprot.do__4(UserInfo.idFieldDesc);
                    oprot.do__12(struct2.id);
                }
                if (struct2.source != null && (struct2.source == null ? false : true)) {
                    oprot.do__4(UserInfo.sourceFieldDesc);
                    oprot.do__12(struct2.source);
                }
                oprot.for_();
                oprot.if_();
            }
        }
        static final class TupleSchemeFactory implements hn {
            private TupleSchemeFactory() {
            }

            @Override
            public hm do__2() {
                return new app.ui.UserInfo.TupleSchemeImpl((byte) 0);
            }

            TupleSchemeFactory(byte b) {this();}
        }
        static final class TupleSchemeImpl extends hp {
            private TupleSchemeImpl() {
            }

            TupleSchemeImpl(byte b) {this();}

            /**
             * There are no field headers here: a 4-bit presence set comes first, then the values
             * in fixed id order. Both sides must agree on that order and count, and unknown fields
             * cannot be skipped.
             */
            @Override
            public final void do__2(he prot, gL struct) throws gP {
                UserInfo struct2 = (UserInfo) struct;
                hl iprot = (hl) prot;
                BitSet incoming = iprot.if__2(4);
                if (incoming.get(0)) {
                    struct2.gender = Gender.findByValue(iprot.this_());
                }
                if (incoming.get(1)) {
                    struct2.age = iprot.this_();
                    struct2.issetBitfield = dM.if_(struct2.issetBitfield, 0);
                }
                if (incoming.get(2)) {
                    struct2.id = iprot.catch_();
                }
                if (incoming.get(3)) {
                    struct2.source = iprot.catch_();
                }
            }

            @Override
            public final void if_(he prot, gL struct) throws gP {
                UserInfo struct2 = (UserInfo) struct;
                hl oprot = (hl) prot;
                // Bit i stands for field id i + 1. For example, gender and id present give bits 0
                // and 2.
                BitSet optionals = new BitSet();
                if (struct2.gender != null && (struct2.gender == null ? false : true)) {
                    optionals.set(0);
                }
                if (dM.do__2(struct2.issetBitfield, 0)) {
                    optionals.set(1);
                }
                if (struct2.id != null && (struct2.id == null ? false : true)) {
                    optionals.set(2);
                }
                if (struct2.source != null && (struct2.source == null ? false : true)) {
                    optionals.set(3);
                }
                // The presence bits must be written before any values, because the reader needs
                // them to know which values follow.
                oprot.do__13(optionals, 4);
                if (struct2.gender != null && (struct2.gender == null ? false : true)) {
                    oprot.do__9(struct2.gender.value);
                }
                if (dM.do__2(struct2.issetBitfield, 0)) {
                    oprot.do__9(struct2.age);
                }
                if (struct2.id != null && (struct2.id == null ? false : true)) {
                    oprot.do__12(struct2.id);
                }
                if (struct2.source != null && (struct2.source == null ? false : true)) {
                    oprot.do__12(struct2.source);
                }
            }
        }

        /**
         * These ids appear on the wire and in the descriptors, so they must not be renumbered.
         */
        public enum Fields implements gQ {
            GENDER((short) 1, "gender"),
            AGE((short) 2, "age"),
            ID((short) 3, "id"),
            SOURCE((short) 4, "source");

            /**
             * Maps a field name to its constant. It is filled once when the class loads.
             */
            private static final HashMap byName = new HashMap();

            static {
                for (Fields field : EnumSet.allOf(Fields.class)) {
                    byName.put(field.fieldName, field);
                }
            }
            private final short thriftId;

            private final String fieldName;


            private Fields(short thriftId, String fieldName) {
                this.thriftId = thriftId;
                this.fieldName = fieldName;
            }

            @Override
            public final short do__2() {
                return this.thriftId;
            }

        }
}
