// Stand-in for the Umeng analytics SDK's MobclickAgent: events, errors and sessions go to the app's
// report pipeline (u.aly.j); online parameters come from the local replacement server.
package com.umeng.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

import app.ui.AttributeEvent;
import app.ui.ErrorLog;
import app.ui.SessionManager;
import app.ui.Trace;
import localserver.UmengServer;
import u.aly.j;

public class MobclickAgent {
    private static j agent;
    private static Context agentContext;
    private static long sessionContinueMillis = 30000;

    /** One report dispatcher per application; null without a context. */
    static synchronized j agent(Context context) {
        if (context == null) {
            return null;
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (agent == null || agentContext != app) {
            agentContext = app;
            agent = new j(app);
        }
        return agent;
    }

    private static SharedPreferences params(Context context) {
        return context.getSharedPreferences("mobclick_agent_online_setting", 0);
    }

    /** Fetches the online parameters (and the report policy) from the server; kept in prefs. */
    public static void updateOnlineConfig(Context context) {
        // Blocks on the calling thread until the server answers, whereas the SDK fetches online
        // config in the background.
        JSONObject res = context == null ? null : UmengServer.json(context, "/config", null);
        if (res == null) {
            return;
        }
        SharedPreferences.Editor ed = params(context).edit().clear();
        JSONObject p = res.optJSONObject("params");
        for (Iterator<String> it = p == null ? null : p.keys(); it != null && it.hasNext(); ) {
            String k = it.next();
            ed.putString(k, p.optString(k));
        }
        ed.commit();
        if (res.has("report_policy")) {
            agent(context).a(res.optInt("report_policy"), res.optLong("report_interval"));
        }
    }

    /** "" for an unknown key or without a context. */
    public static String getConfigParams(Context context, String key) {
        return context == null ? "" : params(context).getString(key, "");
    }

    public static void setSessionContinueMillis(long millis) {
        sessionContinueMillis = millis;
    }

    public static void setDebugMode(boolean debug) {
        Trace.printStackTraces = debug;
    }

    public static void onEvent(Context context, String id) {
        onEvent(context, id, new HashMap());
    }

    public static void onEvent(Context context, String id, HashMap map) {
        j a = agent(context);
        if (a != null && id != null) {
            a.onReport(new AttributeEvent(id, map == null ? new HashMap() : map, 0, 1));
        }
    }

    public static void onResume(Context context) {
        j a = agent(context);
        if (a != null) {
            a.onReport(SessionManager.onResume(context, sessionContinueMillis));
        }
    }

    public static void onPause(Context context) {
        if (context != null) {
            SessionManager.onPause(context);
        }
    }

    public static void reportError(Context context, Throwable e) {
        j a = agent(context);
        if (a != null) {
            a.onReport(new ErrorLog(e));
        }
    }

    public static void reportError(Context context, String error) {
        j a = agent(context);
        if (a != null) {
            a.onReport(new ErrorLog(error));
        }
    }
}
