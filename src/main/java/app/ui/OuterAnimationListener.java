package app.ui;

import android.view.animation.Animation;

/**
 * Listener of the outer ring's idle pulse. The pulse repeats by itself (bln_button_outer), so
 * nothing needs doing on its callbacks.
 */
final class OuterAnimationListener implements Animation.AnimationListener {
    OuterAnimationListener(BlinkButton button) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
