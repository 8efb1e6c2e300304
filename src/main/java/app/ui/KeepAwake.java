/*
 * Wakes the screen and lifts the keyguard. The constructor creates a wake lock that turns the
 * screen on when acquired and a keyguard lock, both tagged with the class name. wakeAndUnlock
 * first calls ScreenReceiver.skipNextScreenOn, then acquires the wake lock and disables the
 * keyguard.
 */
package app.ui;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.PowerManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 屏幕唤醒
 */
public class KeepAwake extends ContextWrapper {
    private static final String TAG = KeepAwake.class.getSimpleName();

    public static boolean enabled = true;

    private PowerManager powerManager = null;
    public PowerManager.WakeLock wakeLock = null;
    private KeyguardManager keyguardManager = null;
    public KeyguardManager.KeyguardLock keyguardLock = null;

    public KeepAwake(ContextWrapper base) {
        super(base);
        this.powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        this.wakeLock = this.powerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP |
                PowerManager.SCREEN_DIM_WAKE_LOCK, KeepAwake.TAG);

        this.keyguardManager = (KeyguardManager) this.getSystemService(Context.KEYGUARD_SERVICE);
        this.keyguardLock = this.keyguardManager.newKeyguardLock(KeepAwake.TAG);
    }

    public final boolean wakeAndUnlock() {
        ScreenReceiver.skipNextScreenOn();

        try {
            this.wakeLock.acquire();
            this.keyguardLock.disableKeyguard();
        } catch(Exception e) {
        	// A failure is reported as an "error_dump" analytics event carrying device info; the
        	// method returns true either way.
        	HashMap<String,String> extraMap = new HashMap<String,String>();
        	extraMap.put("sysapi", AnalyticsHelper.getDeviceInfo());
        	AnalyticsHelper.onEventWithParams(this, "error_dump", extraMap);
            return true;
        }
        
        return true;
    }
}
