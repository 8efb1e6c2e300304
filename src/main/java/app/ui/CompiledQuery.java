package app.ui;

import android.database.Cursor;

import java.util.List;

/**
 * Query over a DAO table; it may only be used from its owner thread.
 * 
 * @param <T> entity type
 */
public final class CompiledQuery<T> extends AbstractQuery<T> {

	private final QueryData<T> queryData;
	private final int offset;
	private final int limit;

	public static <T2> CompiledQuery<T2> create(Dao<T2, ?> dao, final String sql, final Object[] params) {
		// The instance returned is already bound to the calling thread, and the cast holds because
		// QueryData.build() always creates a CompiledQuery.
		return (CompiledQuery<T2>) new QueryData<T2>(dao, sql, toArgs(params)).forCurrentThread();
	}

	private CompiledQuery(QueryData<T> queryData, Dao<T, ?> dao, String sql, String[] args, int offset, int limit) {
		super(dao, sql, args);
		this.queryData = queryData;
		this.offset = offset;
		this.limit = limit;
	}

	public List<T> list() {
		// Each read method rejects any thread but the owner, so another thread must get its own
		// instance through forCurrentThread.
		if (Thread.currentThread() != ownerThread) {
			throw new QueryException("Method may be called only in owner thread, use forCurrentThread to get an instance for this thread");
		}
		Cursor cursor = config.getDatabase().rawQuery(sql, args);
		return dao.readList(cursor);
	}
	

	/**
	 * Runs the query and wraps the open cursor in a QueryResult.
	 */
	public QueryResult<T> cursor() {
		if (Thread.currentThread() != ownerThread) {
			throw new QueryException("Method may be called only in owner thread, use forCurrentThread to get an instance for this thread");
		}
		final Cursor cursor = config.getDatabase().rawQuery(sql, args);
		// The cursor is handed over unread and still open, inside the QueryResult.
		return new QueryResult<T>(dao, cursor);
	}
	
	public T first() {
		if (Thread.currentThread() != ownerThread) {
			throw new QueryException("Method may be called only in owner thread, use forCurrentThread to get an instance for this thread");
		}
		final Cursor cursor = config.getDatabase().rawQuery(sql, args);
		return dao.readOne(cursor);
	}

	static final class QueryData<T2> extends AbstractQueryData {
		private final int maxRows;
		private final int minRows;

		QueryData(Dao table, String sql, String[] parameters) {
			super(table, sql, parameters);
			minRows = -1;
			maxRows = -1;
		}

		@SuppressWarnings({ "unchecked", "rawtypes" })
		@Override
		protected AbstractQuery build() {
			// Cloning args gives each per-thread query its own array, so changing one query's
			// arguments leaves the others unchanged. Offset and limit are always -1 here.
			return new CompiledQuery(this, dao, sql, args.clone(), -1, -1);
		}
	}

}
