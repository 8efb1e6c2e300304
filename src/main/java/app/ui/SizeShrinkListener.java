/*
 * On each frame, copies the animated value into the RangeBar's currentSize and passes the marker a
 * second size that shrinks from maxSize. For example, maxSize 40 at fraction 0.25 gives 40 − 10 =
 * 30. Then it redraws.
 */
package app.ui;

import android.animation.ValueAnimator;

/**
 *
 * 尺寸减小监听器
 *
 */
final class SizeShrinkListener implements ValueAnimator.AnimatorUpdateListener {
    private RangeBar target;
    private final MarkerView sizer;

    SizeShrinkListener(RangeBar rangeBar, MarkerView marker) {
        this.target = rangeBar;
        this.sizer = marker;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        target.currentSize = (Float) animator.getAnimatedValue();
        sizer.setSize(target.currentSize, target.maxSize - target.maxSize * animator.getAnimatedFraction());
        target.invalidate();
    }
}
