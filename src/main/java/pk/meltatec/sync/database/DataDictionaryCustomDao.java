/*
 * Maps custom data dictionary entities to and from the DATA_DICTIONARY_CUSTOM table for greenDAO.
 * The table has no primary key; rows are kept distinct only by a unique index over _ID, TYPE and
 * WEB_ID. The DAO's key type is Void, and every key method returns null. The column order is fixed
 * in five places that must stay in step: Properties, createTable, bindValues and both readEntity
 * methods.
 */
package pk.meltatec.sync.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "DATA_DICTIONARY_CUSTOM".
 */
public class DataDictionaryCustomDao extends AbstractDao<DataDictionaryCustom, Void> {

    public static final String TABLENAME = "DATA_DICTIONARY_CUSTOM";

    /**
     * Each ordinal matches the column's position in createTable and its cursor offset, and is one
     * less than its bind index; Web_id, for example, is ordinal 5, bound at index 6 and read at
     * offset + 5.
     */
    public static class Properties {
        public final static Property _id = new Property(0, String.class, "_id", false, "_ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Name_ar = new Property(2, String.class, "name_ar", false, "NAME_AR");
        public final static Property Name_ur = new Property(3, String.class, "name_ur", false, "NAME_UR");
        public final static Property Type = new Property(4, String.class, "type", false, "TYPE");
        public final static Property Web_id = new Property(5, String.class, "web_id", false, "WEB_ID");
        public final static Property Order_by = new Property(6, Integer.class, "order_by", false, "ORDER_BY");
    };


    public DataDictionaryCustomDao(DaoConfig config) {
        super(config);
    }
    
    public DataDictionaryCustomDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, both the table and the unique index get IF NOT EXISTS, so a
        // repeated call leaves an existing schema in place; with false, a second call fails on the
        // existing table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // A second row with the same _ID, TYPE and WEB_ID triple violates the unique index created
        // right after this table, so SQLite rejects that insert.
        db.execSQL("CREATE TABLE " + constraint + "\"DATA_DICTIONARY_CUSTOM\" (" +
                "\"_ID\" TEXT," + // 0: _id
                "\"NAME\" TEXT," + // 1: name
                "\"NAME_AR\" TEXT," + // 2: name_ar
                "\"NAME_UR\" TEXT," + // 3: name_ur
                "\"TYPE\" TEXT," + // 4: type
                "\"WEB_ID\" TEXT," + // 5: web_id
                "\"ORDER_BY\" INTEGER);"); // 6: order_by
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_DATA_DICTIONARY_CUSTOM__ID_TYPE_WEB_ID ON DATA_DICTIONARY_CUSTOM" +
                " (\"_ID\",\"TYPE\",\"WEB_ID\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DATA_DICTIONARY_CUSTOM\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DataDictionaryCustom entity) {
        // Clearing first keeps values bound for a previous entity on the reused statement from
        // carrying over to this one.
        stmt.clearBindings();
 
        // The entity getters never return null, so every column is bound, and an unset field is
        // stored as "" or 0 rather than NULL.
        String _id = entity.get_id();
        if (_id != null) {
            stmt.bindString(1, _id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String name_ar = entity.getName_ar();
        if (name_ar != null) {
            stmt.bindString(3, name_ar);
        }
 
        String name_ur = entity.getName_ur();
        if (name_ur != null) {
            stmt.bindString(4, name_ur);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(5, type);
        }
 
        String web_id = entity.getWeb_id();
        if (web_id != null) {
            stmt.bindString(6, web_id);
        }
 
        Integer order_by = entity.getOrder_by();
        if (order_by != null) {
            stmt.bindLong(7, order_by);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }    

    @Override
    public DataDictionaryCustom readEntity(Cursor cursor, int offset) {
        DataDictionaryCustom entity = new DataDictionaryCustom(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // _id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name_ar
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name_ur
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // type
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // web_id
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6) // order_by
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, DataDictionaryCustom entity, int offset) {
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName_ar(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName_ur(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setWeb_id(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setOrder_by(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
     }
    
    /**
     * With no key property, the rowid from an insert is discarded and nothing is written back to
     * the entity.
     */
    @Override
    protected Void updateKeyAfterInsert(DataDictionaryCustom entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    @Override
    public Void getKey(DataDictionaryCustom entity) {
        return null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    

}
