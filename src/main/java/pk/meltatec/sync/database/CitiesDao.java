/*
 * Converts Cities objects to and from rows of the CITIES table for greenDAO: bindValues fills an
 * insert or update statement, the two readEntity methods build or refill an object from a cursor,
 * and updateKeyAfterInsert copies SQLite's new row id back. Column order in Properties,
 * createTable, the cursor offsets and the bind positions (one higher) must stay in step.
 */
package pk.meltatec.sync.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Maps Cities rows to the CITIES table, keyed by the Long _id column.
 */
public class CitiesDao extends AbstractDao<Cities, Long> {

    public static final String TABLENAME = "CITIES";

    /**
     * Each Property pairs an entity field with its column; the ordinal is the cursor offset and
     * the true flag marks the primary key.
     */
    public static class Properties {
        public static final Property _id = new Property(0, Long.class, "_id", true, "_ID");
        public static final Property Name = new Property(1, String.class, "name", false, "NAME");
        public static final Property Name_ar = new Property(2, String.class, "name_ar", false, "NAME_AR");
        public static final Property Name_ur = new Property(3, String.class, "name_ur", false, "NAME_UR");
        public static final Property Country_id = new Property(4, String.class, "country_id", false, "COUNTRY_ID");
    }

    public CitiesDao(DaoConfig config) {
        super(config);
    }

    public CitiesDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // An INTEGER PRIMARY KEY column is SQLite's row id, so an insert that leaves it NULL
        // receives the next free id.
        db.execSQL("CREATE TABLE " + constraint + "\"CITIES\" (" +
                "\"_ID\" INTEGER PRIMARY KEY ," + // 0: _id
                "\"NAME\" TEXT," + // 1: name
                "\"NAME_AR\" TEXT," + // 2: name_ar
                "\"NAME_UR\" TEXT," + // 3: name_ur
                "\"COUNTRY_ID\" TEXT);"); // 4: country_id
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CITIES\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Cities entity) {
        stmt.clearBindings();
        Long _id = entity.get_id();
        // get_id never returns null, so the -1 test is what leaves a city without an id unbound;
        // after clearBindings that column inserts as NULL and SQLite assigns the id, which
        // updateKeyAfterInsert then stores.
        if (_id != null && _id != -1) {
            stmt.bindLong(1, _id);
        }
        // The getters give empty strings for null fields, so a missing name is written as '' and
        // read back as '' rather than NULL.
        stmt.bindString(2, entity.getName());
        stmt.bindString(3, entity.getName_ar());
        stmt.bindString(4, entity.getName_ur());
        stmt.bindString(5, entity.getCountry_id());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Cities readEntity(Cursor cursor, int offset) {
        // A NULL cell becomes a null field, which the Cities getters later report as -1 or an
        // empty string.
        return new Cities(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name_ar
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name_ur
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // country_id
        );
    }

    @Override
    public void readEntity(Cursor cursor, Cities entity, int offset) {
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName_ar(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName_ur(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCountry_id(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    protected Long updateKeyAfterInsert(Cities entity, long rowId) {
        entity.set_id(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Cities entity) {
        // A city without an id yields -1 here rather than null, since get_id maps null to -1.
        return entity != null ? entity.get_id() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
