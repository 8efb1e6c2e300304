package app.ui;

public class MapMetaData extends FieldValueMetaData {
    public final FieldValueMetaData keyMetaData;
    public final FieldValueMetaData valueMetaData;

    public MapMetaData(FieldValueMetaData keyMetaData, FieldValueMetaData valueMetaData) {
        super((byte) 13);
        this.keyMetaData = keyMetaData;
        this.valueMetaData = valueMetaData;
    }
}
