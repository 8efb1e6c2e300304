/*
 * appendTo writes SQL text and collectArgs adds the values for its placeholders. Callers must run
 * both over the same conditions in the same order, so each argument lines up with its '?'.
 */
package app.ui;

import java.util.List;

/**
 * A piece of a WHERE clause with its arguments, which are bound as parameters.
 */
public abstract class WhereCondition {

	public abstract void appendTo(StringBuilder builder, String alias);

	public abstract void collectArgs(List args);

	/** A condition on one property; QueryBuilder checks that the property is of its table. */
	public abstract static class OnProperty extends WhereCondition {
		public final Property property;

		protected OnProperty(Property property) {
			this.property = property;
		}
	}

	/**
	 * Writes alias.'COLUMN' followed by op, e.g. "=?" or " BETWEEN ? AND ?". Booleans are bound
	 * as 1/0, the way they are stored.
	 */
	public static class PropertyCondition extends OnProperty {
		private final String op;
		private final Object[] values;

		public PropertyCondition(Property property, String op, Object value) {
			this(property, op, new Object[] {value});
		}

		public PropertyCondition(Property property, String op, Object[] values) {
			super(property);
			this.op = op;
			this.values = values;
		}

		@Override
		public void appendTo(StringBuilder builder, String alias) {
			if (alias != null) {
				// With alias "T", column NAME and op "=?", the output is T.'NAME'=?; a null alias
				// leaves the column unqualified.
				builder.append(alias).append('.');
			}
			builder.append('\'').append(property.columnName).append('\'').append(op);
		}

		@Override
		public void collectArgs(List args) {
			for (Object value : values) {
				if (value instanceof Boolean) {
					// Other values, null included, are added unchanged.
					value = ((Boolean) value) ? 1 : 0;
				}
				args.add(value);
			}
		}
	}

	/** SQL text written as given, with its arguments. */
	public static class Combined extends WhereCondition {
		private final String sql;
		private final Object[] values;

		public Combined(String sql, Object[] values) {
			this.sql = sql;
			this.values = values;
		}

		@Override
		public void appendTo(StringBuilder builder, String alias) {
			// The alias is not applied, so any column in the text must already be qualified as
			// needed.
			builder.append(sql);
		}

		@Override
		public void collectArgs(List args) {
			for (Object value : values) {
				args.add(value);
			}
		}
	}

}
