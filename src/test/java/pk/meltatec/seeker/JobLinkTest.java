/*
 * Robolectric tests that open one job's detail from a link, against the stub API server that
 * ApiServerRule runs for each test. Signed out, the guest search activity is started with link
 * extras; signed in, the home is started with an ACTION_VIEW intent. Each test first clears the
 * device in the @Before, so no one is signed in unless a test signs in itself. The guest field is
 * set only by openLink, so snackBar can run only after it. The job detail arrives from the server
 * asynchronously, so tests wait through ApiServerRule.await and idle the main looper before
 * reading views.
 */
package pk.meltatec.seeker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.mihnati.seeker.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pk.meltatec.ApiServerRule;
import pk.meltatec.Screens;

/** A job's detail opened from a job link, as the launcher hands the link to the guest search or, signed in, to the home. */
@RunWith(RobolectricTestRunner.class)
public class JobLinkTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    /**
     * The application context builds the intents and resolves the string resources the assertions
     * compare against.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private SearchJobsMainActivity guest;

    @Before
    public void signedOut() throws Exception {
        Screens.freshDevice();
    }

    /**
     * The extras isDeepLink, job_id and an empty title form the link. setup() drives the activity
     * through create, start and resume, so any loading it starts there is already under way when
     * this returns.
     */
    private void openLink(String jobId) {
        Intent link = new Intent(app, SearchJobsMainActivity.class).putExtra("isDeepLink", true).putExtra("job_id", jobId).putExtra("title", "");
        guest = Robolectric.buildActivity(SearchJobsMainActivity.class, link).setup().get();
    }

    /**
     * The looper is idled first so that posted snackbar work has run; then the texts under the
     * view with id main_sn are read.
     */
    private String snackBar() {
        shadowOf(Looper.getMainLooper()).idle();
        return Screens.texts(guest.findViewById(R.id.main_sn));
    }

    @Test
    public void aSignedOutUserWhoAppliesOrSavesIsAskedToSignIn() {
        openLink("1001");
        // The require_travel label is part of the job detail, so once it shows, job 1001 has come
        // from the stub server and its buttons can be clicked.
        ApiServerRule.await(() -> Screens.texts(guest).contains(app.getString(R.string.require_travel)));

        // Save and then apply are tried while signed out, and each must show its own sign-in
        // prompt.
        guest.findViewById(R.id.ib_job_save).performClick();
        assertTrue(snackBar().contains(app.getString(R.string.login_first_save_job)));
        guest.findViewById(R.id.ib_job_apply).performClick();
        assertTrue(snackBar().contains(app.getString(R.string.login_first_apply_job)));
        // The snackbar's sign-in action must open the login screen, and nothing may reach the
        // server, so the store's applications stay empty.
        Screens.click(guest.findViewById(R.id.main_sn), app.getString(R.string.sign_in));

        Intent login = Screens.opened(guest);
        assertEquals(LoginActivityMain.class.getName(), login.getComponent().getClassName());
        assertTrue(api.server.store.applications.isEmpty());
    }

    @Test
    public void signedInTheLinkOpensTheJobsDetailOnceAndBackShowsTheHome() {
        // The link reaches the signed-in home as a VIEW intent whose URI ends in the job id 1001.
        MainLandingActivity home = Screens.signedInHome(api.server, new Intent(Intent.ACTION_VIEW, Uri.parse("https://jobs.example/sm.1001")));
        ApiServerRule.await(() -> Screens.texts(home).contains("Android Developer"));

        // Back must close the job detail and leave the home. If the detail had been opened twice,
        // the title would still show after one back.
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Screens.texts(home), !Screens.texts(home).contains("Android Developer"));
    }

    @Test
    public void aJobTheServerNoLongerHasIsSaidToBeGone() {
        openLink("9999");

        // Job 9999 is not in the stub store, so the gone message must show. The extra second of
        // looper time lets delayed work run, and after it no job detail may be shown.
        ApiServerRule.await(() -> snackBar().contains("This job is no longer available."));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        View detail = guest.findViewById(R.id.fragment_place);
        assertTrue(Screens.texts(detail), !Screens.texts(detail).contains(app.getString(R.string.require_travel)));
    }
}
