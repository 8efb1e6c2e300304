/*
 * On each animation frame, copies the animated value into the RangeBar's currentSize and passes
 * the marker a second size that grows with the fraction. For example, maxSize 40 at fraction 0.5
 * gives 20. Then it redraws.
 */
package app.ui;

import android.animation.ValueAnimator;

/**
 *
 * 尺寸增加监听器
 *
 */
final class SizeGrowListener implements ValueAnimator.AnimatorUpdateListener {
    private RangeBar target;
    private final MarkerView sizer;

    SizeGrowListener(RangeBar rangeBar, MarkerView marker) {
        this.target = rangeBar;
        this.sizer = marker;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        target.currentSize = (Float) animator.getAnimatedValue();
        sizer.setSize(target.currentSize, target.maxSize * animator.getAnimatedFraction());
        target.invalidate();
    }
}
