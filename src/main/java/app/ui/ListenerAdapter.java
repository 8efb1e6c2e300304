/*
 * Transition listener base in which only onEnd can be overridden; the start, update and cancel
 * callbacks are final no-ops.
 */
package app.ui;

public abstract class ListenerAdapter implements Transition.Listener {

    public ListenerAdapter() {
    }

    @Override
    public final void onStart(Transition transition) {
    }

    @Override
    public void onEnd(Transition transition) {
    }

    @Override
    public final void onUpdate(Transition transition) {
    }

    @Override
    public final void onCancel(Transition transition) {
    }
}
