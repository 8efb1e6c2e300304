/*
 * Tests the data layer on Robolectric: app classification from the bundled app-list database, the
 * white list, chain and orphan lookups, battery usage history, lock and float settings, one-time
 * file setup, and the query engine underneath the DAOs. Packages are placed in the shadow package
 * manager with install, and AppEntry rows are built with entry before they are handed to
 * AppManager. Statics that outlive a test are reset either in setUp or through reflection inside
 * the test that needs them. Most tests that open DBHelper finish with destroyMainDb, so the next
 * test starts from an empty main database.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import cn.vallelia.taskmaster.activities.MainActivity;
import cn.vallelia.taskmaster.batteryusgdao.BatteryDBProvider;
import cn.vallelia.taskmaster.dao.CustomWhiteListDao;
import cn.vallelia.taskmaster.dao.DBHelper;
import cn.vallelia.taskmaster.dao.DefaultWhiteListDao;
import cn.vallelia.taskmaster.dao.LocalChainAppDao;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppManager.installedApps = null; // static: shared by the tests
    }

    /**
     * The label is the package name and the icon is nonzero, so the app gets a title and an icon
     * when it is loaded; FLAG_SYSTEM marks the package as a system app.
     */
    private void install(String pkg, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = pkg;
        info.applicationInfo.icon = 1;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * appFlags 0 means no flags, as for a user app; packageName and title both hold pkg.
     */
    private static AppEntry entry(String pkg) {
        AppEntry e = new AppEntry();
        e.packageName = e.title = pkg;
        e.appFlags = 0;
        return e;
    }

    private static long count(QueryBuilder<?> qb) {
        return qb.buildCountQuery().count();
    }

    /**
     * Only package, cpu time and the from and end times are set; the null first argument leaves
     * the id for the database to assign.
     */
    private static BatteryUsageCache cache(String pkg, long cpu, long from, long end) {
        return new BatteryUsageCache(null, pkg, 0, 0, 0L, 0L, cpu, 0, from, end);
    }

    @Test // job 1
    public void initTaskBuildsListsFromAssetDb() throws Exception {
        // The action numbers in these comments are what the bundled app-list database gives each
        // type.
        install("com.tencent.mm", false);   // IM: action 1
        install("com.example.game", false); // unlisted: 0
        install("com.android.phone", true); // CORE: 3
        final List<Intent> received = new ArrayList<Intent>();
        // The receiver is registered before InitTask runs, so the single finish broadcast cannot
        // be missed.
        LocalBroadcaster.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("cn.vallelia.utils.WhiteListUtil.init_finish"));
        MainActivity.versionUpdating = false;

        // get waits up to 30 seconds for the background work; the looper is idled afterwards so
        // that main-thread deliveries, such as the broadcast, run.
        Object result = new WhiteListManager(app).new InitTask().execute().get(30, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Boolean.TRUE, result);
        assertEquals(1, received.size());
        assertTrue(MainActivity.versionUpdating);
        // isWhiteListed answers in the same order as its input: the IM app and the core system app
        // are kept, and the unlisted game is not.
        assertEquals(Arrays.asList(true, false, true), new AppManager(app).isWhiteListed(
                Arrays.asList("com.tencent.mm", "com.example.game", "com.android.phone")));
        ArrayList invisible = new WhiteListManager(app).getInvisibleAppPackages();
        assertTrue(invisible.contains("com.android.phone"));
        assertFalse(invisible.contains("com.tencent.mm"));
        DBHelper db = new DBHelper(app);
        // The main database reports version 1 << 8, that is 256, after setup.
        assertEquals(1 << 8, db.getMainDBVersion());
        db.destroyMainDb();
    }

    @Test // job 2
    public void whiteListedAppsAreNotCleaned() throws Exception {
        Field systemPackages = AppManager.class.getDeclaredField("systemPackageSet");
        systemPackages.setAccessible(true);
        // systemPackageSet is a static cache; setting it to null puts AppManager in the state it
        // has before any installed-app load.
        systemPackages.set(null, null); // static: as before any installed-app load
        AppManager manager = new AppManager(app);
        assertTrue(manager.addWhiteListApp("com.example.a", "A"));
        assertTrue(manager.addNormalApp("com.example.b", "B"));
        AppEntry a = entry("com.example.a");
        AppEntry b = entry("com.example.b");

        // Only b, stored as a normal app, is returned for cleaning, and the list keeps its order.
        assertEquals(Arrays.asList(b), manager.getAppsToClean(new ArrayList(Arrays.asList(a, b))));
        // isWhiteListed takes a package name string and an AppEntry in the same list.
        assertEquals(Arrays.asList(true, false), manager.isWhiteListed(Arrays.asList("com.example.a", b)));
        // Storing a again as a normal app replaces its white-list row, so a is no longer kept.
        assertTrue(manager.addNormalApp("com.example.a", "A"));
        assertEquals(Arrays.asList(false), manager.isWhiteListed(Arrays.asList(a)));
        // A package with no stored row counts as not white-listed.
        assertEquals(Arrays.asList(false), new AppManager(app).isWhiteListed(Arrays.asList("com.example.unstored")));
    }

    @Test // job 3
    public void newPackageIsClassifiedFromAssetDb() {
        install("com.whatsapp", false);    // IM: kept
        install("com.example.new", false); // unlisted: cleaned
        AppEntry other = entry("com.example.new");

        // getAppsToClean looks up the unlisted new package in the asset database, and it is the
        // only one of the two to be cleaned.
        assertEquals(Arrays.asList(other),
                new AppManager(app).getAppsToClean(new ArrayList(Arrays.asList(entry("com.whatsapp"), other))));
        DBHelper db = new DBHelper(app);
        // After that lookup the default white-list table holds two rows.
        assertEquals(2, count(db.getDefaultWhiteListDao().queryBuilder()));
        db.destroyMainDb();
    }

    @Test // job 4
    public void chainAndOrphanLookups() {
        DBHelper db = new DBHelper(app);
        db.getLocalChainAppDao().insertOrReplaceInTx(Arrays.asList(new LocalChainApp(null, "com.a", 7, 0, 0),
                new LocalChainApp(null, "com.b", 7, 1, 0), new LocalChainApp(null, "it's.c", 8, 0, 0)));
        db.getOrphanProcessAppDao().insertOrReplace(new OrphanProcessApp(null, "com.a", "com.a:remote", 10010));
        LocalChainApp keyed = new LocalChainApp(5L, "com.e", 9, 0, 0); // the key is the stored ID, not the rowid
        db.getLocalChainAppDao().insertOrReplace(keyed);
        assertEquals(keyed.id, db.getLocalChainAppDao().queryBuilder().where(new WhereCondition.PropertyCondition(
                LocalChainAppDao.Properties.Pkg, "=?", "com.e")).buildQuery().list().get(0).id);
        db.destroyMainDb();

        AppEntry a = entry("com.a");
        new AppManager(app).fillAppDetails(new ArrayList(Arrays.asList(a)));
        assertEquals(Integer.valueOf(7), a.chainGroup);
        // chainedPackages holds the other packages of group 7, not com.a itself.
        assertEquals(Arrays.asList("com.b"), Arrays.asList(a.chainedPackages));
        // getGroupOfPackage gives -1 for a package found in no chain.
        assertEquals(8, new ChainAppRepository(app).getGroupOfPackage("it's.c"));
        assertEquals(-1, new ChainAppRepository(app).getGroupOfPackage("com.x"));
        OrphanProcessRepository orphans = new OrphanProcessRepository(app);
        assertEquals("com.a:remote", orphans.findOrphanProcessApp("com.a").orphan);
        // findOrphanProcessApp gives null when the package has no orphan row.
        assertNull(orphans.findOrphanProcessApp("com.b"));
        orphans.dbHelper.destroyMainDb();
    }

    @Test // job 5: records and cache by time
    public void batteryHistoryByTime() {
        BatteryDBProvider provider = new BatteryDBProvider(app);
        String[] pkgs = {"com.a", "com.b", "com.c", "com.d"};
        // Each row is {cpu, rcv, time}; the loop passes them in constructor order as rcv, then
        // cpu, then time.
        long[][] cpuRcvTime = {{60, 0, 1000}, {30, 15000, 1001}, {30, 500, 1002}, {99, 0, 9000}};
        List<BatteryUsageRecord> samples = new ArrayList<BatteryUsageRecord>();
        for (int i = 0; i < pkgs.length; i++) {
            samples.add(new BatteryUsageRecord(null, pkgs[i], 0, 0, 0L, cpuRcvTime[i][1], cpuRcvTime[i][0], 0, cpuRcvTime[i][2]));
        }
        provider.updateBatteryUsgRecord(samples);
        List<BatteryUsageRecord> records = provider.getBatteryUsgRecordByTime(1000, 1002);
        // Of the records at 1000, 1001 and 1002, the window 1000 to 1002 returns only two, and
        // com.b is the second of them.
        assertEquals(2, records.size());
        assertEquals("com.b", records.get(1).pkg);
        provider.truncateBatteryUsgRecord();
        // After truncation the query returns null, not an empty list.
        assertNull(provider.getBatteryUsgRecordByTime(0, Long.MAX_VALUE));

        provider.updateBatteryUsgCache(Arrays.asList(cache("com.a", 30, 120, 180), cache("com.b", 10, 90, 150)));
        // A second cache for com.a over the same 120 to 180 window replaces the first one, so its
        // cpu time reads 40, not 30 or 70.
        provider.updateBatteryUsgCache(Arrays.asList(cache("com.a", 40, 120, 180)));
        List<BatteryUsageCache> caches = provider.getBatteryUsgCache(100, 200);
        // com.b's cache starts at 90, before the window 100 to 200, so only com.a is returned.
        assertEquals(1, caches.size());
        assertEquals(Long.valueOf(40), caches.get(0).cpuTime);
        provider.closeDBHelper();
    }

    @Test // job 5: usage share of a running app (retries = percent x 100)
    public void usageCacheGivesPercentPerRunningApp() throws Exception {
        install("com.example.usage", false);
        long now = System.currentTimeMillis();
        BatteryDBProvider provider = new BatteryDBProvider(app);
        // Both caches cover the last 30 minutes and end one minute before now, so they fall inside
        // the window the app list reads.
        provider.updateBatteryUsgCache(Arrays.asList(cache("com.example.usage", 30, now - 1800000, now - 60000),
                cache("com.example.other", 90, now - 1800000, now - 60000)));
        provider.closeDBHelper();
        // A real process is started as uid 65534, and exec -a gives it the name
        // com.example.usage:main, so it is seen as a running process of the installed package.
        Process process = new ProcessBuilder("setpriv", "--reuid=65534", "--regid=65534", "--clear-groups",
                "bash", "-c", "exec -a com.example.usage:main sleep 60").start();
        try {
            // The pause gives the child time to exec under its new name before the process list is
            // read.
            Thread.sleep(500);
            Integer share = null;
            for (AppEntry e : new AppManager(app).getAppList(false)) {
                if (e.packageName.equals("com.example.usage")) {
                    share = e.batteryUsage;
                }
            }
            // 2500 matches com.example.usage's 30 of the 120 cached cpu units, 25 percent, times
            // 100.
            assertEquals(Integer.valueOf(2500), share);
        } finally {
            // destroy runs even when the assertion fails, so the sleeping child does not outlive
            // the test.
            process.destroy();
        }
    }

    @Test // job 6
    public void settingsPersistAndNotifyLockService() {
        TaskSettings settings = new TaskSettings(app);
        TaskSettings.LockConfig config = new TaskSettings.LockConfig();
        config.lockCleanEnabled = true;
        config.lockDelayTime = 30;
        settings.saveLockConfig(config);

        // Saving a lock config starts LockService with config_change set, so the running service
        // picks up the new values.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LockService.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("cn.vallelia.taskmaster.config_change", false));
        TaskSettings.LockConfig loaded = new TaskSettings(app).getLockConfig();
        assertTrue(loaded.lockCleanEnabled);
        // lockShowResult was never set and is read back as false.
        assertFalse(loaded.lockShowResult);
        // A saved delay of 30 is read back as 60, and 900 is read back as 600, so the stored delay
        // is held within 60 to 600 seconds.
        assertEquals(60, loaded.lockDelayTime);
        config.lockDelayTime = 900;
        settings.saveLockConfig(config);
        assertEquals(600, new TaskSettings(app).getLockConfig().lockDelayTime);

        // The float switch is written straight into the preference file that getFloatConfig reads.
        app.getSharedPreferences("cn.vallelia.taskmanager.config", 0).edit()
                .putBoolean("cn.vallelia.taskmanager.float_enable", true).commit();
        TaskSettings.FloatConfig floatConfig = new TaskSettings(app).getFloatConfig();
        assertTrue(floatConfig.floatEnabled && floatConfig.floatVisible);
        // The settings screen shows the stored state: float on, and the lock delay still at the
        // last saved value of 600.
        AppConfig shown = new AppConfig(Robolectric.buildActivity(SettingsActivity.class).create().get());
        assertTrue(shown.floatEnabled && shown.disableLockStop);
        assertEquals(600, shown.lockDelaySeconds);
    }

    @Test // job 7
    public void appFilesInstalledOncePerVersion() throws Exception {
        Field initialized = AppFileInitializer.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        // initialized is a static guard, so it is cleared through reflection to make this run do
        // the full setup.
        initialized.set(null, false); // static: another test may have run the setup

        AppFileInitializer.initAppFiles(app);
        assertTrue(app.getFileStreamPath("vallelia_app_list.db").exists());
        // The installed file version is stored as 1, and ChainAppService is started once the file
        // is in place.
        assertEquals(1, app.getSharedPreferences("cn.vallelia.taskmaster.app_file_config", 0)
                .getInt("cn.vallelia.taskmaster.app_file_version", 0));
        assertEquals(ChainAppService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        AppFileInitializer.initAppFiles(app);
        // The second call starts no service, because the version is already recorded.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test // job 7: no type with action 8, or with any action, gives empty lists
    public void appListWithoutMatchingTypes() {
        // Running setup first records the version, so setup will not copy over the hand-made
        // database below.
        AppFileInitializer.initAppFiles(app); // so that the copy below is not replaced
        File file = app.getFileStreamPath("vallelia_app_list.db");
        file.delete();
        // The replacement has the two tables the lookups read; IM is given action 0, so no type
        // qualifies.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE type_action (type TEXT, action INTEGER)");
        db.execSQL("CREATE TABLE user_apps (pkg_name TEXT, type TEXT)");
        db.execSQL("INSERT INTO type_action VALUES ('IM', 0)");
        db.execSQL("INSERT INTO user_apps VALUES ('com.example.im', 'IM')");
        db.close();
        try {
            assertTrue(new AppListDatabase(app).getUserAppTypes().isEmpty());
            // An app whose type has action 0 gets action 0.
            assertEquals(0, new AppListDatabase(app).getAppAction("com.example.im", false));
        } finally {
            // Deleted again so that later tests do not read this hand-made list.
            file.delete();
        }
    }

    @Test // engine: args bound as parameters (quotes; booleans as 1/0), insert-or-replace, count
    public void engineBindsArgsAndReplacesRows() {
        DBHelper db = new DBHelper(app);
        CustomWhiteListDao dao = db.getCustomWhiteListDao();
        dao.insertOrReplace(new NamedFlag("x", "it's", false));
        // Both inserts have the same key, so the second replaces the first, and the flag row now
        // holds true.
        dao.insertOrReplace(new NamedFlag("x", "it's", true));
        assertEquals(1, count(dao.queryBuilder()));
        assertEquals(1, count(dao.queryBuilder().where(
                new WhereCondition.PropertyCondition(CustomWhiteListDao.Properties.PkgName, "=?", "it's"))));
        assertEquals(1, count(dao.queryBuilder().where(
                new WhereCondition.PropertyCondition(CustomWhiteListDao.Properties.IsWhiteListApp, "=?", true))));
        db.destroyMainDb();
    }

    @Test(expected = QueryException.class) // engine: a property of another table is refused
    public void foreignPropertyIsRefused() {
        DBHelper db = new DBHelper(app);
        try {
            // combine refuses a condition on a property of another DAO's table with
            // QueryException, before any query runs.
            db.getCustomWhiteListDao().queryBuilder().combine(" OR ",
                    new WhereCondition.PropertyCondition(DefaultWhiteListDao.Properties.PkgName, "=?", "a"),
                    new WhereCondition.PropertyCondition(CustomWhiteListDao.Properties.PkgName, "=?", "b"));
        } finally {
            // The database is destroyed even though the expected exception ends the test.
            db.destroyMainDb();
        }
    }

    @Test // engine: a lazy result is closed once iterated
    public void lazyResultClosedAfterIteration() {
        DBHelper db = new DBHelper(app);
        // The column names match the custom white-list table, so the DAO can read each row into a
        // NamedFlag.
        MatrixCursor cursor = new MatrixCursor(new String[] {"NAME", "PKG_NAME", "IS_WHITE_LIST_APP"});
        cursor.addRow(new Object[] {"A", "com.a", 1});
        cursor.addRow(new Object[] {"B", "com.b", 0});
        Iterator<NamedFlag> it = new QueryResult.ResultIterator<NamedFlag>(
                new QueryResult<NamedFlag>(db.getCustomWhiteListDao(), cursor), 0, true);
        List<String> keys = new ArrayList<String>();
        while (it.hasNext()) {
            keys.add(it.next().packageName);
        }
        assertEquals(Arrays.asList("com.a", "com.b"), keys);
        // The cursor is closed once hasNext reports no more rows, without a close call from the
        // caller.
        assertTrue(cursor.isClosed());
        db.destroyMainDb();
    }
}
