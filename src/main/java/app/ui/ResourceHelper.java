/*
 * Keeps a Context and resolves resource ids by name within the app's own package, through
 * Resources.getIdentifier.
 */
package app.ui;

import android.content.Context;

/**
 * Looks up the app's resources by name.
 */
public final class ResourceHelper {
    private final Context context;

    private ResourceHelper(Context context) {
        this.context = context;
    }

    public static ResourceHelper from(Context context) {
        return new ResourceHelper(context);
    }

    /** The resource id of name in type (e.g. "layout"), 0 when there is none. */
    public int getIdentifier(String name, String type) {
        // Searches only the package of the stored context.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
