/*
 * Drives the app's start from its launcher under Robolectric against the stub API server that
 * ApiServerRule holds. Tests set up device state (language choice, a signed-in user id) or the
 * server's store (users, lookups, version codes), launch SplashActivity, and wait for the screen
 * it opens. Screens.freshDevice runs before each test, and the After hook puts the language back
 * to English because the settings outlive a test. Covered are the first run's language choice,
 * returning and signed-in users, lookup sync, mandatory and optional updates, an unreachable
 * server and job links. The helpers chain: launch starts the splash, awaitOpened polls for the
 * intent it started and checks its class, and start builds that screen from the intent.
 */
package pk.meltatec.seeker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mihnati.seeker.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import pk.meltatec.ApiServerRule;
import pk.meltatec.Screens;
import pk.meltatec.fragments.MatchJobFragment;
import pk.meltatec.sync.DatabaseSync;
import pk.meltatec.sync.database.Cities;
import stubserver.ApiServer;
import stubserver.Store;

/** The program's start from its launcher, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    /**
     * api.server is the stub server the app calls; tests may stop it or assign a new one, and then
     * set Navigator.appName to the new server's url so the app follows.
     */
    @Rule
    public ApiServerRule api = new ApiServerRule();

    /**
     * The Robolectric application: the Context for settings and preferences, and, cast to
     * Application, the target of a second onCreate that stands for the app's next start.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void freshDevice() throws Exception {
        Screens.freshDevice();
    }

    /** The app's language back to English, which the next test's start reads from the settings that outlive this one. */
    @After
    public void english() {
        AppSettings.getInstance(app).setLanguage("en");
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs create, start, postCreate, resume and visible, so the returned activity is
        // fully shown.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private SplashActivity launch(Intent intent) {
        return start(SplashActivity.class, intent);
    }

    private Intent launcher() {
        // The intent a home-screen launcher sends, so every launch goes through the app's launcher
        // activity just as a user's tap would.
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** Waits for the screen that the activity opens, and checks which it is. */
    private static Intent awaitOpened(Activity activity, Class<? extends Activity> expected) {
        // A one-element array lets the lambda store the intent it found, since a lambda may only
        // capture effectively final locals.
        Intent[] opened = new Intent[1];
        // Polls until Screens.opened returns non-null; the assignment inside the condition keeps
        // the intent that ended the wait.
        ApiServerRule.await(() -> (opened[0] = Screens.opened(activity)) != null);
        // The intent's component carries the started class's name, which is compared by name.
        assertEquals(expected.getName(), opened[0].getComponent().getClassName());
        return opened[0];
    }

    /**
     * A device whose language was already chosen: English plus the first-time flag, which lets the
     * start skip the language chooser.
     */
    private void languageChosen() {
        AppSettings.getInstance(app).setLanguage("en");
        AppSettings.getInstance(app).setLanguageSelectedFirstTime(true);
    }

    @Test
    public void aFirstRunChoosesTheLanguageThenShowsThePagerWhoseButtonsOpenTheirScreens() throws Exception {
        // On a fresh device no language has been chosen, so the splash's first step is the
        // chooser.
        Intent chooser = awaitOpened(launch(launcher()), SelectLanguageActivity.class);

        // chosen while the server is down, the language says why it stays, and is chosen again once the server is back
        SelectLanguageActivity language = start(SelectLanguageActivity.class, chooser);
        // The server is stopped before the click, so the choice's request fails and the chooser
        // stays with the unreachable-server message.
        api.server.stop();
        language.findViewById(R.id.lang_en).performClick();
        ApiServerRule.await(() -> Screens.texts(language).contains(app.getString(R.string.server_unreachable)));
        // A new server replaces the stopped one; without pointing Navigator.appName at its url the
        // second click would still call the dead address.
        api.server = new ApiServer();
        Navigator.appName = api.server.url();
        language.findViewById(R.id.lang_en).performClick();
        Intent pager = awaitOpened(language, SplashPagerActivity.class);
        assertEquals("en", AppSettings.getInstance(app).getLanguage());
        assertTrue(AppSettings.getInstance(app).isLanguageSelectedFirstTime());

        // The pager built from the chooser's intent starts on its first wizard heading.
        assertTrue(Screens.texts(start(SplashPagerActivity.class, pager)).contains(app.getString(R.string.splash_wizard_heading_1)));
        // buttons[i] pairs with screens[i]: log in opens LoginActivityMain, sign up
        // RegisterSeekerActivity, search now SearchJobsMainActivity.
        int[] buttons = {R.id.btn_log_in, R.id.btn_sign_up, R.id.tv_search_now};
        Class<?>[] screens = {LoginActivityMain.class, RegisterSeekerActivity.class, SearchJobsMainActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            // A new pager per button, so Screens.opened reads the intent that this one click
            // started and not one left by an earlier click.
            SplashPagerActivity onboarding = start(SplashPagerActivity.class, pager);
            onboarding.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), Screens.opened(onboarding).getComponent().getClassName());
        }
    }

    @Test
    public void aReturningSignedOutUserGoesStraightToThePagerInTheLanguageChosen() {
        languageChosen();
        // languageChosen sets the first-time flag; overriding the language afterwards leaves that
        // flag set with Arabic stored.
        AppSettings.getInstance(app).setLanguage("ar");
        // the app's next start, on this server
        ((Application) app).onCreate();
        // Set after onCreate so the app's base URL ends up as this test's server whatever onCreate
        // assigned.
        Navigator.appName = api.server.url();

        // Launches, waits for the pager's intent, starts the pager, and takes its decor view so
        // both its texts and its layout direction can be read.
        View pager = start(SplashPagerActivity.class, awaitOpened(launch(launcher()), SplashPagerActivity.class)).getWindow().getDecorView();
        // The Arabic heading and the right-to-left direction show the stored language is applied
        // at the next start without the chooser.
        assertTrue(Screens.texts(pager).contains("اعثر على وظيفتك التالية"));
        assertEquals(View.LAYOUT_DIRECTION_RTL, pager.getLayoutDirection());
    }

    @Test
    public void aSignedInUserGetsTheHomeScreenWithTheProfileOfTheHeartbeatStored() {
        languageChosen();
        // JsonParser.parseString is lenient, so the single-quoted keys and values parse as JSON
        // strings.
        JsonObject user = JsonParser.parseString("{'email':'amir@mail.example','password':'secret','basic':{'firstname':'Amir',"
                + "'lastname':'Khan','photo':'','country':'1','city':'101','jobTitle':'Accountant','jobCompany':'Gulf Trading',"
                + "'isPriority':'Y','canApply':'Y','showJobPref':'N','have_exp':'Y','curSal':'5000'}}").getAsJsonObject();
        // The device stores id 1001 with a job title differing from the server's, so the assertion
        // below can only pass if the start overwrote the stored profile with the server's.
        api.server.store.users.put("1001", user);
        UserPreferences.getInstance(app).setUserId("1001");
        UserPreferences.getInstance(app).setJobTitle("Clerk");

        Intent home = awaitOpened(launch(launcher()), MainLandingActivity.class);

        UserPreferences stored = UserPreferences.getInstance(app);
        // One joined string checks seven stored fields at once against the server's basic fields:
        // firstname, lastname, jobTitle, jobCompany, isPriority, canApply and curSal.
        assertEquals("Amir Khan Accountant Gulf Trading Y Y 5000", stored.getFirstName() + " " + stored.getLastName() + " "
                + stored.getJobTitle() + " " + stored.getJobCompany() + " " + stored.getIsPa() + " " + stored.getCanApply() + " "
                + stored.getCurrentSalary());
        MainLandingActivity landing = start(MainLandingActivity.class, home);
        assertTrue(Screens.texts(landing).contains(app.getString(R.string.search_title_msg)));
        assertEquals("Amir Khan", ((TextView) landing.findViewById(R.id.txtUsername)).getText().toString());
        // The start also writes a gcmId field into the server's stored user, which this wait
        // requires.
        ApiServerRule.await(() -> user.has("gcmId"));
    }

    @Test
    public void newerLookupDataOnTheServerIsSyncedAtStartAndThePickersListIt() {
        languageChosen();
        launch(launcher());
        // The first launch syncs; the wait ends when the device's last sync time equals the
        // store's newest lookup update.
        ApiServerRule.await(() -> api.server.store.lastLookupUpdate().equals(DatabaseSync.getLastSyncTime(app)));
        List<JsonObject> cities = api.server.store.lookups.get("cities");
        // Stamping the new city with Store.now() makes the store's newest update later than the
        // device's sync time, so the next launch has to sync again.
        cities.add(JsonParser.parseString("{'id':110,'name':'Al Ain','name_ar':'العين','name_ur':'العین','country_id':'1','updated':'"
                + Store.now() + "'}").getAsJsonObject());

        launch(launcher());

        // The same condition as before, now only met once the newer time has been synced.
        ApiServerRule.await(() -> api.server.store.lastLookupUpdate().equals(DatabaseSync.getLastSyncTime(app)));
        List<String> names = new ArrayList<>();
        // Reads the cities through the app's own lookup for its current country, as the pickers
        // list them.
        for (Cities city : Navigator.getCitiesByCountry(app, Navigator.countryId)) {
            names.add(city.getName());
        }
        // Both the new city and Dubai must be listed, so the sync added a row without dropping
        // others; the list itself is the failure message.
        assertTrue(names.toString(), names.contains("Al Ain") && names.contains("Dubai"));
    }

    @Test
    public void aMandatoryUpdateBlocksTheStartWithItsDialog() {
        languageChosen();
        // Both the minimum and the latest version code on the server's app record are 2; the start
        // must treat this as a mandatory update.
        api.server.store.app.addProperty("minVersionCode", "2");
        api.server.store.app.addProperty("latestVersionCode", "2");

        SplashActivity splash = launch(launcher());

        ApiServerRule.await(() -> Screens.dialog(splash) != null);
        String dialog = Screens.texts(Screens.dialog(splash));
        assertTrue(dialog, dialog.contains(app.getString(R.string.update_app_message_mandatory)));
        // Exit finishes the splash without opening any further screen.
        Screens.click(Screens.dialog(splash), app.getString(R.string.options_exit));
        assertTrue(splash.isFinishing());
        assertNull(Screens.opened(splash));
    }

    @Test
    public void anOptionalUpdateIsOfferedOnTheFirstLaunchAndLaterGoesOn() {
        languageChosen();
        // Only the latest version code is raised, so an update is offered but not required.
        api.server.store.app.addProperty("latestVersionCode", "2");

        SplashActivity first = launch(launcher());
        ApiServerRule.await(() -> Screens.dialog(first) != null);
        assertTrue(Screens.texts(Screens.dialog(first)).contains(app.getString(R.string.update_app_message)));
        // Later dismisses the offer and the start goes on to the pager.
        Screens.click(Screens.dialog(first), app.getString(R.string.later));
        awaitOpened(first, SplashPagerActivity.class);

        // The next launches go on without asking, until the fourth declined one.
        awaitOpened(launch(launcher()), SplashPagerActivity.class);
    }

    @Test
    public void withNoServerTheRetryDialogShowsAndARetryOnceItIsUpGoesOn() throws Exception {
        languageChosen();
        // Stopped before the launch, so the splash's first request fails and it shows its retry
        // dialog.
        api.server.stop();

        SplashActivity splash = launch(launcher());
        ApiServerRule.await(() -> Screens.dialog(splash) != null);
        assertTrue(Screens.texts(Screens.dialog(splash)).contains(app.getString(R.string.server_unreachable)));

        // A second server held only by this local variable; the finally stops it because
        // api.server does not refer to it.
        ApiServer up = new ApiServer();
        try {
            // Pointed at before Retry is clicked, so the retried request reaches the running
            // server.
            Navigator.appName = up.url();
            Screens.click(Screens.dialog(splash), app.getString(R.string.no_internet_retry_button));
            awaitOpened(splash, SplashPagerActivity.class);
        } finally {
            up.stop();
        }
    }

    @Test
    public void aJobLinkOpensTheGuestSearchWithThatJobsDetail() {
        languageChosen();
        // The last path segment carries the job id after "sm."; the splash must pass "1001" on as
        // the job_id extra.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://jobs.example/sm.1001"));

        Intent search = awaitOpened(launch(link), SearchJobsMainActivity.class);

        assertEquals("1001", search.getStringExtra("job_id"));
        SearchJobsMainActivity guest = start(SearchJobsMainActivity.class, search);
        // The detail is added to the guest search under the tag "jobDetail".
        assertTrue(guest.getSupportFragmentManager().findFragmentByTag("jobDetail") instanceof MatchJobFragment);
        // Waits until the detail shows the job's title loaded from the stub server.
        ApiServerRule.await(() -> Screens.texts(guest).contains("Android Developer"));
    }

    @Test
    public void aJobsLinkWithoutAPathOpensTheGuestSearchWithNoJob() {
        languageChosen();

        // The custom scheme with host jobs and no path still opens the guest search, but without a
        // job id extra.
        Intent search = awaitOpened(launch(new Intent(Intent.ACTION_VIEW, Uri.parse("mihnaticom://jobs"))), SearchJobsMainActivity.class);

        assertNull(search.getStringExtra("job_id"));
    }
}
