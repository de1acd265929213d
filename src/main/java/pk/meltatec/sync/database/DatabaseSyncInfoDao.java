/*
 * Stores sync-info entities in DATABASE_SYNC_INFO, a two-column table keyed by a Long _ID. New
 * rows get their key from SQLite. After each insert the DAO writes that rowid back into the
 * entity, so later updates and deletes address the same row.
 */
package pk.meltatec.sync.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "DATABASE_SYNC_INFO".
 */
public class DatabaseSyncInfoDao extends AbstractDao<DatabaseSyncInfo, Long> {

    public static final String TABLENAME = "DATABASE_SYNC_INFO";

    public static class Properties {
        public final static Property _id = new Property(0, Long.class, "_id", true, "_ID");
        public final static Property Last_sync_time = new Property(1, String.class, "last_sync_time", false, "LAST_SYNC_TIME");
    };


    public DatabaseSyncInfoDao(DaoConfig config) {
        super(config);
    }
    
    public DatabaseSyncInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // INTEGER PRIMARY KEY makes _ID the table's rowid, so an insert that leaves it unbound
        // receives the next rowid from SQLite.
        db.execSQL("CREATE TABLE " + constraint + "\"DATABASE_SYNC_INFO\" (" +
                "\"_ID\" INTEGER PRIMARY KEY ," + // 0: _id
                "\"LAST_SYNC_TIME\" TEXT);"); // 1: last_sync_time
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DATABASE_SYNC_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DatabaseSyncInfo entity) {
        stmt.clearBindings();
 
        // get_id never returns null; an id that was never set comes back as -1. That value is
        // left unbound so that SQLite picks the rowid for a new entity.
        Long _id = entity.get_id();
        if (_id != null && _id.longValue() != -1L) {
            stmt.bindLong(1, _id);
        }
 
        // getLast_sync_time never returns null, so an unset time is stored as "".
        String last_sync_time = entity.getLast_sync_time();
        if (last_sync_time != null) {
            stmt.bindString(2, last_sync_time);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL key column yields a null key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public DatabaseSyncInfo readEntity(Cursor cursor, int offset) {
        DatabaseSyncInfo entity = new DatabaseSyncInfo(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // last_sync_time
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, DatabaseSyncInfo entity, int offset) {
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLast_sync_time(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    /**
     * Copies the rowid SQLite assigned into the entity and returns it as the key; inserting into
     * an empty table gives rowid 1, so get_id then returns 1 instead of -1.
     */
    @Override
    protected Long updateKeyAfterInsert(DatabaseSyncInfo entity, long rowId) {
        entity.set_id(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(DatabaseSyncInfo entity) {
        return entity != null ? entity.get_id(): null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    

}
