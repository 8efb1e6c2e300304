/*
 * Adds nothing to ActivityFragmentManager; the constructor only passes the host through.
 */
package app.ui;

/**
 * The fragment manager that completes deferred state changes after exit animations
 * (FragmentExitAnimationListener); the moves themselves are ActivityFragmentManager's.
 */
class ViewStateManager extends ActivityFragmentManager {
    ViewStateManager(ActivityBase host) {
        super(host);
    }
}
