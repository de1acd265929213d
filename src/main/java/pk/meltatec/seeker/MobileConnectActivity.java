/*
 * Runs a GSMA Mobile Connect sign-in, first discovery and then OpenID Connect authorization, and
 * returns a result code to its caller. startDiscovery sends the discovery request on an AsyncTask.
 * On the main thread, an error ends the activity and an operator-selection response opens the
 * library's discovery web view. Any other response goes to discoveryComplete, which stores the
 * status and calls startLogin. startLogin reads the endpoints and client credentials from the
 * discovery response and calls authorize. The callbacks set RESULT_OK after saving the ID token, 4
 * on failure, or RESULT_CANCELED when a dialog closes before its step is done.
 */
package pk.meltatec.seeker;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.RadioButton;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.gsma.mobileconnect.discovery.DiscoveryResponse;
import com.gsma.mobileconnect.helpers.AuthorizationListener;
import com.gsma.mobileconnect.helpers.AuthorizationService;
import com.gsma.mobileconnect.helpers.DiscoveryListener;
import com.gsma.mobileconnect.helpers.DiscoveryService;
import com.gsma.mobileconnect.helpers.MobileConnectConfig;
import com.gsma.mobileconnect.helpers.MobileConnectStatus;
import com.gsma.mobileconnect.model.DiscoveryModel;
import com.gsma.mobileconnect.oidc.RequestTokenResponse;
import com.gsma.mobileconnect.utils.AndroidJsonUtils;
import com.gsma.mobileconnect.utils.JsonUtils;
import com.gsma.mobileconnect.utils.NoFieldException;
import com.gsma.mobileconnect.utils.ParsedOperatorIdentifiedDiscoveryResult;
import com.mihnati.seeker.R;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.UUID;

import pk.meltatec.common.Consts;

public class MobileConnectActivity extends HostActivity implements View.OnClickListener, AuthorizationListener, DiscoveryListener {

    /**
     * Static, so the status is shared by every instance and outlives this activity. It is written
     * by the background task and again by discoveryComplete.
     */
    private static MobileConnectStatus status;
    private String tag = MobileConnectActivity.class.getSimpleName();

    private AuthorizationService authorizationService;
    private DiscoveryService discoveryService;

    /**
     * These flags let the dialog-close callbacks tell a finished step from a user cancel, so a
     * result that is already set is not overwritten.
     */
    private boolean discoveryDone;
    private boolean authorizationDone;

    MobileConnectConfig config;

    UserPreferences userPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // LAX turns off StrictMode's checks on this thread, so disk or network access on the main
        // thread is not flagged.
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);
        config = Consts.MobileConnectSettings.getConfig();
        // The cookie manager is set up and told to accept cookies before the discovery and
        // authorization web views are opened.
        CookieSyncManager.createInstance(getApplicationContext());
        CookieManager.getInstance().setAcceptCookie(true);

        userPreferences = new UserPreferences(this);

        String discoveryType = AppSettings.getInstance(getBaseActivity()).getMccMncDiscoverType();
        initLoginMode(discoveryType);
    }

    public void startLogin() {

        Log.d(tag, "Run Mobile Connect Login. Status = " + status);

        // Without a stored discovery status the method does nothing, and no result is set.
        if (status != null) {

            authorizationDone = false;

            DiscoveryResponse discoveryResponse = status.getDiscoveryResponse();

            JsonNode responseData = discoveryResponse.getResponseData();
            // The "response" object is where client_id and client_secret are read from below.
            JsonNode response = discoveryResponse.getResponseData().get("response");
            // The parse result may be null, for example when no operator was identified. Both
            // hrefs then stay null, and the failure branch below is taken.
            ParsedOperatorIdentifiedDiscoveryResult result = JsonUtils.parseOperatorIdentifiedDiscoveryResult(responseData);

            String authorizationHref = result == null ? null : result.getAuthorizationHref();
            String tokenHref = result == null ? null : result.getTokenHref();

            Log.d(tag, "authorizationHref=" + authorizationHref);
            Log.d(tag, "tokenHref=" + tokenHref);

            String encryptedMSISDN = DiscoveryModel.getInstance().getEncryptedMSISDN();

            HashMap<String, Object> optionalParams = new HashMap<String, Object>();
            // A login hint is sent only when discovery supplied an encrypted MSISDN. Otherwise the
            // optional parameters stay empty.
            if (encryptedMSISDN != null) {
                String loginHint = "ENCR_MSISDN:" + encryptedMSISDN;
                Log.d(tag, "Setting login_hint to " + loginHint);
                optionalParams.put("login_hint", loginHint);
            }

            try {
                Log.d(tag, "getting client_id from discovery response");
                // A missing field throws NoFieldException; it is logged, and the activity
                // finishes with result 4.
                String clientId = AndroidJsonUtils.getExpectedStringValue(response, "client_id");
                Log.d(tag, "clientId = " + clientId);
                String clientSecret = AndroidJsonUtils.getExpectedStringValue(response, "client_secret");
                Log.d(tag, "clientSecret = " + clientId);

                String applicationURI = config.getApplicationURL();
                // A fresh random state and nonce are made for each attempt. The state is also
                // saved in config, where tokenReceived reads it back.
                String state = UUID.randomUUID().toString();
                String nonce = UUID.randomUUID().toString();

                config.setDiscoveryRedirectURL(applicationURI);
                config.setAuthorizationState(state);

                // On this path only a toast is shown. No result is set and the activity is not
                // finished. The message depends on whether an MCC was identified.
                if (result == null || result.getAuthorizationHref() == null) {
                    String message = "Authorisation failed because MMC/MNC not found";
                    if (config.getIdentifiedMCC() != null) {
                        message = "Authorisation URI for MMC/MNC not known";
                    }
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                } else {
                    authorizationService = new AuthorizationService();
                    Log.d(tag, "Starting OpenIDConnect authorization");
                    // This activity is passed as both the context and the listener, so
                    // tokenReceived, authorizationFailed and onAuthorizationDialogClose are called
                    // back here.
                    authorizationService.authorize(config, authorizationHref, "openid", applicationURI, state, nonce, 3600, "2", this, this, discoveryResponse, optionalParams);
                }
            } catch (NoFieldException exception) {
                Log.e(tag, "NoFieldException handling");
                setResult(4);
                finish();
            } catch (UnsupportedEncodingException exception) {
                Log.e(tag, "UnsupportedEncodingException handling");
            }
        }
    }

    @Override
    public void tokenReceived(RequestTokenResponse tokenResponse) {

        // Set first so that a dialog-close callback after this point does not replace the result
        // with RESULT_CANCELED.
        authorizationDone = true;

        String authorisationState = config.getAuthorizationState();
        String clientId = config.getClientId();
        String clientSecret = config.getClientSecret();
        String scope = config.getAuthorizationScope();
        String applicationURI = config.getDiscoveryRedirectURL();


        // On an error response nothing is stored and the activity finishes with result 4.
        if (tokenResponse.hasErrorResponse()) {
            String error = tokenResponse.getErrorResponse().get_error();
            setResult(4);
            finish();
        } else {

            userPreferences.setSubMobileConnect(tokenResponse.getResponseData().getParsedIdToken().get_id_token());

            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public void authorizationFailed(MobileConnectStatus status) {

        // Marks authorization as done so a later dialog close cannot overwrite result 4.
        authorizationDone = true;

        Log.i(tag, "AuthorizationFailed");

        setResult(4);

        finish();
    }

    @Override
    public void onAuthorizationDialogClose() {
        // Closing the authorization dialog before a token or failure arrives counts as a user
        // cancel.
        if (!authorizationDone) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    //DISCOVERY AREA

    @Override
    public void discoveryComplete(MobileConnectStatus status) {
        // Called both from runDiscovery and by the discovery service after operator selection.
        // Either way, the new status replaces the static one before login starts.
        discoveryDone = true;
        MobileConnectActivity.status = status;
        startLogin();
    }

    @Override
    public void discoveryFailed(MobileConnectStatus status) {

        // Marks discovery as done so the dialog-close callback keeps result 4 instead of a cancel.
        discoveryDone = true;

        setResult(4);

        finish();
    }

    @Override
    public void onDiscoveryDialogClose() {
        // Closing the operator-selection dialog before discovery completes or fails returns
        // RESULT_CANCELED.
        if (!discoveryDone) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    private void initLoginMode(String loginMode) {
        // Clears the flag so that a dialog closed during this new discovery counts as a cancel
        // until discovery completes or fails.
        discoveryDone = false;
        setContentView(R.layout.activity_mobile_connect);

        startDiscovery(false);
    }

    public void startDiscovery(boolean isManual) {


        // A new DiscoveryService is made for each run, and the AsyncTask below captures it.
        discoveryService = new DiscoveryService();

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                // The discovery request runs off the main thread. The status it stores is read in
                // onPostExecute, which Android runs on the main thread.
                status = discoveryService.callMobileConnectForStartDiscovery(config);

                Log.d(tag, "Making initial discovery request");
                Log.d(tag, "Initial response=" + status.toString());

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                runDiscovery(aVoid);
            }

            protected void runDiscovery(Void aVoid) {
                super.onPostExecute(aVoid);

                if (status.getDiscoveryResponse() != null && status.getDiscoveryResponse().getResponseData() != null) {

                    Log.d(tag, "Data = " + status.getDiscoveryResponse().getResponseData().toString());
                }

                // Error is checked first, then operator selection. Only a response with neither
                // goes straight to discoveryComplete.
                if (status.isError()) {
                    Toast.makeText(getApplicationContext(), status.getDescription(), Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    if (status.isOperatorSelection()) {

                        Log.d(tag, "Operator Selection required");
                        // The user picks an operator in the web view. The outcome comes back
                        // through discoveryComplete, discoveryFailed or onDiscoveryDialogClose.
                        discoveryService.doDiscoveryWithWebView(config, MobileConnectActivity.this, MobileConnectActivity.this, status.getUrl());
                    } else {
                        discoveryComplete(status);
                    }
                }
            }
        }.execute();

    }

    @Override
    public void onClick(View v) {

        // The auto or manual choice is saved to AppSettings, and then discovery is started again
        // from the beginning.
        RadioButton rbAuto = ((RadioButton) findViewById(R.id.rb_auto));
        RadioButton rbManual = ((RadioButton) findViewById(R.id.rb_manual));
        if (rbAuto.isChecked()) {
            setContentView(R.layout.activity_mobile_connect);
            AppSettings.getInstance(getBaseActivity()).setMccMncDiscoverType("auto");
            initLoginMode("auto");
        } else if (rbManual.isChecked()) {
            setContentView(R.layout.activity_mobile_connect);
            AppSettings.getInstance(getBaseActivity()).setMccMncDiscoverType("manual");
            initLoginMode("manual");
        } else {
            // When neither radio button is checked, only a prompt is shown and discovery does not
            // run.
            Toast.makeText(getBaseActivity(), getString(R.string.please_select_option), Toast.LENGTH_SHORT).show();
        }

    }


}
