/*
 * Lets a batch item serve as a report callback: onPayload files it into the payload under the
 * session id.
 */
package app.ui;

/** An event or error that files itself into the batch group of a session. */
public interface BatchItem extends ReportCallback {
    void addTo(EventBatch batch, String key);

    @Override
    default void onPayload(ReportPayload payload, String sessionId) {
        addTo(payload, sessionId);
    }
}
