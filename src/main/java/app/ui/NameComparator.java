/*
 * Comparator for AppEntry rows, also used by MemoryComparator to break memory ties.
 */
package app.ui;

import java.util.Comparator;

/**
 * Alphabetical order of app names (title), case-insensitive.
 */
public final class NameComparator implements Comparator {
    @Override
    public int compare(Object a, Object b) {
        return compareNames((AppEntry) a, (AppEntry) b);
    }

    static int compareNames(AppEntry x, AppEntry y) {
        // A null title is compared as the empty string, so untitled apps sort before every named
        // one.
        String p = x.title == null ? "" : x.title;
        String q = y.title == null ? "" : y.title;
        return p.compareToIgnoreCase(q);
    }
}
