/*
 * Drives Google sign-in for a host activity through a GoogleApiClient. The constructor calls
 * configure, which builds sign-in options with email and profile scopes and registers the client
 * with enableAutoManage, so the client connects and disconnects with the activity's lifecycle.
 * startSignIn opens the sign-in screen under signInRequestCode. The host must forward its
 * onActivityResult here, where sign-in results are parsed and results for listenerRequestCode are
 * mapped onto StartStopCallbacks. signOut signs out and revokes access on a connected client.
 */
package pk.meltatec.seeker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;

import pk.meltatec.callbacks.StartStopCallbacks;
import pk.meltatec.models.UserProfile;

public class GoogleSignInHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

  private int signInRequestCode;
  private int listenerRequestCode;
  private Activity activity;
  private StartStopCallbacks listener;
  private String token;
  private boolean revokeRequested;
  private GoogleApiClient apiClient;
  private UserProfile userInfo;

  /**
   * Without a listener, results for listenerRequestCode are ignored until setListener is called.
   */
  public GoogleSignInHelper(final HostActivity activity, final int signInRequestCode,
      final int listenerRequestCode) {
    this(activity, null, signInRequestCode, listenerRequestCode);
  }

  public GoogleSignInHelper(final HostActivity activity, final StartStopCallbacks listener,
      final int signInRequestCode, final int listenerRequestCode) {
     // configure runs first, so apiClient exists before any other method uses it.
     configure(activity);
    setListener(listener);
    setSignInRequestCode(signInRequestCode);
    setListenerRequestCode(listenerRequestCode);
    userInfo = new UserProfile();

  }

  public void setListener(final StartStopCallbacks listener) {
    this.listener = listener;
  }

  public void onStart() {
  }

  public void onStop() {
  }

  // revokes Google access and disconnects, or connects first when not connected
  public void signOut() {

    revokeRequested = true;
    if (apiClient.isConnected()) {

      // signOut and revokeAccess return pending results that are not awaited; disconnect follows
      // straight after.
      Auth.GoogleSignInApi.signOut(apiClient);
      Auth.GoogleSignInApi.revokeAccess(apiClient);
      apiClient.disconnect();

    } else {

      // When not connected, the token is cleared and a connection is started; nothing is revoked
      // in this call.
      token = "";
      apiClient.connect();

    }

  }

  public void configure(final HostActivity activity) {

    this.activity = activity;

    GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
        .requestScopes(
            new Scope("https://www.googleapis.com/auth/plus.login"),
            new Scope("profile"),
            new Scope("https://www.googleapis.com/auth/plus.me"),
            Plus.SCOPE_PLUS_LOGIN, Plus.SCOPE_PLUS_PROFILE)
        .requestEmail()

        .build();

    apiClient = new GoogleApiClient.Builder(activity)
        .enableAutoManage( activity, this)
        .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
        .build();
  }

  public void setSignInRequestCode(final int signInRequestCode) {
    this.signInRequestCode = signInRequestCode;
  }

  public void setListenerRequestCode(final int listenerRequestCode) {
    this.listenerRequestCode = listenerRequestCode;
  }

  @Override
  public void onConnectionFailed(final ConnectionResult connectionResult) {
  }

  @Override
  public void onConnected(final Bundle bundle) {
  }



  public void startSignIn() {
    Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(apiClient);
    activity.startActivityForResult(signInIntent, signInRequestCode);
  }

  @Override
  public void onConnectionSuspended(final int i) {


      // Reconnects at once after a suspension.
      apiClient.connect();

  }

  public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {


    // The sign-in code is checked first, so if both request codes are equal, sign-in handling
    // wins; a null result is skipped.
    if (requestCode == signInRequestCode) {

      GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
      if (result != null) {
        handleSignInResult(result);
      }

    } else if (requestCode == listenerRequestCode && listener != null) {

      // RESULT_OK calls onStart2, RESULT_CANCELED calls nothing, and any other code, such as
      // RESULT_FIRST_USER, calls onStop2.
      if (resultCode == Activity.RESULT_OK) {

        listener.onStart2();

      } else if (resultCode != Activity.RESULT_CANCELED) {

        listener.onStop2();

      }

    }

  }

  private void handleSignInResult(GoogleSignInResult result) {


    Log.d("RetrieveAccessToken", "handleSignInResult:" + result.isSuccess());
    // Only a successful result is read; a failure is logged with its flag and otherwise dropped.
    if (result.isSuccess()) {

      GoogleSignInAccount acct = result.getSignInAccount();
      Log.i("RetrieveAccessToken", String.valueOf(acct.getDisplayName()));
      Log.i("RetrieveAccessToken", String.valueOf(acct.getEmail()));
      Log.i("RetrieveAccessToken", String.valueOf(acct.getDisplayName()));
      Log.i("RetrieveAccessToken", String.valueOf(acct.getDisplayName()));
      Log.i("RetrieveAccessToken", String.valueOf(acct.getDisplayName()));
      Log.i("RetrieveAccessToken", String.valueOf(acct.getDisplayName()));
      Log.i("RetrieveAccessToken", String.valueOf(acct.getDisplayName()));
    }
  }
}
