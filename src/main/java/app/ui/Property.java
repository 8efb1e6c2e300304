/*
 * Holds a column's position, property name and database column name, all fixed at construction.
 */
package app.ui;

/**
 * One column of a DAO table. The ordinal is the column's position in the table.
 */
public class Property {
	public final int ordinal;
	public final String name;
	public final String columnName;

	public Property(int ordinal, Class<?> type, String name, boolean primaryKey, String columnName) {
		this.ordinal = ordinal;
		this.name = name;
		this.columnName = columnName;
	}

}
