/*
 * Runs app start-up: shows the splash layout, makes sure a device id is available (asking for
 * phone state permission when it is missing), then sends a heartbeat request whose reply drives
 * the rest. onSuccess parses that reply, may start a data sync or resume a video upload, rebuilds
 * facet tables, stores settings and user data, and then either shows an update dialog or moves on
 * through proceedToNextScreen. The update dialog sets redirect flags that onResume reads to post a
 * short-delayed runnable, which onPause cancels. Scheme, host and path taken from the launch
 * intent add a campaign id to the heartbeat and job extras to the next screen.
 */
package pk.meltatec.seeker;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.mihnati.seeker.R;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.SnackBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import pk.meltatec.database.AppDatabaseHelper;
import pk.meltatec.database.manager.FacetChildManager;
import pk.meltatec.database.manager.FacetManager;
import pk.meltatec.models.FileUploadState;
import pk.meltatec.models.facet.FacetGroup;
import pk.meltatec.models.profile.ProfileResponse;
import pk.meltatec.sync.DatabaseSync;
import pk.meltatec.sync.ProgressListener;
import pk.meltatec.sync.SyncTask;
import pk.meltatec.tasks.VideoProfileUploadTask;
import pk.meltatec.utils.NotificationPermissionChecker;

public class SplashActivity extends HostActivity implements ResponseListener, ProgressListener {

    /**
     * Tag for the debug log written when a video upload is found already running in this process.
     */
    private static String logTag = SplashActivity.class.getName();
    private static String createPlacesSql = "CREATE TABLE PLACES (PlaceId INTEGER PRIMARY KEY, PlaceName TEXT, Status NUMERIC)";

    /**
     * Set when the user taps update on a mandatory dialog; onResume reads it on return to run the
     * heartbeat again, so the version is checked anew.
     */
    private boolean mandatoryRedirectPending;
    /**
     * Set when the user taps update on an optional dialog; onResume reads it on return and moves
     * on without a new heartbeat.
     */
    private boolean storeRedirectPending;
    /**
     * Read from the launch intent and passed on to the main landing screen; when true the stored
     * rickshaw start time is reset to -1 in onCreate.
     */
    boolean showRickshaw;
    /**
     * Set in onCreate on the normal start-up path, where initAppState starts the first heartbeat
     * itself, so onResume does not schedule another one.
     */
    private boolean initializing;

    /**
     * Created in onCreate and used both to post and to cancel pendingRunnable.
     */
    private Handler handler;
    /**
     * Last parsed heartbeat reply; proceedToNextScreen reads the user's id and profile from it, so
     * it must be set before a signed-in user is sent on.
     */
    ProfileResponse heartbeatResponse;
    UserPreferences prefs;
    /**
     * Scheme, host and path of the launch intent's data, each null when the intent carries no
     * data.
     */
    private String deepLinkScheme;
    private String deepLinkHost;
    private String deepLinkPath;
    /**
     * Last runnable posted by onResume, kept so onPause can remove it if it has not yet run.
     */
    Runnable pendingRunnable;
    private static long splashDelay = 2;
    /**
     * Set in onDestroy; reply handlers check it so no dialog is shown for an activity that is
     * gone.
     */
    private boolean destroyed;

    /**
     * Looked up in initAppState; showSnackBar needs it set first.
     */
    private SnackBar snackBar;
    /**
     * App indexing client built in onCreate, connected in onStart and disconnected in onStop.
     */
    private GoogleApiClient apiClient;

    /**
     * Picks at most one action in this order: back from a mandatory update prompt, back from an
     * optional one, or a fresh heartbeat when normal start-up did not run.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mandatoryRedirectPending) {
            // returning from the Play Store after a mandatory update prompt, check the version again
            pendingRunnable = new Runnable() {
                @Override
                public void run() {
                    // The flag is cleared before the heartbeat so a later resume does not treat
                    // the return as pending again.
                    mandatoryRedirectPending = false;
                    requestHeartBeat();
                }
            };
        } else if (storeRedirectPending) {
            pendingRunnable = new Runnable() {
                @Override
                public void run() {
                    storeRedirectPending = false;
                    proceedToNextScreen();
                }
            };
        } else if (!initializing) {
            pendingRunnable = new Runnable() {
                @Override
                public void run() {
                    requestHeartBeat();
                }
            };
        }
        if (pendingRunnable != null) {
            // Posting through the handler runs the step after onResume has returned and lets
            // onPause cancel it if the activity leaves within 50 ms.
            handler.postDelayed(pendingRunnable, 50);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes a step not yet run so it cannot fire while the activity is in the background.
        if (pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }
    }

    /**
     * Opens the job search screen with a slide animation and finishes the splash; the View
     * argument is not used.
     */
    public void showPreLoginScreen(View v) {
        Intent i = new Intent(getActivity(), SearchJobsMainActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
        finish();
    }

    /**
     * Clearing the task means back from the landing screen does not return here;
     * proceedToNextScreen calls this with null for signed-in users.
     */
    public void showMainLandingScreen(View v) {
        Intent i = new Intent(getActivity(), MainLandingActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.putExtra("show_rickshaw", showRickshaw);
        addDeepLinkExtras(i);
        startActivity(i);
        finish();
    }

    /**
     * Turns the deep link path into job detail extras. Example: path "/sm.12345" gives job_id
     * "12345" by cutting the first four characters; with one of the two accepted schemes, host
     * "jobs" and path "/678", job_id is "678". Any other path adds nothing.
     */
    private void addDeepLinkExtras(Intent i) {
        //--- Deep Linking value check and manipulation ---
        if (deepLinkPath != null) {
            // The length must exceed four, so a bare "/sm." with no id fails this branch and is
            // tried against the scheme and host rule instead.
            if ((deepLinkPath.length() > 4) && (deepLinkPath.substring(0, 4).equalsIgnoreCase("/sm."))) {
                i.putExtra("title", getString(R.string.job_detail));
                i.putExtra("type", "job");
                i.putExtra("job_id", deepLinkPath.substring(4, deepLinkPath.length()));
                i.putExtra("isDeepLink", true);
            } else if ((deepLinkScheme != null) &&
                    (deepLinkScheme.equals("rozeepk") || deepLinkScheme.equals("mihnaticom")) &&
                    (deepLinkHost != null) && (deepLinkHost.equals("jobs")) &&
                    (deepLinkPath.startsWith("/"))) {
                i.putExtra("title", getString(R.string.job_detail));
                i.putExtra("type", "job");
                i.putExtra("job_id", deepLinkPath.substring(1, deepLinkPath.length()));
                i.putExtra("isDeepLink", true);
            }
        }
    }

    public void showSearchMainScreen(View v) {
        Intent i = new Intent(getActivity(), SearchJobsMainActivity.class);
        startActivity(i);
        finish();
    }

    Boolean upgradeInProgress = false;

    /**
     * While upgradeInProgress is true, back shows a snackbar instead of leaving the splash.
     */
    @Override
    public void onBackPressed() {
        if (! upgradeInProgress)
            super.onBackPressed();
        else
            showSnackBar(getString(R.string.upgrading_version));
    }

    /**
     * Takes one of three paths: finish at once when asked to close the app, restart the app when
     * being restored from saved state, or run normal start-up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String destroyLog = null;

        // Only super.onCreate runs here, so no layout, handler or client is set up before the
        // activity finishes.
        if (getIntent() != null && getIntent().getBooleanExtra("CloseApplication", false)) {
            super.onCreate(savedInstanceState);
            finish();
        } else if (savedInstanceState != null) {
            // Passing null stops restored fragments from being recreated.
            // Navigator.restartApp starts the app afresh and this instance closes.
            super.onCreate(null);
            Navigator.restartApp(this);
            finish();
        } else {

            // Logs the stored last sync time under tag "ST".
            Log.i("ST", "" + DatabaseSync.getLastSyncTime(getAppContext()));
            super.onCreate(savedInstanceState);

            // Created before the close_meltatec_app check, so handler is non-null on every path that
            // can reach onResume.
            handler = new Handler();
            // A second close request that also ends the activity before any layout or network
            // work.
            if (getIntent() != null && getIntent().getBooleanExtra("close_meltatec_app", false)) {
                finish();
            } else {
                initializing = true;
                // Full-screen flags are set before the layout is inflated.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                setContentView(R.layout.splash);

                if (Navigator.isCompactLayout(getActivity())) {
                }

                if (getIntent() != null) {
                    showRickshaw = getIntent().getBooleanExtra("show_rickshaw", false);
                    deepLinkScheme = (getIntent().getData() != null) ? getIntent().getData().getScheme() : null;
                    deepLinkHost = (getIntent().getData() != null) ? getIntent().getData().getHost() : null;
                    // destroyLog is always null here, so the path is null whenever the intent has
                    // no data, the same as scheme and host.
                    deepLinkPath = (getIntent().getData() != null) ? getIntent().getData().getPath() : destroyLog;
                }

                if (showRickshaw)
                    UserPreferences.getInstance(getActivity()).setRickshawStartTime(-1L);

                // initAppState starts the first heartbeat on this path, directly or after the
                // permission grant.
                initAppState();

                // App Indexing client
                apiClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
            }
        }
    }

    /**
     * Records version info the first time a new version is seen, copies the stored version into
     * Navigator fields, resets search state, and then checks that a device id exists before going
     * online.
     */
    private void initAppState() {
        snackBar = (SnackBar) findViewById(R.id.main_sn);
        prefs = new UserPreferences(getActivity());

        Navigator.setAppContext(this);
        // When saveVersionIfNew returns true, the current version code and name are written to
        // default preferences; otherwise the stored values from an earlier run stay.
        if (Navigator.saveVersionIfNew(getActivity(), Navigator.getVersionCode(), Navigator.getVersionName(), System.currentTimeMillis())) {
            Navigator.getDefaultPrefs(getApplication()).edit().putInt("appversion_code", Navigator.getVersionCode()).commit();
            Navigator.getDefaultPrefs(getApplication()).edit().putString("appversion_name", Navigator.getVersionName()).commit();

            if (Navigator.getVersionCode().intValue() >= 3) {
                // For version codes of 3 or more a fixed value is written as the last sync time in
                // milliseconds.
                Navigator.getDefaultPrefs(getApplication()).edit().putString("lastSyncInMilliSeconds", "1390330800000").commit();
            }
        }

        // Reads back what was stored above, with 0 and "" as defaults when nothing was saved.
        Navigator.listPageSize = Navigator.getDefaultPrefs(getApplication()).getInt("appversion_code", 0);
        // apiVersion is sent as the "ver" parameter of every heartbeat.
        Navigator.apiVersion = Navigator.getDefaultPrefs(getApplication()).getString("appversion_name", "");

        // A fresh SearchState becomes the logout callback and is cleared at once.
        Navigator.logoutCallback = new SearchState();
        Navigator.logoutCallback.clear();


        ImageView splashImage = (ImageView) findViewById(R.id.splash_image);

        // A device id of "0" or empty is treated as missing, which sends start-up through the
        // phone state permission check.
        if (Navigator.getDeviceId(this).equals("0") || Navigator.getDeviceId(this).equals("")) {
            checkPhoneStatePermission();
        } else {
            proceedIfOnline();
        }
    }

    /**
     * A deep link always sends the heartbeat without checking the network; otherwise an offline
     * device gets the retry dialog, whose retry sends the heartbeat.
     */
    public void proceedIfOnline() {
        if (deepLinkPath != null) {
            // for deep linking take the call
            requestHeartBeat();
            return;
        }
        if (Navigator.isNetworkAvailable(this)) {
            requestHeartBeat();
        } else {
            showServerError(getString(R.string.server_unreachable));
        }
    }

    /**
     * Hides the keyboard first so the multi-line snackbar is not covered.
     */
    private void showSnackBar(String message) {
        Navigator.hideKeyboard(this);

        snackBar.applyStyle(R.style.SnackBarMultiLineWithoutAction);
        snackBar.text(message);
        snackBar.show(getActivity());
    }

    /**
     * Builds the heartbeat query from the app key, app id, language and stored version, adding
     * user_id only for a signed-in user and push_status "N" only when notifications are off. The
     * reply arrives at onSuccess or onError2 through the listener set below.
     */
    void requestHeartBeat() {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("appKey", Navigator.appKey));
        params.add(new BasicNameValuePair("appId", Navigator.appId));
        params.add(new BasicNameValuePair("lang", Navigator.getLanguageCode()));
        params.add(new BasicNameValuePair("ver", Navigator.apiVersion));

        if (!UserPreferences.getInstance(this).getUserId().equals("")) {
            params.add(new BasicNameValuePair("user_id", UserPreferences.getInstance(this).getUserId()));
        }

        if (!NotificationPermissionChecker.areNotificationsEnabled(this)) {
            params.add(new BasicNameValuePair("push_status", "N"));
        }


        // Check for campaign deep link
        if ((deepLinkPath != null) && ((deepLinkPath.length() > 4) && (deepLinkPath.substring(0, 4).equalsIgnoreCase("/cm.")))) {
            params.add(new BasicNameValuePair("campaignId", deepLinkPath.substring(4, deepLinkPath.length())));
        }

        try {
            Navigator.HttpRequestData httpRequestData = new Navigator.HttpRequestData();

            // In this request object endpoint carries the HTTP verb and method carries the request
            // path.
            httpRequestData.endpoint = "GET";
            httpRequestData.method = getResources().getString(R.string.rest_heartBeat);
            httpRequestData.params = params;
            httpRequestData.body = null;
            Navigator.currentRequestUrl = getResources().getString(R.string.rest_heartBeat);
            ApiRequestTask heartBeat = new ApiRequestTask();
            heartBeat.setListener(this);
            Navigator.currentRequestUrl = getResources().getString(R.string.rest_heartBeat);
            Navigator.executeRequestTask(heartBeat, httpRequestData);
        } catch (Exception e) {
            // Any failure while building or starting the request shows the retry dialog, which
            // sends the heartbeat again.
            showServerError(getString(R.string.server_unreachable));
        }
    }

    /**
     * Asks for data changed since the stored last sync time; the reply reaches onSuccess with the
     * sync path as endpoint and is handed to SyncTask. Language is fixed to "en", and failures
     * show a toast instead of the retry dialog.
     */
    public void requestSync() {

        if (Navigator.isNetworkAvailable(this)) {

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            JSONObject reqJson = new JSONObject();
            params.add(new BasicNameValuePair("appKey", Navigator.appKey));
            params.add(new BasicNameValuePair("appId", Navigator.appId));
            params.add(new BasicNameValuePair("lang", "en"));
            params.add(new BasicNameValuePair("lastUpdatedDate", DatabaseSync.getLastSyncTime(getAppContext())));

            String requestPath = getResources().getString(R.string.rest_sync_api);

            try {
                Navigator.HttpRequestData httpRequestData = new Navigator.HttpRequestData();

                httpRequestData.endpoint = "GET";
                httpRequestData.method = requestPath;
                httpRequestData.params = params;
                httpRequestData.body = reqJson;
                Navigator.currentRequestUrl = requestPath;
                ApiRequestTask sync = new ApiRequestTask();
                sync.setListener(this);
                sync.requestName = requestPath;
                Navigator.executeRequestTask(sync, httpRequestData);
            } catch (Exception e) {
                Toast.makeText(this, getResources().getString(R.string.server_unreachable), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.network_not_available), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onProgress(final int progress) {
        // progress updates are currently ignored
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                switch (progress) {
                    default:
                        return;
                }
            }
        });
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the default time zone and returns 0 for any text that fails
     * to parse, so an unreadable server date never looks newer than a readable local one.
     */
    private long parseTimestamp(String timestamp) {

        long time = 0;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date parsedDate = sdf.parse(timestamp);
            time = parsedDate.getTime();
        } catch (Exception e) {
            // return 0 as time in case of error
        }
        return time;
    }

    /**
     * Sync replies are told apart from heartbeat replies by endpoint; everything that is not a
     * sync reply is handled as a heartbeat.
     */
    @Override
    public void onSuccess(String response, String endpoint, String requestName) {

        if (getResources().getString(R.string.rest_sync_api).equals(endpoint)) {

            // The sync reply is processed in SyncTask, which receives this activity as its
            // progress listener.
            Navigator.executeStringTask(new SyncTask(getAppContext(), this), response);
        } else {

            boolean videoSyncInProgress = false;
            // An upload marked in progress under another process id was left by an earlier process
            // and is restarted from its saved file path; under this process id it is already
            // running. Either case sets videoSyncInProgress, which skips the data sync for this
            // heartbeat.
            FileUploadState obj = VideoSyncCache.getInstance(getActivity()).getVideoProfile();
            if (obj.getSyncState().equals("inProgress")) {
                if (!obj.getProcessId().equals("" + android.os.Process.myPid())) {
                    videoSyncInProgress = true;
                    VideoProfileUploadTask uploadTask = new VideoProfileUploadTask();
                    uploadTask.setContext(getActivity());
                    Navigator.executeStringTask(uploadTask, obj.getFilePath());
                } else {
                    videoSyncInProgress = true;
                    Log.d(logTag, "run: video upload task already running");
                }
            }
            // The upload check above still runs after destroy; only reply parsing and the screens
            // that follow are skipped.
            if (!destroyed) {
                com.google.gson.Gson gson = new com.google.gson.Gson();
                heartbeatResponse = gson.fromJson(response, ProfileResponse.class);

                if (response != null) {
                    // Only a reply with api name "heartbeat" and code "11" is handled as success;
                    // every other case shows the retry dialog.
                    if (heartbeatResponse.getApiName().equals("heartbeat")) {
                        if (heartbeatResponse.getCode().equals("11")) {
                            if (!videoSyncInProgress) {
                                // Sync is requested only when the server's last update time is
                                // later than the local last sync time; when both fail to parse, 0
                                // is not greater than 0 and no sync runs.
                                if (parseTimestamp(heartbeatResponse.getData().getVersionInfo().getLastUpdatedDate()) > parseTimestamp(DatabaseSync.getLastSyncTime(getAppContext())))
                                    requestSync();
                            }

                            // clear all tables
                            AppDatabaseHelper.getInstance(getActivity()).getDatabase();
                            // All tables are cleared and facet data is rebuilt below from this
                            // reply, so local facets match the latest heartbeat.
                            AppDatabaseHelper.getInstance(getActivity()).clearAllTables();

                            // re-populate facet and facet_children as per heartbeat
                            if ((heartbeatResponse.getData().getFacetGroups() != null) && (heartbeatResponse.getData().getFacetGroups().size() > 0)) {
                                FacetManager.getInstance().saveFacets(heartbeatResponse.getData().getFacetGroups());

                                // For each group that has facets, its children are saved under the
                                // group's key; groups with no facets store no children.
                                for (int i = 0; i < heartbeatResponse.getData().getFacetGroups().size(); i++) {
                                    FacetGroup facetGroup = new FacetGroup();

                                    if (heartbeatResponse.getData().getFacetGroups().get(i).getFacets().size() > 0) {
                                        FacetChildManager.getInstance().saveFacetChildren(
                                                heartbeatResponse.getData().getFacetGroups().get(i).getKey(),
                                                heartbeatResponse.getData().getFacetGroups().get(i).getFacets());
                                    }
                                }
                            }

                            // minimal popup save
                            if ((heartbeatResponse.getData().getPopups() != null) && (heartbeatResponse.getData().getPopups().size() > 0)) {
                                // Only the first popup of the list is stored, as JSON.
                                UserPreferences.getInstance(getActivity()).setPopupData(gson.toJson(heartbeatResponse.getData().getPopups().get(0)));
                            }

                            // A mandatory update shows a dialog that cannot be cancelled, and
                            // settings and version codes below are not saved on this path.
                            if (heartbeatResponse.getData().getVersionInfo().isMandatoryUpdate()) {
                                // show mandatory version update
                                showUpdateDialog(getString(R.string.update_app_title), getString(R.string.update_app_message_mandatory), true);
                            } else {

                                AppSettings.getInstance(getActivity()).saveSettings(heartbeatResponse.getData().getSettings());

                                // save correct version codes and show popup for non mandatory version updates
                                AppSettings.getInstance(getActivity()).setLatestVersionCode(heartbeatResponse.getData().getVersionInfo().getLatestVersionCode());
                                AppSettings.getInstance(getActivity()).setMinVersionCode(heartbeatResponse.getData().getVersionInfo().getMinVersionCode());
                                UserPreferences.getInstance(getActivity()).setAppliedWithExt(heartbeatResponse.getData().getAppliedWithExt());
                                UserPreferences.getInstance(getActivity()).setAppVersionCode(Integer.valueOf(heartbeatResponse.getData().getAppVersionCode()));

                                // Compares the server's app version code with the installed one.
                                // Equal resets both cancel counters and moves on; a smaller server
                                // value moves on; a larger one goes through the dialog counter
                                // below.
                                if (UserPreferences.getInstance(getActivity()).getAppVersionCode().intValue() == Navigator.getVersionCode().intValue()) {

                                    //--- Cancel count reset ---
                                    Navigator.getDefaultPrefs(getApplication()).edit().putInt("dialogcancel_count", 0).commit();
                                    UserPreferences.getInstance(getActivity()).setCancelDialogFlag(0);
                                    proceedToNextScreen();
                                } else {
                                    if (UserPreferences.getInstance(getActivity()).getAppVersionCode() > Navigator.getVersionCode()) {
                                        //--- Cancel Counter value check ---
                                        if (UserPreferences.getInstance(getActivity()).getCancelDialogFlag() >= 4) {
                                            showMessageDialog(getString(R.string.update_app_title), getString(R.string.update_app_message));
                                            UserPreferences.getInstance(getActivity()).setCancelDialogFlag(1);
                                        } else {
                                            if (UserPreferences.getInstance(getActivity()).getCancelDialogFlag() == 0) {
                                                showMessageDialog(getString(R.string.update_app_title), getString(R.string.update_app_message));
                                                UserPreferences.getInstance(getActivity()).setCancelDialogFlag(UserPreferences.getInstance(getActivity()).getCancelDialogFlag() + 1);
                                            } else {
                                                UserPreferences.getInstance(getActivity()).setCancelDialogFlag(UserPreferences.getInstance(getActivity()).getCancelDialogFlag() + 1);
                                                proceedToNextScreen();
                                            }
                                        }
                                    } else {
                                        proceedToNextScreen();
                                    }
                                }
                            }
                        } else {
                            showServerError(getString(R.string.server_unreachable));
                        }
                    } else {
                        showServerError(getString(R.string.server_unreachable));
                    }

                } else {
                    showServerError(getString(R.string.server_unreachable));
                }
            }
        }
    }

    /**
     * Request code 1 here is the code onRequestPermissionsResult matches. With the permission
     * already held, start-up goes online at once.
     */
    private void checkPhoneStatePermission() {
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                // show an explanation why we need this permission
                showPermissionRationale(getString(R.string.grant_permission_read_phone_state), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        android.support.v4.app.ActivityCompat.requestPermissions(SplashActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE},
                                1);
                    }
                });
            } else {
                // No explanation needed, we can request the permission.
                android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE},
                        1);
            }
        } else {
            // pre-load the device id in memory
            Navigator.getDeviceId(this);
            proceedIfOnline();
        }
    }

    /**
     * Shows the rationale; the given listener runs on OK and starts the permission request, while
     * cancel only closes the dialog.
     */
    private void showPermissionRationale(String rationale, DialogInterface.OnClickListener listener) {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(rationale)
                .setPositiveButton(getString(R.string.ok), listener)
                .setNegativeButton(getString(R.string.cancel), null)
                .create()
                .show();
    }

    /**
     * An empty result array, as when the request is interrupted, counts as denial: a toast is
     * shown and the splash finishes.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // phone state permission request
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // pre-load the device id in memory
                    Navigator.getDeviceId(this);
                    proceedIfOnline();
                } else {
                    Toast.makeText(this, getString(R.string.permission_denied_read_phone_state),
                            Toast.LENGTH_LONG).show();
                    finish();
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Signed-out users go to language selection, a deep-linked job search, or the intro pager;
     * signed-in users have profile fields copied from heartbeatResponse and go to the main landing
     * screen.
     */
    private void proceedToNextScreen() {

        if (UserPreferences.getInstance(getActivity()).getUserId().equals("")) {

            // build flavors that offer a language choice
            if (!AppSettings.getInstance(this).isLanguageSelectedFirstTime()
                    && ("Mihnati".equalsIgnoreCase("Mihnati") || "Mihnati".equalsIgnoreCase("Liqaat"))) {
                // Both string tests in the condition compare constants and the first is true, so
                // this screen is chosen whenever the language has not yet been selected.
                Intent i = new Intent(getActivity(), SelectLanguageActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                addDeepLinkExtras(i);
                startActivity(i);
                finish();
            } else if (deepLinkPath != null) {
                // Deep-linked users who are signed out go straight to search with the job extras
                // instead of the intro pager.
                Intent i = new Intent(getActivity(), SearchJobsMainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                addDeepLinkExtras(i);
                startActivity(i);
                finish();
            } else {
                Intent i = new Intent(getActivity(), SplashPagerActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
            }
        } else {
            UserSyncHelper.incrementDialogCount(getActivity());
            // The user id is taken from the heartbeat reply, so the stored id is replaced with
            // what the server reports.
            Navigator.setUserIdForCrashReports(heartbeatResponse.getUserId());
            UserPreferences.getInstance(getActivity()).setUserId(heartbeatResponse.getUserId());
            UserPreferences.getInstance(getActivity()).setFirstName(heartbeatResponse.getData().getUser().getProfile().getFirstName());
            UserPreferences.getInstance(getActivity()).setLastName(heartbeatResponse.getData().getUser().getProfile().getLastName());
            UserPreferences.getInstance(getActivity()).setPhoto(heartbeatResponse.getData().getUser().getProfile().getPhoto());
            UserPreferences.getInstance(getActivity()).setCountry(heartbeatResponse.getData().getUser().getProfile().getCountry());
            UserPreferences.getInstance(getActivity()).setCity(heartbeatResponse.getData().getUser().getProfile().getCity());
            UserPreferences.getInstance(getActivity()).setJobCompany(heartbeatResponse.getData().getUser().getProfile().getJobCompany());
            UserPreferences.getInstance(getActivity()).setJobTitle(heartbeatResponse.getData().getUser().getProfile().getJobTitle());
            UserPreferences.getInstance(getActivity()).setIsPa(heartbeatResponse.getData().getUser().getProfile().getPriority());
            UserPreferences.getInstance(getActivity()).setCurrentSalary(heartbeatResponse.getData().getUser().getProfile().getCurrentSalary());
            UserPreferences.getInstance(getActivity()).setCanApply(heartbeatResponse.getData().getUser().getProfile().getCanApply());
            UserPreferences.getInstance(getActivity()).setShowJobPreference(heartbeatResponse.getData().getUser().getProfile().getShowJobPref());
            UserPreferences.getInstance(getActivity()).setHaveExperience(heartbeatResponse.getData().getUser().getProfile().getHaveExp());
            // Every shown caller reaches this branch after onSuccess has set heartbeatResponse.
            showMainLandingScreen(null);
        }
    }

    /**
     * Used for failures of both heartbeat and sync requests; the retry in the dialog always sends
     * a heartbeat, not a sync.
     */
    @Override
    public void onError2(String endpoint, String requestName, String errorCode, String message, int statusCode) {
        if (!destroyed)
            showServerError(message);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set after super.onDestroy so late replies are ignored from here on.
        destroyed = true;
    }

    /**
     * Retry dismisses and sends the heartbeat again; cancel dismisses and closes the splash.
     */
    private void showServerError(String msg) {
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
            @Override
            public void onPositiveActionClicked(com.rey.material.app.DialogFragment dialogFragment) {
                super.onPositiveActionClicked(dialogFragment);
                dialogFragment.dismiss();
                requestHeartBeat();
            }

            @Override
            public void onNegativeActionClicked(com.rey.material.app.DialogFragment dialogFragment) {
                super.onNegativeActionClicked(dialogFragment);
                dialogFragment.dismiss();
                finish();
            }
        };
        builder.message(msg).positiveAction(getString(R.string.no_internet_retry_button)).negativeAction(getString(R.string.cancel));
        showDialogFragment(com.rey.material.app.DialogFragment.newInstance(builder));
    }

    /**
     * An optional update prompt: its negative action is "later", which moves on.
     */
    public void showMessageDialog(String title, String message) {
        showUpdateDialog(title, message, false);
    }

    /**
     * Mandatory mode offers update or exit and cannot be cancelled; optional mode offers update or
     * later. Update opens the store page and sets the flag that onResume reads on return.
     */
    public void showUpdateDialog(String title, String message, final boolean mandatory) {

        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
            @Override
            public void onPositiveActionClicked(com.rey.material.app.DialogFragment dialogFragment) {
                super.onPositiveActionClicked(dialogFragment);
                dialogFragment.dismiss();
                if (mandatory) {
                    // redirect to the Play Store; the version is checked again when the activity resumes
                    mandatoryRedirectPending = true;
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/"
                            + "details?id=" + getPackageName()));
                    startActivity(intent);

                } else {
                    // On return onResume moves on to the next screen without asking the server
                    // again.
                    storeRedirectPending = true;
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/"
                            + "details?id=" + getPackageName()));
                    startActivity(intent);
                    // The stored dialog cancel count is reset once the user chooses to update.
                    Navigator.getDefaultPrefs(getApplication()).edit().putInt("dialogcancel_count", 0).commit();
                }
            }

            @Override
            public void onNegativeActionClicked(com.rey.material.app.DialogFragment dialogFragment) {
                super.onNegativeActionClicked(dialogFragment);
                if (mandatory) {
                    finish();
                } else {
                    proceedToNextScreen();
                    dialogFragment.dismiss();
                }
            }
        };
        builder.message(message).title(title).positiveAction(getString(R.string.update));
        if (mandatory) {
            builder.negativeAction(getString(R.string.options_exit));
        } else {
            builder.negativeAction(getString(R.string.later));
        }
        com.rey.material.app.DialogFragment dialogFragment = com.rey.material.app.DialogFragment.newInstance(builder);
        dialogFragment.show(getSupportFragmentManager(), null);
        // Cancellation is set after show, allowed only for optional prompts.
        dialogFragment.setCancelable(!mandatory);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connect here is paired with disconnect in onStop.
        apiClient.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        apiClient.disconnect();
    }
}
