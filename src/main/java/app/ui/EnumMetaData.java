package app.ui;

public class EnumMetaData extends FieldValueMetaData {
    public final Class enumClass;

    public EnumMetaData(Class enumClass) {
        super((byte) 16);
        this.enumClass = enumClass;
    }
}
