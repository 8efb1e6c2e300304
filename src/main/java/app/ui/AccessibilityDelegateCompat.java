/*
 * Wraps a single platform accessibility delegate, created with the object and exposed only through
 * getBridge.
 */
package app.ui;

import android.view.View;

/**
 * Accessibility delegate handed to ViewCompat; its bridge is the platform delegate set on the view.
 */
public class AccessibilityDelegateCompat {
    private final View.AccessibilityDelegate bridge = new View.AccessibilityDelegate();

    Object getBridge() {
        return bridge;
    }
}
