/*
 * Builds a bit mask from the running processes: for each process whose first package equals an
 * entry of PACKAGES, the bit at the same index of BITS is set, so the two arrays must keep the
 * same length and order. For example, a match on the second entry sets 0x800.
 */
package o;

import android.app.ActivityManager;

import app.ui.AppManager;

/**
 * Bits of the competing cleaners that are running now (read from the running processes).
 */
public class cl {
    private static final String[] PACKAGES = {"com.qihoo360.mobilesafe", "com.qihoo.cleandroid_cn",
            "com.cleanmaster.mguard_cn", "com.qihoo.antivirus", "com.lbe.security"};
    private static final int[] BITS = {0x400, 0x800, 0x1000, 0x2000, 0x4000};

    public static int do_() {
        int bits = 0;
        for (ActivityManager.RunningAppProcessInfo process : new AppManager().getRunningProcesses()) {
            for (int i = 0; i < PACKAGES.length; i++) {
                if (PACKAGES[i].equals(process.pkgList[0])) {
                    // OR makes repeats idempotent: several processes of one package set its bit
                    // only once.
                    bits |= BITS[i];
                }
            }
        }
        return bits;
    }
}
