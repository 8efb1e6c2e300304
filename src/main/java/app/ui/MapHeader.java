/*
 * Immutable header used for maps, and by readListBegin for lists and sets, where both type fields
 * hold the element type.
 */
package app.ui;

/** A map header: key and value TType codes and the entry count. */
public class MapHeader {
    public final byte keyType;
    public final byte valueType;
    public final int size;

    public MapHeader(byte keyType, byte valueType, int size) {
        this.keyType = keyType;
        this.valueType = valueType;
        this.size = size;
    }
}
