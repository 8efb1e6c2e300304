/*
 * Deletes one file from the app's private storage; deleteFile returns false rather than failing
 * when the file is already gone.
 */
package o;

import android.content.Context;

/**
 * App-file setup for a new app version, called by name from AppFileInitializer before the asset
 * database is copied again.
 */
public class bf {

    /** Removes the old copy of the app list, so that only the new version's copy is used. */
    public static void if_(Context context) {
        context.deleteFile("vallelia_app_list.db");
    }
}
