/*
 * Undoes the wake-up made for a stop: takes the shared keepAwake and clears the field before
 * releasing, so a second call finds null and does nothing.
 */
package o;

import android.content.Context;

import app.ui.KeepAwake;

/**
 * Brings the device back to normal after a stop: releases the wake lock and re-enables the
 * keyguard that the running stop took.
 */
public class dI {
    /** Set by o.ch while its stop keeps the screen awake. */
    public static KeepAwake keepAwake;

    public static void new_(Context context) {
        KeepAwake awake = keepAwake;
        keepAwake = null;
        if (awake != null) {
            if (awake.wakeLock.isHeld()) {
                awake.wakeLock.release();
            }
            awake.keyguardLock.reenableKeyguard();
        }
    }
}
