/*
 * Maps LocalChainApp objects to the local_chain_app table, where the text PKG column is the
 * table's primary key but the DAO's key is the numeric id held in the ID column. createTable and
 * dropTable manage the table. bindValues writes id, package name, group, sequence and type into
 * parameters 1 to 5, and the two readEntity methods read them back from cursor offsets 0 to 4.
 * readKey, getKey and updateKeyAfterInsert all work on id.
 */
package cn.vallelia.taskmaster.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import app.ui.LocalChainApp;
import app.ui.AbstractDao;
import app.ui.Property;
import app.ui.DaoConfig;

/**
 * DAO for table "local_chain_app".
 */
public class LocalChainAppDao extends AbstractDao<LocalChainApp, Long> {

    public static final String TABLENAME = "local_chain_app";

    /**
     * Properties of the stored entity, usable for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Pkg = new Property(1, String.class, "pkg", false, "PKG");
        /**
         * GROUP is an SQL keyword, and it works as a column name only because createTable quotes
         * every column name.
         */
        public final static Property Group = new Property(2, Integer.class, "group", false, "GROUP");
        public final static Property Sequence = new Property(3, Integer.class, "sequence", false, "SEQUENCE");
        public final static Property Type = new Property(4, Integer.class, "type", false, "TYPE");
    };


    public LocalChainAppDao(DaoConfig config) {
        super(config);
    }
    
    public LocalChainAppDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // PKG is a non-integer primary key without NOT NULL, so SQLite alone would accept NULL
        // there; on this side bindValues still rejects a null package name through bindString.
        db.execSQL("CREATE TABLE " + constraint + "'local_chain_app' (" +
                "'ID' INTEGER ," + // 0: id
                "'PKG' TEXT PRIMARY KEY ," + // 1: pkg
                "'GROUP' INTEGER," + // 2: group
                "'SEQUENCE' INTEGER," + // 3: sequence
                "'TYPE' INTEGER);"); // 4: type
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'local_chain_app'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, LocalChainApp entity) {
        stmt.clearBindings();
 
        Long id = entity.id;
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // packageName is bound with no null check, so a null package name makes binding throw
        // IllegalArgumentException.
        stmt.bindString(2, entity.packageName);
 
        // group, sequence and type are optional: a null leaves its parameter unbound after
        // clearBindings, so that column stores NULL.
        Integer group = entity.group;
        if (group != null) {
            stmt.bindLong(3, group);
        }
 
        Integer sequence = entity.sequence;
        if (sequence != null) {
            stmt.bindLong(4, sequence);
        }
 
        Integer type = entity.type;
        if (type != null) {
            stmt.bindLong(5, type);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // id sits in the first column, so it is read at offset + 0, and a NULL ID gives a null
        // key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public LocalChainApp readEntity(Cursor cursor, int offset) {
        LocalChainApp entity = new LocalChainApp(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // pkg
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // group
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // sequence
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4) // type
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, LocalChainApp entity, int offset) {
        // Overwrites every field of the given entity. Nullable columns become null, while PKG is
        // read directly with getString.
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.packageName = cursor.getString(offset + 1);
        entity.group = cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2);
        entity.sequence = cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3);
        entity.type = cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4);
     }
    
    @Override
    protected Long updateKeyAfterInsert(LocalChainApp entity, long rowId) {
        // ID is not declared INTEGER PRIMARY KEY, so it is not the rowid. The ID column keeps
        // whatever was bound, NULL if id was null, and id stays that key.
        return entity.id;
    }
    
    @Override
    public Long getKey(LocalChainApp entity) {
        if(entity != null) {
            // Returns id even though PKG is the table's declared primary key, and an entity whose
            // id is unset yields null.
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
