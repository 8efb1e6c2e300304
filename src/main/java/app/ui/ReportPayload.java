/*
 * Report body that extends EventBatch with session entries, an activation time and six session
 * numbers. writeFields emits the lists through the inherited writeList, then the activation time
 * only if it is set, then the numbers in field order from a shared table. readField checks each
 * incoming field against FIELD_TYPES by id and fills the matching member.
 */
package app.ui;

import java.util.List;

/**
 * The report body: {1 entries: list<ReportEntry>, 2 groups: list<EventGroup>, 3 activate_ts: i64,
 * 4 start_time, 5 end_time: i64, 6 count: i32, 7 duration: i64, 8 flag, 9 sequence: i32}.
 */
public class ReportPayload extends EventBatch {
    private static final FieldDesc ENTRIES_FIELD_DESC = new FieldDesc("entries", (byte) 15, (short) 1);
    private static final FieldDesc GROUPS_FIELD_DESC = new FieldDesc("groups", (byte) 15, (short) 2);
    private static final FieldDesc ACTIVATE_FIELD_DESC = new FieldDesc("activate_ts", (byte) 10, (short) 3);
    private static final FieldDesc[] NUMBER_FIELD_DESCS = {
            new FieldDesc("start_time", (byte) 10, (short) 4), new FieldDesc("end_time", (byte) 10, (short) 5),
            new FieldDesc("count", (byte) 8, (short) 6), new FieldDesc("duration", (byte) 10, (short) 7),
            new FieldDesc("flag", (byte) 8, (short) 8), new FieldDesc("sequence", (byte) 8, (short) 9)};
    /**
     * Indexed by field id, with slot 0 unused: 15 is the list type, 10 a 64-bit integer and 8 a
     * 32-bit integer, as in the descriptors above.
     */
    private static final byte[] FIELD_TYPES = {0, 15, 15, 10, 10, 10, 8, 10, 8, 8};
    public TimeStamp activateTime;
    public long startTime;
    public long endTime;
    public int count;
    public long duration;
    public int flag;
    public int sequence;
    /**
     * Holds the ReportEntry items that onPayload appends.
     */
    public List entries;

    @Override
    protected void writeFields(Protocol oprot) throws CodecException {
        writeList(oprot, ENTRIES_FIELD_DESC, entries);
        writeList(oprot, GROUPS_FIELD_DESC, groups);
        // A null activation time leaves field 3 out; the six numbers are always written, zeros
        // included.
        if (activateTime != null) {
            oprot.writeFieldBegin(ACTIVATE_FIELD_DESC);
            oprot.writeI64(activateTime.ts);
        }
        // Widened into one long array so a single loop writes all six in NUMBER_FIELD_DESCS order;
        // the two arrays must stay in step.
        long[] numbers = {startTime, endTime, count, duration, flag, sequence};
        for (int i = 0; i < numbers.length; i++) {
            oprot.writeFieldBegin(NUMBER_FIELD_DESCS[i]);
            // Type-8 fields are narrowed back to int, so a count of 3 goes out as writeI32(3).
            if (NUMBER_FIELD_DESCS[i].type == 8) {
                oprot.writeI32((int) numbers[i]);
            } else {
                oprot.writeI64(numbers[i]);
            }
        }
    }

    @Override
    protected boolean readField(Protocol iprot, FieldDesc field) throws CodecException {
        // Unknown ids and known ids of another type are skipped.
        if (field.id < 1 || field.id > 9 || field.type != FIELD_TYPES[field.id]) {
            return false;
        }
        switch (field.id) {
            case 1: entries = readList(iprot, ReportEntry::new); break;
            case 2: groups = readList(iprot, EventGroup::new); break;
            // Wraps the raw value back into a TimeStamp, the reverse of writing its ts.
            case 3: activateTime = new TimeStamp(iprot.readI64()); break;
            case 4: startTime = iprot.readI64(); break;
            case 5: endTime = iprot.readI64(); break;
            case 6: count = iprot.readI32(); break;
            case 7: duration = iprot.readI64(); break;
            case 8: flag = iprot.readI32(); break;
            case 9: sequence = iprot.readI32(); break;
        }
        return true;
    }
}
