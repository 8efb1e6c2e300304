/*
 * Tracks app sessions in shared preferences and queues ReportCallback items for the next report.
 * onResume and onPause are static and synchronized on the class; they keep session_resume and
 * session_pause so that a session is running while resume is later than pause. onResume either
 * continues the stored session or starts a new one and returns its entry. onPause closes the
 * running stretch and adds it to the duration. The getters read stored values for a payload, and
 * getSequence increments and saves a counter on each call.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the items queued for the next report and the current session's numbers, kept in the prefs
 * "umeng_general_config" (session_id, session_start, session_resume, session_pause, ...).
 */
public class SessionManager {
    public final Context context;
    /**
     * Filled through addCallback; the instance methods lock on this object, while onResume and
     * onPause lock on the class.
     */
    public final List<ReportCallback> callbacks = new ArrayList<ReportCallback>();
    /** The first activation time, moved into the next payload once. */
    public TimeStamp pendingActivateTime;

    public SessionManager(Context context) {
        this.context = context;
    }

    private static SharedPreferences prefs(Context context) {
        // Mode 0 keeps the file private to the app; every method fetches the same preferences file
        // again.
        return context.getSharedPreferences("umeng_general_config", 0);
    }

    public synchronized void addCallback(ReportCallback callback) {
        callbacks.add(callback);
    }

    public synchronized int getPendingCount() {
        return callbacks.size();
    }

    public synchronized void setActivateTime(TimeStamp timeStamp) {
        pendingActivateTime = timeStamp;
    }

    public long getStartTime() {
        return prefs(context).getLong("session_start", 0);
    }

    public long getEndTime() {
        // The last pause time doubles as the session's end time.
        return prefs(context).getLong("session_pause", 0);
    }

    /** Sessions started so far. */
    public int getCount() {
        return prefs(context).getInt("session_count", 0);
    }

    /** Resumed time of the current session up to its last pause. */
    public long getDuration() {
        return prefs(context).getLong("session_duration", 0);
    }

    /** 1 while the session is resumed, 0 once paused. */
    public int getFlag() {
        SharedPreferences p = prefs(context);
        // Resumed at 5000 and paused at 3000 gives 1; equal values, such as both 0 before any
        // session, give 0.
        return p.getLong("session_resume", 0) > p.getLong("session_pause", 0) ? 1 : 0;
    }

    /** Numbers the reports: each call gives the next number. */
    public int getSequence() {
        SharedPreferences p = prefs(context);
        int sequence = p.getInt("sequence", 0) + 1;
        // commit writes synchronously before the number is returned, so the counter survives a
        // restart.
        p.edit().putInt("sequence", sequence).commit();
        return sequence;
    }

    /**
     * A resumed session, or one paused less than continueMillis ago, goes on (null). Otherwise a new
     * session starts, and its entry is returned for the next report.
     */
    public static synchronized ReportEntry onResume(Context context, long continueMillis) {
        SharedPreferences p = prefs(context);
        long now = System.currentTimeMillis();
        long resumed = p.getLong("session_resume", 0);
        long paused = p.getLong("session_pause", 0);
        // Continues only if a session id exists and the session is still resumed, or was paused
        // less than continueMillis ago. With 30000 and a pause at 100000, a resume at 120000
        // continues and one at 140000 starts a new session.
        if (p.getString("session_id", null) != null && (resumed > paused || now - paused < continueMillis)) {
            // Only a paused session gets a new resume stamp; a running one keeps its earlier
            // stamp, so onPause still counts from it.
            if (resumed <= paused) {
                p.edit().putLong("session_resume", now).commit();
            }
            return null;
        }
        ReportEntry entry = new ReportEntry();
        // The id is S followed by the start time in milliseconds.
        entry.id = "S" + now;
        entry.startTime = now;
        // One commit stamps start and resume together, resets the duration and bumps the count.
        p.edit().putString("session_id", entry.id).putLong("session_start", now).putLong("session_resume", now)
                .putLong("session_duration", 0).putInt("session_count", p.getInt("session_count", 0) + 1).commit();
        return entry;
    }

    /** Stamps the pause time and adds the resumed time to the session's duration. */
    public static synchronized void onPause(Context context) {
        SharedPreferences p = prefs(context);
        long now = System.currentTimeMillis();
        long resumed = p.getLong("session_resume", 0);
        // Only a running session is paused, so a second pause without a resume changes nothing and
        // no time is counted twice. Resumed at 1000 and paused at 4000 adds 3000 to the duration.
        if (resumed > p.getLong("session_pause", 0)) {
            p.edit().putLong("session_pause", now)
                    .putLong("session_duration", p.getLong("session_duration", 0) + now - resumed).commit();
        }
    }
}
