/*
 * Listens to a fragment's exit animation and, when it ends, asks the ViewStateManager to move the
 * fragment to the state it was waiting for. It works only through the fragment's mAnimatingAway
 * and mStateAfterAnimating fields, which must be set before the animation ends for the move to
 * happen; the repeat and start callbacks do nothing.
 */
package app.ui;

import android.view.animation.Animation;

/**
 * Completes a fragment's deferred state change once its exit animation ends.
 */
final class FragmentExitAnimationListener implements Animation.AnimationListener {

    private ViewStateManager manager;
    private BaseFragment holder;

    FragmentExitAnimationListener(ViewStateManager viewstatemanager, BaseFragment fragment) {
        manager = viewstatemanager;
        holder = fragment;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // mAnimatingAway is cleared before the move, so a later end callback finds null and does
        // not move the state a second time.
        if (holder.mAnimatingAway != null) {
            holder.mAnimatingAway = null;
            manager.moveToState(holder, holder.mStateAfterAnimating, 0, 0, false);
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
