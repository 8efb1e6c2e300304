/*
 * Callback type that SessionManager holds in its queue until a payload is filled.
 */
package app.ui;

/** A queued item; when a report is built it adds itself to the payload under the session id. */
public interface ReportCallback {
    void onPayload(ReportPayload payload, String sessionId);
}
