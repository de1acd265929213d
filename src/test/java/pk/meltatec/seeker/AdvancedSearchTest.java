/*
 * Robolectric test of the home screen's advanced search. It fills the form shown in
 * R.id.fragment_place, chooses a company from a list, and reads the jobs the results fragment
 * holds after the stub server filters them. Every view lookup goes through top(), which first runs
 * the main looper so that pending fragment changes are in place. The home field is set by the test
 * before any helper uses it.
 */
package pk.meltatec.seeker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.mihnati.seeker.R;
import com.rey.material.widget.Spinner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import pk.meltatec.ApiServerRule;
import pk.meltatec.Screens;
import pk.meltatec.fragments.SearchJobsListFragment;
import pk.meltatec.models.jobs2.JobItem;
import pk.meltatec.spinner.SearchableAdapter;

/** The home screen's advanced search, with its company picker. */
@RunWith(RobolectricTestRunner.class)
public class AdvancedSearchTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    /**
     * Null until the test sets it; top() and pick() depend on it.
     */
    private MainLandingActivity home;

    private Fragment top() {
        // Runs pending main-looper work, so the fragment found is the one most recently shown.
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.fragment_place);
    }

    /**
     * Selects each row whose text equals name, so with duplicates the last one wins, and an
     * unknown name leaves the selection unchanged without failing.
     */
    private void pick(int spinner, String name) {
        Spinner picker = top().getView().findViewById(spinner);
        for (int row = 0; row < picker.getAdapter().getCount(); row++) {
            if (((SearchableAdapter<?>) picker.getAdapter()).getTextAt(row).equals(name)) {
                picker.setSelection(row);
            }
        }
    }

    @Test
    public void theChosenFiltersAndCompanyReachTheServerWhichListsTheJobsThatPassThemAll() throws Exception {
        Screens.freshDevice();
        // Starts on the home screen with a signed-in user from the stub server.
        home = Screens.signedInHome(api.server);
        home.findViewById(R.id.linear_layout_advance_search).performClick();
        pick(R.id.sp_city, "Dubai");
        // The industry and salary pickers are reached through the show_advanced_search control.
        Screens.click(top().getView(), home.getString(R.string.show_advanced_search));
        pick(R.id.sp_area_industry, "Information Technology");
        pick(R.id.sp_salary, "20,001 - 40,000");
        top().getView().findViewById(R.id.btn_male).performClick();

        // Opens the companies list; the wait below holds until all 3 companies have loaded.
        top().getView().findViewById(R.id.tv_companies).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView companies = home.findViewById(R.id.lv_companies);
        ApiServerRule.await(() -> companies.getCount() == 3);
        // The first company is chosen, and the done menu returns to the form.
        shadowOf(companies).performItemClick(0);
        shadowOf(home).clickMenuItem(R.id.menu_done);
        ApiServerRule.await(() -> Screens.texts(top().getView()).contains("Emirates Tech Solutions"));
        top().getView().findViewById(R.id.btn_show_result).performClick();
        // Only one job passes every filter at once.
        assertEquals("[Android Developer Emirates Tech Solutions]", results().toString());

        // Back on the form, it shows the company and gender that it still searches for.
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        Screens.click(top().getView(), home.getString(R.string.show_advanced_search));
        assertTrue(Screens.texts(top().getView()).contains("Emirates Tech Solutions\nMale\n"));
        // The gender button already chosen is disabled.
        assertFalse(top().getView().findViewById(R.id.btn_male).isEnabled());

        // On the cleared form, "Female" finds the women-only jobs as well as those for anyone.
        shadowOf(home).clickMenuItem(R.id.menu_clear);
        pick(R.id.sp_area_industry, "Healthcare");
        top().getView().findViewById(R.id.btn_female).performClick();
        top().getView().findViewById(R.id.btn_show_result).performClick();
        // The four jobs are compared in the order the server returned them.
        assertEquals("[Sales Executive Gulf Trading House, Staff Nurse Dubai Health Partners, Store Supervisor Gulf Trading House, "
                + "Lab Technician Dubai Health Partners]", results().toString());
    }

    /** The jobs (title and company) that the results on top list, once they have come. */
    private List<String> results() {
        // Waits for a non-empty result list, so a search that finds nothing would time out here
        // rather than return an empty list.
        ApiServerRule.await(() -> top() instanceof SearchJobsListFragment && ((SearchJobsListFragment) top()).jobs.size() > 0);
        List<String> found = new ArrayList<>();
        for (JobItem job : ((SearchJobsListFragment) top()).jobs) {
            found.add(job.getTitle() + " " + job.getCompany());
        }
        return found;
    }
}
