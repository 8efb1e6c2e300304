/*
 * Reads a DAO class's table metadata by reflection once, on construction: the public static
 * TABLENAME string, the static Property fields of the nested Properties class placed by ordinal,
 * and from their column names the table's Statements. Reflection failures are rethrown as
 * QueryException.
 */
package app.ui;

import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;

/**
 * What a DAO needs about its table: the database, TABLENAME and the instances held in the DAO's
 * nested Properties class, in ordinal order.
 */
public final class DaoConfig {
	private final SQLiteDatabase db;
	final String tablename;
	final Property[] properties;
	final Statements statements;

	public DaoConfig(SQLiteDatabase db, Class<? extends AbstractDao<?, ?>> daoClass) {
		this.db = db;
		try {
			tablename = (String) daoClass.getField("TABLENAME").get(null);
			Field[] fields = Class.forName(daoClass.getName() + "$Properties").getDeclaredFields();
			// Two passes over the same fields: the first sizes the array from the Property count,
			// the second stores each property at its ordinal, so ordinals must run exactly from 0
			// to count minus 1; for example, three properties need ordinals 0, 1 and 2, and an
			// ordinal of 3 throws inside the try and becomes a QueryException.
			int count = 0;
			for (Field field : fields) {
				if (field.getType() == Property.class) {
					count++;
				}
			}
			properties = new Property[count];
			for (Field field : fields) {
				if (field.getType() == Property.class) {
					Property property = (Property) field.get(null);
					properties[property.ordinal] = property;
				}
			}
		} catch (Exception e) {
			throw new QueryException("Could not read the properties of " + daoClass + ": " + e);
		}
		// Column names are taken in ordinal order, so Statements gets them in the same order as
		// the properties array.
		String[] columns = new String[properties.length];
		for (int i = 0; i < columns.length; i++) {
			columns[i] = properties[i].columnName;
		}
		statements = new Statements(tablename, columns);
	}

	public SQLiteDatabase getDatabase() {
		return db;
	}

}
