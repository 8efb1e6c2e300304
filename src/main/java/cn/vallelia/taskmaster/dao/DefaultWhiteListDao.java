/*
 * Maps DefaultWhiteListApp objects to rows of the default_white_list table, keyed by the text
 * package-name column. createTable and dropTable build or remove the table. bindValues writes an
 * entity's fields into a statement in column order, and the two readEntity methods rebuild or
 * refill an entity from a cursor row. Positions are shared: a property with ordinal n is read at
 * cursor offset + n and bound at parameter n + 1, so these must change together.
 */
package cn.vallelia.taskmaster.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import app.ui.DefaultWhiteListApp;
import app.ui.AbstractDao;
import app.ui.Property;
import app.ui.DaoConfig;

/**
 * DAO for table "default_white_list".
 */
public class DefaultWhiteListDao extends AbstractDao<DefaultWhiteListApp, String> {

    public static final String TABLENAME = "default_white_list";

    /**
     * Properties of the stored entity, usable for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinals here follow the column order in createTable, and PkgName carries the true
         * flag as the key column.
         */
        public final static Property Name = new Property(0, String.class, "name", false, "NAME");
        public final static Property PkgName = new Property(1, String.class, "pkgName", true, "PKG_NAME");
        public final static Property Type = new Property(2, Integer.class, "type", false, "TYPE");
    };


    public DefaultWhiteListDao(DaoConfig config) {
        super(config);
    }
    
    public DefaultWhiteListDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'default_white_list' (" +
                "'NAME' TEXT NOT NULL ," + // 0: name
                "'PKG_NAME' TEXT PRIMARY KEY NOT NULL ," + // 1: pkgName
                "'TYPE' INTEGER);"); // 2: type
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'default_white_list'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DefaultWhiteListApp entity) {
        stmt.clearBindings();
        // NAME is NOT NULL and is bound with no null check, so a null name makes bindString throw
        // IllegalArgumentException while binding, before SQLite sees the row.
        stmt.bindString(1, entity.name);
 
        String pkgName = entity.packageName;
        if (pkgName != null) {
            stmt.bindString(2, pkgName);
        }
 
        Integer type = entity.type;
        if (type != null) {
            stmt.bindLong(3, type);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the second column, so it is read at offset + 1. With offset 3, for example,
        // the key comes from cursor column 4.
        return cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
    }    

    @Override
    public DefaultWhiteListApp readEntity(Cursor cursor, int offset) {
        DefaultWhiteListApp entity = new DefaultWhiteListApp(
            cursor.getString(offset + 0), // name
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // pkgName
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2) // type
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, DefaultWhiteListApp entity, int offset) {
        // Refills an existing entity and overwrites all three fields, so a NULL PKG_NAME or TYPE
        // column sets the field to null.
        entity.name = cursor.getString(offset + 0);
        entity.packageName = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.type = cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2);
     }
    
    @Override
    protected String updateKeyAfterInsert(DefaultWhiteListApp entity, long rowId) {
        // The text key is already on the entity, so the rowId from the insert is not used.
        return entity.packageName;
    }
    
    @Override
    public String getKey(DefaultWhiteListApp entity) {
        if(entity != null) {
            return entity.packageName;
        } else {
            return null;
        }
    }

    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
