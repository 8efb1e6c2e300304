/*
 * Wraps one long value that cannot change after construction.
 */
package app.ui;

/** The time of the first activation, sent once with the next report. */
public class TimeStamp {
    public final long ts;

    public TimeStamp(long ts) {
        this.ts = ts;
    }
}
