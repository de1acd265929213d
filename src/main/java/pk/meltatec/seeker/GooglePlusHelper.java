/*
 * Drives sign-in, sign-out and sharing through a Google Play services GoogleApiClient with the
 * Plus API, for one Activity. signIn connects when needed, and onConnected reads the current
 * person into a UserProfile. A background TokenFetchTask then gets an OAuth token and hands the
 * profile to the ResultListener. Failures of a connect begun by signIn open the resolution screen
 * under resolveRequestCode, and share results arrive under shareRequestCode, so the Activity must
 * forward onActivityResult here. onConnected looks at shareText, then revokeAccess, then
 * fetchOnConnect, and acts on the first that applies.
 */
package pk.meltatec.seeker;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.PlusShare;
import com.google.android.gms.plus.model.people.Person;
import pk.meltatec.callbacks.ResultListener;
import pk.meltatec.callbacks.StartStopCallbacks;
import pk.meltatec.models.UserProfile;

import java.io.IOException;

public class GooglePlusHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private GoogleApiClient apiClient;
    /**
     * Set by signIn and cleared when the profile cannot be read or a failure is reported;
     * onTokenFetched delivers the profile only while it is true.
     */
    private boolean fetchOnConnect;
    /**
     * True while a resolution screen is open; onConnectionFailed ignores failures until
     * onActivityResult clears it.
     */
    private boolean resolving;

    private Activity activity;
    private UserProfile userProfile;
    private int resolveRequestCode;
    private int shareRequestCode;
    private StartStopCallbacks shareCallback;
    private ResultListener userCallback;
    private String shareText;
    /**
     * True only from signIn's connect until a failure starts a resolution, so only that first
     * failure is resolved.
     */
    private boolean pendingConnect;
    private boolean revokeAccess;

    public GooglePlusHelper(Activity activity, int resolveRequestCode, int shareRequestCode) {
        this(activity, null, resolveRequestCode, shareRequestCode);
    }

    /**
     * Builds the client but does not connect it; connect or signIn must be called before anything
     * reaches the callbacks.
     */
    public GooglePlusHelper(Activity activity, StartStopCallbacks shareCallback, int resolveRequestCode, int shareRequestCode) {
        initClient(activity);

        setShareCallback(shareCallback);
        setResolveRequestCode(resolveRequestCode);
        setShareRequestCode(shareRequestCode);

        userProfile = new UserProfile();

    }

    public void setShareCallback(StartStopCallbacks shareCallback) {
        this.shareCallback = shareCallback;
    }

    /**
     * Clearing revokeAccess keeps an earlier signOut from revoking on this connect.
     */
    public void signIn() {
        fetchOnConnect = true;
        revokeAccess = false;
        if (apiClient.isConnected()) {
            fetchProfile();
        } else {
            pendingConnect = true;
            apiClient.connect();
        }
    }

    /**
     * When connected, the account is cleared and access revoked at once. Otherwise shareText is
     * set to empty so onConnected skips sharing and reaches the revoke branch.
     */
    public void signOut() {
        revokeAccess = true;
        if (apiClient.isConnected()) {
            Plus.AccountApi.clearDefaultAccount(apiClient);
            Plus.AccountApi.revokeAccessAndDisconnect(apiClient);
            apiClient.disconnect();
        } else {
            shareText = "";
            apiClient.connect();
        }
    }

    public void initClient(Activity activity) {
        this.activity = activity;

        // The client asks for the profile, plus.login, email and plus.me scopes; the token request
        // below asks only for plus.login and profile.
        apiClient = new GoogleApiClient.Builder(activity)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_PROFILE)
                .addScope(new Scope("https://www.googleapis.com/auth/plus.login"))
        .addScope(new Scope(Scopes.PROFILE))
                .addScope(new Scope(Scopes.EMAIL))
                .addScope(new Scope("https://www.googleapis.com/auth/plus.me"))
        .build();
    }

    private class TokenFetchTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            return fetchToken(params);
        }

        @Override
        protected void onPostExecute(String token) {
            onTokenFetched(token);
        }

        /**
         * Runs on the worker thread, where getToken may block on the network. Every caught failure
         * leaves the token null, so the listener still gets the profile, with a null access token.
         */
        protected String fetchToken(String... params) {
            String email = params[0];
            String token = null;

            try {
                token = GoogleAuthUtil.getToken(activity, email, "oauth2:https://www.googleapis.com/auth/plus.login profile");
            } catch (IOException transientEx) {
                // Network or server error
                Log.e("RetrieveAccessToken", transientEx.getMessage());
            } catch (UserRecoverableAuthException e) {
                // The user has not approved the scope yet: the consent screen is started for a
                // result under the resolve request code, as a connection's resolution is.
                activity.startActivityForResult(e.getIntent(), resolveRequestCode);
            } catch (GoogleAuthException authEx) {
                Log.e("RetrieveAccessToken", authEx.getMessage());
            }

            return token;
        }

        /**
         * Runs on the main thread. Exceptions thrown by the listener are caught and logged so they
         * do not escape onPostExecute.
         */
        protected void onTokenFetched(String token) {
            super.onPostExecute(token);

            userProfile.setAccessToken(token);

            if(fetchOnConnect) {
                if (getUserCallback() != null) {
                    try {
                        getUserCallback().onResult(userProfile);
                    } catch (Exception e) {
                        Log.e("RetrieveAccessToken", "Exception: ", e);
                    }
                }
            }
        }
    }

    private void fetchProfile() {
        try {
            // A null person means the profile is unavailable. The listener then gets onResult with
            // no arguments, the same signal used for every failure here.
            if (Plus.PeopleApi.getCurrentPerson(apiClient) != null) {
                Person person = Plus.PeopleApi.getCurrentPerson(apiClient);
                String personName = person.getDisplayName();
                String language = person.getLanguage();
                String email = Plus.AccountApi.getAccountName(apiClient);

                userProfile.setUserId(person.getId());
                userProfile.setFirstName(person.getName().hasGivenName() ? person.getName().getGivenName() : "");
                userProfile.setLastName(person.getName().hasFamilyName() ? person.getName().getFamilyName() : "");
                userProfile.setEmail(email);
                userProfile.setBirthDate(person.getBirthday());
                userProfile.setPhoto(person.getImage().getUrl() + "0");

                // Gender becomes one of three fixed code strings, the last for anything other than
                // male or female.
                if(person.getGender() == Person.Gender.MALE) {
                    userProfile.setGender("443");
                } else if(person.getGender() == Person.Gender.FEMALE) {
                    userProfile.setGender("445");
                } else {
                    userProfile.setGender("-100");
                }

                // The email is the only parameter, which fetchToken reads as params[0].
                Navigator.executeStringTask(new TokenFetchTask(), email);
            } else {
                fetchOnConnect = false;

                if (getUserCallback() != null) {
                    getUserCallback().onResult();
                }
            }
        } catch (Exception e) {
            // Any exception while reading the profile is reported like a missing profile.
            fetchOnConnect = false;

            if (getUserCallback() != null) {
                getUserCallback().onResult();
            }

            Log.e("RetrieveAccessToken", "Exception: ", e);
        }
    }

    public void connect() {
        // Does nothing when the client is already connected or connecting, so repeated calls do
        // not start a second connect.
        if (apiClient != null && !apiClient.isConnected() && !apiClient.isConnecting()) {
            apiClient.connect();
        }
    }

    public void disconnect() {
        if (apiClient != null && apiClient.isConnected()) {
            apiClient.disconnect();
        }
    }

    public void setResolveRequestCode(int requestCode) {
        this.resolveRequestCode = requestCode;
    }

    public void setShareRequestCode(int requestCode) {
        this.shareRequestCode = requestCode;
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Only one resolution runs at a time. resolving stays true until onActivityResult sees the
        // resolve request code and connects again, which reports its own outcome.
        if (!resolving) {
            try {
                // Resolution is started only for connects begun by signIn. Other failures, and
                // failures without a resolution, are reported to the callback as an empty result.
                if(pendingConnect && result.hasResolution()) {
                    resolving = true;
                    result.startResolutionForResult(activity, this.resolveRequestCode);
                    startIntentSender(result.getResolution().getIntentSender(), this.resolveRequestCode, null, 0, 0, 0);
                    // Cleared only after the resolution starts. If the reconnect that follows it
                    // fails again, it is not resolved a second time; the failure goes to the
                    // listener as an empty result.
                    pendingConnect = false;
                } else {
                    fetchOnConnect = false;

                    if (getUserCallback() != null) {
                        getUserCallback().onResult();
                    }
                }
            } catch (Exception e) {
                // Starting the resolution can throw, for example IntentSender.SendIntentException;
                // the flag is then cleared and a plain connect is retried.
                resolving = false;
                apiClient.connect();
            }
        }
    }

    // Does nothing; the resolution is already started through the ConnectionResult
    private void startIntentSender(IntentSender intentSender, int requestCode, Object fillInIntent, int flagsMask, int flagsValues, int extraFlags) {
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // Shares only for non-empty text, then sets shareText to null so a later reconnect does
        // not share again.
        if (shareText != null && !shareText.equals("")) {
            Intent shareIntent = new PlusShare.Builder(activity)
                    .setType("text/plain")
                    .setText(shareText)
                    .getIntent();

            activity.startActivityForResult(shareIntent, shareRequestCode);

            shareText = null;
        } else if(revokeAccess) {
            Plus.AccountApi.clearDefaultAccount(apiClient);
            Plus.AccountApi.revokeAccessAndDisconnect(apiClient);
            apiClient.disconnect();
            // Reset so later connects fetch or share instead of revoking again.
            revokeAccess = false;
        } else if(fetchOnConnect) {
            fetchProfile();
        }
    }

    public ResultListener getUserCallback() {
        return userCallback;
    }

    public void setUserCallback(ResultListener userCallback) {
        this.userCallback = userCallback;
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Reconnects at once after any suspension, whatever the cause.
        apiClient.connect();
    }

    public void onActivityResult(int request, int result, Intent data) {
        // Reconnects whatever the result code. If the user cancelled, that connect fails again,
        // and because pendingConnect is already false the listener gets an empty result.
        if (request == this.resolveRequestCode) {
            resolving = false;
            if (!apiClient.isConnecting()) {
                apiClient.connect();
            }
        } else if (request == this.shareRequestCode && this.shareCallback != null) {
            // RESULT_OK calls onStart2 and RESULT_CANCELED calls nothing; any other code calls
            // onStop2.
            if (result == Activity.RESULT_OK) {
                this.shareCallback.onStart2();
            } else if(result != Activity.RESULT_CANCELED) {
                this.shareCallback.onStop2();
            }
        }
    }
}
