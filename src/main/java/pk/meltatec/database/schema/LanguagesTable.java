/*
 * Defines the LanguagesModel table, whose columns are all text except the numeric created column.
 * upgradeTable drops the table and recreates it, so any version change loses every stored language
 * row.
 */
package pk.meltatec.database.schema;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class LanguagesTable {

    private static final String TAG = LanguagesTable.class.getCanonicalName();

    public static void createTable(SQLiteDatabase database) {
        // No key or constraint, so duplicate rows are allowed. The table name must match the
        // delete in clearAllTables.
        database.execSQL(
                "create table LanguagesModel(" +
                        "user_id text " +
                        ", lang_id text " +
                        ", lang_name text " +
                        ", lang_level text " +
                        ", created numeric " +
                        ", lang_auto_id text " +
                        ");");
    }

    public static void upgradeTable(SQLiteDatabase database, int oldVersion,
                                    int newVersion) {
        Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion
                + ", which will destroy all old data");
        database.execSQL("DROP TABLE IF EXISTS LanguagesModel");
        LanguagesTable.createTable(database);
    }
}
