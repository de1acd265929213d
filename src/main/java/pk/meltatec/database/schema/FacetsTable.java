/*
 * Defines the FacetsModel table and saves facet groups into it. Each group's title, key, action
 * and expanded state are stored, along with an insert timestamp. insertFacets copies each input
 * group and inserts the copy through insertFacet, keeping only the copies that were saved.
 * Upgrades drop the table and recreate it empty.
 */
package pk.meltatec.database.schema;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pk.meltatec.database.AppDatabaseHelper;
import pk.meltatec.models.facet.FacetGroup;
import pk.meltatec.seeker.Navigator;

public class FacetsTable {

    private static final String TAG = FacetsTable.class.getCanonicalName();

    public static void createTable(SQLiteDatabase database) {
        database.execSQL("create table FacetsModel(" +
                "title text " +
                ", key text " +
                ", created numeric " +
                ", action text " +
                ", isMaximized text " +
                " );");
    }

    public static void upgradeTable(SQLiteDatabase database, int oldVersion,
                                    int newVersion) {
        Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion
                + ", which will destroy all old data");
        database.execSQL("DROP TABLE IF EXISTS FacetsModel");
        createTable(database);
    }

    /**
     * insert one facet group into Table and return it
     */
    public FacetGroup insertFacet(FacetGroup temp){
        SQLiteDatabase db;
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("title", temp.getTitle());
            contentValues.put("key", temp.getKey());
            contentValues.put("action", temp.getAction());
            // The expanded flag is stored in the isMaximized column.
            contentValues.put("isMaximized", temp.isExpanded());
            contentValues.put("created", new Date().getTime());
            db = AppDatabaseHelper.getInstance(
                    Navigator.getAppContext(null)).getDatabase();
            db.insertOrThrow("FacetsModel", null, contentValues);

        } catch (Exception e) {
            Log.e(TAG, "Error while initalize Ui and messge =" + e.getMessage());
            return null;
        }
        return temp;
    }

    public List<FacetGroup> insertFacets(List<FacetGroup> list){
        List<FacetGroup> facet = null;
        try {
            // Created before the loop, so a null input list still yields an empty list after the
            // exception is caught.
            facet = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                // A fresh copy with only these four fields is inserted and returned, so the result
                // never holds the caller's own objects.
                FacetGroup temp = new FacetGroup();
                temp.setKey(list.get(i).getKey());
                temp.setTitle(list.get(i).getTitle());
                temp.setAction(list.get(i).getAction());
                temp.setExpanded(list.get(i).isExpanded());
                FacetGroup inserted = insertFacet(temp);
                // Failed inserts are left out. For example, three groups with a failing second
                // insert give a result of size 2.
                if (inserted != null) {
                    facet.add(inserted);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error while initalize Ui and messge =" + e.getMessage());
        }
        return facet;
    }
}
