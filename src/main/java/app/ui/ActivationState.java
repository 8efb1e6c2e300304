/*
 * Loads the activation count and install time from shared preferences when constructed, writing
 * the current time as install time on the first construction.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;

/** How often reports were accepted, and when the app first ran (prefs "umeng_general_config"). */
public class ActivationState {
    public final Context context;
    public long activateCount;
    public long startTime;
    private final SharedPreferences prefs;

    public ActivationState(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("umeng_general_config", 0);
        activateCount = prefs.getLong("activate_count", 0);
        startTime = prefs.getLong("install_time", 0);
        // Zero means the key was never stored; it is then set once and kept.
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
            prefs.edit().putLong("install_time", startTime).commit();
        }
    }

    /** True until an accepted report has stored "first_activate_time". */
    public boolean isFirstLaunch() {
        return !prefs.contains("first_activate_time");
    }

    public void markActivated() {
        activateCount++;
        // commit writes synchronously, so the count is on disk when this returns.
        prefs.edit().putLong("activate_count", activateCount).commit();
    }
}
