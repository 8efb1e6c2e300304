/*
 * Base for queries: holds the DAO, its config, the SQL and string arguments, and records the
 * constructing thread as owner.
 */
package app.ui;

/**
 * A query with its SQL and string arguments, owned by the thread that created it.
 */
public abstract class AbstractQuery<T> {
	protected final Dao<T, ?> dao;
	protected final DaoConfig config;
	protected final String sql;
	protected final String[] args;
	protected final Thread ownerThread;

	protected AbstractQuery(Dao<T, ?> dao, String sql, String[] args) {
		this.dao = dao;
		this.config = dao.getConfig();
		this.sql = sql;
		this.args = args;
		this.ownerThread = Thread.currentThread();
	}

	/** Values as strings for binding; null stays null. */
	protected static String[] toArgs(Object[] values) {
		String[] args = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			// Example: {5, null, "a"} becomes {"5", null, "a"}; nulls are kept rather than turned
			// into the text "null".
			args[i] = values[i] != null ? values[i].toString() : null;
		}
		return args;
	}

}
