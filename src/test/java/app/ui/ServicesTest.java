/*
 * Robolectric tests that drive the app's background services through system broadcasts, alarms and
 * start intents, then check what they leave in shadowed system managers, notifications,
 * preferences, files and databases. The services covered are LockService, the accessibility
 * service, the float window, battery collection, the record services and the check services.
 * Static singletons and flags outlive a test, so setUp resets them and moves the clock forward
 * before each test; tearDown calls HostApps.stop after each one. Robolectric only records service
 * starts, so tests that need a started service's work fetch its intent with nextService and call
 * create, startCommand or onHandleIntent themselves. Stop requests are built with stopRequest, and
 * the alarm LockService schedules is found with stopAlarm.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.media.AudioManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import cn.vallelia.taskmaster.HostApps;
import cn.vallelia.taskmaster.accessibility.TaskmasterAccessibilityService;
import cn.vallelia.taskmaster.activities.KillAppActivity;
import cn.vallelia.taskmaster.dao.DBHelper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import localserver.UmengServer;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    /**
     * Extra key set to true on every stop request; it is read back from the alarm's saved intent
     * and from KillAppActivity's start intent.
     */
    private static final String FORCE_STOP = "cn.vallelia.taskmater.service-force-stop";
    /**
     * Set in setUp and shared by all helpers, so every shadow lookup goes through the same
     * application instance.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // app.ui statics survive between tests
        AppManager.installedApps = null;
        // Zero stands for no screen-on seen yet, so the screen-off guard in the first test is not
        // tripped by a time left over from another test.
        setStatic(ScreenReceiver.class, "lastScreenOnTime", 0L);
        // Fresh AtomicBooleans start false, so a skip flag set by an earlier test cannot swallow
        // this test's first screen broadcast.
        setStatic(ScreenReceiver.class, "skipScreenOnFlag", new java.util.concurrent.atomic.AtomicBoolean());
        setStatic(ScreenReceiver.class, "skipScreenOffFlag", new java.util.concurrent.atomic.AtomicBoolean());
        // The singletons are nulled so each test builds its own service and view instances instead
        // of reaching ones bound to a previous application.
        TaskmasterAccessibilityService.instance = null;
        o.bk.current = null;
        TaskmasterAccessibilityService.switchButton = null;
        FloatWindowService.floatWindow = null;
        FloatShortcutView.instance = null;
        FullScreenMaskView.instance = null;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // past LockService's 4 s debounce
    }

    @After
    public void tearDown() {
        // Runs after every test, including tests that never call HostApps.launch.
        HostApps.stop();
    }

    /**
     * getDeclaredField sees only fields declared on that exact class, and setAccessible lets
     * non-public ones be written. The null receiver works because the fields are static. A renamed
     * field throws NoSuchFieldException and fails the test at setUp.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Runs only the main-looper tasks already due and does not advance the clock, so delayed posts
     * stay pending until a test calls idleFor.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The service is always listed as enabled; only the ACCESSIBILITY_ENABLED flag switches
     * between 1 and 0. Passing false is therefore how a test stands for set-up not done.
     */
    private void accessibilitySetUp(boolean on) {
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, on ? 1 : 0);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app, TaskmasterAccessibilityService.class).flattenToString());
    }

    /**
     * commit writes synchronously, so a service created on the next line already reads the new
     * delay.
     */
    private void lockDelay(int seconds) {
        app.getSharedPreferences("cn.vallelia.taskmanager.config", 0).edit()
                .putInt("cn.vallelia.taskmanager.lock_delay_time", seconds).commit();
    }

    /**
     * Returns the first scheduled alarm whose PendingIntent starts a service, which skips
     * broadcast alarms such as the battery alarm. It returns null when none is scheduled, and
     * tests assert that null to show a cancel or a skipped schedule.
     */
    private ShadowAlarmManager.ScheduledAlarm stopAlarm() {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService("alarm")).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).isServiceIntent()) {
                return alarm;
            }
        }
        return null;
    }

    /**
     * With no packages the list extra is present but empty, not missing.
     */
    private Intent stopRequest(String... packages) {
        Intent intent = new Intent(app, LockService.class).putExtra(FORCE_STOP, true);
        return intent.putStringArrayListExtra("cn.vallelia.taskmaster.stop_list", new ArrayList<>(Arrays.asList(packages)));
    }

    /**
     * Returns null when nothing has been posted under that id, which is what assertNull relies on.
     */
    private Notification notification(int id) {
        return shadowOf((NotificationManager) app.getSystemService("notification")).getNotification(id);
    }

    /**
     * Pops intents off the started-service queue until one matches the class; the intents skipped
     * on the way are lost. A second call therefore sees only later starts, and the method returns
     * null once the queue is empty.
     */
    private Intent nextService(Class<?> type) {
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(type.getName())) {
                return i;
            }
        }
        return null;
    }

    // Job 1 + rules: screen off schedules the stop of the cleanable apps after the clamped delay; screen on cancels it.
    @Test
    public void screenOffSchedulesCleanAndScreenOnCancels() throws Exception {
        // Accessibility counts as set up here; with it off, screen off posts need_setting instead
        // of scheduling anything.
        accessibilitySetUp(true);
        // 30 s is below the delay's lower bound, which the trigger-time check below depends on.
        lockDelay(30);
        // Both apps are running, but the white-listed one must be left out of the scheduled stop
        // list.
        HostApps.launch(app, "com.svctest.alpha", "com.svctest.kept");
        new AppManager(app).addWhiteListApp("com.svctest.kept", "kept");
        Robolectric.buildService(LockService.class).create();
        // Taken before the broadcast; the 2000 ms tolerance below absorbs the time between this
        // read and the alarm being set.
        long now = System.currentTimeMillis();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        ShadowAlarmManager.ScheduledAlarm alarm = stopAlarm();
        assertNotNull(alarm);
        assertEquals(60000, alarm.triggerAtTime - now, 2000); // 30 s clamped to 60 s
        // The alarm is never fired; its saved intent is replayed by hand below, so the same
        // request is checked under two settings.
        Intent saved = shadowOf(alarm.operation).getSavedIntent();
        assertTrue(saved.getBooleanExtra(FORCE_STOP, false));
        ArrayList<String> list = saved.getStringArrayListExtra("cn.vallelia.taskmaster.stop_list");
        assertTrue(list.contains("com.svctest.alpha"));
        assertFalse(list.contains("com.svctest.kept"));
        // The clean comes due: with "ignore apps playing music" on (the default) and music playing it
        // stops nothing; with the switch off it runs.
        ActivityManager am = (ActivityManager) app.getSystemService("activity");
        // With music marked active and the ignore switch at its default, the replayed request must
        // leave ActivityManager untouched.
        shadowOf((AudioManager) app.getSystemService("audio")).setIsMusicActive(true);
        Robolectric.buildService(LockService.class, saved).create().startCommand(0, 1);
        // The shadow ActivityManager records the package last passed to killBackgroundProcesses,
        // so null means no stop was attempted.
        assertNull(shadowOf(am).getBackgroundPackage());
        app.getSharedPreferences("cn.vallelia.taskmanager.config", 0).edit()
                .putBoolean("cn.vallelia.taskmaster.ignore_activa_music", false).commit();
        // A new service instance per replay, so nothing carried over from the music-blocked run
        // decides this one.
        Robolectric.buildService(LockService.class, saved).create().startCommand(0, 1);
        assertEquals("com.svctest.alpha", shadowOf(am).getBackgroundPackage());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        // The screen-on broadcast must remove the pending stop alarm.
        assertNull(stopAlarm());
        // 30 s guard: a screen off right after a screen on schedules nothing
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertNull(stopAlarm());
    }

    // Job 3b: with set-up not done, screen off posts need_setting that opens the guide.
    @Test
    public void screenOffWithoutSetUpPostsNeedSetting() {
        // Accessibility disabled makes set-up count as not done.
        accessibilitySetUp(false);
        Robolectric.buildService(LockService.class).create();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        // Id 1 is shared by the need_setting notice and the clean result notice.
        Notification n = notification(1);
        assertEquals(app.getString(cn.vallelia.taskmaster.R.string.need_setting), n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(GuideSettingsActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // No clean is scheduled while set-up is not done.
        assertNull(stopAlarm());
    }

    // Job 2 (service off -> ActivityManager) + 4 s debounce; the result notice, then restart statistics after 90 s.
    @Test
    public void forceStopRequestStopsAppsAndReports() {
        // The request is delivered straight to onStartCommand rather than through an alarm. setUp
        // left the accessibility instance null, so the stop goes to ActivityManager.
        ServiceController<LockService> controller = Robolectric.buildService(LockService.class, stopRequest("com.svctest.alpha")).create().startCommand(0, 1);
        LockService service = controller.get();
        // The service runs in the foreground under id 1337 while it works.
        assertEquals(1337, shadowOf(service).getLastForegroundNotificationId());
        ActivityManager am = (ActivityManager) app.getSystemService("activity");
        assertEquals("com.svctest.alpha", shadowOf(am).getBackgroundPackage());
        // The completion is posted to the main looper, so the foreground stop and result notice
        // appear only after this idle.
        idle();
        assertTrue(shadowOf(service).isForegroundStopped());
        assertEquals(app.getString(cn.vallelia.taskmaster.R.string.clean_result_content, 1),
                notification(1).extras.getString(Notification.EXTRA_TEXT));
        // a request 3 s later is dropped by the debounce
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // withIntent reuses the same service instance, so the debounce state from the first
        // request still applies; start id 2 is a second command to it.
        controller.withIntent(stopRequest("com.svctest.beta")).startCommand(0, 2);
        // Still alpha: the second request stopped nothing.
        assertEquals("com.svctest.alpha", shadowOf(am).getBackgroundPackage());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        // The record service's intent carries only alpha, because the dropped request added no
        // packages.
        Intent record = nextService(RunningRecordService.class);
        assertEquals(Arrays.asList("com.svctest.alpha"), record.getStringArrayListExtra("cn.vallelia.taskmaster.record_stop_pkg"));
    }

    // Jobs 2 + 3 + 8: through the accessibility service on the details screen, and auto close afterwards.
    @Test
    public void accessibilityClicksForceStopThenOkAndLocksScreen() {
        // setupService only creates the service, so onServiceConnected is called by hand to make
        // it the connected instance.
        TaskmasterAccessibilityService as = Robolectric.setupService(TaskmasterAccessibilityService.class);
        as.onServiceConnected();
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService("device_policy");
        // An active device admin is needed before the device can be locked at the end.
        shadowOf(dpm).setActiveAdmin(new ComponentName(app, AdminReceiver.class));
        // The screen_off extra marks a request made at screen off, which is what ends in a locked
        // device below.
        LockService service = Robolectric.buildService(LockService.class,
                stopRequest("com.svctest.alpha").putExtra("cn.vallelia.taskmaster.screen_off", true)).create().startCommand(0, 1).get();
        // With the service connected, the stop goes through the app's system details screen rather
        // than ActivityManager.
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", details.getAction());
        assertEquals("package:com.svctest.alpha", details.getDataString());
        // Two windows come in turn, first the details screen with its button and then the confirm
        // dialog. Each window event is sent only after its root is swapped in, so each click lands
        // on the right node.
        AccessibilityNodeInfo button = node("Force stop");
        shadowOf(as).setRootInActiveWindow(root(button));
        as.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED));
        AccessibilityNodeInfo ok = node("OK");
        shadowOf(as).setRootInActiveWindow(root(ok));
        as.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED));
        assertTrue(shadowOf(button).getPerformedActions().contains(AccessibilityNodeInfo.ACTION_CLICK));
        assertTrue(shadowOf(ok).getPerformedActions().contains(AccessibilityNodeInfo.ACTION_CLICK));
        // the system reports the stop; the session ends and LockService posts the result
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_RESTARTED, Uri.parse("package:com.svctest.alpha")));
        idle();
        assertNull(o.bk.current);
        assertTrue(shadowOf(service).isForegroundStopped());
        assertNotNull(notification(1));
        // The shadow keyguard reports locked only if the admin lock ran after the clean.
        assertTrue(((android.app.KeyguardManager) app.getSystemService("keyguard")).isKeyguardLocked());
    }

    /**
     * A bare node carrying only a label and the enabled state.
     */
    private static AccessibilityNodeInfo node(String text) {
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setText(text);
        node.setEnabled(true);
        return node;
    }

    /**
     * The shadow's addChild links one node under another, which the public API offers only for
     * views.
     */
    private static AccessibilityNodeInfo root(AccessibilityNodeInfo child) {
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        shadowOf(root).addChild(child);
        return root;
    }

    // Job 2: a stop that never reports times out after 65 s and the next request starts anew.
    @Test
    public void timedOutStopLeavesNextRequestWorking() {
        TaskmasterAccessibilityService as = Robolectric.setupService(TaskmasterAccessibilityService.class);
        as.onServiceConnected();
        // Twelve packages, none of which ever reports a restart, so the stop cannot finish on its
        // own.
        String[] many = new String[12];
        for (int i = 0; i < many.length; i++) {
            many[i] = "com.svctest.app" + i;
        }
        ServiceController<LockService> controller = Robolectric.buildService(LockService.class, stopRequest(many)).create().startCommand(0, 1);
        // 66 s is one second past the 65 s timeout, so the service has given up and left the
        // foreground.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(66));
        assertTrue(shadowOf(controller.get()).isForegroundStopped());
        // With the accessibility instance cleared, the next request takes the ActivityManager
        // path, which shows the timed-out session left nothing in the way.
        TaskmasterAccessibilityService.instance = null;
        controller.withIntent(stopRequest("com.svctest.alpha")).startCommand(0, 2); // runs through the looper
        assertEquals("com.svctest.alpha", shadowOf((ActivityManager) app.getSystemService("activity")).getBackgroundPackage());
        assertEquals(app.getString(cn.vallelia.taskmaster.R.string.clean_result_content, 1),
                notification(1).extras.getString(Notification.EXTRA_TEXT));
    }

    // Job 2: the last app's restart ends the session; a second package broadcast for it, already
    // queued, finds no app pending and is ignored.
    @Test
    public void packageBroadcastAfterLastAppIsIgnored() {
        // Both package broadcasts are queued before the looper runs, so they are handled one after
        // the other in the single idle below.
        o.bk session = new o.bk(app, Arrays.asList("com.svctest.alpha"));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_RESTARTED, Uri.parse("package:com.svctest.alpha")));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_CHANGED, Uri.parse("package:com.svctest.alpha")));
        idle();
        assertNull(o.bk.current);
        // The list returned for the session still holds alpha once, so the second broadcast added
        // nothing.
        assertEquals(Arrays.asList("com.svctest.alpha"), o.bk.if_(session));
    }

    // Job 4: a config change registers the screen receiver and starts the float service; the server's
    // remote switches and the 60..600 s clamp all hold at once.
    @Test
    public void configChangeAppliesSettings() throws Exception {
        // The float switch is on, so the first config change must start FloatWindowService.
        app.getSharedPreferences("cn.vallelia.taskmanager.config", 0).edit()
                .putBoolean("cn.vallelia.taskmanager.float_enable", true).commit();
        Intent configChange = new Intent(app, LockService.class).putExtra("cn.vallelia.taskmaster.config_change", true);
        ServiceController<LockService> controller = Robolectric.buildService(LockService.class, configChange).create().startCommand(0, 1);
        ScreenReceiver screen = null;
        // Scans every registered receiver and keeps the last ScreenReceiver found; it stays null,
        // and the next line throws, if none is registered.
        for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            screen = w.broadcastReceiver instanceof ScreenReceiver ? (ScreenReceiver) w.broadcastReceiver : screen;
        }
        // The lock clean is on before the remote switch turns it off.
        assertTrue(screen.lockSettings.lockCleanEnabled);
        Intent floatIntent = nextService(FloatWindowService.class);
        assertTrue(floatIntent.getBooleanExtra("cn.vallelia.taskmaster.float_stat", false));
        // 900 s is above the 600 s upper bound, so the value read after the next config change
        // must come out clamped.
        lockDelay(900);
        // Clears starts recorded so far, so the null check below sees only what the second config
        // change started.
        shadowOf(app).clearStartedServices();
        // A local analytics server serves both remote switches as false. finally stops it even if
        // a call throws.
        UmengServer server = UmengServer.start(app);
        try {
            server.config.setProperty("param.remote_float_enable", "false");
            server.config.setProperty("param.remote_lock_enable", "false");
            // The online config is pulled before the second config change, so LockService reads
            // the new switch values.
            AnalyticsHelper.updateOnlineConfig(app);
            controller.withIntent(configChange).startCommand(0, 2);
        } finally {
            server.stop();
        }
        // No float start shows the remote float switch overrode the local one, which is still on.
        assertNull(nextService(FloatWindowService.class));
        assertFalse(screen.lockSettings.lockCleanEnabled);
        assertEquals(600, screen.lockSettings.lockDelayTime);
    }

    // Job 5: the float button shows, a drag keeps side and height, a tap opens KillAppActivity.
    @Test
    public void floatButtonShowsMovesAndOpensKillApp() {
        accessibilitySetUp(true);
        // FloatWindowService shows the button when accessibility is on; the view's parent proves
        // it was added to a window.
        FloatWindowService service = Robolectric.buildService(FloatWindowService.class).create().startCommand(0, 1).get();
        FloatShortcutView view = FloatShortcutView.instance;
        assertNotNull(view.getParent());
        long t = SystemClock.uptimeMillis();
        // A drag from (10, 10) to (100, 300) in 100 ms; the side it settles on is saved to its own
        // preferences file.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 300, 0));
        assertEquals(1, service.getSharedPreferences("cn.vallelia.taskmaster.float_shortcut_config", 0).getInt("float_shortcut_side", -1));
        // Down and up at one point with no move count as a tap, which starts KillAppActivity as a
        // stop request.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_DOWN, 100, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, 100, 300, 0));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(KillAppActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra(FORCE_STOP, false));
    }

    // Job 5: below Jelly Bean the float service stops itself at create; its start command shows nothing.
    @Test
    public void floatServiceBelowJellyBeanShowsNothing() {
        // The real SDK level is saved so finally can restore it for later tests.
        int sdk = android.os.Build.VERSION.SDK_INT;
        // 15 is below Jelly Bean's API level 16.
        org.robolectric.util.ReflectionHelpers.setStaticField(android.os.Build.VERSION.class, "SDK_INT", 15);
        try {
            Robolectric.buildService(FloatWindowService.class).create().startCommand(0, 1);
        } finally {
            org.robolectric.util.ReflectionHelpers.setStaticField(android.os.Build.VERSION.class, "SDK_INT", sdk);
        }
        assertNull(FloatWindowService.floatWindow);
    }

    // Job 6: the 10-minute alarm runs BatteryReceiver, which records each running app's usage.
    @Test
    public void batteryAlarmRecordsUsage() throws Exception {
        HostApps.launch(app, "com.svctest.alpha");
        Robolectric.buildService(LockService.class).create();
        ShadowAlarmManager.ScheduledAlarm alarm = null;
        // Keeps the last alarm whose PendingIntent is a broadcast, which is the repeating battery
        // alarm.
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService("alarm")).getScheduledAlarms()) {
            alarm = shadowOf(a.operation).isBroadcastIntent() ? a : alarm;
        }
        // 600000 ms is the ten-minute repeat.
        assertEquals(600000, alarm.interval);
        // AsyncTasks then run inline, so the receiver's background work has finished by the time
        // onReceive returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Intent fire = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(BatteryReceiver.class.getName(), fire.getComponent().getClassName());
        // The receiver is called directly with the alarm's intent instead of waiting for the alarm
        // to fire.
        new BatteryReceiver().onReceive(app, fire);
        idle();
        // BatteryReceiver reads the wall clock: in the first 10 minutes of an hour the samples are rolled
        // up into the cache and the records emptied (an idle app stays below the roll-up's threshold).
        boolean rolledUp = System.currentTimeMillis() % 3600000L < 600000;
        android.database.Cursor c = new cn.vallelia.taskmaster.batteryusgdao.BatteryDBHelper(app, true).getDataBase()
                .rawQuery("SELECT COUNT(*) FROM battery_usg_record WHERE PKG=?", new String[] {"com.svctest.alpha"});
        c.moveToFirst();
        assertEquals(rolledUp ? 0 : 1, c.getInt(0));
    }

    // Job 6 (result): the hourly roll-up in the usage cache becomes each app's battery share in the list.
    @Test
    public void usageCacheGivesBatteryShare() throws Exception {
        HostApps.launch(app, "com.svctest.alpha");
        BatteryUsageCollector collector = new BatteryUsageCollector(app);
        // 300 units for the only running app, so it holds all recorded usage.
        collector.usageByPackage.put("com.svctest.alpha", 300L);
        long now = System.currentTimeMillis();
        collector.dbProvider = new cn.vallelia.taskmaster.batteryusgdao.BatteryDBProvider(app);
        // The window is the last hour, ending now.
        collector.flushUsage(now - 3600000L, now);
        AppEntry entry = new AppManager(app).getAppList(true).get(0);
        assertEquals(10000, (int) entry.batteryUsage); // 100 % x 100
    }

    // Job 7: an added package is classified into the white-list tables; a restarted app is counted.
    @Test
    public void packageEventsClassifyAndCountRestarts() throws Exception {
        // LockService is created first so its package receiver is registered when ADDED arrives.
        Robolectric.buildService(LockService.class).create();
        HostApps.launch(app, "com.svctest.alpha");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.svctest.alpha")));
        idle();
        DBHelper db = new DBHelper(app);
        // Exactly one row in the custom white-list table for the added package.
        assertEquals(1, db.getCustomWhiteListDao().queryBuilder().where(new WhereCondition.PropertyCondition(
                cn.vallelia.taskmaster.dao.CustomWhiteListDao.Properties.PkgName, "=?", "com.svctest.alpha")).buildCountQuery().count());
        db.destroyMainDb();
        RunningRecordService records = Robolectric.buildService(RunningRecordService.class).create().get();
        // onHandleIntent is called directly; a single stop of alpha must be written as one
        // restart.
        records.onHandleIntent(new Intent().putStringArrayListExtra("cn.vallelia.taskmaster.record_stop_pkg",
                new ArrayList<>(Arrays.asList("com.svctest.alpha"))));
        // The \A delimiter makes next() return the whole file as one token.
        java.util.Scanner in = new java.util.Scanner(app.openFileInput("result_record.re")).useDelimiter("\\A");
        String json = in.next();
        assertTrue(json, json.contains("\"pkg\":\"com.svctest.alpha\"") && json.contains("\"times\":1"));
    }

    // Job 9: LockService's start runs the environment check, whose event reaches the server once.
    @Test
    public void envCheckReportsOnce() throws Exception {
        // Cleared so the first environment check is free to report.
        EnvChecker.reported = false;
        UmengServer server = UmengServer.start(app);
        server.config.setProperty("report_policy", "0");
        int events = 0;
        try {
            AnalyticsHelper.onResume(app); // a session, as the app's screens start one
            // Two LockService creations each start EnvCheckService, and each start is run by hand;
            // the count below shows only one of them reached the server.
            for (int i = 0; i < 2; i++) {
                Robolectric.buildService(LockService.class).create();
                Intent start = nextService(EnvCheckService.class);
                assertNotNull(start);
                Robolectric.buildService(EnvCheckService.class, start).create().get().onHandleIntent(start);
            }
            // Counts events whose name starts with bekilled_ across every report the server
            // received. Null group or event lists count as empty.
            for (ReportPayload report : server.reports) {
                for (Object group : report.groups == null ? new ArrayList<>() : report.groups) {
                    for (Object event : ((EventGroup) group).events == null ? new ArrayList<>() : ((EventGroup) group).events) {
                        events += ((EventRecord) event).name.startsWith("bekilled_") ? 1 : 0;
                    }
                }
            }
        } finally {
            server.stop();
        }
        assertEquals(1, events);
    }

    // Job 9: getAppList starts OrphanAppService, which files a process under its uid's package.
    @Test
    public void orphanServiceFillsOrphanTable() throws Exception {
        HostApps.launch(app, "com.svctest.alpha", "com.svctest.helper");
        // The helper is running but no longer installed, so its process has no package of its own.
        shadowOf(app.getPackageManager()).removePackage("com.svctest.helper");
        shadowOf(app.getPackageManager()).setPackagesForUid(10101, "com.svctest.alpha"); // the helper's uid
        // getAppList is what starts OrphanAppService; its intent is then run by hand.
        new AppManager(app).getAppList(true);
        Intent start = nextService(OrphanAppService.class);
        Robolectric.buildService(OrphanAppService.class, start).create().get().onHandleIntent(start);
        OrphanProcessApp row = new OrphanProcessRepository(app).findOrphanProcessApp("com.svctest.alpha");
        // The row is filed under alpha, the package mapped to the helper's uid.
        assertEquals(10101, (int) row.uid);
    }

    // Job 9: LockService's first start runs ChainAppService, which groups installed chain apps.
    @Test
    public void chainServiceFillsChainTable() throws Exception {
        // Reset so the created LockService treats this as its first start and starts
        // ChainAppService.
        setStatic(AppFileInitializer.class, "initialized", false);
        HostApps.launch(app, "com.baidu.searchbox");
        Robolectric.buildService(LockService.class).create();
        Intent start = nextService(ChainAppService.class);
        Robolectric.buildService(ChainAppService.class, start).create().get().onHandleIntent(start);
        DBHelper db = new DBHelper(app);
        // Exactly one row in the local chain table for the launched package.
        assertEquals(1, db.getLocalChainAppDao().queryBuilder().where(new WhereCondition.PropertyCondition(
                cn.vallelia.taskmaster.dao.LocalChainAppDao.Properties.Pkg, "=?", "com.baidu.searchbox")).buildCountQuery().count());
        db.destroyMainDb();
    }

    // Guide auto-config: the guide's start intent leaves the settings screen; on the screen o.cf opens the
    // service clicks Disable, then OK, records the result and brings the waiting guide back.
    @Test
    public void accessibilityRunsAutoConfig() {
        // A start command naming the settings screen as top activity, with the perform-button
        // extra; the service answers with a global BACK.
        TaskmasterAccessibilityService as = Robolectric.buildService(TaskmasterAccessibilityService.class, new Intent()
                .putExtra("cn.vallelia.taskmater.service-perform-button", true)
                .putExtra("cn.vallelia.taskmater.service-top-activity", "com.android.settings.Settings")).create().startCommand(0, 1).get();
        assertTrue(shadowOf(as).getGlobalActionsPerformed().contains(android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_BACK));
        // Set to the current time just before the disable request is sent.
        AutoConfigOverlay.lastShownTime = System.currentTimeMillis();
        // The disable request makes LockService open a package's details screen, which the service
        // then works through.
        Robolectric.buildService(LockService.class, new Intent().putExtra("cn.vallelia.taskmater.service-disable-app", true)).create().startCommand(0, 1);
        assertEquals("package:com.vlingo.midas", shadowOf(app).getNextStartedActivity().getDataString());
        AccessibilityNodeInfo disable = node("Disable");
        shadowOf(as).setRootInActiveWindow(root(disable));
        as.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED));
        AccessibilityNodeInfo ok = node("OK");
        shadowOf(as).setRootInActiveWindow(root(ok));
        as.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED));
        assertTrue(shadowOf(disable).getPerformedActions().contains(AccessibilityNodeInfo.ACTION_CLICK));
        assertTrue(shadowOf(ok).getPerformedActions().contains(AccessibilityNodeInfo.ACTION_CLICK));
        // The package is recorded in braces under auto_config_ok.
        assertEquals("{com.vlingo.midas}", app.getSharedPreferences("autoconfig_record.re", 0).getString("auto_config_ok", null));
        Intent guide = shadowOf(app).getNextStartedActivity();
        assertEquals(GuideSettingsActivity.class.getName(), guide.getComponent().getClassName());
        // The guide is brought back with stop-config-self set.
        assertTrue(guide.getBooleanExtra("cn.vallelia.taskmaster.stop-config-self", false));
    }
}
