/*
 * Process-wide singleton that keeps each registered receiver with its IntentFilter and dispatches
 * intents to the matching ones. sendBroadcast picks the targets under the instance lock and posts
 * each delivery to a Handler on the main looper, so onReceive always runs later, even when the
 * sender is already on the main thread. All registry methods are synchronized, so registering and
 * sending may happen from any thread.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * In-process broadcasts: receivers registered here get the intents sent here, on
 * the main thread, never other apps' broadcasts.
 */
public final class LocalBroadcaster {
    private static LocalBroadcaster instance;
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final HashMap<BroadcastReceiver, IntentFilter> receivers = new HashMap<BroadcastReceiver, IntentFilter>();

    private LocalBroadcaster(Context context) {
        this.context = context;
    }

    public static synchronized LocalBroadcaster getInstance(Context context) {
        if (instance == null) {
            // The application context is kept rather than the caller's, so the singleton does not
            // keep the calling activity or service reachable.
            instance = new LocalBroadcaster(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // Keyed by receiver: registering the same receiver again replaces its filter instead of
        // adding a second entry.
        receivers.put(receiver, filter);
    }

    public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
        receivers.remove(receiver);
    }

    /** Queues the intent for every matching receiver; delivery runs on the main thread. */
    public synchronized boolean sendBroadcast(final Intent intent) {
        final ArrayList<BroadcastReceiver> targets = new ArrayList<BroadcastReceiver>();
        for (Map.Entry<BroadcastReceiver, IntentFilter> e : receivers.entrySet()) {
            // IntentFilter.match returns a negative code when the intent does not match; the last
            // argument is only a log tag.
            if (e.getValue().match(intent.getAction(), intent.getType(), intent.getScheme(),
                    intent.getData(), intent.getCategories(), "LocalBroadcaster") >= 0) {
                targets.add(e.getKey());
            }
        }
        for (final BroadcastReceiver receiver : targets) {
            // Each matching receiver gets its own posted task; unregistering it afterwards does
            // not cancel an intent already queued.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    receiver.onReceive(context, intent);
                }
            });
        }
        // True when at least one filter matched, even though delivery has not happened yet.
        return !targets.isEmpty();
    }

    /** A force-stop session, started by LockService before it builds its stop worker. */
    public static final class Session {
        /** Makes sure the app's broadcaster exists, so the worker's results can reach the screens. */
        public static void start(Context context) {
            // Only creates the singleton if it is missing; later calls have no further effect.
            getInstance(context);
        }
    }
}
