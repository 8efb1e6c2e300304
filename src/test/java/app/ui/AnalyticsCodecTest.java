/*
 * Exercises the analytics layer under Robolectric. Codec tests encode records with write, in the
 * standard message form through MessageBuffer or the tuple form through TupleProtocol, decode them
 * with read and compare toString output. Pipeline tests drive AnalyticsHelper and inspect what a
 * local UmengServer received. Each test gets a free port, stored in the package's UMENG_SERVER
 * metadata before anything reports, and @After stops the server and resets the static report
 * settings.
 */
package app.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.g;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.Supplier;

import localserver.UmengServer;

/** The analytics codec (compact protocol) and the report pipeline u.aly.j. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsCodecTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private UmengServer server;
    private int port;

    @Before
    public void useFreePort() throws Exception {
        // Binding port 0 lets the OS pick a free port; the socket is closed at once so a server
        // can bind the same port later.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("UMENG_SERVER", "http://127.0.0.1:" + port);
        // Report policy and session timeout are static, so every test starts from these values and
        // tests that need others set them themselves.
        AnalyticsConfig.setReportPolicy(0, 0);
        MobclickAgent.setSessionContinueMillis(30000);
        Trace.printStackTraces = false;
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
        // Leave the stand-in's statics as other test classes find them.
        AnalyticsConfig.setReportPolicy(1, 0);
        MobclickAgent.setSessionContinueMillis(30000);
    }

    /**
     * The standard form goes through MessageBuffer's protocol and its output buffer; the tuple
     * form writes straight to a byte stream.
     */
    private static byte[] write(Codable record, boolean tuple) throws CodecException {
        if (!tuple) {
            MessageBuffer buffer = new MessageBuffer();
            record.write(buffer.protocol);
            return buffer.output.toByteArray();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        record.write(new TupleProtocol(new ByteSink(out)));
        return out.toByteArray();
    }

    /**
     * The standard path hands the bytes to MessageParser; the tuple path fills a ByteSource by
     * hand and reads into record directly.
     */
    private static Codable read(Codable record, byte[] bytes, boolean tuple) throws CodecException {
        if (!tuple) {
            new MessageParser().parse(record, bytes);
            return record;
        }
        ByteSource source = new ByteSource();
        source.bytes = bytes;
        source.length = bytes.length;
        record.read(new TupleProtocol(source));
        return record;
    }

    /**
     * Tries both forms in turn, each into a fresh record from empty, so the second read never sees
     * values left by the first.
     */
    private static void assertRoundTrip(Codable record, Supplier<Codable> empty) throws CodecException {
        for (boolean tuple : new boolean[]{false, true}) {
            assertEquals(record.toString(), read(empty.get(), write(record, tuple), tuple).toString());
        }
    }

    /** A string, an int and a double attribute under the given keys. */
    private static HashMap<String, Object> attrs(String s, String n, String d) {
        HashMap<String, Object> attrs = new HashMap<>();
        attrs.put(s, "v");
        attrs.put(n, 42);
        attrs.put(d, -2.9);
        return attrs;
    }

    @Test
    public void recordsReadBackEqualInStandardAndTupleForm() throws Exception {
        assertRoundTrip(new AttributeEvent("click_float", attrs("a", "b", "c"), 1500, 3), EventRecord::new);
        // An event with an empty attribute map and zero counts must survive both forms as well.
        assertRoundTrip(new AttributeEvent("check_app", new HashMap<String, Object>(), 0, 0), EventRecord::new);
        assertRoundTrip(new ErrorLog(new IllegalStateException("boom", new RuntimeException("cause"))), ErrorRecord::new);
        ErrorRecord noSource = new ErrorRecord();
        noSource.context = "c";
        assertRoundTrip(noSource, ErrorRecord::new);
        UserInfo user = new UserInfo();
        // UserInfo is tried empty first, then with every field set.
        assertRoundTrip(user, UserInfo::new);
        user.gender = Gender.FEMALE;
        user.age = 30;
        // age is accompanied by bit 0 of issetBitfield, set by hand through AppConfig.setBit.
        user.issetBitfield = AppConfig.setBit(user.issetBitfield, 0);
        user.id = "u1";
        user.source = "weibo";
        assertRoundTrip(user, UserInfo::new);
        ImprintValue imprint = new ImprintValue();
        // A negative ts, and an ImprintValue tried first with value unset and then with it set.
        imprint.ts = -5;
        imprint.guid = "g";
        assertRoundTrip(imprint, ImprintValue::new);
        imprint.value = "x";
        assertRoundTrip(imprint, ImprintValue::new);
        assertTrue(new AttributeEvent("e", attrs("a", "b", "c"), 0, 0).toString().contains("acc:1"));
    }

    @Test
    public void eventIsWrittenInThriftCompactForm() throws Exception {
        AttributeEvent event = new AttributeEvent("click_float", attrs("k", "n", "d"), 1500, 1);
        // ts is fixed so the encoded bytes do not depend on the clock.
        event.ts = 1700000000000L;
        byte[] bytes = write(event, false);
        // Pins the exact encoded length and the first 16 bytes of the standard form.
        assertEquals(45, bytes.length);
        assertArrayEquals(new byte[]{0x18, 0x0b, 'c', 'l', 'i', 'c', 'k', '_', 'f', 'l', 'o', 'a', 't', 0x1b, 0x03, (byte) 0x8c},
                java.util.Arrays.copyOf(bytes, 16));
    }

    @Test
    public void unknownFieldsOfEachTypeAndWrongTypesAreSkipped() throws Exception {
        MessageBuffer buffer = new MessageBuffer();
        Protocol p = buffer.protocol;
        p.writeStructBegin();
        // Each field below uses an id ErrorRecord does not read, one per wire type, including a
        // nested struct, a map and two lists; the reader must skip every one.
        p.writeFieldBegin(new FieldDesc("", (byte) 2, (short) 4));
        p.writeFieldBegin(new FieldDesc("", (byte) 3, (short) 5));
        p.writeByte((byte) 7);
        p.writeFieldBegin(new FieldDesc("", (byte) 4, (short) 6));
        p.writeRaw(new byte[8]);
        p.writeFieldBegin(new FieldDesc("", (byte) 6, (short) 7));
        p.writeI16((short) -3);
        p.writeFieldBegin(new FieldDesc("", (byte) 8, (short) 300));
        p.writeI32(Integer.MIN_VALUE);
        p.writeFieldBegin(new FieldDesc("", (byte) 10, (short) 301));
        p.writeI64(Long.MIN_VALUE);
        p.writeFieldBegin(new FieldDesc("", (byte) 12, (short) 302));
        p.writeStructBegin();
        p.writeFieldBegin(new FieldDesc("", (byte) 11, (short) 1));
        p.writeString("nested");
        p.writeFieldStop();
        p.writeStructEnd();
        p.writeFieldBegin(new FieldDesc("", (byte) 13, (short) 303));
        p.writeMapBegin(new MapHeader((byte) 11, (byte) 10, 1));
        p.writeString("key");
        p.writeI64(9);
        p.writeFieldBegin(new FieldDesc("", (byte) 14, (short) 304));
        p.writeListBegin((byte) 8, 2);
        p.writeI32(1);
        p.writeI32(2);
        p.writeFieldBegin(new FieldDesc("", (byte) 15, (short) 305));
        // In the compact protocol a list of more than 14 elements needs its size written after the
        // header, so 20 covers that path.
        p.writeListBegin((byte) 11, 20);
        for (int i = 0; i < 20; i++) {
            p.writeString("s" + i);
        }
        // A field named like a real one but with the wrong wire type is skipped, not read into
        // source.
        p.writeFieldBegin(new FieldDesc("source", (byte) 11, (short) 3));
        p.writeString("wrong type");
        p.writeFieldBegin(new FieldDesc("ts", (byte) 10, (short) 1));
        p.writeI64(77);
        p.writeFieldBegin(new FieldDesc("context", (byte) 11, (short) 2));
        p.writeString("ctx");
        p.writeFieldStop();
        p.writeStructEnd();
        ErrorRecord error = (ErrorRecord) read(new ErrorRecord(), buffer.output.toByteArray(), false);
        // ts and context are still read although they follow all the skipped fields.
        assertEquals("Error(ts:77, context:ctx)", error.toString());
    }

    @Test
    public void missingRequiredFieldsAreRefused() throws Exception {
        // Writing a record whose required fields are unset is refused before any output.
        assertThrows(ValidationException.class, () -> write(new ErrorRecord(), false));
        assertThrows(ValidationException.class, () -> write(new EventRecord(), false));
        assertThrows(ValidationException.class, () -> write(new ImprintValue(), false));
        MessageBuffer buffer = new MessageBuffer();
        buffer.protocol.writeStructBegin();
        buffer.protocol.writeFieldBegin(new FieldDesc("context", (byte) 11, (short) 2));
        buffer.protocol.writeString("no ts");
        buffer.protocol.writeFieldStop();
        // A standard-form message that has context but lacks ts.
        byte[] noTs = buffer.output.toByteArray();
        ValidationException e = assertThrows(ValidationException.class, () -> read(new ErrorRecord(), noTs, false));
        // The error message names the missing field.
        assertTrue(e.getMessage().contains("'ts'"));
        // A one-byte input too short to hold a record ends with a CodecException.
        assertThrows(CodecException.class, () -> read(new ErrorRecord(), new byte[]{0x16}, false));
    }

    /**
     * Flattens what the server received, in report order and then group order: "entries" gives the
     * report entries, "events" the event names, "errors" the error contexts; any other value gives
     * an empty list.
     */
    private List<Object> sent(String what) {
        List<Object> out = new ArrayList<>();
        for (Object r : server.reports) {
            ReportPayload report = (ReportPayload) r;
            if (what.equals("entries") && report.entries != null) {
                out.addAll(report.entries);
            }
            for (Object grp : report.groups == null ? new ArrayList() : report.groups) {
                EventGroup group = (EventGroup) grp;
                List items = what.equals("events") ? group.events : what.equals("errors") ? group.errors : null;
                for (Object item : items == null ? new ArrayList() : items) {
                    // Events give their name and errors their context, so the assertions compare
                    // plain strings.
                    out.add(item instanceof EventRecord ? ((EventRecord) item).name : ((ErrorRecord) item).context);
                }
            }
        }
        return out;
    }

    @Test
    public void recordedEventsErrorsAndSessionsReachTheServer() throws Exception {
        server = UmengServer.start(app);
        ActivityController<HelpActivity> screen = Robolectric.buildActivity(HelpActivity.class).setup();
        AnalyticsHelper.onEvent(app, "click_float");
        HashMap<String, Object> params = new HashMap<>();
        params.put("count", 3);
        AnalyticsHelper.onEventWithParams(app, "restart_apps", params);
        // A call with a null context produces no sent event; the expected list holds only the
        // first two.
        AnalyticsHelper.onEventWithParams(null, "config_change_value", params);
        AnalyticsHelper.reportError(screen.get(), "boom");
        screen.pause();
        assertEquals(List.of("click_float", "restart_apps"), sent("events"));
        assertEquals(List.of("boom"), sent("errors"));
        String sessionId = app.getSharedPreferences("umeng_general_config", 0).getString("session_id", null);
        // The session id stored in the umeng_general_config preferences is the id of the first
        // entry sent.
        assertEquals(sessionId, ((ReportEntry) sent("entries").get(0)).id);
        ReportPayload first = (ReportPayload) server.reports.get(0);
        assertNotNull(first.activateTime);
        // The third report holds restart_apps, whose int count arrives as a long value.
        EventRecord restart = (EventRecord) ((EventGroup) ((ReportPayload) server.reports.get(2)).groups.get(0)).events.get(0);
        assertEquals("{count=PropertyValue(long_value:3)}", restart.properties.toString());
    }

    @Test
    public void atLaunchPolicyHoldsEventsUntilTheNextSession() throws Exception {
        AnalyticsConfig.setReportPolicy(1, 0);
        MobclickAgent.setSessionContinueMillis(0);
        server = UmengServer.start(app);
        AnalyticsHelper.onResume(app);
        assertEquals(1, server.reports.size());
        AnalyticsHelper.onEvent(app, "check_app");
        AnalyticsHelper.onPause(app);
        // With these settings, the event raised between the resumes waits for the next resume's
        // report, so the count goes 1, 1, 2.
        assertEquals(1, server.reports.size());
        AnalyticsHelper.onResume(app);
        assertEquals(2, server.reports.size());
        assertEquals(List.of("check_app"), sent("events"));
        assertEquals(2, sent("entries").size());
    }

    @Test
    public void unsentReportIsKeptAndSentLater() throws Exception {
        AnalyticsHelper.onResume(app);
        AnalyticsHelper.onEvent(app, "click_stop_bt");
        assertTrue(g.a(app).f());
        // The two earlier reports could not be delivered; once the server is up, the next event
        // sends the kept one along with it, still as one entry, with the earlier events first.
        server = UmengServer.start(app);
        AnalyticsHelper.onEvent(app, "auto_lock_stop");
        assertFalse(g.a(app).f());
        assertEquals(1, sent("entries").size());
        AnalyticsHelper.onEvent(app, "unreg_lock_stop");
        assertEquals(List.of("click_stop_bt", "auto_lock_stop", "unreg_lock_stop"), sent("events"));
    }

    @Test
    public void refusedReportIsDropped() throws Exception {
        // This server answers every request with 400 and no body; the event sent to it is not sent
        // again later, so only check_update reaches the real server.
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        refusing.createContext("/", ex -> {
            ex.sendResponseHeaders(400, -1);
            ex.close();
        });
        refusing.start();
        AnalyticsHelper.onResume(app);
        AnalyticsHelper.onEvent(app, "click_float");
        refusing.stop(0);
        assertFalse(g.a(app).f());
        server = UmengServer.start(app);
        AnalyticsHelper.onEvent(app, "check_update");
        assertEquals(List.of("check_update"), sent("events"));
    }
}
