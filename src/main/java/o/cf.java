/*
 * Reports whether one fixed package is installed and enabled, using the package manager, and opens
 * that package's system details screen, where the user changes its state. for_ and if_ open the
 * same screen; since the switch is on that screen, nothing here learns whether the user acted.
 */
package o;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

/**
 * Samsung compatibility: the state of Samsung's S Voice app, which the home-key double press
 * starts, and the way to switch it off or on again (its app-details screen). Loaded by name.
 */
public class cf {
    static final String VOICE_PACKAGE = "com.vlingo.midas";
    private final Context context;

    public cf(Context context) {
        this.context = context;
    }

    /**
     * 1: not installed, 3: installed and enabled, 2: installed and disabled.
     */
    public Integer do_() {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(VOICE_PACKAGE,
                    PackageManager.MATCH_DISABLED_COMPONENTS);
            // A missing package throws NameNotFoundException and gives 1; otherwise the package's
            // enabled flag picks 3 or 2.
            return info.enabled ? 3 : 2;
        } catch (PackageManager.NameNotFoundException e) {
            return 1;
        }
    }

    /**
     * Disable: opens the app's details screen, where it is turned off.
     */
    public void for_() {
        openDetails();
    }

    /**
     * Enable: the same screen, to turn it on again.
     */
    public void if_() {
        openDetails();
    }

    private void openDetails() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", VOICE_PACKAGE, null));
        // NEW_TASK is required because context need not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
