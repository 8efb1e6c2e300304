package app.ui;

/** Field-tagged encoding; its class keys the records' scheme maps for the normal protocol. */
public abstract class StandardScheme implements Scheme {
}
