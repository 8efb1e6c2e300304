package app.ui;

/**
 * Common base of the DaoSession classes of the main and the battery database.
 */
public abstract class AbstractDaoSession {
}
