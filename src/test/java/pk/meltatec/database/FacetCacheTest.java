package pk.meltatec.database;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import pk.meltatec.database.manager.FacetChildManager;
import pk.meltatec.database.manager.FacetManager;
import pk.meltatec.models.facet.FacetGroup;

/** The facet cache that the start-up and the login fill from the server's facet groups. */
@RunWith(RobolectricTestRunner.class)
public class FacetCacheTest {

    @Test
    public void facetGroupsAreSavedReadBackAndCleared() {
        List<FacetGroup> groups = new Gson().fromJson("[{\"key\":\"city\",\"title\":\"City\",\"action\":\"fq\","
                + "\"facets\":[{\"id\":\"khi\",\"label\":\"Karachi\",\"count\":\"4\",\"isSelected\":\"Y\"},"
                + "{\"id\":\"lhr\",\"label\":\"Lahore\",\"count\":\"2\",\"isSelected\":\"N\"}]},"
                + "{\"key\":\"industry\",\"title\":\"Industry\",\"action\":\"fq\",\"facets\":[]}]",
                new TypeToken<List<FacetGroup>>() { }.getType());

        AppDatabaseHelper helper = AppDatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getDatabase();
        FacetManager.getInstance().saveFacets(groups);
        for (FacetGroup group : groups) {
            FacetChildManager.getInstance().saveFacetChildren(group.getKey(), group.getFacets());
        }

        assertEquals("City,Industry", column(db, "select title from FacetsModel order by title"));
        assertEquals("Karachi:4:Y,Lahore:2:N", column(db, "select label || ':' || count || ':' || isSelectedServer"
                + " from FacetsChildModel where parent_key = 'city' order by label"));

        helper.clearAllTables();
        assertEquals("", column(db, "select title from FacetsModel"));
        assertEquals("", column(db, "select label from FacetsChildModel"));
    }

    private static String column(SQLiteDatabase db, String sql) {
        StringBuilder out = new StringBuilder();
        try (Cursor cursor = db.rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                out.append(out.length() > 0 ? "," : "").append(cursor.getString(0));
            }
        }
        return out.toString();
    }
}
