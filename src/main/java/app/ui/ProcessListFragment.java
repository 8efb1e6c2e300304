/*
 * Shows running apps as a swipeable list, lets the user whitelist or stop them, and keeps a
 * battery-time figure in the top fragment in step. LoadAppsTask fills the list, either at view
 * creation or after an init broadcast, and again on resume when needsReload is set or the data is
 * old. Its result replaces appList in place, then sets baselineMinutes and calls updateSavedTime.
 * Stops go through killApps, which registers StopReceiver and starts LockService; the receiver
 * drops the stopped entries and recomputes the figures. The task, listeners and receiver share a
 * lazily created appManager.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.vallelia.taskmaster.R;
import cn.vallelia.taskmaster.activities.MainActivity;
import cn.vallelia.taskmaster.dao.CustomWhiteListDao;
import cn.vallelia.taskmaster.dao.DBHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;


@SuppressLint("NewApi")
public final class ProcessListFragment extends BaseFragment {
    /**
     * Static, so it is shared by every instance. onResume sets it from the intent extra or from
     * the data's age, and clears it after each resume; killApps clears it too.
     */
    public static boolean needsReload = false;
    /**
     * Baseline estimate for the full running count. updateSavedTime subtracts it from the
     * estimate for fewer apps, and the battery fragment gets it multiplied by 60.
     */
    protected static long baselineMinutes = 0L;
    /**
     * Elapsed-realtime stamp of the latest load start. It drives the five-minute staleness check
     * in onResume and the one-second welcome check in onPostExecute.
     */
    private long lastRefreshTime;
    /**
     * Starts at 0, so the first "no app" toast is never held back.
     */
    private long lastNoAppToastTime;
    private SwipeListView listView;
    AppManager appManager;
    private NoticeBar noticeBar;
    private View optimalStatusView;
    ArrayList<AppEntry> appList;
    /**
     * Entries handed to the latest killApps call; StopReceiver removes exactly these from appList
     * when the stop finishes.
     */
    private ArrayList pendingRemoveList;
    private AppListAdapter adapter;
    ActivityBase activity;
    /**
     * Read from the arguments in onCreate; the value 0 makes LoadAppsTask take its
     * fresh-AppManager path.
     */
    private int position;
    private BatteryStatusFragment batteryFragment;
    private RefreshListLayout refreshLayout;
    private View rootView;
    /**
     * True only while the first load waits for the init broadcast; a reload from onResume clears
     * it, so the welcome check in onPostExecute no longer applies.
     */
    private boolean waitingForInit = false;
    private View cleanButton;
    private BlinkButton blinkButton;
    Context appContext;
    private String whitelistAddedText;
    private Handler handler;
    /**
     * Held as a plain Object because its type is only reached through reflection; filled by
     * getBatteryEstimator.
     */
    private Object batteryEstimator;
    private HideWelcomeTask hideWelcomeTask;
    private InitFinishReceiver initFinishReceiver;

    View welcomeBg;

    private StopReceiver stopReceiver;
    private IntentFilter stopFilter;

    /**
     * onCreate reads "position" from the arguments, so instances must come from here; a bare
     * constructor leaves getArguments null and onCreate fails.
     */
    public static ProcessListFragment newInstance(int position) {
        ProcessListFragment appListFragment = new ProcessListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        appListFragment.setArguments(bundle);
        return appListFragment;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.position = getArguments().getInt("position");
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup,
            Bundle bundle) {
        this.activity = getActivity();
        this.appContext = activity.getApplicationContext();
        // Without a version update, loading waits for the init_finish broadcast so that whitelist
        // data is ready first; otherwise the list loads at once.
        if (!MainActivity.versionUpdating) {
            this.waitingForInit = true;
            this.initFinishReceiver = new InitFinishReceiver();
            IntentFilter intentFilter = new IntentFilter(
                    "cn.vallelia.utils.WhiteListUtil.init_finish");
            // InitFinishReceiver unregisters itself on its first broadcast; onDestroyView also
            // releases it in case the broadcast never came.
            LocalBroadcaster.getInstance(this.activity).registerReceiver(this.initFinishReceiver, intentFilter);
            this.lastRefreshTime = SystemClock.elapsedRealtime();
        } else {
            this.lastRefreshTime = SystemClock.elapsedRealtime();
            LoadAppsTask loadAppsTask = new LoadAppsTask();
            loadAppsTask.execute(new Void[0]);
        }

        welcomeBg = getActivity().findViewById(R.id.main_welcome_bg);
        handler = new Handler();
        this.hideWelcomeTask = new HideWelcomeTask();
        // Hides the welcome background after 1500 ms whatever the load state; onPostExecute may
        // hide it sooner.
        handler.postDelayed(hideWelcomeTask, 1500);

        FrameLayout layout = new FrameLayout(this.activity);
        this.whitelistAddedText = this.appContext.getString(R.string.has_add_to_whitelist);
        this.batteryFragment = (BatteryStatusFragment) getFragmentManager().findFragmentById(
                R.id.top_fragment);
        this.optimalStatusView = getActivity().findViewById(R.id.optimal_status_view);
        this.noticeBar = new NoticeBar(this.activity, getActivity().findViewById(
                R.id.notice_tmp_layout));

        this.rootView = layoutInflater.inflate(R.layout.swipe_list_view_activity, viewGroup, false);
        this.appList = new ArrayList();
        // The adapter keeps this exact list object, which is why later loads use clear and addAll
        // instead of assigning a new list.
        this.adapter = new AppListAdapter(activity, this.appList);
        this.refreshLayout = (RefreshListLayout) this.rootView.findViewById(R.id.refresh_list);
        this.refreshLayout.setOnRefreshListener(new RefreshResetListener(this));
        this.listView = (SwipeListView) this.rootView.findViewById(R.id.example_lv_list);
        this.refreshLayout.setRefreshableView(this.listView);
        this.refreshLayout.setEmptyView(this.listView);
        this.listView.setAdapter(this.adapter);
        this.listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        this.listView.setSwipeListViewListener(new ListSwipeListener(this.activity));

        // Built here but registered only in killApps; handleStopBroadcast unregisters it on any of
        // the three actions, onDestroyView if none came.
        this.stopReceiver = new StopReceiver();
        this.stopFilter = new IntentFilter("cn.vallelia.taskmaster.stop-auto-force-stop");
        this.stopFilter.addAction("cn.vallelia.taskmaster.stop-root-down");
        this.stopFilter.addAction("cn.vallelia.taskmaster.am-restart-down");

        // A view can have only one parent, so the refresh layout is detached from any earlier
        // parent before addView below; otherwise re-creating the view would throw.
        ViewGroup topViewGroup = (ViewGroup) this.refreshLayout.getParent();
        if (topViewGroup != null)
            topViewGroup.removeAllViewsInLayout();
        layout.addView(this.refreshLayout);
        cleanButton = getActivity().findViewById(R.id.inner);
        blinkButton = (BlinkButton) getActivity().findViewById(R.id.bln_button);
        // The clean button lives in the activity layout, so it can be missing; that case is
        // reported rather than left to fail on click.
        if (cleanButton != null) {
            cleanButton.setOnClickListener(new CleanClickListener());
        } else {
            AnalyticsHelper.reportError(this.activity, "allCleanButton is null");
        }
        return layout;
    }

    @Override
    public final void onResume() {
        super.onResume();
        Intent intent = getActivity().getIntent();
        // The reloadFlag extra is consumed once: clearing the activity intent stops the next
        // resume from reloading for the same reason.
        if ((intent != null) && (intent.getBooleanExtra("reloadFlag", false))) {
            needsReload = true;
            getActivity().setIntent(null);
        }
        // 300000 ms is five minutes. For example, a resume 301000 ms after the last load start
        // forces a reload, while one at 200000 ms does not.
        if (SystemClock.elapsedRealtime() - this.lastRefreshTime > 300000L)
            needsReload = true;
        if (needsReload) {
            // The first load may still be waiting on the init broadcast, but this load replaces
            // that wait as far as the welcome check goes.
            this.waitingForInit = false;
            if (this.optimalStatusView != null)
                this.optimalStatusView.setVisibility(View.GONE);
            this.lastRefreshTime = SystemClock.elapsedRealtime();
            LoadAppsTask loadAppsTask = new LoadAppsTask();
            loadAppsTask.execute(new Void[0]);
        }
        // Cleared even when no reload ran, so a flag set elsewhere only affects the next resume.
        needsReload = false;
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    /**
     * Releases both receivers with the view, so neither holds or reloads a dead fragment. The stop
     * receiver is registered only while a stop is pending.
     */
    @Override
    public final void onDestroyView() {
        LocalBroadcaster.getInstance(this.activity).unregisterReceiver(this.initFinishReceiver);
        // Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, which is the usual case when no stop is pending.
        try {
            this.activity.unregisterReceiver(this.stopReceiver);
        } catch (IllegalArgumentException e) {
        }
        super.onDestroyView();
    }

    /**
     * Posted from onCreateView; it checks welcomeBg for null because the activity layout may not
     * contain that view.
     */
    final class HideWelcomeTask implements Runnable {
        @Override
        public final void run() {
            if (welcomeBg != null) {
                welcomeBg.setVisibility(View.GONE);
            }
        }
    }

    public final class InitFinishReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Unregisters before loading so the one-shot load runs once even if the broadcast is
            // sent again.
            LocalBroadcaster.getInstance(context).unregisterReceiver(initFinishReceiver);
            LoadAppsTask loadAppsTask = new LoadAppsTask();
            loadAppsTask.execute(new Void[0]);
        }
    }

    public final class ListSwipeListener extends SwipeListViewListener {
        public ListSwipeListener(ActivityBase activityx) {
            super(activityx);
        }

        @Override
        public final void onOffsetChanged(int position, float offset) {
            // Positions outside appList, such as -1 or one left over after the list shrank, are
            // ignored rather than indexed.
            if (position < 0)
                return;
            if (position > appList.size() - 1)
                return;
            int firstVisiblePosition = listView.getFirstVisiblePosition();
            // getChildAt counts only visible rows. For example, position 12 with first visible row
            // 10 gives child 2; a row scrolled off screen gives null and the method returns.
            View itemView = listView.getChildAt(position - firstVisiblePosition);
            if (itemView == null)
                return;
            TextView tv_left = (TextView) itemView.findViewById(R.id.back_left_des_tv);
            TextView tv_right = (TextView) itemView.findViewById(R.id.back_right_des_tv);
            View back = itemView.findViewById(R.id.back);
            AppEntry appInfo = appList.get(position);
            // A negative offset is a swipe to the left and shows the red right-hand label.
            // Otherwise the left label reflects the entry's whiteListed flag.
            if (offset < 0.0F) {
                tv_left.setVisibility(View.GONE);
                tv_right.setVisibility(View.VISIBLE);
                back.setBackgroundColor(context.getResources().getColor(R.color.red_light));
            } else {
                tv_left.setVisibility(View.VISIBLE);
                tv_right.setVisibility(View.GONE);
                if (appInfo.whiteListed) {
                    tv_left.setText(context.getString(R.string.selected));
                    back.setBackgroundColor(context.getResources().getColor(R.color.primary));
                } else {
                    tv_left.setText(context.getString(R.string.ignore));
                    back.setBackgroundColor(context.getResources().getColor(R.color.green_opaque));
                }
            }
        }

        @Override
        public final void onDismiss(int[] positions) {
            super.onDismiss(positions);
            ArrayList appLabels = new ArrayList();
            ArrayList apps = new ArrayList();
            // Each dismissed position is checked against the whitelist; entries not on it are
            // collected so that one stop request covers them all.
            for (int position : positions) {
                if (position < 0)
                    continue;
                if (position > appList.size() - 1)
                    continue;
                // An entry counts as whitelisted only when its custom whitelist record has whiteListed
                // set. Packages not in the system set count as not whitelisted. A system package is
                // first added to the default whitelist and then queried again.
                if (appManager == null) appManager = new AppManager(activity);
                AppManager manager = appManager;
                AppEntry entry = appList.get(position);
                boolean whiteListed;
                if (entry != null) {
                    String pkg = entry.packageName;
                    DBHelper helper = new DBHelper(manager.context);
                    CustomWhiteListDao whiteListDao = helper.getCustomWhiteListDao();
                    whiteListed = false;
                    QueryBuilder<NamedFlag> db = whiteListDao.queryBuilder();
                    Property pkgProperty = CustomWhiteListDao.Properties.PkgName;
                    QueryBuilder<NamedFlag> query = db.where(new WhereCondition.PropertyCondition(pkgProperty, "=?", pkg));
                    if (query.buildCountQuery().count() > 0L) {
                        if (((NamedFlag) query.buildQuery().list().get(0)).whiteListed) {
                            whiteListed = true;
                        }
                        // Every branch calls destroyMainDb on the helper made for this entry, so
                        // each position opens and releases its own database helper.
                        helper.destroyMainDb();
                    } else if (!AppManager.isSystemPackage(pkg)) {
                        helper.destroyMainDb();
                        whiteListed = false;
                    } else {
                        // The installed-app list must be loaded before buildAppInfoByPackage can
                        // find the package; a null result leaves the entry not whitelisted.
                        manager.loadInstalledApps();
                        AppEntry found = manager.buildAppInfoByPackage(pkg);
                        if (found != null) {
                            WhiteListManager defaults;
                            if (manager.ignoreManager != null) {
                                defaults = manager.ignoreManager;
                            } else {
                                manager.ignoreManager = new WhiteListManager(manager.context);
                                defaults = manager.ignoreManager;
                            }
                            defaults.addWhiteListApp(found);
                            QueryBuilder<NamedFlag> db2 = whiteListDao.queryBuilder();
                            Property pkgProperty2 = CustomWhiteListDao.Properties.PkgName;
                            QueryBuilder<NamedFlag> query2 = db2.where(new WhereCondition.PropertyCondition(pkgProperty2, "=?", pkg));
                            if (query2.buildCountQuery().count() > 0L
                                    && ((NamedFlag) query2.buildQuery().list().get(0)).whiteListed) {
                                whiteListed = true;
                            }
                        }
                        helper.destroyMainDb();
                    }
                } else {
                    whiteListed = false;
                }
                // A whitelisted entry asks for confirmation, and the positive button passes this
                // position to DeleteItemClickListener.
                if (whiteListed) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(appContext.getText(R.string.confirm_kill_white_list_app));
                    builder.setPositiveButton(appContext.getText(R.string.confirm), new DeleteItemClickListener(ProcessListFragment.this, position));
                    builder.setNegativeButton(appContext.getText(R.string.cancel), new DismissDialogListener(ProcessListFragment.this));
                    builder.create().show();
                    // Returns from the whole method at once, so in this pass no later position is
                    // checked and killApps is not called.
                    return;
                }
                appLabels.add(appList.get(position).packageName);
                apps.add(appList.get(position));
            }
            // One request for all accepted entries: LockService drops requests within 4 s.
            if (!appLabels.isEmpty())
                killApps(appLabels, apps);
        }

        /**
         * inWhiteList is the entry's state before the swipe. False adds the package to the
         * whitelist with a red notice; true returns it to the normal list with a green notice.
         */
        @Override
        public final void onItemOpenChanged(int position, boolean inWhiteList) {
            super.onItemOpenChanged(position, inWhiteList);
            if (position < 0)
                return;
            if (position > appList.size() - 1)
                return;
            AppEntry appDetail = appList.get(position);
            try {
                if (!inWhiteList) {
                    if (appManager == null) appManager = new AppManager(activity);
                    appManager.addWhiteListApp(appDetail.packageName, appDetail.title);
                    noticeBar
                            .setText(ProcessListFragment.this.getString(R.string.has_add_to_whitelist));
                    noticeBar.setNoticeBgColor(context.getResources().getColor(
                            R.color.notice_bar_red));
                } else {
                    if (appManager == null) appManager = new AppManager(activity);
                    appManager.addNormalApp(appDetail.packageName, appDetail.title);
                    noticeBar
                            .setText(ProcessListFragment.this.getString(R.string.has_remove_from_whitelist));
                    noticeBar.setNoticeBgColor(context.getResources().getColor(
                            R.color.notice_bar_green));
                }
                noticeBar.show(true, noticeBar.shown, true);
            } catch (Exception ex) {
            }
            // The flag flips even when the manager or notice bar threw, since those exceptions are
            // swallowed above; updateSavedTime then recounts from the database.
            appDetail.whiteListed = !inWhiteList;
            updateSavedTime();
        }
    }

    public final class CleanClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            try {
                Animation animation = AnimationUtils.loadAnimation(
                        blinkButton.context, R.anim.bln_button_click);
                blinkButton.outerView.startAnimation(animation);
                AnalyticsHelper.onEvent(activity, "click_stop_bt");

                SharedPreferences configc = getActivity().getSharedPreferences("firstStartState", Context.MODE_PRIVATE);
                // isUnconfig defaults to true, so until it is stored as false each tap first asks
                // the reflected check whether the guide screen is needed.
                if (configc.getBoolean("isUnconfig", true)) {
                    boolean needsGuide;
                    try {
                        // The reflected method is static (null receiver) and must return a
                        // Boolean. Method.invoke wraps the callee's exception in
                        // InvocationTargetException, so getCause rethrows the callee's own
                        // exception.
                        needsGuide = (Boolean) ClassResolver.resolve("o.bg")
                                .getMethod("do_", Context.class).invoke(null, new Object[] {activity});
                    } catch (Throwable e) {
                        throw e.getCause();
                    }
                    if (needsGuide) {
                        Intent intent = new Intent(activity, GuideSettingsActivity.class);
                        startActivity(intent);
                        return;
                    }
                }
                // When the DeviceUtils check is true and the stored screen-lock flag is still
                // false, the tap opens the guide screen instead of cleaning.
                if (DeviceUtils.isMeizuFlyme4()
                        && !configc.getBoolean("meizuScreenlockEnabled", false)) {
                    Intent intent = new Intent(activity, GuideSettingsActivity.class);
                    startActivity(intent);
                } else {
                    cleanAndKill();
                }
                return;
            } catch (Throwable t) {
                // rethrow lets checked throwables from reflection leave onClick, which declares
                // none, without being wrapped.
                throw rethrow(t);
            }
        }

        private void cleanAndKill() {
            try {
                // If the comparator throws, the error is reported and cleaning goes on with
                // whatever order the list then has.
                Collections.sort(appList, new TypeOrderComparator());
            } catch (Exception ex) {
                AnalyticsHelper.reportError(activity,
                        "Comparison method violates its general contract in getListAndKillApp");
            }
            if (appManager == null) appManager = new AppManager(activity);
            // isWhiteListed returns one Boolean per entry in the same order as appList, so the
            // sort must come before it and the index loop below relies on that alignment.
            List isSelected = appManager.isWhiteListed(appList);

            ArrayList appLabels = new ArrayList();
            ArrayList apps = new ArrayList();
            for (int i = 0, j = isSelected.size(); i < j; i++)
                if (!(Boolean) isSelected.get(i)) {
                    appLabels.add(appList.get(i).packageName);
                    apps.add(appList.get(i));
                }
            // With nothing to kill, a toast is shown, and lastNoAppToastTime keeps the next one
            // back for the 2 s a short toast shows.
            if (appLabels.isEmpty()) {
                // For example, a second tap 1500 ms after the toast returns silently, while one at
                // 2100 ms shows a new toast.
                if (SystemClock.elapsedRealtime() - lastNoAppToastTime < 2000L) {
                    return;
                }
                Toast.makeText(activity, activity.getString(R.string.clean_result_noapp),
                        Toast.LENGTH_SHORT).show();
                lastNoAppToastTime = SystemClock.elapsedRealtime();
            } else {
                killApps(appLabels, apps);
            }
        }
    }

    /**
     * packages carries the package names sent to LockService and apps the matching entries for
     * later removal; both are built in the same order by the callers.
     */
    public final void killApps(ArrayList packages, ArrayList apps) {
        // When verifyOrRedirect returns false nothing is sent, nothing is registered and
        // pendingRemoveList keeps its old value.
        if (!RunningRecordService.RunningRecord.verifyOrRedirect(activity))
            return;
        Intent intent = new Intent(activity, LockService.class);
        intent.putStringArrayListExtra("cn.vallelia.taskmaster.stop_list", packages);
        intent.putExtra("cn.vallelia.taskmater.service-force-stop", true);
        intent.putExtra("cn.vallelia.taskmaster.from_main", true);
        if (appManager == null) appManager = new AppManager(activity);
        intent.putExtra("cn.vallelia.taskmaster.running_count", appManager.scannedCount);
        // Registered before the service starts so that a finish broadcast sent quickly is not
        // missed.
        activity.registerReceiver(stopReceiver, stopFilter);
        activity.startService(intent);
        // Stored after startService; StopReceiver reads it on the main thread when the finish
        // broadcast arrives.
        this.pendingRemoveList = apps;
        needsReload = false;
    }

    public final class StopReceiver extends UnstoppedPkgReceiver {

        @Override
        public final void handleStopBroadcast(Context context, Intent intent) {
            try {
                context.unregisterReceiver(stopReceiver);
                // removeAll matches with equals, so entries already gone after a reload are
                // skipped without error.
                appList.removeAll(pendingRemoveList);
                Object estimator = getBatteryEstimator(ProcessListFragment.this);
                if (appManager == null) appManager = new AppManager(activity);
                int runningCount = appManager.scannedCount;
                double estimate;
                try {
                    estimate = (Double) ClassResolver.resolve("o.dy").getMethod("do_", int.class)
                            .invoke(estimator, new Object[] {runningCount});
                } catch (Throwable e) {
                    throw e.getCause();
                }
                // The baseline is recomputed from scannedCount before updateSavedTime, which
                // subtracts it.
                baselineMinutes = (long) estimate;
                adapter.notifyDataSetChanged();
                updateSavedTime();
            } catch (Throwable t) {
                throw rethrow(t);
            }
        }

    }

    /**
     * Counts entries whose custom whitelist record has whiteListed false, skipping the default
     * input method and home launcher. It asks the estimator for the count of running apps minus
     * that number and shows the difference from baselineMinutes as saved time.
     */
    public final void updateSavedTime() {
        try {
            if (appManager == null) appManager = new AppManager(activity);
            AppManager manager = appManager;
            List allApps = appList;
            DBHelper helper = new DBHelper(manager.context);
            CustomWhiteListDao whiteListDao = helper.getCustomWhiteListDao();
            // The manager's cached list is pointed at appList itself, not at a copy.
            manager.cachedAppList = allApps;
            List disabledApps = new ArrayList();
            String inputMethodPackage = AppListDatabase.getDefaultInputMethodPackage(manager.context);
            String launcherPackage = AppListDatabase.getHomeLauncherPackage(manager.context);

            // 遍历所有app 列表
            for (AppEntry entry : (List<AppEntry>) allApps) {
                // 非输入法 & 非LAUNCHER
                if (!entry.packageName.equals(inputMethodPackage) && !entry.packageName.equals(launcherPackage)) {
                    QueryBuilder<NamedFlag> db = whiteListDao.queryBuilder();
                    Property pkg = CustomWhiteListDao.Properties.PkgName;
                    String currentLabel = entry.packageName;
                    QueryBuilder<NamedFlag> query = db.where(new WhereCondition.PropertyCondition(pkg, "=?", currentLabel));
                    // Collects entries that have a custom whitelist record with whiteListed false.
                    if (query.buildCountQuery().count() > 0L
                            && !((NamedFlag) query.buildQuery().list().get(0)).whiteListed) {
                        disabledApps.add(entry.packageName);
                    }
                }
            }
            helper.destroyMainDb();
            int size = disabledApps.size();
            long savedTime = 0L;
            // With no such entries, savedTime stays 0. For example, scannedCount 10 and 3 entries
            // give remainingCount 7; an estimate of 500 against a baseline of 480 shows 20.
            if (size != 0) {
                Object estimator = getBatteryEstimator(this);
                if (appManager == null) appManager = new AppManager(activity);
                int remainingCount = appManager.scannedCount - size;
                double estimate;
                try {
                    estimate = (Double) ClassResolver.resolve("o.dy").getMethod("do_", int.class)
                            .invoke(estimator, new Object[] {remainingCount});
                } catch (Throwable e) {
                    throw e.getCause();
                }
                long estimatedMinutes = (long) estimate;
                savedTime = estimatedMinutes - baselineMinutes;
                // A negative result means the baseline is stale, so it is refreshed from the full
                // scannedCount and the difference taken again. Anything still below zero is shown
                // as 0.
                if (savedTime < 0L) {
                    Object estimator2 = getBatteryEstimator(this);
                    if (appManager == null) appManager = new AppManager(activity);
                    int runningCount = appManager.scannedCount;
                    double fullEstimate;
                    try {
                        fullEstimate = (Double) ClassResolver.resolve("o.dy").getMethod("do_", int.class)
                                .invoke(estimator2, new Object[] {runningCount});
                    } catch (Throwable e) {
                        throw e.getCause();
                    }
                    baselineMinutes = (long) fullEstimate;
                    savedTime = estimatedMinutes - baselineMinutes;
                    if (savedTime < 0L)
                        savedTime = 0L;
                }
            }
            // The empty list shows the optimal status view; this runs after every load, swipe
            // change and stop.
            if (appList.size() > 0)
                optimalStatusView.setVisibility(View.GONE);
            else {
                optimalStatusView.setVisibility(View.VISIBLE);
            }
            try {
                batteryFragment.batteryTimeIncView.setText(Long.toString(savedTime));
                // baselineMinutes is in minutes, so multiplying by 60 gives seconds; for example,
                // 480 minutes becomes 28800 seconds. A missing top fragment is reported and does
                // not stop the method.
                BatteryStatusFragment.batteryLeftSeconds = baselineMinutes * 60L;
                batteryFragment.updateTimeText(BatteryStatusFragment.batteryLeftSeconds);
            } catch (Exception ex) {
                AnalyticsHelper.reportException(activity, ex);
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * The battery estimator (o.dy) is built once per fragment through its Context constructor
     * and cached in batteryEstimator.
     */
    static Object getBatteryEstimator(ProcessListFragment fragment) throws Throwable {
        if (fragment.batteryEstimator != null) {
            return fragment.batteryEstimator;
        }
        ActivityBase host = fragment.activity;
        Object helper;
        try {
            helper = ClassResolver.resolve("o.dy").getDeclaredConstructor(Context.class)
                    .newInstance(new Object[] {host});
        } catch (Throwable e) {
            // Constructor.newInstance also wraps the constructor's own exception in
            // InvocationTargetException; getCause throws that inner exception.
            throw e.getCause();
        }
        fragment.batteryEstimator = helper;
        return fragment.batteryEstimator;
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased, so the original throwable leaves unchanged. T is inferred as
        // RuntimeException at call sites, and "throw rethrow(t)" then compiles without a throws
        // clause.
        throw (T) thrown;
    }

    /**
     * doInBackground builds the entry list off the main thread; onPostExecute enriches, sorts and
     * shows it, then refreshes the battery figures.
     */
    public final class LoadAppsTask extends AsyncTask {

        @Override
        protected final Object doInBackground(Object... params) {
            // Position 0 always builds a new AppManager and skips cleanableApps.
            if (position == 0) {
                appManager = new AppManager(activity);
                return appManager.getAppList(false);
            }
            // For other positions the existing manager is reused, so its cleanableApps cache lasts
            // across reloads.
            if (appManager == null) appManager = new AppManager(activity);
            AppManager manager = appManager;
            // Once built, the cached list is returned as is, without a fresh whitelist lookup.
            if (manager.cleanableApps != null) {
                return manager.cleanableApps;
            }
            // A null result makes onPostExecute return early, leaving the shown list unchanged.
            if (!manager.hasInstalledApps()) {
                return null;
            }
            // Preferences are loaded first so appShowFilter holds the stored value when it is read
            // below.
            new TaskSettings(manager.context).loadPreferences();
            boolean showSystemApps = TaskSettings.appShowFilter.get();
            ArrayList apps = new ArrayList();
            for (ApplicationInfo info : AppManager.installedApps) {
                AppEntry entry = manager.buildAppDetail(info, false);
                // system apps are only listed when enabled
                if ((entry.appFlags & ApplicationInfo.FLAG_SYSTEM) == 0 || showSystemApps) {
                    apps.add(entry);
                }
            }
            // Flags come back in the same order as apps, so each index i sets the flag on the
            // matching entry.
            List whiteListFlags = manager.isWhiteListed(apps);
            for (int i = 0; i < apps.size(); i++) {
                ((AppEntry) apps.get(i)).whiteListed = ((Boolean) whiteListFlags.get(i)).booleanValue();
            }
            manager.cleanableApps = apps;
            return apps;
        }

        @Override
        protected final void onPostExecute(Object result) {
            try {
                List apps = (List) result;
                // A null result leaves the list and all figures as they were.
                if (apps == null)
                    return;
                // Contents are replaced in place so the adapter's reference stays valid.
                appList.clear();
                appList.addAll(apps);
                if (appManager == null) appManager = new AppManager(activity);
                appManager.fillAppDetails(appList);
                if (appManager == null) appManager = new AppManager(activity);
                AppManager manager = appManager;
                List currentApps = appList;
                if (currentApps != null && !currentApps.isEmpty()) {
                    // Entries found in the orphan-process store are marked selfRestarting; the
                    // store's DAO and database are then released.
                    OrphanProcessRepository autoForceStopList = new OrphanProcessRepository(manager.context);
                    for (AppEntry entry : (List<AppEntry>) currentApps) {
                        if (autoForceStopList.findOrphanProcessApp(entry.packageName) != null) {
                            entry.selfRestarting = true;
                        }
                    }
                    autoForceStopList.orphanDao = null;
                    autoForceStopList.dbHelper.destroyMainDb();
                }
                if (appManager == null) appManager = new AppManager(activity);
                AppManager statsManager = appManager;
                List statApps = appList;
                if (statApps != null) {
                    for (AppEntry entry : (List<AppEntry>) statApps) {
                        // Entries without pids keep their old memoryMb. getTotalPss reports
                        // kilobytes and the division truncates; for example, 1500 kB and 700 kB
                        // give 2200 kB, shown as 2 MB.
                        if (entry.pids != null) {
                            Debug.MemoryInfo[] memoryInfos = statsManager.activityManager
                                    .getProcessMemoryInfo(entry.pids);
                            int totalPss = 0;
                            for (Debug.MemoryInfo info : memoryInfos) {
                                totalPss += info.getTotalPss();
                            }
                            entry.memoryMb = totalPss / 1024;
                        }
                    }
                }
                // Only the first load, run after the init broadcast, hides the welcome background
                // here, and only if more than one second passed since the fragment started
                // waiting.
                if (waitingForInit && (SystemClock.elapsedRealtime() - lastRefreshTime > 1000L)) {
                    welcomeBg.setVisibility(View.GONE);
                }
                // The list is sorted before the adapter is notified, so rows appear in memory
                // order.
                Collections.sort(appList, new MemoryComparator());
                adapter.notifyDataSetChanged();
                Object estimator = getBatteryEstimator(ProcessListFragment.this);
                if (appManager == null) appManager = new AppManager(activity);
                int runningCount = appManager.scannedCount;
                double estimate;
                try {
                    estimate = (Double) ClassResolver.resolve("o.dy").getMethod("do_", int.class)
                            .invoke(estimator, new Object[] {runningCount});
                } catch (Throwable e) {
                    throw e.getCause();
                }
                // The baseline must be set before updateSavedTime, which subtracts it from the
                // estimate for fewer apps.
                baselineMinutes = (long) estimate;
                updateSavedTime();
                super.onPostExecute(apps);
            } catch (Throwable t) {
                throw rethrow(t);
            }
        }
    }

}
