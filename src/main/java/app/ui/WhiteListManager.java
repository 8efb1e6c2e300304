/*
 * Maintains three tables through DBHelper DAOs: a default whitelist built from installed apps, a
 * custom whitelist, and an invisible-app list. An entry's type comes from
 * AppListDatabase.getAppAction. Bit value 1 becomes the custom item's whiteListed flag, and bit
 * value 2 puts the app on the invisible list. InitTask rebuilds the default table in the
 * background when it is empty or the stored version differs, then runs syncCustomWhiteList and
 * refreshInvisibleApps and broadcasts completion. Each database method opens its own DBHelper and
 * calls destroyMainDb when done. serialize and deserialize turn Serializable objects into letter
 * strings and back.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import cn.vallelia.taskmaster.activities.MainActivity;
import cn.vallelia.taskmaster.dao.CustomWhiteListDao;
import cn.vallelia.taskmaster.dao.DBHelper;
import cn.vallelia.taskmaster.dao.DefaultWhiteListDao;
import cn.vallelia.taskmaster.dao.InvisbleAppListDao;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 白名单管理器，提供列入白名单项目的各种操作方法
 */
public final class WhiteListManager {
    Context context;
    /**
     * Created lazily by whichever method first needs it, then reused.
     */
    AppManager appLister;
    private AppListDatabase checker;
    private PackageManager packageManager;
    /**
     * Set by InitTask when it rebuilds; once true, every later InitTask run calls
     * filterInstalledApps.
     */
    boolean needsRefresh = false;

    public WhiteListManager() {
    }

    public WhiteListManager(Context context) {
        this.context = context;
        packageManager = context.getPackageManager();
    }

    /**
     * 返回序列化java对象后的字符串。
     *
     * @param obj object
     * @return String
     */
    public static String serialize(Serializable obj) {
        // Null gives an empty string; a serialization failure gives null.
        if (obj == null) {
            return "";
        }
        try {
            ByteArrayOutputStream serialObj = new ByteArrayOutputStream();
            ObjectOutputStream objStream = new ObjectOutputStream(serialObj);
            objStream.writeObject(obj);
            objStream.close();

            return toHex(serialObj.toByteArray());
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 返回反序列化后的java对象
     *
     * @param str String
     * @return Object
     */
    public static Object deserialize(String str) {
        // Null or empty input and any decode or read failure all give null.
        if (str == null || str.length() == 0) {
            return null;
        }
        try {
            ByteArrayInputStream serialObj = new ByteArrayInputStream(fromHex(str));
            ObjectInputStream objStream = new ObjectInputStream(serialObj);

            return objStream.readObject();
        } catch (Exception e) {
        }
        return null;
    }

    private static String toHex(byte[] ba) {
        StringBuffer d = new StringBuffer();

        for (int i = 0; i < ba.length; i++) {
            // Each byte becomes two letters from 'a' to 'p', high nibble first: 0x3C gives 'd' (3)
            // then 'm' (12). Masking with 15 drops sign extension, so -1 gives "pp".
            int t = ((ba[i] >> 4) & 15);
            d.append((char) (t + 97));
            t = ba[i] & 15;
            d.append((char) (t + 97));
        }

        return d.toString();
    }

    private static byte[] fromHex(String s) {
        // Two letters per byte; an odd-length string throws at the last charAt, which deserialize
        // turns into null.
        byte[] data = new byte[s.length() / 2];

        for (int i = 0; i < s.length(); i += 2) {
            char c = s.charAt(i);
            data[i / 2] = (byte) ((c - 97) << 4);
            c = s.charAt(i + 1);
            // "dm" gives 3 << 4 = 48 plus 12 = 60; for "pp" the high part casts to -16, and adding
            // 15 gives -1.
            data[i / 2] += (byte) (c - 97);
        }
        return data;
    }

    /**
     * 刷新隐藏任务列表
     */
    public final void refreshInvisibleApps() {
        DBHelper db = new DBHelper(this.context, true);
        InvisbleAppListDao invisbleAppListDao = db.getInvisbleAppListDao();
        AppListDatabase dbHelper = new AppListDatabase(this.context);

        (appLister != null ? appLister : (appLister = new AppManager(this.context))).hasInstalledApps();
        // Read only after hasInstalledApps has been called on the lazily created appLister.
        List<ApplicationInfo> appList = AppManager.installedApps;
        List<NamedPair> items = new ArrayList<NamedPair>();

        for (ApplicationInfo app : appList) {
            boolean isSystemApp = (app.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            int flag = dbHelper.getAppAction(app.packageName, isSystemApp);
            // Only apps whose action has bit value 2 are collected. Rows are inserted or replaced,
            // and rows for apps no longer flagged stay in place.
            if ((flag & 2) != 0) {
                items.add(toInvisibleItem(app));
            }
        }

        if (!items.isEmpty()) {
            try {
                // Insert errors are swallowed, so the table can stay unchanged with no signal to
                // the caller.
                invisbleAppListDao.insertOrReplaceInTx(items);
            } catch (Exception e) {
                e.getMessage();
            }
        }

        // Releases both databases: the DAO one through destroyMainDb, and the AppListDatabase
        // connection by closing and nulling it.
        db.destroyMainDb();
        if (dbHelper.database != null) {
            dbHelper.database.close();
            dbHelper.database = null;
        }
    }

    /**
     * 同步自定义白名单：默认白名单中尚未加入自定义白名单的项目会被加入。
     */
    public final void syncCustomWhiteList() {
        DBHelper db = new DBHelper(this.context, true);

        DefaultWhiteListDao defaultWhiteListDao = db.getDefaultWhiteListDao();
        CustomWhiteListDao customWhiteListDao = db.getCustomWhiteListDao();

        final QueryResult<DefaultWhiteListApp> result = defaultWhiteListDao.queryBuilder().buildQuery().cursor();
        final Iterator it = new QueryResult.ResultIterator<DefaultWhiteListApp>(result, 0, true);

        List<NamedFlag> insertItems = new ArrayList<NamedFlag>();

        while (it.hasNext()) {
            DefaultWhiteListApp item = (DefaultWhiteListApp) it.next();
            QueryBuilder<NamedFlag> customQb = customWhiteListDao.queryBuilder();
            Property pkgNameProperty = CustomWhiteListDao.Properties.PkgName;
            // One count query per default entry checks whether its package is already on the
            // custom list.
            long count = customQb.where(new WhereCondition.PropertyCondition(pkgNameProperty, "=?", item.packageName))
                    .buildCountQuery().count();

            // Only missing packages are added, so existing custom rows keep their values.
            if (count < 1L) {
                insertItems.add(toCustomItem(item));
            }
        }
        if (!insertItems.isEmpty()) {
            try {
                customWhiteListDao.insertOrReplaceInTx(insertItems);
            } catch (Exception e) {
                e.getMessage();
            }
        }

        db.destroyMainDb();
    }

    /**
     * 获得隐藏任务的包名列表。
     *
     * @return ArrayList
     */
    public final ArrayList getInvisibleAppPackages() {
        DBHelper db = new DBHelper(this.context);
        QueryBuilder<NamedPair> invisbleAppListQb = db.getInvisbleAppListDao().queryBuilder();
        ArrayList<String> pkgs = new ArrayList<String>();

        // Package names come back in query order; an empty table gives an empty list.
        List<NamedPair> items = invisbleAppListQb.buildQuery().list();

        for (NamedPair item : items) {
            pkgs.add(item.packageName);
        }

        db.destroyMainDb();
        return pkgs;
    }

    /**
     * 将项目加入默认白名单和自定义白名单，如果允许隐藏任务，则同时加入隐藏任务列表。
     *
     * @param item AppEntry
     * @return 状态 - true or false
     */
    public final boolean addWhiteListApp(AppEntry item) {
        DBHelper db = new DBHelper(this.context);
        DefaultWhiteListDao defaultWhiteListDao = db.getDefaultWhiteListDao();
        CustomWhiteListDao customWhiteListDao = db.getCustomWhiteListDao();

        DefaultWhiteListApp dItem = toDefaultItem(item);

        // Writes the default entry, then the custom entry derived from it, then an invisible entry
        // when bit value 2 of its type is set. Any exception returns false.
        try {
            defaultWhiteListDao.insertOrReplace(dItem);
            customWhiteListDao.insertOrReplace(toCustomItem(dItem));

            if ((dItem.type & 2) != 0) {
                InvisbleAppListDao invisbleAppListDao = db.getInvisbleAppListDao();
                invisbleAppListDao.insertOrReplace(toInvisibleItem(item));
            }
        } catch (Exception e) {
            e.getMessage();
            return false;
        } finally {
            // Runs on both paths, so the database is released even when false is returned.
            db.destroyMainDb();
        }

        (appLister != null ? appLister : (appLister = new AppManager(this.context))).filterInstalledApps();
        return true;
    }

    /**
     * 转换为自定义白名单项目
     *
     * @param item DefaultWhiteListApp
     */
    private static NamedFlag toCustomItem(DefaultWhiteListApp item) {
        NamedFlag cItem = new NamedFlag();
        cItem.name = item.name;
        cItem.packageName = item.packageName;
        // Bit value 1 of the default item's action becomes the whiteListed flag.
        cItem.whiteListed = (item.type & 1) != 0;

        return cItem;
    }

    /**
     * 转换为隐藏任务项目
     *
     * @param src ApplicationInfo 或 AppEntry
     * @return NamedPair
     */
    private final NamedPair toInvisibleItem(Object src) {
        // Any other source type yields an item with null name and packageName.
        NamedPair dest = new NamedPair();
        if (src instanceof ApplicationInfo) {
            dest.name = packageManager.getApplicationLabel((ApplicationInfo) src).toString();
            dest.packageName = ((ApplicationInfo) src).packageName;
        } else if (src instanceof AppEntry) {
            dest.name = ((AppEntry) src).title;
            dest.packageName = ((AppEntry) src).packageName;
        }

        return dest;
    }

    /**
     * 转换为默认白名单项目
     *
     * @param src ApplicationInfo 或 AppEntry
     * @return DefaultWhiteListApp
     */
    final DefaultWhiteListApp toDefaultItem(Object src) {
        // Other source types leave name, packageName and type null. For an AppEntry, bit value
        // 1 of appFlags is passed as the system-app flag.
        DefaultWhiteListApp dest = new DefaultWhiteListApp();
        if (src instanceof ApplicationInfo) {
            dest.name = packageManager.getApplicationLabel((ApplicationInfo) src).toString();
            dest.packageName = ((ApplicationInfo) src).packageName;
            // checker is created on first use and reused for every later conversion.
            dest.type =
                    (this.checker != null ? this.checker : (this.checker =
                            new AppListDatabase(this.context))).getAppAction(((ApplicationInfo) src).packageName,
                            ((((ApplicationInfo) src).flags & ApplicationInfo.FLAG_SYSTEM) != 0)
                    );
        } else if (src instanceof AppEntry) {
            dest.name = ((AppEntry) src).title;
            dest.packageName = ((AppEntry) src).packageName;
            dest.type =
                    (this.checker != null ? this.checker : (this.checker =
                            new AppListDatabase(this.context))).getAppAction(((AppEntry) src).packageName,
                            ((((AppEntry) src).appFlags & 1) != 0)
                    );
        }

        return dest;
    }

    /**
     * 白名单初始化任务
     */
    public final class InitTask extends AsyncTask {

        @Override
        protected final Object doInBackground(Object[] args) {
            return this.initWhiteList();
        }

        private Boolean initWhiteList() {
            DBHelper db = new DBHelper(WhiteListManager.this.context, true);
            DefaultWhiteListDao defaultWhiteListDao = db.getDefaultWhiteListDao();
            QueryBuilder<DefaultWhiteListApp> qb = defaultWhiteListDao.queryBuilder();
            AppListDatabase dbHelper = new AppListDatabase(WhiteListManager.this.context);

            // The stored main version keeps the list version in its high bits: 1280 and 1281 both
            // shift right to 5 and match newsversion 5.
            int oldversion = db.getMainDBVersion();
            int newsversion = dbHelper.getDbVersion();

            long totalItem = qb.buildCountQuery().count();

            // The rebuild is skipped only when the default table has rows and the versions match;
            // an empty table or a mismatch rebuilds it.
            if (totalItem > 0 && oldversion >> 8 == newsversion) {
                db.destroyMainDb();
            } else {
                WhiteListManager.this.needsRefresh = true;
                (WhiteListManager.this.appLister != null ? WhiteListManager.this.appLister : (WhiteListManager.this.appLister = new AppManager(WhiteListManager.this.context)))
                        .hasInstalledApps();
                List<ApplicationInfo> appList = AppManager.installedApps;
                List<DefaultWhiteListApp> dItems = new ArrayList<DefaultWhiteListApp>();

                // Every installed app is converted, each with its own getAppAction lookup through
                // checker.
                for (ApplicationInfo item : appList) {
                    dItems.add(WhiteListManager.this.toDefaultItem(item));
                }
                if (!dItems.isEmpty()) {
                    try {
                        defaultWhiteListDao.insertOrReplaceInTx(dItems);
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }

                // Resets the stored value to newsversion << 8 (1280 for version 5) when it lies
                // below that or at or above (newsversion + 1) << 8.
                if (oldversion < (newsversion << 8) || oldversion >= ((newsversion + 1) << 8)) {
                    db.setMainDBVersion(newsversion << 8);
                }
                // Both databases are released before syncCustomWhiteList and refreshInvisibleApps,
                // which open their own.
                db.destroyMainDb();
                if (dbHelper.database != null) {
                    dbHelper.database.close();
                    dbHelper.database = null;
                }
                // Runs after the rebuild so the custom list is synced from the freshly written
                // default table.
                WhiteListManager.this.syncCustomWhiteList();
                WhiteListManager.this.refreshInvisibleApps();
            }

            if (WhiteListManager.this.needsRefresh) {
                (WhiteListManager.this.appLister != null ? WhiteListManager.this.appLister : (WhiteListManager.this.appLister = new AppManager(WhiteListManager.this.context))).filterInstalledApps();
            }

            // Both broadcasts and versionUpdating are set on every run, rebuilt or not, and the
            // task always returns true.
            Intent intent = new Intent("cn.vallelia.utils.WhiteListUtil.init_finish");
            LocalBroadcaster.getInstance(WhiteListManager.this.context).sendBroadcast(intent);
            LocalBroadcaster.getInstance(WhiteListManager.this.context)
                    .sendBroadcast(new Intent("cn.example.taskmaster.main_data_onready"));

            MainActivity.versionUpdating = true;
            return true;
        }
    }
}
