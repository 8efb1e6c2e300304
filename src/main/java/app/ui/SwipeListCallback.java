/*
 * Events a swipe list reports: a row's drag offset, its open or chosen state, and dismissed
 * positions.
 */
package app.ui;

/**
 * Set through setSwipeListViewListener, which holds one listener at a time.
 */
public interface SwipeListCallback {

	void onOffsetChanged(int position, float offset);

	void onItemOpenChanged(int itemIndex, boolean isOpen);

	void onDismiss(int[] reverseSortedPositions);
}
