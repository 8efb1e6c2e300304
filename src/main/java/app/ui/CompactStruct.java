/*
 * Base for records that code themselves as one struct through a Protocol. Subclasses supply
 * writeFields and readField; the final write and read wrap those calls in the struct framing, so
 * every subclass gets the same begin, stop and end order. The static writeList and readList
 * helpers let a subclass code a list field whose elements are themselves Codable records, with
 * readList building each element from the factory it is given.
 */
package app.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * A record coded as one struct: write brackets writeFields with the struct's begin, stop and end;
 * read hands each field to readField and skips the fields it does not take.
 */
public abstract class CompactStruct<T extends Codable<?, ?>> implements Codable<T, Typed> {
    protected abstract void writeFields(Protocol oprot) throws CodecException;

    /** Reads the field and returns true, or returns false to have it skipped. */
    protected abstract boolean readField(Protocol iprot, FieldDesc field) throws CodecException;

    @Override
    public final void write(Protocol oprot) throws CodecException {
        oprot.writeStructBegin();
        writeFields(oprot);
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public final void read(Protocol iprot) throws CodecException {
        iprot.readStructBegin();
        // The loop ends on a header of type 0; a field that readField declines is skipped by its
        // type, so unknown or mistyped fields do not stop the read.
        for (FieldDesc field = iprot.readFieldBegin(); field.type != 0; field = iprot.readFieldBegin()) {
            if (!readField(iprot, field)) {
                ProtocolUtil.skip(iprot, field.type);
            }
        }
        iprot.readStructEnd();
    }

    /** Writes a non-null list of records as a list of structs. */
    static void writeList(Protocol oprot, FieldDesc field, List list) throws CodecException {
        // A null list writes nothing, not even the field header, so the field is absent from the
        // output rather than written as an empty list.
        if (list == null) {
            return;
        }
        oprot.writeFieldBegin(field);
        // Every list is written with element type 12, so each item must be a record that writes
        // itself as a struct.
        oprot.writeListBegin((byte) 12, list.size());
        for (Object item : list) {
            ((Codable) item).write(oprot);
        }
    }

    static ArrayList readList(Protocol iprot, Supplier<? extends Codable> factory) throws CodecException {
        MapHeader header = iprot.readListBegin();
        ArrayList list = new ArrayList(header.size);
        for (int i = 0; i < header.size; i++) {
            // The element type comes from the header and is checked for each element: if it is not
            // 12, every element is skipped and an empty list is returned, e.g. a header of size 3
            // with another type gives three skips and size 0.
            if (header.keyType != 12) {
                ProtocolUtil.skip(iprot, header.keyType);
                continue;
            }
            // Each element is a fresh object from the factory, which then reads itself from the
            // protocol in place.
            Codable item = factory.get();
            item.read(iprot);
            list.add(item);
        }
        return list;
    }
}
