/*
 * Holds the lock and float settings in static shared objects loaded from a SharedPreferences file,
 * and applies remote switches from AnalyticsHelper. loadPreferences fills the static LockConfig,
 * FloatConfig and AtomicBoolean flags. getLockConfig and getFloatConfig reload those objects
 * before applying the remote switches, so they reflect the latest stored values. saveLockConfig
 * writes the lock fields back and then starts LockService with a change flag. Because the configs
 * are static, every instance and caller shares the same objects.
 */
package app.ui;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;

import cn.vallelia.taskmaster.R;
import cn.vallelia.taskmaster.activities.KillAppActivity;

import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 设置与配置类
 */
public final class TaskSettings extends ContextWrapper {
    /**
     * Shared by all instances; null until loadPreferences first runs.
     */
    private static LockConfig lockConfig;
    public static FloatConfig floatConfig;
    public Context context;

    public TaskSettings(Context context) {
        super(context);
        this.context = context;
        // Every construction refreshes the online config, so creating an instance has that side
        // effect.
        AnalyticsHelper.updateOnlineConfig(this.context);  // 升级在线配置
    }

    /**
     * 加载本地配置
     */
    public final void loadPreferences() {
        SharedPreferences preferences;
        if (floatConfig == null) {
            floatConfig = new FloatConfig();
        }
        // MODE_MULTI_PROCESS reloads the file if another process changed it; saveLockConfig writes
        // the same file with MODE_PRIVATE.
        preferences = context.getSharedPreferences("cn.vallelia.taskmanager.config", MODE_MULTI_PROCESS);
        floatConfig.floatEnabled = preferences.getBoolean("cn.vallelia.taskmanager.float_enable", false);
        floatConfig.floatOnlyLauncher = preferences.getBoolean("cn.vallelia.taskmanager.float_only_launcher", true);

        if (lockConfig == null) {
            lockConfig = new LockConfig();
        }
        lockConfig.lockCleanEnabled = preferences.getBoolean("cn.vallelia.taskmanager.lock_clean_enable", true);
        lockConfig.lockShowResult = preferences.getBoolean("cn.vallelia.taskmanager.lock_show_result", true);
        // Default 300; getLockConfig later clamps it to the range 60 to 600.
        lockConfig.lockDelayTime = preferences.getInt("cn.vallelia.taskmanager.lock_delay_time", 300);
        appShowFilter.set(preferences.getBoolean("cn.vallelia.taskmanager.app_show_filter", false));
        showResultNotify.set(preferences.getBoolean("cn.vallelia.taskmanager.show_result_notify", true));
        showPreAnim.set(preferences.getBoolean("cn.vallelia.taskmanager.show_pre_anmi", true));
        ignoreActiveMusic.set(preferences.getBoolean("cn.vallelia.taskmaster.ignore_activa_music", true));
    }

    /**
     * Splits the remote value on commas and skips empty tokens, so "a,,b" gives [a, b] and an
     * empty value gives an empty list. It returns null only when the key has no value.
     */
    public static ArrayList getRemoteList(Context context, String key) {
        String value = AnalyticsHelper.getConfigParams(context, key);
        if (value != null) {
            ArrayList names = new ArrayList();
            StringTokenizer tokenizer = new StringTokenizer(value, ",");
            while (tokenizer.hasMoreElements()) {
                names.add(tokenizer.nextToken());
                StringBuilder logBuilder = new StringBuilder().append("Remote Name ");
                logBuilder.append(names);
            }
            return names;
        }
        return null;
    }

    public static ArrayList getRemoteStopNames(AccessibilityService service) {
        return getRemoteList(service, "remote_stop_name");
    }

    /**
     * Auto update stays on unless the value is "false" in any letter case; a missing value also
     * counts as on.
     */
    public static boolean isRemoteAutoUpdate(SplashActivity activity) {
        return !"false".equalsIgnoreCase(AnalyticsHelper.getConfigParams(activity, "remote_auto_update"));
    }

    public static int getRemoteModeCount(Context context) {
        String value = AnalyticsHelper.getConfigParams(context, "remote_mode_count");
        try {
            int count = Integer.parseInt(value);
            return count;
        } catch (Exception e) {
            // 无效或缺失时返回0
            return 0;
        }
    }

    /**
     * 通知配置变更
     */
    public final void notifyConfigChanged() {
        // LockService is started with the config_change extra set to true, and the change is
        // logged as an analytics event.
        Intent intent = new Intent(this, LockService.class);
        intent.putExtra("cn.vallelia.taskmaster.config_change",
                true);
        context.startService(intent);
        AnalyticsHelper.onEvent(context, "change_config");
    }

    /**
     * 保存到本地配置
     */
    public final void saveLockConfig(final LockConfig v) {
        SharedPreferences.Editor editor;

        // Loading first ensures lockConfig exists, but it also refreshes the float fields and the
        // flags.
        if (lockConfig == null) {
            loadPreferences();
        }
        // Copies the fields into the shared object instead of replacing it, so earlier holders of
        // the reference see the new values; lockEnabled is left as it was.
        lockConfig.lockDelayTime = v.lockDelayTime;
        lockConfig.lockCleanEnabled = v.lockCleanEnabled;
        lockConfig.lockShowResult = v.lockShowResult;

        // When cleaning is enabled a reflectively loaded routine runs first; its exception,
        // unwrapped from the reflection wrapper, aborts the save.
        if (lockConfig.lockCleanEnabled) {
            try {
                ((Boolean) ClassResolver.loadClass("o.cg").getMethod("if_", (Class<?>[]) null)
                        .invoke(null, (Object[]) null)).booleanValue();
            } catch (Throwable e) {
                throw sneakyThrow(e.getCause() != null ? e.getCause() : e);
            }
        }

        editor = context.getSharedPreferences("cn.vallelia.taskmanager.config", MODE_PRIVATE).edit();
        editor.putBoolean("cn.vallelia.taskmanager.lock_clean_enable", lockConfig.lockCleanEnabled);
        editor.putBoolean("cn.vallelia.taskmanager.lock_show_result", lockConfig.lockShowResult);
        editor.putInt("cn.vallelia.taskmanager.lock_delay_time", lockConfig.lockDelayTime);
        // commit is synchronous, so the file is written before the service is started.
        editor.commit();
        notifyConfigChanged();
    }

    /**
     * 创建应用快捷键
     */
    public final void createShortcut() {
        // Sends the launcher INSTALL_SHORTCUT broadcast. The shortcut opens KillAppActivity with
        // stop_running set, and duplicate false asks the launcher not to add a second copy.
        Intent shortcutIntent = new Intent(this, KillAppActivity.class);
        shortcutIntent.putExtra("cn.vallelia.taskmaster.stop_running", true);
        Intent installIntent = new Intent();
        installIntent.putExtra("duplicate", false);
        installIntent.putExtra("android.intent.extra.shortcut.INTENT", shortcutIntent);
        installIntent.putExtra("android.intent.extra.shortcut.NAME", getString(R.string.shortcut_name));
        installIntent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE",
                Intent.ShortcutIconResource.fromContext(this, R.drawable.shortcut_button));
        installIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        sendBroadcast(installIntent);
    }

    /**
     * 从远程配置获取lockConfig
     */
    public final LockConfig getLockConfig() {
        // Reloading first overwrites any unsaved changes made to the shared object.
        loadPreferences();
        // A remote value of "false" forces both lock flags off. Either way the delay is clamped,
        // so 30 becomes 60 and 900 becomes 600. These changes are made only in memory, not in the
        // file.
        if ("false".equalsIgnoreCase(AnalyticsHelper.getConfigParams(context, "remote_lock_enable"))) {
            lockConfig.lockCleanEnabled = false;
            lockConfig.lockEnabled = false;
            if (lockConfig.lockDelayTime > 600) {
                lockConfig.lockDelayTime = 600;
            }
            if (lockConfig.lockDelayTime < 60) {
                lockConfig.lockDelayTime = 60;
            }
            return lockConfig;
        }
        lockConfig.lockEnabled = true;
        if (lockConfig.lockDelayTime > 600) {
            lockConfig.lockDelayTime = 600;
        }
        if (lockConfig.lockDelayTime < 60) {
            lockConfig.lockDelayTime = 60;
        }
        return lockConfig;
    }

    /**
     * floatVisible is set only here, and a remote "false" also forces floatEnabled off in memory.
     */
    public final FloatConfig getFloatConfig() {
        loadPreferences();
        if ("false".equalsIgnoreCase(AnalyticsHelper.getConfigParams(context, "remote_float_enable"))) {
            floatConfig.floatEnabled = false;
            floatConfig.floatVisible = false;
            return floatConfig;
        }
        floatConfig.floatVisible = true;
        return floatConfig;
    }

    /**
     * 设置设备管理器激活状态
     */
    public final boolean setServiceEnabled(boolean enabled) {
        // Enabling returns what AdminLauncher.activate reports; disabling removes the admin and
        // always returns true.
        if (enabled) {
            return new AdminLauncher(this).activate();
        }
        AdminLauncher.removeAdmin(context);
        return true;
    }

    /**
     * 不声明地重新抛出异常
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The erased cast lets checked exceptions escape without a throws clause.
        throw (T) thrown;
    }

    /**
     * Process-wide flags set by loadPreferences; until it runs they all read false, even those
     * whose stored default is true.
     */
    public static AtomicBoolean appShowFilter = new AtomicBoolean(false);
    public static AtomicBoolean showResultNotify = new AtomicBoolean(false);
    public static AtomicBoolean showPreAnim = new AtomicBoolean(false);
    public static AtomicBoolean ignoreActiveMusic = new AtomicBoolean(false);

    public static final class LockConfig {
        /**
         * Not stored in preferences; only getLockConfig sets it, from the remote switch.
         */
        public boolean lockEnabled;
        /**
         * 是否启动自动清理
         */
        public boolean lockCleanEnabled;
        /**
         * 自动清理延迟时间
         */
        public int lockDelayTime;
        /**
         * 是否显示清理结果
         */
        public boolean lockShowResult;
    }

    public static final class FloatConfig {
        public boolean floatEnabled;
        public boolean floatOnlyLauncher;
        /**
         * Not stored in preferences; only getFloatConfig sets it.
         */
        public boolean floatVisible;
    }
}
