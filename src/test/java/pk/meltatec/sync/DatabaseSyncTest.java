/*
 * Runs the start-up sync on three replies in turn and reads back sync.db through Navigator,
 * DataDictionaryLoader and DatabaseSync. The replies build on each other: the seed fills the
 * tables, the second updates, deletes and replaces rows that the seed wrote, and the third has to
 * leave the second's state as it was. The progress list gathers every value the listener reports.
 */
package pk.meltatec.sync;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import pk.meltatec.seeker.Navigator;
import pk.meltatec.sync.database.DataDictionary;
import pk.meltatec.sync.database.SyncTable;

/** The start-up's sync: a reply's upserts, deletes and is_all lists reach sync.db and move the last-sync time. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseSyncTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Integer> progress = new ArrayList<>();
    /**
     * Each progress report from SyncTask is appended to progress.
     */
    private final ProgressListener listener = progress::add;

    @Test
    public void repliesUpdateTheTablesAndTheLastSyncTime() throws Exception {
        SyncReplies.freshDatabase();
        // The value is an empty string before any reply has been applied.
        assertEquals("", DatabaseSync.getLastSyncTime(context));

        SyncReplies.apply(context, SyncReplies.SEED, listener);
        // Applying the seed reported progress 1 and then 2.
        assertEquals("[1, 2]", progress.toString());
        // The last-sync time is the reply's lastUpdatedDate.
        assertEquals("2024-01-01 10:00:00", DatabaseSync.getLastSyncTime(context));
        assertEquals("Saudi Arabia", Navigator.findCountryById(context, "2").getName());
        // The cities come back as Karachi then Lahore, not in id order.
        assertEquals("Karachi,Lahore", names(Navigator.getCitiesByCountry(context, "1")));
        assertEquals("Banking,Software", names(DataDictionaryLoader.getDataDictionaries(context, "Industry")));

        // An update, a delete and an is_all list that replaces one dictionary type only.
        SyncReplies.apply(context, ("{'code':'11','lastUpdatedDate':'2024-02-01 10:00:00','data':["
                + "{'change_in':'countries','change_type':'update','change_data_array':[{'id':2,'name':'KSA','cities_count':1}]},"
                + "{'change_in':'cities','change_type':'delete','change_data_array':['12']},"
                + "{'change_in':'dataDictionary','change_type':'insert','is_all':'Y','type':'Industry',"
                + "'change_data_array':[{'id':'7','name':'Telecom','type':'Industry'}]}]}").replace('\'', '"'), listener);
        assertEquals("2024-02-01 10:00:00", DatabaseSync.getLastSyncTime(context));
        assertEquals("KSA", Navigator.findCountryById(context, "2").getName());
        // Deleting id "12" removed Karachi; Lahore (11) stays.
        assertEquals("Lahore", names(Navigator.getCitiesByCountry(context, "1")));
        // The is_all Industry list replaced Banking and Software with its single row.
        assertEquals("Telecom", names(DataDictionaryLoader.getDataDictionaries(context, "Industry")));
        // Gender is another dictionary type, so the Industry replacement leaves it alone. Row 789
        // is still returned here, unlike in the gender picker.
        assertEquals("Not specified,Male,Female", names(DataDictionaryLoader.getDataDictionaries(context, "Gender")));

        // A reply with an error code changes nothing, the time included.
        SyncReplies.apply(context, "{\"code\":\"12\",\"lastUpdatedDate\":\"2024-03-01 10:00:00\",\"data\":["
                + "{\"change_in\":\"cities\",\"change_type\":\"delete\",\"change_data_array\":[\"11\"]}]}", listener);
        // Code 12 instead of 11 means the reply is rejected, and the time keeps the second reply's
        // value.
        assertEquals("2024-02-01 10:00:00", DatabaseSync.getLastSyncTime(context));
        // The rejected reply would have deleted city 11 (Lahore), and Lahore is still there.
        assertEquals("Lahore", names(Navigator.getCitiesByCountry(context, "1")));
    }

    /**
     * Joins the rows' English texts with commas.
     */
    private static String names(List<? extends SyncTable> rows) {
        StringBuilder out = new StringBuilder();
        for (SyncTable row : rows) {
            out.append(out.length() > 0 ? "," : "").append(row.toString("en"));
        }
        return out.toString();
    }
}
