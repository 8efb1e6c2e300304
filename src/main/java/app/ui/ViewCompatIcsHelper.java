/*
 * Static pass-throughs to View.canScrollHorizontally and View.setAccessibilityDelegate.
 */
package app.ui;

import android.view.View;

final class ViewCompatIcsHelper {
    static boolean canScroll(View view, int direction) {
        return view.canScrollHorizontally(direction);
    }

    /**
     * delegate is an AccessibilityDelegateCompat's bridge.
     */
    static void setAccessibilityDelegate(View view, Object delegate) {
        // The cast throws ClassCastException unless delegate is a View.AccessibilityDelegate.
        view.setAccessibilityDelegate((View.AccessibilityDelegate) delegate);
    }
}
