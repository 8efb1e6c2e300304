/*
 * Exposes a DAO's table name, properties, statements and config, plus the cursor readers that
 * query classes call to turn rows into entities.
 */
package app.ui;

import android.database.Cursor;

import java.util.List;

/**
 * The side of a DAO that queries use.
 */
public interface Dao<T, K> {

	Property[] getProperties();

	Statements getStatements();

	String getTablename();

	DaoConfig getConfig();

	/** Reads every row, then closes the cursor. */
	List<T> readList(Cursor cursor);

	/** Reads the first row or returns null, then closes the cursor. */
	T readOne(Cursor cursor);

	T readEntity(Cursor cursor, int offset);

}
