/*
 * Reads and deletes one file in the app's files directory; its path is fixed when the store is
 * built.
 */
package app.ui;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** Server-side config kept on the device (file .umeng_config). */
public class ConfigStore {
    private final File file;

    ConfigStore(Context context) {
        file = new File(context.getFilesDir(), ".umeng_config");
    }

    /** The kept bytes, or null when there are none. */
    public byte[] load() {
        try {
            // A failed read also returns null, so callers cannot tell an unreadable file from an
            // absent one.
            return file.exists() ? Files.readAllBytes(file.toPath()) : null;
        } catch (IOException e) {
            return null;
        }
    }

    public void clear() {
        file.delete();
    }
}
