/*
 * Turns the current charge level into a time estimate with a linear drain model; only do_ is
 * public, and it reads the level afresh on every call.
 */
package o;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Battery estimator: minutes of battery left at the current charge level with a given number of
 * apps running. Each running app adds to the drain of the idle phone, so fewer apps leave more
 * minutes; the difference is the time a clean gains.
 */
public class dy {
    /** Drain of the idle phone, in percent of a full charge per hour (a full charge lasts 25 h). */
    static final double IDLE_DRAIN = 4.0;
    /** Extra drain per running app, percent per hour. */
    static final double APP_DRAIN = 0.2;

    private final Context context;

    public dy(Context context) {
        this.context = context;
    }

    /** Estimated minutes left with runningAppCount apps running. */
    public double do_(int runningAppCount) {
        // For example 50% charge and 10 apps: drain 4 + 0.2 * 10 = 6 %/h, so 50 / 6 * 60 = 500
        // minutes; negative counts are treated as 0.
        double drain = IDLE_DRAIN + APP_DRAIN * Math.max(0, runningAppCount);
        return level() / drain * 60.0;
    }

    /** Charge level in percent from the sticky battery broadcast; 100 when none was sent yet. */
    private double level() {
        // Registering a null receiver for a sticky broadcast just returns its last intent without
        // subscribing to later ones.
        Intent battery = context.getApplicationContext().registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return 100.0;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // Scales the raw level to percent, so 150 of a scale of 300 gives 50; a missing level or a
        // non-positive scale falls back to 100.
        return level < 0 || scale <= 0 ? 100.0 : level * 100.0 / scale;
    }
}
