/*
 * Defines the SkillsModel table, whose columns are all text except the numeric created column.
 * upgradeTable drops and recreates it, so stored skills do not survive a version change.
 */
package pk.meltatec.database.schema;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class SkillsTable {

    private static final String TAG = SkillsTable.class.getCanonicalName();

    public static void createTable(SQLiteDatabase database) {
        // No primary key, so the same skill_id can appear more than once. The table name must
        // match the delete in clearAllTables.
        database.execSQL("create table SkillsModel(" +
                "user_id text " +
                ", skill_name text " +
                ", skill_id text " +
                ", skill_type text " +
                ", skill_status text " +
                ", created numeric " +
                ", skill_auto_id text " +
                ", rate text " +
                ");");
    }

    public static void upgradeTable(SQLiteDatabase database, int oldVersion,
                                    int newVersion) {
        Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion
                + ", which will destroy all old data");
        database.execSQL("DROP TABLE IF EXISTS SkillsModel");
        SkillsTable.createTable(database);
    }
}
