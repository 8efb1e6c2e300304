package app.ui;

import android.database.Cursor;

/**
 * A SELECT COUNT(*) query.
 */
public final class CursorQuery<T> extends AbstractQuery<T> {

	private CursorQuery(Dao<T, ?> dao, String sql, String[] args) {
		super(dao, sql, args);
	}

	public static <T2> CursorQuery<T2> create(Dao<T2, ?> dao, String sql, Object[] args) {
		return new CursorQuery<T2>(dao, sql, toArgs(args));
	}

	public long count() {
		Cursor cursor = config.getDatabase().rawQuery(sql, args);
		try {
			return cursor.moveToFirst() ? cursor.getLong(0) : 0;
		} finally {
			cursor.close();
		}
	}

}
