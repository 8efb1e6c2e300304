/*
 * Entry points for queueing and registering callbacks, and for triggering and sending reports.
 */
package app.ui;

/** The report dispatcher's entry points (u.aly.j). */
public interface ReportListener {
    void onReport(ReportCallback callback);

    void registerCallback(ReportCallback callback);

    void triggerReport();

    void sendReports();
}
