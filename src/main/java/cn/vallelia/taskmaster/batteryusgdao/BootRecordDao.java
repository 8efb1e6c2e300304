package cn.vallelia.taskmaster.batteryusgdao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import app.ui.AbstractDao;
import app.ui.DaoConfig;
import app.ui.BootRecord;
import app.ui.Property;

/**
 * Stores a BootRecord with id as the row id and timestamp as TIMESTAMP.
 */
public class BootRecordDao extends AbstractDao<BootRecord, Long> {

	public static final String TABLENAME = "boot_record";

	/**
	 * Properties of entity BootRecord.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	*/
	public static class Properties {
		/**
		 * Ordinals are the column positions in createTable and the cursor offsets in readEntity.
		 * Bind indexes are one higher.
		 */
		public final static Property Id = new Property(0, Long.class, "id", true, "ID");
		public final static Property Timestamp = new Property(1, Long.class, "timestamp", false, "TIMESTAMP");
	};


	public BootRecordDao(DaoConfig config) {
		super(config);
	}

	public BootRecordDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists? "IF NOT EXISTS ": "";
		db.execSQL("CREATE TABLE " + constraint + "'boot_record' (" + //
				"'ID' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
				"'TIMESTAMP' INTEGER);");
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'boot_record'";
		db.execSQL(sql);
	}

	/** @inheritdoc */
	@Override
	protected void bindValues(SQLiteStatement stmt, BootRecord entity) {
		stmt.clearBindings();
 
		// id is the primary key. When it is null it stays unbound and SQLite assigns one on
		// insert.
		Long id = entity.id;
		if (id != null) {
			stmt.bindLong(1, id);
		}
 
		Long timestamp = entity.timestamp;
		if (timestamp != null) {
			stmt.bindLong(2, timestamp);
		}
	}

	/** @inheritdoc */
	@Override
	public Long readKey(Cursor cursor, int offset) {
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}    

	/** @inheritdoc */
	@Override
	public BootRecord readEntity(Cursor cursor, int offset) {
		BootRecord entity = new BootRecord( //
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
				cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1) // timestamp
		);
		return entity;
	}
	 
	/** @inheritdoc */
	@Override
	public void readEntity(Cursor cursor, BootRecord entity, int offset) {
		entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
		entity.timestamp = cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1);
	}
	
	/** @inheritdoc */
	@Override
	protected Long updateKeyAfterInsert(BootRecord entity, long rowId) {
		// id is the key field, so the assigned row id is written there.
		entity.id = rowId;
		return rowId;
	}
	
	/** @inheritdoc */
	@Override
	public Long getKey(BootRecord entity) {
		// A null entity yields a null key rather than an exception.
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
