/*
 * Wraps a database cursor so that rows are read into entities by position, on demand, through the
 * Dao. ResultIterator walks those positions and can close the cursor when it runs out. get moves
 * the one shared cursor, so every reader of this result moves it for the others.
 */
package app.ui;

import android.database.Cursor;

import java.util.Iterator;

/**
 * Rows of an open cursor, read into entities only when asked for. Must be closed.
 */
public class QueryResult<T> {
	private final Dao<T, ?> dao;
	private final Cursor cursor;

	public QueryResult(Dao<T, ?> dao, Cursor cursor) {
		this.dao = dao;
		this.cursor = cursor;
	}

	public int size() {
		return cursor.getCount();
	}

	public T get(int index) {
		cursor.moveToPosition(index);
		// Reads the entity starting at column offset 0 of the row just moved to.
		return dao.readEntity(cursor, 0);
	}

	public void close() {
		cursor.close();
	}

	/** Iterates from start; with closeWhenDone the result is closed once no element is left. */
	public static class ResultIterator<T> implements Iterator<T> {
		private final QueryResult<T> list;
		private final boolean closeWhenDone;
		private int index;

		public ResultIterator(QueryResult<T> list, int start, boolean closeWhenDone) {
			this.list = list;
			this.index = start;
			this.closeWhenDone = closeWhenDone;
		}

		@Override
		public boolean hasNext() {
			// Closing happens only inside hasNext, so a loop that stops before reaching the end
			// leaves the cursor open.
			boolean more = index < list.size();
			if (!more && closeWhenDone) {
				list.close();
			}
			return more;
		}

		@Override
		public T next() {
			return list.get(index++);
		}
	}

}
