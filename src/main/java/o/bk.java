/*
 * Runs a sequential force-stop session. The constructor queues one app-details intent per package,
 * registers the two receivers, publishes itself in current and opens the first screen. Each app
 * ends through for_ (done) or new_ (recorded as failed), which drops the head of the queue and
 * opens the next, re-arming the timeout every time. For example with a, b, c: a finishes, b times
 * out through new_, c finishes, and the result lists b as failed.
 */
package o;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import app.ui.EventReceiver;
import app.ui.PackageReceiver;
import app.ui.StopTimeoutTask;
import cn.vallelia.taskmaster.R;

/**
 * One accessibility stop session: opens each queued app's details screen in turn (the
 * accessibility service clicks Force stop there), follows the package and event broadcasts and,
 * at the end, sends the stop result.
 */
public class bk extends ContextWrapper {
    /** Time one app may take before it counts as not stopped. */
    static final long APP_TIMEOUT = 6000L;
    /** The running session, or null; read by the accessibility service. */
    public static bk current;

    /** 1 = force stop; 2 = a removed package is queued again. */
    public int state = 1;
    /**
     * The head is always the app whose details screen is open; entries are only removed from the
     * front.
     */
    private final List<R> pending = new ArrayList<>();
    /**
     * Never added to in this class; exposed through if_(bk) and sent as the record of stopped
     * packages.
     */
    private final ArrayList<String> restarted = new ArrayList<>();
    /**
     * Collects apps that failed one by one, plus everything still queued when the session ends.
     */
    private final ArrayList<String> failed = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PackageReceiver packageReceiver = new PackageReceiver(this, (byte) 0);
    private final EventReceiver eventReceiver = new EventReceiver(this, (byte) 0);
    private final StopTimeoutTask timeoutTask = new StopTimeoutTask(this, (byte) 0);

    /**
     * packages must not be empty, because open reads the first entry straight away.
     */
    public bk(Context base, List<String> packages) {
        super(base);
        for (String pkg : packages) {
            R entry = new R(this);
            entry.pendingTitle = pkg;
            entry.intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", pkg, null));
            // NO_HISTORY drops each details screen from the back stack once it is left, and
            // CLEAR_TOP reuses one already on top, so screens do not pile up across apps.
            entry.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            pending.add(entry);
        }
        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_RESTARTED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addDataScheme("package");
        registerReceiver(packageReceiver, packageFilter);
        IntentFilter eventFilter = new IntentFilter();
        String[] actions = {"android.intent.action.PHONE_STATE", Intent.ACTION_CLOSE_SYSTEM_DIALOGS,
                Intent.ACTION_SCREEN_OFF, Intent.ACTION_USER_PRESENT, "cn.example.taskmaster.force_exit",
                "cn.example.taskmaster.as_recv_nodata", "cn.vallelia.taskmaster.stop-auto-force-stop",
                "cn.example.taskmaster.failed-stop", "cn.example.taskmaster.disable-failed",
                "cn.example.taskmaster.enable-failed"};
        for (String action : actions) {
            eventFilter.addAction(action);
        }
        registerReceiver(eventReceiver, eventFilter);
        // Published before the first screen opens, so the receivers and the service already see
        // this session when it appears.
        current = this;
        open();
    }

    /** Opens the details screen of the first queued app. */
    private void open() {
        // The timeout is posted before the screen starts; for_ removes it, so at most one timeout
        // per session is pending.
        handler.postDelayed(timeoutTask, APP_TIMEOUT);
        startActivity(pending.get(0).intent);
    }

    /** Debug trace switch; the receivers trace only when it is on. */
    public static boolean if_() {
        return false;
    }

    public static void for_() {
    }

    public static List<R> do_(bk session) {
        return session.pending;
    }

    public static ArrayList<String> if_(bk session) {
        return session.restarted;
    }

    /** The first queued app is done: moves on to the next one, or ends the session. */
    public static void for_(bk session) {
        session.handler.removeCallbacks(session.timeoutTask);
        // A late callback for a session that has already ended, or that is no longer current, only
        // clears its timeout and changes nothing.
        if (current != session || session.pending.isEmpty()) {
            return;
        }
        session.pending.remove(0);
        if (session.pending.isEmpty()) {
            // The last app was just removed, so the session ends with the full result.
            session.do_("done");
        } else {
            session.open();
        }
    }

    public static int int_(bk session) {
        return session.state;
    }

    public static Object try_(bk session) {
        return session.getBaseContext();
    }

    /** The first queued app could not be stopped. */
    public static void new_(bk session) {
        if (!session.pending.isEmpty()) {
            session.failed.add(session.pending.get(0).pendingTitle);
        }
        for_(session);
    }

    /** Ends the session (tag = why) and sends the result; apps still queued count as not stopped. */
    public void do_(String tag) {
        // Makes ending happen once: a second call, or one on a superseded session, returns here,
        // so the receivers are never unregistered twice and only one result is sent.
        if (current != this) {
            return;
        }
        current = null;
        handler.removeCallbacks(timeoutTask);
        unregisterReceiver(packageReceiver);
        unregisterReceiver(eventReceiver);
        for (R entry : pending) {
            failed.add(entry.pendingTitle);
        }
        pending.clear();
        Intent result = new Intent("cn.vallelia.taskmaster.stop-auto-force-stop");
        result.putStringArrayListExtra("cn.vallelia.taskmaster.unstopped-pkgs", failed);
        result.putStringArrayListExtra("cn.vallelia.taskmaster.record_stop_pkg", restarted);
        sendBroadcast(result);
    }
}
