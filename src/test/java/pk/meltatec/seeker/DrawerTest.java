/*
 * Tests of the signed-in home's drawer, run against the fake server of ApiServerRule, whose store
 * the tests seed before the home is built and read back afterwards. drawer() opens the drawer
 * without animation and runs the main looper until it is idle, so the drawer fragment's view is
 * ready to read. tapRow scrolls the drawer's RecyclerView to the row with the given title, clicks
 * that row, and closes the drawer again. The @After method puts the language back to English,
 * because AppSettings keeps its values from one test to the next.
 */
package pk.meltatec.seeker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mihnati.seeker.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pk.meltatec.ApiServerRule;
import pk.meltatec.Screens;
import pk.meltatec.facets.FacetsFilterFragment;
import pk.meltatec.fragments.ChangePasswordFragment;
import pk.meltatec.models.facet.FacetGroup;
import pk.meltatec.spinner.SearchableAdapter;
import pk.meltatec.widget.LazySpinner;

/** The home screen's navigation drawer: its header and the screens that its rows open. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /**
     * A fresh fake server for each test; tests put users and jobs into api.server.store and
     * inspect what the app sent.
     */
    @Rule
    public ApiServerRule api = new ApiServerRule();

    private final Context app = RuntimeEnvironment.getApplication();
    private MainLandingActivity home;

    @Before
    public void aFreshDevice() throws Exception {
        Screens.freshDevice();
    }

    /**
     * Opens the drawer with animation off, so no frames have to be drawn, then returns the view of
     * the drawer fragment.
     */
    private View drawer() {
        ((DrawerLayout) home.findViewById(R.id.drawer)).openDrawer(Gravity.START, false);
        // Runs the posted open and layout work on the main thread before the view is read.
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.fragment_drawer).getView();
    }

    /** Opens the drawer and taps its row with this title. */
    private void tapRow(String title) {
        RecyclerView rows = drawer().findViewById(R.id.drawerList);
        // The loop matches titles exactly against Navigator.menuItems. If several rows match, the
        // last one wins; if none matches, the list is not scrolled.
        for (int row = 0; row < Navigator.menuItems.size(); row++) {
            if (Navigator.menuItems.get(row).getTitle().equals(title)) {
                // Scrolling brings a row below the fold into view, so that it exists as a child
                // view and can be clicked.
                rows.scrollToPosition(row);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        Screens.click(rows, title);
        // the drawer has slid away (Robolectric draws no frames of the slide)
        ((DrawerLayout) home.findViewById(R.id.drawer)).closeDrawer(Gravity.START, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theHeaderShowsTheUsersNameHeadlineAndPhotoAndOpensTheProfile() {
        JsonObject user = Screens.user();
        user.getAsJsonObject("basic").addProperty("photo", "file://" + new File("src/main/res/drawable/circle_one.png").getAbsolutePath());
        api.server.store.users.put("1001", user);
        home = Screens.signedInHome(api.server);

        View header = drawer().findViewById(R.id.navigationHeader);
        assertTrue(Screens.texts(header).startsWith("Amir Khan\nAccountant, Gulf Trading\n"));
        ImageView photo = header.findViewById(R.id.imgAvatar);
        // Polls until the avatar holds a bitmap that did not come from the placeholder resource,
        // which means the user's photo has replaced the placeholder.
        ApiServerRule.await(() -> photo.getDrawable() instanceof BitmapDrawable
                && shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.user_photo_place_holder);
        header.performClick();
        // Screens.opened gives the Intent that the home started.
        assertEquals(ProfileActivity.class.getName(), Screens.opened(home).getComponent().getClassName());
    }

    /** The rows that no other test opens (My Jobs, job preference, events, QR codes, invite contacts and sign out have theirs). */
    @Test
    public void eachRowOpensItsScreen() throws Exception {
        home = Screens.signedInHome(api.server);
        // Each pair links a row title to the expected screen. That screen is an activity when the
        // row starts one, or a fragment when the row swaps the content.
        Object[][] rows = {{"Matched Jobs", MainMenuActivity.class}, {"Search Jobs", MainLandingActivity.class},
                {"Profile", ProfileActivity.class}, {"Change Password", ChangePasswordFragment.class}};
        for (Object[] row : rows) {
            tapRow((String) row[0]);
            Intent opened = Screens.opened(home);
            // With no Intent started, the row is expected to have replaced the fragment in
            // fragment_place, so that fragment's class is compared instead.
            Object screen = opened != null ? opened.getComponent().getClassName()
                    : home.getSupportFragmentManager().findFragmentById(R.id.fragment_place).getClass().getName();
            // The title is the assertion message, so a failure names the row.
            assertEquals((String) row[0], ((Class<?>) row[1]).getName(), screen);
        }
        // Search Jobs comes back to this home (its onNewIntent) rather than opening a second one over it.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, app.getPackageManager().getActivityInfo(home.getComponentName(), 0).launchMode);
    }

    /** The app's language back to English, which the next test's start reads from the settings that outlive this one. */
    @After
    public void english() {
        // All three are reset: the stored setting, Navigator's language code and the app's locale.
        AppSettings.getInstance(app).setLanguage("en");
        Navigator.setLanguageCode("en");
        Navigator.setAppLocale(app, "en");
    }

    @Test
    public void aNewLanguageGoesToTheServerWhoseFacetsInItAreStoredAndTheHomeStartsAgain() {
        // a job posted in Dubai since the server started
        JsonObject posted = api.server.store.jobs.get(0).deepCopy();
        posted.addProperty("jid", "1011");
        api.server.store.jobs.add(posted);
        home = Screens.signedInHome(api.server);
        tapRow("Language");

        // Picking Arabic sends the language to the server and starts the home again.
        home.findViewById(R.id.lang_ar).performClick();

        // A one-element array lets the lambda store the Intent, since a lambda may capture only
        // effectively final locals.
        Intent[] opened = new Intent[1];
        ApiServerRule.await(() -> (opened[0] = Screens.opened(home)) != null);
        assertEquals(MainLandingActivity.class.getName(), opened[0].getComponent().getClassName());
        assertEquals("ar", AppSettings.getInstance(app).getLanguage());
        List<String> titles = new ArrayList<>();
        // loadFacets reads the stored facets, and titles in Arabic show that the server answered
        // in the new language.
        for (FacetGroup group : Navigator.loadFacets(app)) {
            titles.add(group.getTitle());
        }
        assertEquals("[الوظائف المطابقة, المدينة, القطاع]", titles.toString());

        // the home again, in Arabic from right to left, with the server's facets in Arabic counted from the jobs of now
        home = Robolectric.buildActivity(MainLandingActivity.class, opened[0]).setup().get();
        assertEquals(View.LAYOUT_DIRECTION_RTL, home.getWindow().getDecorView().getLayoutDirection());
        // The message argument prints every text of the screen if the check fails.
        assertTrue(Screens.texts(home), Screens.texts(home).contains("ابحث عن وظائف\n") && Screens.texts(home).contains("المدينة\nDubai\n4\n"));
        Screens.click(home.findViewById(R.id.lvExp), "عرض المزيد");
        ApiServerRule.await(() -> home.getSupportFragmentManager().findFragmentById(R.id.fragment_place) instanceof FacetsFilterFragment);
        // In the full list a blank line separates each facet's entries, unlike the home's short
        // list.
        assertTrue(Screens.texts(home).contains("المدينة\n\nDubai\n4\n"));
        home.onBackPressed();

        // a profile form, in Arabic from right to left: the picture's file name at the end of its button
        tapRow("الملف الشخصي");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, Screens.opened(home)).setup().get();
        // The profile data must have loaded before the add-project form is opened.
        ApiServerRule.await(() -> profile.profileData != null);
        profile.findViewById(R.id.btn_add_project).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView chosen = profile.findViewById(R.id.tvChosenFileName);
        assertEquals("لم يتم اختيار صورة", chosen.getText().toString());
        // A positive width shows the text was laid out. With right-to-left layout, its right edge
        // must not pass the button's left edge.
        assertTrue(chosen.getWidth() > 0 && chosen.getRight() <= profile.findViewById(R.id.btnChooseFile).getLeft());
    }

    @Test
    public void helpAndFeedbackSendsTheChosenTypeAndTheMessageAndRefusesAnEmptyMessage() {
        home = Screens.signedInHome(api.server);
        // Opens the Help & Feedback row.
        tapRow("Help & Feedback");
        LazySpinner<?> type = home.findViewById(R.id.feedback_type);
        // The spinner is clicked before its adapter is read.
        type.performClick();
        SearchableAdapter<?> types = (SearchableAdapter<?>) type.getAdapter();
        // Selects the row whose text is "Suggestion"; if no row has that text, the selection stays
        // as it was.
        for (int row = 0; row < types.getCount(); row++) {
            if (types.getTextAt(row).equals("Suggestion")) {
                type.setSelection(row);
            }
        }

        // Sending with an empty message shows the feedback_message text instead. The later wait
        // for exactly one stored feedback shows that this first attempt was not sent.
        home.findViewById(R.id.email_sendEmail).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Screens.texts(home).contains(app.getString(R.string.feedback_message)));
        ((EditText) home.findViewById(R.id.email_message)).setText("The search is quick.");
        home.findViewById(R.id.email_sendEmail).performClick();

        ApiServerRule.await(() -> api.server.store.feedback.size() == 1);
        JsonObject feedback = api.server.store.feedback.get(0);
        // The user id, type value and message are joined with spaces, so that a single assertion
        // checks all three.
        assertEquals("1001 111 The search is quick.", feedback.get("user_id").getAsString() + " "
                + feedback.get("feedBackType").getAsString() + " " + feedback.get("feedBackContent").getAsString());
        ApiServerRule.await(() -> "Thank you for your feedback.".equals(ShadowToast.getTextOfLatestToast()));
    }
}
