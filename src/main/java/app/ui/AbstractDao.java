/*
 * Generic entity-table mapper: subclasses supply column binding, row reading and key handling,
 * while this base turns cursors into entities and runs INSERT OR REPLACE statements built from the
 * config's table name and columns. Reads always pass offset 0 and always close the cursor they are
 * given. Each insert binds the entity, executes, then hands the new row id back through
 * updateKeyAfterInsert so the entity learns its key.
 */
package app.ui;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the generated DAOs: maps entities of one table to and from rows.
 */
public abstract class AbstractDao<T, K> implements Dao<T, K> {
	protected final DaoConfig config;
	protected final SQLiteDatabase db;

	public AbstractDao(DaoConfig config) {
		this.config = config;
		this.db = config.getDatabase();
	}

	public AbstractDao(DaoConfig config, AbstractDaoSession daoSession) {
		this(config);
	}

	protected abstract void bindValues(SQLiteStatement stmt, T entity);

	public abstract K readKey(Cursor cursor, int offset);

	public abstract T readEntity(Cursor cursor, int offset);

	public abstract void readEntity(Cursor cursor, T entity, int offset);

	protected abstract K updateKeyAfterInsert(T entity, long rowId);

	public abstract K getKey(T entity);

	protected abstract boolean isEntityUpdateable();

	@Override
	public Property[] getProperties() {
		return config.properties;
	}

	@Override
	public Statements getStatements() {
		return config.statements;
	}

	@Override
	public String getTablename() {
		return config.tablename;
	}

	@Override
	public DaoConfig getConfig() {
		return config;
	}

	@Override
	public List<T> readList(Cursor cursor) {
		// Capacity comes from the row count; an empty cursor gives an empty list.
		List<T> list = new ArrayList<T>(cursor.getCount());
		try {
			while (cursor.moveToNext()) {
				list.add(readEntity(cursor, 0));
			}
		} finally {
			// Closed even when readEntity throws, so the caller must not use the cursor
			// afterwards.
			cursor.close();
		}
		return list;
	}

	@Override
	public T readOne(Cursor cursor) {
		try {
			// Only the first row is read; an empty cursor yields null.
			return cursor.moveToFirst() ? readEntity(cursor, 0) : null;
		} finally {
			cursor.close();
		}
	}

	public QueryBuilder<T> queryBuilder() {
		return new QueryBuilder<T>(this);
	}

	/** Inserts the entity or replaces the row it conflicts with; returns the row id. */
	public long insertOrReplace(T entity) {
		SQLiteStatement stmt = compileInsertOrReplace();
		try {
			return insert(stmt, entity);
		} finally {
			stmt.close();
		}
	}

	/** Inserts or replaces all entities in one transaction. */
	public void insertOrReplaceInTx(List<T> entities) {
		// One statement is compiled and reused for every entity in the list.
		SQLiteStatement stmt = compileInsertOrReplace();
		db.beginTransaction();
		try {
			for (T entity : entities) {
				insert(stmt, entity);
			}
			// Reached only if every insert succeeded; otherwise endTransaction rolls all rows
			// back, though entities inserted before the failure keep the keys already written into
			// them.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			stmt.close();
		}
	}

	private SQLiteStatement compileInsertOrReplace() {
		return db.compileStatement(ChainAppRepository.buildInsertSql("INSERT OR REPLACE INTO ",
				config.tablename, config.statements.columns));
	}

	private long insert(SQLiteStatement stmt, T entity) {
		bindValues(stmt, entity);
		long rowId = stmt.executeInsert();
		updateKeyAfterInsert(entity, rowId);
		return rowId;
	}

}
