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
import app.ui.gU;
import app.ui.gV;
import app.ui.hb;
import app.ui.he;
import app.ui.hf;
import app.ui.hi;
import app.ui.hk;
import app.ui.hl;
import app.ui.hm;
import app.ui.hn;
import app.ui.ho;
import app.ui.hp;

public class ImprintValue implements Serializable, Cloneable, gL<ImprintValue, ImprintValue.Fields> {
    private static final hk STRUCT_DESC = new hk("ImprintValue");
    private static final hb VALUE_FIELD_DESC = new hb("value", (byte)11, (short)1);
    private static final hb TS_FIELD_DESC = new hb("ts", (byte)10, (short)2);
    private static final hb GUID_FIELD_DESC = new hb("guid", (byte)11, (short)3);
    /**
     * The map is keyed by scheme class. If final_() returns a class that is not registered, get
     * yields null and the call throws a NullPointerException.
     */
    static final HashMap schemes = new HashMap();
    public String value;
    public long ts;
    public String guid;
    // bit 0 records whether ts has been set
    byte issetBitfield = 0;
    private Fields[] optionals = {Fields.VALUE};
    /**
     * The field identifiers of this struct.
     */
    public enum Fields implements gQ {
        VALUE((short)1, "value"),
        TS((short)2, "ts"),
        GUID((short)3, "guid");

        private static final HashMap byName = new HashMap();
        private final short thriftId;
        private final String fieldName;

        private Fields(final short thriftId, String fieldName) {
            this.thriftId = thriftId;
            this.fieldName = fieldName;
        }

        @Override
        public final short do__2() {
            return this.thriftId;
        }

        static {
            Fields[] arr$ = EnumSet.allOf(Fields.class).toArray(new Fields[0]);
            int len$ = arr$.length;

            for(int i$ = 0; i$ < len$; ++i$) {
                Fields field = arr$[i$];
                byName.put(field.fieldName, field);
            }

        }
    }


    @Override
    public final void do__2(he iprot) throws gP {
        ((hn)schemes.get(iprot.final_())).do__2().do__2(iprot, this);
    }

    @Override
    public final void if_(he oprot) throws gP {
        ((hn)schemes.get(oprot.final_())).do__2().if_(oprot, this);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("ImprintValue(");
        boolean first = true;
        // When value is null it is left out entirely, while ts and guid are always printed.
        if((this.value != null)!= false) {
            sb.append("value:");
            if(this.value == null) {
                sb.append("null");
            } else {
                sb.append(this.value);
            }

            first = false;
        }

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

    public final void validate() throws hf {
        if(this.guid == null) {
            throw new hf("Required field \'guid\' was not present! Struct: " + this.toString());
        }
    }

    static {
        schemes.put(ho.class, new StandardSchemeFactory((byte)0));
        schemes.put(hp.class, new TupleSchemeFactory((byte)0));
        Map codecMetaDataMap = new EnumMap(Fields.class);
        // The second argument is 2 for the optional value and 1 for the required ts and guid.
        codecMetaDataMap.put(Fields.VALUE, new gU("value", (byte)2, new gV((byte)11)));
        codecMetaDataMap.put(Fields.TS, new gU("ts", (byte)1, new gV((byte)10)));
        codecMetaDataMap.put(Fields.GUID, new gU("guid", (byte)1, new gV((byte)11)));
        metaDataMap = Collections.unmodifiableMap(codecMetaDataMap);
        gU.do__2(ImprintValue.class, ImprintValue.metaDataMap);
    }

    /**
     * This field is assigned in the static block above. Adding an initializer here would overwrite
     * that map, because static initializers run in text order.
     */
    private static Map<Fields, gU> metaDataMap;

    static final class TupleScheme extends hp {
        private TupleScheme() {
        }

        @Override
        public final void do__2(he prot, gL struct) throws gP {
            ImprintValue imprintValue = (ImprintValue)struct;
            hl iprot = (hl)prot;
            imprintValue.ts = iprot.void_();
            // ts is always present in the tuple form, so bit 0 is marked as soon as it is read.
            imprintValue.issetBitfield = dM.if_(imprintValue.issetBitfield, 0);
            imprintValue.guid = iprot.catch_();
            // The tuple form has no field headers, so the read order must match the write order in
            // if_ exactly: ts, then guid, then a one-bit set, then value only if bit 0 is set.
            BitSet incoming = iprot.if__2(1);
            if(incoming.get(0)) {
                imprintValue.value = iprot.catch_();
            }

        }

        @Override
        public final void if_(he prot, gL structx) throws gP {
            ImprintValue structx1 = (ImprintValue)structx;
            hl oprot = (hl)prot;
            oprot.do__10(structx1.ts);
            oprot.do__12(structx1.guid);
            // Bit 0 means value follows. For example, value "x" gives a set with bit 0 on, written
            // one bit wide and followed by "x"; a null value gives an empty set and nothing after
            // it.
            BitSet optionals = new BitSet();
            if(structx1.value != null) {
                optionals.set(0);
            }

            oprot.do__13(optionals, 1);
            if(structx1.value != null) {
                oprot.do__12(structx1.value);
            }

        }

        TupleScheme(byte x$0) {
            this();
        }
    }

    static final class TupleSchemeFactory implements hn {
        private TupleSchemeFactory() {
        }

        @Override
        public final hm do__2() {
            return new TupleScheme((byte)0);
        }

        TupleSchemeFactory(byte x0) {
            this();
        }
    }

    static final class StandardScheme extends ho {
        private StandardScheme() {
        }

        @Override
        public final void do__2(he iprot, gL struct) throws gP {
            ImprintValue structx = (ImprintValue)struct;
            iprot.int_();

            while(true) {
                hb schemeField = iprot.try_();
                // A field of type 0 ends the struct. The required checks run only here, after
                // every field has been read.
                if(schemeField.if_ == 0) {
                    iprot.new_();
                    // ts is a primitive, so absence cannot show as null; bit 0 of issetBitfield is
                    // the only record that it arrived.
                    if(!dM.do__2(structx.issetBitfield, 0)) {
                        throw new hf("Required field \'ts\' was not found in serialized data! Struct: " + structx.toString());
                    }

                    structx.validate();
                    return;
                }

                // An unknown id, or a known id with an unexpected type code, goes to hi.do__2 and
                // is not stored, so the field keeps its earlier value. Type code 11 goes with the
                // String fields and 10 with the long.
                switch(schemeField.for_) {
                    case 1:
                        if(schemeField.if_ == 11) {
                            structx.value = iprot.catch_();
                        } else {
                            hi.do__2(iprot, schemeField.if_);
                        }
                        break;
                    case 2:
                        if(schemeField.if_ == 10) {
                            structx.ts = iprot.void_();
                            structx.issetBitfield = dM.if_(structx.issetBitfield, 0);
                        } else {
                            hi.do__2(iprot, schemeField.if_);
                        }
                        break;
                    case 3:
                        if(schemeField.if_ == 11) {
                            structx.guid = iprot.catch_();
                        } else {
                            hi.do__2(iprot, schemeField.if_);
                        }
                        break;
                    default:
                        hi.do__2(iprot, schemeField.if_);
                }
            }
        }

        @Override
        public final void if_(he oprot, gL struct) throws gP {
            ImprintValue structx = (ImprintValue)struct;
            // validate runs before anything is written, so a null guid throws before any output
            // begins.
            structx.validate();
            hk STRUCT_DESC = ImprintValue.STRUCT_DESC;
            oprot.do__3();
            // value is optional and is left out when null. ts is always written, even if it was
            // never set.
            if(structx.value != null && structx.value != null) {
                oprot.do__4(ImprintValue.VALUE_FIELD_DESC);
                oprot.do__12(structx.value);
            }

            oprot.do__4(ImprintValue.TS_FIELD_DESC);
            oprot.do__10(structx.ts);
            if(structx.guid != null) {
                oprot.do__4(ImprintValue.GUID_FIELD_DESC);
                oprot.do__12(structx.guid);
            }

            oprot.for_();
            oprot.if_();
        }

        StandardScheme(byte x0) {
            this();
        }
    }

    static final class StandardSchemeFactory implements hn {
        private StandardSchemeFactory() {
        }

        @Override
        public final hm do__2() {
            return new StandardScheme((byte)0);
        }

        StandardSchemeFactory(byte x0) {
            this();
        }
    }
}
