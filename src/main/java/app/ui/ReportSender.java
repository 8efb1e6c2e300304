/*
 * Posts one encoded report to the server that AnalyticsConfig.getServerUrl names, and maps the
 * outcome to a three-way code for the caller. Each call opens a fresh connection and always
 * disconnects it in finally.
 */
package app.ui;

import android.content.Context;

import com.umeng.analytics.AnalyticsConfig;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Posts report envelopes to <UMENG_SERVER meta-data>/analytics. */
public class ReportSender {
    private final Context context;
    public ActivationState activationState;

    public ReportSender(Context context) {
        this.context = context;
    }

    /**
     * 2: accepted (HTTP 200); 0: refused as bad (4xx), so it is dropped; 1: not delivered (no
     * server, I/O error, other status), so it is kept and sent again later.
     */
    public int send(byte[] data) {
        String server = AnalyticsConfig.getServerUrl(context);
        if (server == null) {
            // No configured server counts as not delivered, so the report is kept.
            return 1;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(server + "/analytics").openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            // Fixed-length streaming sends the body with a known Content-Length instead of
            // buffering it whole first.
            conn.setFixedLengthStreamingMode(data.length);
            OutputStream out = conn.getOutputStream();
            out.write(data);
            out.close();
            int status = conn.getResponseCode();
            // 200 gives 2, 404 gives 0, and 500 or 302 give 1.
            return status == 200 ? 2 : status >= 400 && status < 500 ? 0 : 1;
        } catch (IOException e) {
            // Timeouts are IOExceptions too, so they also leave the report for a later try.
            return 1;
        } finally {
            // Disconnect runs on every path, including the returns inside try.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
