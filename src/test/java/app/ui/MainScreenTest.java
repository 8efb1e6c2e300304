/*
 * Drives the main screen and the clean flow end to end: the splash starts MainActivity, and host
 * apps named mail and game are running for the process list to show. setUp marks the accessibility
 * service as enabled, sends a sticky half-charged battery broadcast, clears statics and launches
 * the host apps; tearDown stops them and clears the statics again. Helpers lay out the list so
 * rows exist, find a row by its title, swipe it with synthetic touches, and pull the next
 * LockService start that asks for a force stop. Stops are checked from that intent and then run by
 * building LockService with it.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.vallelia.taskmaster.HostApps;
import cn.vallelia.taskmaster.R;
import cn.vallelia.taskmaster.activities.KillAppActivity;
import cn.vallelia.taskmaster.activities.MainActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 6: the main screen and the clean flow, reached through the splash with host apps running. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private Application app;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The accessibility service counts as set up, so a clean is not sent to the set-up guide.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/cn.vallelia.taskmaster.accessibility.TaskmasterAccessibilityService");
        // Level 50 of scale 100 is a half charge, which the battery estimate tests rely on.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 50).putExtra(BatteryManager.EXTRA_SCALE, 100));
        resetStatics();
        // mail and game are the row titles the tests later look up.
        HostApps.launch(app, "com.example.mail", "com.example.game");
    }

    @After
    public void tearDown() throws Exception {
        HostApps.stop();
        resetStatics();
    }

    /** Statics outlive a test in Robolectric's class loader. */
    private static void resetStatics() throws Exception {
        MainActivity.versionUpdating = false;
        ProcessListFragment.needsReload = false;
        AppManager.installedApps = null;
        Field broadcaster = LocalBroadcaster.class.getDeclaredField("instance");
        broadcaster.setAccessible(true);
        // Clearing the singleton makes LocalBroadcaster build a new instance for this test's
        // Application.
        broadcaster.set(null, null);
    }

    private static void idle(long ms) {
        // Advances the emulated main-looper clock by ms, running the delayed tasks that fall due
        // on the way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Opens the app at its launcher, lets the splash run into MainActivity and waits for the list. */
    private ProcessListFragment openMain() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // 1600 ms of emulated time lets the splash start MainActivity; the intent it started is
        // then used to build the real screen.
        idle(1600);
        controller = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        main = controller.get();
        ProcessListFragment list = (ProcessListFragment) main.fragments.findFragmentById(R.id.main_list_layout);
        waitFor(list, 1);
        // A second wait lets delayed work after the first load settle before the test acts.
        idle(1600);
        return list;
    }

    private static void waitFor(ProcessListFragment list, int rows) throws Exception {
        // The list fills in the background, so real time must pass; this allows up to 200 tries of
        // 50 ms, ten seconds, idling the main looper each time to apply posted results.
        for (int i = 0; i < 200 && list.appList.size() < rows; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("list loaded", list.appList.size() >= rows);
    }

    private ListView listView() {
        ListView lv = (ListView) main.findViewById(R.id.example_lv_list);
        // Robolectric does not lay views out on its own, so a 480 by 800 pass is forced; without
        // it the ListView has no child rows.
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 800);
        return lv;
    }

    /** The shown row whose title is name. */
    private View row(String name) {
        ListView lv = listView();
        for (int i = 0; i < lv.getChildCount(); i++) {
            View row = lv.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.example_row_tv_title)).getText().toString())) {
                return row;
            }
        }
        // Only rows on screen are searched, so a title scrolled out of view also fails here.
        throw new AssertionError("no row " + name);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(android.app.Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private void swipe(View row, float dx) {
        ListView lv = listView();
        // The gesture is made at the row's vertical centre; x starts at 240, the middle of the
        // 480-wide list.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 240, y, 0));
        // Five moves of dx / 5, 20 ms apart, then an up at 120 ms; for dx = -400 the finger ends
        // at x = -160, a left swipe.
        for (int i = 1; i <= 5; i++) {
            lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 240 + dx * i / 5, y, 0));
        }
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 240 + dx, y, 0));
        idle(1000);
    }

    /** The next LockService start that carries the force-stop extra. */
    private Intent nextStopRequest() {
        // Each call takes one intent off the started-service queue, so starts without the extra
        // are dropped for good.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getBooleanExtra("cn.vallelia.taskmater.service-force-stop", false)) {
                assertEquals(LockService.class.getName(), i.getComponent().getClassName());
                return i;
            }
        }
        throw new AssertionError("no stop request");
    }

    @Test
    public void job1_listShowsRunningAppsWithDetails() throws Exception {
        // White-listed before the screen opens, so the first load already marks mail.
        new AppManager(app).addWhiteListApp("com.example.mail", "mail");
        openMain();
        // Checked = chosen for cleaning; the white-listed app is not.
        assertTrue(((android.widget.CheckBox) row("game").findViewById(R.id.white_list_checkbox)).isChecked());
        View row = row("mail");
        assertFalse(((android.widget.CheckBox) row.findViewById(R.id.white_list_checkbox)).isChecked());
        // The description reads like "123M"; with M removed, the number must be above zero.
        assertTrue(Integer.parseInt(text(row, R.id.example_row_tv_description).replace("M", "")) > 0);
        assertTrue(text(row, R.id.battery_usage).endsWith("%"));
        assertNotNull(((android.widget.ImageView) row.findViewById(R.id.example_row_iv_image)).getDrawable());
        assertEquals(View.GONE, main.findViewById(R.id.main_welcome_bg).getVisibility());
    }

    @Test
    public void job2_cleanStopsAppsAndShowsResult() throws Exception {
        ProcessListFragment list = openMain();
        // Tapping the inner control starts a clean of every checked app.
        main.findViewById(R.id.inner).performClick();
        Intent request = nextStopRequest();
        List<String> stopList = request.getStringArrayListExtra("cn.vallelia.taskmaster.stop_list");
        assertTrue(stopList.contains("com.example.mail") && stopList.contains("com.example.game"));
        idle(4000); // LockService takes one stop per 4 s of uptime; the emulated clock starts near 0.
        // Running the service with the captured intent performs the stop the screen asked for.
        Robolectric.buildService(LockService.class, request).create().startCommand(0, 1);
        idle(500);
        for (AppEntry e : list.appList) {
            assertFalse(stopList.contains(e.packageName));
        }
        // The next started activity is the result screen; its minutes extra is then compared with
        // its text and with the main panel.
        Intent result = shadowOf(app).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        ResultActivity screen = Robolectric.buildActivity(ResultActivity.class, result).setup().get();
        idle(4000);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.result_button_done).getVisibility());
        int minutes = (int) result.getDoubleExtra("cn.vallelia.taskmaster.battery-left-inc-minutes", 0);
        assertTrue(minutes > 0);
        assertTrue(text(screen, R.id.result_text).startsWith(screen.getString(R.string.clean_result_minutes, minutes)));
        assertEquals("+" + minutes, text(main, R.id.add_battery_left_time_minutes));
        // Nothing left to clean.
        list.appList.clear();
        idle(100);
        main.findViewById(R.id.inner).performClick();
        assertEquals(main.getString(R.string.clean_result_noapp), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void job3_swipeLeftStopsSwipeRightWhiteLists() throws Exception {
        ProcessListFragment list = openMain();
        swipe(row("game"), -400);
        // A left swipe on a row that is not white-listed sends a stop request for just that
        // package.
        assertEquals("com.example.game", nextStopRequest().getStringArrayListExtra("cn.vallelia.taskmaster.stop_list").get(0));
        swipe(row("mail"), 400);
        // A right swipe stores the app as white-listed and shows the notice in the temporary
        // notice layout.
        assertTrue((Boolean) new AppManager(app).isWhiteListed(List.of("com.example.mail")).get(0));
        assertEquals(main.getString(R.string.has_add_to_whitelist), ((TextView) ((android.view.ViewGroup) main.findViewById(R.id.notice_tmp_layout)).getChildAt(0)).getText().toString());
        // A white-listed app asks first.
        swipe(row("mail"), -400);
        Dialog ask = ShadowDialog.getLatestDialog();
        ((android.app.AlertDialog) ask).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        // The stop request is sent only after the positive button is pressed.
        assertEquals("com.example.mail", nextStopRequest().getStringArrayListExtra("cn.vallelia.taskmaster.stop_list").get(0));
    }

    @Test
    public void job4_descriptionOpensAppDetail() throws Exception {
        openMain();
        row("mail").findViewById(R.id.des_linearlayout).performClick();
        Dialog detail = ShadowDialog.getLatestDialog();
        assertTrue(text(detail.getWindow().getDecorView(), R.id.mem_usage_tv).endsWith("M"));
        assertTrue(text(detail.getWindow().getDecorView(), R.id.battery_usage_tv).endsWith("%"));
    }

    @Test
    public void job5_batteryPanelCountsDownAndAddsMinutes() throws Exception {
        ProcessListFragment list = openMain();
        // The expected time is the estimator's minutes times 60 as seconds; for 750 minutes that
        // is 45000 seconds, shown as hours "12" and minutes "30".
        long seconds = (long) new o.dy(app).do_(list.appManager.scannedCount) * 60;
        assertEquals(String.format("%1$02d", seconds / 3600), text(main, R.id.battery_left_time_hours));
        assertEquals(String.format("%1$02d", seconds / 60 % 60), text(main, R.id.battery_left_time_minutes));
        // Two minutes have passed at the next tick.
        BatteryStatusFragment.lastTickTime -= 120000;
        idle(30000);
        assertEquals(seconds - 120, BatteryStatusFragment.batteryLeftSeconds, 1);
        app.sendBroadcast(new Intent("com.example.taskmaster.battery-life-increase")
                .putExtra("cn.vallelia.taskmaster.battery-left-inc-minutes", 5.0));
        idle(3000);
        assertEquals("+5", text(main, R.id.add_battery_left_time_minutes));
        // The broadcast adds 5 minutes, 300 seconds, to seconds - 120, which gives seconds + 180.
        assertEquals(seconds + 180, BatteryStatusFragment.batteryLeftSeconds, 1);
        // The screen is left while the add-time animation runs: its end still adds the minutes.
        BatteryStatusFragment panel = (BatteryStatusFragment) main.fragments.findFragmentById(R.id.top_fragment);
        controller.pause().stop().destroy();
        // Called after the screen is destroyed; it still adds the same 300 seconds, giving seconds
        // + 480.
        new AddTimeAnimationListener(panel).onAnimationEnd(null);
        assertEquals(seconds + 480, BatteryStatusFragment.batteryLeftSeconds, 1);
    }

    @Test
    public void job6_drawerMenuOpensScreensAndClearsBadges() throws Exception {
        // Both badge counts start at 2, so each badge has a number to show before its row is
        // opened.
        app.getSharedPreferences("cn.vallelia.taskmaster.config.badge", 0).edit().putInt("func_setting", 2)
                .putInt("feed_back", 2).commit();
        openMain();
        main.findViewById(R.id.setting_icon_entry).performClick();
        idle(500);
        BatteryStatusFragment panel = (BatteryStatusFragment) main.fragments.findFragmentById(R.id.top_fragment);
        assertTrue(panel.drawerLayout.isDrawerOpen());
        ListView menu = (ListView) main.findViewById(R.id.lv_right_menu);
        // The feedback row shows its badge on screen; the first rows never do.
        assertTrue(badgeShown(menu.getChildAt(3)));
        assertEquals("2", ((TextView) badge(menu.getChildAt(3))).getText().toString());
        assertFalse(badgeShown(menu.getChildAt(0)));
        // Index 2 opens no screen, so it is clicked but not checked; the other indexes map, in
        // order, to the screen each row must start.
        Class<?>[] screens = {SettingsActivity.class, WhiteListActivity.class, null,
                com.umeng.fb.ConversationActivity.class, AboutActivity.class};
        for (int i = 0; i < screens.length; i++) {
            menu.performItemClick(null, i, i);
            if (screens[i] != null) {
                assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            }
        }
        // Opening the settings row clears its badge count to 0.
        assertEquals(0, app.getSharedPreferences("cn.vallelia.taskmaster.config.badge", 0).getInt("func_setting", -1));
    }

    /**
     * The badge is the second child of the first child of the row's text-icon layout.
     */
    private static View badge(View row) {
        return ((android.view.ViewGroup) ((android.view.ViewGroup) row.findViewById(R.id.text_icon_layout)).getChildAt(0)).getChildAt(1);
    }

    private static boolean badgeShown(View row) {
        View badge = badge(row);
        // isShown alone is not enough: the badge must also cover some visible area on screen.
        return badge.isShown() && badge.getGlobalVisibleRect(new android.graphics.Rect());
    }

    @Test
    public void drawerRowReusedForTheOtherIconKindShowsOnlyItsOwn() {
        ActivityBase activity = Robolectric.buildActivity(ActivityBase.class).setup().get();
        MenuItem image = new MenuItem();
        image.iconRes = R.drawable.about_icon;
        MenuItem glyph = new MenuItem();
        glyph.iconRes = -1;
        glyph.iconName = "fa-info-circle";
        MenuAdapter adapter = new MenuAdapter(activity, new java.util.ArrayList<>(List.of(image, glyph)));
        android.widget.FrameLayout parent = new android.widget.FrameLayout(activity);
        // The row is first built for the glyph item, then reused for the image item and back
        // again, as a ListView recycles rows.
        View row = adapter.getView(1, null, parent);
        adapter.getView(0, row, parent);
        // Reusing the row for the image item clears the glyph text left from before.
        assertEquals("", text(row, R.id.text_icon));
        adapter.getView(1, row, parent);
        // Back on the glyph item, the image icon layout is hidden again.
        assertEquals(View.GONE, row.findViewById(R.id.icon_layout).getVisibility());
    }

    @Test
    public void job7_killAppActivityStopsRunningApps() throws Exception {
        KillAppActivity kill = Robolectric.buildActivity(KillAppActivity.class,
                new Intent(app, KillAppActivity.class).putExtra("cn.vallelia.taskmaster.stop_running", true)).setup().get();
        idle(1500);
        // The rocket has launched: its head now runs the flight frames.
        assertTrue(((android.widget.ImageView) kill.findViewById(R.id.image_rocket_head)).getDrawable()
                instanceof android.graphics.drawable.AnimationDrawable);
        Intent request = nextStopRequest();
        // The stop request passes the stop_running flag on to LockService.
        assertTrue(request.getBooleanExtra("cn.vallelia.taskmaster.stop_running", false));
        assertTrue(kill.isFinishing());
        // The 3000 ms idle moves uptime on before the service runs.
        idle(3000);
        Robolectric.buildService(LockService.class, request).create().startCommand(0, 1);
        idle(500);
        assertEquals(ResultActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void job8_resultScreenReturnsAndOffersShareAndLike() {
        app.getSharedPreferences("cn.vallelia.taskmaster.config.like", 0).edit()
                .putLong("like_interval", System.currentTimeMillis() - 8 * 86400000L).commit();
        ActivityController<ResultActivity> result = Robolectric.buildActivity(ResultActivity.class,
                new Intent(app, ResultActivity.class).putExtra("cn.vallelia.taskmaster.battery-left-inc-minutes", 3.0)).setup();
        result.windowFocusChanged(true);
        assertNotNull(shadowOf(app).getLatestPopupWindow());
        result.get().findViewById(R.id.share_layout).performClick();
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
        result.get().findViewById(R.id.result_go_back).performClick();
        Intent back = shadowOf(result.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // CLEAR_TOP returns to the existing MainActivity, and the result screen finishes.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(result.get().isFinishing());
    }

    @Test
    public void job9_firstBackShowsPressAgain() throws Exception {
        openMain();
        // A single back press only shows the toast; the screen is not finished.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(main.getString(R.string.press_again_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    @Test
    public void rule_whiteListedAppsAreNotCleaned() throws Exception {
        openMain();
        // The app is white-listed after the list has loaded, so the clean must read the white list
        // at the time it runs.
        new AppManager(app).addWhiteListApp("com.example.mail", "mail");
        main.findViewById(R.id.inner).performClick();
        List<String> stopList = nextStopRequest().getStringArrayListExtra("cn.vallelia.taskmaster.stop_list");
        assertFalse(stopList.contains("com.example.mail"));
        assertTrue(stopList.contains("com.example.game"));
    }

    @Test
    public void rule_estimateGrowsAsAppsStop() {
        o.dy estimator = new o.dy(app);
        // Half a charge: 50 % at 4 %/h idle is 750 minutes; each running app adds 0.2 %/h.
        assertEquals(750.0, estimator.do_(0), 0.001);
        // With ten apps the rate is 4 + 10 × 0.2 = 6 %/h, and 50 % over 6 %/h is 500 minutes.
        assertEquals(500.0, estimator.do_(10), 0.001);
    }

    @Test
    public void rule_reloadsWhenFlaggedOrAfterFiveMinutes() throws Exception {
        ProcessListFragment list = openMain();
        list.appList.clear();
        // Resuming soon after the last load, with no flag, does not reload, so the cleared list
        // stays empty.
        controller.pause().resume();
        idle(500);
        assertTrue(list.appList.isEmpty());
        // A new intent with reloadFlag true makes the next resume reload both host apps.
        controller.pause().newIntent(new Intent(app, MainActivity.class).putExtra("reloadFlag", true)).resume();
        waitFor(list, 2);
        list.appList.clear();
        // Six emulated minutes is past the five-minute limit, so a plain resume reloads as well.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        controller.pause().resume();
        waitFor(list, 2);
    }
}
