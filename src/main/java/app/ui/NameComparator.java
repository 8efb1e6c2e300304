package app.ui;

import java.util.Comparator;

/**
 * Alphabetical order of app names (title), case-insensitive.
 */
public final class NameComparator implements Comparator {
    @Override
    public int compare(Object a, Object b) {
        return compareNames((ConfigEntry) a, (ConfigEntry) b);
    }

    static int compareNames(ConfigEntry x, ConfigEntry y) {
        String p = x.title == null ? "" : x.title;
        String q = y.title == null ? "" : y.title;
        return p.compareToIgnoreCase(q);
    }
}
