/*
 * Decides when analytics data is sent, and sends it. Reports arrive through onReport or
 * triggerReport, and a policy object chosen from a numeric code in applyReportPolicy decides
 * whether to send now. reportActivation then hands off to sendPendingData, which either sends the
 * bytes from analyticsAgent.d() or builds a fresh payload through buildPayload, wraps it in a
 * ReportEnvelope and passes it to ReportSender. It then updates ActivationState and ConfigStore
 * according to the send result. The session manager, activation state and config store are shared
 * by every one of these paths.
 */
package u.aly;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.ReportPolicy;
import com.umeng.analytics.g;
import com.umeng.analytics.onlineconfig.c;

import java.util.ArrayList;
import java.util.Iterator;

import app.ui.AppSettings;
import app.ui.ConfigStore;
import app.ui.ConfigStoreFactory;
import app.ui.MessageBuffer;
import app.ui.MessageParser;
import app.ui.ReportEnvelope;
import app.ui.ReportCallback;
import app.ui.ReportEntry;
import app.ui.ReportListener;
import app.ui.ReportPayload;
import app.ui.ReportSender;
import app.ui.SessionManager;
import app.ui.ActivationState;
import app.ui.TimeStamp;
import app.ui.Trace;

public final class j implements c, ReportListener {
    private Context context;
    private SessionManager sessionManager = null;
    private ReportSender sender = null;
    private ReportPolicy.e reportPolicy = null;
    private g analyticsAgent = null;
    private ActivationState activationState = null;
    private ConfigStore configStore = null;
    /**
     * The backlog size that onReport tolerates before flushing without the policy.
     */
    private int pendingThreshold = 10;

    public j(Context context) {
        this.context = context;
        sessionManager = new SessionManager(context);
        configStore = ConfigStoreFactory.create(context);
        activationState = new ActivationState(context);
        sender = new ReportSender(context);
        // The sender shares this instance's activation state rather than holding its own.
        sender.activationState = activationState;
        analyticsAgent = g.a(context);
        // Index 0 is the policy code and index 1 the interval. Applying it last matters because
        // codes 4, 6 and 7 hand the already-built activationState or sessionManager to the policy.
        int reportPolicyInfo[] = AnalyticsConfig.getReportPolicy(this.context);
        applyReportPolicy(reportPolicyInfo[0], reportPolicyInfo[1]);
    }

    @Override
    public final void onReport(ReportCallback callback) {
        if (callback != null) {
            sessionManager.addCallback(callback);
        }
        // This flag is passed to the policy; a null callback counts as not an entry, since
        // instanceof is false for null.
        boolean isEntry = callback instanceof ReportEntry;
        boolean shouldReport;
        if (!AppSettings.Policy.isEnabled(context)) {
            shouldReport = false;
            if (Trace.printStackTraces) {
                Trace.onBegin();
            }
        } else {
            // No activation has been recorded yet, so the report is sent at once regardless of
            // policy.
            if (activationState.activateCount == 0L) {
                shouldReport = true;
            } else {
                // With stack traces on and force-report set, the policy is bypassed; otherwise
                // reportPolicy.a decides from the entry flag.
                shouldReport = Trace.printStackTraces && AppSettings.Policy.isForceReport(context) ? true : reportPolicy.a(isEntry);
            }
        }

        if (shouldReport) {
            reportActivation();
        } else {
            // When not sending now, a backlog above pendingThreshold is still flushed, e.g. 11
            // pending items with the default of 10.
            if (sessionManager.getPendingCount() > pendingThreshold) {
                sendReports();
            }
        }
    }


    @Override
    public final void registerCallback(ReportCallback callback) {
        sessionManager.addCallback(callback);
    }


    @Override
    public final void triggerReport() {
        // Unlike onReport, this skips the policy and the first-activation check, so any call while
        // the policy setting is enabled reports.
        if (AppSettings.Policy.isEnabled(context)) {
            reportActivation();
        } else {
            if (Trace.printStackTraces) {
                Trace.onBegin();
            }
        }
    }


    @Override
    public final void sendReports() {

        // Nothing is built while no items are pending, and analyticsAgent.a receives the result
        // only when it is non-null.
        if (sessionManager.getPendingCount() > 0) {
            byte[] payload = null;
            try {
                payload = buildPayload();
                if (payload != null) {
                    analyticsAgent.a(payload);
                }
            } catch (Throwable e) {
                // Only an OutOfMemoryError leads to analyticsAgent.c(); any other Throwable is
                // dropped.
                if(e instanceof OutOfMemoryError){
                    analyticsAgent.c();
                }
            }
        }


    }

    private void reportActivation() {
        try {
            boolean firstActivity = activationState.activateCount == 0L;
            if (firstActivity) {
                // Set only while activateCount is zero: the current time on first launch,
                // otherwise the saved startTime. buildPayload later moves it into the payload.
                sessionManager.setActivateTime(new TimeStamp(activationState.isFirstLaunch() ? System.currentTimeMillis() : activationState.startTime));
            }
            sendPendingData();
        } catch (Throwable e) {
        }
    }


    private void sendPendingData() {
        byte[] bytes;
        g analyticsAgent = g.a(context);
        boolean hasStoredEnvelope = analyticsAgent.f();
        // When analyticsAgent.f() is true, the bytes from analyticsAgent.d() are sent unchanged
        // and no new payload is built.
        if (hasStoredEnvelope) {
            bytes = analyticsAgent.d();
        } else {
            // configStore.load() runs before building, and a null payload ends the attempt with
            // Trace.onReset().
            configStore.load();
            byte[] payloadBytes = buildPayload();
            if (payloadBytes == null) {
                Trace.onReset();
                return;
            }
            // The payload is wrapped with the app key, and analyticsAgent.c() is called only after
            // the envelope has been serialized.
            byte[] serialized = ReportEnvelope.build(context, AnalyticsConfig.getAppkey(context), payloadBytes).toBytes();
            analyticsAgent.c();
            bytes = serialized;
        }
        // The send result selects the follow-up; results other than 1, 2 and 3 change nothing.
        switch (sender.send(bytes)) {
            case 1:
                // Freshly built bytes go to analyticsAgent.b(); bytes that came from d() are not
                // passed back.
                if (!hasStoredEnvelope) {
                    analyticsAgent.b(bytes);
                }
                Trace.onStop();
                return;
            case 2:
                // On first launch the current time is saved as first_activate_time, before the
                // config store is cleared and activation is marked.
                if (activationState.isFirstLaunch()) {
                    activationState.context.getSharedPreferences("umeng_general_config", 0).edit().putLong("first_activate_time", System.currentTimeMillis()).commit();
                }
                configStore.clear();
                activationState.markActivated();
                // Results 2 and 3 both call analyticsAgent.e() only when the sent bytes came from
                // d().
                if (hasStoredEnvelope) {
                    analyticsAgent.e();
                    return;
                }
                return;
            case 3:
                // Marks activation without touching preferences or the config store.
                activationState.markActivated();
                if (hasStoredEnvelope) {
                    analyticsAgent.e();
                    return;
                }
                return;
            default:
                return;
        }
    }



    private void applyReportPolicy(int policyType, int intervalMs) {
        // Codes 0, 4, 5, 6 and 7 map to specific policy classes, and any other code falls to the
        // default branch. Only codes 6 and 7 receive the interval, so e.g. code 4 with 60000
        // discards the interval.
        switch (policyType) {
            default:
                reportPolicy = new ReportPolicy.a();
                break;

            case 0:
                reportPolicy = new ReportPolicy.e();
                break;

            case 6:
                reportPolicy = new ReportPolicy.b(activationState, intervalMs);
                break;

            case 7:
                reportPolicy = new ReportPolicy.c(sessionManager, intervalMs);
                break;

            case 4:
                reportPolicy = new ReportPolicy.d(activationState);
                break;

            case 5:
                reportPolicy = new ReportPolicy.f(context);
                break;
        }
        Trace.onBegin();
    }

    private static ReportPayload parsePayload(byte[] data) {
        ReportPayload config = null;
        // A null input and a parse failure both yield null, so buildPayload treats unreadable
        // bytes as absent.
        if (data == null) return config;

        try {
            ReportPayload payload = new ReportPayload();
            new MessageParser().parse(payload, data);
            return payload;
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] serializePayload(ReportPayload payload){
        try{
            MessageBuffer mb = new MessageBuffer();
            // The buffer is reset first, so the returned array holds only this payload; any
            // exception gives null.
            mb.output.reset();
            payload.write(mb.protocol);
            return mb.output.toByteArray();
        }catch(Exception e){
            return null;
        }
    }

    private byte[] buildPayload() {
        try {
            String appKey = AnalyticsConfig.getAppkey(context);
            // Without an app key nothing is built, and Trace.onStop() is called.
            if(!TextUtils.isEmpty(appKey)) {
                byte[] pendingData = g.a(context).b();
                ReportPayload payload = pendingData == null ? null : parsePayload(pendingData);
                // Returns null only when there is neither a parsed payload nor a pending session
                // item; either one is enough to build.
                if(payload == null && this.sessionManager.getPendingCount() == 0) {
                    return null;
                } else {
                    if(payload == null) {
                        payload = new ReportPayload();
                    }

                    SessionManager sessionManager = this.sessionManager;
                    // Callbacks and session fields are applied only when a session_id is stored.
                    // Without one, the payload keeps only what was parsed and the callbacks stay
                    // registered.
                    String sessionId = sessionManager.context.getSharedPreferences("umeng_general_config", 0).getString("session_id", null);
                    if(sessionId != null) {
                        // Callbacks run once under the manager's lock and are then cleared;
                        // a pending activate time moves to the payload exactly once.
                        synchronized(sessionManager) {
                            Iterator iterator = sessionManager.callbacks.iterator();
                            while (iterator.hasNext()) {
                                ((ReportCallback) iterator.next()).onPayload(payload, sessionId);
                            }
                            sessionManager.callbacks.clear();
                            if(sessionManager.pendingActivateTime != null) {
                                payload.activateTime = sessionManager.pendingActivateTime;
                                sessionManager.pendingActivateTime = null;
                            }
                        }

                        // These session values are read after the lock is released.
                        payload.startTime = sessionManager.getStartTime();
                        payload.endTime = sessionManager.getEndTime();
                        payload.count = sessionManager.getCount();
                        payload.duration = sessionManager.getDuration();
                        payload.flag = sessionManager.getFlag();
                        payload.sequence = sessionManager.getSequence();

                    }

                    boolean hasEntries = payload.entries != null;
                    if(Trace.printStackTraces && hasEntries) {
                        // Check whether any entry carries tags.
                        boolean hasTags = false;

                        for (ReportEntry entry : (ArrayList<ReportEntry>) payload.entries) {
                            if ((entry.tags == null ? 0 : entry.tags.size()) > 0) {
                                hasTags = true;
                            }
                        }

                        // Trace.onReset() fires only when no entry had a non-empty tag collection.
                        if(!hasTags) {
                            Trace.onReset();
                        }
                    }

                    try {
                        byte[] serialized = serializePayload(payload);
                        if(Trace.printStackTraces) {
                            Trace.onBegin();
                        }

                        return serialized;
                    } catch (Exception e) {
                        Trace.onStop();
                        return null;
                    }
                }
            } else {
                Trace.onStop();
                return null;
            }
        } catch (Exception e) {
            // Any other failure is logged and followed by g.a(context).c().
            Trace.logException(e);
            g.a(context).c();
            return null;
        }
    }


    @Override
    public final void a(int policyType, long intervalMs) {
        // The setting is saved through AnalyticsConfig before it is applied. The long interval is
        // narrowed to int, so values above 2147483647 wrap.
        AnalyticsConfig.setReportPolicy(policyType, (int) intervalMs);
        applyReportPolicy(policyType, (int) intervalMs);
    }

}
