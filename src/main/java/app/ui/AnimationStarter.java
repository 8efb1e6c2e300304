/*
 * Runnable that turns the animator's pending property values into one group, keys it by a new
 * transition in the animator's map, attaches the animator's event listener and starts the
 * transition.
 */
package app.ui;

import java.util.ArrayList;

final class AnimationStarter implements Runnable {
    private ViewAnimator animator;

    AnimationStarter(ViewAnimator animator) {
        super();
        this.animator = animator;
    }

    @Override
    public final void run() {
        // A fresh transition per run, so each batch gets its own entry in animators.
        ValueTransition transition = ValueTransition.create(1.0F);
        // Copy, then clear: values added later start a new batch and never change this group's
        // list.
        ArrayList values = (ArrayList) this.animator.propertyValues.clone();
        this.animator.propertyValues.clear();
        // The bits are ORed together: translationX (1) and alpha (512) give 513.
        int mask = 0;

        for (int index = 0; index < values.size(); ++index) {
            ViewAnimator.PropertyValue value = (ViewAnimator.PropertyValue) values
                .get(index);
            mask |= value.property;
        }

        ViewAnimator.PropertyGroup group = new ViewAnimator.PropertyGroup(mask,
            values);
        this.animator.animators.put(transition, group);
        ViewAnimator.Listener listener = this.animator.eventListener;
        if (transition.updateListeners == null) {
            transition.updateListeners = new ArrayList();
        }

        // The same listener is registered twice, once as update listener and once among the
        // children, each list created on first use.
        transition.updateListeners.add(listener);
        listener = this.animator.eventListener;
        if (transition.children == null) {
            transition.children = new ArrayList();
        }

        transition.children.add(listener);
        // Without a chosen duration the transition keeps the duration it already has.
        if (this.animator.durationSet) {
            transition.setDuration(this.animator.duration);
        }

        // Started only after the group and listeners are in place.
        transition.begin();
    }
}
