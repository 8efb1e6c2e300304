/*
 * Immutable field header; records keep one per field as a static constant, and readers compare the
 * id and type of the headers they read.
 */
package app.ui;

/** A field header: name (not on the wire), TType code and field id. */
public class FieldDesc {
    public final String name;
    public final byte type;
    public final short id;

    public FieldDesc(String name, byte type, short id) {
        this.name = name;
        this.type = type;
        this.id = id;
    }
}
