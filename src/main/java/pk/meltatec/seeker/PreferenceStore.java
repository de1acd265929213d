/*
 * Reads and writes strings, ints and longs in the private SharedPreferences file "Seeker". Each
 * put opens an editor and commits; any exception is logged and dropped. Each get returns the given
 * default when the key is absent.
 */
package pk.meltatec.seeker;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * The Class PreferenceStore.
 * <p>
 * Class to handle preferences.
 */
public class PreferenceStore {

    private String prefsName = "Seeker";
    private Context context = null;
    private SharedPreferences prefs = null;

    private static final String TAG = PreferenceStore.class.getCanonicalName();

    public PreferenceStore(Context context) {
        this.context = context;
        prefs = this.context.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        try {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, value);
            // commit writes synchronously on the calling thread, so a call from the UI thread
            // waits until the value is stored.
            editor.commit();
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
        }
    }

    public String getString(String key, String defValue) {
        // SharedPreferences throws ClassCastException if the key holds a value of another type.
        return prefs.getString(key, defValue);
    }

    public void putInt(String key, int value) {
        try {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(key, value);
            editor.commit();
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
        }
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putLong(String key, long value) {
        try {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(key, value);
            editor.commit();
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
        }
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public void clearAll() {
        SharedPreferences prefs_ = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // Removes every key in the file, including keys not written through this class.
        prefs_.edit().clear().commit();
    }
}
