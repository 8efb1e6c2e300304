/*
 * Counts down one finished transition on the parent SwipeTouchListener. When the shared pending
 * counter reaches zero, the item at the stored position is removed.
 */
package app.ui;

final class PendingCountAction extends ListenerAdapter {

    private SwipeTouchListener parent;
    private final int position;

    PendingCountAction(SwipeTouchListener parent, int i) {
        super();
        this.parent = parent;
        position = i;
    }

    @Override
    public final void onEnd(Transition transition) {
        parent.pendingCount--;
        if (parent.pendingCount == 0) {
            parent.removeItem(position);
        }
    }
}
