/*
 * Runs one stop request in phases the caller drives: do_(Intent) builds the package list and
 * starts the work, do_(List) turns the unstopped packages into result text, and do_() or
 * do_(boolean) releases the screen, wake lock and mask. The fields carry state between these
 * calls, so do_(Intent) must run first and return true. Without the accessibility service, apps
 * are killed at once and a done broadcast goes out immediately, with no mask and no session.
 */
package o;

import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;

import java.util.ArrayList;
import java.util.List;

import app.ui.AdminLauncher;
import app.ui.AppManager;
import app.ui.ClassResolver;
import app.ui.AppEntry;
import app.ui.FullScreenMaskView;
import app.ui.FullScreenToastMaskView;
import app.ui.KeepAwake;
import app.ui.MaskCallback;
import app.ui.ResultActivity;
import app.ui.ScreenReceiver;
import app.ui.TaskSettings;
import app.ui.ToastDeviceFilter;
import cn.vallelia.taskmaster.R;
import cn.vallelia.taskmaster.accessibility.TaskmasterAccessibilityService;

/**
 * One force stop run by LockService: stops the apps of the request through the accessibility
 * service (o.bk), or through ActivityManager when that service is off, and gives the result.
 */
public class ch extends ContextWrapper {
    private Intent request;
    private ArrayList<String> stopList;
    /**
     * Set by do_(List) and used by do_() for the battery estimate, so the result must be computed
     * before the release.
     */
    private int stopped;
    /**
     * True only when this run woke the screen itself; only then may do_() lock it again.
     */
    private boolean woke;
    private String result;
    private MaskCallback mask;
    private bk session;

    public ch(Context base) {
        super(base);
    }

    /** Starts the stop of the intent's stop_list, or of the cleanable running apps; false = nothing to stop. */
    public boolean do_(Intent intent) {
        request = intent;
        // A lock clean that comes due while music plays stops nothing when "ignore apps playing
        // music" is on.
        if (intent.getBooleanExtra("cn.vallelia.taskmaster.screen_off", false)) {
            new TaskSettings(this).loadPreferences();
            if (TaskSettings.ignoreActiveMusic.get() && ((AudioManager) getSystemService(AUDIO_SERVICE)).isMusicActive()) {
                return false;
            }
        }
        // An explicit list in the request wins; only without one is the list built from the
        // cleanable running apps.
        stopList = intent.getStringArrayListExtra("cn.vallelia.taskmaster.stop_list");
        AppManager manager = new AppManager(this);
        if (stopList == null) {
            stopList = new ArrayList<>();
            for (Object entry : manager.getAppsToClean(manager.getAppList(true))) {
                stopList.add(((AppEntry) entry).packageName);
            }
        }
        if (stopList.isEmpty()) {
            return false;
        }
        // The service's static instance tells whether it is on; when it is null every package is
        // passed to killBackgroundProcesses and reported as stopped, with an empty unstopped list.
        if (TaskmasterAccessibilityService.instance == null) {
            ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            for (String pkg : stopList) {
                activityManager.killBackgroundProcesses(pkg);
            }
            Intent done = new Intent("cn.vallelia.taskmaster.am-restart-down");
            done.putStringArrayListExtra("cn.vallelia.taskmaster.unstopped-pkgs", new ArrayList<String>());
            done.putStringArrayListExtra("cn.vallelia.taskmaster.record_stop_pkg", stopList);
            sendBroadcast(done);
            return true;
        }
        // Only the accessibility path wakes and unlocks the device, because its session opens
        // settings screens; the kill path has already returned above.
        if (intent.getBooleanExtra("cn.vallelia.taskmaster.screen_off", false)) {
            dI.keepAwake = new KeepAwake(this);
            dI.keepAwake.wakeAndUnlock();
            woke = true;
        }
        List<AppEntry> items = new ArrayList<>();
        for (String pkg : stopList) {
            AppEntry entry = manager.buildAppInfoByPackage(pkg);
            // Packages that cannot be resolved are left off the mask but stay in stopList and in
            // the session.
            if (entry != null) {
                items.add(entry);
            }
        }
        mask = onToastDevice() ? new FullScreenToastMaskView(this) : new FullScreenMaskView(this);
        // The count shown falls back to the list size when the request carries no running_count.
        mask.show(items, intent.getIntExtra("cn.vallelia.taskmaster.running_count", stopList.size()));
        session = new bk(this, stopList);
        return true;
    }

    /** Devices listed by ToastDeviceFilter get the toast mask. */
    private boolean onToastDevice() {
        ToastDeviceFilter filter = new ToastDeviceFilter(this);
        for (String device : filter.toastDeviceList) {
            if (filter.deviceModel.toLowerCase().contains(device.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /** The result text for the notification; null when a screen-off clean should not show it. */
    public String do_(List unstopped) {
        // For example 8 packages with 2 unstopped gives stopped = 6; a null list counts as none
        // unstopped.
        stopped = stopList.size() - (unstopped == null ? 0 : unstopped.size());
        result = getString(R.string.clean_result_content, stopped);
        // The text is stored in result before any null return, so the mask can still show it on
        // release.
        if (request.getBooleanExtra("cn.vallelia.taskmaster.screen_off", false)
                && !new TaskSettings(this).getLockConfig().lockShowResult) {
            return null;
        }
        return result;
    }

    /** Releases after the result: screen back to normal, mask gone, the battery gain reported. */
    public void do_() {
        dI.new_(this);
        if (mask != null) {
            mask.hide(result);
            mask = null;
        }
        // Auto close (device admin on): the screen woken for the stop is locked again, and that
        // screen off schedules no new clean.
        if (woke && AdminLauncher.isAdminActive(this)) {
            ScreenReceiver.skipNextScreenOff();
            ((DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE)).lockNow();
        }
        // Only requests flagged from_main or stop_running go on to the battery report and the
        // result screen.
        if (!request.getBooleanExtra("cn.vallelia.taskmaster.from_main", false)
                && !request.getBooleanExtra("cn.vallelia.taskmaster.stop_running", false)) {
            return;
        }
        int running = request.getIntExtra("cn.vallelia.taskmaster.running_count", stopList.size());
        // Fewer running apps leave more minutes, so the gain is positive: 20 running with 6
        // stopped compares estimate(14) with estimate(20). If the estimator fails, both calls give
        // 0 and the gain is 0.
        double minutes = estimate(running - stopped) - estimate(running);
        SharedPreferences prefs = getSharedPreferences("power_svae_record", MODE_MULTI_PROCESS);
        // The gain is cut to whole minutes before it is added to the stored total; commit writes
        // synchronously.
        prefs.edit().putLong("total_increase_time", prefs.getLong("total_increase_time", 0) + (long) minutes).commit();
        Intent increase = new Intent("com.example.taskmaster.battery-life-increase");
        increase.putExtra("cn.vallelia.taskmaster.battery-left-inc-minutes", minutes);
        sendBroadcast(increase);
        Intent show = new Intent(this, ResultActivity.class);
        show.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        show.putExtra("cn.vallelia.taskmaster.battery-left-inc-minutes", minutes);
        startActivity(show);
    }

    /** Battery minutes left with this many running apps (o.dy). */
    private double estimate(int running) {
        try {
            // o.dy is reached by name through ClassResolver and reflection; any failure there, a
            // missing class or method included, yields 0.
            Object estimator = ClassResolver.resolve("o.dy").getDeclaredConstructor(Context.class).newInstance(this);
            return (Double) ClassResolver.resolve("o.dy").getMethod("do_", int.class).invoke(estimator, running);
        } catch (Exception e) {
            return 0;
        }
    }

    /** Releases without a result: a stop cut short (timeout, leftover) ends its session first. */
    public void do_(boolean finished) {
        // true means a result exists, so the full release with its report runs instead.
        if (finished) {
            do_();
            return;
        }
        if (session != null) {
            // Ends the session with tag abort, which sends its result and unregisters its
            // receivers unless it has already ended.
            session.do_("abort");
        }
        dI.new_(this);
        if (mask != null) {
            // hide(null) takes the mask down without result text.
            mask.hide(null);
            mask = null;
        }
    }
}
