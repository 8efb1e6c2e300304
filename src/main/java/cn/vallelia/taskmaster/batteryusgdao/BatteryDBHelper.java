/*
 * Opens or creates the private battery database file, makes sure both battery tables exist and
 * builds one DaoSession over that connection. The DAO getters hand out that session's DAOs, and
 * closeDataBase closes the connection they all share.
 */
package cn.vallelia.taskmaster.batteryusgdao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Opens the battery database, creating the tables that are missing. getDataBase is the
 * connection the DAOs use.
 */
public class BatteryDBHelper {
	private static final String DB_NAME = "vallelia_battery_usg.db";
	private final SQLiteDatabase db;
	private final DaoSession session;

	/** The tables are created on every open, whatever create says. */
	public BatteryDBHelper(Context context, boolean create) {
		db = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
		// IF NOT EXISTS, so reopening an existing file keeps its tables and rows.
		BatteryRecordDao.createTable(db, true);
		BatteryUsageCacheDao.createTable(db, true);
		session = new DaoSession(db);
	}

	public SQLiteDatabase getDataBase() {
		return db;
	}

	public BatteryRecordDao getBatteryRecordDao() {
		return session.batteryRecordDao;
	}

	public BatteryUsageCacheDao getBatteryusgCacheDao() {
		return session.batteryUsageCacheDao;
	}

	public void closeDataBase() {
		db.close();
	}

}
