/*
 * View helpers dispatched by OS version: the static block picks one implementation by
 * Build.VERSION.SDK_INT into IMPL, and each public static method forwards to it. The
 * implementations form a subclass ladder from ViewCompatBase to ViewCompatApi19, where each level
 * overrides only what its API level supports and inherits the fallbacks below it. IMPL is chosen
 * once when the class loads, so every call in a process uses the same implementation.
 */
package app.ui;

import android.graphics.Paint;
import android.os.Build;
import android.view.View;
import android.view.ViewParent;

import java.util.WeakHashMap;

/**
 * Helper for accessing features in {@link View}.
 */
public class ViewCompat {

    /**
     * The public static methods of ViewCompat mirror these ten methods one to one.
     */
    interface ViewCompatImpl {
        boolean canScroll(View v, int direction);
        int getLayerType(View v);
        void setAccessibilityDelegate(View v, AccessibilityDelegateCompat delegate);
        void postInvalidate(View v);
        void postOnAnimation(View v, Runnable action);
        int getImportantForAccessibility(View v);
        void setImportantForAccessibility(View v, int mode);
        void setLayerType(View v, int layerType, Paint paint);
        int getAccessibilityLiveRegion(View v);
        ViewParent getParentForAccessibility(View v);
    }

    /**
     * Root of the ladder and the choice below API 9: scrolling is reported as impossible, layer,
     * delegate and importance settings are dropped, and queries return 0 or the direct parent.
     */
    static class ViewCompatBase implements ViewCompatImpl {
        WeakHashMap<View, Object> viewTags = null;

        @Override
        public boolean canScroll(View v, int direction) {
            return false;
        }

        @Override
        public int getLayerType(View v) {
            // There are no layers before API 9, so the type is always none.
            return 0;
        }

        @Override
        public void setLayerType(View v, int layerType, Paint paint) {
        }

        @Override
        public void setAccessibilityDelegate(View v, AccessibilityDelegateCompat delegate) {
        }

        @Override
        public void postInvalidate(View v) {
            v.invalidate();
        }

        @Override
        public void postOnAnimation(View v, Runnable action) {
            // Approximates an animation-frame post with a fixed delay from getPostDelay: 10 ms
            // here, replaced from API 11.
            v.postDelayed(action, getPostDelay());
        }

        long getPostDelay() {
            return 10;
        }

        @Override
        public int getAccessibilityLiveRegion(View v) {
            return ViewCompat.ACCESSIBILITY_LIVE_REGION_NONE;
        }

        @Override
        public int getImportantForAccessibility(View v) {
            return ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_AUTO;
        }

        @Override
        public void setImportantForAccessibility(View v, int mode) {
        }

        @Override
        public ViewParent getParentForAccessibility(View v) {
            return v.getParent();
        }
    }

    /**
     * Adds no overrides; ViewCompatApi9 builds on it.
     */
    static class ViewCompatBaseV extends ViewCompatBase {
    }

    static class ViewCompatApi9 extends ViewCompatBaseV {
        @Override
        public int getLayerType(View v) {
            return ViewCompatGbHelper.getLayerType(v);
        }
    }

    /**
     * From API 11, layer setting and the post delay come from ViewCompatHcHelper; postOnAnimation
     * still uses postDelayed, with that delay.
     */
    static class ViewCompatApi11 extends ViewCompatApi9 {
        @Override
        long getPostDelay() {
            return ViewCompatHcHelper.getPostDelay();
        }

        @Override
        public void setLayerType(View v, int layerType, Paint paint) {
            ViewCompatHcHelper.setLayerType(v, layerType, paint);
        }
    }

    /**
     * From API 14, scroll checks and accessibility delegates go through ViewCompatIcsHelper, the
     * delegate being passed as its bridge object.
     */
    static class ViewCompatApi14 extends ViewCompatApi11 {
        @Override
        public boolean canScroll(View v, int direction) {
            return ViewCompatIcsHelper.canScroll(v, direction);
        }

        @Override
        public void setAccessibilityDelegate(View view, AccessibilityDelegateCompat delegate) {
            ViewCompatIcsHelper.setAccessibilityDelegate(view, delegate.getBridge());
        }
    }

    /**
     * From API 16 the real View calls are used through ViewAccessibilityCompat.
     */
    static class ViewCompatApi16 extends ViewCompatApi14 {
        @Override
        public void postInvalidate(View view) {
            ViewAccessibilityCompat.postInvalidateOnAnimation(view);
        }

        @Override
        public void postOnAnimation(View view, Runnable action) {
            ViewAccessibilityCompat.postOnAnimation(view, action);
        }

        @Override
        public int getImportantForAccessibility(View view) {
            return ViewAccessibilityCompat.getImportantForAccessibility(view);
        }

        @Override
        public void setImportantForAccessibility(View view, int mode) {
            // Hiding descendants is only passed through from API 19 on; fall back to NO before that.
            if (mode == IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS) {
                mode = IMPORTANT_FOR_ACCESSIBILITY_NO;
            }
            ViewAccessibilityCompat.setImportantForAccessibility(view, mode);
        }

        @Override
        public ViewParent getParentForAccessibility(View view) {
            return ViewAccessibilityCompat.getParentForAccessibility(view);
        }
    }

    static class ViewCompatApi17 extends ViewCompatApi16 {
        @Override
        public int getAccessibilityLiveRegion(View view) {
            return ViewCompatJbMr1Helper.getAccessibilityLiveRegion(view);
        }
    }

    /**
     * From API 19 the mode passes through unchanged, so hide-descendants is no longer turned into
     * NO.
     */
    static class ViewCompatApi19 extends ViewCompatApi17 {
        @Override
        public void setImportantForAccessibility(View view, int mode) {
            ViewAccessibilityCompat.setImportantForAccessibility(view, mode);
        }
    }

    static ViewCompatImpl IMPL;
    static {
        final int version = Build.VERSION.SDK_INT;
        // Checks run from newest to oldest so each device gets the highest level it meets: SDK 18
        // fails 19 and gets ViewCompatApi17, SDK 15 gets ViewCompatApi14, SDK 10 gets
        // ViewCompatApi9 and SDK 8 gets ViewCompatBase.
        if (version >= 19) {
            IMPL = new ViewCompatApi19();
        } else if (version >= 17) {
            IMPL = new ViewCompatApi17();
        } else if (version >= 16) {
            IMPL = new ViewCompatApi16();
        } else if (version >= 14) {
            IMPL = new ViewCompatApi14();
        } else if (version >= 11) {
            IMPL = new ViewCompatApi11();
        } else if (version >= 9) {
            IMPL = new ViewCompatApi9();
        } else {
            IMPL = new ViewCompatBase();
        }
    }

    /**
     * Always false below API 14.
     */
    public static boolean canScroll(View v, int direction) {
        return IMPL.canScroll(v, direction);
    }

    /**
     * Ignored below API 14; from 14 on the delegate must be non-null, since its getBridge is
     * called.
     */
    public static void setAccessibilityDelegate(View v, AccessibilityDelegateCompat delegate) {
        IMPL.setAccessibilityDelegate(v, delegate);
    }

    /**
     * Below API 16 this invalidates at once instead of on the next animation frame.
     */
    public static void postInvalidate(View view) {
        IMPL.postInvalidate(view);
    }

    /**
     * Below API 16 the action runs after a delay: 10 ms below API 11, or the helper's delay from
     * 11 to 15.
     */
    public static void postOnAnimation(View view, Runnable action) {
        IMPL.postOnAnimation(view, action);
    }

    /**
     * Always 0, the auto constant, below API 16.
     */
    public static int getImportantForAccessibility(View view) {
        return IMPL.getImportantForAccessibility(view);
    }

    /**
     * Ignored below API 16; on 16 to 18 hide-descendants is applied as NO.
     */
    public static void setImportantForAccessibility(View view, int mode) {
        IMPL.setImportantForAccessibility(view, mode);
    }

    /**
     * Ignored below API 11.
     */
    public static void setLayerType(View view, int layerType, Paint paint) {
        IMPL.setLayerType(view, layerType, paint);
    }

    /**
     * Always 0 below API 9.
     */
    public static int getLayerType(View view) {
        return IMPL.getLayerType(view);
    }

    /**
     * Always 0, the none constant, below API 17.
     */
    public static int getAccessibilityLiveRegion(View view) {
        return IMPL.getAccessibilityLiveRegion(view);
    }

    /**
     * The view's direct parent below API 16.
     */
    public static ViewParent getParentForAccessibility(View view) {
            return IMPL.getParentForAccessibility(view);
    }

    /**
     * Automatically determines whether a view is important for accessibility.
     *
     * @see #setImportantForAccessibility(View, int)
     */
    private static final int IMPORTANT_FOR_ACCESSIBILITY_AUTO = 0x00000000;

    /**
     * The view is not important for accessibility.
     *
     * @see #setImportantForAccessibility(View, int)
     */
    private static final int IMPORTANT_FOR_ACCESSIBILITY_NO = 0x00000002;

    /**
     * The view is not important for accessibility, nor are any of its
     * descendant views.
     *
     * @see #setImportantForAccessibility(View, int)
     */
    private static final int IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS = 0x00000004;

    /**
     * Live region mode specifying that accessibility services should not
     * automatically announce changes to this view.
     */
    private static final int ACCESSIBILITY_LIVE_REGION_NONE = 0x00000000;
}
