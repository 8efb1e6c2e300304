/*
 * Holds a table name and its column names, fixed, plus a mutable SQL string shared by the queries
 * built for that table.
 */
package app.ui;

/**
 * SQL shared by all queries of one table. sql caches the SELECT that QueryBuilder builds.
 */
public class Statements {
	public String sql;
	public final String tablename;
	public final String[] columns;

	public Statements(String tablename, String[] columns) {
		this.tablename = tablename;
		this.columns = columns;
	}

}
