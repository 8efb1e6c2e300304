/*
 * Keeps one SQL text and argument set and lazily builds a separate query object for each thread
 * that asks; build runs on the requesting thread.
 */
package app.ui;

/**
 * Builds one query instance per thread from the same SQL and arguments.
 */
public abstract class AbstractQueryData {
	protected final Dao dao;
	protected final String sql;
	protected final String[] args;
	private final ThreadLocal<AbstractQuery> queries = new ThreadLocal<AbstractQuery>();

	protected AbstractQueryData(Dao dao, String sql, String[] args) {
		this.dao = dao;
		this.sql = sql;
		this.args = args;
	}

	protected abstract AbstractQuery build();

	/** The calling thread's query, built on its first request. */
	AbstractQuery forCurrentThread() {
		AbstractQuery query = queries.get();
		if (query == null) {
			query = build();
			queries.set(query);
		}
		return query;
	}

}
