/*
 * Robolectric tests that type part of a keyword into the search field of the guest search screen
 * and of the signed-in home, then read the suggestion adapter the field receives. The titles come
 * from the stub server through ApiServerRule and arrive asynchronously. They are sorted before
 * comparison, so only which titles are offered is checked.
 */
package pk.meltatec.seeker;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListAdapter;

import com.mihnati.seeker.R;
import com.rey.material.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pk.meltatec.ApiServerRule;
import pk.meltatec.Screens;

/** The keyword suggestions of the search screens, through the suggestion socket. */
@RunWith(RobolectricTestRunner.class)
public class KeywordSuggestionsTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    @Test
    public void typingAKeywordInTheGuestSearchListsTheJobTitlesThatHoldIt() throws Exception {
        Screens.freshDevice();
        SearchJobsMainActivity search = Robolectric.buildActivity(SearchJobsMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchJobsMainActivity.class)).setup().get();
        EditText keyword = search.findViewById(R.id.et_search_keywords);

        // No expected title starts with develop, and each has a capital D. So a title qualifies
        // when the text appears anywhere in it, whatever the case.
        keyword.setText("develop");

        assertEquals("[Android Developer, Senior Java Developer, iOS Developer]", suggestions(keyword));
    }

    /** The suggestions that the keyword field lists, once they have come, in order. */
    private static String suggestions(EditText keyword) {
        // The adapter is null until the suggestions arrive, so its being set is the signal to
        // read. String.valueOf also copes with a null item.
        ApiServerRule.await(() -> keyword.getAdapter() != null);
        ListAdapter suggestions = keyword.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < suggestions.getCount(); i++) {
            titles.add(String.valueOf(suggestions.getItem(i)));
        }
        // Natural String order puts uppercase before lowercase, which is why iOS Developer sorts
        // after Senior Java Developer.
        Collections.sort(titles);
        return titles.toString();
    }

    @Test
    public void typingAKeywordOnTheHomeScreenListsTheJobTitlesThatHoldIt() throws Exception {
        Screens.freshDevice();
        // The keyword field is found on the home that Screens.signedInHome returns. Data Analyst
        // is the only title that contains analy.
        EditText keyword = Screens.signedInHome(api.server).findViewById(R.id.et_search_keywords);

        keyword.setText("analy");

        assertEquals("[Data Analyst]", suggestions(keyword));
    }
}
