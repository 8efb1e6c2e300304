package app.ui;

import android.view.animation.Animation;

/**
 * Keeps the inner ring's idle blink going: each run starts the next.
 */
final class InnerAnimationListener implements Animation.AnimationListener {
    private final BlinkButton button;

    InnerAnimationListener(BlinkButton button) {
        this.button = button;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        button.innerView.startAnimation(button.innerAnimation);
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
