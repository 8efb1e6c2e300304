/*
 * Maps BatteryUsageRecord objects to and from rows of the battery_usg_record table. Values are
 * written through bindValues, read back through the two readEntity methods, and keyed by id. The
 * same column order is used in four places: the Properties ordinals, the CREATE TABLE statement,
 * the bind positions and the cursor offsets. If a column is moved, all four must change together.
 * Static createTable and dropTable let callers rebuild the table directly on a SQLiteDatabase.
 */
package cn.vallelia.taskmaster.batteryusgdao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import app.ui.AbstractDao;
import app.ui.BatteryUsageRecord;
import app.ui.DaoConfig;
import app.ui.Property;

/**
 * DAO for table "battery_usg_record".
 */
public class BatteryRecordDao extends AbstractDao<BatteryUsageRecord, Long> {

	/**
	 * The name used in both the CREATE and the DROP statements.
	 */
	public static final String TABLENAME = "battery_usg_record";

	/**
	 * Properties of entity BatteryUsageRecord.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	*/
	public static class Properties {
		/**
		 * Each ordinal is the column's place in the table. It equals the cursor offset that
		 * readEntity adds, and it is one less than the bind position. For example, Timestamp is
		 * ordinal 8, is read at offset plus 8, and is bound at position 9.
		 */
		public final static Property Id = new Property(0, Long.class, "id", true, "ID");
		public final static Property Pkg = new Property(1, String.class, "pkg", false, "PKG");
		public final static Property Wakelock_count = new Property(2, Integer.class, "wakelock_count", false, "WAKELOCK_COUNT");
		public final static Property Mem_usg = new Property(3, Integer.class, "mem_usg", false, "MEM_USG");
		public final static Property Net_send = new Property(4, Long.class, "net_send", false, "NET_SEND");
		public final static Property Net_rcv = new Property(5, Long.class, "net_rcv", false, "NET_RCV");
		public final static Property Cpu_time = new Property(6, Long.class, "cpu_time", false, "CPU_TIME");
		public final static Property Senors = new Property(7, Integer.class, "senors", false, "SENORS");
		public final static Property Timestamp = new Property(8, Long.class, "timestamp", false, "TIMESTAMP");
	};


	public BatteryRecordDao(DaoConfig config) {
		super(config);
	}

	public BatteryRecordDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// With ifNotExists set to true, calling this on a table that already exists does nothing
		// instead of failing.
		String constraint = ifNotExists? "IF NOT EXISTS ": "";
		// AUTOINCREMENT makes SQLite pick a larger id for each new row and never reuse an id. PKG
		// is the only column marked NOT NULL.
		db.execSQL("CREATE TABLE " + constraint + "'battery_usg_record' (" + //
				"'ID' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
				"'PKG' TEXT NOT NULL ," + // 1: pkg
				"'WAKELOCK_COUNT' INTEGER," + // 2: wakelock_count
				"'MEM_USG' INTEGER," + // 3: mem_usg
				"'NET_SEND' INTEGER," + // 4: net_send
				"'NET_RCV' INTEGER," + // 5: net_rcv
				"'CPU_TIME' INTEGER," + // 6: cpu_time
				"'SENORS' INTEGER," + // 7: senors
				"'TIMESTAMP' INTEGER);");
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'battery_usg_record'";
		db.execSQL(sql);
	}

	/** @inheritdoc */
	@Override
	protected void bindValues(SQLiteStatement stmt, BatteryUsageRecord entity) {
		// Clearing first means no value from the entity bound before can leak into this one. Any
		// position left unbound below is written as NULL.
		stmt.clearBindings();
 
		// When id is null it is not bound, and SQLite assigns the row id on insert.
		Long id = entity.id;
		if (id != null) {
			stmt.bindLong(1, id);
		}
		// pkg has no null check, so it must be set. bindString does not take null, and the column
		// is declared NOT NULL.
		stmt.bindString(2, entity.pkg);
 
		Integer wakelock_count = entity.wakelockCount;
		if (wakelock_count != null) {
			stmt.bindLong(3, wakelock_count);
		}
		 
		Integer mem_usg = entity.memUsg;
		if (mem_usg != null) {
			stmt.bindLong(4, mem_usg);
		}
 
		Long net_send = entity.netSend;
		if (net_send != null) {
			stmt.bindLong(5, net_send);
		}
 
		Long net_rcv = entity.netRcv;
		if (net_rcv != null) {
			stmt.bindLong(6, net_rcv);
		}
 
		Long cpu_time = entity.cpuTime;
		if (cpu_time != null) {
			stmt.bindLong(7, cpu_time);
		}
 
		Integer senors = entity.senors;
		if (senors != null) {
			stmt.bindLong(8, senors);
		}
 
		Long timestamp = entity.timestamp;
		if (timestamp != null) {
			stmt.bindLong(9, timestamp);
		}
	}

	/** @inheritdoc */
	@Override
	public Long readKey(Cursor cursor, int offset) {
		// The key is the first column of the entity's block, at the given offset.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}    

	/** @inheritdoc */
	@Override
	public BatteryUsageRecord readEntity(Cursor cursor, int offset) {
		// offset is where this entity's columns begin in the cursor, so field i is read at offset
		// plus i. With an offset of 0, pkg comes from column 1 and timestamp from column 8.
		BatteryUsageRecord entity = new BatteryUsageRecord( //
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
				cursor.getString(offset + 1), // pkg
				cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // wakelock_count
				cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // mem_usg
				cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // net_send
				cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // net_rcv
				cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // cpu_time
				cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // senors
				cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8) // timestamp
		);
		return entity;
	}
	 
	/** @inheritdoc */
	@Override
	public void readEntity(Cursor cursor, BatteryUsageRecord entity, int offset) {
		// Fills an existing object instead of making a new one. The field order matches the
		// constructor version above.
		entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
		entity.pkg = cursor.getString(offset + 1);
		entity.wakelockCount = cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2);
		entity.memUsg = cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3);
		entity.netSend = cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4);
		entity.netRcv = cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5);
		entity.cpuTime = cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6);
		entity.senors = cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7);
		entity.timestamp = cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8);
	}
	
	/** @inheritdoc */
	@Override
	protected Long updateKeyAfterInsert(BatteryUsageRecord entity, long rowId) {
		// Copies the row id that SQLite assigned into the entity, so later updates and lookups can
		// find this row.
		entity.id = rowId;
		return rowId;
	}
	
	/** @inheritdoc */
	@Override
	public Long getKey(BatteryUsageRecord entity) {
		// A null entity gives a null key instead of throwing.
		if(entity != null) {
			return entity.id;
		} else {
			return null;
		}
	}

	/** @inheritdoc */
	@Override    
	protected boolean isEntityUpdateable() {
		return true;
	}
	
}
