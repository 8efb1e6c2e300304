package app.ui;

/**
 * Traffic counts since the last report: for_ bytes received, if_ bytes sent; int_ marks which are
 * set (2 received, 1 sent).
 */
public final class gB {
    public int for_;
    public int if_;
    public int int_;
}
