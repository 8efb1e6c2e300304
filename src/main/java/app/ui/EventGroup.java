/*
 * Codes one session's group as a struct with up to three fields: a string key and two lists whose
 * elements are built as EventRecord and ErrorRecord on read. Null fields are left out when
 * written, and fields read back must match on both id and type.
 */
package app.ui;

import java.util.List;

/** The events and errors of one session: {1 key: string, 2 events: list<Event>, 3 errors: list<Error>}. */
public class EventGroup extends CompactStruct<EventGroup> {
    private static final FieldDesc KEY_FIELD_DESC = new FieldDesc("key", (byte) 11, (short) 1);
    private static final FieldDesc EVENTS_FIELD_DESC = new FieldDesc("events", (byte) 15, (short) 2);
    private static final FieldDesc ERRORS_FIELD_DESC = new FieldDesc("errors", (byte) 15, (short) 3);
    public String key;
    public List errors;
    public List events;

    @Override
    protected void writeFields(Protocol oprot) throws CodecException {
        // The key's header is written only together with its value, so a null key leaves field 1
        // out entirely; writeList treats the two lists the same way.
        if (key != null) {
            oprot.writeFieldBegin(KEY_FIELD_DESC);
            oprot.writeString(key);
        }
        writeList(oprot, EVENTS_FIELD_DESC, events);
        writeList(oprot, ERRORS_FIELD_DESC, errors);
    }

    @Override
    protected boolean readField(Protocol iprot, FieldDesc field) throws CodecException {
        // A known id with another type returns false and is skipped by read(), e.g. field 2
        // arriving with type 11 leaves events unchanged.
        if (field.id == 1 && field.type == 11) {
            key = iprot.readString();
        } else if (field.id == 2 && field.type == 15) {
            events = readList(iprot, EventRecord::new);
        } else if (field.id == 3 && field.type == 15) {
            errors = readList(iprot, ErrorRecord::new);
        } else {
            return false;
        }
        return true;
    }
}
