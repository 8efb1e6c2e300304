/*
 * Enum singleton gathering app and device facts for reports, plus a Policy holder deciding when
 * reports may go. Lookups that can fail catch the exception and fall back to "Unknown", so callers
 * get a string rather than an error; network state comes from one private helper shared by Policy
 * and getAccessInfo.
 */
package app.ui;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.umeng.analytics.AnalyticsConfig;

import java.util.Locale;
import java.util.TimeZone;

/** App and device facts for reports; the app key and channel come from the manifest meta-data. */
public enum AppSettings {
    INSTANCE;

    /** When the report pipeline may send. */
    public static final class Policy {
        /** Reports go out only while a network is connected. */
        public static boolean isEnabled(Context context) {
            NetworkInfo info = INSTANCE.network(context);
            return info != null && info.isConnected();
        }

        /** A debuggable build reports at once (with tracing on). */
        public static boolean isForceReport(Context context) {
            return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }
    }

    private NetworkInfo network(Context context) {
        try {
            // Any failure, such as a missing service or permission, yields null, which callers
            // treat as not connected.
            return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }

    private PackageInfo packageInfo(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    public String getAppKey(Context context) {
        return AnalyticsConfig.getAppkey(context);
    }

    public String getDeviceId(Context context) {
        // ANDROID_ID may be null; the fallback keeps the result non-null.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "";
    }

    public String getChannel(Context context) {
        try {
            // A missing meta-data bundle makes metaData null, and the resulting exception also
            // returns "Unknown".
            String channel = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("UMENG_CHANNEL");
            return channel != null ? channel : "Unknown";
        } catch (Exception e) {
            return "Unknown";
        }
    }

    public String getAppVersion(Context context) {
        try {
            return packageInfo(context).versionName;
        } catch (Exception e) {
            return "Unknown";
        }
    }

    public String getVersionCode(Context context) {
        try {
            // Returned as text, so a failed lookup and a real code share one type.
            return String.valueOf(packageInfo(context).versionCode);
        } catch (Exception e) {
            return "Unknown";
        }
    }

    /** {country, language}. */
    public String[] getLocale(Context context) {
        Locale locale = Locale.getDefault();
        return new String[]{locale.getCountry(), locale.getLanguage()};
    }

    /** Hours from UTC. */
    public int getTimezone(Context context) {
        // The raw offset ignores daylight saving and integer division truncates: +5:30 is 19800000
        // ms, giving 5, and -3:30 gives -3.
        return TimeZone.getDefault().getRawOffset() / 3600000;
    }

    /** {width, height} in pixels, or null. */
    public int[] getResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Width and height follow the current orientation of the display metrics.
        return metrics == null ? null : new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /** {access, subtype}: "Wi-Fi" or "2G/3G" and the network's subtype name, or "Unknown". */
    public String[] getAccessInfo(Context context) {
        NetworkInfo info = network(context);
        if (info == null || !info.isConnected()) {
            return new String[]{"Unknown", "Unknown"};
        }
        // Every non-Wi-Fi connection, wired or mobile, is labelled "2G/3G"; the subtype name comes
        // straight from the platform.
        return new String[]{info.getType() == ConnectivityManager.TYPE_WIFI ? "Wi-Fi" : "2G/3G", info.getSubtypeName()};
    }

    public String getCarrier(Context context) {
        try {
            // Returns whatever operator name the platform reports, possibly empty; only an
            // exception gives "Unknown".
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
        } catch (Exception e) {
            return "Unknown";
        }
    }

    public String getCpu() {
        // The first supported ABI is the device's preferred one.
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "Unknown";
    }
}
