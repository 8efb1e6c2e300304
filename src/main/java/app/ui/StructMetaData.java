/*
 * Field metadata whose type code is always 12, whatever class is passed in.
 */
package app.ui;

public class StructMetaData extends FieldValueMetaData {
    public StructMetaData(Class structClass) {
        super((byte) 12);
    }
}
