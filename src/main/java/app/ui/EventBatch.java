/*
 * Abstract struct record for the report body; its one public field, groups, holds the session
 * groups that subclasses write and read.
 */
package app.ui;

import java.util.List;

/** Events and errors grouped by session id (the report body, ReportPayload). */
public abstract class EventBatch extends CompactStruct<ReportPayload> {
    public List groups;
}
