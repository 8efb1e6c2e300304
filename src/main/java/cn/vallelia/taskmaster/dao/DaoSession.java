/*
 * Builds one DAO for each of the five main-database tables, gives each a DaoConfig for the same
 * connection and its own class, and passes itself to each. DBHelper, in the same package, reads
 * the package-private fields. All five DAOs therefore share one connection and stop working once
 * it is closed.
 */
package cn.vallelia.taskmaster.dao;

import android.database.sqlite.SQLiteDatabase;

import app.ui.AbstractDaoSession;
import app.ui.DaoConfig;

/**
 * The DAOs of the main database, all on one connection.
 */
public class DaoSession extends AbstractDaoSession {
    final DefaultWhiteListDao defaultWhiteListDao;
    final CustomWhiteListDao customWhiteListDao;
    final InvisbleAppListDao invisbleAppListDao;
    final LocalChainAppDao localChainAppDao;
    final OrphanProcessAppDao orphanProcessAppDao;

    public DaoSession(SQLiteDatabase db) {
        defaultWhiteListDao = new DefaultWhiteListDao(new DaoConfig(db, DefaultWhiteListDao.class), this);
        customWhiteListDao = new CustomWhiteListDao(new DaoConfig(db, CustomWhiteListDao.class), this);
        invisbleAppListDao = new InvisbleAppListDao(new DaoConfig(db, InvisbleAppListDao.class), this);
        localChainAppDao = new LocalChainAppDao(new DaoConfig(db, LocalChainAppDao.class), this);
        orphanProcessAppDao = new OrphanProcessAppDao(new DaoConfig(db, OrphanProcessAppDao.class), this);
    }

}
