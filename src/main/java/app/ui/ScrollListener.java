/*
 * Copies list scroll-state changes into flags on the owning SwipeTouchListener, and clears any
 * list padding on every scroll event. When the list returns to idle, the flags and the list's
 * touch state are reset at once. A ResetBreakTask then clears scrollIdle 500 ms later through a
 * Handler, which needs a Looper on the calling thread.
 */
package app.ui;

import android.os.Handler;
import android.widget.AbsListView;

/**
 * Tracks scroll phases for the owning SwipeTouchListener and whether the list is at its top or bottom.
 */
final class ScrollListener implements AbsListView.OnScrollListener {

    SwipeTouchListener owner;
    private boolean wasAtTop;
    private boolean wasAtBottom;

    ScrollListener(SwipeTouchListener touchListener) {
        owner = touchListener;
        wasAtTop = false;
        wasAtBottom = false;
    }

    @Override
    public final void onScrollStateChanged(AbsListView abslistview, int scrollState) {
        // In AbsListView numbering, 0 is idle, 1 is touch scrolling and 2 is flinging, so
        // scrollIdle becomes true only for state 1.
        owner.scrollIdle = (scrollState == 1);
        if (owner.closeAllWhenMoveList && scrollState == 1) {
            owner.updateScrollState();
        }
        if (scrollState == 1) {
            owner.wasIdle = true;
            owner.scrollIdle = true;
        }
        // Only the idle state, 0, reaches this branch.
        if (scrollState != 2 && scrollState != 1) {
            owner.wasIdle = false;
            owner.resetScrollFlags();
            owner.listView.touchState = 0;
            (new Handler()).postDelayed(new ResetBreakTask(this), 500L);
        }
    }

    @Override
    public final void onScroll(AbsListView abslistview, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (owner.listView.getPaddingBottom() != 0) {
            owner.listView.setPadding(0, 0, 0, 0);
        }
        // wasAtTop turns on at first item 0 and turns off only when the first visible item is
        // exactly 1, so a jump further down leaves it set.
        if (wasAtTop) {
            if (firstVisibleItem == 1) {
                wasAtTop = false;
            }
        } else if (firstVisibleItem == 0) {
            wasAtTop = true;
        }
        // wasAtBottom turns on once the last item is visible and turns off only when exactly one
        // item remains below the visible range.
        if (wasAtBottom) {
            if (firstVisibleItem + visibleItemCount == totalItemCount - 1) {
                wasAtBottom = false;
            }
        } else if (firstVisibleItem + visibleItemCount >= totalItemCount) {
            wasAtBottom = true;
        }
    }
}
