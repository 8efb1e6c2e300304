/*
 * Collects WHERE conditions for one Dao table and turns them into a compiled select or count query
 * whose SQL and bound arguments are produced together. Property conditions are checked against the
 * table's own properties, and both build methods go through appendWhere, which rewrites the shared
 * args list from the current conditions, so the builder can be built repeatedly without stale
 * arguments.
 */
package app.ui;

import java.util.ArrayList;
import java.util.ListIterator;

/**
 * Crea una query paramertrica in maniera pulita e sicura (in fatto di correttezza sintattica)
 * 
 *
 * @param <T> table
 */
public final class QueryBuilder<T> {

	private final ArrayList args;
	private final Dao<T, ?> table;
	private final ArrayList conditions;
	private final String alias;

	public QueryBuilder(final Dao<T, ?> table) {
		this(table, "T");
	}

	private QueryBuilder(Dao<T, ?> table, String tablePrefix) {
		this.table = table;
		this.alias = tablePrefix;
		args = new ArrayList();
		conditions = new ArrayList();
	}

	/**
	 * 
	 * @param cond first condition
	 * @param conds additional conditions combined with AND
	 * @return this
	 */
	public QueryBuilder<T> where(WhereCondition cond, WhereCondition... conds) {
		// Only the conditions in conds pass through checkProperty; cond is added as given.
		conditions.add(cond);
		for (WhereCondition condition : conds) {
			if (condition instanceof WhereCondition.OnProperty) {
				checkProperty(((WhereCondition.OnProperty) condition).property);
			}
			conditions.add(condition);
		}
		return this;
	}

	/**
	 * The operator is inserted verbatim with no spaces added, so a caller passes " OR " to get "(a
	 * OR b)"; arguments are collected from a before b so they line up with the placeholders in
	 * text order.
	 */
	public WhereCondition.Combined combine(String operator, WhereCondition.OnProperty a, WhereCondition b) {
		StringBuilder builder = new StringBuilder("(");
		ArrayList args = new ArrayList();
		checkCondition(a);
		a.appendTo(builder, alias);
		a.collectArgs(args);
		builder.append(operator);
		checkCondition(b);
		b.appendTo(builder, alias);
		b.collectArgs(args);
		builder.append(')');
		return new WhereCondition.Combined(builder.toString(), args.toArray());
	}

	private void checkCondition(WhereCondition a) {
		if (a instanceof WhereCondition.OnProperty) {
			checkProperty(((WhereCondition.OnProperty) a).property);
		}
	}

	/**
	 * Membership is tested by reference identity against table.getProperties(), and a null table
	 * skips the check entirely.
	 */
	private void checkProperty(Property property) {
		if (table != null) {
			Property[] properties = table.getProperties();
			boolean checked = false;
			for (Property p : properties) {
				if (property == p) {
					checked = true;
					break;
				}
			}
			if (!checked) {
				throw new QueryException("Property '" + property.name + "' is not part of " + table);
			}
		}
	}

	public CompiledQuery<T> buildQuery() {
		Statements statements = table.getStatements();
		// The select SQL is built once and cached on the shared Statements object, so later
		// builders reuse it.
		if (statements.sql == null) {
			statements.sql = ChainAppRepository.buildSelectSql(statements.tablename, "T", statements.columns);
		}
		String sql = statements.sql;
		StringBuilder builder = new StringBuilder(sql);
		appendWhere(builder, alias);
		String sqlWithWhere = builder.toString();
		return CompiledQuery.create(table, sqlWithWhere, args.toArray());
	}

	public CountQuery<T> buildCountQuery() {
		String countBySql = ChainAppRepository.buildCountSql(table.getTablename(), alias);
		StringBuilder builder = new StringBuilder(countBySql);
		appendWhere(builder, alias);
		String sqlWithWhere = builder.toString();
		return CountQuery.create(table, sqlWithWhere, args.toArray());
	}

	private void appendWhere(StringBuilder builder, String alias) {
		// Clearing first keeps args in step with the conditions: conditions c1 and c2 yield "
		// WHERE c1 AND c2" with c1's arguments before c2's, and with no conditions no WHERE is
		// added and args stays empty.
		args.clear();
		if (!conditions.isEmpty()) {
			builder.append(" WHERE ");
			ListIterator iter = conditions.listIterator();
			while (iter.hasNext()) {

				if (iter.hasPrevious()) {
					builder.append(" AND ");
				}
				WhereCondition cond = (WhereCondition) iter.next();
				cond.appendTo(builder, alias);
				cond.collectArgs(args);
			}
		}
	}
}
