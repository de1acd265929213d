/*
 * Robolectric tests of signing in by email, Google, Mobile Connect and Facebook, of signing up and
 * of signing out, all against the rule's stub server. The @Before method stores one registered
 * user under id 1001. Tests change that JsonObject before acting and read it back afterwards,
 * because the server's store holds the same object, as the token and fbId assertions show. The
 * @After method clears the static sign-in values in Plus, GoogleAuthUtil and AuthorizationService
 * so one test's account cannot reach the next. Small helpers start activities, type into fields
 * and wait for the next opened screen. A sign-in counts as done when UserPreferences holds the
 * user id.
 */
package pk.meltatec.seeker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.gsma.mobileconnect.helpers.AuthorizationService;
import com.mihnati.seeker.R;
import com.rey.material.widget.EditText;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pk.meltatec.ApiServerRule;
import pk.meltatec.Screens;

/** Sign-in, sign-up and sign-out, from the screens that open them. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The stored user's record. The store keeps this reference, so properties added here (gPlusId,
     * mConnectId, token) are seen by the server, and fields the server writes show up here.
     */
    private JsonObject user;

    @Before
    public void aRegisteredUser() throws Exception {
        // Device state is reset before the user is stored.
        Screens.freshDevice();
        // JsonParser.parseString parses leniently, so the single-quoted JSON is accepted as
        // written. fbId fb-77 is what links this user for the Facebook sign-in test.
        user = JsonParser.parseString("{'email':'amir@mail.example','password':'secret','fbId':'fb-77','basic':{'firstname':'Amir',"
                + "'lastname':'Khan','photo':'','country':'1','city':'101','jobTitle':'Accountant','jobCompany':'Gulf Trading',"
                + "'isPriority':'N','canApply':'Y','showJobPref':'N','have_exp':'Y','curSal':''}}").getAsJsonObject();
        // Only id 1001 exists in the store, so any other stored user id has no account on the
        // server.
        api.server.store.users.put("1001", user);
    }

    @After
    public void signedOutOfGoogleAndTheOperator() {
        // These static fields outlive a test, so they are reset after every test whether it passed
        // or failed.
        Plus.signedInAccount = null;
        Plus.signedInPerson = null;
        GoogleAuthUtil.token = null;
        AuthorizationService.idToken = null;
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs the activity through create, start and resume to a visible state, so its
        // views can be clicked straight away.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Fields are cast to the material EditText the layouts use.
     */
    private static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    /**
     * Waits for any opened intent, then asserts on its class, so opening the wrong screen fails
     * rather than waits.
     */
    private static void awaitOpened(Activity activity, Class<? extends Activity> expected) {
        Intent[] opened = new Intent[1];
        ApiServerRule.await(() -> (opened[0] = Screens.opened(activity)) != null);
        assertEquals(expected.getName(), opened[0].getComponent().getClassName());
    }

    private LoginActivityMain loginScreen() {
        // An explicit intent to the login screen with no extras.
        return start(LoginActivityMain.class, new Intent(app, LoginActivityMain.class));
    }

    @Test
    public void theEmailAndPasswordSignInAndOpenTheHomeScreen() {
        // the app in Arabic, as the first run's choice leaves it
        Navigator.setLanguageCode("ar");
        LoginActivityMain login = loginScreen();
        // The email goes into et_user_name; the login form has no separate email field.
        type(login, R.id.et_user_name, "amir@mail.example");
        type(login, R.id.et_password, "secret");
        login.findViewById(R.id.signIn).performClick();

        awaitOpened(login, MainLandingActivity.class);
        // The id and the job title come from the stored profile; the token appearing on the record
        // shows the server started a session.
        assertEquals("1001", UserPreferences.getInstance(app).getUserId());
        assertEquals("Accountant", UserPreferences.getInstance(app).getJobTitle());
        assertTrue(user.has("token"));
        // The second facet's title must be the Arabic one, which shows the language set before
        // sign-in still holds after it.
        assertEquals("المدينة", Navigator.loadFacets(app).get(1).getTitle());
    }

    @Test
    public void aRatingPendingForUnderTwoMinutesIsAskedForADayAfterTheSignIn() {
        // The record is marked as having a rating pending since 60.
        user.addProperty("isRatingPending", "Y");
        user.addProperty("ratingPendingSince", "60");
        LoginActivityMain login = loginScreen();
        type(login, R.id.et_user_name, "amir@mail.example");
        type(login, R.id.et_password, "secret");
        login.findViewById(R.id.signIn).performClick();

        awaitOpened(login, MainLandingActivity.class);
        // Reads the trigger time of the next alarm scheduled with AlarmManager.
        long due = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().triggerAtTime;
        // The delay, rounded to minutes, must be 24 * 60 - 1 = 1439, one minute short of a day;
        // rounding absorbs the milliseconds spent between scheduling and this line.
        assertEquals(24 * 60 - 1, Math.round((due - System.currentTimeMillis()) / 60000.0));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndSignsNobodyIn() {
        LoginActivityMain login = loginScreen();
        type(login, R.id.et_user_name, "amir@mail.example");
        type(login, R.id.et_password, "guess");
        login.findViewById(R.id.signIn).performClick();

        // The refusal text comes from the server's reply, so waiting for it also shows the request
        // completed.
        ApiServerRule.await(() -> Screens.texts(login).contains("Invalid email or password."));
        assertNull(Screens.opened(login));
        // An empty user id means nobody is signed in.
        assertEquals("", UserPreferences.getInstance(app).getUserId());
    }

    @Test
    public void theKeyboardsDoneKeySignsIn() {
        LoginActivityMain login = loginScreen();
        type(login, R.id.et_user_name, "amir@mail.example");
        type(login, R.id.et_password, "secret");
        ((EditText) login.findViewById(R.id.et_password)).onEditorAction(EditorInfo.IME_ACTION_DONE);

        awaitOpened(login, MainLandingActivity.class);
        assertEquals("1001", UserPreferences.getInstance(app).getUserId());
    }

    @Test
    public void anEmptyEmailOrPasswordIsRefusedBeforeAnythingIsSent() {
        // Two cases, an empty email and then an empty password, each on a new login screen.
        for (String[] fields : new String[][] {{"", "secret"}, {"amir@mail.example", ""}}) {
            LoginActivityMain login = loginScreen();
            type(login, R.id.et_user_name, fields[0]);
            type(login, R.id.et_password, fields[1]);
            login.findViewById(R.id.signIn).performClick();
            // Lets the refusal message post to the screen before the texts are read.
            shadowOf(Looper.getMainLooper()).idle();

            assertTrue(Screens.texts(login).contains(app.getString(R.string.email_password_missing)));
        }
        // No token on the record means no sign-in reached the server in either case.
        assertFalse(user.has("token"));
    }

    @Test
    public void theSignUpButtonsOfTheLoginScreenAndTheGuestSearchOpenTheFormWhichRefusesAnEmailInUse() {
        LoginActivityMain login = loginScreen();
        // The sign_up button is tapped both on the login screen and on the guest search screen;
        // both must open the form with type "manual".
        Screens.click(login.getWindow().getDecorView(), app.getString(R.string.sign_up));
        SearchJobsMainActivity guest = start(SearchJobsMainActivity.class, new Intent(app, SearchJobsMainActivity.class));
        Screens.click(guest.getWindow().getDecorView(), app.getString(R.string.sign_up));
        Intent fromLogin = Screens.opened(login);
        Intent fromGuest = Screens.opened(guest);
        assertEquals(RegisterSeekerActivity.class.getName(), fromLogin.getComponent().getClassName());
        assertEquals("manual manual", fromLogin.getStringExtra("type") + " " + fromGuest.getStringExtra("type"));

        // The form is started from the guest screen's intent, and the email given is the one
        // already stored.
        RegisterSeekerActivity register = start(RegisterSeekerActivity.class, fromGuest);
        type(register, R.id.et_first_name, "Amir");
        type(register, R.id.et_email, "amir@mail.example");
        type(register, R.id.et_password, "pass1");
        register.findViewById(R.id.btn_register).performClick();

        ApiServerRule.await(() -> Screens.texts(register).contains("An account already uses this email."));
        // Still one user in the store: no second account was created.
        assertEquals(1, api.server.store.users.size());
        assertNull(Screens.opened(register));
    }

    /** The Google account on the device (the Play services stand-in) and the accounts permission granted. */
    private void googleAccount(String id) {
        Plus.signedInAccount = "amir@mail.example";
        Plus.signedInPerson = new Person(id, "Amir", "Khan", "1990-04-02", "https://photos.example/amir?sz=", Person.Gender.MALE);
        GoogleAuthUtil.token = "google-token";
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
    }

    @Test
    public void aGoogleAccountLinkedToAUserSignsIn() {
        // Links the stored user to Google id g-55, which googleAccount then signs in with.
        user.addProperty("gPlusId", "g-55");
        googleAccount("g-55");
        LoginActivityMain login = loginScreen();

        login.findViewById(R.id.ivGoogle).performClick();

        awaitOpened(login, MainLandingActivity.class);
        assertEquals("1001", UserPreferences.getInstance(app).getUserId());
    }

    @Test
    public void aGoogleAccountNotLinkedWhoseEmailHasAnAccountGetsTheLinkingDialogWhoseSignUpIsPrefilled() {
        // Id g-66 is linked to nobody, but the account's email belongs to the stored user, which
        // is what brings up the linking dialog.
        googleAccount("g-66");
        LoginActivityMain login = loginScreen();

        login.findViewById(R.id.ivGoogle).performClick();
        ApiServerRule.await(() -> Screens.dialog(login) != null);
        View dialog = Screens.dialog(login);
        assertEquals("amir@mail.example", ((EditText) dialog.findViewById(R.id.et_user_name)).getText().toString());
        Screens.click(dialog, app.getString(R.string.sign_up));

        Intent opened = Screens.opened(login);
        // The sign-up intent carries type "liLogin" and the Google id, so the new account can be
        // linked.
        assertEquals("liLogin g-66", opened.getStringExtra("type") + " " + opened.getStringExtra("gPlusId"));
        RegisterSeekerActivity register = start(RegisterSeekerActivity.class, opened);
        // The form is prefilled from the Google person's names and the account's email.
        assertEquals("Amir Khan amir@mail.example", ((EditText) register.findViewById(R.id.et_first_name)).getText() + " "
                + ((EditText) register.findViewById(R.id.et_last_name)).getText() + " "
                + ((EditText) register.findViewById(R.id.et_email)).getText());
    }

    /** Taps the Mobile Connect button, lets the operator (the GSMA stand-in) answer, and returns to the login. */
    private LoginActivityMain mobileConnectSignIn(String idToken) {
        // Turns the Mobile Connect setting on, and sets the identity the operator step will yield.
        AppSettings.getInstance(app).setMobileConnectOn(true);
        AuthorizationService.idToken = idToken;
        LoginActivityMain login = loginScreen();
        login.findViewById(R.id.ivMobileConnect).performClick();
        Intent operator = Screens.opened(login);
        // The operator step runs from the intent the login screen opened; the helper waits until
        // it finishes.
        MobileConnectActivity connect = start(MobileConnectActivity.class, operator);
        ApiServerRule.await(connect::isFinishing);
        // Only the return to the login screen is simulated, with RESULT_CANCELED and no data.
        shadowOf(login).receiveResult(operator, Activity.RESULT_CANCELED, null);
        return login;
    }

    @Test
    public void aMobileConnectIdentityLinkedToAUserSignsIn() {
        // Links the stored user to identity mc-9.
        user.addProperty("mConnectId", "mc-9");

        LoginActivityMain login = mobileConnectSignIn("mc-9");

        awaitOpened(login, MainLandingActivity.class);
        assertEquals("1001", UserPreferences.getInstance(app).getUserId());
    }

    @Test
    public void aMobileConnectIdentityNotLinkedGetsTheLinkingDialogWhoseSignUpRegistersItWithTheNewUser() {
        // Identity mc-10 is linked to nobody, so the linking dialog is expected.
        LoginActivityMain login = mobileConnectSignIn("mc-10");

        ApiServerRule.await(() -> Screens.dialog(login) != null);
        Screens.click(Screens.dialog(login), app.getString(R.string.sign_up));
        RegisterSeekerActivity register = start(RegisterSeekerActivity.class, Screens.opened(login));
        type(register, R.id.et_first_name, "Sara");
        type(register, R.id.et_email, "sara@mail.example");
        type(register, R.id.et_password, "pass1");
        register.findViewById(R.id.btn_register).performClick();

        awaitOpened(register, MainLandingActivity.class);
        // Looks up the new user by the id stored at sign-in, and checks that the server saved
        // mc-10 on that record.
        assertEquals("mc-10", api.server.store.users.get(UserPreferences.getInstance(app).getUserId()).get("mConnectId").getAsString());
    }

    @Test
    public void aGoogleSignInAfterTheMobileConnectLinkingDialogWasCancelledSignsIn() {
        LoginActivityMain login = mobileConnectSignIn("mc-10");
        ApiServerRule.await(() -> Screens.dialog(login) != null);
        View dialog = Screens.dialog(login);
        // A full Back press, down then up, dismisses the linking dialog.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Runs the dismissal before checking that no dialog remains.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(Screens.dialog(login));
        // After the cancelled dialog, a linked Google account must still sign in from the same
        // login screen.
        user.addProperty("gPlusId", "g-55");
        googleAccount("g-55");

        login.findViewById(R.id.ivGoogle).performClick();

        awaitOpened(login, MainLandingActivity.class);
    }

    @Test
    public void backFromTheLoginScreenOpensTheGuestSearch() {
        LoginActivityMain login = loginScreen();

        login.onBackPressed();

        // Back opens the guest search and finishes the login screen.
        assertEquals(SearchJobsMainActivity.class.getName(), Screens.opened(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void theHiddenEnvironmentCommandSwitchesTheBaseUrlOnceTheServerHasSignedTheTesterIn() {
        // A second stored user, 1002, for the environment command.
        JsonObject tester = JsonParser.parseString("{'email':'qa.user1@mail.example','password':'qa','basic':{'firstname':'QA'}}").getAsJsonObject();
        api.server.store.users.put("1002", tester);
        LoginActivityMain login = loginScreen();
        // The email field carries the command: the address, a comma, then the target environment.
        type(login, R.id.et_user_name, "qa.user1@mail.example,beta");
        type(login, R.id.et_password, "qa");
        try {
            login.findViewById(R.id.signIn).performClick();

            // Waits for the variant switch, which happens only once the server has signed the
            // tester in, as the token check confirms.
            ApiServerRule.await(() -> Navigator.buildVariant.equals("Beta"));
            assertTrue(tester.has("token"));
            // The base URL becomes secureUrlFormat filled with "/beta45". No screen opens and no
            // user id is stored.
            assertEquals(String.format(Navigator.secureUrlFormat, "/beta45"), Navigator.appName);
            assertNull(Screens.opened(login));
            assertEquals("", UserPreferences.getInstance(app).getUserId());
        } finally {
            // Runs even if an assertion fails: switches back to live, then points appName and
            // appFlavor at the stub server again so later tests reach it.
            DebugEnvironmentSwitch.switchEnvironmentFromCommand(app, "qa.user1@mail.example,live");
            Navigator.appName = api.server.url();
            Navigator.appFlavor = api.server.url();
        }
    }

    @Test
    public void aFacebookAccountLinkedToAUserSignsIn() throws Exception {
        // Facebook id fb-77 matches the stored user's fbId.
        LoginManager.getInstance().setUser(new JSONObject("{'id':'fb-77','email':'amir@mail.example'}"));
        LoginActivityMain login = loginScreen();

        login.findViewById(R.id.ivFacebook).performClick();

        awaitOpened(login, MainLandingActivity.class);
        assertEquals("1001", UserPreferences.getInstance(app).getUserId());
    }

    @Test
    public void aFacebookAccountNotLinkedYetIsLinkedThroughTheSignInDialog() throws Exception {
        // Removing fbId leaves this user unlinked, so the dialog must link fb-88 after an email
        // and password sign-in.
        user.remove("fbId");
        LoginManager.getInstance().setUser(new JSONObject("{'id':'fb-88','email':'amir@mail.example'}"));
        LoginActivityMain login = loginScreen();

        login.findViewById(R.id.ivFacebook).performClick();
        ApiServerRule.await(() -> Screens.dialog(login) != null);
        View dialog = Screens.dialog(login);
        assertEquals("amir@mail.example", ((EditText) dialog.findViewById(R.id.et_user_name)).getText().toString());
        ((EditText) dialog.findViewById(R.id.et_password)).setText("secret");
        Screens.click(dialog, app.getString(R.string.sign_in));

        awaitOpened(login, MainLandingActivity.class);
        // The server wrote the new Facebook id onto the stored record.
        assertEquals("fb-88", user.get("fbId").getAsString());
    }

    @Test
    public void aSignUpFromThePagerRegistersAndSignsTheNewUserIn() {
        // An empty "type" extra, unlike the "manual" one the sign-up buttons send.
        RegisterSeekerActivity register = start(RegisterSeekerActivity.class, new Intent(app, RegisterSeekerActivity.class).putExtra("type", ""));
        type(register, R.id.et_first_name, "Sara");
        type(register, R.id.et_last_name, "Ali");
        type(register, R.id.et_email, "sara@mail.example");
        type(register, R.id.et_password, "pass1");
        register.findViewById(R.id.btn_register).performClick();

        awaitOpened(register, MainLandingActivity.class);
        assertEquals("Sara", UserPreferences.getInstance(app).getFirstName());
        JsonObject created = api.server.store.users.get(UserPreferences.getInstance(app).getUserId());
        // The stored record holds the email, password and last name exactly as typed.
        assertEquals("sara@mail.example pass1 Ali", created.get("email").getAsString() + " " + created.get("password").getAsString()
                + " " + created.getAsJsonObject("basic").get("lastname").getAsString());

        // the new user's personal info opens from the drawer's profile
        ProfileActivity profile = start(ProfileActivity.class, Screens.opened(Screens.drawerRow("Profile")));
        ApiServerRule.await(() -> profile.profileData != null);
        profile.findViewById(R.id.btn_edit_intro).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Sara", ((EditText) profile.findViewById(R.id.et_first_name)).getText().toString());
    }

    @Test
    public void aSessionThatTheServerEndedSignsOutToTheLoginScreenAtStart() {
        // Marks the language as already chosen and stores id 999, which the server's store lacks.
        AppSettings.getInstance(app).setLanguageSelectedFirstTime(true);
        UserPreferences.getInstance(app).setUserId("999");

        start(SplashActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));

        Intent[] opened = new Intent[1];
        // Reads the application's queue of started activities, since the splash screen starts the
        // next screen.
        ApiServerRule.await(() -> (opened[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(LoginActivityMain.class.getName(), opened[0].getComponent().getClassName());
        // Reaching the login screen clears the stored id.
        assertEquals("", UserPreferences.getInstance(app).getUserId());
    }

    @Test
    public void signingOutFromTheDrawerEndsTheSessionAndOpensTheLoginScreen() {
        // A preset token lets the test see the server end the session: the wait below lasts until
        // the token is removed.
        user.addProperty("token", "t1");
        UserPreferences.getInstance(app).setUserId("1001");
        MainLandingActivity home = Screens.drawerRow("Sign Out");

        awaitOpened(home, LoginActivityMain.class);
        assertEquals("", UserPreferences.getInstance(app).getUserId());
        ApiServerRule.await(() -> !user.has("token"));
    }

    @Test
    public void theWorkAndEducationImportedFromFacebookOnTheInviteScreenAreAddedToTheProfile() throws Exception {
        // The Facebook user has one job and one school to import.
        LoginManager.getInstance().setUser(new JSONObject("{'id':'fb-77','work':[{'position':{'name':'Auditor'},'employer':{'name':"
                + "'Desert Audit'},'start_date':'2014-02','end_date':'2016-08'}],'education':[{'school':{'name':'Karachi University'},"
                + "'concentration':[{'name':'Commerce'}]}]}"));
        // The profile already holds one experience and one education, so imported entries land at
        // index 1.
        user.add("userExp", JsonParser.parseString("[{'expID':'1','jobTitle':'Accountant','jobCompany':'Gulf Trading','jobEnd':'present'}]"));
        user.add("userEdu", JsonParser.parseString("[{'eduID':'2','eduTitle':'BCom','eduUniversityName':'Punjab University'}]"));
        UserPreferences.getInstance(app).setUserId("1001");
        MainLandingActivity home = Screens.drawerRow("Invite Contacts");
        // Checks for null first, since the Facebook view may not be in the layout yet.
        ApiServerRule.await(() -> home.findViewById(R.id.vg_sign_in_facebook) != null && home.findViewById(R.id.vg_sign_in_facebook).isShown());

        home.findViewById(R.id.vg_sign_in_facebook).performClick();
        // Waits until the imported school is shown, before the import is accepted with
        // btnUseProfile.
        ApiServerRule.await(() -> Screens.texts(home).contains("Karachi University"));
        home.findViewById(R.id.btnUseProfile).performClick();

        ApiServerRule.await(() -> user.getAsJsonArray("userExp").size() == 2 && user.getAsJsonArray("userEdu").size() == 2);
        JsonObject work = user.getAsJsonArray("userExp").get(1).getAsJsonObject();
        JsonObject school = user.getAsJsonArray("userEdu").get(1).getAsJsonObject();
        // Mapping checked: position to jobTitle, employer to jobCompany, start_date and end_date
        // to jobStart and jobEnd, school to eduUniversityName, concentration to eduTitle.
        assertEquals("Auditor Desert Audit 2014-02 2016-08 Karachi University Commerce", work.get("jobTitle").getAsString() + " "
                + work.get("jobCompany").getAsString() + " " + work.get("jobStart").getAsString() + " " + work.get("jobEnd").getAsString()
                + " " + school.get("eduUniversityName").getAsString() + " " + school.get("eduTitle").getAsString());

        // the imported school has no year; with a dated one added after it, the profile still opens from the drawer
        user.getAsJsonArray("userEdu").add(JsonParser.parseString("{'eduID':'9','eduTitle':'MBA','eduUniversityName':'IBA','eduYear':'2019'}"));
        ProfileActivity profile = start(ProfileActivity.class, Screens.opened(Screens.drawerRow("Profile")));
        ApiServerRule.await(() -> profile.profileData != null);
        // All 3 educations are listed, including the imported one with no year.
        assertEquals(3, ((android.widget.ListView) profile.findViewById(R.id.lv_educations)).getAdapter().getCount());
    }
}
