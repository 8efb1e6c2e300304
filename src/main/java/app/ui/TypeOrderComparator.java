/*
 * Raw Comparator over AppEntry objects; any other type fails with ClassCastException. A null
 * selfRestarting counts as not set.
 */
package app.ui;

import java.util.Comparator;

/**
 * Kill order: apps that restart themselves (selfRestarting, the "crazy" flag) first, then apps with
 * chained apps (chainedPackages), then by memory, largest first.
 */
public final class TypeOrderComparator implements Comparator {
    @Override
    public int compare(Object a, Object b) {
        AppEntry x = (AppEntry) a;
        AppEntry y = (AppEntry) b;
        int byType = Integer.compare(type(x), type(y));
        // y is compared before x, so the larger memory value sorts first: if x gives 300 and y
        // gives 120, compare(120, 300) is negative and x comes first.
        return byType != 0 ? byType : Integer.compare(MemoryComparator.value(y.memoryMb), MemoryComparator.value(x.memoryMb));
    }

    private static int type(AppEntry e) {
        if (Boolean.TRUE.equals(e.selfRestarting)) {
            return 0;
        }
        return e.chainedPackages != null ? 1 : 2;
    }
}
