/*
 * shownDrawer holds the single open drawer. openDrawer and closeDrawer set it and slide
 * translationX, and each end action reports to the listener only if shownDrawer still matches.
 * onLayout parks the other drawers off-screen, drawChild tints the content while a drawer is open,
 * and a down event outside the open drawer closes it.
 */
package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Drawer layout: the first child is the content, a child with a horizontal layout_gravity is a
 * drawer that slides in over it from that side. A tap on the content closes an open drawer.
 */
public class aV extends FrameLayout {

    public interface DrawerListener {
        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);
    }

    private static final long SLIDE_TIME = 250L;
    private DrawerListener listener;
    private int scrimColor = 0x99000000;
    /**
     * The drawer that is open or sliding open; null when there is none.
     */
    private View shownDrawer;

    public aV(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrimColor(int color) {
        scrimColor = color;
        invalidate();
    }

    public void setDrawerListener(DrawerListener listener) {
        this.listener = listener;
    }

    /**
     * Whether a drawer is open.
     */
    public boolean isDrawerOpen() {
        return shownDrawer != null;
    }

    /**
     * The drawer child on the side of the given gravity (START/END resolved by layout direction),
     * or null.
     */
    public View findDrawerWithGravity(int gravity) {
        int side = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        // The search starts at index 1 because index 0 is the content; if two drawers share a
        // side, the first one wins.
        for (int i = 1; i < getChildCount(); i++) {
            if (sideOf(getChildAt(i)) == side) {
                return getChildAt(i);
            }
        }
        return null;
    }

    static String rightGravityName() {
        return "RIGHT";
    }

    private int sideOf(View child) {
        int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
        return Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    private float closedOffset(View drawer) {
        // Left drawers rest one width to the left and others one width to the right: a 300-pixel
        // left drawer rests at -300.
        return sideOf(drawer) == Gravity.LEFT ? -drawer.getWidth() : drawer.getWidth();
    }

    /**
     * Opens the drawer.
     */
    public void openDrawer(final View drawer) {
        // Set before the slide starts, so isDrawerOpen is already true during the animation.
        shownDrawer = drawer;
        drawer.animate().translationX(0f).setDuration(SLIDE_TIME).withEndAction(new Runnable() {
            @Override
            public void run() {
                // If this drawer was closed, or another drawer was opened, during the slide,
                // shownDrawer no longer matches and the open is not reported.
                if (listener != null && shownDrawer == drawer) {
                    listener.onDrawerOpened(drawer);
                }
            }
        });
        invalidate();
    }

    /**
     * Closes the drawer.
     */
    public void closeDrawer(final View drawer) {
        if (shownDrawer == drawer) {
            shownDrawer = null;
        }
        drawer.animate().translationX(closedOffset(drawer)).setDuration(SLIDE_TIME).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (listener != null && shownDrawer != drawer) {
                    listener.onDrawerClosed(drawer);
                }
            }
        });
        invalidate();
    }

    /**
     * Closes any open drawer.
     */
    public void closeDrawers() {
        if (shownDrawer != null) {
            closeDrawer(shownDrawer);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (int i = 1; i < getChildCount(); i++) {
            View drawer = getChildAt(i);
            // Every layout pass moves closed drawers back to their closed offset, which depends on
            // their current width; the shown drawer stays where it is.
            if (drawer != shownDrawer) {
                drawer.setTranslationX(closedOffset(drawer));
            }
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);
        // This runs right after the content is drawn and before the drawers, so the tint covers
        // only the content; a color whose top (alpha) byte is 0 is skipped.
        if (child == getChildAt(0) && shownDrawer != null && (scrimColor >>> 24) != 0) {
            canvas.drawColor(scrimColor);
        }
        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (shownDrawer != null && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            // The drawer's span is its layout left plus its current translation, so a tap beside a
            // drawer that is still sliding is measured against where it is now.
            float drawerLeft = shownDrawer.getLeft() + shownDrawer.getTranslationX();
            if (x < drawerLeft || x > drawerLeft + shownDrawer.getWidth()) {
                closeDrawers();
                // Consuming the down event keeps the content from also receiving the tap that
                // closed the drawer.
                return true;
            }
        }
        return super.onInterceptTouchEvent(event);
    }
}
