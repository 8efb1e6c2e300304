/*
 * Unchecked, so callers of the query code need not declare or catch it.
 */
package app.ui;

/**
 * Thrown by the DAO engine for a query that cannot be built or run.
 */
public class QueryException extends RuntimeException {

	public QueryException(String message) {
		super(message);
	}

}
