/*
 * Stores long values under keys the caller chooses, in a private preference file of their own that
 * is separate from AppSettings, and reaches it through a lazily created shared object.
 */
package pk.meltatec.seeker;

import android.content.Context;
import android.content.SharedPreferences;

public class CalendarLinkStore {
    private static CalendarLinkStore instance;
    private SharedPreferences preferences = null;
    private final String calendarPreferenceKey = "seeker_calendar_preference";

    public CalendarLinkStore(Context context) {
        preferences = context.getSharedPreferences(calendarPreferenceKey, Context.MODE_PRIVATE);
    }

    public static CalendarLinkStore getInstance(Context context) {
        if (instance == null) {
            instance = new CalendarLinkStore(context);
        }

        return instance;
    }
   public long getLong(String key) {
      // -1 stands for a missing key, so a stored -1 cannot be told apart from an absent one.
      return preferences.getLong(key, -1);
   }

   public boolean putLong2(String key, long value) {
      // Returns commit's result, which is true once the value is written to disk.
      return preferences.edit().putLong(key, value).commit();
   }

   public boolean removeValue(String key) {
      return preferences.edit().remove(key).commit();
   }
}
