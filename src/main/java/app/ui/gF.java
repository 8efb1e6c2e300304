package app.ui;

/**
 * Called after a failed traffic read; nothing is recorded.
 */
final class gF {
    static void try_() {
    }
}
