/*
 * Single-value enum that the pull-to-refresh container hands to its header loader as its
 * direction.
 */
package app.ui;

/**
 * Orientation of a pull-to-refresh header; only the vertical header is used.
 */
public enum PullOrientation {
    VERTICAL
}
