/*
 * Stores SystemInfo records (CPU, memory and battery usage figures, total and idle CPU times and a
 * timestamp) as rows of the system_info table, keyed by an auto-assigned _id. bindValues writes
 * the seven fields into parameters 1 to 7 and leaves any null field unbound, so its column is
 * NULL. Both readEntity methods read offsets 0 to 6 back, with null for NULL columns. Because _id
 * is INTEGER PRIMARY KEY, it is the SQLite rowid, so updateKeyAfterInsert can copy the insert's
 * rowId straight into the entity.
 */
package cn.vallelia.taskmaster.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import app.ui.SystemInfo;
import app.ui.AbstractDao;
import app.ui.Property;
import app.ui.DaoConfig;

/**
 * DAO for table "system_info".
 */
public class SystemInfoDao extends AbstractDao<SystemInfo, Long> {

    public static final String TABLENAME = "system_info";

    /**
     * Properties of the stored entity, usable for referencing column names.
     */
    public static class Properties {
        /**
         * The key column is named _id, the row-id column name Android's CursorAdapter requires,
         * unlike the upper-case names of the other columns.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Cpuusage = new Property(1, Integer.class, "cpuusage", false, "CPUUSAGE");
        public final static Property Memusage = new Property(2, Integer.class, "memusage", false, "MEMUSAGE");
        public final static Property BatteryUsage = new Property(3, Integer.class, "batteryUsage", false, "BATTERY_USAGE");
        public final static Property TotalCpuTime = new Property(4, Long.class, "totalCpuTime", false, "TOTAL_CPU_TIME");
        public final static Property IdleCpuTime = new Property(5, Long.class, "idleCpuTime", false, "IDLE_CPU_TIME");
        public final static Property TimeStamp = new Property(6, Long.class, "timeStamp", false, "TIME_STAMP");
    };


    public SystemInfoDao(DaoConfig config) {
        super(config);
    }
    
    public SystemInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // With AUTOINCREMENT, SQLite does not reuse an _id, even after the row with the largest id
        // is deleted. Without it, a new row could get that freed id.
        db.execSQL("CREATE TABLE " + constraint + "'system_info' (" +
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'CPUUSAGE' INTEGER," + // 1: cpuusage
                "'MEMUSAGE' INTEGER," + // 2: memusage
                "'BATTERY_USAGE' INTEGER," + // 3: batteryUsage
                "'TOTAL_CPU_TIME' INTEGER," + // 4: totalCpuTime
                "'IDLE_CPU_TIME' INTEGER," + // 5: idleCpuTime
                "'TIME_STAMP' INTEGER);"); // 6: timeStamp
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'system_info'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, SystemInfo entity) {
        stmt.clearBindings();
 
        // A null id leaves _id unbound, so SQLite assigns the id. A set id forces
        // that id, and a duplicate fails the insert.
        Long id = entity.id;
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // The entity fields cpuUsage and memUsage map to the columns CPUUSAGE and MEMUSAGE, and
        // each Integer is widened to long for bindLong.
        Integer cpuusage = entity.cpuUsage;
        if (cpuusage != null) {
            stmt.bindLong(2, cpuusage);
        }
 
        Integer memusage = entity.memUsage;
        if (memusage != null) {
            stmt.bindLong(3, memusage);
        }
 
        Integer batteryUsage = entity.batteryUsage;
        if (batteryUsage != null) {
            stmt.bindLong(4, batteryUsage);
        }
 
        // The CPU times and the timestamp are Long and go through bindLong unchanged. A null
        // leaves its parameter unbound.
        Long totalCpuTime = entity.totalCpuTime;
        if (totalCpuTime != null) {
            stmt.bindLong(5, totalCpuTime);
        }
 
        Long idleCpuTime = entity.idleCpuTime;
        if (idleCpuTime != null) {
            stmt.bindLong(6, idleCpuTime);
        }
 
        Long timeStamp = entity.timeStamp;
        if (timeStamp != null) {
            stmt.bindLong(7, timeStamp);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column 0 relative to offset. With offset 2, for example, _id is read from
        // cursor column 2 and TIME_STAMP from column 8.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public SystemInfo readEntity(Cursor cursor, int offset) {
        // Usage values are read with getInt, and the CPU times and timestamp with getLong,
        // matching the Integer and Long property types.
        SystemInfo entity = new SystemInfo(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // cpuusage
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // memusage
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // batteryUsage
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // totalCpuTime
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // idleCpuTime
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6) // timeStamp
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, SystemInfo entity, int offset) {
        // Refills an existing entity in place. Every field is overwritten, so a NULL column clears
        // a value the entity held before.
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.cpuUsage = cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1);
        entity.memUsage = cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2);
        entity.batteryUsage = cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3);
        entity.totalCpuTime = cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4);
        entity.idleCpuTime = cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5);
        entity.timeStamp = cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6);
     }
    
    @Override
    protected Long updateKeyAfterInsert(SystemInfo entity, long rowId) {
        // Since _id is the rowid, rowId is the row's key. An insert with a null id that SQLite
        // numbers 42 sets entity.id to 42 and returns 42.
        entity.id = rowId;
        return rowId;
    }
    
    @Override
    public Long getKey(SystemInfo entity) {
        if(entity != null) {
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
