/*
 * Turns horizontal drags on a SwipeListView's rows into per-row actions. A down event finds the
 * row under the finger and starts a VelocityTracker. A move past the touch slop takes over the
 * gesture and slides that row's front view through move, and on release animateRelease dismisses,
 * reveals, chooses or snaps the row back. checkedStates and animateStates are indexed by adapter
 * position and grown by reset, and rows past their size cannot be swiped. Dismissed positions
 * collect in pendingItems until removeItem reports them together.
 */
package app.ui;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.CheckBox;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Swipe handler of a SwipeListView. Modes: 0 none, 1 both, 2 right, 3 left. Actions per side:
 * 0 reveal, 1 dismiss, 2 choice, 3 none. A release past half the row width, or a fling the same
 * way, performs the action; anything shorter snaps the row back.
 */
public final class SwipeTouchListener implements View.OnTouchListener {
    long animationTime;
    long defaultAnimationTime;
    /**
     * Pixels the reveal action leaves covered: a row opened to the right stops at viewWidth -
     * offsetLeft, and one opened to the left stops at offsetRight - viewWidth.
     */
    float offsetRight;
    float offsetLeft;
    int actionLeft;
    int actionRight;
    int mode = 1;
    boolean closeAllWhenMoveList = true;
    boolean openOnLongPress = true;
    // From swipeDrawableChecked / swipeDrawableUnchecked: drawables for a row's front view.
    int drawableChecked;
    int drawableUnchecked;
    int choiceId;

    final SwipeListView listView;
    private final int frontViewId;
    private final int backViewId;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;

    /** Per row: chosen (choice action) or opened (reveal action). */
    List<Boolean> checkedStates = new ArrayList<Boolean>();
    /** Per row: opened to the right. */
    List<Boolean> animateStates = new ArrayList<Boolean>();
    List<Integer> pendingItems = new ArrayList<Integer>();
    int pendingCount;
    View activeView;
    boolean scrollIdle;
    boolean wasIdle;

    /**
     * Starts at 1 and is re-read from the list on every touch while it is below 2, because the
     * list has no width before layout. move and the release test divide by it and compare against
     * it.
     */
    private int viewWidth = 1;
    private float downX;
    private int downPosition = -1;
    private View rowView;
    private View frontView;
    private VelocityTracker velocityTracker;
    private boolean swiping;
    private int currentAction;

    SwipeTouchListener(SwipeListView listView, int frontViewId, int backViewId) {
        this.listView = listView;
        this.frontViewId = frontViewId;
        this.backViewId = backViewId;
        // These are scaled for the screen density and are in pixels per second, the same unit
        // computeCurrentVelocity(1000) gives on release.
        ViewConfiguration configuration = ViewConfiguration.get(listView.getContext());
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        defaultAnimationTime = listView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
        animationTime = defaultAnimationTime;
    }

    /**
     * Grows the per-row lists to the adapter's count.
     */
    void reset() {
        ListAdapter adapter = listView.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        // The lists only grow: a smaller count leaves existing entries and their states in place,
        // and a null adapter adds nothing. Both lists are extended together, so a position valid
        // in one is valid in the other.
        while (checkedStates.size() < count) {
            checkedStates.add(false);
            animateStates.add(false);
        }
    }

    void setupItem(View view) {
        activeView = view;
    }

    /**
     * Shows the row's chosen state with the checked/unchecked drawables when the list has them.
     */
    void bindFrontView(View front, int position) {
        if (front != null && position >= 0 && position < checkedStates.size()) {
            int drawable = checkedStates.get(position) ? drawableChecked : drawableUnchecked;
            if (drawable != 0) {
                front.setBackgroundResource(drawable);
            }
        }
    }

    /**
     * Slides the row last given to setupItem back to its closed place.
     */
    void closeItemAt(int position) {
        View front = activeView.findViewById(frontViewId);
        if (front == null) {
            return;
        }
        // With a choice action on either side, checkedStates holds chosen rather than opened, so
        // the row is passed to ToggleItemAction as not opened.
        boolean opened = actionLeft != 2 && actionRight != 2 && position < checkedStates.size()
            && checkedStates.get(position);
        ViewAnimation.animate(front).translationX(0f).setDuration(animationTime)
            .setListener(new ToggleItemAction(this, opened, position, false));
    }

    /**
     * Closes every row that is slid out (called when the list starts scrolling).
     */
    void updateScrollState() {
        for (int i = 0; i < listView.getChildCount(); i++) {
            View child = listView.getChildAt(i);
            View front = child.findViewById(frontViewId);
            if (front != null && front.getTranslationX() != 0f) {
                setupItem(child);
                // Child index plus the first visible position gives the adapter position: with
                // position 10 first on screen, the third child (i = 2) is position 12.
                closeItemAt(listView.getFirstVisiblePosition() + i);
            }
        }
    }

    void resetScrollFlags() {
        downPosition = -1;
        swiping = false;
    }

    void notifyStateChanged() {
        rowView = null;
        frontView = null;
        resetScrollFlags();
    }

    /**
     * Ends a dismiss: puts the rows back in place and reports their positions, highest first.
     */
    void removeItem(int position) {
        int[] positions = new int[pendingItems.size()];
        for (int i = 0; i < positions.length; i++) {
            // Negating, sorting ascending and negating back gives highest first: 3, 7, 5 becomes
            // -3, -7, -5, then -7, -5, -3, then 7, 5, 3. In that order, a listener that removes
            // them in turn never shifts a position it has still to remove.
            positions[i] = -pendingItems.get(i);
        }
        Arrays.sort(positions);
        for (int i = 0; i < positions.length; i++) {
            positions[i] = -positions[i];
        }
        pendingItems.clear();
        // Dismissed fronts were slid off and faded, so every visible front is put back at 0 and
        // full opacity before the listener changes the data.
        for (int i = 0; i < listView.getChildCount(); i++) {
            View front = listView.getChildAt(i).findViewById(frontViewId);
            if (front != null) {
                front.setTranslationX(0f);
                front.setAlpha(1f);
            }
        }
        listView.touchState = 0;
        notifyStateChanged();
        if (listView.listener != null) {
            listView.listener.onDismiss(positions);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (viewWidth < 2) {
            viewWidth = listView.getWidth();
        }
        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN: {
                // No gesture starts while scrollIdle is set or a dismiss animation is counted in
                // pendingCount.
                if (scrollIdle || pendingCount > 0) {
                    return false;
                }
                notifyStateChanged();
                Rect rect = new Rect();
                for (int i = 0; i < listView.getChildCount(); i++) {
                    View child = listView.getChildAt(i);
                    child.getHitRect(rect);
                    int position = listView.getFirstVisiblePosition() + i;
                    // Only a row with a front view and a state entry can be swiped, and the first
                    // child whose hit rectangle holds the point wins.
                    if (rect.contains((int) event.getX(), (int) event.getY())
                        && child.findViewById(frontViewId) != null && position < checkedStates.size()) {
                        rowView = child;
                        frontView = child.findViewById(frontViewId);
                        downX = event.getX();
                        downPosition = position;
                        if (velocityTracker != null) {
                            velocityTracker.recycle();
                        }
                        velocityTracker = VelocityTracker.obtain();
                        velocityTracker.addMovement(event);
                        break;
                    }
                }
                // Down is never consumed, so the list still handles taps and its own scrolling
                // from it.
                return false;
            }
            case MotionEvent.ACTION_MOVE: {
                if (velocityTracker == null || downPosition == -1 || scrollIdle) {
                    break;
                }
                velocityTracker.addMovement(event);
                float dx = allowed(event.getX() - downX);
                // The swipe starts only once the allowed movement passes the touch slop and only
                // while touchState is not 2. From then on the parent may not intercept, and every
                // move is consumed.
                if (!swiping && listView.touchState != 2 && Math.abs(dx) > ViewConfigHelper.touchSlopOf(ViewConfiguration.get(listView.getContext()))) {
                    swiping = true;
                    listView.requestDisallowInterceptTouchEvent(true);
                }
                if (swiping) {
                    move(dx);
                    return true;
                }
                break;
            }
            // Cancel takes the same path as up, so a cancelled drag past half the width still
            // performs its action.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (velocityTracker == null || downPosition == -1 || !swiping) {
                    break;
                }
                float dx = allowed(event.getX() - downX);
                velocityTracker.addMovement(event);
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getXVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                boolean swap = false;
                boolean toRight = dx > 0;
                // Integer division: on a 1080-pixel row, a drag past 540 pixels performs the
                // action.
                if (Math.abs(dx) > viewWidth / 2) {
                    swap = true;
                } else if (Math.abs(velocity) >= minFlingVelocity && Math.abs(velocity) <= maxFlingVelocity
                    && velocity * dx > 0) {
                    // A short drag also counts when the speed is within the fling limits and has
                    // the drag's sign. With dx 120, a velocity of 1500 qualifies if it is within
                    // those limits, and -1500 never does.
                    swap = true;
                }
                if (currentAction == 3 || dx == 0) {
                    swap = false;
                }
                int position = downPosition;
                swiping = false;
                animateRelease(swap, toRight, position);
                return true;
            }
            default:
                break;
        }
        return false;
    }

    /**
     * The mode may forbid a direction; such movement counts as none.
     */
    private float allowed(float dx) {
        if ((mode == 2 && dx < 0) || (mode == 3 && dx > 0) || mode == 0) {
            return 0f;
        }
        return dx;
    }

    private void move(float dx) {
        currentAction = dx > 0 ? actionRight : actionLeft;
        if (currentAction == 3) {
            // With the none action the front stays in place, but the listener is still told, with
            // offset 0.
            dx = 0f;
        }
        frontView.setTranslationX(dx);
        if (currentAction == 1) {
            // The dismiss action fades the row linearly to 0 at half the width: on a 1000-pixel
            // row, dx 250 gives alpha 0.5 and dx 500 or more gives 0.
            frontView.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(dx) / viewWidth)));
        }
        if (listView.listener != null) {
            listView.listener.onOffsetChanged(downPosition, dx);
        }
    }

    private void animateRelease(boolean swap, boolean toRight, int position) {
        View front = frontView;
        // This is read before the choice branch changes the entry, so it holds the row's state
        // from before this release.
        boolean opened = checkedStates.get(position);
        if (currentAction == 1 && swap) {
            pendingCount++;
            pendingItems.add(position);
            ViewAnimation.animate(front).translationX(toRight ? viewWidth : -viewWidth).alpha(0f)
                .setDuration(animationTime).setListener(new PendingCountAction(this, position));
            return;
        }
        if ((currentAction == 0 || currentAction == 2) && swap) {
            // A choice flips the row's state now; a reveal flips it when the row has slid open or shut.
            boolean chosen = !checkedStates.get(position);
            if (currentAction == 2) {
                checkedStates.set(position, chosen);
                View box = choiceId == 0 ? null : rowView.findViewById(choiceId);
                if (box instanceof CheckBox) {
                    ((CheckBox) box).setChecked(chosen);
                }
                bindFrontView(front, position);
            }
            if (listView.listener != null) {
                listView.listener.onItemOpenChanged(position, chosen);
            }
        }
        float target = 0f;
        boolean toggle = false;
        if (currentAction == 0) {
            toggle = swap;
            // A reveal slides open when a closed row was swapped or an open row was not, and
            // closes otherwise. A closed row swapped right on a 1080-pixel row with offsetLeft 200
            // stops at 880, and an open row keeps the side stored in animateStates.
            if (opened != swap) {
                boolean right = opened ? animateStates.get(position) : toRight;
                target = right ? viewWidth - offsetLeft : offsetRight - viewWidth;
            }
        }
        ViewAnimation.animate(front).translationX(target).alpha(1f).setDuration(animationTime)
            .setListener(new ToggleItemAction(this, toggle, position, toRight));
    }
}
