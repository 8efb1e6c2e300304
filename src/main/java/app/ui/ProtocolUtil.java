/*
 * Reads past one encoded value without keeping it, recursing into structs, maps, lists and sets,
 * so readers such as PropertyValue.readValue can pass over fields they do not know. Nesting depth
 * follows the data, since each level is a recursive call.
 */
package app.ui;

public final class ProtocolUtil {
    /** Reads past one value of the given TType, nested values included. */
    public static void skip(Protocol prot, byte type) throws CodecException {
        switch (type) {
            // In a struct field this takes the value stashed by readFieldBegin; inside a list or
            // map it reads a byte.
            case 2: prot.readBool(); break;
            case 3: prot.readByte(); break;
            case 4: prot.readDouble(); break;
            case 6: prot.readI16(); break;
            case 8: prot.readI32(); break;
            case 10: prot.readI64(); break;
            case 11: prot.readBinary(); break;
            case 12:
                // The begin and end pair keeps the lastId stack balanced, so field deltas after
                // the skipped struct still decode.
                prot.readStructBegin();
                for (FieldDesc f = prot.readFieldBegin(); f.type != 0; f = prot.readFieldBegin()) {
                    skip(prot, f.type);
                }
                prot.readStructEnd();
                break;
            case 13: {
                MapHeader map = prot.readMapBegin();
                for (int i = 0; i < map.size; i++) {
                    skip(prot, map.keyType);
                    skip(prot, map.valueType);
                }
                break;
            }
            case 14:
            case 15: {
                // Lists and sets share a header; readListBegin puts the element type in keyType.
                MapHeader list = prot.readListBegin();
                for (int i = 0; i < list.size; i++) {
                    skip(prot, list.keyType);
                }
                break;
            }
            // Any other code, 0 included, throws, since its length cannot be known.
            default:
                throw new CodecException("Cannot skip type " + type);
        }
    }
}
