// Stand-in for the Umeng analytics SDK's AnalyticsConfig: app key, report policy and server address.
package com.umeng.analytics;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class AnalyticsConfig {
    private static int policy = 1;
    private static int interval = 0;

    /** {policy, interval}; 1 (report at launch) until the online config sets another. */
    public static int[] getReportPolicy(Context context) {
        return new int[]{policy, interval};
    }

    public static void setReportPolicy(int p, int i) {
        policy = p;
        interval = i;
    }

    /** Manifest meta-data UMENG_APPKEY. */
    public static String getAppkey(Context context) {
        return metaData(context, "UMENG_APPKEY");
    }

    /** Manifest meta-data UMENG_SERVER: the local replacement server, e.g. http://127.0.0.1:18471. */
    public static String getServerUrl(Context context) {
        return metaData(context, "UMENG_SERVER");
    }

    static String metaData(Context context, String key) {
        try {
            Bundle b = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            return b == null ? null : b.getString(key);
        } catch (Exception e) {
            return null;
        }
    }
}
