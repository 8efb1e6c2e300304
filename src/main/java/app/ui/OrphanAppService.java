/*
 * Walks the running processes and, for each one whose name is not an installed package, stores a
 * row linking every package that shares its uid to that process name. The work runs on
 * IntentService's worker thread, one intent at a time, and both database helpers are released at
 * the end.
 */
package app.ui;

import android.app.ActivityManager;
import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageManager;

import cn.vallelia.taskmaster.dao.DBHelper;

/**
 * Started by AppManager.getAppList: records running processes whose name is no installed package
 * under the packages of their uid (table orphan_process_app), so a stop can cover them.
 */
public class OrphanAppService extends IntentService {

    public OrphanAppService() {
        super("OrphanAppService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        PackageManager pm = getPackageManager();
        OrphanProcessRepository repository = new OrphanProcessRepository(this);
        DBHelper db = new DBHelper(this);
        for (ActivityManager.RunningAppProcessInfo process : new AppManager(this).getRunningProcesses()) {
            String name = process.pkgList[0];
            String[] owners = pm.getPackagesForUid(process.uid);
            // A process name that resolves as an installed package is a regular app process and is
            // skipped.
            try {
                pm.getApplicationInfo(name, 0);
                continue;
            } catch (PackageManager.NameNotFoundException e) {
                // not a package: an orphan process if its uid belongs to one
            }
            // getPackagesForUid gives null when no package holds the uid, so such a process is not
            // recorded.
            if (owners == null) {
                continue;
            }
            for (String owner : owners) {
                OrphanProcessApp known = repository.findOrphanProcessApp(owner);
                // A row is written only when the owner has none yet or its stored orphan name
                // differs, so repeated runs do not rewrite identical rows.
                if (known == null || !name.equals(known.orphan)) {
                    db.getOrphanProcessAppDao().insertOrReplace(new OrphanProcessApp(null, owner, name, process.uid));
                }
            }
        }
        // Releases the local helper, then the repository's own helper if it has one.
        db.destroyMainDb();
        if (repository.dbHelper != null) {
            repository.dbHelper.destroyMainDb();
        }
    }
}
