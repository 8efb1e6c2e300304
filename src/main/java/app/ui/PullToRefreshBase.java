/*
 * Vertical LinearLayout whose first child is a zero-height header and whose second is the
 * refreshable view. onInterceptTouchEvent watches each gesture and claims it once the finger moves
 * down past the touch slop, while the state is RESET and the subclass reports the view at its top.
 * onTouchEvent then grows the header to half the finger's travel and switches between
 * PULL_TO_REFRESH and RELEASE_TO_REFRESH. On release, setState either refreshes, holding the
 * header open and calling the listener, or resets and animates the header shut.
 */
package app.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.vallelia.taskmaster.R;

/**
 * Pull-to-refresh container: a header above the refreshable view. Pulling the view down from its
 * top opens the header; released past the header's height it refreshes, else it springs back.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, MANUAL_REFRESHING
    }

    /**
     * Only RESET lets a new pull start. REFRESHING and MANUAL_REFRESHING both fall into setState's
     * default branch, so the header stays open until something sets RESET again.
     */
    State state = State.RESET;
    T refreshableView;
    final LoaderBase header;
    private OnRefreshListener<T> listener;
    private final int touchSlop;
    /**
     * 60dp in pixels: the pull distance that arms a refresh, and the height the header is held at
     * while refreshing.
     */
    private final int refreshHeight;
    /**
     * Y of the last ACTION_DOWN, the origin every pull distance is measured from.
     */
    private float downY;
    /**
     * Set once the current gesture is claimed as a pull; onTouchEvent ignores events until then,
     * and it is cleared on down, up and cancel.
     */
    private boolean pulling;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
        header = new RotateLoader(context, PullMode.PULL_FROM_START, PullOrientation.VERTICAL, a);
        a.recycle();
        // Index 0 with height 0 keeps the header above the view and hidden until a pull gives it
        // height.
        addView(header, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.listener = listener;
    }

    /**
     * Puts the view under the header; a view that is already a child stays where it is.
     */
    public final void setRefreshableView(T view) {
        refreshableView = view;
        // Adding a view that already has this parent would throw, and a view with another parent
        // must be detached first.
        if (view.getParent() != this) {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * True when the refreshable view cannot scroll further up.
     */
    protected abstract boolean isReadyForPull();

    public final void setState(State newState) {
        state = newState;
        // Each state updates the header's look; only RESET and the refreshing states also move the
        // header.
        switch (newState) {
            case RESET:
                header.reset();
                springBack(0);
                break;
            case PULL_TO_REFRESH:
                header.pullToRefresh();
                break;
            case RELEASE_TO_REFRESH:
                header.releaseToRefresh();
                break;
            // REFRESHING and MANUAL_REFRESHING: the header animates to refreshHeight and stays
            // visible. The listener is called right away, before the animation ends.
            default:
                header.refreshing();
                springBack(refreshHeight);
                if (listener != null) {
                    listener.onRefresh(this);
                }
                break;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Claims the gesture only for a downward move beyond the slop, with no refresh
                // running and the view scrolled to its top. For example, with a slop of 16px a
                // move from y=100 to y=120 qualifies.
                if (state == State.RESET && event.getY() - downY > touchSlop && isReadyForPull()) {
                    pulling = true;
                }
                break;
            default:
                break;
        }
        // Returning true steals the rest of the gesture from the child, which then gets
        // ACTION_CANCEL.
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The gesture was not claimed, so the touch falls through to other handlers.
        if (!pulling) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                // Half the finger's travel, so the header lags behind it.
                int pull = (int) Math.max(0, (event.getY() - downY) / 2);
                setHeaderHeight(pull);
                // Pull progress as a fraction of refreshHeight; it goes past 1 when pulled
                // further.
                header.onPull(pull / (float) refreshHeight);
                // With density 2, refreshHeight is 120px. A finger travel of 240px gives pull 120
                // and arms RELEASE_TO_REFRESH, while 200px gives 100 and stays PULL_TO_REFRESH.
                State next = pull >= refreshHeight ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH;
                // Changing state only on a real change keeps the header from being told the same
                // thing on every move.
                if (next != state) {
                    setState(next);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                // Releasing while armed starts the refresh; anything short of that springs the
                // header shut.
                setState(state == State.RELEASE_TO_REFRESH ? State.REFRESHING : State.RESET);
                return true;
            default:
                return true;
        }
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = header.getLayoutParams();
        params.height = height;
        header.setLayoutParams(params);
    }

    private void springBack(int height) {
        // Animates from the header's current height, wherever the pull left it, so the motion
        // starts where the finger stopped.
        ValueAnimator animator = ValueAnimator.ofInt(header.getLayoutParams().height, height);
        animator.setDuration(200L);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeaderHeight((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }
}
