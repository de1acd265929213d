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

        keyword.setText("develop");

        ApiServerRule.await(() -> keyword.getAdapter() != null);
        ListAdapter suggestions = keyword.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < suggestions.getCount(); i++) {
            titles.add(String.valueOf(suggestions.getItem(i)));
        }
        Collections.sort(titles);
        assertEquals("[Android Developer, Senior Java Developer, iOS Developer]", titles.toString());
    }
}
