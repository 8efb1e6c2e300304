/*
 * Adapts Animator.AnimatorListener onto ListenerAdapter. A null listener is allowed and turns
 * every callback into a no-op.
 */
package app.ui;

import android.animation.Animator;

/**
 * Forwards the platform animator's callbacks to a ListenerAdapter (the transition argument is null).
 */
final class PropertyAnimatorListener implements Animator.AnimatorListener {
    private final ListenerAdapter listener;

    PropertyAnimatorListener(PropertyAnimator animator, ListenerAdapter listener) {
        this.listener = listener;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        if (listener != null) {
            listener.onStart(null);
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // When the platform animator is cancelled it calls onAnimationCancel and then
        // onAnimationEnd, so the adapter sees onCancel followed by onEnd.
        if (listener != null) {
            listener.onEnd(null);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        if (listener != null) {
            listener.onCancel(null);
        }
    }

    /**
     * Repeats are not forwarded to the ListenerAdapter.
     */
    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
