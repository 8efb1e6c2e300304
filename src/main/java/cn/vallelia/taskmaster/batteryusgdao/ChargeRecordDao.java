/*
 * Maps ChargeRecord objects to and from the charge_record table. Each row holds an id, a start and
 * end time, and a start and end level. Writing goes through bindValues and reading through the two
 * readEntity methods. The Properties ordinals, the CREATE TABLE order, the bind positions and the
 * cursor offsets must all stay in step. No column besides ID has a constraint, so every other
 * field may be null.
 */
package cn.vallelia.taskmaster.batteryusgdao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import app.ui.AbstractDao;
import app.ui.DaoConfig;
import app.ui.Property;
import app.ui.ChargeRecord;

/**
 * DAO for table "charge_record".
 */
public class ChargeRecordDao extends AbstractDao<ChargeRecord, Long> {

	/**
	 * The table name used by createTable and dropTable.
	 */
	public static final String TABLENAME = "charge_record";

	/**
	 * Properties of entity ChargeRecord.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	*/
	public static class Properties {
		/**
		 * Each ordinal is both the column index and the readEntity offset, and the bind position
		 * is one higher. For example, End_level is ordinal 4, is read at offset plus 4, and is
		 * bound at position 5.
		 */
		public final static Property Id = new Property(0, Long.class, "id", true, "ID");
		public final static Property From_timestamp = new Property(1, Long.class, "from_timestamp", false, "FROM_TIMESTAMP");
		public final static Property End_timestamp = new Property(2, Long.class, "end_timestamp", false, "END_TIMESTAMP");
		public final static Property Start_level = new Property(3, Integer.class, "start_level", false, "START_LEVEL");
		public final static Property End_level = new Property(4, Integer.class, "end_level", false, "END_LEVEL");
	};


	public ChargeRecordDao(DaoConfig config) {
		super(config);
	}

	public ChargeRecordDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// With true, creating a table that already exists does nothing instead of throwing.
		String constraint = ifNotExists? "IF NOT EXISTS ": "";
		// Five columns, with only ID constrained, as an AUTOINCREMENT primary key. Nothing in the
		// schema ties the end values to the start values.
		db.execSQL("CREATE TABLE " + constraint + "'charge_record' (" + //
				"'ID' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
				"'FROM_TIMESTAMP' INTEGER," + // 1: from_timestamp
				"'END_TIMESTAMP' INTEGER," + // 2: end_timestamp
				"'START_LEVEL' INTEGER," + // 3: start_level
				"'END_LEVEL' INTEGER);");
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'charge_record'";
		db.execSQL(sql);
	}

	/** @inheritdoc */
	@Override
	protected void bindValues(SQLiteStatement stmt, ChargeRecord entity) {
		// Clears the old bindings so that each null field below is stored as NULL instead of a
		// leftover value.
		stmt.clearBindings();
 
		// A null id is not bound, which lets SQLite assign the key on insert.
		Long id = entity.id;
		if (id != null) {
			stmt.bindLong(1, id);
		}
 
		Long from_timestamp = entity.fromTimestamp;
		if (from_timestamp != null) {
			stmt.bindLong(2, from_timestamp);
		}
 
		Long end_timestamp = entity.endTimestamp;
		if (end_timestamp != null) {
			stmt.bindLong(3, end_timestamp);
		}
 
		// The levels are Integer fields but are bound as longs. bindLong widens the value without
		// any loss.
		Integer start_level = entity.startLevel;
		if (start_level != null) {
			stmt.bindLong(4, start_level);
		}
 
		Integer end_level = entity.endLevel;
		if (end_level != null) {
			stmt.bindLong(5, end_level);
		}
	}

	/** @inheritdoc */
	@Override
	public Long readKey(Cursor cursor, int offset) {
		// The key sits at the start of the entity's columns in the cursor.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}    

	/** @inheritdoc */
	@Override
	public ChargeRecord readEntity(Cursor cursor, int offset) {
		// Reads five columns that start at offset, turning each SQL NULL into a Java null. With an
		// offset of 0, start_level comes from column 3 and end_level from column 4.
		ChargeRecord entity = new ChargeRecord( //
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
				cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // from_timestamp
				cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // end_timestamp
				cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // start_level
				cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4) // end_level
		);
		return entity;
	}
	 
	/** @inheritdoc */
	@Override
	public void readEntity(Cursor cursor, ChargeRecord entity, int offset) {
		// Overwrites every field of an existing object, in the same order as the constructor
		// version.
		entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
		entity.fromTimestamp = cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1);
		entity.endTimestamp = cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2);
		entity.startLevel = cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3);
		entity.endLevel = cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4);
	}
	
	/** @inheritdoc */
	@Override
	protected Long updateKeyAfterInsert(ChargeRecord entity, long rowId) {
		// Stores the new row id in the entity, so the object now matches its row.
		entity.id = rowId;
		return rowId;
	}
	
	/** @inheritdoc */
	@Override
	public Long getKey(ChargeRecord entity) {
		// A null entity returns null instead of throwing.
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
