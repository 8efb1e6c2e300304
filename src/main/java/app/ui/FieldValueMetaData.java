/*
 * Its constructor takes the type code and stores nothing.
 */
package app.ui;

/** The TType of a field's value (metadata the records declare; nothing reads it back). */
public class FieldValueMetaData {
    public FieldValueMetaData(byte type) {
    }
}
