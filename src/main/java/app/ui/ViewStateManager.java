package app.ui;

/**
 * Fragment manager that moves fragments between states.
 */
abstract class ViewStateManager extends FragmentManager<Object, Object> {
    abstract void moveToState(BaseFragment fragment, int newState, int transit, int transitionStyle, boolean keepActive);
}
