/*
 * Maps Salaries to the SALARIES SQLite table through greenDAO's AbstractDao, with Void as the key
 * type because the table has no primary key. The key methods therefore all return null, and
 * inserts write nothing back to the entity. Rows are kept distinct only by a unique index on the
 * pair of _ID and WEB_ID. The eight columns keep one order in Property ordinals, the CREATE TABLE
 * text, bind indexes (ordinal plus one) and cursor reads (offset plus ordinal), so a column change
 * must touch all four.
 */
package pk.meltatec.sync.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class SalariesDao extends AbstractDao<Salaries, Void> {
    public static final String TABLENAME = "SALARIES";


    public static class Properties {
        /**
         * _id is flagged as not a primary key and typed String, so here it is an ordinary column.
         */
        public static final Property _id = new Property(0, String.class, "_id", false, "_ID");
        public static final Property Value = new Property(1, String.class, "value", false, "VALUE");
        public static final Property Value_ar = new Property(2, String.class, "value_ar", false, "VALUE_AR");
        public static final Property Value_ur = new Property(3, String.class, "value_ur", false, "VALUE_UR");
        public static final Property Value_range = new Property(4, String.class, "value_range", false, "VALUE_RANGE");
        public static final Property Value_range_ar = new Property(5, String.class, "value_range_ar", false, "VALUE_RANGE_AR");
        public static final Property Value_range_ur = new Property(6, String.class, "value_range_ur", false, "VALUE_RANGE_UR");
        public static final Property Web_id = new Property(7, String.class, "web_id", false, "WEB_ID");
    }


    public SalariesDao(DaoConfig config) {
        super(config);
    }

    public SalariesDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _ID is plain TEXT with no PRIMARY KEY, so SQLite gives the table only its hidden rowid,
        // which this DAO never reads.
        db.execSQL("CREATE TABLE " + constraint + "\"SALARIES\" (" +
                "\"_ID\" TEXT," + // 0: _id
                "\"VALUE\" TEXT," + // 1: value
                "\"VALUE_AR\" TEXT," + // 2: value_ar
                "\"VALUE_UR\" TEXT," + // 3: value_ur
                "\"VALUE_RANGE\" TEXT," + // 4: value_range
                "\"VALUE_RANGE_AR\" TEXT," + // 5: value_range_ar
                "\"VALUE_RANGE_UR\" TEXT," + // 6: value_range_ur
                "\"WEB_ID\" TEXT);"); // 7: web_id
        // The same IF NOT EXISTS prefix guards the index; a second row with an equal (_ID, WEB_ID)
        // pair fails the insert with a constraint error.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_SALARIES__ID_WEB_ID ON SALARIES" + " (\"_ID\",\"WEB_ID\");");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SALARIES\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Salaries entity) {
        // Clearing first means any slot not bound below is NULL.
        stmt.clearBindings();

        // get_id gives "" for null, so this check always passes; because "" is a real value and
        // not NULL, two rows with no id and the same web_id collide on the unique index.
        String _id = entity.get_id();
        if (_id != null) {
            stmt.bindString(1, _id);
        }

        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(2, value);
        }

        String value_ar = entity.getValue_ar();
        if (value_ar != null) {
            stmt.bindString(3, value_ar);
        }

        String value_ur = entity.getValue_ur();
        if (value_ur != null) {
            stmt.bindString(4, value_ur);
        }

        String value_range = entity.getValue_range();
        if (value_range != null) {
            stmt.bindString(5, value_range);
        }

        String value_range_ar = entity.getValue_range_ar();
        if (value_range_ar != null) {
            stmt.bindString(6, value_range_ar);
        }

        String value_range_ur = entity.getValue_range_ur();
        if (value_range_ur != null) {
            stmt.bindString(7, value_range_ur);
        }

        // web_id likewise becomes "" when null and forms the second half of the unique pair.
        String web_id = entity.getWeb_id();
        if (web_id != null) {
            stmt.bindString(8, web_id);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // With no key column there is nothing to read, whatever the cursor holds.
        return null;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Salaries readEntity(Cursor cursor, int offset) {
        // Unlike the other DAOs, the id column is read with getString, matching its TEXT type.
        Salaries entity = new Salaries(
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // _id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // value
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // value_ar
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // value_ur
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // value_range
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // value_range_ar
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // value_range_ur
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // web_id
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, Salaries entity, int offset) {
        // NULL columns become null fields here; the getters then report them as "".
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setValue(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setValue_ar(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setValue_ur(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setValue_range(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setValue_range_ar(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setValue_range_ur(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setWeb_id(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
    }

    @Override
    protected Void updateKeyAfterInsert(Salaries entity, long rowId) {
        // The table has no primary key, so there is no key to update
        return null;
    }

    @Override
    public Void getKey(Salaries entity) {
        // Always null, since rows carry no key the DAO can identify them by.
        return null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
