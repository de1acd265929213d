/*
 * Opens "seeker.db" at version 1 and creates nine tables through the schema classes, whose upgrade
 * methods drop and recreate their tables. getInstance lazily builds one shared helper. getDatabase
 * caches a writable handle in a static field and reopens it if it was closed. clearAllTables
 * empties all nine tables, but only through a handle already cached by getDatabase. close releases
 * both the helper and the cached handle.
 */
package pk.meltatec.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import pk.meltatec.database.schema.EducationTable;
import pk.meltatec.database.schema.ExperienceTable;
import pk.meltatec.database.schema.FacetsChildTable;
import pk.meltatec.database.schema.FacetsTable;
import pk.meltatec.database.schema.LanguagesTable;
import pk.meltatec.database.schema.ProjectTable;
import pk.meltatec.database.schema.SkillsTable;
import pk.meltatec.database.schema.UserPersonalProfileTable;
import pk.meltatec.database.schema.WebsitesTable;

public class AppDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Built from the Context of the first caller. Contexts passed to later calls are ignored.
     */
    private static AppDatabaseHelper instance = null;
    private final Context context;
    /**
     * Static, so it is shared by every instance, including helpers made directly with the public
     * constructor.
     */
    private static SQLiteDatabase database = null;


    public AppDatabaseHelper(Context context) {
        // Raising this version number makes SQLiteOpenHelper call onUpgrade, which discards every
        // table's rows.
        super(context, "seeker.db", null, 1);
        this.context = context;
    }

    public static AppDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AppDatabaseHelper(context);
        }
        return instance;
    }

    public SQLiteDatabase getDatabase() {
        // Replaces a handle that was closed elsewhere, so callers never get a closed database
        // back.
        if (database == null || !database.isOpen()) {
            database = this.getWritableDatabase();
        }
        return database;
    }

    @Override
    public void close() {
        super.close();
        // Clearing the field makes the next getDatabase call open a fresh handle.
        if (database != null) {
            database.close();
            database = null;
        }
    }

    public void clearAllTables() {
        try {
            // If getDatabase has not been called since startup or since close, nothing is deleted
            // and nothing is reported.
            if (database != null) {
                // These names must match the names used in each schema class's createTable.
                database.execSQL("delete from FacetsModel");
                database.execSQL("delete from FacetsChildModel");
                database.execSQL("delete from UserPersonalProfile");
                database.execSQL("delete from ProjectModel");
                database.execSQL("delete from EducationModel");
                database.execSQL("delete from ExperienceModel");
                database.execSQL("delete from SkillsModel");
                database.execSQL("delete from LanguagesModel");
                database.execSQL("delete from WebsitesModel");
            }
        } catch (Exception e) {
            // The first failing delete stops the sequence, so the tables after it keep their rows.
            Log.e("", " Message = " + e.getMessage());
        }
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // Runs only when the database file is first created.
        FacetsTable.createTable(database);
        FacetsChildTable.createTable(database);
        UserPersonalProfileTable.createTable(database);
        ProjectTable.createTable(database);
        EducationTable.createTable(database);
        ExperienceTable.createTable(database);
        SkillsTable.createTable(database);
        LanguagesTable.createTable(database);
        WebsitesTable.createTable(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Every schema upgrade drops its table, so any version change empties all nine tables.
        FacetsTable.upgradeTable(database, oldVersion, newVersion);
        FacetsChildTable.upgradeTable(database, oldVersion, newVersion);
        UserPersonalProfileTable.upgradeTable(database, oldVersion, newVersion);
        ProjectTable.upgradeTable(database, oldVersion, newVersion);
        EducationTable.upgradeTable(database, oldVersion, newVersion);
        ExperienceTable.upgradeTable(database, oldVersion, newVersion);
        SkillsTable.upgradeTable(database, oldVersion, newVersion);
        LanguagesTable.upgradeTable(database, oldVersion, newVersion);
        WebsitesTable.upgradeTable(database, oldVersion, newVersion);
    }
}
