/*
 * Forwards to View.getAccessibilityLiveRegion and keeps no state.
 */
package app.ui;

import android.view.View;

final class ViewCompatJbMr1Helper {
    static int getAccessibilityLiveRegion(View view) {
        return view.getAccessibilityLiveRegion();
    }
}
