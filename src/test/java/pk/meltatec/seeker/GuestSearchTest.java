/*
 * Tests of job search by a user who is not signed in. Before each test the device is reset and
 * English is set as the language. One test goes from the launcher through the splash, the
 * onboarding pager and the search screen to its results fragment. The others open the keyword
 * results screen directly and check that it pages ten rows at a time and redraws rows correctly.
 */
package pk.meltatec.seeker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mihnati.seeker.R;
import com.rey.material.widget.EditText;
import com.rey.material.widget.Spinner;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import pk.meltatec.ApiServerRule;
import pk.meltatec.Screens;
import pk.meltatec.fragments.SearchJobsListFragment;
import pk.meltatec.models.jobs2.JobItem;
import pk.meltatec.spinner.SearchableAdapter;

/** The job search of a user who is not signed in, and the results screen of a keyword. */
@RunWith(RobolectricTestRunner.class)
public class GuestSearchTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void aSignedOutDevice() throws Exception {
        Screens.freshDevice();
        // The language and the first-time language flag are set before any screen starts.
        AppSettings.getInstance(app).setLanguage("en");
        AppSettings.getInstance(app).setLanguageSelectedFirstTime(true);
    }

    /**
     * Joins each job's title and city, for example "Senior Java Developer Abu Dhabi".
     */
    private static List<String> titles(List<JobItem> jobs) {
        List<String> titles = new ArrayList<>();
        for (JobItem job : jobs) {
            titles.add(job.getTitle() + " " + job.getCity());
        }
        return titles;
    }

    @Test
    public void theGuestSearchFromTheOnboardingListsTheJobsOfTheKeywordInTheCity() {
        // The launch Intent is taken from the package manager, as a launcher would start the app.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        Intent[] opened = new Intent[1];
        // Waits until the splash has started its next screen, then builds that screen from the
        // captured Intent.
        ApiServerRule.await(() -> (opened[0] = Screens.opened(splash)) != null);
        SplashPagerActivity pager = Robolectric.buildActivity(SplashPagerActivity.class, opened[0]).setup().get();
        pager.findViewById(R.id.tv_search_now).performClick();
        SearchJobsMainActivity search = Robolectric.buildActivity(SearchJobsMainActivity.class, Screens.opened(pager)).setup().get();

        ((EditText) search.findViewById(R.id.et_search_keywords)).setText("developer");
        Spinner city = search.findViewById(R.id.sp_city);
        // findIndexByName gives the adapter position of Abu Dhabi.
        city.setSelection(((SearchableAdapter<?>) city.getAdapter()).findIndexByName("Abu Dhabi"));
        search.findViewById(R.id.btn_search).performClick();

        shadowOf(Looper.getMainLooper()).idle();
        // Idling commits the fragment transaction, so the results fragment can then be found by
        // its tag.
        SearchJobsListFragment results = (SearchJobsListFragment) search.getSupportFragmentManager().findFragmentByTag("SearchJobsListFragment");
        ApiServerRule.await(() -> results.jobs.size() > 0);
        assertEquals("[Senior Java Developer Abu Dhabi]", titles(results.jobs).toString());
    }

    @Test
    public void theKeywordsResultsScreenListsThemPageByPageAsTheListScrollsToItsEnd() {
        JsonObject seed = api.server.store.jobs.get(0);
        // Twelve copies of the first job, with jids 2001 to 2012 and titles "Web Developer 1" to
        // "Web Developer 12".
        for (int i = 1; i <= 12; i++) {
            JsonObject job = seed.deepCopy();
            job.addProperty("jid", String.valueOf(2000 + i));
            job.addProperty("title", "Web Developer " + i);
            api.server.store.jobs.add(job);
        }
        SearchJobsListActivity results = Robolectric.buildActivity(SearchJobsListActivity.class,
                new Intent(app, SearchJobsListActivity.class).putExtra("kw", "developer").putExtra("cityId", "101")).setup().get();
        ListView list = results.findViewById(R.id.lv_search_jobs);
        // The first page holds 10 rows.
        ApiServerRule.await(() -> list.getCount() == 10);
        // A row reads title, company, city, a separator and the date.
        assertTrue(Screens.texts(results).contains("Android Developer\nEmirates Tech Solutions\nDubai\n | \n6 May 2024\n"));
        // The loading dialog is closed once the page has appeared.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Robolectric does not scroll the list, so the last row of the page (index 9) is selected
        // and the listener's idle state is fired by hand.
        list.setSelection(9);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The second page brings the total to 13 rows.
        ApiServerRule.await(() -> list.getCount() == 13);
        // Index 12 is the last row.
        assertEquals("Web Developer 12 Dubai", titles(results.jobs).get(12));
    }

    @Test
    public void aResultsRowDrawnAgainForAJobWithoutADateShowsNone() {
        JsonObject undated = api.server.store.jobs.get(0).deepCopy();
        undated.addProperty("jid", "2001");
        undated.addProperty("title", "Web Developer");
        // An empty created value gives the job no date.
        undated.addProperty("created", "");
        api.server.store.jobs.add(undated);
        SearchJobsListActivity results = Robolectric.buildActivity(SearchJobsListActivity.class,
                new Intent(app, SearchJobsListActivity.class).putExtra("kw", "developer").putExtra("cityId", "101")).setup().get();
        ListView list = results.findViewById(R.id.lv_search_jobs);
        ApiServerRule.await(() -> list.getCount() == 2);

        // dated is 0 or 1, so 1 - dated is the other row.
        int dated = titles(results.jobs).indexOf("Android Developer Dubai");
        // Draws the undated row into the view recycled from the dated row. If dated is 0, row 1
        // reuses row 0's view, so a date that was left behind would show.
        View row = list.getAdapter().getView(1 - dated, list.getAdapter().getView(dated, null, list), list);
        assertEquals("", ((TextView) row.findViewById(R.id.tv_date)).getText().toString());
    }
}
