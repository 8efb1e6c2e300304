/*
 * Delayed task that clears the scrollIdle flag of the owning SwipeTouchListener.
 */
package app.ui;

final class ResetBreakTask implements Runnable {

    private ScrollListener outer;

    ResetBreakTask(ScrollListener listener) {
        outer = listener;
    }

    @Override
    public final void run() {
        outer.owner.scrollIdle = false;
    }
}
