/*
 * Adapts the list's three callbacks to per-screen hooks. An offset change calls onScroll and then
 * onMove, and an open-state change calls onItemChecked and then onSwipeStateChanged. Subclasses
 * override only the hooks they use.
 */
package app.ui;

import android.content.Context;

/**
 * Base for the screens' swipe listeners. Each screen names the callbacks its own way, so every
 * name is routed from the list's three callbacks; the bodies here do nothing.
 */
public class SwipeListViewListener implements SwipeListCallback {
    protected Context context;

    public SwipeListViewListener(Context context) {
        this.context = context;
    }

    @Override
    public void onOffsetChanged(int position, float offset) {
        onScroll(position, offset);
        onMove(position, offset);
    }

    @Override
    public void onItemOpenChanged(int position, boolean isOpen) {
        onItemChecked(position, isOpen);
        onSwipeStateChanged(position, isOpen);
    }

    /**
     * Dismissals are not routed to any hook, so a subclass that needs them must override this
     * method itself.
     */
    @Override
    public void onDismiss(int[] reverseSortedPositions) {
    }

    public void onScroll(int position, float offset) {
    }

    public void onMove(int position, float offset) {
    }

    public void onItemChecked(int position, boolean checked) {
    }

    public void onSwipeStateChanged(int position, boolean checked) {
    }
}
