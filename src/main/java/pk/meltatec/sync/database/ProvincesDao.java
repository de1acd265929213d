/*
 * Maps Provinces to the PROVINCES SQLite table through greenDAO's AbstractDao with a Long key. The
 * six columns keep one order everywhere: Property ordinal, CREATE TABLE position, bind index
 * ordinal plus one, and cursor column offset plus ordinal. An insert leaves an id of -1 unbound so
 * SQLite assigns a rowid, which updateKeyAfterInsert copies back into the entity.
 */
package pk.meltatec.sync.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class ProvincesDao extends AbstractDao<Provinces, Long> {
    public static final String TABLENAME = "PROVINCES";


    /**
     * Arguments are ordinal, Java type, field name, primary-key flag and column name; order_by is
     * the only numeric non-key column.
     */
    public static class Properties {
        public static final Property _id = new Property(0, Long.class, "_id", true, "_ID");
        public static final Property Name = new Property(1, String.class, "name", false, "NAME");
        public static final Property Name_ar = new Property(2, String.class, "name_ar", false, "NAME_AR");
        public static final Property Name_ur = new Property(3, String.class, "name_ur", false, "NAME_UR");
        public static final Property Country_id = new Property(4, String.class, "country_id", false, "COUNTRY_ID");
        public static final Property Order_by = new Property(5, Integer.class, "order_by", false, "ORDER_BY");
    }


    public ProvincesDao(DaoConfig config) {
        super(config);
    }

    public ProvincesDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // ORDER_BY is INTEGER while the other non-key columns are TEXT; _ID as INTEGER PRIMARY KEY
        // is the SQLite rowid.
        db.execSQL("CREATE TABLE " + constraint + "\"PROVINCES\" (" +
                "\"_ID\" INTEGER PRIMARY KEY ," + // 0: _id
                "\"NAME\" TEXT," + // 1: name
                "\"NAME_AR\" TEXT," + // 2: name_ar
                "\"NAME_UR\" TEXT," + // 3: name_ur
                "\"COUNTRY_ID\" TEXT," + // 4: country_id
                "\"ORDER_BY\" INTEGER);"); // 5: order_by
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PROVINCES\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Provinces provinces) {
        // Unbound slots stay NULL after clearing, which is how the id is left for SQLite to fill.
        stmt.clearBindings();

        Long _id = provinces.get_id();
        // -1 is what get_id returns for a null id; skipping it lets SQLite pick the key, while any
        // other value, even 0, is bound as given.
        if (_id != null && _id != -1) {
            stmt.bindLong(1, _id);
        }

        // getName and the other text getters return "" for null, so these branches always bind and
        // a missing name is stored as empty text.
        String name = provinces.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String name_ar = provinces.getName_ar();
        if (name_ar != null) {
            stmt.bindString(3, name_ar);
        }

        String name_ur = provinces.getName_ur();
        if (name_ur != null) {
            stmt.bindString(4, name_ur);
        }

        String country_id = provinces.getCountry_id();
        if (country_id != null) {
            stmt.bindString(5, country_id);
        }

        // getOrder_by gives 0 for null, so an unset order is stored as 0; the Integer widens to
        // long for bindLong.
        Integer order_by = provinces.getOrder_by();
        if (order_by != null) {
            stmt.bindLong(6, order_by);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL key column yields null here, unlike the entity getter's -1.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public Provinces readEntity(Cursor cursor, int offset) {
        // Columns are read relative to offset, so the same code works when the province columns
        // start past position 0.
        Provinces entity = new Provinces(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name_ar
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name_ur
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // country_id
                cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5) // order_by
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, Provinces entity, int offset) {
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName_ar(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName_ur(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCountry_id(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        // A NULL order becomes a null field, which getOrder_by then reports as 0.
        entity.setOrder_by(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
    }

    @Override
    protected Long updateKeyAfterInsert(Provinces entity, long rowId) {
        // The rowId is the new key because _ID aliases the SQLite rowid.
        entity.set_id(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Provinces entity) {
        // For a province never saved this returns -1, not null.
        return entity != null ? entity.get_id() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
