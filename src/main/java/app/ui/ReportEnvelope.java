/*
 * Outer wrapper for a report: an app key plus the payload, already encoded as bytes. build and
 * toBytes are the sending side, encoding through a MessageBuffer whose protocol writes into its
 * output. open is the receiving side: it parses the envelope and then its body with the same
 * parser. The body is opaque to the envelope, so the payload must be encoded separately before
 * build.
 */
package app.ui;

import android.content.Context;

/** The report envelope: {1 appkey: string, 2 body: binary (a compact ReportPayload)}. */
public class ReportEnvelope extends CompactStruct<ReportEnvelope> {
    private static final FieldDesc APPKEY_FIELD_DESC = new FieldDesc("appkey", (byte) 11, (short) 1);
    private static final FieldDesc BODY_FIELD_DESC = new FieldDesc("body", (byte) 11, (short) 2);
    public String appKey;
    public byte[] body;

    /**
     * Only sets the two fields; nothing is encoded until toBytes.
     */
    public static ReportEnvelope build(Context context, String appKey, byte[] body) {
        ReportEnvelope envelope = new ReportEnvelope();
        envelope.appKey = appKey;
        envelope.body = body;
        return envelope;
    }

    /** Decodes an envelope and the ReportPayload inside it (the server's side). */
    public static ReportPayload open(byte[] data) throws CodecException {
        ReportEnvelope envelope = new ReportEnvelope();
        MessageParser parser = new MessageParser();
        parser.parse(envelope, data);
        // Both fields are required, so a ValidationException is thrown instead of returning an
        // empty payload.
        if (envelope.appKey == null || envelope.body == null) {
            throw new ValidationException("Envelope without appkey or body");
        }
        ReportPayload payload = new ReportPayload();
        // The body bytes form a full message of their own and are parsed into a fresh payload.
        parser.parse(payload, envelope.body);
        return payload;
    }

    public byte[] toBytes() {
        MessageBuffer buffer = new MessageBuffer();
        try {
            write(buffer.protocol);
        } catch (CodecException e) {
            throw new IllegalStateException(e);
        }
        return buffer.output.toByteArray();
    }

    @Override
    protected void writeFields(Protocol oprot) throws CodecException {
        // Both fields are written unconditionally; a null appKey or body reaches the protocol as
        // it is.
        oprot.writeFieldBegin(APPKEY_FIELD_DESC);
        oprot.writeString(appKey);
        oprot.writeFieldBegin(BODY_FIELD_DESC);
        oprot.writeBinary(body);
    }

    @Override
    protected boolean readField(Protocol iprot, FieldDesc field) throws CodecException {
        if (field.id == 1 && field.type == 11) {
            appKey = iprot.readString();
        } else if (field.id == 2 && field.type == 11) {
            body = iprot.readBinary();
        } else {
            return false;
        }
        return true;
    }
}
