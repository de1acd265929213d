/*
 * Tests of the facets on the signed-in home, of its "see more" list and of the facet filter on
 * search results. Each test starts from a freshly built signed-in home. top() runs the main looper
 * until idle and returns whatever fragment fills fragment_place. results() waits until that
 * fragment is a SearchJobsListFragment holding jobs, then returns the job titles. Screen texts are
 * compared as the newline-joined strings that Screens.texts produces.
 */
package pk.meltatec.seeker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ExpandableListView;

import com.mihnati.seeker.R;
import com.rey.material.widget.EditText;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import pk.meltatec.ApiServerRule;
import pk.meltatec.Screens;
import pk.meltatec.facets.FacetsFilterFragment;
import pk.meltatec.fragments.SearchJobsListFragment;
import pk.meltatec.models.facet.Facet;
import pk.meltatec.models.facet.FacetGroup;
import pk.meltatec.models.jobs2.JobItem;

/** The home screen's facets, their "see more" list and the facet filter of a search's results. */
@RunWith(RobolectricTestRunner.class)
public class FacetsTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    private MainLandingActivity home;

    @Before
    public void theHomeOfASignedInUser() throws Exception {
        Screens.freshDevice();
        home = Screens.signedInHome(api.server);
    }

    /**
     * Idling first lets pending fragment transactions commit before the lookup.
     */
    private Fragment top() {
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.fragment_place);
    }

    /** The titles of the jobs that the results on top list, once they have come. */
    private List<String> results() {
        // The condition calls top() again on every poll, because the fragment on top may be
        // replaced while the test waits.
        ApiServerRule.await(() -> top() instanceof SearchJobsListFragment && ((SearchJobsListFragment) top()).jobs.size() > 0);
        List<String> titles = new ArrayList<>();
        for (JobItem job : ((SearchJobsListFragment) top()).jobs) {
            titles.add(job.getTitle());
        }
        return titles;
    }

    @Test
    public void theHomeListsTheFacetsWithTheirJobCountsAndATapListsThatFacetsJobs() {
        // Each facet shows as its label followed by its job count, for example "Banking\n2\n".
        assertTrue(Screens.texts(home), Screens.texts(home).contains("Industry\nInformation Technology\n4\nHealthcare\n4\nBanking\n2\n"));
        ExpandableListView facets = home.findViewById(R.id.lvExp);
        for (int group = 0; group < facets.getExpandableListAdapter().getGroupCount(); group++) {
            List<Facet> children = ((FacetGroup) facets.getExpandableListAdapter().getGroup(group)).getFacets();
            for (int child = 0; child < children.size(); child++) {
                if (children.get(child).getLabel().equals("Banking")) {
                    // Converts the group and child indices into a flat list row, then subtracts
                    // the first visible position to find the child view to click.
                    int row = facets.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
                    facets.performItemClick(facets.getChildAt(row - facets.getFirstVisiblePosition()), row, 0);
                }
            }
        }

        // Banking's count of 2 matches the two jobs listed.
        assertEquals("[Branch Accountant, Relationship Manager]", results().toString());
    }

    @Test
    public void seeMoreListsTheServersFacetsTheTickedOnesNarrowTheSearchAndBackShowsTheListAgain() {
        Screens.click(home.findViewById(R.id.lvExp), "SEE MORE");
        ApiServerRule.await(() -> top() instanceof FacetsFilterFragment);
        // These counts come from the server's facets, with a blank line before each entry.
        assertTrue(Screens.texts(top().getView()).contains("City\n\nDubai\n3\n\nAbu Dhabi\n2\n"));

        // Ticking Karachi and Lahore narrows the search to jobs in those cities.
        Screens.click(top().getView(), "Karachi");
        Screens.click(top().getView(), "Lahore");
        top().getView().findViewById(R.id.btn_search).performClick();

        assertEquals("[Branch Accountant, iOS Developer]", results().toString());

        // Back pops the results and shows the facet list again.
        home.onBackPressed();
        assertTrue(Screens.texts(top().getView()).contains("City\n\nDubai\n3\n"));
    }

    @Test
    public void theResultsFilterListsTheResultsFacetsAndTheTickedOnesNarrowTheResults() {
        ((EditText) home.findViewById(R.id.et_search_keywords)).setText("developer");
        home.findViewById(R.id.btnSearch).performClick();
        assertEquals("[Android Developer, Senior Java Developer, iOS Developer]", results().toString());

        shadowOf(home).clickMenuItem(R.id.menu_filter);
        // The filter counts only the three results: each city has one of them.
        assertTrue(Screens.texts(top().getView()).contains("City\n\nDubai\n1\n\nAbu Dhabi\n1\n\nLahore\n1\n"));
        Screens.click(top().getView(), "Lahore");
        top().getView().findViewById(R.id.btn_search).performClick();

        // Waits on the titles themselves, because the narrowed results replace the earlier list
        // asynchronously.
        ApiServerRule.await(() -> results().toString().equals("[iOS Developer]"));
    }
}
