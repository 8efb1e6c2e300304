package app.ui;

/**
 * The fragment manager that completes deferred state changes after exit animations
 * (FragmentExitAnimationListener); the moves themselves are b's.
 */
class ViewStateManager extends b {
    ViewStateManager(ActivityBase host) {
        super(host);
    }
}
