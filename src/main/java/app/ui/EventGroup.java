package app.ui;

import java.util.List;

/** The events and errors of one session: {1 key: string, 2 events: list<Event>, 3 errors: list<Error>}. */
public class EventGroup implements Codable<EventGroup, Typed> {
    private static final FieldDesc KEY_FIELD_DESC = new FieldDesc("key", (byte) 11, (short) 1);
    private static final FieldDesc EVENTS_FIELD_DESC = new FieldDesc("events", (byte) 15, (short) 2);
    private static final FieldDesc ERRORS_FIELD_DESC = new FieldDesc("errors", (byte) 15, (short) 3);
    public String key;
    public List errors;
    public List events;

    @Override
    public void write(Protocol oprot) throws CodecException {
        oprot.writeStructBegin();
        if (key != null) {
            oprot.writeFieldBegin(KEY_FIELD_DESC);
            oprot.writeString(key);
        }
        ReportPayload.writeList(oprot, EVENTS_FIELD_DESC, events);
        ReportPayload.writeList(oprot, ERRORS_FIELD_DESC, errors);
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public void read(Protocol iprot) throws CodecException {
        iprot.readStructBegin();
        for (FieldDesc field = iprot.readFieldBegin(); field.type != 0; field = iprot.readFieldBegin()) {
            if (field.id == 1 && field.type == 11) {
                key = iprot.readString();
            } else if (field.id == 2 && field.type == 15) {
                events = ReportPayload.readList(iprot, EventRecord::new);
            } else if (field.id == 3 && field.type == 15) {
                errors = ReportPayload.readList(iprot, ErrorRecord::new);
            } else {
                ProtocolUtil.skip(iprot, field.type);
            }
        }
        iprot.readStructEnd();
    }
}
