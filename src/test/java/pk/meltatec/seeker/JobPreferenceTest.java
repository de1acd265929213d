/*
 * Robolectric tests of the job preference form that is reached from the signed-in home's drawer,
 * run against the stub API server. The @Before seeds the stub store with a user and a stored
 * preference, whose desire_jobTitle is a Base64-encoded JSON array of titles, and sets the same
 * user id locally. openPreferenceFromTheDrawer starts the launcher, follows the drawer row, and
 * returns the form's view once the stored title shows. Each test edits the form, presses the save
 * menu item, and then reads what the stub server stored, or checks that nothing changed and no
 * screen opened.
 */
package pk.meltatec.seeker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mihnati.seeker.R;
import com.rey.material.widget.EditText;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import pk.meltatec.ApiServerRule;
import pk.meltatec.Screens;

/** The job preference (drawer item "Job Preference"), which the matched jobs follow. */
@RunWith(RobolectricTestRunner.class)
public class JobPreferenceTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    private final Context app = RuntimeEnvironment.getApplication();
    private MainLandingActivity home;
    private JsonObject preference;

    /** A signed-in user who prefers nurse's jobs in Karachi (city 104) at career level "Experienced", earning range 3. */
    @Before
    public void signedInWithAPreference() throws Exception {
        Screens.freshDevice();
        // English is fixed so the English labels the assertions look for will match, and the
        // first-run flags are marked as done.
        AppSettings.getInstance(app).setLanguage("en");
        AppSettings.getInstance(app).setLanguageSelectedFirstTime(true);
        AppSettings.getInstance(app).setTutorialViewed(true);
        // The user record is keyed by 1001, the same id that is set locally at the end of this
        // method.
        api.server.store.users.put("1001", JsonParser.parseString("{'basic':{'firstname':'Amir','lastname':'Khan','photo':'','country':'1',"
                + "'city':'101','jobTitle':'Nurse','jobCompany':'','isPriority':'N','canApply':'Y','showJobPref':'N','have_exp':'N','curSal':'3'}}")
                .getAsJsonObject());
        // The titles are stored as Base64 of a JSON array, the way the form posts them. The form
        // must show each of these values back, as the first test asserts.
        preference = JsonParser.parseString("{'desire_jobTitle':'" + Base64.getEncoder().encodeToString("[\"Nurse\"]".getBytes(StandardCharsets.UTF_8))
                + "','desire_city':'104','desire_careerLevel':'22','have_exp':'N','curSal':'3'}").getAsJsonObject();
        api.server.store.preferences.put("1001", preference);
        UserPreferences.getInstance(app).setUserId("1001");
    }

    /** The launcher (which syncs the lookup lists) opens the home screen, whose drawer opens the preference. */
    private View openPreferenceFromTheDrawer() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        // A one-element array holds the intent the splash opens, because the lambda may assign
        // only to an element of an effectively final local.
        Intent[] opened = new Intent[1];
        ApiServerRule.await(() -> (opened[0] = Screens.opened(splash)) != null);
        // The returned home is kept in the field so that tests can read its title and its
        // fragments and press its menu.
        home = Screens.drawerRow("Job Preference");
        // The wait needs both the fragment's view and the title Nurse, because the form is filled
        // in only after the server's preference answer arrives.
        ApiServerRule.await(() -> home.getSupportFragmentManager().findFragmentByTag("JobPreference").getView() != null
                && Screens.texts(home.getSupportFragmentManager().findFragmentByTag("JobPreference").getView()).contains("Nurse"));
        return home.getSupportFragmentManager().findFragmentByTag("JobPreference").getView();
    }

    /** Types the start of a city's name in the city field and picks the city from the drop-down of the names that start so. */
    private static void pickCity(View form, String typed, String city) {
        // The field is focused and given text as typing would give it. The wait needs exactly one
        // suggestion, equal to the wanted city. The item listener is then called for position 0
        // directly, as a tap on that row would call it.
        EditText field = (EditText) form.findViewById(R.id.et_location);
        field.requestFocus();
        field.setText(typed);
        ApiServerRule.await(() -> field.getAdapter().getCount() == 1 && city.equals(field.getAdapter().getItem(0)));
        field.getOnItemClickListener().onItemClick(null, null, 0, 0);
    }

    /**
     * The MIME decoder skips line separators and other characters outside the Base64 alphabet, so
     * a wrapped encoding still decodes.
     */
    private static String decoded(String base64) {
        return new String(Base64.getMimeDecoder().decode(base64), StandardCharsets.UTF_8);
    }

    @Test
    public void thePreferenceIsLoadedFromTheServerSavedBackAndTheMatchedJobsFollowIt() {
        View form = openPreferenceFromTheDrawer();

        String shown = Screens.texts(form);
        // The newline after each value makes a match end where a label ends. Earning range 3 is
        // shown as 10,001 - 20,000.
        assertTrue(shown, shown.contains("Nurse\n") && shown.contains("Karachi\n") && shown.contains("Experienced\n")
                && shown.contains("10,001 - 20,000\n"));
        assertEquals(app.getString(R.string.match_job_settings), home.getTitle().toString());
        // The cross on the added title removes Nurse, so Accountant becomes the only title.
        form.findViewById(R.id.ll_add_job_preference).findViewById(R.id.filterCross).performClick();
        ((EditText) form.findViewById(R.id.et_job_title)).setText("Accountant");
        // Dubai and Sharjah are picked after the stored Karachi (104). The saved desire_city
        // therefore joins three ids with ##, in the order picked: 104, then 101, then 103.
        pickCity(form, "Du", "Dubai");
        pickCity(form, "Shar", "Sharjah");
        shadowOf(home).clickMenuItem(R.id.menu_save);

        // After saving, the app opens the matched-jobs screen, and this array captures that intent
        // from the lambda.
        Intent[] matchedJobs = new Intent[1];
        ApiServerRule.await(() -> (matchedJobs[0] = Screens.opened(home)) != null);
        JsonObject saved = api.server.store.preferences.get("1001");
        assertEquals("[\"Accountant\"]", decoded(saved.get("desire_jobTitle").getAsString()));
        assertEquals("104##101##103 22 3", saved.get("desire_city").getAsString() + " " + saved.get("desire_careerLevel").getAsString() + " "
                + saved.get("curSal").getAsString());
        assertEquals(MainMenuActivity.class.getName(), matchedJobs[0].getComponent().getClassName());
        // The deck is built from the very intent the save opened, and it must deal the accountant
        // job first.
        assertTrue(matchedJobs[0].getBooleanExtra("remove_job_preference_fragment", false));

        MainMenuActivity deck = Robolectric.buildActivity(MainMenuActivity.class, matchedJobs[0]).setup().get();
        ApiServerRule.await(() -> deck.findViewById(R.id.swipe_deck).isShown());
        assertTrue(Screens.texts(deck.findViewById(R.id.swipe_deck)).startsWith("Branch Accountant\n"));
    }

    @Test
    public void theChosenFunctionalAreaAndIndustryAreSaved() {
        View form = openPreferenceFromTheDrawer();

        // The functional area and industry spinners are set to entries 2 and 13, which the save
        // must post as category_id and industry_id.
        Screens.pick(form, R.id.sp_functional_area, "2");
        Screens.pick(form, R.id.sp_area_industry, "13");
        shadowOf(home).clickMenuItem(R.id.menu_save);

        ApiServerRule.await(() -> Screens.opened(home) != null);
        JsonObject saved = api.server.store.preferences.get("1001");
        assertEquals("2 13", saved.get("category_id").getAsString() + " " + saved.get("industry_id").getAsString());
    }

    @Test
    public void aPreferenceWithNoJobTitleIsRefusedWithItsMessage() {
        View form = openPreferenceFromTheDrawer();

        // With its only title removed, the form must refuse to save. It shows the required-title
        // message, the stored preference stays equal to the seeded object, and no screen opens.
        form.findViewById(R.id.ll_add_job_preference).findViewById(R.id.filterCross).performClick();
        shadowOf(home).clickMenuItem(R.id.menu_save);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(Screens.texts(home).contains(app.getString(R.string.job_title_required)));
        assertEquals(preference, api.server.store.preferences.get("1001"));
        assertEquals(null, Screens.opened(home));
    }
}
