/*
 * Holds the two body modes, 1 and 2; values hands out a copy of them.
 */
package app.ui;

public final class BodyMode {
    private static final int[] VALUES = new int[]{1, 2};

    public static final int[] values() {
        return VALUES.clone();
    }

    protected BodyMode() {
    }
}
