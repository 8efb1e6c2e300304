/*
 * Lays the adapter's pages side by side, one pager width each, and scrolls between them. Touches
 * pass to the pages until a horizontal move exceeds the paging slop; the pager then takes the
 * gesture, follows the finger between the first and last page, and on release hands a target page
 * to setCurrentItem. That method starts a 300 ms scroller animation, which the settle runnable
 * drives frame by frame, and reports the new page to the listener.
 */
package app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import o.ScrollerCompat;

/**
 * Horizontal pager: the adapter's pages side by side, one screen wide each. A drag moves them; on
 * release it settles on the nearest page, or the next one in the direction of a fling.
 */
public class GuideViewPager extends ViewGroup {

    public interface OnPageChangeListener {
        void onPageSelected(int position);
    }

    private static final int SETTLE_TIME = 300;
    private final ScrollerCompat scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private PagerAdapterBase adapter;
    private OnPageChangeListener listener;
    private int currentItem;
    private float lastX;
    private float downX;
    private boolean dragging;
    private VelocityTracker velocityTracker;
    /**
     * Advances the scroller one frame and reposts itself for the next; it stops once
     * computeScrollOffset reports the scroll finished.
     */
    private final Runnable settle = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                scrollTo(scroller.getCurrX(), 0);
                ViewCompat.postOnAnimation(GuideViewPager.this, this);
            }
        }
    };

    public GuideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = ScrollerCompat.create(context, new DecelerateInterpolator());
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledPagingTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    /**
     * Adds every page of the adapter.
     */
    public void setAdapter(PagerAdapterBase newAdapter) {
        // Child index must equal page index, because onLayout places child i at i times the width,
        // so instantiateItem is expected to add pages in call order.
        adapter = newAdapter;
        for (int i = 0; i < adapter.getCount(); i++) {
            adapter.instantiateItem(this, i);
        }
        requestLayout();
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            // For example, a 1080 px wide pager places page 2 from 2160 to 3240.
            getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
        }
        // While a settle animation runs, the scroller owns the position; otherwise a relayout,
        // such as after a size change, snaps back to the current page at the new width.
        if (scroller.isFinished()) {
            scrollTo(currentItem * width, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                // A down during a running settle is taken at once, so the touch goes to
                // onTouchEvent, which aborts the animation.
                dragging = !scroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                // Only horizontal distance is checked; lastX restarts at the crossing point so the
                // page does not jump by the slop.
                if (Math.abs(event.getX() - downX) > touchSlop) {
                    dragging = true;
                    lastX = event.getX();
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no pages or before layout there is nothing to scroll, so the gesture is declined.
        if (adapter == null || getWidth() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.abortAnimation();
                downX = lastX = event.getX();
                dragging = true;
                break;
            case MotionEvent.ACTION_MOVE: {
                int max = (adapter.getCount() - 1) * getWidth();
                // Moving the finger left raises the scroll; for example, with 3 pages 1080 px wide
                // the limit is 2160, so a 60 px left drag from 2130 stops at 2160.
                int x = (int) Math.max(0, Math.min(max, getScrollX() + lastX - event.getX()));
                lastX = event.getX();
                scrollTo(x, 0);
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getXVelocity();
                // The tracker is released on every up or cancel and obtained again on the next
                // event.
                velocityTracker.recycle();
                velocityTracker = null;
                dragging = false;
                // Without a fling the nearest page wins, e.g. scroll 1700 at width 1080 gives
                // 1.57, so page 2.
                int page = Math.round(getScrollX() / (float) getWidth());
                if (Math.abs(velocity) > minFlingVelocity) {
                    // A fling picks the next page in the finger's direction: at scroll 1200 (1.11
                    // pages) a leftward fling gives page 2 and a rightward one page 1.
                    page = velocity < 0 ? (int) Math.ceil(getScrollX() / (float) getWidth())
                        : (int) Math.floor(getScrollX() / (float) getWidth());
                }
                setCurrentItem(page);
                break;
            }
            default:
                break;
        }
        return true;
    }

    /**
     * Settles on the page (clamped to the adapter) and reports it when it changes.
     */
    public void setCurrentItem(int page) {
        // The adapter must be set; with an adapter of 0 pages the clamp still yields page 0.
        page = Math.max(0, Math.min(adapter.getCount() - 1, page));
        // dx is measured from the present scroll, so settling continues from wherever the drag
        // left off.
        int dx = page * getWidth() - getScrollX();
        scroller.startScroll(getScrollX(), 0, dx, 0, SETTLE_TIME);
        ViewCompat.postOnAnimation(this, settle);
        // The listener hears only real changes; currentItem starts at 0, so page 0 is not reported
        // until the pager has left it.
        if (page != currentItem) {
            currentItem = page;
            if (listener != null) {
                listener.onPageSelected(page);
            }
        }
    }
}
