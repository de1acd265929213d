/*
 * Checks the lookup pickers against the sync data that SEED puts in the database, run under
 * Robolectric. Before each test the sync session is cleared, SEED is applied and a new activity is
 * built, so each test starts from the same countries, cities, dictionaries, mobile codes and
 * salary range. Most tests go through openAt, which shows a LazySpinner, sets the adapter, selects
 * by id and clicks it open. rows then joins the texts of every adapter row, the placeholder
 * included. The language is set back to English after each test, so that a test that switches to
 * Arabic does not carry it into the next one.
 */
package pk.meltatec.spinner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.mihnati.seeker.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import pk.meltatec.seeker.Navigator;
import pk.meltatec.spinner2.GenderSpinner;
import pk.meltatec.sync.SyncReplies;
import pk.meltatec.widget.LazySpinner;

/** The lookup pickers on synced data: placeholder first, names in the user's language, select by id or name. */
@RunWith(RobolectricTestRunner.class)
public class LookupPickersTest {

    /**
     * The host activity for every spinner, rebuilt after the sync in each set-up.
     */
    private AppCompatActivity activity;

    @Before
    public void syncLookupData() throws Exception {
        // This has to run before apply: otherwise the sync would reuse the session that an earlier
        // test opened.
        SyncReplies.freshDatabase();
        SyncReplies.apply(RuntimeEnvironment.getApplication(), SyncReplies.SEED, null);
        // setup() brings the activity to its resumed state, so its views can be shown and a click
        // can open a popup.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @After
    public void english() {
        Navigator.setLanguageCode("en");
    }

    @Test
    public void countryPickerListsCountriesInTheUsersLanguage() {
        Navigator.setLanguageCode("en");
        // Id 2 is Saudi Arabia in SEED, and the English rows run in name order, so it sits at
        // position 3, after the placeholder, Egypt and Pakistan.
        LazySpinner<?> spinner = openAt(new CountryAdapter(activity), "2");
        assertEquals("Select Country,Egypt,Pakistan,Saudi Arabia", rows(spinner));
        assertEquals(3, spinner.getSelectedItemPosition());
        // The click in openAt must have opened the picker's list as a popup window.
        assertTrue(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        Navigator.setLanguageCode("ar");
        // Id 1 is Pakistan, whose Arabic name comes second among the name_ar values, so it sits at
        // position 2.
        spinner = openAt(new CountryAdapter(activity), "1");
        assertEquals("Select Country,السعودية,باكستان,مصر", rows(spinner));
        assertEquals(2, spinner.getSelectedItemPosition());
    }

    @Test
    public void dictionaryPickerHidesRow789AndKeepsTheChosenRow() {
        // Row 789 ("Not specified") is not listed. Id 791 (Female) therefore comes after the
        // placeholder and Male, at position 2.
        LazySpinner<?> spinner = openAt(new GenderSpinner(activity), "791");
        assertEquals("Select Gender,Male,Female", rows(spinner));
        assertEquals(2, spinner.getSelectedItemPosition());

        Navigator.setLanguageCode("ar");
        spinner = openAt(new GenderSpinner(activity), "790");
        assertEquals("Select Gender,ذكر,أنثى", rows(spinner));
        assertEquals(1, spinner.getSelectedItemPosition());
    }

    @Test
    public void dictionaryPickerShowsTheDefaultRowForAnUnknownId() {
        // This test builds the spinner without openAt, so it is never clicked open.
        LazySpinner<?> spinner = new LazySpinner<>(activity);
        activity.setContentView(spinner);
        spinner.setAdapter(new GenderSpinner(activity));
        spinner.selectById("791");
        // Id 999 is in no row of SEED.
        spinner.selectById("999");
        // Whichever row an unknown id falls back to, the shown text and getSelectedName must
        // agree.
        assertEquals(spinner.getSelectedName(), ((TextView) spinner.getSelectedView()).getText().toString());
    }

    @Test
    public void cityPickerListsTheChosenCountrysCities() {
        CityAdapter adapter = new CityAdapter(activity);
        // Country 1 is Pakistan. Karachi is listed before Lahore even though Lahore has the lower
        // id (11 against 12).
        adapter.setCountryId("1");
        // An empty id picks no row before the list opens.
        LazySpinner<?> spinner = openAt(adapter, "");
        assertEquals("Select City,Karachi,Lahore", rows(spinner));
        // selectByName returns the position of the row it chose: the placeholder, then Karachi,
        // puts Lahore at 2.
        assertEquals(2, spinner.selectByName("Lahore"));

        adapter.setCountryId("2");
        // Opening the list again is enough to show the cities of the new country. No new adapter
        // is set.
        spinner.performClick();
        assertEquals("Select City,Riyadh", rows(spinner));
    }

    @Test
    public void nationalityPhoneCodeAndMobileCodePickers() {
        // The rows show nationalities in name order, so Pakistani (id 1) is at position 2.
        LazySpinner<?> spinner = openAt(new CountryAdapter3(activity), "1");
        assertEquals("Select Nationality,Egyptian,Pakistani,Saudi", rows(spinner));
        assertEquals(2, spinner.getSelectedItemPosition());
        // Only countries with cities have a phone code to pick.
        assertEquals("+92,+966", rows(openAt(new CountryAdapter2(activity), "2")));
        // This list has the placeholder "Code" but shows only 0300; the 050 code from SEED is not
        // among its rows.
        assertEquals("Code,0300", rows(openAt(new MobileCodeAdapter(activity), "300")));
    }

    @Test
    public void salaryPickersListTheSitesRanges() {
        // The single salary range in SEED follows the placeholder.
        assertEquals("Expected Salary,0 - 1,000", rows(openAt(new ExpectedSalarySpinnerAdapter(activity), "1")));
        LazySpinner<?> spinner = new LazySpinner<>(activity);
        spinner.setAdapter(new SalarySpinnerAdapter(activity));
        // The id is read from the app's resources. It is selected before the list has been opened.
        spinner.selectById(activity.getString(R.string.not_applicable_id));
        assertEquals("Not Applicable", spinner.getSelectedName());
        spinner.performClick();
        // The current-salary list has a Not Applicable row after its placeholder, which the
        // expected-salary list above lacks.
        assertEquals("Current Salary,Not Applicable,0 - 1,000", rows(spinner));
    }

    /** A picker on the screen with the row of this id chosen, then clicked open. */
    private LazySpinner<?> openAt(SearchableAdapter<?> adapter, String id) {
        LazySpinner<?> spinner = new LazySpinner<>(activity);
        // The spinner has to be attached to the activity before performClick can show its list.
        activity.setContentView(spinner);
        spinner.setAdapter(adapter);
        spinner.selectById(id);
        spinner.performClick();
        return spinner;
    }

    /**
     * Texts are read through the adapter's getTextAt, not through the spinner's views, so rows
     * that are not drawn are included too.
     */
    private static String rows(LazySpinner<?> spinner) {
        SearchableAdapter<?> adapter = (SearchableAdapter<?>) spinner.getAdapter();
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            out.append(i > 0 ? "," : "").append(adapter.getTextAt(i));
        }
        return out.toString();
    }
}
