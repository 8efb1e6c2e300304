/*
 * Animates properties of a view held through a weak reference. translationX and alpha read the
 * property's current value, queue a start value and delta in propertyValues, and post an
 * AnimationStarter on the view. Running transitions are mapped in animators to the PropertyGroup
 * they drive. The nested Listener applies start plus delta times the animated fraction on each
 * frame and passes lifecycle events on to the caller's listener. When a property is requested
 * again, it is first taken out of any running group, and a group left with no properties has its
 * transition finished.
 */
package app.ui;

import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

// Property bits: 1 translationX, 2 translationY, 4 scaleX, 8 scaleY, 16 rotation,
// 32 rotationX, 64 rotationY, 128 x, 256 y, 512 alpha.
final class ViewAnimator extends ViewAnimation {
    /**
     * Held weakly so that the view can still be collected; every use checks for null.
     */
    private final WeakReference viewRef;
    long duration;
    private long startDelay = 0L;
    /**
     * Marks that setDuration has been called, so that a duration of 0 can be told apart from no
     * duration.
     */
    boolean durationSet = false;
    private boolean started = false;
    private boolean running = false;
    private ListenerAdapter listener = null;
    Listener eventListener;
    /**
     * Values queued by the setters and waiting for the posted starter.
     */
    ArrayList propertyValues;
    private AnimationStarter runnable;
    /**
     * Keys are Transitions and values are PropertyGroups; onEnd removes entries, and onValueUpdate
     * expects its transition to be present.
     */
    HashMap animators;

    @Override
    public final ViewAnimation setDuration(long animDuration) {
        // Only negative durations are rejected; 0 is accepted.
        if (animDuration < 0L) {
            throw new IllegalArgumentException(
                "Animators cannot have negative duration: " + animDuration);
        } else {
            this.durationSet = true;
            this.duration = animDuration;
            return this;
        }
    }

    @Override
    public final ViewAnimation setListener(ListenerAdapter listener) {
        // This listener is cleared in onEnd once no animators remain, so a later animation needs a
        // new call.
        this.listener = listener;
        return this;
    }

    @Override
    public final ViewAnimation translationX(float value) {
        float oldValue = this.getValue(1);
        // The delta runs from the current value to the target: a translationX of 10 animated to 50
        // gives start 10 and delta 40.
        this.addValue(1, oldValue, value - oldValue);
        return this;
    }

    @Override
    public final ViewAnimation alpha(float value) {
        float oldValue = this.getValue(512);
        this.addValue(512, oldValue, value - oldValue);
        return this;
    }

    /**
     * The for loop's update step resets found after every iteration that does not break, so found
     * is non-null only for the first group that this removal leaves empty. Groups that still hold
     * other properties keep running without this property.
     */
    private void addValue(int property, float startValue, float delta) {
        if (this.animators.size() > 0) {
            Object found = null;

            for (Iterator keys = this.animators.keySet().iterator();
                keys.hasNext(); found = null) {
                Object key = keys.next();
                PropertyGroup group = (PropertyGroup) this.animators.get(key);
                if (group.removeProperty(property) && group.mask == 0) {
                    found = key;
                    break;
                }
            }

            if (found != null) {
                ((Transition) found).finish();
            }
        }

        PropertyValue value = new PropertyValue(property, startValue, delta);
        this.propertyValues.add(value);
        View view = (View) this.viewRef.get();
        if (view != null) {
            // Removing before posting leaves only one pending starter, however many setters are
            // called in the same frame. If the view is gone, the value is queued but nothing is
            // posted.
            view.removeCallbacks(this.runnable);
            view.post(this.runnable);
        }

    }

    /**
     * An unknown property, or a view that has been collected, gives 0.
     */
    private float getValue(int property) {
        View view = (View) this.viewRef.get();
        if (view != null) {
            switch (property) {
                case 1:
                    return view.getTranslationX();
                case 2:
                    return view.getTranslationY();
                case 4:
                    return view.getScaleX();
                case 8:
                    return view.getScaleY();
                case 16:
                    return view.getRotation();
                case 32:
                    return view.getRotationX();
                case 64:
                    return view.getRotationY();
                case 128:
                    return view.getX();
                case 256:
                    return view.getY();
                case 512:
                    return view.getAlpha();
            }
        }

        return 0.0F;
    }

    ViewAnimator(View view) {
        super();
        this.eventListener = new Listener(this, (byte) 0);
        this.propertyValues = new ArrayList();
        this.runnable = new AnimationStarter(this);
        this.animators = new HashMap();
        this.viewRef = new WeakReference(view);
    }

    /**
     * Forwards each lifecycle event to the owner's listener when one is set, and writes the
     * interpolated property values to the view.
     */
    public final class Listener implements Transition.Listener, ValueTransition.UpdateListener {
        private ViewAnimator owner;

        public Listener() {
        }

        private Listener(ViewAnimator owner) {
            super();
            this.owner = owner;
        }

        Listener(ViewAnimator owner, byte marker) {
            this(owner);
        }

        @Override
        public final void onCancel(Transition transition) {
            if (this.owner.listener != null) {
                this.owner.listener.onCancel(transition);
            }
        }

        @Override
        public final void onStart(Transition transition) {
            if (this.owner.listener != null) {
                this.owner.listener.onStart(transition);
            }
        }

        @Override
        public final void onUpdate(Transition transition) {
            if (this.owner.listener != null) {
                this.owner.listener.onUpdate(transition);
            }

        }

        @Override
        public final void onEnd(Transition transition) {
            if (this.owner.listener != null) {
                this.owner.listener.onEnd(transition);
            }

            // Drops the finished transition, and clears the caller's listener when it was the last
            // one running.
            this.owner.animators.remove(transition);
            if (this.owner.animators.isEmpty()) {
                this.owner.listener = null;
            }

        }

        @Override
        public final void onValueUpdate(ValueTransition transition) {
            float fraction = transition.animatedFraction;
            PropertyGroup group = (PropertyGroup) this.owner.animators.get(transition);
            // 511 covers every property bit except alpha's bit 512, so this invalidates the view
            // for any change to position, scale or rotation.
            if ((group.mask & 511) != 0) {
                View view = (View) this.owner.viewRef.get();
                if (view != null) {
                    view.invalidate();
                }
            }

            ArrayList values = group.values;
            if (values != null) {
                int count = values.size();

                for (int index = 0; index < count; ++index) {
                    PropertyValue value = (PropertyValue) values.get(index);
                    // For example, start 10, delta 40 and fraction 0.25 give 20.
                    float current = value.startValue + value.delta * fraction;
                    View target = (View) this.owner.viewRef.get();
                    if (target != null) {
                        switch (value.property) {
                            case 1:
                                target.setTranslationX(current);
                                break;
                            case 2:
                                target.setTranslationY(current);
                                break;
                            case 4:
                                target.setScaleX(current);
                                break;
                            case 8:
                                target.setScaleY(current);
                                break;
                            case 16:
                                target.setRotation(current);
                                break;
                            case 32:
                                target.setRotationX(current);
                                break;
                            case 64:
                                target.setRotationY(current);
                                break;
                            case 128:
                                target.setX(current);
                                break;
                            case 256:
                                target.setY(current);
                                break;
                            case 512:
                                target.setAlpha(current);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }

            View view = (View) this.owner.viewRef.get();
            // The view is invalidated again once all values have been applied.
            if (view != null) {
                view.invalidate();
            }

        }
    }

    /**
     * One queued change: a property bit, its start value and the delta to add at a fraction of 1.
     */
    public static final class PropertyValue {
        int property;
        float startValue;
        float delta;

        public PropertyValue() {
        }

        PropertyValue(int property, float startValue, float delta) {
            super();
            this.property = property;
            this.startValue = startValue;
            this.delta = delta;
        }
    }

    /**
     * mask is the OR of the property bits whose values are still in the list.
     */
    public static final class PropertyGroup {
        int mask;
        ArrayList values;

        public PropertyGroup() {
        }

        PropertyGroup(int mask, ArrayList values) {
            super();
            this.mask = mask;
            this.values = values;
        }

        /**
         * Removes the first value for the property and clears its bit, returning true. For
         * example, mask 513 minus property 1 leaves 512. It returns false when the bit is not set,
         * when values is null, or when no matching value is found.
         */
        final boolean removeProperty(int property) {
            if ((this.mask & property) != 0 && this.values != null) {
                int count = this.values.size();

                for (int index = 0; index < count; ++index) {
                    PropertyValue value = (PropertyValue) this.values.get(index);
                    if (value.property == property) {
                        this.values.remove(index);
                        this.mask &= ~property;
                        return true;
                    }
                }
            }

            return false;
        }
    }
}
