/*
 * Static, stateless hook: calling it needs no instance and changes nothing.
 */
package app.ui;

/**
 * Called after a failed traffic read; nothing is recorded.
 */
final class TrafficReadErrorHandler {
    static void onReadFailed() {
    }
}
