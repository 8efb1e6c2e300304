/*
 * Keeps a FormPart's header fields in a list, with lookup by name and iteration in list order.
 */
package app.ui;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The header lines of a FormPart, in the order added.
 */
public final class PartHeader implements Iterable<FormField> {
    private final List<FormField> fields = new ArrayList<FormField>();

    /** The first field with this name (case-insensitive), or null. */
    public final FormField getField(String name) {
        for (FormField f : fields) {
            // Linear scan: with duplicate names the earliest wins, and a null name never matches,
            // giving null.
            if (f.name.equalsIgnoreCase(name)) {
                return f;
            }
        }
        return null;
    }

    @Override
    public final Iterator<FormField> iterator() {
        // The list's own iterator, so its remove deletes the field from this header.
        return fields.iterator();
    }
}
