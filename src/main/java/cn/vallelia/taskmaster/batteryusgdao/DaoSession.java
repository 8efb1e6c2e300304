/*
 * Holds one DAO per battery table, each given a DaoConfig for the shared connection and for its
 * own class. BatteryDBHelper reads these package-private fields.
 */
package cn.vallelia.taskmaster.batteryusgdao;

import android.database.sqlite.SQLiteDatabase;

import app.ui.AbstractDaoSession;
import app.ui.DaoConfig;

/**
 * The DAOs of the battery database, all on one connection.
 */
public class DaoSession extends AbstractDaoSession {
	final BatteryRecordDao batteryRecordDao;
	final BatteryUsageCacheDao batteryUsageCacheDao;

	public DaoSession(SQLiteDatabase db) {
		batteryRecordDao = new BatteryRecordDao(new DaoConfig(db, BatteryRecordDao.class), this);
		batteryUsageCacheDao = new BatteryUsageCacheDao(new DaoConfig(db, BatteryUsageCacheDao.class), this);
	}

}
