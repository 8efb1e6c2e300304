/*
 * Holds one check that returns TRUE unconditionally, with no state and no inputs.
 */
package o;

/**
 * Lock-clean check, called by name from TaskSettings.saveLockConfig when cleaning on screen lock is
 * switched on.
 */
public class cg {

    /** Cleaning on screen lock needs nothing more here, so it is always available. */
    public static Boolean if_() {
        return Boolean.TRUE;
    }
}
