/*
 * Decides whether the setup guide has an automatic step and starts it. if_ combines a device check
 * with the state reported by o.cf, and for_ asks LockService, through a boolean extra in its start
 * intent, to do the work. for_ repeats the check, so the service is started only when there is
 * something to do.
 */
package o;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import app.ui.DeviceUtils;
import app.ui.LockService;

/**
 * Auto-config of the setup guide: on Samsung with S Voice enabled, the accessibility service
 * switches S Voice off while the guide covers the screen. Loaded by name.
 */
public class cd extends ContextWrapper {

    public cd(Context base) {
        super(base);
    }

    /**
     * Whether there is something to auto-configure (S Voice installed; still true once it is
     * switched off, so the guide takes the accessibility service's stop-config-self).
     */
    public Boolean if_() {
        // cf.do_ gives 1 only when the package is absent, so both its enabled (3) and its disabled
        // (2) states count here.
        return DeviceUtils.isSamsung() && new cf(this).do_() != 1;
    }

    /**
     * Starts the auto-config; false when there is nothing to do.
     */
    public Boolean for_() {
        if (!if_()) {
            return false;
        }
        Intent intent = new Intent(this, LockService.class);
        intent.putExtra("cn.vallelia.taskmater.service-disable-app", true);
        startService(intent);
        return true;
    }
}
