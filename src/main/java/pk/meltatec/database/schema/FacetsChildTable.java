/*
 * Defines the FacetsChildModel table and writes child facets into it. Each child is linked to its
 * group by parent_key and stamped with a creation time. Rows are inserted one at a time through
 * the shared AppDatabaseHelper handle, without a transaction. Upgrades drop the table and recreate
 * it empty.
 */
package pk.meltatec.database.schema;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.Date;
import java.util.List;

import pk.meltatec.database.AppDatabaseHelper;
import pk.meltatec.models.facet.Facet;
import pk.meltatec.seeker.Navigator;

public class FacetsChildTable {

    private static final String TAG = FacetsChildTable.class.getCanonicalName();

    public static void createTable(SQLiteDatabase database) {
        database.execSQL("create table FacetsChildModel(" +
                "id text " +
                ", label text " +
                ", count text " +
                ", parent_key text " +
                ", created numeric " +
                ", isSelectedServer text " +
                ", isSelected text " +
                ");");
    }

    public static void upgradeTable(SQLiteDatabase database, int oldVersion,
                                    int newVersion) {
        Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion
                + ", which will destroy all old data");
        database.execSQL("DROP TABLE IF EXISTS FacetsChildModel");
        createTable(database);
    }

    /**
     * insert all child facets of the given parent key into Table
     */
    public void insertChildren(String parent_key,List<Facet> list){
        SQLiteDatabase db;
        try {
        Facet temp = new Facet();
            // Each insert commits on its own, so if a later item fails, the earlier rows stay and
            // the remaining items are skipped.
            for (int i = 0; i < list.size(); i++) {
                temp = list.get(i);
                ContentValues contentValues = new ContentValues();
                contentValues.put("id", temp.getFacetId());
                contentValues.put("label", temp.getLabel());
                contentValues.put("count", temp.getCount());
                // Two selection states are stored: isSelected comes from the facet's checked state
                // and isSelectedServer from getIsSelected.
                contentValues.put("isSelected", temp.isChecked());
                contentValues.put("isSelectedServer", temp.getIsSelected());
                contentValues.put("parent_key", parent_key);
                // Milliseconds since the epoch at insert time, going into the numeric created
                // column.
                contentValues.put("created", new Date().getTime());
                db = AppDatabaseHelper.getInstance(
                        Navigator.getAppContext(null)).getDatabase();
                // Throws on a failed insert, which ends the loop. A null list ends it at size().
                // Both go to the catch below.
                db.insertOrThrow("FacetsChildModel", null, contentValues);

            }
        } catch (Exception e) {
            Log.e(TAG, "Error while initalize Ui and messge =" + e.getMessage());
        }
    }
}
