package cn.vallelia.taskmaster.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import app.ui.NamedPair;
import app.ui.AbstractDao;
import app.ui.Property;
import app.ui.DaoConfig;

/**
 * DAO for table "invisble_app_list".
 */
public class InvisbleAppListDao extends AbstractDao<NamedPair, String> {

    public static final String TABLENAME = "invisble_app_list";

    /**
     * Properties of the stored entity, usable for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals follow the createTable column order: statement index is ordinal + 1, cursor
         * column is offset + ordinal.
         */
        public final static Property Name = new Property(0, String.class, "name", false, "NAME");
        public final static Property PkgName = new Property(1, String.class, "pkgName", true, "PKG_NAME");
    };


    public InvisbleAppListDao(DaoConfig config) {
        super(config);
    }
    
    public InvisbleAppListDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // With ifNotExists false, creating the table when it already exists throws.
        db.execSQL("CREATE TABLE " + constraint + "'invisble_app_list' (" +
                "'NAME' TEXT NOT NULL ," + // 0: name
                "'PKG_NAME' TEXT PRIMARY KEY NOT NULL );"); // 1: pkgName
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'invisble_app_list'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, NamedPair entity) {
        // Clears the previous entity's bindings so that a null value is written as NULL rather
        // than a stale package name.
        stmt.clearBindings();
        stmt.bindString(1, entity.name);
 
        // packageName holds the PKG_NAME primary key. The column is NOT NULL, so a null value fails on
        // insert.
        String pkgName = entity.packageName;
        if (pkgName != null) {
            stmt.bindString(2, pkgName);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
    }    

    @Override
    public NamedPair readEntity(Cursor cursor, int offset) {
        NamedPair entity = new NamedPair(
            cursor.getString(offset + 0), // name
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // pkgName
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, NamedPair entity, int offset) {
        // Overwrites every field, and sets packageName to null when the column is NULL.
        entity.name = cursor.getString(offset + 0);
        entity.packageName = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
     }
    
    @Override
    protected String updateKeyAfterInsert(NamedPair entity, long rowId) {
        // The key is the package string, so the rowid is ignored.
        return entity.packageName;
    }
    
    @Override
    public String getKey(NamedPair entity) {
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
