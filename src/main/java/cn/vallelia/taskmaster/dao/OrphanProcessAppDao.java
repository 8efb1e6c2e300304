/*
 * Maps OrphanProcessApp objects to the orphan_process_app table, storing an id, a package name in
 * the table's primary-key column, an orphan text value and a uid. bindValues fills parameters 1 to
 * 4 from the entity, and the readEntity methods read offsets 0 to 3 back, either into a new object
 * or over an existing one. The DAO's key is the Long id, and after an insert updateKeyAfterInsert
 * copies the returned rowId into the entity.
 */
package cn.vallelia.taskmaster.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import app.ui.OrphanProcessApp;
import app.ui.AbstractDao;
import app.ui.Property;
import app.ui.DaoConfig;

/**
 * DAO for table "orphan_process_app".
 */
public class OrphanProcessAppDao extends AbstractDao<OrphanProcessApp, Long> {

    public static final String TABLENAME = "orphan_process_app";

    /**
     * Properties of the stored entity, usable for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Pkg = new Property(1, String.class, "pkg", false, "PKG");
        public final static Property Orphan = new Property(2, String.class, "orphan", false, "ORPHAN");
        /**
         * The U_ID column maps to the entity field uid, spelled differently from the property name
         * uId.
         */
        public final static Property UId = new Property(3, Integer.class, "uId", false, "U_ID");
    };


    public OrphanProcessAppDao(DaoConfig config) {
        super(config);
    }
    
    public OrphanProcessAppDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'orphan_process_app' (" +
                "'ID' INTEGER ," + // 0: id
                "'PKG' TEXT PRIMARY KEY ," + // 1: pkg
                "'ORPHAN' TEXT ," + // 2: orphan
                "'U_ID' INTEGER);"); // 3: uId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'orphan_process_app'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, OrphanProcessApp entity) {
        stmt.clearBindings();
 
        // A null id leaves ID unbound, so the row stores NULL there.
        Long id = entity.id;
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // packageName is bound with no null check, so a null value throws IllegalArgumentException
        // while binding.
        stmt.bindString(2, entity.packageName);
 
        // orphan and uid are optional. When null, their parameters stay unbound and the columns
        // store NULL.
        String orphan = entity.orphan;
        if (orphan != null) {
            stmt.bindString(3, orphan);
        }
 
        Integer uId = entity.uid;
        if (uId != null) {
            stmt.bindLong(4, uId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the id from the first column and returns null when ID is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public OrphanProcessApp readEntity(Cursor cursor, int offset) {
        OrphanProcessApp entity = new OrphanProcessApp(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // pkg
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // orphan
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3) // uId
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, OrphanProcessApp entity, int offset) {
        // Overwrites all four fields of the given entity. ID, ORPHAN and U_ID become null when
        // NULL, and PKG is read directly.
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.packageName = cursor.getString(offset + 1);
        entity.orphan = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.uid = cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3);
     }
    
    @Override
    protected Long updateKeyAfterInsert(OrphanProcessApp entity, long rowId) {
        // Writes the insert's rowId into entity.id and returns it as the key. For example, an
        // insert returning rowId 7 leaves entity.id at 7 and gives key 7.
        entity.id = rowId;
        return rowId;
    }
    
    @Override
    public Long getKey(OrphanProcessApp entity) {
        if(entity != null) {
            // A null entity and an entity whose id is unset both give a null key.
            return entity.id;
        } else {
            return null;
        }
    }

    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
