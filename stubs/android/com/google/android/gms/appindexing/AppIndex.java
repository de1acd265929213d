package com.google.android.gms.appindexing;

import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for Google Play services' app indexing, which can't run here: the screens' view
 * actions are logged, not sent to Google.
 */
public final class AppIndex {

    public static final Api<Void> API = new Api<>("AppIndex.API");

    public static final IndexApi AppIndexApi = new IndexApi();

    public static class IndexApi {

        public void start(GoogleApiClient client, Action action) {
            Log.d("AppIndex", "start " + action.type + " " + action.name + " " + action.appUri);
        }

        public void end(GoogleApiClient client, Action action) {
            Log.d("AppIndex", "end " + action.type + " " + action.name + " " + action.appUri);
        }
    }
}
