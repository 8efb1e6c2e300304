/*
 * Keeps battery usage data in a local SQLite database through a helper that is created only on
 * first use and then reused. The cache table is fully replaced on each update. The record table
 * gets new rows added, and is only emptied by truncateBatteryUsgRecord. Both queries filter rows
 * by a time range and run a count query before they load the list. When nothing matches, or an
 * exception is caught, they return null instead of an empty list.
 */
package cn.vallelia.taskmaster.batteryusgdao;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import app.ui.BatteryUsageCache;
import app.ui.BatteryUsageRecord;
import app.ui.QueryBuilder;
import app.ui.WhereCondition;

/**
 * 耗电数据缓存
 */
public class BatteryDBProvider extends ContextWrapper {
	private static final String TAG = "BatteryDBProvider";
	/**
	 * Kept so that the helper can be built later, on first use.
	 */
	private Context mContext = null;
	/**
	 * Stays null until getDBHelper runs, and is set back to null by closeDBHelper so that the next
	 * call opens a new helper.
	 */
	private BatteryDBHelper mBatteryDBHelper = null;
	
	public BatteryDBProvider(Context context) {
		super(context);
		mContext = context;
	}

	private BatteryDBHelper getDBHelper() {
		if(mBatteryDBHelper == null) {
			mBatteryDBHelper = new BatteryDBHelper(mContext, true);
		}
		return mBatteryDBHelper;
	}
	
	/**
	 * Safe to call more than once, because the helper is only closed when one exists.
	 */
	public void closeDBHelper() {
		if(mBatteryDBHelper != null) {
			mBatteryDBHelper.closeDataBase();
			mBatteryDBHelper = null;
		}
	}

	/**
	 * A null or empty list returns early and leaves the old cache rows in place.
	 */
	public void updateBatteryUsgCache(List<BatteryUsageCache> caches) {
		if(caches==null || caches.isEmpty()) {
			return ;
		}
		getDBHelper();
		SQLiteDatabase db = mBatteryDBHelper.getDataBase();
		// The table is dropped and then created again, so the cache holds only this batch and
		// never rows from an earlier one.
		BatteryUsageCacheDao.dropTable(db, true);
		BatteryUsageCacheDao.createTable(db, true);
		// 将数据保存在数据库
		BatteryUsageCacheDao dao = mBatteryDBHelper.getBatteryusgCacheDao();
		try {
			dao.insertOrReplaceInTx(caches);
		} catch (Exception e) {
			e.getMessage();
		}
	}
	
	/**
	 * A cache row matches only if its whole span lies inside the range. With a range of 100 to
	 * 200, a row from 120 to 250 is left out.
	 */
	public List<BatteryUsageCache> getBatteryUsgCache(long startTime, long endTime) {
		BatteryDBHelper helper = getDBHelper();
		BatteryUsageCacheDao dao = helper.getBatteryusgCacheDao();
		try {
			final QueryBuilder<BatteryUsageCache> qb = dao.queryBuilder();
			qb.where(qb.combine(" AND ", 
					new WhereCondition.PropertyCondition(BatteryUsageCacheDao.Properties.From_timestamp, ">=?", startTime),
					new WhereCondition.PropertyCondition(BatteryUsageCacheDao.Properties.End_timestamp, "<=?", endTime)));
			// The full list is loaded only when the count is above zero. Otherwise control falls
			// through to the null return.
			long count = qb.buildCountQuery().count();
			if(count > 0) {
				return qb.buildQuery()
						.list();
			}
		} catch (Exception e) {
			e.getMessage();
		}
		
		return null;
	}
	
	public List<BatteryUsageRecord> getBatteryUsgRecordByTime(long startTime, long endTime) {
		BatteryDBHelper helper = getDBHelper();
		BatteryRecordDao dao = helper.getBatteryRecordDao();
		try {
			final QueryBuilder<BatteryUsageRecord> qb = dao.queryBuilder();
			// Both ends of BETWEEN are included, and the OR part lets a row pass on either
			// threshold. For example, a row at time 150 in the range 100 to 200, with a cpu_time
			// of 30 and a net_rcv of 15000, matches.
			qb.where(qb.combine(" AND ",
					new WhereCondition.PropertyCondition(BatteryRecordDao.Properties.Timestamp, " BETWEEN ? AND ?", new Object[] {startTime, endTime}),
					qb.combine(" OR ", 
							new WhereCondition.PropertyCondition(BatteryRecordDao.Properties.Cpu_time, ">=?", 50),
							new WhereCondition.PropertyCondition(BatteryRecordDao.Properties.Net_rcv, ">=?", 12000))
				));
			long count = qb.buildCountQuery().count();
			if(count > 0) {
				return qb.buildQuery()
						.list();
			}
		} catch (Exception e) {
			e.getMessage();
		}
		
		return null;
	}

	public void updateBatteryUsgRecord(List<BatteryUsageRecord> usges) {
		if(usges==null || usges.isEmpty())
			return ;
		BatteryDBHelper helper = getDBHelper();
		
		SQLiteDatabase db = helper.getDataBase();
		// The table is not dropped here, so existing rows stay and the new ones are added beside
		// them. IF NOT EXISTS rebuilds the table only if it is missing.
		BatteryRecordDao.createTable(db, true);
		// 将数据保存在数据库
		BatteryRecordDao dao = helper.getBatteryRecordDao();
		try {
			dao.insertOrReplaceInTx(usges);
		} catch (Exception e) {
			e.getMessage();
		}
	}

	/**
	 * Empties the record table by dropping it and creating it again.
	 */
	public void truncateBatteryUsgRecord() {
		BatteryDBHelper helper = getDBHelper();
		SQLiteDatabase db = helper.getDataBase();
		BatteryRecordDao.dropTable(db, true);
		BatteryRecordDao.createTable(db, true);
	}
	
}
