/*
 * When a transition ends, resets the list's touch state and, if checked was passed, flips one
 * item's checked state. It records the animate flag only when the item becomes checked, then tells
 * the parent its state changed.
 */
package app.ui;

final class ToggleItemAction extends ListenerAdapter {
    private SwipeTouchListener parent;
    private final boolean checked;
    private final int position;
    private final boolean animate;

    ToggleItemAction(SwipeTouchListener parent, boolean checked, int position, boolean animate) {
        super();
        this.parent = parent;
        this.checked = checked;
        this.position = position;
        this.animate = animate;
    }

    @Override
    public final void onEnd(Transition transition) {
        parent.listView.touchState = 0;
        if (checked) {
            // checkedStates must hold a non-null Boolean at position, or unboxing throws.
            boolean flag = !((Boolean) parent.checkedStates.get(position)).booleanValue();
            parent.checkedStates.set(position, flag);
            if (flag) {
                parent.animateStates.set(position, animate);
            } else {
                parent.animateStates.get(position);
            }
        }
        parent.notifyStateChanged();
    }
}
