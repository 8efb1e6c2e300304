/*
 * Device-admin receiver that, when the user asks to disable it, returns a warning string the
 * system shows before deactivation.
 */
package app.ui;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import cn.vallelia.taskmaster.R;

/**
 * The device-admin component AdminLauncher activates (res/xml/device_admin).
 */
public class AdminReceiver extends DeviceAdminReceiver {

    @Override
    public CharSequence onDisableRequested(Context context, Intent intent) {
        return context.getString(R.string.auto_close_screen_uninstall_alert);
    }
}
