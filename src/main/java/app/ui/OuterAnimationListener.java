package app.ui;

import android.view.animation.Animation;

/**
 * Keeps the outer ring's idle blink going: each run starts the next.
 */
final class OuterAnimationListener implements Animation.AnimationListener {
    private final BlinkButton button;

    OuterAnimationListener(BlinkButton button) {
        this.button = button;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        button.outerView.startAnimation(button.outerAnimation);
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
