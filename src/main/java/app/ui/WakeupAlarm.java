/*
 * Holds the settings for a wake-up alarm owned by a LockService. These are a 600000 ms (10 minute)
 * interval on the elapsed-realtime clock, a PendingIntent and a repeating flag, plus an
 * AlarmManager that is fetched lazily.
 */
package app.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.SystemClock;

public final class WakeupAlarm extends ContextWrapper {
    private AlarmManager alarmManager;
    private LockService context;
    public Boolean repeating;
    public long interval = -1;
    public PendingIntent pendingIntent;
    public int alarmType = -1;
    public long startTime = -1;

    private WakeupAlarm(LockService context, PendingIntent intent, Boolean repeating, byte unused) {
        super(context);
        this.context = context;
        this.interval = 600000L;
        this.pendingIntent = intent;
        this.alarmType =  AlarmManager.ELAPSED_REALTIME_WAKEUP;
        this.repeating = repeating;
        // Field initializers run first, so startTime is -1 here and becomes 0. The public
        // constructor then replaces it with the current elapsedRealtime.
        if (this.startTime == -1) {
            this.startTime = 0;
        }
    }

    public WakeupAlarm(LockService context, PendingIntent intent, Boolean repeating) {

        this(context, intent, repeating, (byte) 0);
        this.startTime = SystemClock.elapsedRealtime();
    }

    public final AlarmManager getAlarmManager() {
        // The AlarmManager is looked up once and then cached.
        if (this.alarmManager != null) {
            return this.alarmManager;
        }
        this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        return this.alarmManager;
    }

}
