/*
 * Drives the seeker sign-in screen. Manual email and password, Facebook, Google and mobile-connect
 * sign-ins each lead to a POST to the rest_login path. performLogin or loginWithMobileConnect
 * builds that request, and an ApiRequestTask sends it and reports back to onSuccess or onError2.
 * The shared field loginType decides which identity keys go into the request body, and later which
 * analytics label, linking dialog or cleanup applies, so it must be set before a login is sent;
 * resetFacebookSession clears it. Social results arrive asynchronously: Facebook through
 * callbackManager and a Graph request, Google through GooglePlusHelper calling onResult or
 * onStart2, and mobile-connect through onActivityResult. A successful reply wipes local session
 * data, stores the new profile and settings, may schedule a wake-up alarm, and opens the landing
 * screen.
 */
package pk.meltatec.seeker;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.Gson;
import com.mihnati.seeker.R;
import com.rey.material.app.DialogFragment;
import com.rey.material.widget.EditText;
import com.rey.material.widget.SnackBar;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import pk.meltatec.callbacks.MessageDisplay;
import pk.meltatec.callbacks.ResultListener;
import pk.meltatec.callbacks.StartStopCallbacks;
import pk.meltatec.database.AppDatabaseHelper;
import pk.meltatec.database.manager.FacetChildManager;
import pk.meltatec.database.manager.FacetManager;
import pk.meltatec.models.UserProfile;
import pk.meltatec.models.profile.ProfileResponse;
import pk.meltatec.utils.CustomDialogFragment;

public class LoginActivityMain extends HostActivity implements ResultListener, StartStopCallbacks, MessageDisplay, ResponseListener {
    private static final String TAG = LoginActivityMain.class.getSimpleName();
    static final String[] SCOPES = {"profile"};
    /**
     * Wraps Google sign-in. It is created in onCreate with request codes 102 and 103, and
     * onActivityResult routes those two codes back to it.
     */
    private GooglePlusHelper googleApiHelper;
    /**
     * True while the Google or mobile-connect linking dialog is on screen. onResult checks it so
     * that a fresh Google token does not start a second login behind the open dialog.
     */
    private boolean googleDialogShown;
    /**
     * Alarm service and the intent it fires; onSuccess uses both to schedule a wake-up when a
     * rating is pending.
     */
    private AlarmManager am;
    private PendingIntent pendingIntent;
    /**
     * Wait dialog for the current request. performLogin either creates it or reuses the one the
     * Facebook callback already shows, then hands it to the ApiRequestTask.
     */
    private Dialog progressDialog;

    Button signInButton;

    /**
     * Feeds activity results to the Facebook LoginButton callback, so onActivityResult must
     * forward every result to it.
     */
    private CallbackManager callbackManager;

    /**
     * Filled from the Graph response and sent as fb_id and email for an fbLogin request.
     * facebookId starts null and becomes empty once resetFacebookSession runs in onCreate.
     */
    private String facebookId, facebookEmail = "";
    /**
     * Last parsed login reply; onSuccess reads the profile, token, facets and alarm data from it.
     */
    private ProfileResponse loginMeltatec;
    /**
     * Overlay that blocks the form while a social sign-in is in progress; every social callback
     * and cancel path hides it again.
     */
    private ViewGroup blockingOverlay;


    EditText userName, password;
    ImageView google, facebook;

    /**
     * Google profile set by onResult. liLogin requests read its id, token and email, and the
     * Google dialog's sign-up button passes its fields on to registration.
     */
    UserProfile userData;
    SnackBar snackBar;
    ImageView mobileConnect;
    UserPreferences preferences;


    /**
     * Request code for the GET_ACCOUNTS permission. It is a final field set from a constant, so it
     * can serve as a case label in onRequestPermissionsResult.
     */
    private final int permissionRequestCode = 123;
    Boolean autoLoginEnabled = false;

    protected org.apache.http.entity.mime.MultipartEntity encoder = new org.apache.http.entity.mime.MultipartEntity(org.apache.http.entity.mime.HttpMultipartMode.BROWSER_COMPATIBLE, "~~~", Charset.forName("UTF-8"));

    /**
     * Selects the login flavour: "fbLogin", "liLogin", "mConnect", or empty for a manual login.
     * performLogin, onSuccess and onError2 all branch on it.
     */
    String loginType = "";

    /**
     * Set in onCreate so that only the first onStart after creation can react to the
     * fromRegisterActivity extra.
     */
    private boolean returnedFromRegister;

    /**
     * Builds the form and wires every sign-in entry point. It does this only on a fresh start; a
     * restored instance closes at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // A restored instance finishes immediately. super receives null so that no saved fragment
        // state is rebuilt for a screen that is about to close.
        if (null != savedInstanceState) {
            super.onCreate(null);
            Navigator.hideKeyboard(this);
            finish();
        } else {

            super.onCreate(savedInstanceState);

            returnedFromRegister = true;

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

            setContentView(R.layout.login_screen);


            blockingOverlay = (ViewGroup) findViewById(R.id.vgBlockViewIntraction);

            // The manager must exist before the LoginButton callback is registered with it.
            callbackManager = CallbackManager.Factory.create();

            LoginButton loginButton = (LoginButton) findViewById(R.id.login_button);
            // Read permissions come from a string array resource. The Graph request below can only
            // return an email if these permissions cover it.
            loginButton.setReadPermissions(getResources().getStringArray(R.array.facebook_permissions));
            // Callback registration
            loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                // Runs after Facebook grants a token. It fetches id and email, then sends the
                // server login under fbLogin.
                @Override
                public void onSuccess(LoginResult loginResult) {
                    // The dialog is shown here and kept through the server request, because
                    // performLogin is called with toShowWaitDailog false and so reuses this one.
                    progressDialog = Navigator.showWaitDialog(getBaseActivity(), "");
                   final GraphRequest request = GraphRequest.newMeRequest(
                            loginResult.getAccessToken(),
                            new GraphRequest.GraphJSONObjectCallback() {
                                // Handles the Graph reply. A Graph error or a JSON error both
                                // dismiss the dialog and clear the Facebook session, so a
                                // half-filled id or email is never reused.
                                @Override
                                public void onCompleted(JSONObject object, GraphResponse response) {

                                    if (response.getError() == null) {
                                        try {
                                            // Each key is copied only when present. A missing
                                            // email leaves facebookEmail as it was, which is empty
                                            // after the reset done on the Facebook button.
                                            if (response.getJSONObject().has("id"))
                                                facebookId = response.getJSONObject().getString("id");
                                            if (response.getJSONObject().has("email"))
                                                facebookEmail = response.getJSONObject().getString("email");

                                            loginType = "fbLogin";

                                            // Because loginType is "fbLogin", performLogin skips
                                            // the empty-field check. The main screen's fields are
                                            // passed, but no email or password is put in the body
                                            // because neither meltatecLogin nor manualLogin is true.
                                            performLogin(userName.getText().toString(), password.getText().toString(), false, false);
                                        } catch (JSONException e) {
                                            // Dismissal is guarded so a dialog whose owner
                                            // activity is missing or finishing is left alone.
                                            if (progressDialog != null && progressDialog.isShowing() && progressDialog.getOwnerActivity() != null && !progressDialog.getOwnerActivity().isFinishing())
                                                progressDialog.dismiss();
                                            Log.e(TAG, "Exception: ", e);
                                            resetFacebookSession();
                                        }
                                    } else {
                                        if (progressDialog != null && progressDialog.isShowing() && progressDialog.getOwnerActivity() != null && !progressDialog.getOwnerActivity().isFinishing())
                                            progressDialog.dismiss();
                                        Toast.makeText(getBaseActivity(), "" + response.getError(), Toast.LENGTH_LONG).show();
                                        resetFacebookSession();
                                    }
                                    // Runs on every completion, success or failure. On success the
                                    // wait dialog, not the overlay, covers the server request.
                                    blockingOverlay.setVisibility(View.INVISIBLE);

                                }

                            });
                    // Only id and email are requested, which matches the two Facebook values
                    // performLogin sends.
                    Bundle parameters = new Bundle();
                    parameters.putString("fields", "id,email");
                    request.setParameters(parameters);
                    request.executeAsync();


                }

                // Cancel and error both hide the overlay and clear the Facebook state, so the next
                // attempt starts fresh.
                @Override
                public void onCancel() {
                    blockingOverlay.setVisibility(View.INVISIBLE);
                    resetFacebookSession();
                }

                @Override
                public void onError(FacebookException exception) {
                    blockingOverlay.setVisibility(View.INVISIBLE);
                    resetFacebookSession();
                }
            });

            // Clears any Facebook login left from an earlier run, together with the id, the email
            // and loginType.
            resetFacebookSession();

            am = (AlarmManager) (this.getSystemService(Context.ALARM_SERVICE));
            pendingIntent = Navigator.createAlarmIntent(getApplicationContext());

            snackBar = (SnackBar) findViewById(R.id.main_sn);
            googleApiHelper = new GooglePlusHelper(getBaseActivity(), 102, 103);
            // Registers this activity to receive Google results through onResult and onStart2.
            googleApiHelper.setUserCallback(this);  // to intercept the results
            preferences = new UserPreferences(this);
            // The mobile-connect identity starts empty for every new screen. Until a subject is
            // stored, the mobile-connect branches in performLogin, signUp, onError2 and
            // onActivityResult stay off.
            preferences.setIssMobileConnect("");
            preferences.setSubMobileConnect("");

            userName = (EditText) findViewById(R.id.et_user_name);
            password = (EditText) findViewById(R.id.et_password);
            google = (ImageView) findViewById(R.id.ivGoogle);
            facebook = (ImageView) findViewById(R.id.ivFacebook);
            mobileConnect = (ImageView) findViewById(R.id.ivMobileConnect);

            // Hides the mobile-connect entry when the app setting has it off.
            if (!AppSettings.getInstance(getBaseActivity()).isMobileConnectOn()) {
                mobileConnect.setVisibility(View.GONE);
            }

            // Done on the keyboard submits a manual login. Returning false leaves the event
            // unconsumed, so the default IME handling still runs.
            password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        loginWithType("");
                    }
                    return false;
                }
            });
            signInButton = (Button) findViewById(R.id.signIn);
            signInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty type means a manual login: performLogin then requires both fields
                    // and sends them under email and password.
                    loginWithType("");
                }
            });

            google.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sign-in starts here only when the helper reports the permission as
                    // available. Otherwise the permission result arrives in
                    // onRequestPermissionsResult under the same code, and that method starts
                    // sign-in.
                    if (Navigator.checkAndRequestPermission(getBaseActivity(), Manifest.permission.GET_ACCOUNTS, permissionRequestCode, getString(R.string.grant_permission_google_accounts))) {
                        googleApiHelper.signIn();
                        // The overlay stays up until onResult, or a dialog or error path, hides
                        // it.
                        blockingOverlay.setVisibility(View.VISIBLE);
                    }
                }
            });

            facebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing first makes the hidden LoginButton begin a fresh Facebook login
                    // instead of reusing a stale token or loginType.
                    resetFacebookSession();
                    loginButton.performClick();
                    blockingOverlay.setVisibility(View.VISIBLE);
                }
            });

            mobileConnect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Code 110 is matched in onActivityResult, which logs in if a mobile-connect
                    // subject was stored in the meantime.
                    startActivityForResult(new Intent(getBaseActivity(), MobileConnectActivity.class), 110);
                }
            });

            setupInputLayout();

            // The application object is a Navigator, and the app tracker is initialised on it.
            Navigator application = (Navigator) getApplication();
            application.initTracker(Navigator.TrackerType.APP_TRACKER);
        }
    }

    /**
     * Reopens the Facebook linking dialog with no email and the default message.
     */
    private void showFacebookSignInPrompt() {
        showFacebookSignIn(null);
    }

    private void showFacebookSignIn(String email) {
        showFacebookSignInDialog(email, "");
    }

    /**
     * Lets a Facebook user link to an existing account or register. A non-null email pre-fills the
     * field, and a non-empty message replaces the default text.
     */
    private void showFacebookSignInDialog(String email, String message) {
        final CustomDialogFragment.CustomBuilder builder = new CustomDialogFragment.CustomBuilder(R.style.SimpleDialogLight) {
            @Override
            public void onPositiveClick(DialogFragment dialogFragment) {
                Dialog dialog = dialogFragment.getDialog();
                String email = ((EditText) dialog.findViewById(R.id.et_user_name)).getText().toString();
                String password = ((EditText) dialog.findViewById(R.id.et_password)).getText().toString();

                if (Navigator.isCurrentLocaleRtl()) {
                    ((EditText) dialog.findViewById(R.id.et_user_name)).setGravity(Gravity.RIGHT);
                    ((EditText) dialog.findViewById(R.id.et_password)).setGravity(Gravity.RIGHT);
                } else {
                    ((EditText) dialog.findViewById(R.id.et_user_name)).setGravity(Gravity.LEFT);
                    ((EditText) dialog.findViewById(R.id.et_password)).setGravity(Gravity.LEFT);
                }

                // Signing in sets fbLogin with meltatecLogin true. The request then carries fb_id,
                // fb_access_token and email plus rz_email and password, and it is sent only while
                // a Facebook access token is current.
                if (email.equals("") || password.equals("")) {

                    showToast(getString(R.string.email_password_missing));
                } else {
                    loginType = "fbLogin";
                    signInWithCredentials(email, password, true);
                    super.onNegativeClick(dialogFragment);
                }
            }

            // Sign-up reopens this prompt, then opens registration in fbLogin mode on top of it.
            @Override
            public void onNegativeClick(DialogFragment dialogFragment) {
                showFacebookSignInPrompt();
                Intent i = new Intent(getBaseActivity(), RegisterSeekerActivity.class);
                i.putExtra("type", "fbLogin");
                startActivity(i);
                super.onPositiveClick(dialogFragment);
            }

            @Override
            public void onFragmentInflated(DialogFragment dialogFragment) {
                super.onFragmentInflated(dialogFragment);
                final TextView messageView = (TextView) dialogFragment.getDialog().findViewById(R.id.tv_message);
                final EditText emailField = (EditText) dialogFragment.getDialog().findViewById(R.id.et_user_name);

                if (Navigator.isCurrentLocaleRtl()) {
                    ((EditText) dialogFragment.getDialog().findViewById(R.id.et_user_name)).setGravity(Gravity.RIGHT);
                    ((EditText) dialogFragment.getDialog().findViewById(R.id.et_password)).setGravity(Gravity.RIGHT);
                } else {
                    ((EditText) dialogFragment.getDialog().findViewById(R.id.et_user_name)).setGravity(Gravity.LEFT);
                    ((EditText) dialogFragment.getDialog().findViewById(R.id.et_password)).setGravity(Gravity.LEFT);
                }

                // Forgot-password closes the dialog and passes whatever is typed in the dialog's
                // email field.
                dialogFragment.getDialog().findViewById(R.id.forgotPassowrd).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogFragment.dismiss();
                        Intent intent = new Intent(getBaseActivity(), ForgotPasswordActivity.class);
                        intent.putExtra("email", emailField.getText().toString());
                        startActivity(intent);

                    }

                });


                // The default explanation is set first and then replaced when the caller passed a
                // non-empty message.
                messageView.setText(getString(R.string.existing_user_description_facebook));

                if (message != null && !message.equals("")) {
                    messageView.setText(message);
                }

                if (email != null) {
                    emailField.setText(email);
                }
            }

            // Cancelling ends the Facebook attempt: the overlay is hidden and the session and
            // loginType are cleared.
            @Override
            public void onCancel(DialogInterface dialog) {
                super.onCancel(dialog);
                blockingOverlay.setVisibility(View.INVISIBLE);
                resetFacebookSession();
                dialog.dismiss();
            }

        };
        builder.setLayout(R.layout.authenticate_meltatec_for_social_connect)
                .setPositiveButton(getString(R.string.sign_in))
                .setNegativeButton(getString(R.string.sign_up));

        showDialogFragment(CustomDialogFragment.newInstance(builder));
    }

    /**
     * Google counterpart of the Facebook linking dialog. It reads userData for sign-up and for
     * pre-filling, and it toggles googleDialogShown.
     */
    private void showGoogleSignInDialog(String email, String message) {
        final CustomDialogFragment.CustomBuilder builder = new CustomDialogFragment.CustomBuilder(R.style.SimpleDialogLight) {
            @Override
            public void onPositiveClick(DialogFragment dialogFragment) {
                Dialog dialog = dialogFragment.getDialog();
                String email = ((EditText) dialog.findViewById(R.id.et_user_name)).getText().toString();
                String password = ((EditText) dialog.findViewById(R.id.et_password)).getText().toString();

                if (Navigator.isCurrentLocaleRtl()) {
                    ((EditText) dialog.findViewById(R.id.et_user_name)).setGravity(Gravity.RIGHT);
                    ((EditText) dialog.findViewById(R.id.et_password)).setGravity(Gravity.RIGHT);
                } else {
                    ((EditText) dialog.findViewById(R.id.et_user_name)).setGravity(Gravity.LEFT);
                    ((EditText) dialog.findViewById(R.id.et_password)).setGravity(Gravity.LEFT);
                }

                if (email.equals("") || password.equals("")) {

                    showToast(getString(R.string.email_password_missing));
                } else {
                    // liLogin with meltatecLogin true sends the stored Google id, token and email
                    // plus rz_email and password. It depends on userData, which onResult sets.
                    loginType = "liLogin";
                    signInWithCredentials(email, password, true);
                    super.onNegativeClick(dialogFragment);
                }

            }

            @Override
            public void onNegativeClick(DialogFragment dialogFragment) {
                // Without userData the registration intent carries no extras, not even a type.
                Intent i = new Intent(getBaseActivity(), RegisterSeekerActivity.class);
                if (userData != null) {
                    i.putExtra("firstname", userData.getFirstName());
                    i.putExtra("lastname", userData.getLastName());
                    i.putExtra("gPlusId", userData.getUserId());
                    i.putExtra("gPlusToken", userData.getAccessToken());
                    i.putExtra("email", userData.getEmail());
                    i.putExtra("gender", userData.getGender());
                    i.putExtra("dob", userData.getBirthDate());
                    i.putExtra("photo", userData.getPhoto());
                    i.putExtra("keepGplusSession", true);
                    i.putExtra("type", "liLogin");
                }
                startActivity(i);
                super.onPositiveClick(dialogFragment);
            }

            @Override
            public void onFragmentInflated(DialogFragment dialogFragment) {
                super.onFragmentInflated(dialogFragment);
                final TextView messageView = (TextView) dialogFragment.getDialog().findViewById(R.id.tv_message);
                final EditText emailField = (EditText) dialogFragment.getDialog().findViewById(R.id.et_user_name);

                if (Navigator.isCurrentLocaleRtl()) {
                    ((EditText) dialogFragment.getDialog().findViewById(R.id.et_user_name)).setGravity(Gravity.RIGHT);
                    ((EditText) dialogFragment.getDialog().findViewById(R.id.et_password)).setGravity(Gravity.RIGHT);
                } else {
                    ((EditText) dialogFragment.getDialog().findViewById(R.id.et_user_name)).setGravity(Gravity.LEFT);
                    ((EditText) dialogFragment.getDialog().findViewById(R.id.et_password)).setGravity(Gravity.LEFT);
                }

                dialogFragment.getDialog().findViewById(R.id.forgotPassowrd).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogFragment.dismiss();
                        Intent intent = new Intent(getBaseActivity(), ForgotPasswordActivity.class);
                        intent.putExtra("email", emailField.getText().toString());
                        startActivity(intent);

                    }

                });

                messageView.setText(getString(R.string.existing_user_description_google));

                if (message != null && !message.equals("")) {
                    messageView.setText(message);
                }
                // The email is shown only when a Google profile is held; otherwise the field stays
                // as the layout left it.
                if (email != null && userData != null)
                    emailField.setText(email);


            }

            // Cancelling disconnects Google and clears the flag so that a later onResult can log
            // in again.
            @Override
            public void onCancel(DialogInterface dialog) {
                super.onCancel(dialog);
                blockingOverlay.setVisibility(View.INVISIBLE);
                googleApiHelper.disconnect();
                googleDialogShown = false;
            }

            // Dismissal by any path clears the flag as well.
            @Override
            public void onDismiss(DialogInterface dialog) {
                super.onDismiss(dialog);
                googleDialogShown = false;
            }

        };
        // Set before the dialog shows, so an onResult that arrives while it is open does not start
        // a login.
        googleDialogShown = true;
        builder.setLayout(R.layout.authenticate_meltatec_for_social_connect)
                .setPositiveButton(getString(R.string.sign_in))
                .setNegativeButton(getString(R.string.sign_up));

        showDialogFragment(CustomDialogFragment.newInstance(builder));
    }

    /**
     * Prompt for a mobile-connect identity. Sign-in leaves loginType unchanged and sends
     * meltatecLogin false, so the credentials go in as a manual login with the stored id_token.
     */
    private void showMobileConnectSignInDialog(String email, String message) {
        final CustomDialogFragment.CustomBuilder builder = new CustomDialogFragment.CustomBuilder(R.style.SimpleDialogLight) {
            @Override
            public void onPositiveClick(DialogFragment dialogFragment) {
                Dialog dialog = dialogFragment.getDialog();
                String email = ((EditText) dialog.findViewById(R.id.et_user_name)).getText().toString();
                String password = ((EditText) dialog.findViewById(R.id.et_password)).getText().toString();
                if (email.equals("") || password.equals("")) {

                    showToast(getString(R.string.email_password_missing));
                } else {
                    signInWithCredentials(email, password, false);
                    super.onNegativeClick(dialogFragment);
                }

            }

            @Override
            public void onNegativeClick(DialogFragment dialogFragment) {
                // Registration receives the stored subject, and the preference is then cleared so
                // that later logins no longer attach it as id_token.
                Intent i = new Intent(getBaseActivity(), RegisterSeekerActivity.class);
                i.putExtra("type", "mConnect");
                i.putExtra("mobileConnectIdToken", preferences.getSubMobileConnect());
                preferences.setSubMobileConnect("");
                startActivity(i);
                super.onPositiveClick(dialogFragment);
            }

            @Override
            public void onFragmentInflated(DialogFragment dialogFragment) {
                super.onFragmentInflated(dialogFragment);
                final TextView messageView = (TextView) dialogFragment.getDialog().findViewById(R.id.tv_message);
                final EditText emailField = (EditText) dialogFragment.getDialog().findViewById(R.id.et_user_name);

                dialogFragment.getDialog().findViewById(R.id.forgotPassowrd).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogFragment.dismiss();
                        Intent intent = new Intent(getBaseActivity(), ForgotPasswordActivity.class);
                        intent.putExtra("email", emailField.getText().toString());
                        startActivity(intent);

                    }

                });

                // Both fields are cleared before the message is applied, so no text from an
                // earlier showing remains.
                messageView.setText("");
                emailField.setText("");

                if (message != null && !message.equals("")) {
                    messageView.setText(message);
                }
                if (emailField != null && !emailField.equals(""))
                    emailField.setText(email);


            }

            @Override
            public void onCancel(DialogInterface dialog) {
                super.onCancel(dialog);
                blockingOverlay.setVisibility(View.INVISIBLE);
                // Cancelling drops the subject, so onError2 stops routing to this dialog and
                // manual logins stop sending id_token.
                preferences.setSubMobileConnect("");
            }

            @Override
            public void onDismiss(DialogInterface dialog) {
                super.onDismiss(dialog);
                googleDialogShown = false;
            }

        };
        // Shares googleDialogShown with the Google dialog, so onResult also holds back while this
        // one is open.
        googleDialogShown = true;
        builder.setLayout(R.layout.authenticate_meltatec_for_social_connect)
                .setPositiveButton(getString(R.string.sign_in))
                .setNegativeButton(getString(R.string.sign_up));

        showDialogFragment(CustomDialogFragment.newInstance(builder));
    }

    /**
     * Also clears loginType. After a reset, performLogin treats the next request as manual and
     * needs both fields filled.
     */
    private void resetFacebookSession() {
        facebookId = "";
        facebookEmail = "";
        loginType = "";
        LoginManager.getInstance().logOut();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Only right-to-left locales change anything: text aligns right and the icons move to the
     * right-hand drawable slot.
     */
    private void setupInputLayout() {
        if (Navigator.isCurrentLocaleRtl()) {
            userName.setGravity(Gravity.RIGHT);
            password.setGravity(Gravity.RIGHT);


            userName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.username_icon, 0);
            password.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.password_icon, 0);
        }
    }

    @Override
    public SnackBar getSnackBar() {
        return snackBar;
    }

    @Override
    public void showMessage(String message) {
        // The keyboard is hidden first so that it does not cover the multi-line snackbar.
        Navigator.hideKeyboard(this);
        snackBar.applyStyle(R.style.SnackBarMultiLineWithoutAction);
        snackBar.text(message);
        snackBar.show();
    }

    /**
     * Bound from the layout. It pre-fills the reset screen with whatever is typed as the user
     * name.
     */
    public void forgetPassword(View view) {
        Intent intent = new Intent(getBaseActivity(), ForgotPasswordActivity.class);
        intent.putExtra("email", userName.getText().toString());
        startActivity(intent);
    }

    /**
     * Opens registration in manual mode. The mobile-connect id and issuer are forwarded only when
     * both are non-empty, and onCreate clears both.
     */
    public void signUp(View view) {
        String iss = preferences.getIssMobileConnect();
        String mConnectId = preferences.getSubMobileConnect();
        Intent i = new Intent(getBaseActivity(), RegisterSeekerActivity.class);
        i.putExtra("type", "manual");
        if (!iss.equals("") && !mConnectId.equals("")) {
            i.putExtra("mConnectId", mConnectId);
            i.putExtra("networkIss", iss);
        }
        startActivity(i);
    }


    /**
     * After the default back handling, the job search screen opens in place of this one.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(getBaseActivity(), SearchJobsMainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Sets loginType, then sends the main form's fields with meltatecLogin false. An empty type
     * goes through the manual checks, while liLogin sends only the Google profile.
     */
    public void loginWithType(String typeLogin) {
        loginType = typeLogin;

        signInWithCredentials(userName.getText().toString(), password.getText().toString(), false);
    }

    /**
     * Raw text of the last attempt, kept before firstToken changes it. onSuccess checks
     * pendingEmail for an environment switch, and onError2 pre-fills dialogs with it.
     */
    private String pendingEmail, pendingPassword;

    /**
     * Used by the main form and the linking dialogs; it shows a fresh wait dialog each time.
     */
    private void signInWithCredentials(final String email, String password, boolean meltatecLogin) {
        performLogin(email, password, meltatecLogin, true);
    }

    /**
     * Builds and sends the login request. meltatecLogin adds the typed credentials as
     * rz_email/password alongside social ids. toShowWaitDailog false means the caller already put
     * up progressDialog.
     */
    private void performLogin(String email, String password, boolean meltatecLogin, boolean toShowWaitDailog) {
        // Set only on the manual branch below, and it decides whether the typed credentials go
        // under plain email and password keys.
        boolean manualLogin = false;
        pendingEmail = email;
        pendingPassword = password;
        // Only the value sent to the server passes through firstToken; pendingEmail keeps exactly
        // what was typed.
        email = DebugEnvironmentSwitch.firstToken(email);

        if (!email.equals("") && !password.equals("") || loginType.equals("liLogin") || loginType.equals("fbLogin") || loginType.equals("mConnect")) {
            if (Navigator.isNetworkAvailable(getBaseActivity())) {

                // False when the Facebook callback has already put up the dialog.
                if (toShowWaitDailog)
                    progressDialog = Navigator.showWaitDialog(getBaseActivity(), "");

                // params stays empty; every value travels in the JSON body.
                ArrayList<NameValuePair> params = new ArrayList<>();
                JSONObject json = new JSONObject();
                try {
                    String mobileConnectId = preferences.getSubMobileConnect();
                    json.put("appKey", Navigator.appKey);
                    json.put("appId", Navigator.appId);
                    json.put("lang", Navigator.getLanguageCode());
                    // With no current access token the request is dropped and only the wait dialog
                    // closes.
                    if (loginType.equals("fbLogin")) {
                        if (AccessToken.getCurrentAccessToken() != null) {
                            json.put("fb_id", facebookId);
                            json.put("fb_access_token", (AccessToken.getCurrentAccessToken().getToken()));
                            json.put("email", facebookEmail);
                        } else {
                            if (progressDialog != null && progressDialog.isShowing())
                                progressDialog.dismiss();
                            return;
                        }
                    } else if (loginType.equals("liLogin")) {
                        // The Google id, token and email come from the profile that onResult
                        // stored.
                        json.put("gPlusId", userData.getUserId());
                        json.put("gPlus_token", userData.getAccessToken());
                        json.put("email", userData.getEmail());
                    } else {
                        // Manual path: a stored mobile-connect subject goes along as id_token, and
                        // manualLogin marks that the credentials belong under plain keys.
                        if (!mobileConnectId.equals(""))
                            json.put("id_token", preferences.getSubMobileConnect());
                        manualLogin = true;
                    }


                    // meltatecLogin takes precedence, so manual credentials are never sent twice
                    // under both key sets.
                    if (meltatecLogin) {
                        json.put("rz_email", email);
                        json.put("password", password);
                    } else if (manualLogin) {
                        json.put("email", email);
                        json.put("password", password);
                    }
                } catch (JSONException e) {
                    // A JSON failure is only logged, and the request still goes out with whatever
                    // keys were added before it.
                    e.printStackTrace();
                }

                Navigator.HttpRequestData requestData = new Navigator.HttpRequestData();
                // Here endpoint carries the HTTP verb and method carries the rest_login path
                // string.
                requestData.endpoint = "POST";
                requestData.method = getResources().getString(R.string.rest_login);
                requestData.params = params;
                requestData.body = json;
                Navigator.currentRequestUrl = getResources().getString(R.string.rest_login);

                ApiRequestTask meltatecRequestTask = new ApiRequestTask();
                // The task receives the current dialog and this activity as its listener, and
                // onSuccess and onError2 handle the reply.
                meltatecRequestTask.setDialog(progressDialog);
                meltatecRequestTask.setListener(this);
                meltatecRequestTask.requestName = "";
                Navigator.executeRequestTask(meltatecRequestTask, requestData);
            } else {
                showMessage(getResources().getString(R.string.network_not_available));
            }
        } else {
            showMessage(getString(R.string.email_password_missing));
        }
    }

    /**
     * Sends only the app identifiers, the language and the stored subject as id_token, with no
     * email or password. loginType is not changed, so the analytics label and the error routing
     * use whatever value it already holds.
     */
    private void loginWithMobileConnect() {
        if (Navigator.isNetworkAvailable(getBaseActivity())) {

            // A local dialog, so the field used by performLogin is left untouched.
            Dialog progressDialog = Navigator.showWaitDialog(getBaseActivity(), "");

            ArrayList<NameValuePair> params = new ArrayList<>();
            JSONObject json = new JSONObject();

            try {
                json.put("appKey", Navigator.appKey);
                json.put("appId", Navigator.appId);
                json.put("lang", Navigator.getLanguageCode());
                json.put("id_token", preferences.getSubMobileConnect());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Navigator.HttpRequestData requestData = new Navigator.HttpRequestData();
            requestData.endpoint = "POST";
            requestData.method = getResources().getString(R.string.rest_login);
            requestData.params = params;
            requestData.body = json;
            Navigator.currentRequestUrl = getResources().getString(R.string.rest_login);

            ApiRequestTask meltatecRequestTask = new ApiRequestTask();
            meltatecRequestTask.setDialog(progressDialog);
            meltatecRequestTask.setListener(this);
            meltatecRequestTask.requestName = "";
            Navigator.executeRequestTask(meltatecRequestTask, requestData);
        } else {
            showMessage(getResources().getString(R.string.network_not_available));
        }

    }

    /**
     * The Google client is disconnected on every stop, and onStart reconnects it.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Stop the analytics tracking
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        if (googleApiHelper != null)
            googleApiHelper.disconnect();

    }

    @Override
    protected void onStart() {
        super.onStart();

        GoogleAnalytics.getInstance(this).reportActivityStart(this);

        // Only the first start after creation, and only when the activity was opened with
        // fromRegisterActivity, disconnects instead of connecting; every later start connects.
        if (returnedFromRegister && getIntent() != null && getIntent().getBooleanExtra("fromRegisterActivity", false)) {
            returnedFromRegister = false;
            googleApiHelper.disconnect();
        } else
            googleApiHelper.connect();
    }


    /**
     * Handles only replies whose apiName is "login". Code "11" completes the sign-in, and any
     * other code shows the server's message in the snackbar.
     */
    @Override
    public void onSuccess(String response, String tag, String requestTag) {
        Gson gson = new Gson();
        loginMeltatec = gson.fromJson(response, ProfileResponse.class);
        if (response != null && loginMeltatec.getApiName().equals("login")) {
            if (loginMeltatec.getCode().equals("11")) {

                // A command typed as the user name can switch environment and end handling here,
                // before any session or data is changed.
                if (DebugEnvironmentSwitch.switchEnvironmentFromCommand(getBaseActivity(), pendingEmail)) {
                    return;
                }

                // The analytics label follows loginType; anything other than the two social types
                // counts as a Meltatec sign-in.
                if (loginType.equals("fbLogin"))
                    Navigator.sendEvent(getBaseActivity(), "Facebook", "SignIn", "", 0);
                else if (loginType.equals("liLogin"))
                    Navigator.sendEvent(getBaseActivity(), "Google", "SignIn", "", 0);
                else
                    Navigator.sendEvent(getBaseActivity(), "Meltatec", "SignIn", "", 0);
                // The old session and the local tables are cleared before the new account's data
                // is written.
                Navigator.clearSession(getBaseActivity());
                AppDatabaseHelper.getInstance(getBaseActivity()).getDatabase();

                AppDatabaseHelper.getInstance(getBaseActivity()).clearAllTables();

                // Facet groups are saved first. Then each group with at least one facet has its
                // children saved under that group's key.
                if (loginMeltatec.getData().getFacetGroups().size() > 0) {
                    FacetManager.getInstance().saveFacets(loginMeltatec.getData().getFacetGroups());

                    for (int i = 0; i < loginMeltatec.getData().getFacetGroups().size(); i++) {
                        if (loginMeltatec.getData().getFacetGroups().get(i).getFacets().size() > 0) {
                            FacetChildManager.getInstance().saveFacetChildren(loginMeltatec.getData().getFacetGroups().get(i).getKey(), loginMeltatec.getData().getFacetGroups().get(i).getFacets());
                        }

                    }
                }
                // Only the first alert entry is kept, stored as JSON for a later popup.
                if (loginMeltatec.getData().getAlertInfo() != null && loginMeltatec.getData().getAlertInfo().size() > 0) {
                    UserPreferences.getInstance(getBaseActivity()).setPopupData(gson.toJson(loginMeltatec.getData().getAlertInfo().get(0)));
                }

                // The token, account and profile values below are what later screens read from
                // AppSettings and UserPreferences.
                Navigator.setUserIdForCrashReports(loginMeltatec.getUserId());
                AppSettings.getInstance(getBaseActivity()).setSessionToken(loginMeltatec.getData().getToken());
                AppSettings.getInstance(getBaseActivity()).setAccountId(loginMeltatec.getData().getAccount().getAccountId());
                AppSettings.getInstance(getBaseActivity()).setAccountEmail(loginMeltatec.getData().getAccount().getAccountEmail());
                UserPreferences.getInstance(getBaseActivity()).setShareJobTemplate(loginMeltatec.getData().getShareJobTemplate());
                UserPreferences.getInstance(getBaseActivity()).setUserId(loginMeltatec.getUserId());
                UserPreferences.getInstance(getBaseActivity()).setFirstName(loginMeltatec.getData().getRickshaw().getProfile().getFirstName());
                UserPreferences.getInstance(getBaseActivity()).setLastName(loginMeltatec.getData().getRickshaw().getProfile().getLastName());
                UserPreferences.getInstance(getBaseActivity()).setCurrentSalary(loginMeltatec.getData().getRickshaw().getProfile().getCurrentSalary());
                UserPreferences.getInstance(getBaseActivity()).setCountry(loginMeltatec.getData().getRickshaw().getProfile().getCountry());
                UserPreferences.getInstance(getBaseActivity()).setCity(loginMeltatec.getData().getRickshaw().getProfile().getCity());
                UserPreferences.getInstance(getBaseActivity()).setPhoto(loginMeltatec.getData().getRickshaw().getProfile().getPhoto());
                UserPreferences.getInstance(getBaseActivity()).setJobCompany(loginMeltatec.getData().getRickshaw().getProfile().getJobCompany());
                UserPreferences.getInstance(getBaseActivity()).setCanApply(loginMeltatec.getData().getRickshaw().getProfile().getCanApply());
                UserPreferences.getInstance(getBaseActivity()).setIsPa(loginMeltatec.getData().getRickshaw().getProfile().getPriority());
                UserPreferences.getInstance(getBaseActivity()).setJobTitle(loginMeltatec.getData().getRickshaw().getProfile().getJobTitle());
                UserPreferences.getInstance(getBaseActivity()).setShowJobPreference(loginMeltatec.getData().getRickshaw().getProfile().getShowJobPref());
                UserPreferences.getInstance(getBaseActivity()).setHaveExperience(loginMeltatec.getData().getRickshaw().getProfile().getHaveExp());
                // A wake-up alarm is set only for a stored user whose pending rating flag is "Y".
                if (!UserPreferences.getInstance(getBaseActivity()).getUserId().equals("") && loginMeltatec.getData().getRickshaw().getRatingPending().equals("Y")) {

                    // A missing or empty elapsed count is treated as "0", which takes the full-day
                    // branch below.
                    if (loginMeltatec.getData().getRickshaw().getElapsedSeconds() == null || loginMeltatec.getData().getRickshaw().getElapsedSeconds().equals(""))
                        loginMeltatec.getData().getRickshaw().setElapsedSeconds("0");
                    Calendar calendar = Calendar.getInstance();
                    // Over 120 s elapsed, the alarm is set 300 s ahead. Otherwise it is set at the
                    // rest of a day, in whole minutes: elapsed 0 gives 1440 minutes.
                    if (Integer.valueOf(loginMeltatec.getData().getRickshaw().getElapsedSeconds()) > 120)
                        calendar.add(Calendar.SECOND, 5 * 60);
                    else
                        calendar.add(Calendar.MINUTE, (Integer.valueOf(24 * 60 * 60 - Integer.valueOf(loginMeltatec.getData().getRickshaw().getElapsedSeconds())) / 60));

                    // The start time is recorded as now, whatever the alarm offset is.
                    UserPreferences.getInstance(getBaseActivity()).setRickshawStartTime(Calendar.getInstance().getTimeInMillis());
                    // RTC_WAKEUP fires at wall-clock time even while the device sleeps. For
                    // example, elapsed 90 gives (86400 - 90) / 60 = 1438 minutes ahead, because
                    // integer division drops the remainder.
                    am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                }


                Intent i = new Intent(getApplicationContext(), MainLandingActivity.class);
                // commit writes the removeGCM flag synchronously, before the landing screen
                // starts.
                Navigator.getDefaultPrefs(getApplication()).edit().putBoolean("removeGCM", true).commit();
                if (getIntent() != null) {
                    // For a deep link, every extra from this intent is copied to the landing
                    // screen; show_events is forwarded on its own.
                    if (getIntent().getBooleanExtra("isDeepLink", false))

                        i.putExtras(getIntent());
                     if (getIntent().getBooleanExtra("show_events", false))
                            i.putExtra("show_events", true);

                }
                startActivity(i);
                // Finishing keeps the back button from returning to the login form.
                finish();


            } else {

                showMessage(loginMeltatec.getMessage());

            }
        }

    }

    /**
     * Routes on responseCode. Codes 2 to 6 are handled only when errMessage is non-empty; every
     * other case undoes the social attempt and shows server_unreachable.
     */
    @Override
    public void onError2(String response, String tag, String requestTag, String errMessage, int responseCode) {

        // A stored mobile-connect subject takes precedence over loginType when choosing the
        // dialog. With neither a subject nor a social type, nothing is shown.
        if (responseCode == 5 && !errMessage.equals("")) {
            if (!preferences.getSubMobileConnect().equals(""))
                showMobileConnectSignInDialog(pendingEmail, errMessage);
            else {
                if (loginType.equals("fbLogin")) {
                    showFacebookSignInDialog(pendingEmail, errMessage);
                } else if (loginType.equals("liLogin")) {
                    showGoogleSignInDialog(pendingEmail, errMessage);
                }
            }
        } else if (responseCode == 4 && !errMessage.equals("")) {
            if (loginType.equals("fbLogin")) {
                // Pre-filled with the email taken from Facebook rather than with the typed text.
                showFacebookSignInDialog(facebookEmail, errMessage);

            } else if (loginType.equals("liLogin")) {
                // Pre-filled with the Google email when a profile holds one, otherwise left empty.
                showGoogleSignInDialog(userData != null && !userData.getEmail().equals("") ? userData.getEmail() : "", errMessage);
            }
        } else if ((responseCode == 3 || responseCode == 6) && !errMessage.equals("")) {

            // Both dialogs open with no email pre-filled on this branch.
            if (!preferences.getSubMobileConnect().equals(""))
                showMobileConnectSignInDialog("", errMessage);
            else {
                if (loginType.equals("fbLogin")) {
                    showFacebookSignInDialog(null, errMessage);
                } else if (loginType.equals("liLogin")) {
                    showGoogleSignInDialog(null, errMessage);
                }
            }
        } else if (responseCode == 2 && !errMessage.equals("")) {

            // The failed social attempt is undone before the message shows: Facebook clears its
            // session, while Google hides the overlay and disconnects.
            if (loginType.equals("fbLogin")) {
                resetFacebookSession();
            } else if (loginType.equals("liLogin")) {
                blockingOverlay.setVisibility(View.INVISIBLE);
                googleApiHelper.disconnect();
            }

            showMessage(errMessage);
        } else {
            if (loginType.equals("fbLogin")) {
                resetFacebookSession();
            } else if (loginType.equals("liLogin")) {
                blockingOverlay.setVisibility(View.INVISIBLE);
                googleApiHelper.disconnect();
            }

            showMessage(getResources().getString(R.string.server_unreachable));
        }
    }


    /**
     * Every result goes to the Facebook callback manager first, which drives the LoginButton
     * callbacks; the switch then handles Google and mobile-connect codes.
     */
    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);
        callbackManager.onActivityResult(requestCode, responseCode, intent);
        switch (requestCode) {
            // These cases must match the codes given to GooglePlusHelper in onCreate.
            case 102:
            case 103:
                googleApiHelper.onActivityResult(requestCode, responseCode, intent);
                break;

            // Returns from MobileConnectActivity. A login runs only if a subject was stored in the
            // meantime.
            case 110: {
                if (!preferences.getSubMobileConnect().equals(""))
                    loginWithMobileConnect();
                break;
            }

        }
    }

    /**
     * Starts a Google-type login with the held profile; performLogin skips the field checks for
     * liLogin.
     */
    @Override
    public void onStart2() {
        loginWithType("liLogin");
    }

    @Override
    public void onStop2() {
    }

    /**
     * Keeps the profile for later requests and dialogs. It logs in only when the token is
     * non-empty and no linking dialog is open.
     */
    @Override
    public void onResult(UserProfile data) {
        userData = data;
        blockingOverlay.setVisibility(View.INVISIBLE);
        if (!data.getAccessToken().equals("") && !googleDialogShown) {
            loginWithType("liLogin");

        }
    }

    /**
     * A result without a profile only hides the overlay.
     */
    @Override
    public void onResult() {
        blockingOverlay.setVisibility(View.INVISIBLE);
    }

    /**
     * On grant, the Google sign-in that the icon click deferred now starts; on denial, an
     * explanation is shown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case permissionRequestCode:

            {
                // An empty grantResults array, which Android delivers when the request is
                // interrupted, counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    googleApiHelper.signIn();

                } else {
                    showMessage(getString(R.string.permission_denied_accounts));
                }
            }
            break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;

        }
    }

    /**
     * Short toast, used when a linking dialog is submitted with an empty field.
     */
    private void showToast(String message) {
        Toast.makeText(getBaseActivity(), message, Toast.LENGTH_SHORT).show();

    }
}
