/*
 * Wraps one platform scroller behind a fixed API, choosing at construction the implementation that
 * suits the device's SDK level. The constructor picks impl first and then asks it to create the
 * scroller, so impl and scroller always come from the same strategy. Each public method passes the
 * stored scroller to impl, which casts it back and forwards the call. A caller starts a move with
 * startScroll, polls computeScrollOffset once per frame and reads getCurrX and getCurrY, or ends
 * early with abortAnimation.
 */
package o;

import android.content.Context;
import android.os.Build;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import app.ui.OverScrollerHelper;

/**
 * Picks a scroller implementation by SDK level. The scroller is held as Object so that
 * OverScroller, which only exists from API 9, is referenced only when running on those levels.
 * Every method forwards to impl with the stored scroller.
 */
public class ScrollerCompat {
    /**
     * Set once in the private constructor and never reassigned, so one object never mixes
     * strategies.
     */
    ScrollerImpl impl;
    /**
     * Set right after impl and never replaced; every forwarding method reads it and hands it to
     * impl.
     */
    Object scroller;

    /**
     * Each method expects the object returned by this same implementation's create. Any other type
     * fails the cast.
     */
    interface ScrollerImpl {
        int getFinalY(Object scroller);

        /**
         * Called once per ScrollerCompat, from the constructor; the object it returns is the one
         * every other method of the same implementation receives.
         */
        Object create(Context context, Interpolator interpolator);

        void startScroll(Object scroller, int startX, int startY, int dx, int dy, int duration);

        boolean isFinished(Object scroller);

        int getCurrY(Object scroller);

        int getCurrX(Object scroller);

        /**
         * Advances the scroller to the current time; the values read by getCurrX and getCurrY
         * change only through this call.
         */
        boolean computeScrollOffset(Object scroller);

        void abortAnimation(Object scroller);

        int getFinalX(Object scroller);
    }

    /**
     * Used from API 9 up. It delegates to OverScrollerHelper so that OverScroller is named only in
     * that class.
     */
    static class HoneycombScrollerImpl implements ScrollerImpl {
        /**
         * The interpolator is passed on as given, null included; what a null means is left to
         * OverScrollerHelper.
         */
        @Override
        public Object create(Context context, Interpolator interpolator) {
            return OverScrollerHelper.create(context, interpolator);
        }

        @Override
        public boolean isFinished(Object scroller) {
            return OverScrollerHelper.isFinished(scroller);
        }

        @Override
        public int getCurrX(Object scroller) {
            return OverScrollerHelper.getCurrX(scroller);
        }

        @Override
        public int getCurrY(Object scroller) {
            return OverScrollerHelper.getCurrY(scroller);
        }

        @Override
        public boolean computeScrollOffset(Object scroller) {
            return OverScrollerHelper.computeScrollOffset(scroller);
        }

        @Override
        public void startScroll(Object scroller, int startX, int startY, int dx, int dy, int duration) {
            OverScrollerHelper.startScroll(scroller, startX, startY, dx, dy, duration);
        }

        @Override
        public void abortAnimation(Object scroller) {
            OverScrollerHelper.abortAnimation(scroller);
        }

        @Override
        public int getFinalY(Object scroller) {
            return OverScrollerHelper.getFinalY(scroller);
        }

        @Override
        public int getFinalX(Object scroller) {
            return OverScrollerHelper.getFinalX(scroller);
        }
    }

    /**
     * Used below API 9, with the plain Scroller.
     */
    static class LegacyScrollerImpl implements ScrollerImpl {
        @Override
        public Object create(Context context, Interpolator interpolator) {
            // With no interpolator, the scroller uses its default one.
            if (interpolator != null) {
                return new Scroller(context, interpolator);
            }
            return new Scroller(context);
        }

        @Override
        public boolean isFinished(Object scroller) {
            return ((Scroller) scroller).isFinished();
        }

        @Override
        public int getCurrX(Object scroller) {
            return ((Scroller) scroller).getCurrX();
        }

        @Override
        public int getCurrY(Object scroller) {
            return ((Scroller) scroller).getCurrY();
        }

        @Override
        public boolean computeScrollOffset(Object scroller) {
            return ((Scroller) scroller).computeScrollOffset();
        }

        @Override
        public void startScroll(Object scroller, int startX, int startY, int dx, int dy, int duration) {
            ((Scroller) scroller).startScroll(startX, startY, dx, dy, duration);
        }

        @Override
        public void abortAnimation(Object scroller) {
            ((Scroller) scroller).abortAnimation();
        }

        @Override
        public int getFinalY(Object scroller) {
            return ((Scroller) scroller).getFinalY();
        }

        @Override
        public int getFinalX(Object scroller) {
            return ((Scroller) scroller).getFinalX();
        }
    }

    /**
     * Reads the running device's SDK level through the constructor below, so callers never choose
     * an implementation themselves.
     */
    public static ScrollerCompat create(Context context, Interpolator interpolator) {
        return new ScrollerCompat(context, interpolator);
    }

    ScrollerCompat(Context context, Interpolator interpolator) {
        // The private constructor takes the level as a parameter; this path always supplies the
        // device's own level.
        this(Build.VERSION.SDK_INT, context, interpolator);
    }

    /**
     * Adds nothing, so API 14 and up behaves exactly like API 9 to 13.
     */
    static class IcsScrollerImpl extends HoneycombScrollerImpl {
    }

    /**
     * The public constructor passes Build.VERSION.SDK_INT as version.
     */
    private ScrollerCompat(int version, Context context, Interpolator interpolator) {
        // Checked from the highest level down so the newest fitting implementation wins: version
        // 16 gives IcsScrollerImpl, 10 gives HoneycombScrollerImpl and 8 gives LegacyScrollerImpl.
        if (version >= 14) {
            this.impl = new IcsScrollerImpl();
        } else if (version >= 9) {
            this.impl = new HoneycombScrollerImpl();
        } else {
            // Every level below 9, including any value of 0 or less, lands here.
            this.impl = new LegacyScrollerImpl();
        }
        // impl has to be chosen before create, because the scroller's type depends on it and every
        // later call casts to that same type.
        this.scroller = this.impl.create(context, interpolator);
    }

    public boolean isFinished() {
        boolean finished = this.impl.isFinished(this.scroller);
        return finished;
    }

    public int getCurrX() {
        int currX = this.impl.getCurrX(this.scroller);
        return currX;
    }

    public int getCurrY() {
        int currY = this.impl.getCurrY(this.scroller);
        return currY;
    }

    public int getFinalX() {
        // The target of the current scroll, start plus offset; for example after startScroll(10,
        // 0, 100, 0, 250) it is 110 at once, before the animation has run.
        int finalX = this.impl.getFinalX(this.scroller);
        return finalX;
    }

    public int getFinalY() {
        int finalY = this.impl.getFinalY(this.scroller);
        return finalY;
    }

    /**
     * Returns true while the animation is still running. Call it on each frame before reading
     * getCurrX or getCurrY.
     */
    public boolean computeScrollOffset() {
        boolean result = this.impl.computeScrollOffset(this.scroller);
        return result;
    }

    /**
     * dx and dy are offsets from the start, not end positions. For example, startScroll(0, 0, 100,
     * 0, 250) ends at x=100 after 250 ms.
     */
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // duration is in milliseconds; nothing moves on its own, the position only advances as
        // computeScrollOffset is polled.
        this.impl.startScroll(this.scroller, startX, startY, dx, dy, duration);
    }

    public void abortAnimation() {
        // On the platform scrollers this jumps the current position to the final one and marks the
        // scroll finished.
        this.impl.abortAnimation(this.scroller);
    }
}
