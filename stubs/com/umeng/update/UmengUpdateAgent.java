// Stand-in for the Umeng update SDK's UmengUpdateAgent: asks the local replacement server for the
// latest version and reports the result to the listener; the dialog is a plain AlertDialog.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONObject;

import localserver.UmengServer;

public class UmengUpdateAgent {
    private static boolean onlyWifi;
    private static UmengUpdateListener listener;

    public static void setUpdateCheckConfig(boolean check) {
    }

    public static void setDeltaUpdate(boolean delta) {
    }

    public static void setUpdateAutoPopup(boolean popup) {
    }

    public static void setUpdateUIStyle(int style) {
    }

    public static void setUpdateOnlyWifi(boolean wifi) {
        onlyWifi = wifi;
    }

    public static void setUpdateListener(UmengUpdateListener l) {
        listener = l;
    }

    /**
     * Here the check and the listener call both finish on the calling thread before update
     * returns; the Umeng SDK checks in the background and calls the listener later.
     */
    public static void update(Context context) {
        int status;
        UpdateResponse response = null;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm == null ? null : cm.getActiveNetworkInfo();
        if (onlyWifi && (net == null || net.getType() != ConnectivityManager.TYPE_WIFI)) {
            status = 2;
        } else {
            JSONObject res = null;
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                res = UmengServer.json(context, "/update?version_code=" + info.versionCode, null);
            } catch (Exception e) {
            }
            if (res == null) {
                status = 3;
            } else if ("Yes".equals(res.optString("update"))) {
                status = 0;
                response = new UpdateResponse(res.optString("version"), res.optString("update_log"));
            } else {
                status = 1;
            }
        }
        if (listener != null) {
            listener.onUpdateReturned(status, response);
        }
    }

    /**
     * Both buttons in this stub only close the dialog, while the Umeng dialog's confirm button
     * starts downloading the new version.
     */
    public static void showUpdateDialog(Context context, UpdateResponse response) {
        new AlertDialog.Builder(context)
                .setTitle(response.version)
                .setMessage(response.updateLog)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
