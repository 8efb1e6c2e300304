/*
 * Runs a count query on the DAO's database and returns the first column of the first row as a
 * long.
 */
package app.ui;

import android.database.Cursor;

/**
 * A SELECT COUNT(*) query.
 */
public final class CountQuery<T> extends AbstractQuery<T> {

	private CountQuery(Dao<T, ?> dao, String sql, String[] args) {
		super(dao, sql, args);
	}

	public static <T2> CountQuery<T2> create(Dao<T2, ?> dao, String sql, Object[] args) {
		return new CountQuery<T2>(dao, sql, toArgs(args));
	}

	public long count() {
		Cursor cursor = config.getDatabase().rawQuery(sql, args);
		try {
			// An empty result gives 0; the finally block closes the cursor whether the read
			// returns or throws.
			return cursor.moveToFirst() ? cursor.getLong(0) : 0;
		} finally {
			cursor.close();
		}
	}

}
