package pk.meltatec.seeker;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.google.gson.Gson;
import com.mihnati.seeker.R;
import com.rey.material.widget.EditText;
import com.rey.material.widget.SnackBar;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import pk.meltatec.callbacks.MessageDisplay;
import pk.meltatec.database.AppDatabaseHelper;
import pk.meltatec.database.manager.FacetChildManager;
import pk.meltatec.database.manager.FacetManager;
import pk.meltatec.models.facet.FacetGroup;
import pk.meltatec.models.profile.ProfileResponse;
import pk.meltatec.models.profile.UserBasic;

/**
 * The sign-up form. The extras of the screen that opens it fill it in: "type" ("manual", "fbLogin",
 * "liLogin" or "mConnect"), the names, email, gender, birth date and photo, and the Google, Mobile
 * Connect or (current token) Facebook ids, which go with the registration. A registered user is
 * signed in as the login screen signs one in, and the home screen opens.
 */
public class RegisterSeekerActivity extends HostActivity implements MessageDisplay, ResponseListener {

    private EditText firstNameInput, lastNameInput, emailInput, passwordInput;
    private SnackBar snackBar;
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_seeker);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_actionbar));
        enableBackArrow();
        setTitle(getString(R.string.sign_up));
        snackBar = (SnackBar) findViewById(R.id.main_sn);
        firstNameInput = (EditText) findViewById(R.id.et_first_name);
        lastNameInput = (EditText) findViewById(R.id.et_last_name);
        emailInput = (EditText) findViewById(R.id.et_email);
        passwordInput = (EditText) findViewById(R.id.et_password);
        type = getIntent().getStringExtra("type") == null ? "manual" : getIntent().getStringExtra("type");
        firstNameInput.setText(extra("firstname"));
        lastNameInput.setText(extra("lastname"));
        emailInput.setText(extra("email"));
        ((Button) findViewById(R.id.btn_register)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
    }

    private String extra(String name) {
        return getIntent().getStringExtra(name) == null ? "" : getIntent().getStringExtra(name);
    }

    private void register() {
        String firstName = firstNameInput.getText().toString().trim();
        String email = emailInput.getText().toString().trim();
        String password = passwordInput.getText().toString();
        if (firstName.equals("") || email.equals("") || password.equals("")) {
            showMessage(getString(R.string.register_fields_missing));
        } else if (Navigator.isNetworkAvailable(this)) {
            Dialog waitDialog = Navigator.showWaitDialog(this, "");
            JSONObject json = new JSONObject();
            try {
                json.put("appKey", Navigator.appKey);
                json.put("appId", Navigator.appId);
                json.put("lang", Navigator.getLanguageCode());
                json.put("type", type);
                json.put("firstname", firstName);
                json.put("lastname", lastNameInput.getText().toString().trim());
                json.put("email", email);
                json.put("password", password);
                json.put("gender", extra("gender"));
                json.put("dob", extra("dob"));
                json.put("photo", extra("photo"));
                if (type.equals("fbLogin") && AccessToken.getCurrentAccessToken() != null) {
                    json.put("fb_id", AccessToken.getCurrentAccessToken().getUserId());
                    json.put("fb_access_token", AccessToken.getCurrentAccessToken().getToken());
                } else if (type.equals("liLogin")) {
                    json.put("gPlusId", extra("gPlusId"));
                    json.put("gPlus_token", extra("gPlusToken"));
                } else if (type.equals("mConnect")) {
                    json.put("id_token", extra("mobileConnectIdToken"));
                } else if (!extra("mConnectId").equals("")) {
                    json.put("id_token", extra("mConnectId"));
                    json.put("iss", extra("networkIss"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Navigator.HttpRequestData requestData = new Navigator.HttpRequestData();
            requestData.endpoint = "POST";
            requestData.method = getString(R.string.rest_register);
            requestData.params = new ArrayList<NameValuePair>();
            requestData.body = json;
            Navigator.currentRequestUrl = requestData.method;
            ApiRequestTask task = new ApiRequestTask();
            task.setDialog(waitDialog);
            task.setListener(this);
            task.requestName = requestData.method;
            Navigator.executeRequestTask(task, requestData);
        } else {
            showMessage(getString(R.string.network_not_available));
        }
    }

    /** Signs the new user in as LoginActivityMain does: facets, popup, session, profile, then home. */
    @Override
    public void onSuccess(String response, String requestName, String requestTag) {
        Gson gson = new Gson();
        ProfileResponse reply = gson.fromJson(response, ProfileResponse.class);
        AppDatabaseHelper.getInstance(this).clearAllTables();
        FacetManager.getInstance().saveFacets(reply.getData().getFacetGroups());
        for (FacetGroup group : reply.getData().getFacetGroups()) {
            FacetChildManager.getInstance().saveFacetChildren(group.getKey(), group.getFacets());
        }
        UserPreferences preferences = UserPreferences.getInstance(this);
        if (reply.getData().getAlertInfo() != null && reply.getData().getAlertInfo().size() > 0) {
            preferences.setPopupData(gson.toJson(reply.getData().getAlertInfo().get(0)));
        }
        Navigator.setUserIdForCrashReports(reply.getUserId());
        AppSettings.getInstance(this).setSessionToken(reply.getData().getToken());
        AppSettings.getInstance(this).setAccountId(reply.getData().getAccount().getAccountId());
        AppSettings.getInstance(this).setAccountEmail(reply.getData().getAccount().getAccountEmail());
        preferences.setShareJobTemplate(reply.getData().getShareJobTemplate());
        preferences.setUserId(reply.getUserId());
        UserBasic profile = reply.getData().getUser().getProfile();
        preferences.setFirstName(profile.getFirstName());
        preferences.setLastName(profile.getLastName());
        preferences.setCurrentSalary(profile.getCurrentSalary());
        preferences.setCountry(profile.getCountry());
        preferences.setCity(profile.getCity());
        preferences.setPhoto(profile.getPhoto());
        preferences.setJobCompany(profile.getJobCompany());
        preferences.setCanApply(profile.getCanApply());
        preferences.setIsPa(profile.getPriority());
        preferences.setJobTitle(profile.getJobTitle());
        preferences.setShowJobPreference(profile.getShowJobPref());
        preferences.setHaveExperience(profile.getHaveExp());
        Intent intent = new Intent(this, MainLandingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onError2(String response, String requestName, String requestTag, String message, int code) {
        showMessage(message == null || message.equals("") ? getString(R.string.server_unreachable) : message);
    }

    /** Back to the sign-in screen, which then drops a Google session that sign-up kept. */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, LoginActivityMain.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("fromRegisterActivity", true);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public SnackBar getSnackBar() {
        return snackBar;
    }

    @Override
    public void showMessage(String message) {
        Navigator.hideKeyboard(this);
        snackBar.applyStyle(R.style.SnackBarMultiLineWithoutAction);
        snackBar.text(message);
        snackBar.show();
    }
}
