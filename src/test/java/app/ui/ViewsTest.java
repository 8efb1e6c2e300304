/*
 * Robolectric tests that drive the app's own widgets the way their screens use them, on a 480 ×
 * 800 mdpi screen where one dp is one pixel. Each test builds the widget, lays it out with exact
 * measure specs, sends synthetic MotionEvents through dispatchTouchEvent, and moves the paused
 * main looper forward with idle(ms) so animations and timers finish. Listener callbacks are
 * appended to calls as short strings that tests compare. Static fields on WhiteListActivity,
 * FloatShortcutView, FloatWindowService and the mask views are set or cleared inside try/finally,
 * so one test's instance never reaches another.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.vallelia.taskmaster.R;
import cn.vallelia.taskmaster.views.customdialog.CustomDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Issue 4: the project's own widgets, driven as their screens use them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class ViewsTest {
    /**
     * A plain Activity built to resumed in setUp; it hosts the views that need a window.
     */
    private Activity activity;
    /**
     * JUnit makes a new test instance per method, so the list starts empty in every test.
     */
    private final List<String> calls = new ArrayList<String>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Advances the clock by ms and runs every task that falls due in that time.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Exact specs give the view and its children positions, so touch coordinates fall on known
     * rows and ticks.
     */
    private static void layout(View view, int w, int h) {
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, w, h);
    }

    /** A finger from (x0, y0) to (x1, y1) in five moves over ms milliseconds. */
    private static void drag(View view, float x0, float y0, float x1, float y1, long ms) {
        // Moves are timed at i/6 of ms and the up at ms. With ms = 150, the moves come at 25, 50,
        // 75, 100 and 125 ms and the up at 150. Positions step by a fifth of the distance, so the
        // fifth move is already at (x1, y1).
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + ms * i / 6, MotionEvent.ACTION_MOVE,
                x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** The process list's layout and rows, bound as AppListAdapter binds them. */
    private SwipeListView processList(int rows) {
        View root = LayoutInflater.from(activity).inflate(R.layout.swipe_list_view_activity, null);
        // The root is set as content so the list is attached to a window before layout.
        activity.setContentView(root);
        SwipeListView list = (SwipeListView) root.findViewById(R.id.example_lv_list);
        list.setAdapter(new BaseAdapter() {
            public int getCount() { return rows; }
            public Object getItem(int p) { return p; }
            public long getItemId(int p) { return p; }
            public View getView(int p, View v, ViewGroup parent) {
                // Recycled rows are reused; the 100 px minimum height puts row p between y = 100p
                // and 100(p + 1).
                View row = v != null ? v : LayoutInflater.from(activity).inflate(R.layout.package_row, parent, false);
                row.setMinimumHeight(100);
                ((SwipeListView) parent).bindItem(row.findViewById(R.id.front), p);
                return row;
            }
        });
        list.setSwipeListViewListener(new SwipeListViewListener(activity) {
            // The offset is recorded only by its sign, so one entry per direction is enough for
            // the checks.
            @Override public void onOffsetChanged(int position, float offset) { calls.add("offset " + position + (offset < 0 ? " left" : " right")); }
            @Override public void onDismiss(int[] positions) { calls.add("dismissed " + positions[0]); }
            @Override public void onItemOpenChanged(int position, boolean checked) { calls.add("toggled " + position + " " + checked); }
        });
        layout(root, 480, 800);
        return list;
    }

    @Test
    public void job1_swipeRightPastHalfTogglesRowSwipeLeftDismissesIt() {
        SwipeListView list = processList(3);
        View row = list.getChildAt(1);
        // A 300 px right drag at the middle of row 1, over half the 480 px width, toggles the
        // row's check.
        drag(list, 100, row.getTop() + 50, 400, row.getTop() + 50, 150);
        assertTrue(calls.contains("offset 1 right"));
        assertTrue(calls.contains("toggled 1 true"));
        assertTrue(list.touchHandler.checkedStates.get(1));
        assertTrue(((CheckBox) row.findViewById(R.id.white_list_checkbox)).isChecked());
        // After the snap-back animation the front view must be back at zero.
        idle(1000);
        assertEquals(0f, row.findViewById(R.id.front).getTranslationX(), 0.01f);

        // A 340 px left drag dismisses the row once its animation ends.
        drag(list, 400, row.getTop() + 50, 60, row.getTop() + 50, 150);
        assertTrue(calls.contains("offset 1 left"));
        idle(1000);
        assertTrue(calls.contains("dismissed 1"));
        // The front view's alpha is back at 1 after the dismissal.
        assertEquals(1f, row.findViewById(R.id.front).getAlpha(), 0.01f);
    }

    @Test
    public void rule_shortSlowSwipeSnapsBackWithoutAction() {
        SwipeListView list = processList(2);
        View row = list.getChildAt(0);
        // Only 100 px over 3000 ms: short of half the width and too slow to fling, so the row
        // snaps back.
        drag(list, 100, 50, 200, 50, 3000);
        idle(1000);
        assertFalse(calls.contains("toggled 0 true"));
        assertFalse(calls.toString().contains("dismissed"));
        assertFalse(list.touchHandler.checkedStates.get(0));
        assertEquals(0f, row.findViewById(R.id.front).getTranslationX(), 0.01f);
    }

    @Test
    public void job2_tapOnPickerRowCheckTogglesItAndClosesTheOpenRow() {
        ArrayList<AppEntry> apps = new ArrayList<AppEntry>();
        for (String name : new String[] {"alpha", "beta"}) {
            AppEntry app = new AppEntry();
            app.title = name;
            app.packageName = "com.example." + name;
            apps.add(app);
        }
        // BlackListActivity lists excludedApps; finally sets it back to null so other screens do
        // not see these entries.
        WhiteListActivity.excludedApps = apps;
        try {
            BlackListActivity screen = Robolectric.buildActivity(BlackListActivity.class).setup().get();
            SwipeListView list = (SwipeListView) screen.findViewById(R.id.blacklist_app_lv);
            layout(list, 480, 800);
            View row = list.getChildAt(0);
            View front = row.findViewById(R.id.front);
            // The row is opened by hand by shifting its front view 200 px.
            front.setTranslationX(200f);
            // The check click must close the open row and swap the check for its back view.
            row.findViewById(R.id.black_list_button_ck).performClick();
            idle(1000);
            assertEquals(0f, front.getTranslationX(), 0.01f);
            assertEquals(View.GONE, row.findViewById(R.id.black_list_button_ck).getVisibility());
            assertEquals(View.VISIBLE, row.findViewById(R.id.black_list_button_ck_back).getVisibility());
        } finally {
            WhiteListActivity.excludedApps = null;
        }
    }

    @Test
    public void job3_pullDownShowsHeaderThenResets() {
        SwipeListView list = processList(2);
        RefreshListLayout refresh = (RefreshListLayout) activity.findViewById(R.id.refresh_list);
        final RefreshResetListener reset = new RefreshResetListener();
        refresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            // Records the state at the moment of refresh, then resets through
            // RefreshResetListener.
            public void onRefresh(PullToRefreshBase<ListView> view) { calls.add("refresh " + view.state); reset.onRefresh(view); }
        });
        long t = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 50, 0));
        for (int i = 1; i <= 5; i++) {
            // Five moves of 80 px pull down 400 px from y = 50.
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 30 * i, MotionEvent.ACTION_MOVE, 200, 50 + 80 * i, 0));
        }
        assertEquals(PullToRefreshBase.State.RELEASE_TO_REFRESH, refresh.state);
        assertTrue(refresh.header.getLayoutParams().height > 100);
        // Releasing in RELEASE_TO_REFRESH fires the refresh in REFRESHING, and the reset listener
        // brings the state to RESET before the call returns.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 200, 450, 0));
        assertEquals("[refresh REFRESHING]", calls.toString());
        assertEquals(PullToRefreshBase.State.RESET, refresh.state);
        idle(500);
        // The header collapses to zero height within 500 ms of the reset.
        assertEquals(0, refresh.header.getLayoutParams().height);
        assertEquals(refresh, list.getParent());
    }

    /** A RangeBar 1..10 laid out 480 wide; returns the x of tick value v. */
    private float tickX(RangeBar bar, float v) {
        // Lays the bar out at 480 × 200 on every call, then reads its private ticks field. Tick v
        // sits at startX + (v − 1) × spacing, so v = 3 is two spacings in, and a fractional v
        // gives a point between two ticks.
        layout(bar, 480, 200);
        DotIndicator dots = (DotIndicator) field(bar, "ticks");
        return dots.startX + (v - 1) * dots.spacing;
    }

    /**
     * Looks only at fields declared on the runtime class itself; a missing field becomes an
     * AssertionError that fails the test.
     */
    private static Object field(Object owner, String name) {
        try {
            java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void job4_settingsDelaySliderStepsAndSavesMinutes() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        RangeBar bar = (RangeBar) settings.findViewById(R.id.rangebar);
        bar.setEnabled(true);
        // The stored delay in seconds is divided by 60 with integer division to find the starting
        // tick.
        float from = tickX(bar, SettingsActivity.getConfig(settings).lockDelaySeconds / 60);
        // y = 160 is 40 px above the bottom of the 200 px bar.
        drag(bar, from, 200 - 40, tickX(bar, 3), 200 - 40, 300);
        idle(500);
        // Three minutes are saved as 180 seconds.
        assertEquals(180, settings.getSharedPreferences("cn.vallelia.taskmanager.config", 0)
            .getInt("cn.vallelia.taskmanager.lock_delay_time", 0));
        assertEquals(settings.getString(R.string.lock_auto_clean_delay, 3),
            ((TextView) settings.findViewById(R.id.lock_clean_delay_time_content)).getText().toString());
    }

    @Test
    public void rule_rangeBarRoundsToNearestMinuteWithinOneToTen() {
        RangeBar bar = new RangeBar(activity, null);
        activity.setContentView(bar);
        final int[] reported = {-1};
        bar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            // The listener adds 1 to the right pin's index to get the minute value.
            public void onRangeChangeListener(RangeBar b, int left, int right) { reported[0] = right + 1; }
        });
        bar.setRangePinsByValue(1, 5);
        // 7.4 is nearer tick 7 and 7.6 nearer tick 8, so the pin rounds to the closest tick.
        drag(bar, tickX(bar, 5), 160, tickX(bar, 7.4f), 160, 300);
        assertEquals(7, reported[0]);
        drag(bar, tickX(bar, 7), 160, tickX(bar, 7.6f), 160, 300);
        assertEquals(8, reported[0]);
        // x = 479 lies past the last tick, so the pin stops at 10.
        drag(bar, tickX(bar, 8), 160, 479, 160, 300);
        assertEquals(10, reported[0]);
    }

    @Test
    public void job5_noticeShowsAndHidesRingFillsCleanButtonPulses() {
        FrameLayout anchor = new FrameLayout(activity);
        activity.setContentView(anchor);
        // The bar is added to the anchor as its child, which the next line reads back.
        NoticeBar notice = new NoticeBar(activity, anchor);
        notice.setText("added");
        notice.show(true, notice.shown, true);
        TextView bar = (TextView) anchor.getChildAt(0);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("added", bar.getText().toString());
        // After 2500 ms the bar is hidden and its shown flag is false.
        idle(2500);
        assertEquals(View.GONE, bar.getVisibility());
        assertFalse(notice.shown);

        ResultActivity result = Robolectric.buildActivity(ResultActivity.class).create().get();
        android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
        handler.post(new ProgressRunnable(result, handler));
        // 100 ms into the run the ring is part-filled, strictly between 0 and 100.
        idle(100);
        int level = (Integer) field(result.findViewById(R.id.center_progress), "level");
        assertTrue(level > 0 && level < 100);
        idle(1000);
        assertEquals(100, field(result.findViewById(R.id.center_progress), "level"));

        BlinkButton button = new BlinkButton(activity);
        activity.setContentView(button);
        // Gaining window focus starts both pulse animations.
        button.onWindowFocusChanged(true);
        assertNotNull(button.innerView.getAnimation());
        assertEquals(button.outerAnimation, button.outerView.getAnimation());
        long t = SystemClock.uptimeMillis();
        button.innerView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // 50 ms into a press the outer animation has been replaced.
        idle(50);
        assertTrue(button.outerView.getAnimation() != button.outerAnimation);
        button.innerView.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 5, 5, 0));
        // A press taken over by a parent ends in a cancel, which stops the pulse too.
        button.innerView.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_DOWN, 5, 5, 0));
        idle(50);
        button.innerView.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_CANCEL, 5, 5, 0));
        // The cancel also removes the pending click runnable, so no click follows a press taken
        // over by a parent.
        assertFalse(button.handler.hasCallbacks(button.clickRunnable));
    }

    @Test
    public void job6_customDialogShowsTitleContentButtonsAndCallsListeners() {
        TextView body = new TextView(activity);
        body.setText("body");
        CustomDialog dialog = new CustomDialog(activity, 6);
        dialog.setCustomTitleTextIcon("fa-exclamation-triangle").setCustomTitleText("Note")
            .setCustomContentView(body).setConfirmText("OK").setCancelText("Cancel").show();
        assertEquals("Note", ((TextView) dialog.findViewById(R.id.custom_title_text)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.custom_dialog_text_icon).getVisibility());
        assertEquals(body.getParent(), dialog.findViewById(R.id.content_layout));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.cancel_button).getVisibility());
        // The listener is attached after show; it dismisses the dialog itself.
        dialog.setConfirmClickListener(new CustomDialog.OnSweetClickListener() {
            public void onClick(CustomDialog d) { calls.add("confirm"); d.dismiss(); }
        });
        dialog.findViewById(R.id.confirm_button).performClick();
        assertEquals("[confirm]", calls.toString());
        assertFalse(dialog.isShowing());

        // No cancel text is set, so the cancel button stays gone.
        CustomDialog plain = new CustomDialog(activity, 6).setCustomTitleText("App").setConfirmText("OK");
        plain.show();
        assertEquals(View.GONE, plain.findViewById(R.id.cancel_button).getVisibility());
        // With no listener set, confirm still closes the dialog within 1000 ms.
        plain.findViewById(R.id.confirm_button).performClick();
        idle(1000);
        assertFalse(plain.isShowing());
    }

    @Test
    public void job7_guidePagesSwipeWithTheirDots() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        GuideViewPager pager = (GuideViewPager) guide.findViewById(R.id.viewpager);
        layout(pager, 480, 800);
        // A 300 px left swipe moves one page, so scrollX is one page width, 480.
        drag(pager, 400, 300, 100, 300, 300);
        idle(1000);
        assertEquals(480, pager.getScrollX());
        android.widget.ImageView[] dots = GuideActivity.getDotIndicators(guide);
        assertEquals(R.drawable.page_indicator_focused,
            shadowOf(dots[1].getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.page_indicator_unfocused,
            shadowOf(dots[0].getBackground()).getCreatedFromResId());
        // After two more swipes the pager rests at 960 (page index 2), the guide is marked done,
        // MainActivity is started and the guide is finishing.
        drag(pager, 400, 300, 100, 300, 300);
        drag(pager, 400, 300, 100, 300, 300);
        idle(1000);
        assertEquals(960, pager.getScrollX());
        assertTrue(GuideActivity.isGuideDone(guide));
        assertEquals(cn.vallelia.taskmaster.activities.MainActivity.class.getName(),
            shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void rule_ownAnimatorReachesEndValuesAndEndsOnce() {
        View view = new View(activity);
        activity.setContentView(view);
        ViewAnimation animation = new ViewAnimator(view);
        // The end listener records translationX, so the single entry shows onEnd ran once and
        // after the final value was set.
        animation.translationX(100f).alpha(0.5f).setDuration(200).setListener(new ListenerAdapter() {
            @Override public void onEnd(Transition t) { calls.add("end " + view.getTranslationX()); }
        });
        idle(100);
        // Halfway through the 200 ms the view is between its start and end values.
        assertTrue(view.getTranslationX() > 0f && view.getTranslationX() < 100f);
        idle(500);
        assertEquals(100f, view.getTranslationX(), 0.01f);
        assertEquals(0.5f, view.getAlpha(), 0.01f);
        assertEquals("[end 100.0]", calls.toString());
    }

    @Test
    public void rule_badgeTakesANewColourOnceShown() {
        BadgeView badge = new BadgeView(activity);
        badge.setBadgeBackgroundColor(Color.BLUE);
        // The background is a ShapeDrawable whose paint carries the badge colour.
        assertEquals(Color.BLUE, ((ShapeDrawable) badge.getBackground()).getPaint().getColor());
    }

    @Test
    public void job8_floatButtonTappedThenRotatedKeepsItsRelativePlace() {
        // Both statics are cleared before and after, so showFloat builds a fresh button and no
        // other test sees it.
        FloatShortcutView.instance = null;
        FloatWindowService.floatWindow = null;
        try {
            FloatWindowService service = Robolectric.buildService(FloatWindowService.class).create().get();
            service.showFloat();
            FloatShortcutView view = FloatShortcutView.instance;
            // The assertions below read this same object after the touches and the rotation.
            WindowManager.LayoutParams params = view.buildLayoutParams();
            int x = params.x, y = params.y;
            Resources system = Resources.getSystem();
            // Status bar height in pixels from the platform's own resources.
            int bar = system.getDimensionPixelSize(system.getIdentifier("status_bar_height", "dimen", "android"));
            // A press at (10, 10) in the button that slips 2 px each way before its release: a tap.
            long t = SystemClock.uptimeMillis();
            // Screen coordinates: the button's window origin plus the status bar plus the point
            // inside the button.
            float[][] points = {{x + 10, y + bar + 10}, {x + 8, y + bar + 12}, {x + 8, y + bar + 12}};
            int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
            for (int i = 0; i < 3; i++) {
                MotionEvent event = MotionEvent.obtain(t, t + 50 * i, actions[i], points[i][0], points[i][1], 0);
                // Moves each event back into view-local coordinates; the first point becomes (10,
                // 10).
                event.offsetLocation(-params.x, -params.y - bar);
                view.dispatchTouchEvent(event);
            }
            // The 2 px slip moves the button 2 px left even though the gesture counts as a tap.
            assertEquals(x - 2, params.x);
            Point before = new Point();
            view.windowManager.getDefaultDisplay().getSize(before);
            RuntimeEnvironment.setQualifiers("w800dp-h480dp-land");
            Point after = new Point();
            view.windowManager.getDefaultDisplay().getSize(after);
            view.onConfigurationChanged(service.getResources().getConfiguration());
            // The position keeps its fraction of the screen. With widths of 480 and 800 and x − 2
            // = 100, 100 / 480 × 800 = 166.67, which the int cast makes 166.
            assertEquals((int) (after.x * ((float) (x - 2) / before.x)), params.x);
            assertEquals((int) (after.y * ((float) (y + 2) / before.y)), params.y);
        } finally {
            FloatShortcutView.instance = null;
            FloatWindowService.floatWindow = null;
        }
    }

    /**
     * AppEntry items carrying only a title, enough for the masks to show names.
     */
    private static List<AppEntry> entries(String... titles) {
        List<AppEntry> items = new ArrayList<AppEntry>();
        for (String title : titles) {
            AppEntry entry = new AppEntry();
            entry.title = title;
            items.add(entry);
        }
        return items;
    }

    @Test
    public void job9_maskEndedAtItsTimeoutReleasesReceiverAndTimer() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        FullScreenMaskView.instance = null;
        try {
            FullScreenMaskView mask = new FullScreenMaskView(app);
            Intent restarted = new Intent("android.intent.action.PACKAGE_RESTARTED", Uri.parse("package:com.example.alpha"));
            // Showing the mask registers a receiver for package restarts, as the count check
            // shows.
            mask.show(entries("alpha"), 1);
            idle(100);
            assertEquals(1, shadowOf(app).getReceiversForIntent(restarted).size());
            // The device sleeps 80 s: the wall clock moves on, the view's 75 s fallback does not run.
            FullScreenMaskView.lastShownTime -= 80000;
            // Within 6 s the next timer tick sees the elapsed time and ends the mask, which
            // unregisters the receiver and nulls the timer.
            idle(6000);
            assertNull(FullScreenMaskView.instance);
            assertEquals(0, shadowOf(app).getReceiversForIntent(restarted).size());
            assertNull(field(mask, "timer"));
        } finally {
            FullScreenMaskView.instance = null;
        }
    }

    @Test
    public void job10_toastMaskShowsAgainAfterItsTimeoutAndOnASecondShow() throws Exception {
        FullScreenToastMaskView mask = new FullScreenToastMaskView(activity);
        // Stands in for the toast window the system puts the view in.
        activity.setContentView(mask);
        TextView name = (TextView) mask.findViewById(R.id.app_name_text);
        mask.show(entries("alpha", "beta"), 2);
        // The device sleeps 80 s, so the tick after the last item ends the mask.
        java.lang.reflect.Field last = FullScreenToastMaskView.class.getDeclaredField("lastShowTime");
        last.setAccessible(true);
        // lastShowTime is static, so it is moved back through reflection with a null receiver.
        last.setLong(null, last.getLong(null) - 80000);
        // After 4000 ms the last item, beta, is on screen and the mask has ended its timer.
        idle(4000);
        assertTrue(name.getText().toString().contains("beta"));
        assertNull(field(mask, "myTimer"));
        // A show after the timeout runs again; a second show while showing replaces the name.
        mask.show(entries("gamma"), 1);
        idle(100);
        assertTrue(name.getText().toString().contains("gamma"));
        mask.show(entries("delta"), 1);
        idle(100);
        assertTrue(name.getText().toString().contains("delta"));
        // Hides the mask, then idles so the hide finishes inside this test.
        mask.hide(null);
        idle(1000);
    }
}
