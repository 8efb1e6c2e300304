/*
 * Static wrappers that hand callers an OverScroller typed as a plain Object from create. Each
 * wrapper casts it back for every query or command, so callers hold the scroller without naming
 * its type.
 */
package app.ui;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.OverScroller;

public class OverScrollerHelper {
    public static Object create(Context context, Interpolator interpolator) {
        // A null interpolator selects the one-argument constructor, which uses OverScroller's
        // default interpolator.
        if (interpolator != null) {
            return new OverScroller(context, interpolator);
        }
        return new OverScroller(context);
    }

    public static boolean isFinished(Object scroller) {
        // Every method casts its argument, so passing anything that is not an OverScroller throws
        // ClassCastException.
        boolean finished = ((OverScroller) scroller).isFinished();
        return finished;
    }

    public static int getCurrX(Object scroller) {
        int currX = ((OverScroller) scroller).getCurrX();
        return currX;
    }

    public static int getCurrY(Object scroller) {
        int currY = ((OverScroller) scroller).getCurrY();
        return currY;
    }

    public static boolean computeScrollOffset(Object scroller) {
        // Returns true while the scroll is still running, after updating the current position that
        // getCurrX and getCurrY read.
        boolean result = ((OverScroller) scroller).computeScrollOffset();
        return result;
    }

    public static void startScroll(Object scroller, int startX, int startY, int dx, int dy, int duration) {
        ((OverScroller) scroller).startScroll(startX, startY, dx, dy, duration);
    }

    public static void abortAnimation(Object scroller) {
        ((OverScroller) scroller).abortAnimation();
    }

    public static int getFinalX(Object scroller) {
        int finalX = ((OverScroller) scroller).getFinalX();
        return finalX;
    }

    public static int getFinalY(Object scroller) {
        int finalY = ((OverScroller) scroller).getFinalY();
        return finalY;
    }
}
