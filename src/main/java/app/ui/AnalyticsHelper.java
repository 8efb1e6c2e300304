/*
 * Wraps the Umeng analytics, feedback and update agents behind static methods that take the
 * caller's Context, so screens report sessions, events and errors without calling those SDKs
 * directly. initAnalytics sets session and debug options and starts a feedback sync whose replies
 * FeedbackSyncListener counts. checkForUpdate configures the update agent before asking it to run.
 * pickGroupLetter and getDeviceInfo are plain string helpers that use no SDK.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;

import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.HashMap;

public class AnalyticsHelper extends ContextWrapper {
    final static String TAG = AnalyticsHelper.class.getSimpleName();

    /**
     * Returned by checkForUpdate; it starts at 4 and is not assigned anywhere in this class.
     */
    private static int updateStatus = 4;

    public static void initAnalytics(ContextWrapper context) {
        MobclickAgent.updateOnlineConfig(context);
        MobclickAgent.setSessionContinueMillis(30000);
        MobclickAgent.setDebugMode(true);
        FeedbackAgent feedbackAgent = new FeedbackAgent(context);
        feedbackAgent.getDefaultConversation().sync(new FeedbackSyncListener(context));
    }

    public static void updateOnlineConfig(Context context) {
        MobclickAgent.updateOnlineConfig(context);
    }

    public static String getConfigParams(Context context, String key) {
        // A null key returns an empty string without calling the SDK.
        if (key == null) {
            return "";
        }
        return MobclickAgent.getConfigParams(context, key);
    }

    public static void startFeedback(ActivityBase activity) {
        new FeedbackAgent(activity).startFeedbackActivity();
    }

    public static int checkForUpdate(Activity activity, boolean showToasts) {
        // The options and the result listener are set on every call, before update starts the
        // check. setUpdateAutoPopup is set to true and then to false, and false is the later call.
        UmengUpdateAgent.setUpdateCheckConfig(false);
        UmengUpdateAgent.setDeltaUpdate(true);
        UmengUpdateAgent.setUpdateAutoPopup(true);
        UmengUpdateAgent.setUpdateUIStyle(0);
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.setUpdateAutoPopup(false);
        UmengUpdateAgent.setUpdateListener(new UpdateResultListener(activity, showToasts));
        UmengUpdateAgent.update(activity);
        // Returns the stored updateStatus field, not a result read from this check.
        return updateStatus;
    }

    public static void onEvent(Context context, String event) {
        MobclickAgent.onEvent(context, event);
    }

    public static void onEventWithParams(Context context, String event, HashMap params) {
        MobclickAgent.onEvent(context, event, params);
    }

    public static void onResume(Context context) {
        MobclickAgent.onResume(context);
    }

    public static void onPause(Context context) {
        MobclickAgent.onPause(context);
    }

    public static String pickGroupLetter(String packageName) {
        if (packageName == null) {
            return "a";
        }
        String defGroup = "a";
        char letter = 'a';
        // Reads the fifth character, at index 4, when the name is longer than 4 characters, and
        // the last character otherwise. An empty name gives index -1, so charAt throws.
        int index = packageName.length() > 4 ? 4 : packageName.length() - 1;
        // Groups letters in threes onto 'a'..'h'. For "com.example", 'e' is at index 4, and
        // (101-97)/3 = 1 gives 'b'. 'y' and 'z' give 'i'. A '.' gives (46-97)/3 = -17 and so 'P'.
        // Both of these fall outside the range and return "a".
        letter = (char) (((packageName.toLowerCase().charAt(index) - 97) / 3) + 97);
        if (letter >= 'a' && letter <= 'h') {
            defGroup = String.valueOf(letter);
        }
        return defGroup;
    }

    public static String getDeviceInfo() {
        // Joins manufacturer, product, model, display id and OS release, in that order, with
        // commas.
        return new StringBuilder(String.valueOf(Build.MANUFACTURER)).append(",").append(Build.PRODUCT).append(",").append(Build.MODEL).append(",").append(Build.DISPLAY).append(",").append(Build.VERSION.RELEASE).toString();
    }

    public static void reportException(Activity activity, Exception ex) {
        MobclickAgent.reportError(activity, ex);
    }

    public static void reportError(Context context, String error) {
        MobclickAgent.reportError(context, error);
    }

    protected AnalyticsHelper() {
        // Wraps no base Context; every member shown is static and needs no instance.
        super(null);
    }
}
