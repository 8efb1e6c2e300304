package app.ui;

public class StructMetaData extends FieldValueMetaData {
    public final Class structClass;

    public StructMetaData(Class structClass) {
        super((byte) 12);
        this.structClass = structClass;
    }
}
