/*
 * Tests of the signed-in home apart from its search. Every call to Screens.signedInHome counts as
 * one start of the app, and the number of starts decides when the feedback panel appears. The
 * tests also cover the server's promo banner and what its button opens, the dialog shown before
 * leaving the app, and the push id being sent to the server only on the first start.
 */
package pk.meltatec.seeker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonObject;
import com.mihnati.seeker.R;
import com.rey.material.widget.EditText;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import pk.meltatec.ApiServerRule;
import pk.meltatec.Screens;

/** The signed-in home screen around its search: the feedback panel, the promo banner, the exit and the push registration. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void aFreshDevice() throws Exception {
        Screens.freshDevice();
    }

    /** Whether the home shows its feedback panel a second after it opened. */
    private static boolean feedbackPanelShown(MainLandingActivity home) {
        // Advances the main looper's clock by two seconds, so that delayed posts have run before
        // visibility is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return home.findViewById(R.id.view_feedback_layout).isShown();
    }

    @Test
    public void theTenthStartAsksForFeedbackWhichReachesTheServerAndIsNotAskedAgain() {
        // Starts 1 to 9 must not show the panel; the tenth start, below, does.
        for (int start = 1; start < 10; start++) {
            assertFalse("start " + start, feedbackPanelShown(Screens.signedInHome(api.server)));
        }
        MainLandingActivity home = Screens.signedInHome(api.server);
        assertTrue(feedbackPanelShown(home));

        Screens.click(home.findViewById(R.id.view_feedback_layout), app.getString(R.string.give_feedback));
        // Submitting with nothing typed shows feedback_message, and nothing reaches the server.
        Screens.click(home.findViewById(R.id.view_feedback_layout), app.getString(R.string.feedback_submit));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Screens.texts(home), Screens.texts(home).contains(app.getString(R.string.feedback_message)));
        ((EditText) home.findViewById(R.id.et_feedback)).setText("More jobs in Sharjah, please.");
        Screens.click(home.findViewById(R.id.view_feedback_layout), app.getString(R.string.feedback_submit));

        ApiServerRule.await(() -> api.server.store.feedback.size() == 1);
        JsonObject feedback = api.server.store.feedback.get(0);
        // The user id, type value and text are joined with spaces, so one assertion checks all
        // three.
        assertEquals("1001 Suggesions More jobs in Sharjah, please.", feedback.get("user_id").getAsString() + " "
                + feedback.get("feedBackType").getAsString() + " " + feedback.get("feedBackContent").getAsString());
        // Starts 11 to 16 must not show the panel again once feedback has been sent.
        for (int start = 11; start < 17; start++) {
            assertFalse("start " + start, feedbackPanelShown(Screens.signedInHome(api.server)));
        }
    }

    @Test
    public void theServersPromoBannerShowsOnceAndItsButtonOpensItsPage() {
        MainLandingActivity home = Screens.signedInHome(api.server);

        // The banner is the most recent dialog once the home has started.
        AlertDialog banner = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(banner.isShowing());
        assertTrue(Screens.texts(banner.getWindow().getDecorView()).contains("Career fair\nMeet employers at this month's career fair.\n"));
        banner.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button starts an Intent whose data is the page's URL.
        assertEquals("https://jobs.example/events", Screens.opened(home).getDataString());

        // Clearing the recorded dialogs means a null below proves the second home showed no
        // banner.
        ShadowDialog.reset();
        Robolectric.buildActivity(MainLandingActivity.class, home.getIntent()).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void backOnTheHomeAsksBeforeLeavingTheApp() {
        MainLandingActivity home = Screens.signedInHome(api.server);

        // Back shows the exit dialog, and the home keeps running until the positive action is
        // tapped.
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Screens.texts(Screens.dialog(home)).contains(app.getString(R.string.exit_message)));
        assertFalse(home.isFinishing());
        Screens.dialog(home).findViewById(com.rey.material.app.Dialog.ACTION_POSITIVE).performClick();

        assertTrue(home.isFinishing());
    }

    @Test
    public void thePushIdReachesTheServerOnTheFirstStartOnly() {
        JsonObject user = Screens.user();
        api.server.store.users.put("1001", user);
        Screens.signedInHome(api.server);
        // The first start sends the push id, which the server stores on the user.
        ApiServerRule.await(() -> user.has("gcmId"));
        // Removing it means a second send would be seen.
        user.remove("gcmId");

        MainLandingActivity again = Screens.signedInHome(api.server);

        // Waiting for the facets shows that the start's server calls have run. One more second
        // passes before checking that no push id came.
        ApiServerRule.await(() -> again.facetGroupsCopy.size() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(user.has("gcmId"));
    }
}
