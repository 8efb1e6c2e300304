/*
 * Forwards to MotionEvent.getActionMasked on the given event.
 */
package app.ui;

import android.view.MotionEvent;

final class MotionEventCompat {
    /**
     * The action without the pointer index bits.
     */
    static int getActionMasked(MotionEvent event) {
        return event.getActionMasked();
    }
}
