/*
 * A single static pass-through to ViewConfiguration; the slop it returns is already scaled for
 * screen density.
 */
package app.ui;

import android.view.ViewConfiguration;

final class ViewConfigHelper {
    /**
     * The distance a finger must move before a swipe starts.
     */
    static int touchSlopOf(ViewConfiguration configuration) {
        return configuration.getScaledTouchSlop();
    }
}
