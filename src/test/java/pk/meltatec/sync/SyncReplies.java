/*
 * Holds SEED and two static helpers that the sync and picker tests run before they assert.
 * freshDatabase clears the static session fields of DatabaseSync, so the next sync opens its own
 * database. apply runs a SyncTask on a reply string and waits for it to finish. The replies are
 * written with single quotes, which are swapped for double quotes to make valid JSON.
 */
package pk.meltatec.sync;

import android.content.Context;

import java.lang.reflect.Field;

/** Test helper: sync replies as the server sends them, applied the way the start-up applies them. */
public final class SyncReplies {

    /** Countries, cities, two dictionary types, mobile codes and a salary range, each list sent whole (is_all). */
    public static final String SEED = ("{'code':'11','lastUpdatedDate':'2024-01-01 10:00:00','data':["
            + "{'change_in':'countries','change_type':'insert','is_all':'Y','change_data_array':["
            + "{'id':1,'name':'Pakistan','name_ar':'باكستان','nationality':'Pakistani','country_code':'+92','cities_count':2},"
            + "{'id':2,'name':'Saudi Arabia','name_ar':'السعودية','nationality':'Saudi','country_code':'+966','cities_count':1},"
            + "{'id':3,'name':'Egypt','name_ar':'مصر','nationality':'Egyptian','country_code':'+20','cities_count':0}]},"
            + "{'change_in':'cities','change_type':'insert','is_all':'Y','change_data_array':["
            + "{'id':11,'name':'Lahore','name_ar':'لاهور','country_id':'1'},{'id':12,'name':'Karachi','name_ar':'كراتشي','country_id':'1'},"
            + "{'id':21,'name':'Riyadh','name_ar':'الرياض','country_id':'2'}]},"
            + "{'change_in':'dataDictionary','change_type':'insert','is_all':'Y','type':'Gender','change_data_array':["
            + "{'id':'789','name':'Not specified','name_ar':'غير محدد','type':'Gender','order_by':1},"
            + "{'id':'790','name':'Male','name_ar':'ذكر','type':'Gender','order_by':2},"
            + "{'id':'791','name':'Female','name_ar':'أنثى','type':'Gender','order_by':3}]},"
            + "{'change_in':'dataDictionary','change_type':'insert','is_all':'Y','type':'Industry','change_data_array':["
            + "{'id':'5','name':'Banking','type':'Industry'},{'id':'6','name':'Software','type':'Industry'}]},"
            + "{'change_in':'mobileCodes','change_type':'insert','is_all':'Y','change_data_array':["
            + "{'id':300,'code':'0300','country_id':'1'},{'id':500,'code':'050','country_id':'2'}]},"
            + "{'change_in':'salaries','change_type':'insert','is_all':'Y','web_id':'1','change_data_array':["
            + "{'id':'1','value':'1000','value_range':'0 - 1,000','web_id':'1'}]}]}").replace('\'', '"');

    /**
     * Only static members, so there are no instances.
     */
    private SyncReplies() {
    }

    /** Forgets the session that an earlier test opened on its own sync.db. */
    public static void freshDatabase() throws Exception {
        // These names must match private static fields of DatabaseSync; if either is renamed
        // there, getDeclaredField throws NoSuchFieldException.
        for (String name : new String[] {"daoSession", "syncInfoDao"}) {
            Field field = DatabaseSync.class.getDeclaredField(name);
            field.setAccessible(true);
            // The fields are static, so set takes null as its target.
            field.set(null, null);
        }
    }

    /**
     * The listener may be null: the pickers' set-up passes null.
     */
    public static void apply(Context context, String reply, ProgressListener listener) throws Exception {
        // get() waits until the task has finished, so the tables and the last-sync time are
        // written before the caller asserts on them.
        new SyncTask(context, listener).execute(reply).get();
    }
}
