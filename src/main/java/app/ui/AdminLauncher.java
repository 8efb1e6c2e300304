/*
 * Wraps DevicePolicyManager calls for the AdminReceiver component, whose ComponentName is rebuilt
 * from the given context on every call. activate only opens the system request screen; whether the
 * right was granted is learned later through isAdminActive.
 */
package app.ui;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import cn.vallelia.taskmaster.R;

/**
 * Asks for, drops and checks the device-admin right of AdminReceiver (auto-close screen setting).
 */
public final class AdminLauncher {
    private final Context context;

    public AdminLauncher(Context context) {
        this.context = context;
    }

    private static ComponentName admin(Context context) {
        return new ComponentName(context, AdminReceiver.class);
    }

    private static DevicePolicyManager policy(Context context) {
        return (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    /**
     * Opens the system "activate device administrator" screen; the user decides there.
     */
    public boolean activate() {
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        // The extras name the component and give the explanation text the request screen shows.
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, admin(context));
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, context.getString(R.string.add_device_admin));
        // The caller is a ContextWrapper, not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        // True only means the screen was launched, not that the user granted the right.
        return true;
    }

    public static void removeAdmin(Context context) {
        // Removes the component's admin right directly, with no user screen.
        policy(context).removeActiveAdmin(admin(context));
    }

    public static boolean isAdminActive(Context context) {
        return policy(context).isAdminActive(admin(context));
    }
}
