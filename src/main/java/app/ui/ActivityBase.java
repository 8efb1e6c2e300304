package app.ui;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of the app's activities (also named F, HostActivity and FragmentHost by its callers). It
 * hosts the app's own fragments (BaseFragment) through its fragment manager b and moves them along
 * with its own lifecycle.
 */
public class ActivityBase extends Activity {
    public final b fragments = new b(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragments.dispatch(b.CREATED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        fragments.dispatch(b.RESUMED);
    }

    @Override
    protected void onPause() {
        fragments.dispatch(b.CREATED);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        fragments.dispatch(b.INITIALIZING);
        super.onDestroy();
    }
}
