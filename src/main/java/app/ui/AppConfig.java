/*
 * Collects the app's settings into one object. The activity constructor creates a TaskSettings,
 * copies float and lock values from its config objects, derives samsungCompat from a class loaded
 * by reflection, and reads static preference flags. The TaskSettings goes into a static field, so
 * each new AppConfig replaces the one all instances use; configValue stays linked so
 * setDisableLockStop can write back into it. The two setters update their field, pass the change
 * on to settings and report an analytics event. The no-arg constructor leaves every field at its
 * default, including a null configValue.
 */
package app.ui;

import android.content.Context;

import java.util.HashMap;

public final class AppConfig {
    public boolean floatEnabled = false;

    private boolean floatOnlyLauncher = false;

    public boolean disableLockStop = false;

    private boolean lockShowResult = false;

    public int lockDelaySeconds = 0;

    public boolean ignoreActiveMusic = false;

    public boolean samsungCompat = false;

    public boolean showAllApps = false;

    public boolean showResultNotify;
    public boolean showPreAnim;
    public boolean activeAdmin;

    /**
     * Static, so it holds the TaskSettings of the most recently constructed AppConfig, and both
     * setters go through it.
     */
    public static TaskSettings settings;
    public TaskSettings.FloatConfig configState;
    public TaskSettings.LockConfig configValue;

    public AppConfig() {
    }

    public AppConfig(SettingsActivity settingsActivity) {
        settings = new TaskSettings(settingsActivity);
        configState = settings.getFloatConfig();
        this.floatEnabled = configState.floatEnabled;
        this.floatOnlyLauncher = configState.floatOnlyLauncher;

        configValue = settings.getLockConfig();
        this.disableLockStop = configValue.lockCleanEnabled;
        this.lockShowResult = configValue.lockShowResult;
        this.lockDelaySeconds = configValue.lockDelayTime;

        // cf is loaded by name; its method is named "do_" (Java cannot name a method "do")
        Object lockMode;
        try {
            lockMode = ClassResolver.loadClass("o.cf").getDeclaredConstructor(Context.class).newInstance(settings);
        } catch (Throwable e) {
            // Reflection failures are rethrown unchecked, wrapping the cause when one exists (such
            // as the exception thrown inside the constructor) rather than the reflective wrapper.
            throw new RuntimeException(e.getCause() != null ? e.getCause() : e);
        }
        try {
            int mode = (Integer) ClassResolver.loadClass("o.cf").getMethod("do_").invoke(lockMode);
            // True for every mode except 3: 0, 1 or 2 give true, 3 gives false.
            this.samsungCompat = mode == 1 || mode != 3;
        } catch (Throwable e) {
            throw new RuntimeException(e.getCause() != null ? e.getCause() : e);
        }

        // Each static flag on TaskSettings is read only after settings.loadPreferences() has run.
        settings.loadPreferences();
        this.showAllApps = TaskSettings.appShowFilter.get();

        settings.loadPreferences();
        this.showResultNotify = TaskSettings.showResultNotify.get();

        settings.loadPreferences();
        this.showPreAnim = TaskSettings.showPreAnim.get();

        this.activeAdmin = AdminLauncher.isAdminActive(settings.context);

        settings.loadPreferences();
        this.ignoreActiveMusic = TaskSettings.ignoreActiveMusic.get();
    }

    /**
     * isBitSet((byte) 5, 2) gives 5 & 4 = 4, so true; position 1 gives 5 & 2 = 0, so false.
     */
    public static boolean isBitSet(byte value, int position) {
        return (value & (1 << position)) != 0;
    }

    /**
     * setBit((byte) 1, 1) gives 3; position 7 yields a negative byte, so setBit((byte) 0, 7) is
     * -128.
     */
    public static byte setBit(byte value, int position) {
        return (byte) (value | (1 << position));
    }

    public final void setDisableLockStop(boolean disable) {
        this.disableLockStop = disable;
        this.configValue.lockCleanEnabled = disable;
        // configValue is updated before saving so the stored lock config matches the field; it is
        // only set by the activity constructor.
        settings.saveLockConfig(this.configValue);

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("config_disable_lock_stop", disable ? "enable" : "disable");
        // The event is sent only when the flag is turned off, so its recorded value is always
        // "disable".
        if (!disable) {
            AnalyticsHelper.onEventWithParams(null, "config_change_value", map);
        }
    }

    /**
     * 激活设备管理员
     */
    public final void setActiveAdmin(boolean enable) {
        settings.setServiceEnabled(enable);
        this.activeAdmin = enable;

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("config_active_admin", enable ? "enable" : "disable");
        // Unlike setDisableLockStop, this reports both enabling and disabling.
        AnalyticsHelper.onEventWithParams(null, "config_change_value", map);
    }
}
