/*
 * Defines the ExperienceModel table, whose columns are all text except the numeric created column.
 * upgradeTable logs a warning, drops the table and recreates it empty.
 */
package pk.meltatec.database.schema;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class ExperienceTable {

    private static final String TAG = ExperienceTable.class.getCanonicalName();

    public static void createTable(SQLiteDatabase database) {
        // No key or uniqueness rule, so the same expID may be stored more than once. The table
        // name must match clearAllTables.
        database.execSQL(
                "create table ExperienceModel(" +
                        "user_id text " +
                        ", expID text " +
                        ", jobTitle text " +
                        ", jobStart text " +
                        ", jobEnd text " +
                        ", jobCompany text " +
                        ", created numeric " +
                        ", empCity text " +
                        ", empCityId text " +
                        ", empCountry text " +
                        ", empCountryId text " +
                        ", industry_id text " +
                        ", jobCompanyID text " +
                        ", jobDetail text " +
                        ", companyLogo text " +
                        ", isComplete text " +
                        ");");
    }

    public static void upgradeTable(SQLiteDatabase database, int oldVersion,
                                    int newVersion) {
        Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion
                + ", which will destroy all old data");
        // IF EXISTS keeps the drop from failing when the table is absent, so the create that
        // follows still runs.
        database.execSQL("DROP TABLE IF EXISTS ExperienceModel");
        ExperienceTable.createTable(database);
    }

}
