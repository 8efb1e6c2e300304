/*
 * Declares a field's value metadata with the fixed type code 16 for any enum class passed in.
 */
package app.ui;

public class EnumMetaData extends FieldValueMetaData {
    public EnumMetaData(Class enumClass) {
        super((byte) 16);
    }
}
