/*
 * Builds the sync schema as one unit: createAllTables and dropAllTables run the table statements
 * of the same eight DAOs, the constructor registers those DAO classes so each gets its
 * configuration, and newSession passes those configurations with the open database into a
 * DaoSession. OpenHelper ties table creation to SQLiteOpenHelper's version handling.
 */
package pk.meltatec.sync.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of the sync database schema: creates and drops its eight tables and hands out sessions.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Handed to SQLiteOpenHelper and to the master; raising it makes existing databases go through
     * onUpgrade the next time they are opened.
     */
    public static final int SCHEMA_VERSION = 1;

    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        DatabaseSyncInfoDao.createTable(db, ifNotExists);
        CountriesDao.createTable(db, ifNotExists);
        CitiesDao.createTable(db, ifNotExists);
        DataDictionaryDao.createTable(db, ifNotExists);
        DataDictionaryCustomDao.createTable(db, ifNotExists);
        ProvincesDao.createTable(db, ifNotExists);
        SalariesDao.createTable(db, ifNotExists);
        MobileCodesDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        DatabaseSyncInfoDao.dropTable(db, ifExists);
        CountriesDao.dropTable(db, ifExists);
        CitiesDao.dropTable(db, ifExists);
        DataDictionaryDao.dropTable(db, ifExists);
        DataDictionaryCustomDao.dropTable(db, ifExists);
        ProvincesDao.dropTable(db, ifExists);
        SalariesDao.dropTable(db, ifExists);
        MobileCodesDao.dropTable(db, ifExists);
    }

    /**
     * Left abstract because it does not implement onUpgrade; a subclass such as DevOpenHelper must
     * decide what a version change does.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // onCreate runs only on a brand-new database file, so the tables are created without
            // IF NOT EXISTS.
            createAllTables(db, false);
        }
    }

    /** Drops and recreates every table on a schema upgrade, so the synced data is lost. */
    public static class DevOpenHelper extends OpenHelper {

        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Passing true for ifExists lets the drop skip over a table that an older schema never
            // had.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(DatabaseSyncInfoDao.class);
        registerDaoClass(CountriesDao.class);
        registerDaoClass(CitiesDao.class);
        registerDaoClass(DataDictionaryDao.class);
        registerDaoClass(DataDictionaryCustomDao.class);
        registerDaoClass(ProvincesDao.class);
        registerDaoClass(SalariesDao.class);
        registerDaoClass(MobileCodesDao.class);
    }

    public DaoSession newSession() {
        // Session scope makes the session keep one object per key, so repeated loads of a row
        // within it return the same instance.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
}
