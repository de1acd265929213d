/*
 * Tests of the signed-in home's job search. Before each test, twelve Dubai developer jobs are
 * added to the store, so that the results span a first page of 10 rows and a second that brings
 * them to 13. searchInDubai builds the home, searches and waits for rows. list() and titles() read
 * the results ListView and the jobs held by the fragment tagged "SearchJobListFragment".
 * scrollToTheEnd fires the list's scroll listener by hand. The later tests open a job's detail,
 * questions, company and openings, and check what each Back press shows, down to the home with no
 * results fragment.
 */
package pk.meltatec.seeker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.AbsListView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.mihnati.seeker.R;
import com.rey.material.widget.EditText;
import com.rey.material.widget.Spinner;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pk.meltatec.ApiServerRule;
import pk.meltatec.Screens;
import pk.meltatec.fragments.SearchJobsListFragment;
import pk.meltatec.spinner.SearchableAdapter;

/** The signed-in home's job search: keyword and city, the results' pages, a new keyword, the detail's steps. */
@RunWith(RobolectricTestRunner.class)
public class HomeSearchTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    @Before
    public void aSignedInUser() throws Exception {
        Screens.freshDevice();
        // twelve more developer jobs in Dubai, so that the search's results span two pages
        JsonObject seed = api.server.store.jobs.get(0);
        // The copies get jids 2001 to 2012, encrypted ids "e2001" to "e2012" and titles "Web
        // Developer 1" to "Web Developer 12".
        for (int i = 1; i <= 12; i++) {
            JsonObject job = seed.deepCopy();
            job.addProperty("jid", String.valueOf(2000 + i));
            job.addProperty("encrypted_job_id", "e" + (2000 + i));
            job.addProperty("title", "Web Developer " + i);
            api.server.store.jobs.add(job);
        }
    }

    private MainLandingActivity home;

    /** The home screen's search for the keyword in Dubai. */
    private void searchInDubai(String keyword) {
        home = Screens.signedInHome(api.server);
        ((EditText) home.findViewById(R.id.et_search_keywords)).setText(keyword);
        Spinner city = home.findViewById(R.id.sp_city);
        city.setSelection(((SearchableAdapter<?>) city.getAdapter()).findIndexByName("Dubai"));
        home.findViewById(R.id.btnSearch).performClick();
        // Waits until the results list has rows; list() idles on each poll so the fragment can
        // appear.
        ApiServerRule.await(() -> list().getCount() > 0);
    }

    /**
     * Idles first so that pending fragment and list work has run before the view is looked up.
     */
    private ListView list() {
        shadowOf(Looper.getMainLooper()).idle();
        return home.findViewById(R.id.lv_search_jobs);
    }

    /** The titles that the results list holds. */
    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        // Reads as many jobs from the fragment as the list has rows, so the two are expected to
        // agree in length.
        for (int i = 0; i < list().getCount(); i++) {
            titles.add(((SearchJobsListFragment) home.getSupportFragmentManager().findFragmentByTag("SearchJobListFragment")).jobs.get(i).getTitle());
        }
        return titles;
    }

    /** Scrolls the results list to its last row. */
    private void scrollToTheEnd() {
        ListView list = list();
        // Robolectric does not scroll, so the last row is selected and the listener is told that
        // scrolling has come to rest.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void aKeywordAndCitySearchListsTheJobsFoundAndScrollingToTheEndBringsTheNextPage() {
        searchInDubai("developer");

        assertEquals(10, list().getCount());
        assertTrue(Screens.texts(home).contains("Web Developer 1\nEmirates Tech Solutions\nDubai"));
        scrollToTheEnd();
        // 10 rows from the first page plus 3 from the second make 13.
        ApiServerRule.await(() -> list().getCount() == 13);
        assertTrue(titles().toString(), titles().containsAll(Arrays.asList("Android Developer", "Web Developer 12")));
    }

    @Test
    public void scrollingOnAtTheEndWhileTheNextPageComesBringsItOnce() {
        searchInDubai("developer");
        scrollToTheEnd();
        // the user scrolls on at the end before that page has come
        ListView list = home.findViewById(R.id.lv_search_jobs);
        // A second scroll, and a second rest at the end, arrive while the next page is still
        // loading.
        shadowOf(list).getOnScrollListener().onScroll(list, list.getFirstVisiblePosition(), list.getChildCount(), list.getCount());
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);

        // Waits for the loading dialog to close as well, so that a duplicate page would have
        // arrived too. Exactly 13 rows means the page was added only once.
        ApiServerRule.await(() -> list().getCount() >= 13 && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(13, list().getCount());
    }

    private SearchJobsListFragment results() {
        return (SearchJobsListFragment) home.getSupportFragmentManager().findFragmentByTag("SearchJobListFragment");
    }

    /** Types a new keyword in the results and searches again. */
    private void searchAgain(String keyword) {
        ((EditText) results().getView().findViewById(R.id.et_search_keywords)).setText(keyword);
        // The results screen has its own keyword field and search button.
        results().getView().findViewById(R.id.btn_right_search).performClick();
    }

    @Test
    public void aNewKeywordInTheResultsSearchesAgainAndFillsTheHomeField() {
        searchInDubai("developer");

        // two keywords with a blank one between them, which matches nothing
        searchAgain("analyst, ,sales");

        ApiServerRule.await(() -> titles().equals(Arrays.asList("Sales Executive", "Data Analyst")));
        // The new keyword is also copied back into the home's keyword field.
        assertEquals("analyst, ,sales", ((EditText) home.findViewById(R.id.et_search_keywords)).getText().toString());
    }

    /** The title that the job's detail shows, once the server's detail has come and been drawn. */
    private String detailTitle(String expected) {
        // Waits for the expected text, then lets 100 ms pass for drawing, and returns the expected
        // text unchanged.
        ApiServerRule.await(() -> Screens.texts(home).contains(expected));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return expected;
    }

    @Test
    public void theDetailStepsToTheNextAndPreviousJobAndFetchesTheNextPageAtTheEndOfTheLoadedOnes() {
        searchInDubai("developer");
        List<String> firstPage = titles();
        // Opens row 8, the ninth job of the first page.
        shadowOf(list()).performItemClick(8);
        detailTitle(firstPage.get(8));

        // Next steps from row 8 to row 9, the last loaded row. Next again steps past it, which
        // fetches the second page, and the detail shows row 10.
        home.findViewById(R.id.ib_job_next).performClick();
        detailTitle(firstPage.get(9));
        home.findViewById(R.id.ib_job_next).performClick();
        ApiServerRule.await(() -> list().getCount() == 13);
        detailTitle(titles().get(10));
        // Previous steps back to row 9, on the first page.
        home.findViewById(R.id.ib_job_previous).performClick();
        detailTitle(firstPage.get(9));
    }

    /** Whether a job's detail shows its job (not its loading spinner). */
    private boolean detailShown() {
        // mainContainer is null while the detail is not in the layout.
        return home.findViewById(R.id.mainContainer) != null && home.findViewById(R.id.mainContainer).isShown();
    }

    /** Opens the row's job, once the server's detail has come and been drawn. */
    private void openJob(String title) {
        // Clicks the row at the title's index in titles().
        shadowOf(list()).performItemClick(titles().indexOf(title));
        // Waits until the home's title is the job's title and the detail itself, not its loading
        // spinner, is showing.
        ApiServerRule.await(() -> home.getTitle().toString().equals(title) && detailShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private void back() {
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the row's job, applies, goes Back from its questions to its detail and Back again to the results. */
    private void applyAndGoBack(String title, String question) {
        openJob(title);
        // Apply opens the job's questions; the first Back returns to the detail with the job's
        // title, and the second returns to the results.
        home.findViewById(R.id.ib_job_apply).performClick();
        ApiServerRule.await(() -> Screens.texts(home).contains(question));
        back();
        assertEquals(title, home.getTitle().toString());
        back();
    }

    @Test
    public void backFromAJobsQuestionsComesToItsDetailThenToTheResultsWhichStillSearch() {
        searchInDubai("sales");
        // Sales Executive's first question asks for a city.
        applyAndGoBack("Sales Executive", home.getString(R.string.select_a_city_to_apply));
        assertEquals(Arrays.asList("Sales Executive"), titles());

        searchAgain("technician");
        ApiServerRule.await(() -> titles().equals(Arrays.asList("Lab Technician")));
        applyAndGoBack("Lab Technician", "When can you start?");
        assertEquals(Arrays.asList("Lab Technician"), titles());
        back();
        // The third Back leaves the results, so no results fragment remains.
        assertNull(results());
    }

    @Test
    public void backFromAJobsCompanyOrItsOpeningComesToTheDetailThenTheResultsThenTheHome() {
        searchInDubai("sales");
        openJob("Sales Executive");
        // Tapping the company name opens its profile, which lists its openings.
        home.findViewById(R.id.tv_company_name).performClick();
        ApiServerRule.await(() -> Screens.texts(home).contains("Store Supervisor"));
        back();
        // Joining title and visibility into one string checks both in a single assertion.
        assertEquals("Sales Executive " + true, home.getTitle() + " " + detailShown());
        back();
        assertEquals(Arrays.asList("Sales Executive"), titles());

        searchAgain("analyst");
        ApiServerRule.await(() -> titles().equals(Arrays.asList("Data Analyst")));
        openJob("Data Analyst");
        home.findViewById(R.id.tv_company_name).performClick();
        ApiServerRule.await(() -> Screens.texts(home).contains("Senior Java Developer"));
        ((ListView) home.findViewById(R.id.noOpeningListView)).performItemClick(null, 1, 0);
        ApiServerRule.await(() -> home.getTitle().toString().equals("Senior Java Developer") && detailShown());
        back();
        // Back from the opening's detail returns to the company profile.
        assertEquals(home.getString(R.string.companies_profile), home.getTitle().toString());
        back();
        assertEquals("Data Analyst " + true, home.getTitle() + " " + detailShown());
        back();
        // Back from the detail shows the results with the detail hidden.
        assertEquals(Arrays.asList("Data Analyst") + " " + false, titles() + " " + detailShown());
        back();
        assertNull(results());
    }

    @Test
    public void backFromARefusedQuestionOfAJobTheServerNoLongerHasShowsTheResults() {
        searchInDubai("sales");
        openJob("Sales Executive");
        home.findViewById(R.id.ib_job_apply).performClick();
        ApiServerRule.await(() -> Screens.texts(home).contains(home.getString(R.string.select_a_city_to_apply)));
        // The server drops job 1003 after the questions have opened, so the apply that follows is
        // refused.
        api.server.store.jobs.removeIf(job -> job.get("jid").getAsString().equals("1003"));
        ((Spinner) home.findViewById(R.id.sp_question)).performItemClick(null, 2, 2);
        // Taps the button that shows the apply_job text.
        Screens.click(home.getWindow().getDecorView(), home.getString(R.string.apply_job));
        ApiServerRule.await(() -> Screens.texts(home).contains("This job is no longer available."));

        back();
        // Back removes the question fragment tagged "match_job:0", and the results show again.
        ApiServerRule.await(() -> home.getSupportFragmentManager().findFragmentByTag("match_job:0") == null);
        assertEquals(Arrays.asList("Sales Executive"), titles());
    }
}
