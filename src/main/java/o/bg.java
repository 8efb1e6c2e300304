/*
 * Reads the system's accessibility settings to learn whether this app's own service is switched
 * on, and opens the settings screen when the user still has to enable it. do_ is the plain
 * negation of if_, and for_ is the step a caller takes when do_ returns true.
 */
package o;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

/**
 * Set-up check: is the app's accessibility service (which does the force stops) turned on?
 */
public class bg {
    static final String SERVICE =
            "cn.vallelia.taskmaster.accessibility.TaskmasterAccessibilityService";

    /** True when the accessibility service is not enabled, i.e. set-up is still needed. */
    public static boolean do_(Context context) {
        return !if_(context);
    }

    /** True when the accessibility service is enabled. */
    public static boolean if_(Context context) {
        // The master switch is read first; when it is off or unset (read as 0), the service list
        // is not consulted at all.
        if (Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0) != 1) {
            return false;
        }
        String enabled = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (enabled == null) {
            return false;
        }
        // The setting holds flattened component names joined by colons; a match needs both this
        // app's package and the exact service class, so a same-named class in another package does
        // not count.
        for (String name : enabled.split(":")) {
            ComponentName service = ComponentName.unflattenFromString(name);
            if (service != null && service.getPackageName().equals(context.getPackageName())
                    && service.getClassName().equals(SERVICE)) {
                return true;
            }
        }
        return false;
    }

    /** Opens the system's accessibility settings so the user can turn the service on. */
    public static void for_(Context context) {
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
