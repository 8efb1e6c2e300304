/*
 * Single-value enum that the pull-to-refresh container hands to its header loader.
 */
package app.ui;

/**
 * Where a pull starts; the list only refreshes when pulled down from its top.
 */
public enum PullMode {
    PULL_FROM_START
}
