/*
 * Defines the ProjectModel table, whose columns are all text except the numeric created column.
 * upgradeTable logs, drops the table and recreates it, discarding all stored projects.
 */
package pk.meltatec.database.schema;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class ProjectTable {

    private static final String TAG = ProjectTable.class.getCanonicalName();

    public static void createTable(SQLiteDatabase database) {
        // Dates and the present flag are plain text columns, so SQLite does not check their
        // format. The table name must match clearAllTables.
        database.execSQL(
                "create table ProjectModel(" +
                        "user_id text " +
                        ", projectID text " +
                        ", projectTitle text " +
                        ", projectUrl text " +
                        ", projectDescription text " +
                        ", created numeric " +
                        ", endDate text " +
                        ", imageUrl text " +
                        ", is_present text " +
                        ", startDate text " +
                        ", projectImgUrl text " +
                        ", ProjAssocType text " +
                        ", ProjAssocWith text " +
                        ");");
    }

    public static void upgradeTable(SQLiteDatabase database, int oldVersion,
                                    int newVersion) {
        Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion
                + ", which will destroy all old data");
        // IF EXISTS lets this run when the table is missing, so the create that follows always
        // gets a clean slate.
        database.execSQL("DROP TABLE IF EXISTS ProjectModel");
        ProjectTable.createTable(database);
    }
}
