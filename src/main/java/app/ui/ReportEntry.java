/*
 * Session-start record that is both a queued callback and a compact struct. onPayload appends it
 * to the payload's entries list, creating that list on first use. The read and write methods
 * encode its two fields.
 */
package app.ui;

import java.util.ArrayList;
import java.util.List;

/** The start of a session, queued by SessionManager.onResume: {1 id: string, 2 start_time: i64}. */
public class ReportEntry extends CompactStruct<ReportEntry> implements ReportCallback {
    /**
     * Type 11 marks a string field and 10 a 64-bit integer, matching the checks in readField.
     */
    private static final FieldDesc ID_FIELD_DESC = new FieldDesc("id", (byte) 11, (short) 1);
    private static final FieldDesc START_FIELD_DESC = new FieldDesc("start_time", (byte) 10, (short) 2);
    public String id;
    public long startTime;
    public List tags;

    @Override
    public void onPayload(ReportPayload payload, String sessionId) {
        if (payload.entries == null) {
            payload.entries = new ArrayList();
        }
        payload.entries.add(this);
    }

    @Override
    protected void writeFields(Protocol oprot) throws CodecException {
        // A null id is left out of the output, so readers see only start_time.
        if (id != null) {
            oprot.writeFieldBegin(ID_FIELD_DESC);
            oprot.writeString(id);
        }
        oprot.writeFieldBegin(START_FIELD_DESC);
        oprot.writeI64(startTime);
    }

    @Override
    protected boolean readField(Protocol iprot, FieldDesc field) throws CodecException {
        // A field is read only when both its id and its type match; false hands any other field
        // back to the caller.
        if (field.id == 1 && field.type == 11) {
            id = iprot.readString();
        } else if (field.id == 2 && field.type == 10) {
            startTime = iprot.readI64();
        } else {
            return false;
        }
        return true;
    }
}
