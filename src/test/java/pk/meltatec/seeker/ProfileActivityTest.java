/*
 * Robolectric tests of ProfileActivity and the forms it opens, run against a test API server rule
 * whose in-memory user record the tests edit through the UI and then read back. Before each test,
 * the lookups are fetched from the server's sync endpoint and applied to a fresh database, the
 * USER record is stored under id u7, the preferences are pointed at that user, and the activity is
 * built and awaited until profileData is set. Tests open a form with its button, fill it with
 * type, pick and choose, save through the menu, and wait for the form's back stack to empty before
 * asserting on the stored JSON and the rows shown. Helpers collect a view tree's texts joined by
 * '|', click dialog buttons by their text, and drain the main looper.
 */
package pk.meltatec.seeker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.webkit.WebView;
import android.widget.TextView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mihnati.seeker.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.imageio.ImageIO;

import pk.meltatec.ApiServerRule;
import pk.meltatec.Screens;
import pk.meltatec.fragments.AddProjectFragment;
import pk.meltatec.fragments.ChangePasswordFragment;
import pk.meltatec.fragments.EducationFormFragment;
import pk.meltatec.fragments.ExperienceFormFragment;
import pk.meltatec.spinner.SearchableAdapter;
import pk.meltatec.sync.SyncReplies;
import pk.meltatec.widget.LazySpinner;

/** The profile screen of a signed-in user of the replacement server, and the forms it opens. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    /** A user as the server keeps one: a worker in Karachi with one experience, education, skill and language. */
    private static final String USER = ("{'basic':{'firstname':'Sara','lastname':'Khan','city':'Karachi','country':'Pakistan',"
            + "'country_id':'79','mobile':'+92.300.1234567','gender_id':'445','maritalStatus':'51','dobirth':'1990-05-12',"
            + "'nationality_id':'79','NIC':'4210112345678','curSal':'2','expSal':'3','careerLevel_id':'22','industry_id':'11',"
            + "'department_id':'1','professional_summary':'Android developer.','jobTitle':'Developer','jobCompany':'Indus Software House'},"
            + "'userExp':[{'expID':'1','jobTitle':'Developer','jobCompany':'Indus Software House','jobStart':'2018-01','jobEnd':'present',"
            + "'empCityId':'104','empCity':'Karachi','empCountryId':'79','jobDetail':'Apps','isComplete':'y'}],"
            + "'userEdu':[{'eduID':'2','highestDegreeID':'152','eduTitle':'BS Computer Science','eduUniversity':'513',"
            + "'eduUniversityName':'University of Karachi','eduYear':'2017','eduEndDate':'2017-06','eduCityID':'104','eduCountryID':'79',"
            + "'eduGradeType':'GPA','eduGradeVal':'3.4','eduGradeOutOf':'4','isComplete':'y'}],"
            + "'skills':[{'skill_id':'1','skill_name':'Java','rate':'123','skill_type':'user','skill_auto_id':'7'}],"
            + "'languages':[{'lang_id':'131','lang_name':'English','lang_level':'3','lang_auto_id':'5'}]}").replace('\'', '"');

    /**
     * JUnit runs this rule around each test; the tests read api.server.store and build URLs from
     * api.server.url().
     */
    @Rule
    public ApiServerRule api = new ApiServerRule();

    /**
     * Application context for preferences, string resources and system services.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The same object that is put in the store, so edits the server makes to user u7 can be seen
     * through this field and through basic.
     */
    private JsonObject user;
    /**
     * The user's basic object inside user; the assertions read the server's edits to personal info
     * here.
     */
    private JsonObject basic;
    /**
     * Reassigned by tests that rebuild or recreate the activity; the helpers always act on the
     * current instance.
     */
    private ProfileActivity profile;

    /** Lookups synced from the server, the user signed in as a login leaves it, and the profile opened as the drawer opens it. */
    @Before
    public void signInAndOpenTheProfile() throws Exception {
        // Empties the local database and then fills it with the server's sync reply, so the
        // pickers' lookups match the store.
        SyncReplies.freshDatabase();
        // The reply bytes are decoded as UTF-8 and applied as a sync reply, with null as the last
        // argument.
        SyncReplies.apply(context, new String(fetch(api.server.url() + "sync"), "UTF-8"), null);
        // Parsed again for each test, so edits made in one test can't reach another.
        user = JsonParser.parseString(USER).getAsJsonObject();
        basic = user.getAsJsonObject("basic");
        api.server.store.users.put("u7", user);
        // Drops the shared instance, so the next getInstance call starts from a new one for this
        // test's context.
        UserPreferences.instance = null;
        UserPreferences.getInstance(context).setUserId("u7");
        UserPreferences.getInstance(context).setFirstName("Sara");
        UserPreferences.getInstance(context).setLastName("Khan");
        profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // The profile counts as loaded once profileData has been set from the server's reply.
        ApiServerRule.await(() -> profile.profileData != null);
    }

    /** GET of the URL with the app's key and id, as the app sends them. */
    private static byte[] fetch(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Sends the app's key and id from Navigator as request headers, the way the app sends
        // them.
        connection.setRequestProperty("appKey", Navigator.appKey);
        connection.setRequestProperty("appId", Navigator.appId);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads the stream byte by byte to its end, and try-with-resources closes it. A 4xx or 5xx
        // reply makes getInputStream throw, which fails the test.
        try (InputStream in = connection.getInputStream()) {
            for (int b; (b = in.read()) != -1; ) {
                out.write(b);
            }
        }
        return out.toByteArray();
    }

    private String text(int id) {
        // Reads the current text of a TextView in the profile by its id.
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    /** The texts of the list's row, joined by "|". */
    private String row(int list, int position) {
        ListView view = (ListView) profile.findViewById(list);
        StringBuilder texts = new StringBuilder();
        // A null convertView makes the adapter build a new row, so a row that is not laid out can
        // still be read.
        collect(view.getAdapter().getView(position, null, view), texts);
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        if (view instanceof TextView) {
            // Walks depth-first in child order and puts a separator before every text except the
            // first. For example, texts 'A', '' and 'B' give 'A||B'. Empty texts at the start
            // leave no mark, because the builder is still empty when the next text arrives.
            texts.append(texts.length() > 0 ? "|" : "").append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private void idle() {
        // Runs the main looper's queued tasks so that posted UI work completes.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        profile.findViewById(id).performClick();
        // Lets the click's effects, such as a form being attached, finish before the caller
        // continues.
        idle();
    }

    /** Opens the picker and chooses the row with this id, as the user does. */
    private void pick(int id, String rowId) {
        // Starts the search at the profile window's decor view, which holds the whole window.
        Screens.pick(profile.getWindow().getDecorView(), id, rowId);
    }

    /** Waits for a form to have loaded what it needs from the server. */
    private void awaitForm() {
        // Forms show progressview while they load, so its turning GONE marks them ready.
        ApiServerRule.await(() -> profile.findViewById(R.id.progressview).getVisibility() == View.GONE);
    }

    /** Opens the entry of the profile's list at the row, deletes it and confirms. */
    private void deleteRow(int list, int position) {
        ((ListView) profile.findViewById(list)).getChildAt(position).performClick();
        idle();
        awaitForm();
        // The delete item asks for confirmation in a support AlertDialog, whose positive button
        // confirms.
        shadowOf(profile).clickMenuItem(R.id.menu_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // These forms sit on the platform fragment manager, so an empty back stack there means the
        // form closed after the server replied.
        ApiServerRule.await(() -> profile.getFragmentManager().getBackStackEntryCount() == 0);
    }

    /**
     * Sets a rey EditText's text directly, with no key events.
     */
    private void type(int id, String text) {
        ((com.rey.material.widget.EditText) profile.findViewById(id)).setText(text);
    }

    /** Saves the open form and waits for the server's reply to close it. */
    private void saveForm() {
        // Save runs the form's checks and sends the form; an empty back stack on the platform
        // fragment manager then shows that the reply closed it.
        shadowOf(profile).clickMenuItem(R.id.menu_save);
        ApiServerRule.await(() -> profile.getFragmentManager().getBackStackEntryCount() == 0);
    }

    /** The message on the screen's snackbar (its first text; the second is its action). */
    private String message() {
        StringBuilder texts = new StringBuilder();
        collect(profile.getSnackBar(), texts);
        // Keeps the text before the first '|', so 'message|action' gives 'message'. The pipe is
        // escaped because split takes a regular expression.
        return texts.toString().split("\\|")[0];
    }

    @Test
    public void showsTheResumeFromTheServer() {
        assertEquals("Sara Khan", text(R.id.tv_name));
        assertEquals("Karachi, Pakistan", text(R.id.tv_location));
        assertEquals("Android developer.", text(R.id.tv_summary));
        // jobStart 2018-01 and jobEnd 'present' are shown as 'Jan 2018 - Present'.
        assertEquals("Developer|Indus Software House|Jan 2018 - Present", row(R.id.lv_experiences, 0));
        assertEquals("University of Karachi|BS Computer Science", row(R.id.lv_educations, 0));
        // lang_level 3 is shown as Fluent.
        assertEquals("English|Fluent", row(R.id.lv_languages, 0));
        // The skill names come after a 'Skills: ' label.
        assertEquals("Skills: Java", text(R.id.tv_skills));
    }

    @Test
    public void personalInfoIsSavedAndShown() {
        click(R.id.btn_edit_intro);
        // the title and company come from the latest job, which the form doesn't send: shown, and a tap can't put the cursor in them
        com.rey.material.widget.EditText title = (com.rey.material.widget.EditText) profile.findViewById(R.id.et_professional_title);
        com.rey.material.widget.EditText company = (com.rey.material.widget.EditText) profile.findViewById(R.id.et_last_company);
        // requestFocus returns false for both fields, showing that neither can take the cursor.
        // All four values are checked in a single assertion.
        assertEquals("Developer false Indus Software House false", title.getText() + " " + title.requestFocus() + " " + company.getText() + " " + company.requestFocus());
        type(R.id.et_first_name, "Sarah");
        type(R.id.et_summary, "Senior Android developer.");
        // Lets any work posted by the text changes run before saving.
        idle();

        saveForm();

        assertEquals("Sarah", basic.get("firstname").getAsString());
        assertEquals("Senior Android developer.", basic.get("professional_summary").getAsString());
        // Mobile and city were not typed, and they are sent unchanged.
        assertEquals("+92.300.1234567", basic.get("mobile").getAsString());
        assertEquals("Karachi", basic.get("city").getAsString());
        assertEquals("Sarah Khan", text(R.id.tv_name));
        assertEquals("Senior Android developer.", text(R.id.tv_summary));
        // The new first name is also written to preferences.
        assertEquals("Sarah", UserPreferences.getInstance(context).getFirstName());
    }

    @Test
    public void withoutANetworkTheProfileSaysSoAndShowsNoFormButton() {
        // Removes the active network before the activity is rebuilt, so the new instance starts
        // offline.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        idle();
        // Checks the snackbar message and the edit button's isShown together as one string.
        assertEquals(context.getString(R.string.network_not_available) + " false", message() + " " + profile.findViewById(R.id.btn_edit_intro).isShown());
    }

    @Test
    public void personalInfoWithoutAFirstNameIsNotSent() {
        click(R.id.btn_edit_intro);
        type(R.id.et_first_name, "");

        // Not saveForm: the refused form stays open, so waiting for an empty back stack would time
        // out.
        shadowOf(profile).clickMenuItem(R.id.menu_save);
        idle();

        assertEquals("Please enter your first name.", message());
        // One back-stack entry means the form is still open.
        assertEquals(1, profile.getFragmentManager().getBackStackEntryCount());
        // The store still holds the old name, so nothing was sent.
        assertEquals("Sara", basic.get("firstname").getAsString());
    }

    @Test
    public void educationIsAddedAndDeleted() {
        // Opens a blank education form, which must finish loading its lookups before its pickers
        // are used.
        click(R.id.btn_add_education);
        awaitForm();
        pick(R.id.sp_degree_level, "153");
        type(R.id.et_degree_title, "MS Data Science");
        type(R.id.et_major_subject, "Statistics");
        pick(R.id.sp_city, "102");
        ((com.rey.material.widget.Spinner) profile.findViewById(R.id.sp_institution)).setSelection(Navigator.institutionIds.indexOf("502"));
        // Tapping the field opens its date picker, and the test then calls the fragment's
        // onDateSet directly. Months are zero-based as in DatePickerDialog: 8 is September, stored
        // as eduStartDate 2019-09, and 5 is June, stored as eduEndDate 2021-06, with 2021 as
        // eduYear.
        click(R.id.sp_start_year);
        ((EducationFormFragment) profile.getFragmentManager().findFragmentByTag("editEducation")).onDateSet(null, 2019, 8, 1);
        click(R.id.sp_end_year);
        ((EducationFormFragment) profile.getFragmentManager().findFragmentByTag("editEducation")).onDateSet(null, 2021, 5, 1);
        pick(R.id.sp_result_type, "GPA");
        type(R.id.et_result_value, "3.5");
        pick(R.id.sp_result_out_of, "4");

        saveForm();

        // The new education is appended after the seeded one, at index 1.
        JsonObject stored = user.getAsJsonArray("userEdu").get(1).getAsJsonObject();
        // eduYear is the end date's year, and eduUniversityName comes from the institution chosen
        // by id.
        assertEquals("MS Data Science|Khalifa University|2021|2021-06|3.5|4|102", stored.get("eduTitle").getAsString() + "|"
                + stored.get("eduUniversityName").getAsString() + "|" + stored.get("eduYear").getAsString() + "|"
                + stored.get("eduEndDate").getAsString() + "|" + stored.get("eduGradeVal").getAsString() + "|"
                + stored.get("eduGradeOutOf").getAsString() + "|" + stored.get("eduCityID").getAsString());
        assertEquals("2019-09", stored.get("eduStartDate").getAsString());
        // The list shows the new entry at index 1, as institution|title.
        assertEquals("Khalifa University|MS Data Science", row(R.id.lv_educations, 1));

        // Drains pending UI work so the list's children exist before deleteRow clicks one of them.
        idle();
        deleteRow(R.id.lv_educations, 1);

        assertEquals(1, user.getAsJsonArray("userEdu").size());
        assertEquals(1, ((ListView) profile.findViewById(R.id.lv_educations)).getAdapter().getCount());
    }

    @Test
    public void educationsAreListedByYearAroundOneWithoutAYear() {
        // An education with an empty year and one from 2012 are added to the stored record before
        // a new activity loads it.
        user.getAsJsonArray("userEdu").add(JsonParser.parseString("{'eduID':'3','eduTitle':'Diploma','eduUniversityName':'Aga Khan','eduYear':''}"));
        user.getAsJsonArray("userEdu").add(JsonParser.parseString("{'eduID':'4','eduTitle':'Intermediate','eduUniversityName':'DJ College','eduYear':'2012'}"));
        profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        ApiServerRule.await(() -> profile.profileData != null);
        // The entry without a year comes first, then 2012, then the seeded 2017.
        assertEquals("Aga Khan|Diploma", row(R.id.lv_educations, 0));
        assertEquals("DJ College|Intermediate", row(R.id.lv_educations, 1));
        assertEquals("University of Karachi|BS Computer Science", row(R.id.lv_educations, 2));
    }

    @Test
    public void anEditedEducationWhoseTypeIsGoneShowsATypeOfItsOwnLevel() throws Exception {
        // Adds a degree type whose parent_id is level 153 to the server's lookups, then syncs
        // again so the local database holds it.
        api.server.store.lookups.get("dataDictionary").add(JsonParser.parseString("{'id':'84','name':'Data Science','type':'degreeType',"
                + "'order_by':4,'parent_id':'153','updated':'2024-01-10 09:00:00'}").getAsJsonObject());
        SyncReplies.apply(context, new String(fetch(api.server.url() + "sync"), "UTF-8"), null);
        JsonObject education = user.getAsJsonArray("userEdu").get(0).getAsJsonObject();
        // The first education is moved to level 153 and given an eduType that the form cannot
        // select.
        education.addProperty("highestDegreeID", "153");
        education.addProperty("eduType", "999");
        profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        ApiServerRule.await(() -> profile.profileData != null);
        ((ListView) profile.findViewById(R.id.lv_educations)).getChildAt(0).performClick();
        idle();
        awaitForm();
        // The form shows the type under the education's own level, the one added above.
        assertEquals("Data Science", ((LazySpinner<?>) profile.findViewById(R.id.sp_degree_type)).getSelectedName());
    }

    @Test
    public void anEditedEducationTakesItsResultInArabicDigitsAndRefusesOneThatIsNoNumber() {
        ((ListView) profile.findViewById(R.id.lv_educations)).getChildAt(0).performClick();
        idle();
        awaitForm();
        // The subject is changed so that the form has an edit to save.
        type(R.id.et_major_subject, "Computing");
        // A lone '.' is refused, and the message shown is the one about the maximum.
        type(R.id.et_result_value, ".");
        // Not saveForm, because the refused form stays open.
        shadowOf(profile).clickMenuItem(R.id.menu_save);
        idle();
        assertEquals("The result can't be more than its maximum.", message());

        // Arabic-Indic digits around a point, which the assertion below shows stored as 3.6.
        type(R.id.et_result_value, "\u0663.\u0666");
        saveForm();

        JsonObject stored = user.getAsJsonArray("userEdu").get(0).getAsJsonObject();
        // The institution id and name stay as they were.
        assertEquals("513|University of Karachi|3.6", stored.get("eduUniversity").getAsString() + "|"
                + stored.get("eduUniversityName").getAsString() + "|" + stored.get("eduGradeVal").getAsString());
    }

    @Test
    public void experienceIsAddedWithACompanyFromTheListAndDeleted() throws Exception {
        // the profile from the drawer of the home that the launcher opens for this user
        Screens.freshDevice();
        // The same record is stored under 1001, for the home that Screens.signedInHome opens.
        api.server.store.users.put("1001", user);
        MainLandingActivity home = Screens.signedInHome(api.server);
        // The drawer's header opens the profile, and Screens.opened gives the intent used to build
        // it.
        home.findViewById(R.id.navigationHeader).performClick();
        profile = Robolectric.buildActivity(ProfileActivity.class, Screens.opened(home)).setup().get();
        ApiServerRule.await(() -> profile.profileData != null);
        click(R.id.btn_add_experience);
        type(R.id.et_title, "QA Engineer");
        pick(R.id.sp_city, "101");
        // City 101 lists three companies, and the form takes the second one.
        pickSecondCompany(3);
        assertEquals("Gulf Trading House", text(R.id.tv_companies));
        // Month 0 is January, so the start is stored as 2020-01; the switch then makes jobEnd
        // 'present'.
        click(R.id.tv_start_date);
        ((ExperienceFormFragment) profile.getFragmentManager().findFragmentByTag("editExperience")).onDateSet(null, 2020, 0, 1);
        ((SwitchCompat) profile.findViewById(R.id.sh_currently_work_here)).setChecked(true);
        type(R.id.et_description, "Tests the apps.");

        saveForm();

        JsonObject stored = user.getAsJsonArray("userExp").get(1).getAsJsonObject();
        assertEquals("QA Engineer|Gulf Trading House|2020-01|present|Dubai", stored.get("jobTitle").getAsString() + "|"
                + stored.get("jobCompany").getAsString() + "|" + stored.get("jobStart").getAsString() + "|"
                + stored.get("jobEnd").getAsString() + "|" + stored.get("empCity").getAsString());
        // The title of a current job is copied to preferences.
        assertEquals("QA Engineer", UserPreferences.getInstance(context).getJobTitle());
        // The new job lists first, at row 0, above the one from 2018.
        assertEquals("QA Engineer|Gulf Trading House|Jan 2020 - Present", row(R.id.lv_experiences, 0));

        idle();
        // Deleting the new job makes the 2018 job the latest again, and basic.jobTitle goes back
        // to it.
        deleteRow(R.id.lv_experiences, 0);

        assertEquals(1, user.getAsJsonArray("userExp").size());
        assertEquals("Developer|Indus Software House|Jan 2018 - Present", row(R.id.lv_experiences, 0));
        assertEquals("Developer", basic.get("jobTitle").getAsString());

        // the current job gets a new title, then a new company: Personal Info shows each, and its Save keeps it in the drawer's header
        ((ListView) profile.findViewById(R.id.lv_experiences)).getChildAt(0).performClick();
        idle();
        awaitForm();
        type(R.id.et_title, "Lead Developer");
        // Saves the edited current job; savedPersonalInfo then checks both the intro form and the
        // drawer's header.
        saveForm();
        assertEquals("Lead Developer, Indus Software House", savedPersonalInfo(home));

        // editing the Karachi job, the company picker lists Karachi's companies
        ((ListView) profile.findViewById(R.id.lv_experiences)).getChildAt(0).performClick();
        idle();
        // Karachi lists two companies, and taking the second changes the job's company.
        pickSecondCompany(2);
        saveForm();
        assertEquals("Lead Developer, Karachi Textile Mills", savedPersonalInfo(home));
    }

    /** Opens the form's company picker, waits for the city's companies (as many as listed) and picks the second. */
    private void pickSecondCompany(int listed) {
        click(R.id.tv_companies);
        ListView companies = (ListView) profile.findViewById(R.id.lv_companies);
        // Waits for exactly that many rows, so a different count times out instead of passing.
        ApiServerRule.await(() -> companies.getAdapter().getCount() == listed);
        // Position 1 is the second company, and menu_done confirms the choice and closes the
        // picker.
        companies.performItemClick(null, 1, 1);
        shadowOf(profile).clickMenuItem(R.id.menu_done);
        idle();
    }

    @Test
    public void companiesFoundByNameComePageByPageAsTheListScrollsToItsEnd() {
        // Twelve copies of the first stored company, with ids 701 to 712 and names that contain
        // 'Ventures'.
        JsonObject seed = api.server.store.companies.get(0).getAsJsonObject();
        for (int i = 1; i <= 12; i++) {
            JsonObject company = seed.deepCopy();
            company.addProperty("company_id", String.valueOf(700 + i));
            company.addProperty("company_name", "Dubai Ventures " + i);
            api.server.store.companies.add(company);
        }
        click(R.id.btn_add_experience);
        pick(R.id.sp_city, "101");
        click(R.id.tv_companies);
        ListView companies = (ListView) profile.findViewById(R.id.lv_companies);
        // The first page holds 10 rows before any search.
        ApiServerRule.await(() -> companies.getCount() == 10);
        type(R.id.et_search, "Ventures");
        click(R.id.btn_search);
        // The search results start with the first copy.
        ApiServerRule.await(() -> companies.getAdapter().getItem(0).equals("Dubai Ventures 1"));

        // Selects the last of the ten rows, then reports an idle scroll state the way the end of a
        // scroll would, which makes the list load its next page.
        companies.setSelection(9);
        idle();
        shadowOf(companies).getOnScrollListener().onScrollStateChanged(companies, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        ApiServerRule.await(() -> companies.getCount() > 10);
        // All 12 matches are listed, ending with the twelfth copy, so the next page brought the
        // remaining 2.
        assertEquals("12 Dubai Ventures 12", companies.getCount() + " " + companies.getAdapter().getItem(companies.getCount() - 1));
    }

    /** The title and company that Personal Info shows, once its Save has closed it: the same as the drawer's header shows. */
    private String savedPersonalInfo(MainLandingActivity home) {
        // Opens personal info, whose title and company fields show the latest job's values.
        click(R.id.btn_edit_intro);
        String shown = ((com.rey.material.widget.EditText) profile.findViewById(R.id.et_professional_title)).getText() + ", "
                + ((com.rey.material.widget.EditText) profile.findViewById(R.id.et_last_company)).getText();
        // Saving must keep those values, and the drawer's header in home then shows the same text.
        saveForm();
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer);
        // Opens the drawer without animation before the header text is read.
        drawer.openDrawer(Gravity.START, false);
        idle();
        assertEquals(shown, ((TextView) home.findViewById(R.id.txtUserHeadline)).getText().toString());
        drawer.closeDrawer(Gravity.START, false);
        return shown;
    }

    @Test
    public void cvIsShownAndDownloadedFromTheServer() throws Exception {
        // The CV menu item starts ShowCVActivity with the CV's url as an extra.
        shadowOf(profile).clickMenuItem(R.id.menu_view_cv);
        Intent intent = shadowOf(profile).getNextStartedActivity();
        String url = intent.getStringExtra("url");
        ShowCVActivity cv = Robolectric.buildActivity(ShowCVActivity.class, intent).setup().get();
        // The web view loads a document viewer URL with the CV's url encoded as its url parameter.
        assertEquals("https://docs.google.com/gview?embedded=true&url=" + Uri.encode(url),
                shadowOf((WebView) cv.findViewById(R.id.fullscreen_content)).getLastLoadedUrl());

        // Grants storage write permission and installs a package under the downloads provider's
        // name before the download is asked for.
        shadowOf(cv.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        downloads.applicationInfo = new ApplicationInfo();
        downloads.applicationInfo.packageName = downloads.packageName;
        shadowOf(context.getPackageManager()).installPackage(downloads);
        shadowOf(cv).clickMenuItem(R.id.menu_download_cv);

        // cv.downloadId is the id the activity got when it enqueued the request, and the shadow
        // returns that request.
        DownloadManager.Request request = shadowOf((DownloadManager) cv.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(cv.downloadId);
        assertEquals(url, shadowOf(request).getUri().toString());
        // The file title is the user's first and last names joined by '_', with .pdf added.
        assertEquals("Sara_Khan.pdf", shadowOf(request).getTitle());
        // ISO-8859-1 maps each byte to exactly one char, so the PDF's binary bytes survive the
        // string checks.
        String pdf = new String(fetch(url), "ISO-8859-1");
        assertTrue(pdf.startsWith("%PDF-"));
        // The name and the title with company appear as PDF string literals in parentheses.
        assertTrue(pdf.contains("(Sara Khan)") && pdf.contains("(Developer, Indus Software House"));
    }

    /** Clicks the button of the latest dialog (a support AlertDialog or a rey dialog) that reads the text. */
    private void confirm(String buttonText) {
        // Searches the latest dialog's whole window for a TextView with that text, ignoring case.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), buttonText);
        idle();
    }

    private static boolean clickText(View view, String text) {
        // Returns performClick's result; a matching view with no click listener returns false, and
        // the search goes on to later views.
        if (view instanceof TextView && ((TextView) view).getText().toString().equalsIgnoreCase(text)) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Clicks the delete button of the row of the list in the form on top. */
    private void deleteItem(int list, int position) {
        // Forms stack inside fragment_place, and its last child is the form on top.
        ViewGroup forms = (ViewGroup) profile.findViewById(R.id.fragment_place);
        ListView view = (ListView) forms.getChildAt(forms.getChildCount() - 1).findViewById(list);
        // A new row view from the adapter, whose ib_cancel button asks to delete that row.
        view.getAdapter().getView(position, null, view).findViewById(R.id.ib_cancel).performClick();
        idle();
    }

    /** Waits for the list to show that many rows. */
    private void awaitRows(int list, int rows) {
        // Waits until the adapter reports that many rows; a count that never matches makes the
        // wait time out.
        ApiServerRule.await(() -> ((ListView) profile.findViewById(list)).getAdapter().getCount() == rows);
    }

    @Test
    public void skillIsAddedFromTheSuggestionsAndDeleted() {
        click(R.id.btn_add_skill);
        com.rey.material.widget.EditText skill = (com.rey.material.widget.EditText) profile.findViewById(R.id.et_add_new_skill);
        // Typing 'Ko' fills Navigator.skillNames with the matching suggestions, here exactly one.
        skill.setText("Ko");
        assertEquals("[Kotlin]", Navigator.skillNames.toString());
        // Takes suggestion 0 by calling the autocomplete's listener directly.
        skill.getOnItemClickListener().onItemClick(null, null, 0, 0);
        pick(R.id.sp_work_experience, "123");
        shadowOf(profile).clickMenuItem(R.id.menu_save);
        // The skills form stays open after saving, and its list grows to two rows.
        awaitRows(R.id.lv_skills, 2);

        JsonObject stored = user.getAsJsonArray("skills").get(1).getAsJsonObject();
        // A skill taken from the suggestions is stored with its own id and the type 'system',
        // unlike the seeded 'user' skill.
        assertEquals("152|Kotlin|123|system", stored.get("skill_id").getAsString() + "|" + stored.get("skill_name").getAsString() + "|"
                + stored.get("rate").getAsString() + "|" + stored.get("skill_type").getAsString());
        // The form lists the new skill first, with its level name.
        assertEquals("Expert|Kotlin", row(R.id.lv_skills, 0));

        // Row 1 is the seeded skill, so only the new one remains.
        deleteItem(R.id.lv_skills, 1);
        confirm("Delete");
        awaitRows(R.id.lv_skills, 1);
        assertEquals("Kotlin", user.getAsJsonArray("skills").get(0).getAsJsonObject().get("skill_name").getAsString());
        // Back closes the form, and the profile's skills line shows what is left.
        profile.onBackPressed();
        idle();
        assertEquals("Skills: Kotlin", text(R.id.tv_skills));
    }

    @Test
    public void theSkillsAndPersonalInfoFormsKeepWhatTheyShowWhenTheScreenTurns() {
        // Keeps the controller so that recreate() can rebuild the activity the way a configuration
        // change does.
        ActivityController<ProfileActivity> screen = Robolectric.buildActivity(ProfileActivity.class).setup();
        profile = screen.get();
        ApiServerRule.await(() -> profile.profileData != null);
        click(R.id.btn_add_skill);
        // recreate saves state, destroys the activity and creates a new one, and the skills form
        // must come back open on the new instance.
        profile = screen.recreate().get();
        idle();
        deleteItem(R.id.lv_skills, 0);
        confirm("Delete");
        awaitRows(R.id.lv_skills, 0);
        // Deleting the only seeded skill on the recreated form empties the stored array.
        assertEquals(0, user.getAsJsonArray("skills").size());

        profile.onBackPressed();
        idle();
        click(R.id.btn_edit_intro);
        profile = screen.recreate().get();
        idle();
        // After recreation, personal info still shows the stored first name and summary.
        assertEquals("Sara Android developer.", ((com.rey.material.widget.EditText) profile.findViewById(R.id.et_first_name)).getText() + " "
                + ((com.rey.material.widget.EditText) profile.findViewById(R.id.et_summary)).getText());
    }

    /** Chooses the row of the rey spinner whose text this is. */
    private void choose(int id, String rowText) {
        com.rey.material.widget.Spinner spinner = (com.rey.material.widget.Spinner) profile.findViewById(id);
        // SearchableAdapter gives each row's text through getTextAt.
        SearchableAdapter<?> adapter = (SearchableAdapter<?>) spinner.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Every matching row is selected in turn, so the last match wins, and no match leaves
            // the selection unchanged.
            if (adapter.getTextAt(i).equals(rowText)) {
                spinner.setSelection(i);
            }
        }
        idle();
    }

    @Test
    public void languageIsAddedAndDeleted() {
        click(R.id.btn_add_language);
        choose(R.id.sp_language, "Urdu");
        choose(R.id.sp_level, "Conversational");
        shadowOf(profile).clickMenuItem(R.id.menu_save);
        awaitRows(R.id.lv_languages, 2);

        JsonObject stored = user.getAsJsonArray("languages").get(1).getAsJsonObject();
        // Urdu is stored with level 2 and listed at row 0, above English, as Conversational.
        assertEquals("133|Urdu|2", stored.get("lang_id").getAsString() + "|" + stored.get("lang_name").getAsString() + "|"
                + stored.get("lang_level").getAsString());
        assertEquals("Urdu|Conversational", row(R.id.lv_languages, 0));

        deleteItem(R.id.lv_languages, 1);
        confirm("Delete");
        awaitRows(R.id.lv_languages, 1);
        assertEquals(1, user.getAsJsonArray("languages").size());
    }

    @Test
    public void websiteIsAddedAndDeleted() {
        click(R.id.btn_add_website);
        type(R.id.et_title, "Portfolio");
        type(R.id.et_url, "https://sara.example.com");
        shadowOf(profile).clickMenuItem(R.id.menu_save);
        // The website form's own list is lv_website, separate from the profile's lv_websites.
        awaitRows(R.id.lv_website, 1);
        assertEquals("https://sara.example.com", user.getAsJsonArray("websites").get(0).getAsJsonObject().get("websiteUrl").getAsString());
        // Back closes the form, and the profile lists the site in lv_websites.
        profile.onBackPressed();
        idle();
        assertEquals("Portfolio|https://sara.example.com", row(R.id.lv_websites, 0));

        ((ListView) profile.findViewById(R.id.lv_websites)).getChildAt(0).performClick();
        idle();
        // Opening the profile's row shows the website form; its row 0 is deleted, and its dialog
        // confirms with 'Yes'.
        deleteItem(R.id.lv_website, 0);
        confirm("Yes");
        awaitRows(R.id.lv_website, 0);
        assertEquals(0, user.getAsJsonArray("websites").size());
    }

    /** Opens the change-password screen in the host's container, as the drawer's item 7 does. */
    private void openChangePassword() {
        // Gives the stored record a current password for the server to check against.
        user.addProperty("password", "secret1");
        // This form goes on the support fragment manager, unlike the education and experience
        // forms, so its waits watch getSupportFragmentManager.
        Navigator.replaceFragment(profile, R.id.fragment_place, new ChangePasswordFragment(), "ChangePassword");
        idle();
        type(R.id.et_existing_password, "secret1");
        type(R.id.et_new_password, "secret22");
        type(R.id.et_confirm_new_password, "secret22");
    }

    @Test
    public void passwordIsChanged() {
        openChangePassword();
        shadowOf(profile).clickMenuItem(R.id.menu_save);
        ApiServerRule.await(() -> profile.getSupportFragmentManager().getBackStackEntryCount() == 0);
        assertEquals("secret22", user.get("password").getAsString());
        assertEquals("Your password has been changed.", message());
    }

    @Test
    public void aWrongCurrentPasswordShowsTheServersMessage() {
        openChangePassword();
        // A current password that does not match the stored one.
        type(R.id.et_existing_password, "secret9");
        shadowOf(profile).clickMenuItem(R.id.menu_save);
        // Waits on the message itself, because the form stays open.
        ApiServerRule.await(() -> message().equals("Your current password is not correct."));
        assertEquals("secret1", user.get("password").getAsString());
        // The form is still on the support back stack.
        assertEquals(1, profile.getSupportFragmentManager().getBackStackEntryCount());
    }

    /** The device's gallery: one picture, a JPEG file of 40 x 30 pixels. */
    public static class Gallery extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            try {
                // Writes a new temp JPEG on each query, made by ImageIO from a blank 40 x 30 RGB
                // image.
                File picture = File.createTempFile("picture", ".jpg");
                ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", picture);
                // The columns are whatever the caller's projection names. The row supplies the
                // file path and 0, so the projection must have exactly two columns, or addRow
                // throws.
                MatrixCursor cursor = new MatrixCursor(projection);
                cursor.addRow(new Object[] {picture.getPath(), "0"});
                return cursor;
            } catch (IOException e) {
                // Turns the checked IOException into an unchecked one, since query can't throw it.
                throw new IllegalStateException(e);
            }
        }

        @Override
        public boolean onCreate() {
            // Returning true reports that the provider loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes do nothing here: insert gives no URI, and delete and update report no rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** Waits for the form on the support back stack to close. */
    private void awaitProjectForm() {
        // The project form sits on the support fragment manager, like change-password, so an empty
        // back stack there means it closed.
        ApiServerRule.await(() -> profile.getSupportFragmentManager().getBackStackEntryCount() == 0);
    }

    @Test
    public void projectIsAddedWithAPictureAndDeleted() {
        click(R.id.btn_add_project);
        type(R.id.etProjectName, "Job board app");
        type(R.id.etProjectUrl, "https://jobs.example.com");
        type(R.id.etProjectDescription, "An Android app.");
        ((com.rey.material.widget.Spinner) profile.findViewById(R.id.spAssociatedWith)).setSelection(2);
        // Month 2 is March, so the start is stored as 2019-03; the ongoing switch makes is_present
        // 1.
        click(R.id.sp_start_year);
        ((AddProjectFragment) profile.getSupportFragmentManager().findFragmentByTag("editProject")).onDateSet(null, 2019, 2, 1);
        ((SwitchCompat) profile.findViewById(R.id.shOnGoing)).setChecked(true);
        Robolectric.setupContentProvider(Gallery.class, "media");
        click(R.id.btnChooseFile);
        // The file chooser's 'Gallery' button asks for read permission.
        confirm("Gallery");
        shadowOf(profile.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Grants the permission, then replays the callback with the request code the activity
        // asked with.
        profile.onRequestPermissionsResult(shadowOf(profile).getLastRequestedPermission().requestCode,
                new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        // Hands the gallery activity's result back to the activity, pointing at a media URI that
        // Gallery answers.
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));

        shadowOf(profile).clickMenuItem(R.id.menu_save);
        awaitProjectForm();

        JsonObject stored = user.getAsJsonArray("projects").get(0).getAsJsonObject();
        // Spinner index 2 is stored as association type 'exp' with id 1.
        assertEquals("Job board app|https://jobs.example.com|2019-03|1|exp|1", stored.get("projectTitle").getAsString() + "|"
                + stored.get("projectUrl").getAsString() + "|" + stored.get("startDate").getAsString() + "|"
                + stored.get("is_present").getAsString() + "|" + stored.get("ProjAssocType").getAsString() + "|"
                + stored.get("ProjAssocWith").getAsString());
        // The picture's bytes reached the server under the project's id.
        assertTrue(api.server.store.projectImages.get(stored.get("projectID").getAsString()).length > 0);
        assertEquals("Job board app", row(R.id.lv_projects, 0));

        ((ListView) profile.findViewById(R.id.lv_projects)).getChildAt(0).performClick();
        idle();
        // Delete asks in a dialog that 'Yes' confirms.
        shadowOf(profile).clickMenuItem(R.id.menu_delete);
        confirm("Yes");
        awaitProjectForm();
        assertEquals(0, user.getAsJsonArray("projects").size());
        assertEquals(0, ((ListView) profile.findViewById(R.id.lv_projects)).getAdapter().getCount());
    }

    @Test
    public void theVideoProfileOpensWithTheResumesVideoAndTimingsAndWhatItHandsBackIsTheProfiles() {
        // Video and frame paths go on the stored record before a new activity loads it.
        basic.addProperty("video", api.server.url() + "videos/u7.mp4");
        basic.addProperty("video_frame", api.server.url() + "videos/u7.png");
        profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        ApiServerRule.await(() -> profile.profileData != null);

        click(R.id.btn_video_profile);
        Intent opened = shadowOf(profile).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), opened.getComponent().getClassName());
        // The video screen is opened with the frame and video URLs from the resume.
        assertEquals(api.server.url() + "videos/u7.png|" + api.server.url() + "videos/u7.mp4",
                opened.getStringExtra("serverImagePath") + "|" + opened.getStringExtra("serverVideoPath"));
        // The video timings stored in app settings, minimum and maximum.
        assertEquals("15|60", AppSettings.getInstance(context).getVideoTimingMin() + "|" + AppSettings.getInstance(context).getVideoTimingMax());

        // the video screen hands back the paths it holds: none once the video was deleted there
        shadowOf(profile).receiveResult(opened, Activity.RESULT_OK, new Intent().putExtra("serverImagePath", (String) null)
                .putExtra("serverVideoPath", (String) null));
        click(R.id.btn_video_profile);
        // After null paths are handed back, the next launch passes an empty video path instead of
        // the old one.
        assertEquals("", shadowOf(profile).getNextStartedActivity().getStringExtra("serverVideoPath"));
    }
}
