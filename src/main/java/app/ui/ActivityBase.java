/*
 * Activity that drives its fragment manager from its own lifecycle: CREATED after onCreate,
 * RESUMED after onResume, back to CREATED in onPause and INITIALIZING in onDestroy.
 */
package app.ui;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of the app's activities. It hosts the app's own fragments (BaseFragment) through its
 * ActivityFragmentManager and moves them along with its own lifecycle.
 */
public class ActivityBase extends Activity {
    public final ActivityFragmentManager fragments = new ActivityFragmentManager(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragments.dispatch(ActivityFragmentManager.CREATED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        fragments.dispatch(ActivityFragmentManager.RESUMED);
    }

    @Override
    protected void onPause() {
        // Dispatched before super so fragments pause while the activity is still resumed.
        fragments.dispatch(ActivityFragmentManager.CREATED);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Fragment views are removed before the activity is torn down.
        fragments.dispatch(ActivityFragmentManager.INITIALIZING);
        super.onDestroy();
    }
}
