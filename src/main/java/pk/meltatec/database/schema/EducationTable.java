/*
 * Defines the EducationModel table, whose columns are all text except the numeric created column.
 * Upgrades drop and recreate it, discarding its rows.
 */
package pk.meltatec.database.schema;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class EducationTable{

    private static final String TAG = EducationTable.class.getCanonicalName();

    public static void createTable(SQLiteDatabase database) {
        // No primary key or constraints, so duplicate rows are accepted. The table name must match
        // the delete in AppDatabaseHelper.clearAllTables.
        database.execSQL(
                "create table EducationModel(" +
                        "user_id text " +
                        ", eduID text " +
                        ", eduLevel text " +
                        ", eduType text " +
                        ", eduTypeValue text " +
                        ", eduTitle text " +
                        ", created numeric " +
                        ", eduUniversity text " +
                        ", eduUniversityName text " +
                        ", degreeMajorSub text " +
                        ", eduStartDate text " +
                        ", eduEndDate text " +
                        ", eduCityID text " +
                        ", eduCountryID text " +
                        ", eduGradeVal text " +
                        ", eduGradeOutOf text " +
                        ", highestDegreeID text " +
                        ", countryName text " +
                        ", cityName text " +
                        ", isComplete text " +
                        ");");
    }

    public static void upgradeTable(SQLiteDatabase database, int oldVersion,
                                    int newVersion) {
        Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion
                + ", which will destroy all old data");
        // IF EXISTS lets the upgrade succeed even when the table was never created.
        database.execSQL("DROP TABLE IF EXISTS EducationModel");
        EducationTable.createTable(database);
    }

}
