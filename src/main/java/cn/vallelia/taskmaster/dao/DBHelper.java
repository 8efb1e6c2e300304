/*
 * Each instance opens the main database file, creates the five list tables if they are missing,
 * and wraps the connection in a DaoSession whose DAOs the getters expose. The connection's
 * user_version doubles as the white-list version through getMainDBVersion and setMainDBVersion.
 * destroyMainDb closes only this instance's connection.
 */
package cn.vallelia.taskmaster.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Opens its own connection to the main database, creating the tables that are missing. Callers
 * nest helpers, so each closes only its own connection (destroyMainDb).
 */
public class DBHelper {
    private static final String DB_NAME = "vallelia_taskmaster.db";
    private final SQLiteDatabase db;
    private final DaoSession session;

    public DBHelper(Context context) {
        db = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        // Each table is created with IF NOT EXISTS, so an existing file keeps its data.
        DefaultWhiteListDao.createTable(db, true);
        CustomWhiteListDao.createTable(db, true);
        InvisbleAppListDao.createTable(db, true);
        LocalChainAppDao.createTable(db, true);
        OrphanProcessAppDao.createTable(db, true);
        session = new DaoSession(db);
    }

    /** Same database as the one-argument form; the tables are created on every open. */
    public DBHelper(Context context, boolean create) {
        this(context);
    }

    public DefaultWhiteListDao getDefaultWhiteListDao() {
        return session.defaultWhiteListDao;
    }

    public CustomWhiteListDao getCustomWhiteListDao() {
        return session.customWhiteListDao;
    }

    public InvisbleAppListDao getInvisbleAppListDao() {
        return session.invisbleAppListDao;
    }

    public LocalChainAppDao getLocalChainAppDao() {
        return session.localChainAppDao;
    }

    public OrphanProcessAppDao getOrphanProcessAppDao() {
        return session.orphanProcessAppDao;
    }

    /** The white-list version: the asset list's version shifted left by 8 (0 at first). */
    public int getMainDBVersion() {
        // SQLiteDatabase.getVersion reads SQLite's user_version, which is 0 in a new file.
        return db.getVersion();
    }

    public void setMainDBVersion(int version) {
        db.setVersion(version);
    }

    public void destroyMainDb() {
        db.close();
    }

}
