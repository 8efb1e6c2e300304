/*
 * Builds the main screen. It starts LockService, adds the battery panel and then the running-app
 * list section to their containers, and starts the white-list init task unless versionUpdating is
 * set. It also opens the first-run guide when that is still needed, and onNewIntent keeps the
 * activity's intent current for the list.
 */
package cn.vallelia.taskmaster.activities;

import android.content.Intent;
import android.os.Bundle;

import app.ui.BaseActivity;
import app.ui.BatteryStatusFragment;
import app.ui.GuideActivity;
import app.ui.LockService;
import app.ui.RunningAppsSection;
import app.ui.WhiteListManager;
import cn.vallelia.taskmaster.R;

/**
 * The main screen: the battery panel with its drawer menu on top, the running-app list below.
 */
public class MainActivity extends BaseActivity {
    /** Set by WhiteListManager.InitTask when the white list is ready; until then the list waits. */
    public static boolean versionUpdating = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Lock-screen cleaning, the float window and the battery alarm live in LockService.
        startService(new Intent(this, LockService.class));
        // The battery panel first: the list looks it up when its view is built.
        fragments.add(R.id.top_fragment, new BatteryStatusFragment());
        // Section 0 of a RunningAppsSection built on the shared fragments helper and this
        // activity.
        fragments.add(R.id.main_list_layout, new RunningAppsSection(fragments, this).getSection(0));
        // After the list has registered for its init_finish broadcast.
        if (!versionUpdating) {
            // InitTask is an inner class, so it is created through a WhiteListManager instance.
            new WhiteListManager(this).new InitTask().execute();
        }
        // The first-run guide, until GuideActivity has recorded its version in the splash's state.
        if (getSharedPreferences("firstStartState", MODE_PRIVATE).getInt("guide_version", 0) < 1) {
            startActivity(new Intent(this, GuideActivity.class));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The list reads reloadFlag from the current intent on resume.
        setIntent(intent);
    }
}
