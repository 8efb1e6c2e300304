package app.ui;

import java.util.List;

/** Events and errors grouped by session id. */
public class EventBatch {
    public List groups;
}
