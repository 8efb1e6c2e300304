// Local replacement for the Umeng servers on 127.0.0.1 (not an SDK class): keeps analytics reports
// decoded, answers online parameters and the latest version from server-config.properties, keeps
// feedback messages and developer replies. Its address is the manifest meta-data UMENG_SERVER.
// The tests and the start command run it in their JVM: UmengServer.start(context) ... stop().
package localserver;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.umeng.analytics.AnalyticsConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import app.ui.ReportEnvelope;
import app.ui.ReportPayload;

public final class UmengServer {
    /** server-config.properties; tests may change it while the server runs. */
    public final Properties config = new Properties();
    /** Decoded analytics reports, in arrival order. */
    public final List<ReportPayload> reports = new CopyOnWriteArrayList<>();
    /** Feedback messages and developer replies by conversation id. */
    public final Map<String, List<String>> messages = new ConcurrentHashMap<>();
    public final Map<String, List<String>> replies = new ConcurrentHashMap<>();
    private final HttpServer http;

    private UmengServer(String url) throws IOException {
        try (InputStream in = new FileInputStream("stubs/localserver/server-config.properties")) {
            config.load(in);
        }
        URI uri = URI.create(url);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", uri.getPort()), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts on the address in the app's manifest meta-data UMENG_SERVER. */
    public static UmengServer start(Context context) throws IOException {
        return new UmengServer(AnalyticsConfig.getServerUrl(context));
    }

    public void stop() {
        http.stop(0);
    }

    /** Adds a developer reply to a conversation; the next feedback sync brings it to the app. */
    public void reply(String conversationId, String text) {
        replies.computeIfAbsent(conversationId, k -> new CopyOnWriteArrayList<>()).add(text);
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        byte[] out;
        try {
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getQuery();
            byte[] body = readAll(ex.getRequestBody());
            JSONObject res = new JSONObject();
            if (path.equals("/analytics")) {
                reports.add(ReportEnvelope.open(body));
            } else if (path.equals("/config")) {
                JSONObject params = new JSONObject();
                for (String k : config.stringPropertyNames()) {
                    if (k.startsWith("param.")) {
                        params.put(k.substring(6), config.getProperty(k));
                    }
                }
                res.put("params", params);
                res.put("report_policy", Integer.parseInt(config.getProperty("report_policy", "1")));
                res.put("report_interval", Long.parseLong(config.getProperty("report_interval", "0")));
            } else if (path.equals("/update")) {
                int latest = Integer.parseInt(config.getProperty("latest_version_code", "0"));
                int current = Integer.parseInt(param(query, "version_code"));
                res.put("update", latest > current ? "Yes" : "No");
                res.put("version", config.getProperty("latest_version_name"));
                res.put("update_log", config.getProperty("update_log"));
            } else if (path.equals("/feedback") && body.length > 0) {
                JSONObject msg = new JSONObject(new String(body, StandardCharsets.UTF_8));
                messages.computeIfAbsent(msg.getString("id"), k -> new CopyOnWriteArrayList<>()).add(msg.getString("content"));
            } else if (path.equals("/feedback")) {
                res.put("replies", new JSONArray(replies.getOrDefault(param(query, "id"), new ArrayList<>())));
            } else {
                status = 404;
            }
            out = res.toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            status = 400;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static String param(String query, String name) {
        for (String kv : query == null ? new String[0] : query.split("&")) {
            if (kv.startsWith(name + "=")) {
                return java.net.URLDecoder.decode(kv.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        return buf.toByteArray();
    }

    /**
     * Client side used by the stand-ins: GET (body null) or POST to the server's path; the reply
     * body, or null when the server is absent or answers with an error status.
     */
    public static byte[] request(Context context, String path, byte[] body) {
        String base = context == null ? null : AnalyticsConfig.getServerUrl(context);
        if (base == null) {
            return null;
        }
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
            c.setConnectTimeout(5000);
            c.setReadTimeout(10000);
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestMethod("POST");
                try (OutputStream os = c.getOutputStream()) {
                    os.write(body);
                }
            }
            if (c.getResponseCode() != 200) {
                return null;
            }
            try (InputStream in = c.getInputStream()) {
                return readAll(in);
            }
        } catch (Exception e) {
            return null;
        }
    }

    /** request() with JSON in and out; null on any failure. */
    public static JSONObject json(Context context, String path, JSONObject body) {
        byte[] res = request(context, path, body == null ? null : body.toString().getBytes(StandardCharsets.UTF_8));
        try {
            return res == null ? null : new JSONObject(new String(res, StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
    }
}
