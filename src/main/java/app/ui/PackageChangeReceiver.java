/*
 * Refreshes AppManager's installed-app caches on every package broadcast; then, only for additions
 * and replacements that carry data, builds the package's AppEntry and hands it to
 * WhiteListManager.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by LockService for package added, replaced and removed. Reloads the installed-app
 * caches of AppManager and classifies a new package into the white-list tables.
 */
public class PackageChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AppManager manager = new AppManager(context);
        manager.loadInstalledApps();
        if (intent.getData() == null || Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            return;
        }
        // Package broadcasts carry a package: URI, so the scheme-specific part is the package
        // name; a null entry is skipped.
        AppEntry entry = manager.buildAppInfoByPackage(intent.getData().getSchemeSpecificPart());
        if (entry != null) {
            new WhiteListManager(context).addWhiteListApp(entry);
        }
    }
}
