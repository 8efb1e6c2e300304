/*
 * Copies a bundled database from the app's assets into its private files directory so it can later
 * be opened by name. copyAppListDb copies the DB_FILES entry through copyAssetFile and ANDs the
 * result, which streams the asset in 1 KB chunks and, on any IOException, reports the file name
 * with the error as an analytics event and returns false.
 */
package app.ui;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

public final class AppListDbInstaller {
    private static final String[] DB_FILES = {"vallelia_app_list.db"};
    
    private static boolean copyAssetFile(Context context, String fileName) {
        boolean result = true;
        // Both streams close automatically even when the copy fails, and MODE_PRIVATE replaces any
        // existing file of the same name.
        try (InputStream source = context.getAssets().open(fileName);
              OutputStream target = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
              byte[] buffer = new byte[1024];
              int readBytes = 0;
              while ((readBytes = source.read(buffer)) > 0) {
            	  target.write(buffer, 0, readBytes);
              }
              target.flush();
        } catch (IOException ex) {
        	result = false;
        	HashMap attrHm = new HashMap();
  			attrHm.put("file", fileName + ex.toString());
  			AnalyticsHelper.onEventWithParams(context.getApplicationContext(), "error_dump", attrHm);
        }
        return result;
    }
    
	public final static boolean copyAppListDb(Context context) {
		boolean result = true;
        String[] assets = DB_FILES;
        for (int i = 0; i <= 0; i++) {
            result &= copyAssetFile(context, assets[i]);
        }
        return result;
	}
}
