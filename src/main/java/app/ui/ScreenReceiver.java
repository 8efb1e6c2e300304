/*
 * Handles the screen off, screen on and user present broadcasts that LockService registers it for.
 * Every broadcast first stops or starts FloatWindowService. When lock cleaning is on, screen off
 * schedules an RTC_WAKEUP alarm that sends LockService a force-stop intent with the packages to
 * clean, and screen on or user present cancels that alarm. The static skip flags suppress the next
 * matching broadcast once, and lastScreenOnTime blocks scheduling for 30 seconds after the screen
 * comes on.
 */
package app.ui;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.vallelia.taskmaster.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ScreenReceiver extends BroadcastReceiver {
    /**
     * Static, so skipNextScreenOn and skipNextScreenOff reach the registered instance; the next
     * matching broadcast clears the flag.
     */
    private static AtomicBoolean skipScreenOnFlag = new AtomicBoolean(false);
    private static AtomicBoolean skipScreenOffFlag = new AtomicBoolean(false);
    private static TaskSettings.FloatConfig floatSettings = null;
    /**
     * Written on every SCREEN_ON, including skipped ones, and read by the 30-second check on
     * SCREEN_OFF.
     */
    private static long lastScreenOnTime = 0L;
    private Context context;
    private AlarmManager alarmManager;
    /**
     * Set when a stop alarm is scheduled; cleared only when cancelStopAlarm finds its
     * PendingIntent.
     */
    private Intent stopIntent;
    /**
     * LockService.applySettings copies values into this object field by field at registration and
     * on each config change.
     */
    public TaskSettings.LockConfig lockSettings;
    private Intent floatIntent;
    private TaskSettings settings;

    public ScreenReceiver() {
        this.alarmManager = null;
        this.stopIntent = null;
        this.lockSettings = new TaskSettings.LockConfig();
        this.floatIntent = null;
        this.settings = null;
    }

    public static void skipNextScreenOn() {
        skipScreenOnFlag.set(true);
        skipScreenOnFlag.get();
        skipScreenOnFlag.get();
    }

    public static void skipNextScreenOff() {
        skipScreenOffFlag.set(true);
        skipScreenOffFlag.get();
        skipScreenOffFlag.get();
    }

    /**
     * FLAG_NO_CREATE returns the matching existing PendingIntent or null without creating one. On
     * null, stopIntent is kept and nothing is cancelled. Both the alarm and the PendingIntent are
     * cancelled, so a later lookup finds nothing.
     */
    private void cancelStopAlarm() {
        if (this.stopIntent != null) {
            PendingIntent pendingIntent = PendingIntent.getService(this.context, 0, this.stopIntent, PendingIntent.FLAG_NO_CREATE);
            if (pendingIntent != null) {
                this.alarmManager.cancel(pendingIntent);
                pendingIntent.cancel();
                AnalyticsHelper.onEvent(this.context, "unreg_lock_stop");
                this.stopIntent = null;
            }
        }
    }

    /**
     * Mode 1 starts and mode 0 stops the float service; other values only reload the config.
     * Nothing happens while the float window is disabled.
     */
    private void updateFloatService(int mode) {
        if (this.settings == null) {
            this.settings = new TaskSettings(this.context);
        }

        floatSettings = this.settings.getFloatConfig();
        if (floatSettings.floatEnabled) {
            this.floatIntent = new Intent(this.context, FloatWindowService.class);
            this.floatIntent.putExtra("cn.vallelia.taskmaster.float_stat", floatSettings.floatEnabled);
            this.floatIntent.putExtra("cn.vallelia.taskmaster.float_only_launcher", floatSettings.floatOnlyLauncher);
            if (mode == 1) {
                this.context.startService(this.floatIntent);
            } else if (mode == 0) {
                this.context.stopService(this.floatIntent);
            }
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            this.context = context;
            // A null intent or null action ends handling with no effect.
            if (intent != null && intent.getAction() != null) {
                if (intent.getAction().equals("android.intent.action.SCREEN_OFF")) {
                    intent.getAction();
                    this.updateFloatService(0);
                } else {
                    intent.getAction();
                    // Any action other than SCREEN_OFF, including SCREEN_ON and USER_PRESENT,
                    // starts the float service.
                    this.updateFloatService(1);
                }

                // Float handling above runs whether or not lock cleaning is enabled; everything
                // below needs it.
                if (!this.lockSettings.lockCleanEnabled) {
                    return;
                }

                if (intent.getAction().equals("android.intent.action.SCREEN_OFF")) {
                    // A pending skip consumes this screen off, logs an event and schedules
                    // nothing.
                    if (skipScreenOffFlag.get()) {
                        skipScreenOffFlag.set(false);
                        AnalyticsHelper.onEvent(this.context, "auto_lock_stop");
                        return;
                    }

                    // Grace period, e.g. screen on at 100000 ms and off at 120000 ms gives 20000 <
                    // 30000, so nothing is scheduled.
                    if (System.currentTimeMillis() - lastScreenOnTime < 30000L) {
                        return;
                    }

                    // Classes below are loaded by name and called reflectively
                    boolean needsSetting;
                    try {
                        needsSetting = (Boolean) ClassResolver.resolve("o.bg").getMethod("do_", Context.class).invoke(null, this.context);
                    } catch (Throwable e) {
                        throw e.getCause();
                    }

                    // When this check returns true, the user gets a notification leading to
                    // GuideSettingsActivity instead of a scheduled clean.
                    if (needsSetting) {
                        NotificationManager notificationManager = (NotificationManager) this.context.getSystemService("notification");
                        Notifications.Builder builder = new Notifications.Builder(this.context.getApplicationContext())
                                .setSmallIcon(R.drawable.ic_stat_notify)
                                .setContentTitle(this.context.getString(R.string.app_name))
                                .setContentText(this.context.getString(R.string.need_setting));
                        PendingIntent contentIntent = PendingIntent.getActivity(this.context, 0, new Intent(this.context, GuideSettingsActivity.class), PendingIntent.FLAG_CANCEL_CURRENT);
                        builder.setContentIntent(contentIntent);
                        Notification notification = builder.build();
                        // FLAG_AUTO_CANCEL: tapping dismisses the notification.
                        notification.flags |= Notification.FLAG_AUTO_CANCEL;
                        notificationManager.notify(1, notification);
                    } else {
                        AppManager appManager = new AppManager(this.context);
                        List<AppEntry> appList = appManager.getAppList(true);
                        List<AppEntry> cleanList = appManager.getAppsToClean(appList);
                        int runningCount = appManager.scannedCount;
                        // A scannedCount of 0 falls back to the size of the full app list.
                        if (runningCount == 0) {
                            runningCount = appList.size();
                        }

                        if (cleanList.size() != 0) {
                            ArrayList<String> stopList = new ArrayList<>();
                            for (AppEntry entry : cleanList) {
                                // Null entries are skipped, so stopList can be shorter than
                                // cleanList.
                                if (entry != null) {
                                    stopList.add(entry.packageName);
                                }
                            }

                            // lockDelayTime is in seconds, e.g. 15 schedules the stop 15000 ms
                            // from now.
                            long triggerTime = System.currentTimeMillis() + this.lockSettings.lockDelayTime * 1000;
                            this.alarmManager = (AlarmManager) this.context.getSystemService("alarm");
                            this.stopIntent = new Intent(this.context, LockService.class);
                            this.stopIntent.putStringArrayListExtra("cn.vallelia.taskmaster.stop_list", stopList);
                            this.stopIntent.putExtra("cn.vallelia.taskmaster.screen_off", true);
                            // This extra sends the alarm's intent down
                            // LockService.onStartCommand's force-stop branch.
                            this.stopIntent.putExtra("cn.vallelia.taskmater.service-force-stop", true);
                            this.stopIntent.putExtra("cn.vallelia.taskmaster.running_count", runningCount);
                            // FLAG_CANCEL_CURRENT with request code 0: a repeated screen off
                            // cancels the earlier PendingIntent and sets a new one with fresh
                            // extras.
                            PendingIntent pendingIntent = PendingIntent.getService(this.context, 0, this.stopIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                            // RTC_WAKEUP: a wall-clock time that wakes the device.
                            this.alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
                            AnalyticsHelper.onEvent(this.context, "reg_lock_stop");
                        }
                    }
                }

                if (intent.getAction().equals("android.intent.action.SCREEN_ON")) {
                    // Recorded before the skip check, so the 30-second grace period also follows a
                    // skipped screen on.
                    lastScreenOnTime = System.currentTimeMillis();
                    if (skipScreenOnFlag.get()) {
                        skipScreenOnFlag.set(false);
                        return;
                    }
                    try {
                        ClassResolver.resolve("o.dI").getMethod("new_", Context.class).invoke(null, this.context);
                    } catch (Throwable e) {
                        throw e.getCause();
                    }
                    // Screen on and user present both cancel any stop alarm still pending.
                    this.cancelStopAlarm();
                }

                if (intent.getAction().equals("android.intent.action.USER_PRESENT")) {
                    try {
                        ClassResolver.resolve("o.dI").getMethod("new_", Context.class).invoke(null, this.context);
                    } catch (Throwable e) {
                        throw e.getCause();
                    }
                    this.cancelStopAlarm();
                }

                return;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
