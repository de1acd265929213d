/*
 * Defines the UserPersonalProfile table, which holds a user id, a creation time and an encoded
 * text value. Upgrades drop the table and recreate it empty.
 */
package pk.meltatec.database.schema;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class UserPersonalProfileTable {

    private static final String TAG = UserPersonalProfileTable.class
            .getCanonicalName();


    public static void createTable(SQLiteDatabase database) {
        // No key on user_id, so one user can have several rows. The table name must match
        // clearAllTables.
        database.execSQL("create table UserPersonalProfile(" +
                "user_id text " +
                ", created numeric " +
                ", encodedString text " +
                ");");
    }

    public static void upgradeTable(SQLiteDatabase database, int oldVersion,
                                    int newVersion) {
        Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion
                + ", which will destroy all old data");
        database.execSQL("DROP TABLE IF EXISTS UserPersonalProfile");
        createTable(database);
    }
}
