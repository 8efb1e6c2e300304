/*
 * Animation listener whose callbacks all do nothing; OuterAnimationListener inherits from it, so
 * any behaviour added to these callbacks also runs for that listener.
 */
package app.ui;

import android.view.animation.Animation;

/**
 * Listener of the inner ring's idle blink. The blink repeats by itself (bln_button_inner), so
 * nothing needs doing on its callbacks.
 */
class InnerAnimationListener implements Animation.AnimationListener {
    InnerAnimationListener(BlinkButton button) {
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
