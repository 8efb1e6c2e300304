package app.ui;

/** The TType of a field's value (metadata only). */
public class FieldValueMetaData {
    public final byte type;

    public FieldValueMetaData(byte type) {
        this.type = type;
    }
}
