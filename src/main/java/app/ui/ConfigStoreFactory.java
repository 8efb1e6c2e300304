/*
 * Builds a new ConfigStore for the context on every call; no instance is cached.
 */
package app.ui;

import android.content.Context;

public final class ConfigStoreFactory {
    public static ConfigStore create(Context context) {
        return new ConfigStore(context);
    }
}
