/*
 * Keeps one upload state in a private preferences file as JSON under the key "videoSyncInfo" and
 * notifies a listener when that key changes. getInstance builds one shared instance from the
 * application context, so no activity is held. saveVideoProfile writes or removes the entry and
 * getVideoProfile parses it back. A registered VideoSyncListener receives the freshly parsed state
 * after each change to the entry.
 */
package pk.meltatec.seeker;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;

import pk.meltatec.models.FileUploadState;

public class VideoSyncCache {

    private static final String TAG = VideoSyncCache.class.getSimpleName();
    private SharedPreferences prefs;
    private static VideoSyncCache instance;

    /**
     * Held in a field because SharedPreferences keeps registered listeners only weakly; only the
     * latest listener is kept here for removal.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener changeListener;

    private VideoSyncCache() {
    }

    private VideoSyncCache(Context context) {
        prefs = context.getSharedPreferences("VideoSyncPreference", Context.MODE_PRIVATE);
    }

    public static VideoSyncCache getInstance(Context context) {
        if (instance == null) {
            instance = new VideoSyncCache(context.getApplicationContext());
        }
        return instance;
    }

    public void addChangeListener(final VideoSyncListener listener) {
        changeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                if (key != null && key.equals("videoSyncInfo") && listener != null) {
                    listener.onVideoSyncChanged(getVideoProfile());
                }
            }
        };
        prefs.registerOnSharedPreferenceChangeListener(changeListener);
    }

    public void removeChangeListener() {
        if (changeListener != null) {
            prefs.unregisterOnSharedPreferenceChangeListener(changeListener);
        }
    }

    public void saveVideoProfile(FileUploadState fileUploadState) {
        if (fileUploadState == null) {
            // commit writes synchronously, so a getVideoProfile right after sees the change; null
            // removes the entry.
            prefs.edit().remove("videoSyncInfo").commit();
        } else {
            prefs.edit().putString("videoSyncInfo", fileUploadState.toJson()).commit();
        }
    }

    public FileUploadState getVideoProfile() {
        FileUploadState fileUploadState;
        try {
            // A missing entry parses "{}" into a default FileUploadState; unparseable JSON falls
            // back to a new one and is logged.
            fileUploadState = new Gson().fromJson(prefs.getString("videoSyncInfo", "{}"), FileUploadState.class);
        } catch (Exception e) {
            fileUploadState = new FileUploadState();
            Log.e(TAG, "getVideoProfile: ", e);
        }
        return fileUploadState;
    }

    public interface VideoSyncListener {

        void onVideoSyncChanged(FileUploadState fileUploadState);
    }
}
