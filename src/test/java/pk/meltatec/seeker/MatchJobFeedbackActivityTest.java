/*
 * A Robolectric test of the not-relevant feedback screen. A user is stored on the stub server and
 * set locally, the job id is passed as the jid extra, two reason boxes are ticked and the report
 * button is pressed. Once the screen finishes, the first entry of the stub store's jobFeedback
 * must hold the user, the job and both reasons.
 */
package pk.meltatec.seeker;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;

import com.google.gson.JsonObject;
import com.mihnati.seeker.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pk.meltatec.ApiServerRule;

/** "Not relevant" on a matched job: the reasons the user ticks are reported for the job. */
@RunWith(RobolectricTestRunner.class)
public class MatchJobFeedbackActivityTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void tickedReasonsAreStoredForTheJob() {
        // The stored record is empty, and its key u7 is what the local user id set below must
        // match.
        api.server.store.users.put("u7", new JsonObject());
        new UserPreferences(app).setUserId("u7");
        Intent intent = new Intent(app, MatchJobFeedbackActivity.class).putExtra("jid", "301");
        MatchJobFeedbackActivity activity = Robolectric.buildActivity(MatchJobFeedbackActivity.class, intent).setup().get();

        ((CheckBox) activity.findViewById(R.id.ck_salary_range)).setChecked(true);
        ((CheckBox) activity.findViewById(R.id.ck_location)).setChecked(true);
        activity.findViewById(R.id.btn_report_this).performClick();
        // The screen finishing marks the report as done, so isFinishing serves as the wait
        // condition.
        ApiServerRule.await(activity::isFinishing);

        JsonObject feedback = api.server.store.jobFeedback.get(0);
        assertEquals("u7", feedback.get("user_id").getAsString());
        assertEquals("301", feedback.get("jid").getAsString());
        // The reasons are sent as the localized strings of the ticked boxes, salary first and then
        // location, and are compared as JSON text.
        assertEquals("[\"" + app.getString(R.string.wrong_salary) + "\",\"" + app.getString(R.string.location_mismatch) + "\"]",
                feedback.get("reasons").toString());
    }
}
