package app.ui;

import android.view.MotionEvent;

final class ao {
    /**
     * The action without the pointer index bits.
     */
    static int do__2(MotionEvent event) {
        return event.getActionMasked();
    }
}
