/*
 * Robolectric tests of the My Jobs screen, run against a test API server held by a JUnit rule
 * whose in-memory store each test seeds and then reads back. The setup method puts a user, two
 * saved jobs, one application and two discarded jobs in that store, and the user id and apply flag
 * in the app's preferences, before any activity starts. Each test builds JobsActivity, either
 * through openMyJobs or from the intent the drawer sends, and waits until the discarded tab has
 * text. It then opens a job's detail through openJob and drives its buttons, dialogs and menu. The
 * helpers find a tab's view by its fragment's typeOfJob argument, drain the main looper, and read
 * texts back through Screens.
 */
package pk.meltatec.seeker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mihnati.seeker.R;
import com.rey.material.widget.Spinner;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Set;

import pk.meltatec.ApiServerRule;
import pk.meltatec.Screens;
import pk.meltatec.fragments.ShowJobsFragment;
import stubserver.Store;

/** My Jobs: the user's saved, applied and discarded jobs, and what the user does in a job's detail opened there. */
@RunWith(RobolectricTestRunner.class)
public class MyJobsTest {

    /**
     * JUnit runs this rule around each test; the tests seed and inspect api.server.store and build
     * expected links from api.server.url().
     */
    @Rule
    public ApiServerRule api = new ApiServerRule();

    /**
     * The Robolectric application context, used for preferences, string resources and building
     * intents.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set by openMyJobs or by a test that builds the activity itself. tab, detail, back and dialog
     * all read it, so one of those must run first.
     */
    private JobsActivity myJobs;
    /**
     * The tests read this same set after the app saves or unsaves a job, so they rely on it being
     * the store's live set for user 1001 and not a copy.
     */
    private Set<String> saved;

    /** A signed-in user who may apply, with two jobs saved, one applied for and two discarded. */
    @Before
    public void signedInWithJobs() throws Exception {
        Screens.freshDevice();
        // JsonParser.parseString is lenient, which is why single-quoted JSON parses here. The
        // server's canApply 'Y' matches the local flag set two lines below.
        api.server.store.users.put("1001", JsonParser.parseString("{'basic':{'firstname':'Amir','canApply':'Y','showJobPref':'N'}}").getAsJsonObject());
        UserPreferences.getInstance(app).setUserId("1001");
        // The app also reads the apply permission from local preferences; anIncompleteProfile...
        // sets it to N to take the complete-profile path.
        UserPreferences.getInstance(app).setCanApply("Y");
        saved = Store.of(api.server.store.saved, "1001");
        // Job 1005 is saved before 1001, yet the drawer test asserts that the saved tab starts
        // with Android Developer (1001).
        saved.add("1005");
        saved.add("1001");
        // One existing application, for job 1004. It gives the applied tab its row and puts any
        // new application the tests create at index 1.
        JsonObject application = JsonParser.parseString("{'user_id':'1001','job_id':'1004','appliedOn':'Mar 05, 2025','answers':{}}").getAsJsonObject();
        api.server.store.applications.add(application);
        // Job 1006 is the Staff Nurse row that the save test later moves to the saved tab.
        Store.of(api.server.store.discarded, "1001").add("1010");
        Store.of(api.server.store.discarded, "1001").add("1006");
    }

    private static void idle() {
        // Runs every task queued on the paused main looper, so that click and back handling has
        // taken effect before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void openMyJobs() {
        // setup() takes the activity through create, start and resume, using the same plain intent
        // the app would send.
        myJobs = Robolectric.buildActivity(JobsActivity.class, new Intent(app, JobsActivity.class)).setup().get();
        // Waits until the discarded tab shows text; after this the tests read all three tabs
        // without waiting again.
        ApiServerRule.await(() -> !Screens.texts(tab("discardedJobs")).isEmpty());
    }

    /** The list of one tab: savedJobs, appliedJobs or discardedJobs. */
    private View tab(String typeOfJob) {
        // The tabs are ShowJobsFragment instances told apart only by their typeOfJob argument;
        // every other fragment in the manager is skipped.
        for (Fragment fragment : myJobs.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ShowJobsFragment && typeOfJob.equals(fragment.getArguments().getString("typeOfJob"))) {
                return fragment.getView();
            }
        }
        // Fails the test here, instead of returning null, when no tab carries that type.
        throw new AssertionError("no tab " + typeOfJob);
    }

    @Test
    public void aRowDrawnAgainForAJobWithACityAndADateShowsThem() {
        // Blanks the city and apply-by date of job 1005 in the store before the screen loads, so
        // its row is bound with neither.
        for (JsonObject job : api.server.store.jobs) {
            if (job.get("jid").getAsString().equals("1005")) {
                job.addProperty("city", "");
                job.addProperty("applyBy", "");
            }
        }
        openMyJobs();
        // the row of iOS Developer, which has neither, drawn again for Android Developer
        RecyclerView rows = (RecyclerView) tab("savedJobs").findViewById(R.id.listOfJobs);
        // Creates a single holder of view type 0 outside the list's own recycling, so the two
        // binds below reuse exactly the same views.
        RecyclerView.ViewHolder row = rows.getAdapter().createViewHolder(rows, 0);
        // Position 1 is the job blanked above; binding it leaves the holder in its no-city,
        // no-date state.
        rows.getAdapter().bindViewHolder(row, 1);
        // Rebinding position 0, a job that has both values, must undo that state. A view left
        // hidden by the earlier bind would fail the loop below.
        rows.getAdapter().bindViewHolder(row, 0);
        // Checks the city view, R.id.seprator and the date view one by one.
        for (int id : new int[] {R.id.tv_city, R.id.seprator, R.id.tv_date}) {
            assertEquals(View.VISIBLE, row.itemView.findViewById(id).getVisibility());
        }
    }

    /** Taps the job's row in the tab and waits for its detail. */
    private View openJob(String typeOfJob, String title) {
        // Only the rows the RecyclerView has laid out as children are searched, so the job must be
        // among those on screen.
        RecyclerView rows = (RecyclerView) tab(typeOfJob).findViewById(R.id.listOfJobs);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (Screens.texts(rows.getChildAt(i)).contains(title)) {
                rows.getChildAt(i).performClick();
                // Runs the queued click handling before polling, so the detail fragment is
                // attached to fragment_place.
                idle();
                // The detail counts as loaded once its text includes the require_travel label.
                ApiServerRule.await(() -> Screens.texts(detail()).contains(app.getString(R.string.require_travel)));
                return detail();
            }
        }
        // Lists the texts of the laid-out rows in the failure message, to show what was on screen.
        throw new AssertionError("no " + title + " in " + Screens.texts(rows));
    }

    private View detail() {
        // The container that holds the job detail and, after Apply, the job's questions.
        return myJobs.findViewById(R.id.fragment_place);
    }

    private void back() {
        // Goes through the activity's own back handling, which closes the detail and returns to
        // the tabs and the my_jobs title.
        myJobs.onBackPressed();
        idle();
    }

    private String dialog() {
        // Texts of the dialog that Screens finds over this activity, used both in assertion
        // messages and in the checks themselves.
        return Screens.texts(Screens.dialog(myJobs));
    }

    @Test
    public void theDrawersMyJobsListsTheSavedAppliedAndDiscardedJobsAsTheServerHoldsThem() {
        // Starts from the home screen's drawer row, checks that it launches JobsActivity, then
        // builds that activity from the very intent the drawer sent.
        MainLandingActivity home = Screens.drawerRow("My Jobs");
        Intent opened = Screens.opened(home);
        assertEquals(JobsActivity.class.getName(), opened.getComponent().getClassName());

        myJobs = Robolectric.buildActivity(JobsActivity.class, opened).setup().get();
        ApiServerRule.await(() -> !Screens.texts(tab("discardedJobs")).isEmpty());

        // The three tab titles in order, with a newline after each, as Screens.texts joins texts.
        assertTrue(Screens.texts(myJobs).contains("Saved\nApplied\nDiscarded\n"));
        String savedJobs = Screens.texts(tab("savedJobs"));
        assertTrue(savedJobs, savedJobs.startsWith("Android Developer\nEmirates Tech Solutions\nDubai\n") && savedJobs.contains("iOS Developer"));
        // The applied row shows the city, a ' | ' separator, and the applied_on_colon label
        // followed by the date stored in the application.
        assertEquals("Branch Accountant\nKarachi Textile Mills\nKarachi\n | \n" + app.getString(R.string.applied_on_colon) + " Mar 05, 2025\n",
                Screens.texts(tab("appliedJobs")));
        String discarded = Screens.texts(tab("discardedJobs"));
        assertTrue(discarded, discarded.startsWith("Staff Nurse") && discarded.contains("Lab Technician"));
    }

    @Test
    public void applyingInAJobsDetailAppliesAndMovesItToTheAppliedTabUnlessTheServerNoLongerHasTheJob() {
        openMyJobs();
        openJob("savedJobs", "Android Developer");

        // Taken off the server while its detail is open, the job can't be applied for.
        JsonObject job = api.server.store.jobs.remove(0);
        // The click reaches the server while the job is missing, so no application is added and
        // the count stays at 1.
        myJobs.findViewById(R.id.ib_job_apply).performClick();
        ApiServerRule.await(() -> Screens.texts(myJobs).contains("This job is no longer available."));
        assertEquals(1, api.server.store.applications.size());
        // Puts the job back at the same index so that the second click can succeed.
        api.server.store.jobs.add(0, job);

        myJobs.findViewById(R.id.ib_job_apply).performClick();

        ApiServerRule.await(() -> Screens.texts(myJobs).contains("Your application has been sent."));
        // The new application sits after the seeded one for job 1004 and names job 1001.
        assertEquals("1001", api.server.store.applications.get(1).get("job_id").getAsString());
        // Once the user has applied, the detail disables its apply button.
        assertFalse(myJobs.findViewById(R.id.ib_job_apply).isEnabled());
        back();
        assertTrue(Screens.texts(tab("appliedJobs")).startsWith("Android Developer"));
        // Back from the detail also restores the screen title to my_jobs.
        assertEquals(app.getString(R.string.my_jobs), myJobs.getTitle().toString());
    }

    @Test
    public void unsavingInADetailTakesTheJobOffTheSavedTabAndSavingPutsItOn() {
        openMyJobs();
        openJob("savedJobs", "Android Developer");

        // On a job that is already saved, the save button unsaves it, and the store's set loses
        // 1001.
        myJobs.findViewById(R.id.ib_job_save).performClick();
        ApiServerRule.await(() -> Screens.texts(myJobs).contains("The job is removed from your saved jobs."));
        assertFalse(saved.contains("1001"));
        back();
        assertFalse(Screens.texts(tab("savedJobs")).contains("Android Developer"));

        // The detail of a discarded job has the same button, which saves it and puts it at the
        // front of the saved tab.
        openJob("discardedJobs", "Staff Nurse");
        myJobs.findViewById(R.id.ib_job_save).performClick();
        ApiServerRule.await(() -> Screens.texts(myJobs).contains("The job is saved."));
        assertTrue(saved.contains("1006"));
        back();
        assertTrue(Screens.texts(tab("savedJobs")).startsWith("Staff Nurse"));
    }

    @Test
    public void aJobsQuestionsAreAnsweredBeforeApplyingTheAnswersReachTheServerAndTheJobMovesToTheAppliedTab() {
        openMyJobs();
        openJob("discardedJobs", "Lab Technician");

        // This job has questions, so Apply shows them in the detail's place and does not apply at
        // once.
        myJobs.findViewById(R.id.ib_job_apply).performClick();
        ApiServerRule.await(() -> Screens.texts(detail()).contains("When can you start?"));
        assertEquals("Before you apply", myJobs.getTitle().toString());
        // Pressing apply_job with nothing chosen is refused with the start-date message below.
        Screens.click(detail(), app.getString(R.string.apply_job));
        idle();
        assertTrue(Screens.texts(myJobs).contains("Please tell us when you can start."));
        // The questions' rows as the list gives them while the user scrolls: the first choice of each.
        ListView questions = (ListView) detail().findViewById(R.id.lv_job_question);
        // getView with a null convertView builds a new row for each position; performItemClick at
        // position 1, id 1 then selects row index 1 of that row's spinner.
        for (int i = 0; i < questions.getAdapter().getCount(); i++) {
            ((Spinner) questions.getAdapter().getView(i, null, questions).findViewById(R.id.sp_question)).performItemClick(null, 1, 1);
        }
        Screens.click(detail(), app.getString(R.string.apply_job));

        // Applied, the questions close over the job's detail.
        ApiServerRule.await(() -> myJobs.getTitle().toString().equals("Lab Technician"));
        // The answers are stored in the new application as a JSON object keyed by each question's
        // field.
        assertEquals("{\"notice_period\":\"1\",\"driving_license\":\"Y\"}", api.server.store.applications.get(1).get("answers").toString());
        assertFalse(myJobs.findViewById(R.id.ib_job_apply).isEnabled());
        back();
        // Back from the detail shows the job at the front of the applied tab.
        assertTrue(Screens.texts(tab("appliedJobs")).startsWith("Lab Technician"));
    }

    /** A finger's tap at the middle of the view, or at x from its left, as the window hands it on. */
    private void tap(View view, int x) {
        // getLocationInWindow gives the view's top-left corner in window coordinates, which is
        // what dispatchTouchEvent on the activity expects.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // A negative x taps the horizontal centre; otherwise x is an offset from the left
            // edge, and y is always the vertical centre. For example, a view at (0, 200) that is
            // 300 wide and 80 tall gets a tap at (5, 240) when x is 5, and at (150, 240) when x is
            // -1. Down and up share one time and one position, so the window sees a tap, not a
            // drag.
            myJobs.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] + (x < 0 ? view.getWidth() / 2 : x), at[1] + view.getHeight() / 2, 0));
        }
        // Lets any handling posted by the tap run before the caller asserts.
        idle();
    }

    @Test
    public void aTapBesideTheCitiesCardChangesNothingWhileTheCardsButtonsWork() {
        // Adding job 1003 to the saved set before the screen opens makes it appear in the saved
        // tab.
        saved.add("1003");
        openMyJobs();
        openJob("savedJobs", "Sales Executive");
        myJobs.findViewById(R.id.ib_job_apply).performClick();
        // This job asks for a city before applying; the card is up once its select_a_city_to_apply
        // prompt shows.
        ApiServerRule.await(() -> Screens.texts(detail()).contains(app.getString(R.string.select_a_city_to_apply)));
        // A snapshot of every text on the screen while the card is up, compared again after the
        // stray tap.
        String question = Screens.texts(myJobs);

        // on the dimmed backdrop beside the card, over the first saved row under it
        tap(((RecyclerView) tab("savedJobs").findViewById(R.id.listOfJobs)).getChildAt(0), 5);
        // Unchanged texts show that the tap neither closed the card nor opened the row beneath it.
        assertEquals(question, Screens.texts(myJobs));
        // An x of -1 taps the centre of the cancel button, which closes the card and leaves the
        // detail, titled with the job's name.
        tap(myJobs.findViewById(R.id.btnCancelDialog), -1);
        assertEquals("Sales Executive", myJobs.getTitle().toString());
    }

    @Test
    public void anExternalJobsApplyConfirmsAndOpensTheEmployersSite() {
        openMyJobs();
        openJob("savedJobs", "iOS Developer");

        myJobs.findViewById(R.id.ib_job_apply).performClick();
        idle();
        assertTrue(dialog(), dialog().contains("This job is posted on the employer's own site. Continue there to apply?"));
        // Proceed sends an ACTION_VIEW intent for the job's link on the employer's site.
        Screens.click(Screens.dialog(myJobs), app.getString(R.string.proceed));

        Intent site = Screens.opened(myJobs);
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://careers.example.com/ios-developer", site.getDataString());
    }

    @Test
    public void sharingAJobSharesTheShareTemplateWithItsLink() {
        // The share template comes from the server's app settings and goes into preferences before
        // the screen starts.
        UserPreferences.getInstance(app).setShareJobTemplate(api.server.store.app.get("share_job_template").getAsString());
        openMyJobs();
        openJob("savedJobs", "Android Developer");

        // Robolectric's clickMenuItem calls the activity's options-item handling for the share
        // item.
        shadowOf(myJobs).clickMenuItem(R.id.menu_share);

        Intent chooser = Screens.opened(myJobs);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual ACTION_SEND intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the template followed by the job's detail link, built from the server
        // URL and job id 1001.
        assertEquals("Have a look at this job:\n\n" + api.server.url() + "jobs/detail/1001", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theCompanyOfAJobOpensFromItsDetail() {
        openMyJobs();
        openJob("savedJobs", "Android Developer");

        // Tapping the company name inside the detail opens the company's page in the same
        // container.
        Screens.click(detail(), "Emirates Tech Solutions");
        idle();

        ApiServerRule.await(() -> Screens.texts(detail()).contains("Software and IT services for banks and retailers across the Gulf."));
        // The company page also lists that company's jobs.
        assertTrue(Screens.texts(detail()).contains("Senior Java Developer"));
    }

    @Test
    public void anIncompleteProfileIsToldSoAndTheJobIsKeptForTheMatchedJobs() {
        // With the local flag set to N, Apply shows the complete-profile dialog instead of
        // applying.
        UserPreferences.getInstance(app).setCanApply("N");
        openMyJobs();
        openJob("savedJobs", "Android Developer");

        myJobs.findViewById(R.id.ib_job_apply).performClick();
        idle();
        assertTrue(dialog(), dialog().contains(app.getString(R.string.complete_your_profile_message)));
        Screens.click(Screens.dialog(myJobs), app.getString(R.string.complete_profile));

        Intent home = Screens.opened(myJobs);
        assertEquals(MainLandingActivity.class.getName(), home.getComponent().getClassName());
        // Home opens with an extra that asks it to show the complete-profile instruction.
        assertTrue(home.getBooleanExtra("show_complete_profile_instruction", false));
        // The id of the job the user tried to apply for is kept in preferences.
        assertEquals("1001", UserPreferences.getInstance(app).getAppliedForCompleteProfile());
        // No application was sent; only the seeded one remains.
        assertEquals(1, api.server.store.applications.size());
    }
}
