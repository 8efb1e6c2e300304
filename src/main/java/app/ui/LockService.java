/*
 * Runs a long-lived Service that ties settings, receivers and a one-at-a-time force-stop sequence
 * together. onCreate registers the stop and package receivers and schedules an alarm that wakes
 * BatteryReceiver. applySettings registers ScreenReceiver when lock cleaning is on and starts or
 * stops FloatWindowService. A force-stop intent to onStartCommand creates stopWrapper, arms a
 * 65-second ForceStopTimeout and enters the foreground. Whichever of StopBroadcastReceiver or the
 * timeout runs first releases the wrapper and leaves the foreground, with stopWrapper and
 * timeoutTask shared between them.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;

import cn.vallelia.taskmaster.R;
import cn.vallelia.taskmaster.accessibility.TaskmasterAccessibilityService;
import cn.vallelia.taskmaster.activities.MainActivity;
import cn.vallelia.taskmaster.receiver.BatteryChangeReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Long-lived service that registers the screen, stop and package receivers and keeps the float
 * window in line with settings. It runs force stops through a reflectively created wrapper held in
 * stopWrapper; at most one wrapper is live at a time.
 */
@SuppressLint("NewApi")
public class LockService extends Service {

    private static final String TAG = LockService.class.getSimpleName();
    /**
     * Static, so shared by every instance; applySettings reassigns both on each call.
     */
    private static TaskSettings.LockConfig lockConfig = null;
    private static TaskSettings.FloatConfig floatConfig = null;
    private ScreenReceiver screenReceiver = null;
    private BroadcastReceiver receiver = null;
    private PackageChangeReceiver packageReceiver = null;
    private StopBroadcastReceiver stopReceiver = null;
    private TaskSettings settings = null;
    /**
     * Non-null only while a force-stop sequence is in progress; every path that ends a sequence
     * sets it back to null.
     */
    private ContextWrapper stopWrapper = null;
    private Handler handler = new Handler();
    /**
     * The pending ForceStopTimeout while a sequence runs, null otherwise; cleared whenever the
     * timeout is removed or has run.
     */
    private ForceStopTimeout timeoutTask = null;
    private LockService service = this;
    /**
     * elapsedRealtime of the last accepted force-stop request, used to drop requests that come
     * within 4 seconds of it.
     */
    private long lastForceStopTime = 0;
    private Handler delayHandler = new Handler();
    private BatteryChangeReceiver batteryReceiver = null;

    /**
     * Passes the stopped package list to RunningRecordService once the delay set by
     * StopBroadcastReceiver has passed.
     */
    final class RecordStopTask implements Runnable {
        private final ArrayList<String> packages;

        public RecordStopTask(ArrayList<String> pkgs) {
            this.packages = pkgs;
        }

        @Override
        public final void run() {
            // Drops any other pending post of this instance before starting the service.
            LockService.this.delayHandler.removeCallbacks(this);
            Intent i = new Intent(LockService.this.service, RunningRecordService.class);
            i.putStringArrayListExtra("cn.vallelia.taskmaster.record_stop_pkg", this.packages);
            LockService.this.service.getApplicationContext().startService(i);
        }
    }

    final class StopBroadcastReceiver extends UnstoppedPkgReceiver {
        StopBroadcastReceiver() {
            super();
        }

        @Override
        protected final void handleStopBroadcast(Context context, Intent intent) {
            try {
                ArrayList<String> packages = intent.getStringArrayListExtra("cn.vallelia.taskmaster.record_stop_pkg");
                if (packages != null && !packages.isEmpty()) {
                    Runnable recordTask = new RecordStopTask(packages);
                    // Recording waits 90 seconds (90000 ms) instead of starting now.
                    LockService.this.delayHandler.postDelayed(recordTask, 90000L);
                }

                // When ForceStopTimeout has already run, stopWrapper is null and only the timeout
                // and foreground cleanup below happen.
                if (LockService.this.stopWrapper != null) {
                    ContextWrapper wrapper = LockService.this.stopWrapper;
                    ArrayList unstopped = this.unstoppedPackages;
                    String result;
                    try {
                        // Reflection picks the overload by parameter types: do_(List) gets the
                        // inherited unstoppedPackages and returns a String, then the no-argument
                        // do_() is called on the same wrapper.
                        result = (String) ClassResolver.resolve("o.ch").getMethod("do_", List.class).invoke(wrapper, unstopped);
                    } catch (Throwable e) {
                        // getCause unwraps the InvocationTargetException, so the exception from
                        // the invoked method propagates and not the reflection wrapper.
                        throw e.getCause();
                    }
                    ContextWrapper releasedWrapper = LockService.this.stopWrapper;
                    try {
                        ClassResolver.resolve("o.ch").getMethod("do_").invoke(releasedWrapper);
                    } catch (Throwable e) {
                        throw e.getCause();
                    }
                    // Released before the notification work, so a new force-stop request can
                    // create a fresh wrapper.
                    LockService.this.stopWrapper = null;
                    TaskSettings taskSettings = new TaskSettings(context);

                    // A null result posts nothing; otherwise preferences are reloaded first, so
                    // showResultNotify reflects the current setting.
                    if (result != null) {
                        taskSettings.loadPreferences();
                        if (TaskSettings.showResultNotify.get()) {
                            LockService.showNotification(LockService.this.service, result);
                        }
                    }
                }

                // Removes the pending timeout so it cannot later fire and release the wrapper of a
                // newer sequence.
                if (LockService.this.timeoutTask != null) {
                    LockService.this.handler.removeCallbacks(LockService.this.timeoutTask);
                    LockService.this.timeoutTask = null;
                }

                // Ends the foreground state that onStartCommand entered with startForeground.
                LockService.this.stopForeground(true);
            } catch (Throwable thrown) {
                // sneakyThrow lets checked throwables leave a method that declares none.
                throw sneakyThrow(thrown);
            }
        }
    }

    /**
     * Runs 65 seconds after a sequence starts if no stop broadcast has ended it first: it passes
     * false to do_(boolean) on the wrapper, releases it and leaves the foreground.
     */
    final class ForceStopTimeout implements Runnable {
        @Override
        public final void run() {
            try {
                LockService.this.handler.removeCallbacks(this);
                // Cleared so onStartCommand and the stop receiver do not try to remove a task that
                // has already run.
                LockService.this.timeoutTask = null;
                if (LockService.this.stopWrapper != null) {
                    ContextWrapper wrapper = LockService.this.stopWrapper;
                    try {
                        ClassResolver.resolve("o.ch").getMethod("do_", boolean.class).invoke(wrapper, false);
                    } catch (Throwable e) {
                        throw e.getCause();
                    }
                    // Released here too, so the next request starts a new stop.
                    LockService.this.stopWrapper = null;
                }

                LockService.this.stopForeground(true);
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Called from onCreate and for each config_change intent. ScreenReceiver is registered at most
     * once and stays registered when lock cleaning is later turned off; it reads lockCleanEnabled
     * from its own copy of the config instead.
     */
    private void applySettings() {
        if (this.settings == null) {
            this.settings = new TaskSettings(this);
        }
        // Each get reloads both shared configs from the preferences, so each config is used
        // before the next get: the lock fields are copied out before getFloatConfig runs.
        lockConfig = this.settings.getLockConfig();
        if (lockConfig.lockCleanEnabled && this.screenReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.SCREEN_OFF");
            filter.addAction("android.intent.action.SCREEN_ON");
            filter.addAction("android.intent.action.USER_PRESENT");
            this.screenReceiver = new ScreenReceiver();
            registerReceiver(this.screenReceiver, filter);
        }
        // Fields are copied into the receiver's own LockConfig rather than sharing the object, so
        // the receiver keeps the values from the latest call.
        if (this.screenReceiver != null) {
            ScreenReceiver screen = this.screenReceiver;
            TaskSettings.LockConfig source = lockConfig;
            TaskSettings.LockConfig target = screen.lockSettings;
            target.lockDelayTime = source.lockDelayTime;
            target.lockCleanEnabled = source.lockCleanEnabled;
            target.lockShowResult = source.lockShowResult;
        }
        floatConfig = this.settings.getFloatConfig();
        // The same intent carries both extras when starting and serves as the target when
        // stopping.
        Intent floatIntent = new Intent(this, FloatWindowService.class);
        floatIntent.putExtra("cn.vallelia.taskmaster.float_stat", floatConfig.floatEnabled);
        floatIntent.putExtra("cn.vallelia.taskmaster.float_only_launcher", floatConfig.floatOnlyLauncher);
        if (floatConfig.floatEnabled) {
            startService(floatIntent);
        } else {
            stopService(floatIntent);
        }
    }

    @Override
    public void onCreate() {
        try {
            super.onCreate();
            // Before Jelly Bean the service stops itself and registers nothing.
            if (!DeviceUtils.isJellyBeanOrLater()) {
                stopSelf();
                return;
            }
            LockService owner = this.service;
            try {
                // A null receiver makes this a static call on o.dI, with this service as the
                // Context argument.
                ClassResolver.resolve("o.dI").getMethod("new_", Context.class).invoke(null, owner);
            } catch (Throwable e) {
                throw e.getCause();
            }
            applySettings();
            IntentFilter filter = new IntentFilter();
            filter.addAction("cn.vallelia.taskmaster.stop-auto-force-stop");
            filter.addAction("cn.vallelia.taskmaster.stop-root-down");
            filter.addAction("cn.vallelia.taskmaster.am-restart-down");
            this.stopReceiver = new StopBroadcastReceiver();
            // The three custom actions all reach StopBroadcastReceiver, which ends the running
            // force-stop sequence.
            registerReceiver(this.stopReceiver, filter);
            IntentFilter packageFilter = new IntentFilter();
            packageFilter.addAction("android.intent.action.PACKAGE_ADDED");
            packageFilter.addAction("android.intent.action.PACKAGE_REPLACED");
            packageFilter.addAction("android.intent.action.PACKAGE_REMOVED");
            // Package broadcasts carry a package: URI, so without this data scheme the filter
            // would match none of them.
            packageFilter.addDataScheme("package");
            this.packageReceiver = new PackageChangeReceiver();
            registerReceiver(this.packageReceiver, packageFilter);
            AppFileInitializer.initAppFiles(this.service);
            // Wakes BatteryReceiver. With request code 0 and FLAG_CANCEL_CURRENT, each onCreate
            // cancels the earlier PendingIntent and schedules a new one.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, BatteryReceiver.class), PendingIntent.FLAG_CANCEL_CURRENT);
            WakeupAlarm alarm = new WakeupAlarm(this, pendingIntent, true);
            // Scheduling errors are swallowed, so analytics and the environment service below
            // still start.
            try {
                if (alarm.repeating) {
                    alarm.getAlarmManager().setRepeating(alarm.alarmType, alarm.startTime, alarm.interval, alarm.pendingIntent);

                } else {
                    alarm.getAlarmManager().set(alarm.alarmType, alarm.interval, alarm.pendingIntent);
                }
            } catch (Exception e) {
                // ignore it
            }
            AnalyticsHelper.initAnalytics(this);
            // The environment report; EnvChecker's flag keeps it to one per process.
            startService(new Intent(this, EnvCheckService.class));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // The value from super is returned on every path, so the restart mode is the Service
            // default.
            int retValue = super.onStartCommand(intent, flags, startId);
            // A null intent returns without handling any extra.
            if (intent == null) {
                return retValue;
            }
            // Extras are checked in this order, and only the first one set to true is handled.
            if (intent.getBooleanExtra("cn.vallelia.taskmaster.config_change", false)) {
                applySettings();
            } else if (intent.getBooleanExtra("cn.vallelia.taskmater.service-disable-app", false)) {
                // The accessibility service clicks this button on the screen o.cf opens.
                TaskmasterAccessibilityService.switchButton = getString(R.string.disable_text);
                // The o.cf instance is built with this service as Context, then for_ is called on
                // it; the enable branch below calls if_ instead.
                Object appSwitcher;
                try {
                    appSwitcher = ClassResolver.resolve("o.cf").getDeclaredConstructor(Context.class).newInstance(this);
                } catch (Throwable e) {
                    throw e.getCause();
                }
                try {
                    ClassResolver.resolve("o.cf").getMethod("for_").invoke(appSwitcher);
                } catch (Throwable e) {
                    throw e.getCause();
                }
            } else if (intent.getBooleanExtra("cn.vallelia.taskmater.service-enable-app", false)) {
                // The accessibility service clicks this button on the screen o.cf opens.
                TaskmasterAccessibilityService.switchButton = getString(R.string.enable_text);
                Object appSwitcher;
                try {
                    appSwitcher = ClassResolver.resolve("o.cf").getDeclaredConstructor(Context.class).newInstance(this);
                } catch (Throwable e) {
                    throw e.getCause();
                }
                try {
                    ClassResolver.resolve("o.cf").getMethod("if_").invoke(appSwitcher);
                } catch (Throwable e) {
                    throw e.getCause();
                }
            } else if (intent.getBooleanExtra("cn.vallelia.taskmater.service-force-stop", false)) {
                // Requests within 4000 ms of the last accepted one are ignored, e.g. last accepted
                // at 10000 ms, a request at 13500 ms is dropped and one at 14500 ms proceeds.
                long now = SystemClock.elapsedRealtime();
                if (now - this.lastForceStopTime > 4000) {
                    this.lastForceStopTime = now;
                    // A wrapper still present means the previous sequence never ended. This
                    // request only tears it down with do_(false), logs an error_dump event and
                    // leaves the foreground; no new sequence starts.
                    if (this.stopWrapper != null) {
                        if (this.timeoutTask != null) {
                            this.handler.removeCallbacks(this.timeoutTask);
                            this.timeoutTask = null;
                        }
                        ContextWrapper wrapper = this.stopWrapper;
                        try {
                            ClassResolver.resolve("o.ch").getMethod("do_", boolean.class).invoke(wrapper, false);
                        } catch (Throwable e) {
                            throw e.getCause();
                        }
                        HashMap<String, String> error = new HashMap<>();
                        error.put("debug", "mKasWrapper not release");
                        AnalyticsHelper.onEventWithParams(this, "error_dump", error);
                        stopForeground(true);
                        this.stopWrapper = null;
                    } else {
                        LocalBroadcaster.Session.start(this.service);
                        ContextWrapper wrapper;
                        try {
                            wrapper = (ContextWrapper) ClassResolver.resolve("o.ch").getDeclaredConstructor(Context.class).newInstance(this);
                        } catch (Throwable e) {
                            throw e.getCause();
                        }
                        // The wrapper and the 65000 ms timeout are set before do_(Intent) runs, so
                        // a sequence that starts is always covered by the timeout.
                        this.stopWrapper = wrapper;
                        this.timeoutTask = new ForceStopTimeout();
                        this.handler.postDelayed(this.timeoutTask, 65000);
                        ContextWrapper startedWrapper = this.stopWrapper;
                        boolean started;
                        try {
                            started = (Boolean) ClassResolver.resolve("o.ch").getMethod("do_", Intent.class).invoke(startedWrapper, intent);
                        } catch (Throwable e) {
                            throw e.getCause();
                        }
                        // When do_(Intent) returns false the sequence is undone at once and the
                        // service never enters the foreground.
                        if (!started) {
                            ContextWrapper failedWrapper = this.stopWrapper;
                            try {
                                ClassResolver.resolve("o.ch").getMethod("do_", boolean.class).invoke(failedWrapper, false);
                            } catch (Throwable e) {
                                throw e.getCause();
                            }
                            this.stopWrapper = null;
                            this.handler.removeCallbacks(this.timeoutTask);
                            this.timeoutTask = null;
                        } else {
                            Notification notice = new Notifications.Builder(getApplicationContext()).setSmallIcon(R.drawable.ic_stat_notify).setContentTitle(getString(R.string.app_name)).setContentText(getString(R.string.service_running)).build();
                            // Id 1337 differs from id 1 used by showNotification, so the running
                            // notice and a result notification do not replace each other.
                            startForeground(1337, notice);
                        }
                    }
                }
            }
            return retValue;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(TRIM_MEMORY_BACKGROUND);
    }

    /**
     * Posts under id 1, so each result replaces the previous one; ScreenReceiver's need-setting
     * notification uses the same id.
     */
    public static void showNotification(LockService lockService, String msg) {
        NotificationManager notifyManager = (NotificationManager) lockService.getSystemService("notification");
        Notifications.Builder builder = new Notifications.Builder(lockService.getApplicationContext()).setSmallIcon(R.drawable.ic_launcher).setContentTitle(lockService.getString(R.string.app_name)).setContentText(msg);
        Intent appIntent = new Intent(lockService, MainActivity.class);
        // Tapping opens MainActivity with reloadFlag set.
        appIntent.putExtra("reloadFlag", true);
        // Request code 0 with FLAG_CANCEL_CURRENT replaces the PendingIntent from an earlier
        // notification.
        PendingIntent contentIntent = PendingIntent.getActivity(lockService, 0, appIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(contentIntent);
        Notification notification = builder.build();
        // FLAG_AUTO_CANCEL removes the notification when it is tapped.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notifyManager.notify(1, notification);
    }

    /**
     * Each receiver is unregistered only if set, since unregisterReceiver throws
     * IllegalArgumentException for one that is not registered. FloatWindowService is then stopped
     * with float_stat false.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopForeground(true);
        if (this.stopReceiver != null) {
            unregisterReceiver(this.stopReceiver);
            this.stopReceiver = null;
        }
        if (this.packageReceiver != null) {
            unregisterReceiver(this.packageReceiver);
            this.packageReceiver = null;
        }
        if (this.screenReceiver != null) {
            unregisterReceiver(this.screenReceiver);
            this.screenReceiver = null;
        }
        Intent floatIntent = new Intent(this, FloatWindowService.class);
        floatIntent.putExtra("cn.vallelia.taskmaster.float_stat", false);
        stopService(floatIntent);
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generics are erased, so the cast does nothing at run time and the original throwable is
        // thrown unchanged; the RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
