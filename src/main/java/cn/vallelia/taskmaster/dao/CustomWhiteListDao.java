/*
 * Maps NamedFlag objects to rows of the custom white-list table, keyed by package name. bindValues
 * writes an entity's three fields into a statement in column order. readEntity and readKey read
 * them back from a cursor at an offset, and getKey and updateKeyAfterInsert give the package name
 * as the key.
 */
package cn.vallelia.taskmaster.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import app.ui.AbstractDao;
import app.ui.DaoConfig;
import app.ui.NamedFlag;
import app.ui.Property;

/**
 * DAO for table "custom_white_list": the user's choice per package, whiteListed = kept when cleaning.
 */
public class CustomWhiteListDao extends AbstractDao<NamedFlag, String> {

    public static final String TABLENAME = "custom_white_list";

    /**
     * Ordinals 0 to 2 follow the column order in createTable and the offsets read below; only
     * PkgName is marked as the primary key.
     */
    public static class Properties {
        public final static Property Name = new Property(0, String.class, "name", false, "NAME");
        public final static Property PkgName = new Property(1, String.class, "pkgName", true, "PKG_NAME");
        public final static Property IsWhiteListApp = new Property(2, Boolean.class, "isWhiteListApp", false, "IS_WHITE_LIST_APP");
    };


    public CustomWhiteListDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'custom_white_list' (" +
                "'NAME' TEXT NOT NULL ," + // 0: name
                "'PKG_NAME' TEXT PRIMARY KEY NOT NULL ," + // 1: pkgName
                "'IS_WHITE_LIST_APP' INTEGER);"); // 2: isWhiteListApp
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, NamedFlag entity) {
        // Clearing first makes a skipped null bind as NULL rather than keep the previous entity's
        // value.
        stmt.clearBindings();
        stmt.bindString(1, entity.name);

        String pkgName = entity.packageName;
        if (pkgName != null) {
            stmt.bindString(2, pkgName);
        }

        Boolean enabled = entity.whiteListed;
        if (enabled != null) {
            // Stored as 1 or 0. A null flag leaves the column NULL and reads back as null, so the
            // flag has three states.
            stmt.bindLong(3, enabled ? 1L : 0L);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key column sits at offset + 1, after NAME.
        return cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
    }

    @Override
    public NamedFlag readEntity(Cursor cursor, int offset) {
        // NAME is read without a null check because the column is NOT NULL. Any non-zero short
        // reads as true, for example 1 gives true.
        return new NamedFlag(
            cursor.getString(offset + 0), // name
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // pkgName
            cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0 // isWhiteListApp
        );
    }

    @Override
    public void readEntity(Cursor cursor, NamedFlag entity, int offset) {
        entity.name = cursor.getString(offset + 0);
        entity.packageName = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.whiteListed = cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0;
    }

    @Override
    protected String updateKeyAfterInsert(NamedFlag entity, long rowId) {
        // The key is the package name, not the rowid.
        return entity.packageName;
    }

    @Override
    public String getKey(NamedFlag entity) {
        // A null entity yields a null key.
        return entity != null ? entity.packageName : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
