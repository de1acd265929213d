/*
 * Maps MobileCodes to the MOBILE_CODES SQLite table through greenDAO's AbstractDao with a Long
 * key. Column positions line up across Property ordinals, the CREATE TABLE order, bind indexes
 * (ordinal plus one) and cursor reads (offset plus ordinal), so a column change must touch all
 * four. On insert, bindValues leaves an id of -1 unbound, SQLite assigns a rowid, and
 * updateKeyAfterInsert writes that rowid back into the entity.
 */
package pk.meltatec.sync.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class MobileCodesDao extends AbstractDao<MobileCodes, Long> {

    public static final String TABLENAME = "MOBILE_CODES";


    /**
     * Each Property gives ordinal, Java type, field name, primary-key flag and column name; _id is
     * the only key.
     */
    public static class Properties {
        public static final Property _id = new Property(0, Long.class, "_id", true, "_ID");
        public static final Property Code = new Property(1, String.class, "code", false, "CODE");
        public static final Property Code_ar = new Property(2, String.class, "code_ar", false, "CODE_AR");
        public static final Property Code_ur = new Property(3, String.class, "code_ur", false, "CODE_UR");
        public static final Property Country_id = new Property(4, String.class, "country_id", false, "COUNTRY_ID");
    }


    public MobileCodesDao(DaoConfig config) {
        super(config);
    }

    public MobileCodesDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true this becomes CREATE TABLE IF NOT EXISTS, which does nothing on an
        // existing table.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _ID as INTEGER PRIMARY KEY is SQLite's rowid, so a NULL here gets a fresh key on insert.
        db.execSQL("CREATE TABLE " + constraint + "\"MOBILE_CODES\" (" +
                "\"_ID\" INTEGER PRIMARY KEY ," + // 0: _id
                "\"CODE\" TEXT," + // 1: code
                "\"CODE_AR\" TEXT," + // 2: code_ar
                "\"CODE_UR\" TEXT," + // 3: code_ur
                "\"COUNTRY_ID\" TEXT);"); // 4: country_id
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MOBILE_CODES\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, MobileCodes entity) {
        // Clearing first leaves every unbound slot NULL, which the skipped id relies on.
        stmt.clearBindings();

        Long _id = entity.get_id();
        // get_id turns a null id into -1, so -1 marks an unsaved row and is left unbound for
        // SQLite to fill.
        if (_id != null && _id != -1) {
            stmt.bindLong(1, _id);
        }

        // The getters turn null into "", so these checks always pass and absent text is stored as
        // an empty string, not NULL.
        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(2, code);
        }

        String code_ar = entity.getCode_ar();
        if (code_ar != null) {
            stmt.bindString(3, code_ar);
        }

        String code_ur = entity.getCode_ur();
        if (code_ur != null) {
            stmt.bindString(4, code_ur);
        }

        String country_id = entity.getCountry_id();
        if (country_id != null) {
            stmt.bindString(5, country_id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL key column yields null here, not the -1 the entity getter uses.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public MobileCodes readEntity(Cursor cursor, int offset) {
        MobileCodes entity = new MobileCodes(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // code
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // code_ar
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // code_ur
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // country_id
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, MobileCodes entity, int offset) {
        // NULL columns become null fields, which the getters then report as "" or -1.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCode(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCode_ar(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCode_ur(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCountry_id(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    protected Long updateKeyAfterInsert(MobileCodes entity, long rowId) {
        entity.set_id(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MobileCodes entity) {
        // An entity whose id was never set yields -1 here, not null.
        return entity != null ? entity.get_id() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
