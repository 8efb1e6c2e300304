/*
 * Comparator for AppEntry rows; any other object passed in fails with ClassCastException.
 */
package app.ui;

import java.util.Comparator;

/**
 * Row order of the running-app list: most memory (memoryMb) first, then by name.
 */
public final class MemoryComparator implements Comparator {
    @Override
    public int compare(Object a, Object b) {
        AppEntry x = (AppEntry) a;
        AppEntry y = (AppEntry) b;
        // Arguments are swapped to sort descending: 120 MB against 80 MB gives Integer.compare(80,
        // 120) = -1, so the 120 MB row comes first; a null memoryMb counts as 0.
        int byMemory = Integer.compare(value(y.memoryMb), value(x.memoryMb));
        return byMemory != 0 ? byMemory : NameComparator.compareNames(x, y);
    }

    static int value(Integer i) {
        return i == null ? 0 : i;
    }
}
