/*
 * Provides helpers for badge counts and for identifying a device in outgoing reports.
 * saveBadgeCount sums five per-section badge counters in a private preferences file and stores the
 * total, while the static builders create timestamped ids and a JSON description of the device
 * from AppSettings and Build values.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import org.json.JSONObject;

public final class DeviceReport {
    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;
    
    public DeviceReport() {}

    public DeviceReport(Context context) {
        prefs = context.getSharedPreferences("cn.vallelia.taskmaster.config.badge", Context.MODE_PRIVATE);
    }

    /**
     * Needs the Context constructor, since prefs is null otherwise. Missing keys count as 0, the
     * editor is created once and reused, and commit writes synchronously.
     */
    public final int saveBadgeCount() {
        int badgeCount = prefs.getInt("func_setting", 0) + prefs.getInt("ignore_list", 0) + prefs.getInt("update", 0)
                + prefs.getInt("feed_back", 0) + prefs.getInt("about", 0);
        editor = editor != null ? editor : prefs.edit();
        editor.putInt("setting_icon", badgeCount);
        editor.commit();
        return badgeCount;
    }

    public static String buildConversationId(Context context) {
        long time = System.currentTimeMillis();
        // Math.random is in [0, 1), so the suffix is always four digits, from 1000 to 9999.
        int randomNum = (int) (Math.random()*9000) + 1000;
        // The device id is hashed with IoUtils.md5Upper before use, and the id ends with the
        // millisecond time followed by the random suffix.
        return "FB[" + AppSettings.INSTANCE.getAppKey(context) + "_" + IoUtils.md5Upper(
                AppSettings.INSTANCE.getDeviceId(context)) + "]" + String.valueOf(time)
                + String.valueOf(randomNum);
    }

    public static String buildRandomId() {
        long time = System.currentTimeMillis();
        int randomNum = (int) (Math.random()*9000) + 1000;
        // For time 123456 and suffix 5678 this gives "RP1234565678".
        return "RP" + String.valueOf(time) + String.valueOf(randomNum);
    }

    /**
     * Keys are filled in order; if any call throws, the remaining keys are skipped and the partly
     * filled object is returned.
     */
    public static JSONObject buildDeviceInfo(Context context) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("device_id", AppSettings.INSTANCE.getDeviceId(context));
            obj.put("idmd5", IoUtils.md5Upper(AppSettings.INSTANCE.getDeviceId(context)));
            obj.put("device_model", Build.MODEL);
            obj.put("appkey", AppSettings.INSTANCE.getAppKey(context));
            obj.put("channel", AppSettings.INSTANCE.getChannel(context));
            obj.put("app_version", AppSettings.INSTANCE.getAppVersion(context));
            obj.put("version_code", AppSettings.INSTANCE.getVersionCode(context));
            obj.put("sdk_type", "Android");
            obj.put("sdk_version", "4.3.2.20140520");
            obj.put("os", "Android");
            obj.put("os_version", Build.VERSION.RELEASE);
            obj.put("country", AppSettings.INSTANCE.getLocale(context)[0]);
            obj.put("language", AppSettings.INSTANCE.getLocale(context)[1]);
            obj.put("timezone", AppSettings.INSTANCE.getTimezone(context));
            int[] resolution = AppSettings.INSTANCE.getResolution(context);
            // The two resolution values are joined with "*", so {1080, 1920} gives "1080*1920"; a
            // null array gives "Unknown".
            obj.put("resolution", resolution != null
                    ? new StringBuffer().append(resolution[0]).append("*").append(resolution[1]).toString()
                    : "Unknown");
            obj.put("access", AppSettings.INSTANCE.getAccessInfo(context)[0]);
            obj.put("access_subtype", AppSettings.INSTANCE.getAccessInfo(context)[1]);
            obj.put("carrier", AppSettings.INSTANCE.getCarrier(context));
            obj.put("cpu", AppSettings.INSTANCE.getCpu());
            obj.put("package", context.getPackageName());
        } catch (Exception e) {
        }
        return obj;
    }
}
