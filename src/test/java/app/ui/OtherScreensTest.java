/*
 * Robolectric tests drive the settings, white-list, picker, setup-guide, first-run guide, about,
 * help and feedback screens, and check what each one does through the shared preference file,
 * started intents and broadcasts, dialogs and toasts. setUp clears static caches and runs
 * AsyncTasks inline, so every test starts empty and background loads finish on the calling thread.
 * The helpers install labelled packages, switch the accessibility service on in secure settings,
 * swipe list rows, and read the notice text and started activities. Started activities and
 * services are taken from the shadow queues in the order they were started, so each test reads
 * them in that order.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import cn.vallelia.taskmaster.R;
import cn.vallelia.taskmaster.accessibility.TaskmasterAccessibilityService;
import cn.vallelia.taskmaster.activities.KillAppActivity;
import cn.vallelia.taskmaster.activities.MainActivity;

/** Issue 7: settings, white list, picker, guides, about, help and feedback screens. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {
	/**
	 * Robolectric's application; the helpers use it for package, settings and started-intent
	 * state.
	 */
	private Application app;
	/**
	 * The preference file the screens read while they are set up, so tests write their starting
	 * values here before building an activity.
	 */
	private SharedPreferences config;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		config = app.getSharedPreferences("cn.vallelia.taskmanager.config", 0);
		// With AsyncTasks run inline, list loads finish inside setup() or idle(), so adapter
		// counts are filled in by the time they are asserted.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// These statics live beyond one test, so they are cleared here to keep one test's cached
		// lists and reload flags out of the next.
		WhiteListActivity.allApps = null;
		WhiteListActivity.excludedApps = null;
		WhiteListActivity.reloadPending = false;
		AppManager.installedApps = null;
		ProcessListFragment.needsReload = false;
	}

	/**
	 * Moves the paused main looper's clock forward by ms and runs every posted task that falls due
	 * in that window.
	 */
	private void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Registers a package whose label is a plain string, so lookups by label work without any
	 * string resources.
	 */
	private static void install(Context context, String pkg, String label) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(context.getPackageManager()).installPackage(info);
	}

	/**
	 * Turns accessibility on and lists only this app's service, as a flattened component name,
	 * among the enabled services.
	 */
	private void accessibilityOn() {
		Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
				new ComponentName(app, TaskmasterAccessibilityService.class).flattenToString());
	}

	/**
	 * Reads the first child of the notice layout as text; this throws if the layout has no child
	 * or the child is not a TextView.
	 */
	private static String notice(Activity activity) {
		return ((TextView) ((ViewGroup) activity.findViewById(R.id.notice_tmp_layout)).getChildAt(0)).getText().toString();
	}

	/** Drags the row at position across the list, past half its width. */
	private void swipe(SwipeListView list, int position) {
		// Lets the pending layout run so the rows have positions before they are touched.
		idle(10);
		// getChildAt counts only visible rows, so position 5 with first visible position 3 gives
		// child 2.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// Down at x 5, a move to 40 to start the drag, then two moves to width - 5 and the release
		// there; with a width of 480 the finger ends at 475, well past 240.
		float[] xs = {5, 40, list.getWidth() - 5, list.getWidth() - 5};
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < xs.length; i++) {
			// Events are 10 ms apart and go straight to the list's touch handler, not through view
			// dispatch.
			list.touchHandler.onTouch(list, MotionEvent.obtain(t, t + 10 * i, actions[i], xs[i], y, 0));
		}
		// A full second lets the row's follow-up animation and removal finish before the test
		// asserts.
		idle(1000);
	}

	/**
	 * Takes the oldest activity start that has not been read yet; returns null when none is left.
	 */
	private Intent nextActivity() {
		return shadowOf(app).getNextStartedActivity();
	}

	private boolean isWhiteListed(String pkg) {
		// isWhiteListed answers a list with one entry per package, in the same order, so index 0
		// is the single package asked about.
		return (Boolean) new AppManager(app).isWhiteListed(Collections.singletonList(pkg)).get(0);
	}

	// Job 1: settings

	@Test
	public void lockAutoCleanAsksInTheDialogAndSaves() {
		// The switch starts off, so the first click goes through the confirmation dialog.
		config.edit().putBoolean("cn.vallelia.taskmanager.lock_clean_enable", false).commit();
		SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		CheckBox box = a.findViewById(R.id.lock_auto_clean_switch);
		box.performClick();
		// Clicking alone does not tick the box; only confirming the dialog does.
		assertFalse(box.isChecked());
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();
		assertFalse(config.getBoolean("cn.vallelia.taskmanager.lock_clean_enable", false));

		box.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
		assertTrue(box.isChecked());
		assertTrue(config.getBoolean("cn.vallelia.taskmanager.lock_clean_enable", false));
		// Confirming also starts LockService with the config-change flag, so the running service
		// rereads its settings.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(LockService.class.getName(), service.getComponent().getClassName());
		assertTrue(service.getBooleanExtra("cn.vallelia.taskmaster.config_change", false));
	}

	@Test
	public void delayIsClampedAndStoredInSeconds() {
		// 900 seconds is 15 minutes, and the label shows 10, so the stored value is held to the
		// 10-minute top of the range.
		config.edit().putInt("cn.vallelia.taskmanager.lock_delay_time", 900).commit();
		SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		TextView content = a.findViewById(R.id.lock_clean_delay_time_content);
		assertEquals(a.getString(R.string.lock_auto_clean_delay, 10), content.getText().toString());

		// the listener SettingsActivity sets on the bar, moved to the third tick (3 minutes)
		new RangeBar.RangeChangeListener(a).onRangeChangeListener(a.findViewById(R.id.rangebar), 0, 2);
		// Tick index 2 stands for 3 minutes, which is stored as 3 × 60 = 180 seconds.
		assertEquals(180, config.getInt("cn.vallelia.taskmanager.lock_delay_time", 0));
		assertEquals(a.getString(R.string.lock_auto_clean_delay, 3), content.getText().toString());
	}

	@Test
	public void autoCloseAsksForDeviceAdmin() {
		// The controller is kept so the activity can be paused and resumed later, as on return
		// from the system admin screen.
		ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class).setup();
		SettingsActivity a = c.get();
		CheckBox box = a.findViewById(R.id.auto_close_screen_switch);
		box.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
		Intent ask = nextActivity();
		// The device-admin request names AdminReceiver as the admin component.
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, ask.getAction());
		ComponentName admin = ask.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN);
		assertEquals(AdminReceiver.class.getName(), admin.getClassName());
		c.pause().resume(); // back from the system screen without activating
		// The box stays unticked because admin rights were never granted.
		assertFalse(box.isChecked());
	}

	@Test
	public void shortcutRowSendsInstallShortcut() {
		SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		a.findViewById(R.id.add_clean_shortcut_layout).performClick();
		// The shortcut request is the most recent broadcast.
		Intent install = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
		Intent target = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(KillAppActivity.class.getName(), target.getComponent().getClassName());
		// The shortcut opens KillAppActivity with the stop-running flag set.
		assertTrue(target.getBooleanExtra("cn.vallelia.taskmaster.stop_running", false));
		assertEquals(a.getString(R.string.added), notice(a));
	}

	@Test
	public void switchesSaveAndFloatingWindowStarts() {
		SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		idle(300); // the float switch ignores clicks in the first 300 ms of uptime
		// ids and keys are parallel arrays, so entry i pairs a switch with its preference key;
		// keys[i] labels any failing assertion.
		int[] ids = {R.id.auto_identify_switch, R.id.display_all_app_switch, R.id.clean_result_switch,
				R.id.start_anim_switch, R.id.float_widget_switch};
		String[] keys = {"cn.vallelia.taskmaster.ignore_activa_music", "cn.vallelia.taskmanager.app_show_filter",
				"cn.vallelia.taskmanager.show_result_notify", "cn.vallelia.taskmanager.show_pre_anmi",
				"cn.vallelia.taskmanager.float_enable"};
		for (int i = 0; i < ids.length; i++) {
			CheckBox box = a.findViewById(ids[i]);
			boolean before = box.isChecked();
			box.performClick();
			assertEquals(keys[i], !before, box.isChecked());
			// The default passed is the old state, so a key that was never written reads as
			// unchanged and the assertion fails.
			assertEquals(keys[i], !before, config.getBoolean(keys[i], before));
		}
		// One of these switches marks the process list for reload.
		assertTrue(ProcessListFragment.needsReload);
		// The first service started is the config-change start of LockService.
		Intent change = shadowOf(app).getNextStartedService();
		assertTrue(change.getBooleanExtra("cn.vallelia.taskmaster.config_change", false));
		// A fresh LockService is given that same intent; with the float switch now ticked, it is
		// expected to start FloatWindowService.
		LockService lock = Robolectric.buildService(LockService.class, change).create().startCommand(0, 1).get();
		Intent floatWindow = shadowOf(lock).getNextStartedService();
		assertEquals(FloatWindowService.class.getName(), floatWindow.getComponent().getClassName());
	}

	@Test
	public void samsungRowShowsOnlyOnSamsungWithSVoice() {
		SettingsActivity plain = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// With the default manufacturer the row stays hidden.
		assertEquals(View.GONE, plain.findViewById(R.id.samsung_campatibility_linearlayout).getVisibility());

		ShadowBuild.setManufacturer("samsung");
		SettingsActivity noVoice = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// The manufacturer alone is not enough; the voice package must also be installed.
		assertEquals(View.GONE, noVoice.findViewById(R.id.samsung_campatibility_linearlayout).getVisibility());

		install(app, "com.vlingo.midas", "S Voice");
		SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.samsung_campatibility_linearlayout).getVisibility());
		// set-up not done (accessibility off): refused, redirected to the setup guide
		CheckBox box = a.findViewById(R.id.samsung_campatibility_switch);
		boolean before = box.isChecked();
		box.performClick();
		// The click is refused, so the box keeps its old state, a failure toast shows, and the
		// redirect screen is opened.
		assertEquals(before, box.isChecked());
		assertEquals(a.getString(R.string.enable_fail), ShadowToast.getTextOfLatestToast());
		Intent redirect = nextActivity();
		assertEquals(RedirectActivity.class.getName(), redirect.getComponent().getClassName());
		Robolectric.buildActivity(RedirectActivity.class, redirect).setup();
		// Building the redirect screen from that intent sends the user on to the setup guide.
		assertEquals(GuideSettingsActivity.class.getName(), nextActivity().getComponent().getClassName());
	}

	// Job 2 and 3: white list and picker

	@Test
	public void whiteListRemovesBySwipeAndOpensPicker() {
		install(app, "com.example.alpha", "Alpha");
		install(app, "com.example.beta", "Beta");
		// Only Alpha is on the white list, so the list shows one row although two packages are
		// installed.
		new AppManager(app).addWhiteListApp("com.example.alpha", "Alpha");
		WhiteListActivity a = Robolectric.buildActivity(WhiteListActivity.class).setup().get();
		idle(10);
		SwipeListView list = a.findViewById(R.id.whitelist_app_lv);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Alpha", ((AppEntry) list.getAdapter().getItem(0)).title);

		swipe(list, 0);
		assertFalse(isWhiteListed("com.example.alpha"));
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(a.getString(R.string.has_remove_from_whitelist), notice(a));
		// Removing an app also flags the process list for reload.
		assertTrue(ProcessListFragment.needsReload);

		a.findViewById(R.id.add_whitelist_layout).performClick();
		// The add row opens the picker, which is BlackListActivity.
		assertEquals(BlackListActivity.class.getName(), nextActivity().getComponent().getClassName());
	}

	@Test
	public void whiteListWithNoAppsDropsTheLoadingDialog() {
		// An empty list that is not null means nothing is loaded, and the loading dialog must
		// still be dismissed.
		AppManager.installedApps = new java.util.ArrayList<>(); // nothing installed to list
		Robolectric.buildActivity(WhiteListActivity.class).setup();
		idle(10);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void pickerAddsAndRemovesWithMatchingNotice() {
		install(app, "com.example.alpha", "Alpha");
		BlackListActivity a = Robolectric.buildActivity(BlackListActivity.class).setup().get();
		idle(10);
		SwipeListView list = a.findViewById(R.id.blacklist_app_lv);
		// The picker lists every installed package, so Alpha's row is found by title; the loop
		// throws IndexOutOfBoundsException if Alpha is missing.
		int alpha = 0;
		while (!"Alpha".equals(((AppEntry) list.getAdapter().getItem(alpha)).title)) {
			alpha++;
		}
		// A swipe in the picker toggles the app, so the row stays in place; the first swipe adds
		// Alpha and the second removes it.
		swipe(list, alpha);
		assertTrue(isWhiteListed("com.example.alpha"));
		assertEquals(a.getString(R.string.has_add_to_whitelist), notice(a));
		// Adding from the picker asks the white list to reload when it is shown again.
		assertTrue(WhiteListActivity.reloadPending);

		swipe(list, alpha);
		assertFalse(isWhiteListed("com.example.alpha"));
		assertEquals(a.getString(R.string.has_remove_from_whitelist), notice(a));

		a.findViewById(R.id.title_go_back).performClick();
		Intent back = nextActivity();
		assertEquals(WhiteListActivity.class.getName(), back.getComponent().getClassName());
		// Going back reopens the white list and finishes the picker.
		assertTrue(a.isFinishing());
	}

	// Job 4: setup guide

	@Test
	public void accessibilityStepOpensSettingsAndGoesOnWhenServiceIsOn() {
		ActivityController<GuideSettingsActivity> c = Robolectric.buildActivity(GuideSettingsActivity.class).setup();
		GuideSettingsActivity a = c.get();
		View button = a.findViewById(R.id.button_enable_accessibility);
		assertTrue(button.isEnabled());
		button.performClick();
		assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, nextActivity().getAction());
		// Opening accessibility settings also shows a toast.
		assertTrue(ShadowToast.getLatestToast() != null);

		accessibilityOn();
		// The system Settings screen is reported as the top task, the state the guide checks after
		// the service is turned on.
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName("com.android.settings", "com.android.settings.Settings");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(top));
		// 600 ms gives the guide's delayed check time to run; it then asks the service to press a
		// button and brings the guide back.
		idle(600);
		Intent perform = shadowOf(app).getNextStartedService();
		assertEquals(TaskmasterAccessibilityService.class.getName(), perform.getComponent().getClassName());
		assertTrue(perform.getBooleanExtra("cn.vallelia.taskmater.service-perform-button", false));
		assertEquals(GuideSettingsActivity.class.getName(), nextActivity().getComponent().getClassName());

		c.pause().resume();
		// After resume the accessibility step is done, so its button is disabled and the launch
		// button is shown.
		assertFalse(button.isEnabled());
		assertEquals(View.VISIBLE, a.findViewById(R.id.button_allclean).getVisibility());
	}

	@Test
	public void autoConfigOverlayShowsWhileAutoConfigRuns() {
		ShadowBuild.setManufacturer("samsung");
		install(app, "com.vlingo.midas", "S Voice");
		accessibilityOn();
		ActivityController<GuideSettingsActivity> c = Robolectric.buildActivity(GuideSettingsActivity.class).setup();
		// With the manufacturer, package and service all present, the guide starts configuring
		// itself and shows the overlay as a toast view.
		assertTrue(ShadowToast.getLatestToast().getView() instanceof AutoConfigOverlay);
		assertFalse(c.get().findViewById(R.id.button_allclean).isEnabled());
		idle(600);
		// The delayed step asks the accessibility service to disable an app.
		Intent disable = shadowOf(app).getNextStartedService();
		assertTrue(disable.getBooleanExtra("cn.vallelia.taskmater.service-disable-app", false));

		// The stop flag ends the automatic configuration, and the finished state is written on
		// resume.
		c.newIntent(new Intent(app, GuideSettingsActivity.class).putExtra("cn.vallelia.taskmaster.stop-config-self", true));
		c.pause().resume();
		assertTrue(app.getSharedPreferences("firstStartState", 0).getBoolean("autoConfigFinish", false));
	}

	@Test
	public void launchButtonOpensMainAndCreatesShortcut() {
		accessibilityOn();
		GuideSettingsActivity a = Robolectric.buildActivity(GuideSettingsActivity.class).setup().get();
		// Setup with accessibility already on records that the device is configured.
		assertFalse(app.getSharedPreferences("firstStartState", 0).getBoolean("isUnconfig", true));
		a.findViewById(R.id.button_allclean).performClick();
		assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());
		Intent install = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
		// The launch button opens the main screen, broadcasts a shortcut install and finishes the
		// guide.
		assertTrue(a.isFinishing());
	}

	// Job 5: first-run guide

	@Test
	public void firstStartOpensGuideWithPagesAndDots() {
		// Empty first-start preferences make the main screen open the first-run guide.
		Robolectric.buildActivity(MainActivity.class).setup();
		Intent guide = nextActivity();
		assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
		GuideActivity a = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
		assertEquals(3, ((ViewGroup) a.findViewById(R.id.guide_dot_view)).getChildCount());
		// Opening the guide stores guide version 1.
		assertEquals(1, app.getSharedPreferences("firstStartState", 0).getInt("guide_version", 0));
		GuideViewPager pager = a.findViewById(R.id.viewpager);
		// Page 2 is the last of the three pages, so the guide counts as done.
		pager.setCurrentItem(2);
		assertTrue(GuideActivity.isGuideDone(a));
	}

	// Jobs 6 to 8: about, help, feedback

	@Test
	public void aboutShowsVersionAndOpensHandledLinks() {
		AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("1.0", ((TextView) a.findViewById(R.id.version_view)).getText().toString());
		a.findViewById(R.id.follow_fb_b).performClick();
		// With nothing able to handle the link, the click starts no activity.
		assertNull(nextActivity());

		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(a.getString(R.string.facebook_link)));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "com.example.browser";
		browser.activityInfo.name = "com.example.browser.Browser";
		// A browser is registered for exactly this view intent, so the second click starts it.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(view, browser);
		a.findViewById(R.id.follow_fb_b).performClick();
		assertEquals(view.getData(), nextActivity().getData());
	}

	@Test
	public void aboutOpensWithoutAChannel() {
		// The channel entry is removed from the package meta-data before the screen opens; the
		// rating button must still show.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData.remove("UMENG_CHANNEL");
		AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.gp_rate_b).getVisibility());
	}

	@Test
	public void helpLoadsTheHelpAddress() {
		HelpActivity a = Robolectric.buildActivity(HelpActivity.class).setup().get();
		// The help WebView loads the configured help address once setup is done.
		assertEquals("http://help.example/", shadowOf((WebView) a.findViewById(R.id.helpWebView)).getLastLoadedUrl());
	}

	@Test
	public void feedbackCancelClearsText() {
		FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		TextView text = a.findViewById(R.id.feedback_content);
		text.setText("slow");
		// Cancel empties the typed feedback.
		a.findViewById(R.id.feedback_cancel_b).performClick();
		assertEquals("", text.getText().toString());
	}
}
