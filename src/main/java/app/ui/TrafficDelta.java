/*
 * Fields are set directly; a delta with both counts set has validFlags 3.
 */
package app.ui;

/**
 * Traffic counts since the last report: rxBytes received, txBytes sent; validFlags marks which
 * are set (2 received, 1 sent).
 */
public final class TrafficDelta {
    public int rxBytes;
    public int txBytes;
    public int validFlags;
}
