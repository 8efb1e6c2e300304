/*
 * Reads app-to-type pairs, keeps only installed packages, and inserts or replaces one chain row
 * per app with a group index and a position within the group; it does nothing when the type list
 * is null.
 */
package app.ui;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageManager;

import cn.vallelia.taskmaster.dao.DBHelper;
import cn.vallelia.taskmaster.dao.LocalChainAppDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Started by AppFileInitializer after an install or upgrade: fills local_chain_app with the
 * installed apps of the asset list's chain types, one group per type (apps that start each other).
 */
public class ChainAppService extends IntentService {

    public ChainAppService() {
        super("ChainAppService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        HashMap<String, String> types = new AppListDatabase(this).getUserAppTypes();
        if (types == null) {
            return;
        }
        ArrayList<String> groups = new ArrayList<>();
        HashMap<String, Integer> sizes = new HashMap<>();
        DBHelper db = new DBHelper(this);
        LocalChainAppDao dao = db.getLocalChainAppDao();
        // HashMap order is unspecified, so group numbers can differ between runs.
        for (Map.Entry<String, String> app : types.entrySet()) {
            try {
                getPackageManager().getApplicationInfo(app.getKey(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                continue;
            }
            if (!groups.contains(app.getValue())) {
                groups.add(app.getValue());
            }
            // Position is the count of earlier apps of that type: with a→x, b→y, c→x met in that
            // order, a gets group 0 position 0, b group 1 position 0, c group 0 position 1.
            Integer sequence = sizes.containsKey(app.getValue()) ? sizes.get(app.getValue()) : 0;
            sizes.put(app.getValue(), sequence + 1);
            dao.insertOrReplace(new LocalChainApp(null, app.getKey(), groups.indexOf(app.getValue()), sequence, 8));
        }
        db.destroyMainDb();
    }
}
