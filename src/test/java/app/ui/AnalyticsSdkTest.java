/*
 * Runs the app's online-parameter, update-check, feedback, HTTP client, share and like paths
 * against local servers under Robolectric. Before each test, a free loopback port is written into
 * the app's UMENG_SERVER meta-data and UmengServer is started. Tests then steer the app by setting
 * keys on server.config, or read what the app sent from server.messages. After each test the
 * server is stopped and the static MainActivity.versionUpdating is cleared, so no update state
 * carries into the next test. The ApiClient test uses its own JDK HttpServer with the Req and Res
 * types declared here.
 */
package app.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.sun.net.httpserver.HttpServer;
import com.umeng.fb.ConversationActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import cn.vallelia.taskmaster.R;
import localserver.UmengServer;

/** Online parameters, update check, feedback, ApiClient, share and like. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsSdkTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private UmengServer server;

    @Before
    public void startServer() throws Exception {
        // Binding a throwaway socket to port 0 makes the system pick a free port; the socket is
        // closed at once, so only the number is kept.
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // The meta-data is written into Robolectric's own package record, so the app reads the
        // loopback address through its usual package-manager calls.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("UMENG_SERVER", "http://127.0.0.1:" + port);
        server = UmengServer.start(app);
    }

    @After
    public void stopServer() {
        // server is null when a test has already stopped it itself, as the update test does to
        // force a network error.
        if (server != null) {
            server.stop();
        }
        // versionUpdating is static and outlives a test in Robolectric's class loader, so it is
        // reset by hand.
        cn.vallelia.taskmaster.activities.MainActivity.versionUpdating = false;
    }

    @Test
    public void onlineParamsSteerSettings() {
        server.config.setProperty("param.remote_float_enable", "false");
        server.config.setProperty("param.remote_toast_dev_list", "acme,zeta");
        assertFalse(new TaskSettings(app).getFloatConfig().floatVisible);
        assertArrayEquals(new String[]{"acme", "zeta"}, new ToastDeviceFilter(app).toastDeviceList);
        // A key the server never set comes back as the empty string, not null.
        assertEquals("", AnalyticsHelper.getConfigParams(app, "no_such_key"));
        // The same TaskSettings call now reports true, so the online value is read again after the
        // server's value changes.
        server.config.setProperty("param.remote_float_enable", "true");
        assertTrue(new TaskSettings(app).getFloatConfig().floatVisible);
    }

    @Test
    public void updateCheckDialogToastOrNetworkError() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // 2 is above the app's own code, so the check shows a dialog; 1 equals it, so the "is
        // updated" toast shows with the name 1.0.
        server.config.setProperty("latest_version_code", "2");
        AnalyticsHelper.checkForUpdate(activity, true);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        server.config.setProperty("latest_version_code", "1");
        AnalyticsHelper.checkForUpdate(activity, true);
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.is_updated, "1.0")));
        server.stop();
        // Nulled so that stopServer does not stop the server a second time.
        server = null;
        AnalyticsHelper.checkForUpdate(activity, true);
        assertEquals(activity.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void splashChecksForUpdateOnceDataIsReadyUnlessRemoteSaysNo() {
        // AsyncTasks now run at once on the calling thread, so the online config is fetched before
        // the splash is built.
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server.config.setProperty("latest_version_code", "2");
        server.config.setProperty("param.remote_auto_update", "false");
        AnalyticsHelper.updateOnlineConfig(app);
        // Cleared before each splash because it is static and the splash decides on an update
        // check from it.
        cn.vallelia.taskmaster.activities.MainActivity.versionUpdating = false;
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        // With remote_auto_update false no dialog is shown, although the server still offers
        // version 2.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        server.config.setProperty("param.remote_auto_update", "true");
        AnalyticsHelper.updateOnlineConfig(app);
        cn.vallelia.taskmaster.activities.MainActivity.versionUpdating = false;
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The splash still goes on to MainActivity and finishes, and the update dialog is shown as
        // well.
        assertEquals(cn.vallelia.taskmaster.activities.MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void feedbackSentAndReplyBecomesBadge() {
        ResultActivity result = resultWithLikePrompt();
        // Cancel on the like prompt is what opens the feedback conversation screen.
        shadowOf(app).getLatestPopupWindow().getContentView()
                .findViewById(R.id.like_cancel_button).performClick();
        Intent next = shadowOf(result).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), next.getComponent().getClassName());
        ConversationActivity conv = Robolectric.buildActivity(ConversationActivity.class, next).setup().get();
        // The first child of the content view is the form: child 0 is the message field and child
        // 1 is the send control.
        ViewGroup form = (ViewGroup) ((ViewGroup) conv.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("it crashes");
        form.getChildAt(1).performClick();
        // server.messages is keyed by conversation id; only one conversation exists here, so the
        // first key is the one just sent.
        String id = server.messages.keySet().iterator().next();
        assertEquals("it crashes", server.messages.get(id).get(0));

        server.reply(id, "fixed in 1.1");
        // Initialising on a ContextWrapper rather than on the Application itself still picks up
        // the reply and stores it as a badge count of 1.
        AnalyticsHelper.initAnalytics(new ContextWrapper(app));
        assertEquals(1, new DeviceReport(app).prefs.getInt("feed_back", 0));
        assertEquals(1, new DeviceReport(app).saveBadgeCount());
    }

    /**
     * A request whose only switch is the HTTP method; the URL is passed through whole and the body
     * is always the same one-field JSON.
     */
    public static class Req extends ApiRequest {
        final boolean get;

        Req(String url, boolean get) {
            super(url);
            this.get = get;
        }

        @Override
        protected String getMethod() {
            return get ? METHOD_GET : METHOD_POST;
        }

        @Override
        public String buildUrl() {
            return url;
        }

        @Override
        public JSONObject buildBody() {
            try {
                return new JSONObject().put("q", "battery");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * ApiClient.request is given Res.class, and the tests read the parsed reply through the json
     * field of what it returns.
     */
    public static class Res extends ApiResponse {
        final JSONObject json;

        public Res(JSONObject json) {
            this.json = json;
        }
    }

    @Test
    public void apiClientParsesJsonAndErrorStatusGivesNull() throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler echoes the request path and the raw request body back as JSON, and it
        // answers /err with status 500.
        http.createContext("/", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] out = ("{\"path\":\"" + ex.getRequestURI().getPath() + "\",\"body\":" + JSONObject.quote(body) + "}")
                    .getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/err") ? 500 : 200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        http.start();
        String base = "http://127.0.0.1:" + http.getAddress().getPort();
        try {
            ApiClient client = new ApiClient();
            assertEquals("/ok", client.request(new Req(base + "/ok", true), Res.class).json.getString("path"));
            Res posted = client.request(new Req(base + "/post", false), Res.class);
            // The POST body reaches the server as a form field starting with "content=", not as
            // bare JSON.
            assertTrue(posted.json.getString("body").startsWith("content="));
            // A 500 status makes request return null, not throw.
            assertNull(client.request(new Req(base + "/err", true), Res.class));
        } finally {
            // stop(0) closes the server at once, even when an assertion failed above.
            http.stop(0);
        }
    }

    /** A result screen whose like prompt is due (first visit more than 7 days ago). */
    private ResultActivity resultWithLikePrompt() {
        // A value of 1 is one millisecond after the epoch, so the first visit counts as far more
        // than seven days ago.
        app.getSharedPreferences("cn.vallelia.taskmaster.config.like", 0).edit().putLong("like_interval", 1).commit();
        ActivityController<ResultActivity> c = Robolectric.buildActivity(ResultActivity.class).setup();
        // The like popup is shown only once the window gains focus, so focus is given by hand.
        c.windowFocusChanged(true);
        assertTrue(shadowOf(app).getLatestPopupWindow() instanceof LikePopup);
        return c.get();
    }

    @Test
    public void shareAndLikeCloseTheirPopups() {
        // A fixed locale keeps the formatted "not installed" text the same on every machine.
        Locale.setDefault(Locale.US);
        ResultActivity result = resultWithLikePrompt();
        PopupWindow like = shadowOf(app).getLatestPopupWindow();
        like.getContentView().findViewById(R.id.like_confirm_button).performClick();
        assertFalse(like.isShowing());

        result.findViewById(R.id.share_layout).performClick();
        PopupWindow share = shadowOf(app).getLatestPopupWindow();
        assertTrue(share instanceof SharePopup);
        share.getContentView().findViewById(R.id.facebook).performClick();
        // The facebook app is not installed under Robolectric, so only a toast shows and the share
        // popup stays open.
        assertEquals(result.getString(R.string.have_not_install, "facebook"), ShadowToast.getTextOfLatestToast());
        share.getContentView().findViewById(R.id.twitter).performClick();
        assertFalse(share.isShowing());
    }
}
