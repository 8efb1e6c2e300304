package app.ui;

/**
 * Built once when ConfigState loads; it carries no state of its own.
 */
final class Bootstrap {
}
