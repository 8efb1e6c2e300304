/*
 * Gives the ViewAnimation interface over a view's platform ViewPropertyAnimator. Each setter looks
 * up the animator through a weak reference and forwards the call only if the animator is still
 * reachable; otherwise the call does nothing. Every setter returns this, so calls can be chained.
 */
package app.ui;

import android.view.View;
import android.view.ViewPropertyAnimator;

import java.lang.ref.WeakReference;

final class PropertyAnimator extends ViewAnimation {
    /**
     * Once the animator has been collected, every setter quietly does nothing.
     */
    private final WeakReference animatorRef;

    @Override
    public final ViewAnimation setDuration(long animDuration) {
        ViewPropertyAnimator animator = (ViewPropertyAnimator) this.animatorRef
            .get();
        if (animator != null) {
            animator.setDuration(animDuration);
        }

        return this;
    }

    @Override
    public final ViewAnimation setListener(ListenerAdapter animationListener) {
        ViewPropertyAnimator animator = (ViewPropertyAnimator) this.animatorRef
            .get();
        if (animator != null) {
            // The caller's listener is wrapped together with this object before being handed to
            // the platform animator.
            animator.setListener(new PropertyAnimatorListener(this, animationListener));
        }
        return this;
    }

    @Override
    public final ViewAnimation translationX(float value) {
        ViewPropertyAnimator animator = (ViewPropertyAnimator) this.animatorRef
            .get();
        if (animator != null) {
            animator.translationX(value);
        }
        return this;
    }


    PropertyAnimator(View view) {
        super();
        // view.animate() is called once, here, so view must be non-null; later calls reuse the
        // same animator.
        this.animatorRef = new WeakReference(view.animate());
    }

    @Override
    public final ViewAnimation alpha(float alpha) {
        ViewPropertyAnimator animator = (ViewPropertyAnimator) this.animatorRef
            .get();
        if (animator != null) {
            animator.alpha(alpha);
        }

        return this;
    }
}
