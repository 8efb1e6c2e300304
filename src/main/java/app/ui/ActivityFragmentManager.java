/*
 * Tracks the host's state and every added fragment, and moves each fragment to that state by
 * running the callbacks for each threshold it crosses. Fragments stay in the list once added.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * The fragment manager of an ActivityBase: places each BaseFragment's view in its container and
 * moves the fragments through create/view, resume and pause/destroy with the host.
 */
public class ActivityFragmentManager extends FragmentManager<BaseFragment, ActivityBase> {
    /**
     * States are ordered so moveToState can compare them; a fragment's state only tells which
     * thresholds it has passed.
     */
    static final int INITIALIZING = 0;
    static final int CREATED = 1;
    static final int RESUMED = 2;

    private final ActivityBase host;
    private final ArrayList<BaseFragment> added = new ArrayList<BaseFragment>();
    private int state = INITIALIZING;

    public ActivityFragmentManager(ActivityBase host) {
        this.host = host;
    }

    /** Adds the fragment into the view with the given id and brings it to the host's state. */
    public void add(int containerId, BaseFragment fragment) {
        fragment.host = host;
        fragment.manager = this;
        fragment.containerId = containerId;
        added.add(fragment);
        // A fragment added to a host already past onCreate is created at once, so its container
        // must already be in the content view or its view stays unattached.
        moveToState(fragment, state, 0, 0, false);
    }

    void dispatch(int newState) {
        state = newState;
        // Iterates a copy so a callback that adds a fragment does not break the loop.
        for (BaseFragment fragment : new ArrayList<BaseFragment>(added)) {
            moveToState(fragment, newState, 0, 0, false);
        }
    }

    void moveToState(BaseFragment f, int newState, int transit, int transitionStyle, boolean keepActive) {
        // Checks run in create, resume, pause, destroy order, so one call from INITIALIZING to
        // RESUMED creates then resumes, and RESUMED to INITIALIZING pauses then destroys.
        if (f.state < CREATED && newState >= CREATED) {
            f.onCreate(null);
            ViewGroup container = (ViewGroup) host.findViewById(f.containerId);
            f.view = f.onCreateView(host.getLayoutInflater(), container, null);
            // A null view or a missing container leaves nothing attached.
            if (f.view != null && container != null) {
                container.addView(f.view);
            }
        }
        if (f.state < RESUMED && newState >= RESUMED) {
            f.onResume();
        }
        if (f.state >= RESUMED && newState < RESUMED) {
            f.onPause();
        }
        if (f.state >= CREATED && newState < CREATED) {
            f.onDestroyView();
            if (f.view != null && f.view.getParent() != null) {
                ((ViewGroup) f.view.getParent()).removeView(f.view);
            }
            f.view = null;
        }
        f.state = newState;
    }

    @Override
    public BaseFragment findFragmentById(int resId) {
        for (BaseFragment fragment : added) {
            // The first fragment added to that container wins.
            if (fragment.containerId == resId) {
                return fragment;
            }
        }
        return null;
    }

    @Override
    public BaseFragment findFragmentByTag(String tag) {
        // Fragments are added by container id only.
        return null;
    }

    @Override
    public boolean isStateSaved() {
        // Fragment state is never saved; fragments are rebuilt with their activity.
        return false;
    }

    @Override
    public ActivityBase getHost() {
        return host;
    }
}
