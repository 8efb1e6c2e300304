/*
 * Static pass-throughs to View's animation-frame and accessibility calls; ViewCompat routes to
 * them only from API 16 on, so nothing here checks the OS version.
 */
package app.ui;

import android.view.View;
import android.view.ViewParent;

/**
 * Helper for {@link android.view.View} accessibility and animation calls.
 */
class ViewAccessibilityCompat {

	public static void postInvalidateOnAnimation(View view) {
		view.postInvalidateOnAnimation();
	}

	public static void postOnAnimation(View view, Runnable action) {
		view.postOnAnimation(action);
	}

	public static int getImportantForAccessibility(View view) {
		return view.getImportantForAccessibility();
	}

	public static void setImportantForAccessibility(View view, int mode) {
		view.setImportantForAccessibility(mode);
	}

	public static ViewParent getParentForAccessibility(View view) {
		return view.getParentForAccessibility();
	}

}
