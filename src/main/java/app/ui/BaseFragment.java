/*
 * Minimal fragment base whose lifecycle hooks do nothing by default; subclasses override them and
 * ActivityFragmentManager calls them as the host changes state. The manager fills host, manager,
 * containerId, state and view.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The app's own fragment: hosted by an ActivityBase through its ActivityFragmentManager, so
 * getActivity() returns the ActivityBase.
 */
public class BaseFragment {
    ActivityBase host;
    ActivityFragmentManager manager;
    int containerId;
    int state = ActivityFragmentManager.INITIALIZING;
    View view;
    private Bundle arguments;
    View mAnimatingAway;
    int mStateAfterAnimating;

    public void setArguments(Bundle args) {
        arguments = args;
    }

    public Bundle getArguments() {
        return arguments;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning null means the fragment has no view and nothing is attached.
        return null;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroyView() {
    }

    public ActivityBase getActivity() {
        return host;
    }

    public ActivityFragmentManager getFragmentManager() {
        return manager;
    }

    public View getView() {
        return view;
    }

    public String getString(int resId) {
        // host is set only by ActivityFragmentManager.add, so this and startActivity throw if
        // called before the fragment is added.
        return host.getString(resId);
    }

    public void startActivity(Intent intent) {
        host.startActivity(intent);
    }
}
