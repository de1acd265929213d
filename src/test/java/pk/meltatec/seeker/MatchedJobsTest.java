/*
 * Robolectric tests of the matched-jobs deck in MainMenuActivity, run against the stub API server.
 * The @Before stores a user who may apply and earns salary range 4, and sets those values locally.
 * Each test stores a preference with prefer, opens the deck with openMatchedJobs, and acts on it
 * with helpers (drag, swipe, tap) that dispatch events and then idle the main looper. Results are
 * read from the card views, dialogs and detail fragment, and from the stub store's applications,
 * discarded and saved lists. The @After backs out of the deck so that its scheduled work does not
 * carry into later tests.
 */
package pk.meltatec.seeker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.daprlabs.cardstack.SwipeDeck;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mihnati.seeker.R;
import com.rey.material.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import pk.meltatec.ApiServerRule;
import pk.meltatec.Screens;
import stubserver.Store;

/** The matched-jobs deck: the server's matches for the user's job preference, dealt as cards. */
@RunWith(RobolectricTestRunner.class)
public class MatchedJobsTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * This is the stored user's own basic object, so a test can change canApply on the server
     * after setup.
     */
    private JsonObject basic;
    /**
     * The controller is kept so that tests can pause or destroy the deck, which is what sends its
     * held decisions.
     */
    private ActivityController<MainMenuActivity> controller;
    private MainMenuActivity deck;

    /** A signed-in user whose profile lets them apply, earning salary range 4 (20,001 - 40,000), who has seen the tutorial. */
    @Before
    public void signedIn() throws Exception {
        Screens.freshDevice();
        // The server's user has canApply Y, showJobPref N and curSal 4, and the same three values
        // are set locally below so that both sides agree.
        JsonObject user = JsonParser.parseString("{'basic':{'firstname':'Amir','canApply':'Y','showJobPref':'N','curSal':'4'}}").getAsJsonObject();
        basic = user.getAsJsonObject("basic");
        api.server.store.users.put("1001", user);
        UserPreferences prefs = UserPreferences.getInstance(app);
        prefs.setUserId("1001");
        prefs.setCanApply("Y");
        prefs.setShowJobPreference("N");
        prefs.setCurrentSalary("4");
        // The tutorial counts as seen, so only a test that resets this flag gets the tutorial
        // screen.
        AppSettings.getInstance(app).setTutorialViewed(true);
    }

    /** Back out of the deck, which stops its search for more matches (it would go on into the next test). */
    @After
    public void leaveTheDeck() {
        // Back is pressed until the activity finishes, since one press may only close a detail or
        // a dialog. Idling after each press lets it take effect.
        while (deck != null && !deck.isFinishing()) {
            deck.onBackPressed();
            idle();
        }
    }

    /** The user's job preference as the preference form posts it: job titles and city ids. */
    private void prefer(String cityIds, String... titles) {
        // The titles become a JSON array, which is Base64-encoded into desire_jobTitle. cityIds is
        // stored as given, for example 101 or an empty string.
        JsonArray list = new JsonArray();
        for (String title : titles) {
            list.add(title);
        }
        JsonObject preference = new JsonObject();
        preference.addProperty("desire_jobTitle", Base64.getEncoder().encodeToString(list.toString().getBytes(StandardCharsets.UTF_8)));
        preference.addProperty("desire_city", cityIds);
        api.server.store.preferences.put("1001", preference);
    }

    /** Opens Matched Jobs and waits for the deck, or for the screen that says there is none. */
    private void openMatchedJobs() {
        openMatchedJobs(new Intent(app, MainMenuActivity.class));
    }

    private void openMatchedJobs(Intent intent) {
        controller = Robolectric.buildActivity(MainMenuActivity.class, intent).setup();
        deck = controller.get();
        // The wait ends when either the deck or the retry view is shown, so the same helper serves
        // an empty result.
        ApiServerRule.await(() -> deck.findViewById(R.id.swipe_deck).isShown() || deck.findViewById(R.id.retry).isShown());
        // The cards are laid out, and their salary bars drawn, in the next frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private SwipeDeck swipeDeck() {
        return (SwipeDeck) deck.findViewById(R.id.swipe_deck);
    }

    /** The titles of the cards on the deck, the top one first. */
    private List<String> cards() {
        List<String> titles = new ArrayList<>();
        // Children are read from the last index down, because the last child is drawn on top. The
        // list therefore starts with the top card.
        for (int i = swipeDeck().getChildCount() - 1; i >= 0; i--) {
            titles.add(((TextView) swipeDeck().getChildAt(i).findViewById(R.id.tv_job_title)).getText().toString());
        }
        return titles;
    }

    private View card(String title) {
        for (int i = 0; i < swipeDeck().getChildCount(); i++) {
            if (((TextView) swipeDeck().getChildAt(i).findViewById(R.id.tv_job_title)).getText().toString().equals(title)) {
                return swipeDeck().getChildAt(i);
            }
        }
        // The failure message lists the cards that were dealt.
        throw new AssertionError("no card " + title + " in " + cards());
    }

    /** A finger on the top card, moved dx pixels sideways (0: a tap) and lifted. */
    private void drag(float dx) {
        View view = swipeDeck();
        // Every event starts at the deck's centre, with times 10 ms apart from one down time. A
        // move to half the distance comes before the full move, so the deck sees a drag in
        // progress. With dx 0 only a down and an up at one point are sent, which is a tap.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        if (dx != 0) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx / 2, y, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x + dx, y, 0));
        idle();
    }

    private void swipe(boolean right) {
        // The distance is half the deck's width, positive for right and negative for left. For a
        // 1080 px wide deck that is ±540 px.
        drag((right ? 1 : -1) * swipeDeck().getWidth() / 2f);
    }

    private void tap(int button) {
        // performClick runs the button's listener at once, and idling then lets posted work, such
        // as taking the card off, finish.
        deck.findViewById(button).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String dialog() {
        // Screens.dialog returns null when no dialog is open, and then this returns null instead
        // of texts.
        return Screens.dialog(deck) == null ? null : Screens.texts(Screens.dialog(deck));
    }

    private View detail() {
        return deck.findViewById(R.id.match_job_detail_fragment_match_job_activity);
    }

    /**
     * These are the job ids of the stored applications, in the order the stub store received them.
     */
    private List<String> applied() {
        List<String> jobs = new ArrayList<>();
        for (JsonObject application : api.server.store.applications) {
            jobs.add(application.get("job_id").getAsString());
        }
        return jobs;
    }

    @Test
    public void theMatchesForThePreferenceAreDealtAsCardsWithTheTutorialOverTheFirstDeal() {
        // The tutorial is reset to unseen so that the first deal opens ImagePagerActivity. The
        // title Developer matches three jobs.
        AppSettings.getInstance(app).setTutorialViewed(false);
        prefer("", "Developer");

        openMatchedJobs();

        assertEquals("[Android Developer, Senior Java Developer, iOS Developer]", cards().toString());
        assertEquals(app.getString(R.string.matched_jobs), deck.getTitle().toString());
        Intent tutorial = Screens.opened(deck);
        assertEquals(ImagePagerActivity.class.getName(), tutorial.getComponent().getClassName());
        assertTrue(tutorial.hasExtra("ib_pa_margin"));
        ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, tutorial).setup().get();
        // Got it must close the pager and record the tutorial as seen in AppSettings.
        Screens.click(pager.getWindow().getDecorView(), app.getString(R.string.got_it));
        assertTrue(pager.isFinishing());
        assertTrue(AppSettings.getInstance(app).isTutorialViewed());
    }

    @Test
    public void eachCardsSalaryBarSetsTheJobsSalaryAgainstTheUsers() {
        prefer("", "Java", "Analyst");
        openMatchedJobs();

        // Range 5 pays more than the user's range 4: green, the job's mark past the user's.
        View better = card("Senior Java Developer");
        // Each bar's colour is read from its ColorDrawable background. The X positions can be
        // compared only because openMatchedJobs idled the frames that lay the card out.
        assertEquals(app.getResources().getColor(R.color.green_seeker), ((ColorDrawable) better.findViewById(R.id.v_salary_bar_1).getBackground()).getColor());
        assertTrue(better.findViewById(R.id.ll_salary_pointer_container_1).getX() > better.findViewById(R.id.ll_salary_pointer_container_2).getX());
        // Range 1 pays less: red, the job's mark short of the user's.
        View worse = card("Data Analyst");
        assertEquals(app.getResources().getColor(R.color.red_seeker), ((ColorDrawable) worse.findViewById(R.id.v_salary_bar_2).getBackground()).getColor());
        assertTrue(worse.findViewById(R.id.ll_salary_pointer_container_1).getX() < worse.findViewById(R.id.ll_salary_pointer_container_2).getX());
        assertTrue(worse.findViewById(R.id.fl_salary_bar_container).isShown());
    }

    @Test
    public void swipesAskTheFirstTimeEachWayAndTheDecisionsReachTheServerInOneBatch() {
        // Four titles deal four cards. Android Developer (1001) is on top, then Senior Java
        // Developer (1002), the analyst job (1009) and Lab Technician.
        prefer("", "Android", "Java", "Analyst", "Technician");
        openMatchedJobs();

        // The first right swipe asks, and cancelling keeps Android Developer on top. The second
        // swipe is confirmed with ok_apply, which brings Senior Java Developer to the top.
        swipe(true);
        assertTrue(dialog(), dialog().contains(app.getString(R.string.apply_confirmation_message)));
        Screens.click(Screens.dialog(deck), app.getString(R.string.cancel));
        assertEquals("Android Developer", cards().get(0));
        swipe(true);
        Screens.click(Screens.dialog(deck), app.getString(R.string.ok_apply));
        idle();
        assertEquals("Senior Java Developer", cards().get(0));
        swipe(false);
        assertTrue(dialog(), dialog().contains(app.getString(R.string.discard_confirmation_message)));
        Screens.click(Screens.dialog(deck), app.getString(R.string.ok_discard));
        idle();
        // Each direction asks only once, so this second right swipe applies with no dialog and
        // leaves only Lab Technician. Nothing has been sent yet, because decisions wait for the
        // batch.
        swipe(true);
        assertNull(dialog());
        assertEquals("[Lab Technician]", cards().toString());
        assertTrue(applied().isEmpty());

        // A minute on, the batch goes out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        ApiServerRule.await(() -> applied().size() == 2);
        // The two applies arrive in swipe order, and the one discard, 1002, is listed under user
        // 1001 through Store.of.
        assertEquals("[1001, 1009]", applied().toString());
        assertEquals("[1002]", Store.of(api.server.store.discarded, "1001").toString());
    }

    @Test
    public void theButtonsApplySkipAndSaveTheTopCardWithoutAskingAndLeavingSendsTheBatchLessJobsTheServerNoLongerHas() {
        prefer("", "Android", "Java", "Analyst");
        openMatchedJobs();

        // The buttons act on the top card without asking. Discard takes 1001, apply takes 1002 and
        // save takes 1009, which empties the deck.
        tap(R.id.ib_job_discard);
        assertEquals("Senior Java Developer", cards().get(0));
        tap(R.id.ib_job_apply);
        tap(R.id.ib_job_save);
        assertNull(dialog());
        assertTrue(cards().isEmpty());
        // The saved job is taken off the server before the batch goes out.
        api.server.store.jobs.removeIf(job -> job.get("jid").getAsString().equals("1009"));

        // Pausing sends the batch without the minute's wait. 1009 is missing from saved because
        // the server no longer has it.
        controller.pause();

        ApiServerRule.await(() -> !applied().isEmpty());
        // The featured job goes out as "1002_Y".
        assertEquals("[1002]", applied().toString());
        assertEquals("[1001]", Store.of(api.server.store.discarded, "1001").toString());
        assertTrue(Store.of(api.server.store.saved, "1001").isEmpty());
    }

    @Test
    public void jobsDecidedWhileTheSyncFailsAreNotDealtAgainByTheNextFetch() {
        prefer("", "Android", "Java");
        openMatchedJobs();
        // From here on, every rest_sync_jobs request throws on the stub server.
        api.server.route("rest_sync_jobs", request -> {
            throw new IllegalStateException("sync down");
        });

        tap(R.id.ib_job_discard);
        // The featured job goes out as "1002_Y".
        tap(R.id.ib_job_apply);
        // The empty deck syncs, which fails, and fetches the matches again.
        ApiServerRule.await(() -> swipeDeck().isShown() || deck.findViewById(R.id.retry).isShown());

        // The refetch must not deal the two decided jobs again, so the deck stays hidden and the
        // no-match title shows.
        assertFalse(cards().toString(), swipeDeck().isShown());
        assertTrue(Screens.texts(deck).contains(app.getString(R.string.no_job_found_matched_title)));
    }

    @Test
    public void tappingACardOpensItsDetailAndNotRelevantOnEitherOpensTheFeedback() {
        prefer("", "Android");
        openMatchedJobs();

        // drag(0) taps the top card. That opens its detail and sets the activity title to the
        // job's title.
        drag(0);

        String shown = Screens.texts(detail());
        assertTrue(shown, shown.contains("Android Developer") && shown.contains("Emirates Tech Solutions") && shown.contains("Kotlin")
                && shown.contains("Full Time (Permanent)"));
        assertEquals("Android Developer", deck.getTitle().toString());
        detail().findViewById(R.id.ib_dislike_job).performClick();
        Intent feedback = Screens.opened(deck);
        assertEquals(MatchJobFeedbackActivity.class.getName(), feedback.getComponent().getClassName());
        assertEquals("1001", feedback.getStringExtra("jid"));

        // Back empties the detail fragment and leaves the card on top. The card's own dislike
        // button then opens the same feedback screen with jid 1001.
        deck.onBackPressed();
        idle();
        assertTrue(Screens.texts(detail()).isEmpty());
        assertEquals("Android Developer", cards().get(0));
        card("Android Developer").findViewById(R.id.ib_dislike_job).performClick();
        assertEquals("1001", Screens.opened(deck).getStringExtra("jid"));
    }

    @Test
    public void applyingForAJobInSeveralCitiesAsksWhichOrLetsTheUserCancelAndTheServerGetsTheCity() {
        prefer("", "Sales");
        openMatchedJobs();

        // The Sales Executive job lists several cities, so apply shows a city question in the
        // detail instead of applying. Cancelling puts the card back on top.
        tap(R.id.ib_job_apply);
        assertTrue(Screens.texts(detail()).contains(app.getString(R.string.select_a_city_to_apply)));
        Screens.click(detail(), app.getString(R.string.cancel));
        idle();
        assertTrue(Screens.texts(detail()).isEmpty());
        assertEquals("Sales Executive", cards().get(0));

        tap(R.id.ib_job_apply);
        ((Spinner) detail().findViewById(R.id.sp_question)).performItemClick(null, 2, 2);
        Screens.click(detail(), app.getString(R.string.apply_job));
        ApiServerRule.await(() -> Screens.texts(deck).contains("Your application has been sent."));
        assertEquals("102", api.server.store.applications.get(0).getAsJsonObject("answers").get("job_city").getAsString());
        assertTrue(cards().isEmpty());
    }

    @Test
    public void applyingFromAnExternalJobsDetailConfirmsAndOpensTheEmployersSite() {
        prefer("", "iOS");
        openMatchedJobs();
        drag(0);

        tap(R.id.ib_job_apply);
        // An external job's apply asks before leaving. Proceeding opens an ACTION_VIEW intent for
        // the employer's page and takes the card off the deck.
        assertTrue(dialog(), dialog().contains("This job is posted on the employer's own site. Continue there to apply?"));
        Screens.click(Screens.dialog(deck), app.getString(R.string.proceed));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        Intent site = Screens.opened(deck);
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://careers.example.com/ios-developer", site.getDataString());
        assertTrue(cards().isEmpty());
    }

    @Test
    public void inArabicTheSwipesAreMirroredAndAnExternalJobsApplyIsNoSkip() {
        // The language code is set to Arabic for this test only. The finally block restores
        // English so that later tests keep left-to-right swipes.
        Navigator.setLanguageCode("ar");
        try {
            prefer("", "Android", "iOS");
            openMatchedJobs();

            // Right to left, a swipe to the left applies.
            swipe(false);
            assertTrue(dialog(), dialog().contains(app.getString(R.string.apply_confirmation_message)));
            Screens.click(Screens.dialog(deck), app.getString(R.string.ok_apply));
            idle();
            // The remaining iOS card is tapped open and applied for from its detail. The batch
            // must then hold only 1001 and no discard.
            drag(0);
            tap(R.id.ib_job_apply);
            Screens.click(Screens.dialog(deck), app.getString(R.string.proceed));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertEquals("https://careers.example.com/ios-developer", Screens.opened(deck).getDataString());
            controller.pause();

            ApiServerRule.await(() -> !applied().isEmpty());
            assertEquals("[1001]", applied().toString());
            assertTrue(Store.of(api.server.store.discarded, "1001").isEmpty());
        } finally {
            Navigator.setLanguageCode("en");
        }
    }

    @Test
    public void anIncompleteProfileIsToldSoAndTheJobIsAppliedForOnceItIsComplete() {
        // canApply N is set both on the server and locally, so the confirmed apply is held back.
        // The complete-profile choice opens the home with show_complete_profile_instruction set.
        basic.addProperty("canApply", "N");
        UserPreferences.getInstance(app).setCanApply("N");
        prefer("", "Android");
        openMatchedJobs();

        swipe(true);
        Screens.click(Screens.dialog(deck), app.getString(R.string.ok_apply));
        idle();
        assertTrue(dialog(), dialog().contains(app.getString(R.string.complete_your_profile_message)));
        Screens.click(Screens.dialog(deck), app.getString(R.string.complete_profile));
        Intent home = Screens.opened(deck);
        assertEquals(MainLandingActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("show_complete_profile_instruction", false));
        // The deck is destroyed while the profile is incomplete, and nothing has been applied yet.
        controller.pause().stop().destroy();
        assertTrue(applied().isEmpty());

        basic.addProperty("canApply", "Y");
        UserPreferences.getInstance(app).setCanApply("Y");
        // Reopened with canApply Y on both sides, the deck sends the held application for 1001
        // with no new swipe.
        openMatchedJobs();

        ApiServerRule.await(() -> !applied().isEmpty());
        assertEquals("[1001]", applied().toString());
    }

    @Test
    public void anEmptyDeckOffersTheSuggestedJobsElsewhereOrElseTheSearch() {
        // A nurse's and an accountant's job, but in Riyadh and Karachi, not Dubai; the deck as the saved job preference opens it.
        prefer("101", "Nurse", "Accountant");
        // The deck is opened with remove_job_preference_fragment, as after a saved preference.
        // City 101 holds none of the matching jobs, so the deck is hidden.
        openMatchedJobs(new Intent(app, MainMenuActivity.class).putExtra("remove_job_preference_fragment", true));

        assertFalse(swipeDeck().isShown());
        Screens.click(deck.getWindow().getDecorView(), app.getString(R.string.show_me_suggested_jobs));
        Intent suggested = Screens.opened(deck);
        assertEquals(MainLandingActivity.class.getName(), suggested.getComponent().getClassName());
        // Each start gets its own copy of the intent, as on a device.
        MainLandingActivity home = Robolectric.buildActivity(MainLandingActivity.class, new Intent(suggested)).setup().get();
        // The suggested jobs are the preference's titles in other cities, and no dialog may cover
        // the home.
        ApiServerRule.await(() -> Screens.texts(home).contains("Staff Nurse\nDubai Health Partners\nRiyadh\n"));
        assertTrue(Screens.texts(home).contains("Branch Accountant\n"));
        assertNull(Screens.dialog(home));
        // Once those jobs are gone, the suggested jobs are none.
        api.server.store.jobs.removeIf(job -> job.get("title").getAsString().matches("Staff Nurse|Branch Accountant"));
        // This start takes the intent itself, which the first start never changed because it was
        // given a copy.
        MainLandingActivity none = Robolectric.buildActivity(MainLandingActivity.class, suggested).setup().get();
        ApiServerRule.await(() -> Screens.texts(none).contains(app.getString(R.string.no_job_found)));

        // A title with no match at all shows the no-match screen. Because getBooleanExtra defaults
        // to true, the search button's intent must carry show_other_jobs set to false.
        prefer("", "Pilot");
        openMatchedJobs();

        String shown = Screens.texts(deck);
        assertTrue(shown, shown.contains(app.getString(R.string.no_job_found_matched_title)) && shown.contains("No job matches your job preference yet."));
        Screens.click(deck.getWindow().getDecorView(), app.getString(R.string.take_me_to_search));
        Intent search = Screens.opened(deck);
        assertEquals(MainLandingActivity.class.getName(), search.getComponent().getClassName());
        assertFalse(search.getBooleanExtra("show_other_jobs", true));
    }

    @Test
    public void theSuggestedJobsOverTheJobPreferenceAreSearchedOnceAndBackShowsThePreference() {
        prefer("101", "Nurse", "Accountant");
        openMatchedJobs();
        Screens.click(deck.getWindow().getDecorView(), app.getString(R.string.show_me_suggested_jobs));
        Intent suggested = Screens.opened(deck);
        // The home shows the job preference when the start-up's heartbeat says so.
        UserPreferences.getInstance(app).setShowJobPreference("Y");

        // This start takes the intent itself, not a copy.
        MainLandingActivity home = Robolectric.buildActivity(MainLandingActivity.class, suggested).setup().get();
        ApiServerRule.await(() -> Screens.texts(home).contains("Staff Nurse\n"));
        // Back must leave the suggested job list. Because the home was told to show the
        // preference, the JobPreference fragment is what remains.
        home.onBackPressed();
        idle();

        assertNull(home.getSupportFragmentManager().findFragmentByTag("SearchJobListFragment"));
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("JobPreference") != null);
    }
}
