/*
 * Lets the user pick Arabic or English, applies the choice locally, and reports it to the server
 * as a heartbeat request. The next screen opens only when the heartbeat reply is accepted. A click
 * goes through onClick to sendHeartbeat, and the asynchronous result comes back through onSuccess
 * or onError2.
 */
package pk.meltatec.seeker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.mihnati.seeker.R;
import com.rey.material.widget.SnackBar;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import pk.meltatec.callbacks.Finishable;
import pk.meltatec.models.profile.ProfileResponse;

public class SelectLanguageActivity extends Activity implements View.OnClickListener, Finishable, ResponseListener {

    /**
     * Set to the previous language code when a change is applied; nothing else in this class reads
     * it.
     */
    private String previousLanguage;
    private String selectedLanguage;
    private SnackBar snackBar;
    private boolean languageChanged;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_languages);
        snackBar = (SnackBar) findViewById(R.id.main_sn);
        final View arabic = findViewById(R.id.lang_ar);
        final View english = findViewById(R.id.lang_en);
        arabic.setOnClickListener(this);
        english.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Reset on every click, so a view other than the two language options leaves "" and
        // nothing happens.
        selectedLanguage = "";
        if (v.getId() == R.id.lang_ar) {
            selectedLanguage = "ar";
        } else if (v.getId() == R.id.lang_en) {
            selectedLanguage = "en";
        }
        if (!selectedLanguage.equals("")) {
            // The current language, once the first-run choice is done, sends no heartbeat and stays on this screen.
            if (AppSettings.getInstance(SelectLanguageActivity.this)
                    .getLanguage().equals(selectedLanguage)
                    && AppSettings.getInstance(SelectLanguageActivity.this).isLanguageSelectedFirstTime()) {
                // user has selected same language
            } else {
                // Settings, language code, locale and month names are all updated before the
                // request, so a failed heartbeat still leaves the new language in effect while
                // this screen stays open.
                languageChanged = true;
                AppSettings.getInstance(SelectLanguageActivity.this)
                        .setLanguage(selectedLanguage);
                previousLanguage = Navigator.getLanguageCode();
                Navigator.setLanguageCode(selectedLanguage);
                Navigator.setAppLocale(this.getApplicationContext(),
                        selectedLanguage);
                // Month names are reloaded only after the locale has been switched.
                Navigator.loadShortMonthNames();
                Navigator.loadLongMonthNames();
                sendHeartbeat(selectedLanguage);
            }

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void sendHeartbeat(String lang) {
        // When offline, no request is built; only a snack bar is shown.
        if (Navigator.isNetworkAvailable(this)) {
            ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
            JSONObject body = new JSONObject();
            param.add(new BasicNameValuePair("appKey", Navigator.appKey));
            param.add(new BasicNameValuePair("appId", Navigator.appId));
            param.add(new BasicNameValuePair("lang", lang));

            final String user_id = UserPreferences.getInstance(this)
                    .getUserId();
            // user_id is sent only when a non-empty id is stored.
            if (!user_id.equals("")) {
                param.add(new BasicNameValuePair("user_id", user_id));
            }

            final String command = getResources().getString(R.string.rest_heartBeat);
            try {
                pk.meltatec.seeker.Navigator.HttpRequestData httpData = new pk.meltatec.seeker.Navigator.HttpRequestData();
                httpData.method = "GET";
                httpData.url = command;
                httpData.params = param;
                httpData.body = body;
                // Records the heartbeat command as the current request in shared Navigator state.
                Navigator.currentRequestUrl = command;

                ApiRequestTask apiRequestTask = new ApiRequestTask();
                apiRequestTask.setListener(this);
                // The command doubles as the request name that comes back in onSuccess and
                // onError2.
                apiRequestTask.requestName = command;
                Navigator.executeRequestTask(apiRequestTask, httpData);
            } catch (Exception e) {
                // Any exception while building or launching the request shows the
                // server-unreachable message instead.
                showSnackBar(getResources()
                        .getString(R.string.server_unreachable));

            }
        } else {
            showSnackBar(getResources().getString(
                    R.string.network_not_available));
        }
    }

    public void showSnackBar(final String message) {
        Navigator.hideKeyboard(this);

        snackBar.applyStyle(R.style.SnackBarMultiLineWithoutAction);
        snackBar.text(message);
        snackBar.show();
    }

    @Override
    public void onSuccess(String response, String requestName, String user) {
        // Gson returns null for a null or empty response, so the parsed object check must stay first
        // in the condition below.
        ProfileResponse heartBeatResponse = new Gson().fromJson(response,
                ProfileResponse.class);
        // Only a reply whose api name is "heartbeat" and whose code is "11" is accepted; any other
        // reply is ignored and the screen stays open.
        if (heartBeatResponse != null
                && "heartbeat".equals(heartBeatResponse.getApiName())
                && "11".equals(heartBeatResponse.getCode())) {

            // This flag, together with an unchanged language, makes later clicks on the current
            // language do nothing.
            AppSettings.getInstance(SelectLanguageActivity.this)
                    .setLanguageSelectedFirstTime(true);
            // For a job deep link, all incoming extras are forwarded to the search screen, which
            // reads isDeepLink, job_id and title; this branch does not finish this activity.
            if (getIntent() != null
                    && getIntent().getBooleanExtra("isDeepLink", false)
                    && getIntent().hasExtra("type")
                    && getIntent().getStringExtra("type").equals("job")) {
                Intent intent = new Intent(SelectLanguageActivity.this,
                        SearchJobsMainActivity.class);
                intent.putExtras(getIntent());
                startActivity(intent);
            } else {
                startActivity(new Intent(SelectLanguageActivity.this,
                        SplashPagerActivity.class));
                finish();
            }
        }
    }

    @Override
    public void onError2(String response, String requestName, String user, String message, int requestCode) {
        // Errors show only the listener's message; settings already applied stay in place.
        showSnackBar(message);
    }

    @Override
    public void onFinish() {
        // Resets the title to the language-selection text.
        setTitle(getString(R.string.select_language));
    }

}
