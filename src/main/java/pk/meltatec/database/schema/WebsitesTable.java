/*
 * Defines the WebsitesModel table, whose columns are all text except the numeric created column.
 * upgradeTable logs a warning, drops the table and recreates it, so stored websites do not survive
 * a version change.
 */
package pk.meltatec.database.schema;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class WebsitesTable {

    private static final String TAG = WebsitesTable.class.getCanonicalName();

    public static void createTable(SQLiteDatabase database) {
        // No key or uniqueness rule, so duplicate websites are accepted. The table name must match
        // the delete in clearAllTables.
        database.execSQL(
                "create table WebsitesModel(" +
                        "user_id text " +
                        ", websiteId text " +
                        ", websiteTitle text " +
                        ", created numeric " +
                        ", websiteUrl text " +
                        ");");
    }

    public static void upgradeTable(SQLiteDatabase database, int oldVersion,
                                    int newVersion) {
        Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion
                + ", which will destroy all old data");
        database.execSQL("DROP TABLE IF EXISTS WebsitesModel");
        WebsitesTable.createTable(database);
    }

}
