/*
 * Metadata that marks a value as a map, TType code 13.
 */
package app.ui;

public class MapMetaData extends FieldValueMetaData {
    public MapMetaData(FieldValueMetaData keyMetaData, FieldValueMetaData valueMetaData) {
        super((byte) 13);
    }
}
