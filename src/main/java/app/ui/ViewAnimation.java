/*
 * Factory and interface for chained view animations; animate hands back the cached object for a
 * view it has already seen.
 */
package app.ui;

import android.os.Build;
import android.view.View;

import java.util.WeakHashMap;

/**
 * Chainable view-property animation: animate(v).translationX(x).alpha(a).setDuration(t).setListener(l).
 */
public abstract class ViewAnimation {
    /**
     * WeakHashMap is not synchronized, so animate must be called from a single thread, such as the
     * UI thread.
     */
    private static final WeakHashMap<View, ViewAnimation> animations = new WeakHashMap<View, ViewAnimation>();

    /**
     * One animation object per view: the platform ViewPropertyAnimator from API 14, else the
     * project's own ViewAnimator.
     */
    public static ViewAnimation animate(View view) {
        ViewAnimation animation = animations.get(view);
        if (animation == null) {
            animation = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? new PropertyAnimator(view) : new ViewAnimator(view);
            animations.put(view, animation);
        }
        return animation;
    }

    /**
     * Each setter returns a ViewAnimation so that calls can be chained.
     */
    public abstract ViewAnimation setDuration(long duration);

    public abstract ViewAnimation setListener(ListenerAdapter listener);

    public abstract ViewAnimation translationX(float value);

    public abstract ViewAnimation alpha(float value);
}
