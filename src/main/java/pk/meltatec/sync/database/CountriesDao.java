/*
 * Converts Countries objects to and from rows of the COUNTRIES table for greenDAO: bindValues
 * fills the statement for an insert or update, the two readEntity methods build or refill an
 * object from a cursor, and updateKeyAfterInsert stores the row id SQLite assigns. The nine
 * columns keep one order throughout: Properties ordinals, createTable, cursor offsets, and bind
 * positions, which are one higher because SQLite binds from 1. A column added in one place must be
 * added in all of them.
 */
package pk.meltatec.sync.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Maps Countries rows to the COUNTRIES table, keyed by the Long _id column.
 */
public class CountriesDao extends AbstractDao<Countries, Long> {

    public static final String TABLENAME = "COUNTRIES";

    /**
     * The ordinal is the column's cursor offset; only _id is flagged as the primary key.
     */
    public static class Properties {
        public static final Property _id = new Property(0, Long.class, "_id", true, "_ID");
        public static final Property Name = new Property(1, String.class, "name", false, "NAME");
        public static final Property Name_ar = new Property(2, String.class, "name_ar", false, "NAME_AR");
        public static final Property Name_ur = new Property(3, String.class, "name_ur", false, "NAME_UR");
        public static final Property Nationality = new Property(4, String.class, "nationality", false, "NATIONALITY");
        public static final Property Nationality_ar = new Property(5, String.class, "nationality_ar", false, "NATIONALITY_AR");
        public static final Property Nationality_ur = new Property(6, String.class, "nationality_ur", false, "NATIONALITY_UR");
        public static final Property Country_code = new Property(7, String.class, "country_code", false, "COUNTRY_CODE");
        public static final Property Cities_count = new Property(8, Integer.class, "cities_count", false, "CITIES_COUNT");
    }

    public CountriesDao(DaoConfig config) {
        super(config);
    }

    public CountriesDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _ID as INTEGER PRIMARY KEY is SQLite's row id, so inserting NULL there makes SQLite
        // choose the id.
        db.execSQL("CREATE TABLE " + constraint + "\"COUNTRIES\" (" +
                "\"_ID\" INTEGER PRIMARY KEY ," + // 0: _id
                "\"NAME\" TEXT," + // 1: name
                "\"NAME_AR\" TEXT," + // 2: name_ar
                "\"NAME_UR\" TEXT," + // 3: name_ur
                "\"NATIONALITY\" TEXT," + // 4: nationality
                "\"NATIONALITY_AR\" TEXT," + // 5: nationality_ar
                "\"NATIONALITY_UR\" TEXT," + // 6: nationality_ur
                "\"COUNTRY_CODE\" TEXT," + // 7: country_code
                "\"CITIES_COUNT\" INTEGER);"); // 8: cities_count
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COUNTRIES\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Countries entity) {
        // Clears bindings left from the last row, so an unbound id goes in as NULL instead of the
        // previous country's id.
        stmt.clearBindings();
        Long _id = entity.get_id();
        // get_id reports a missing id as -1 and never as null, so -1 is the case that skips
        // binding; for an entity with no id this lets SQLite assign one.
        if (_id != null && _id != -1) {
            stmt.bindLong(1, _id);
        }
        // Getters substitute empty strings for null text and 0 for a null count, so these columns
        // are stored as '' or 0, never as NULL.
        stmt.bindString(2, entity.getName());
        stmt.bindString(3, entity.getName_ar());
        stmt.bindString(4, entity.getName_ur());
        stmt.bindString(5, entity.getNationality());
        stmt.bindString(6, entity.getNationality_ar());
        stmt.bindString(7, entity.getNationality_ur());
        stmt.bindString(8, entity.getCountry_code());
        stmt.bindLong(9, entity.getCities_count());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Countries readEntity(Cursor cursor, int offset) {
        // Each NULL cell becomes a null field, which the getters then report as -1, 0 or an empty
        // string.
        return new Countries(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name_ar
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name_ur
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // nationality
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // nationality_ar
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // nationality_ur
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // country_code
                cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8) // cities_count
        );
    }

    @Override
    public void readEntity(Cursor cursor, Countries entity, int offset) {
        // Overwrites every field of the existing object, nulls included, so nothing from its
        // earlier state survives.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName_ar(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName_ur(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setNationality(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setNationality_ar(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setNationality_ur(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCountry_code(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCities_count(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
    }

    @Override
    protected Long updateKeyAfterInsert(Countries entity, long rowId) {
        // Example: a country saved without an id gets rowId 31 from SQLite, and set_id(31) makes
        // later updates and lookups use that key.
        entity.set_id(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Countries entity) {
        if (entity == null) {
            return null;
        }
        // Maps the -1 that get_id gives for a missing id back to null, so greenDAO sees an entity
        // without a key; CitiesDao.getKey returns the -1 itself.
        Long _id = entity.get_id();
        return _id != null && _id != -1 ? _id : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
