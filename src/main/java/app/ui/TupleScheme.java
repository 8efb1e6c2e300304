package app.ui;

/** Header-less encoding; its class keys the records' scheme maps for TupleProtocol. */
public abstract class TupleScheme implements Scheme {
}
