/*
 * Holds one of two values, tagged by setField, and reads or writes itself through scheme objects
 * chosen by the protocol's getScheme class. The standard scheme writes a one-field struct ending
 * in a stop byte; the tuple scheme writes only the field id and the raw value. Both refuse to
 * write an unset union, and both read paths go through readValue, which sets the tag via
 * setStringValue or setLongValue.
 */
package app.ui;

/**
 * An event property: a union of {1 string_value: string, 2 long_value: i64}. Its schemes are in
 * SchemeRegistry.
 */
public class PropertyValue implements Codable<PropertyValue, Typed> {
    private static final FieldDesc STRING_FIELD_DESC = new FieldDesc("string_value", (byte) 11, (short) 1);
    private static final FieldDesc LONG_FIELD_DESC = new FieldDesc("long_value", (byte) 10, (short) 2);
    /**
     * 0 means unset, 1 string_value, 2 long_value; value holds a String or a boxed Long to match.
     */
    short setField;
    Object value;

    public void setStringValue(String value) {
        this.setField = 1;
        this.value = value;
    }

    public void setLongValue(long value) {
        this.setField = 2;
        this.value = value;
    }

    public boolean isSet() {
        return setField != 0;
    }

    /**
     * Protocol.getScheme always returns StandardScheme.class, so with a plain Protocol the struct
     * form is used.
     */
    @Override
    public final void read(Protocol iprot) throws CodecException {
        ((SchemeFactory) SchemeRegistry.schemeFactories.get(iprot.getScheme())).getScheme().read(iprot, this);
    }

    @Override
    public final void write(Protocol oprot) throws CodecException {
        ((SchemeFactory) SchemeRegistry.schemeFactories.get(oprot.getScheme())).getScheme().write(oprot, this);
    }

    @Override
    public String toString() {
        return "PropertyValue(" + (setField == 1 ? "string_value:" : "long_value:") + value + ")";
    }

    /** Reads the value of field id from either encoding; an unknown id leaves the union unset. */
    private void readValue(Protocol iprot, short id, byte type) throws CodecException {
        // Both id and wire type must match: a field 1 sent as i64 is skipped, not converted.
        if (id == 1 && type == 11) {
            setStringValue(iprot.readString());
        } else if (id == 2 && type == 10) {
            setLongValue(iprot.readI64());
        } else {
            ProtocolUtil.skip(iprot, type);
        }
    }

    private void writeValue(Protocol oprot) throws CodecException {
        // Called only after the isSet check in both schemes, so here any tag but 1 means the long.
        if (setField == 1) {
            oprot.writeString((String) value);
        } else {
            oprot.writeI64((Long) value);
        }
    }

    static final class UnionStandardScheme extends StandardScheme {
        @Override
        public void read(Protocol iprot, Codable struct) throws CodecException {
            PropertyValue union = (PropertyValue) struct;
            // Resetting first makes a struct with no known field come back unset; if several known
            // fields arrive, the last one read wins.
            union.setField = 0;
            union.value = null;
            iprot.readStructBegin();
            for (FieldDesc field = iprot.readFieldBegin(); field.type != 0; field = iprot.readFieldBegin()) {
                union.readValue(iprot, field.id, field.type);
            }
            iprot.readStructEnd();
        }

        @Override
        public void write(Protocol oprot, Codable struct) throws CodecException {
            PropertyValue union = (PropertyValue) struct;
            if (!union.isSet()) {
                throw new ValidationException("Cannot write a PropertyValue with no set value!");
            }
            oprot.writeStructBegin();
            // writeStructBegin has reset lastId to 0, so ids 1 and 2 fit the one-byte short field
            // header.
            oprot.writeFieldBegin(union.setField == 1 ? STRING_FIELD_DESC : LONG_FIELD_DESC);
            union.writeValue(oprot);
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /** Tuple form: the set field's id as i16, then its value. */
    static final class UnionTupleScheme extends TupleScheme {
        @Override
        public void read(Protocol iprot, Codable struct) throws CodecException {
            PropertyValue union = (PropertyValue) struct;
            short id = iprot.readI16();
            // The wire type is implied by the id: any id but 1 is read as an i64, so an unknown id
            // such as 3 consumes an i64 and leaves the union as it was.
            union.readValue(iprot, id, id == 1 ? (byte) 11 : (byte) 10);
        }

        @Override
        public void write(Protocol oprot, Codable struct) throws CodecException {
            PropertyValue union = (PropertyValue) struct;
            if (!union.isSet()) {
                throw new ValidationException("Cannot write a PropertyValue with no set value!");
            }
            // No struct framing or stop byte, so the reader must already know a PropertyValue
            // tuple comes next.
            oprot.writeI16(union.setField);
            union.writeValue(oprot);
        }
    }
}
