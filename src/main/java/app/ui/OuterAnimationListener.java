/*
 * Passes the button to InnerAnimationListener's constructor and inherits its three empty callbacks
 * unchanged.
 */
package app.ui;

/**
 * Listener of the outer ring's idle pulse. The pulse repeats by itself (bln_button_outer), so
 * nothing needs doing on its callbacks: the same no-op as InnerAnimationListener.
 */
final class OuterAnimationListener extends InnerAnimationListener {
    OuterAnimationListener(BlinkButton button) {
        super(button);
    }
}
