// Stand-in for the Umeng analytics SDK's report policies (com.umeng.analytics.ReportPolicy): each
// answers whether queued items are sent now.
package com.umeng.analytics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.ui.ActivationState;
import app.ui.SessionManager;

public class ReportPolicy {

    /** 0: realtime, every item is sent. */
    public static class e {
        public boolean a(boolean isEntry) {
            return true;
        }
    }

    /** 1 (and unknown codes): sent at launch, i.e. with a session entry. */
    public static class a extends e {
        @Override
        public boolean a(boolean isEntry) {
            return isEntry;
        }
    }

    /** 6: at most once per interval (ms); the last time is kept in prefs umeng_general_config. */
    public static class b extends e {
        private final Context context;
        private final long interval;

        public b(ActivationState state, int interval) {
            this.context = state.context;
            this.interval = interval;
        }

        @Override
        public boolean a(boolean isEntry) {
            long now = System.currentTimeMillis();
            android.content.SharedPreferences p = context.getSharedPreferences("umeng_general_config", 0);
            if (now - p.getLong("last_report_time", 0) < interval) {
                return false;
            }
            p.edit().putLong("last_report_time", now).commit();
            return true;
        }
    }

    /** 7: once the given number of items is pending. */
    public static class c extends e {
        private final SessionManager sessionManager;
        private final int size;

        public c(SessionManager sessionManager, int size) {
            this.sessionManager = sessionManager;
            this.size = size;
        }

        @Override
        public boolean a(boolean isEntry) {
            return sessionManager.getPendingCount() >= size;
        }
    }

    /** 4: daily. */
    public static class d extends b {
        public d(ActivationState state) {
            super(state, 24 * 3600 * 1000);
        }
    }

    /** 5: only on wifi. */
    public static class f extends e {
        private final Context context;

        public f(Context context) {
            this.context = context;
        }

        @Override
        public boolean a(boolean isEntry) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
        }
    }
}
