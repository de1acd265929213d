/*
 * Tests the events and exhibitor screens inside the real activities under Robolectric.
 * ApiServerRule's server store holds events, going lists, follows and CV drops. DeviceCalendar is
 * an in-memory SQLite content provider registered under the calendar authority for the calendar
 * tests. Each test starts from @Before, which resets the device and signs in user 1001 with
 * permission to apply. Helpers open the drawer's events list, tap rows, answer the calendar
 * permission and wait on the main looper through ApiServerRule.await. Assertions compare on-screen
 * texts and then what the server store and the calendar tables hold afterwards.
 */
package pk.meltatec.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mihnati.seeker.R;
import com.rey.material.widget.SnackBar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.TimeZone;

import pk.meltatec.ApiServerRule;
import pk.meltatec.Screens;
import pk.meltatec.callbacks.MessageDisplay;
import pk.meltatec.models.ShowEventsModel.Event;
import pk.meltatec.seeker.CalendarLinkStore;
import pk.meltatec.seeker.LoginActivityMain;
import pk.meltatec.seeker.MainLandingActivity;
import pk.meltatec.seeker.ProfileActivity;
import pk.meltatec.seeker.SearchJobsMainActivity;
import pk.meltatec.seeker.UserPreferences;

/** Events and their exhibiting companies, from the drawer and the screens that open them. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set by each test or helper; shown(), tapGoing and answerCalendarPermission read it, so one
     * of those must have run first.
     */
    private FragmentActivity home;

    /** The device's calendar: one calendar (id 1, the owner's) and the events and reminders put into it. */
    public static class DeviceCalendar extends ContentProvider {
        private final SQLiteDatabase db = SQLiteDatabase.create(null);

        @Override
        public boolean onCreate() {
            // The column names are the CalendarContract ones the app writes. The columns have no
            // declared types, so values are kept as the app passes them.
            db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, calendar_access_level INTEGER)");
            db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id, title, description, dtstart, dtend, eventTimezone)");
            db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY, event_id, minutes, method)");
            // One calendar with owner access, which every calendar test starts from.
            db.execSQL("INSERT INTO calendars VALUES (1, " + CalendarContract.Calendars.CAL_ACCESS_OWNER + ")");
            return true;
        }

        /**
         * A URI with more than one path segment names a row: ".../events/5" gives "_id = 5". A
         * bare table URI gives null, so the caller's own selection applies. A last segment that
         * isn't a number makes Long.parseLong throw.
         */
        private static String where(Uri uri) {
            return uri.getPathSegments().size() > 1 ? "_id = " + Long.parseLong(uri.getLastPathSegment()) : null;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String where = where(uri);
            // The first path segment names the table, for example ".../events" reads table
            // "events". When the URI names a row, the caller's selection and args are replaced,
            // and the sort order is never used.
            return db.query(uri.getPathSegments().get(0), projection, where == null ? selection : where, where == null ? args : null, null, null, null);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returns the table URI with the new row id appended, for example ".../events/1",
            // which is the id the app reads back.
            return Uri.withAppendedPath(uri, String.valueOf(db.insert(uri.getPathSegments().get(0), null, values)));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // The selection is ignored, so only a row URI narrows the delete; a bare table URI
            // deletes every row.
            return db.delete(uri.getPathSegments().get(0), where(uri), null);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Updates change nothing and report zero rows.
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /** The rows of the table, one a line, their columns joined by "|". */
        static String rows(Uri table) {
            StringBuilder rows = new StringBuilder();
            // The query goes through the app's content resolver, so it reaches DeviceCalendar only
            // after setupContentProvider; try-with-resources closes the cursor.
            try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(table, null, null, null, null)) {
                while (cursor.moveToNext()) {
                    // Starts at column 1 to skip _id. An event row therefore reads
                    // "calendar|title|description|start|end|zone", and a null value prints as
                    // "null".
                    for (int i = 1; i < cursor.getColumnCount(); i++) {
                        rows.append(cursor.getString(i)).append(i < cursor.getColumnCount() - 1 ? "|" : "\n");
                    }
                }
            }
            return rows.toString();
        }
    }

    @Before
    public void aSignedInUser() throws Exception {
        Screens.freshDevice();
        // Replaces any stored user 1001 with one that has only a name, which is all these screens
        // read.
        api.server.store.users.put("1001", JsonParser.parseString("{'basic':{'firstname':'Amir','lastname':'Khan'}}").getAsJsonObject());
        UserPreferences.getInstance(app).setUserId("1001");
        UserPreferences.getInstance(app).setCanApply("Y");
    }

    private Fragment shown() {
        // The fragment currently in the home screen's content container; the tests check it to
        // know whether the list, details or company page is shown.
        return home.getSupportFragmentManager().findFragmentById(R.id.fragment_place);
    }

    /** Opens the events list from the drawer and taps the event in the row; waits for its details. */
    private void openEvent(int row) {
        home = Screens.drawerRow("Events");
        tapEvent(row);
    }

    private void tapEvent(int row) {
        ListView list = (ListView) home.findViewById(R.id.lv_search_jobs);
        // The count of 2 matches the server's default event list, so this helper fits only tests
        // that keep that list.
        ApiServerRule.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // getChildAt picks a laid-out child view, so the row must be among the visible ones.
        list.getChildAt(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The details load after a server reply, so this waits both for the fragment swap and for
        // the details view to show.
        ApiServerRule.await(() -> shown() instanceof EventDetailFragment && home.findViewById(R.id.ll_parent).isShown());
    }

    @Test
    public void theEventsListFromTheDrawerOpensAnEventWithItsDetailsAndExhibitors() {
        // Another user going to event 701 makes the count read "1 Going" before this user acts.
        api.server.store.going.put("2002", new HashSet<>(Arrays.asList("701")));
        home = Screens.drawerRow("Events");
        ListView list = (ListView) home.findViewById(R.id.lv_search_jobs);
        ApiServerRule.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("Dubai Career Fair\n10 March 2030\nDubai\nWorld Trade Centre, Hall 4\n"
                + "Health Jobs Day\n22 April 2030\nRiyadh\nKing Fahd Road Convention Centre\n", Screens.texts(list));

        tapEvent(0);
        // Splitting at "Exhibiting" keeps only the header texts; the empty line between them comes
        // from a TextView showing no text.
        assertEquals("Dubai Career Fair\nWorld Trade Centre, Hall 4\n\n10 March 2030\n1 Going\nGoing\n", Screens.texts(home.findViewById(R.id.ll_parent)).split("Exhibiting")[0]);
        // The description is loaded into a WebView as HTML, so it is read from the shadow's last
        // loaded data rather than from a TextView.
        assertEquals("<p>Meet more than fifty employers and drop your CV at their booths.</p>",
                shadowOf((WebView) home.findViewById(R.id.detailText)).getLastLoadData().data);
        assertEquals(3, ((ViewGroup) home.findViewById(R.id.ll_exhibiting_companies_body)).getChildCount());

        // Back returns to the list, and tapping the second row proves the list still opens events
        // after a return.
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        tapEvent(1);
        assertTrue(Screens.texts(home.findViewById(R.id.ll_parent)).startsWith("Health Jobs Day\n"));
    }

    @Test
    public void noUpcomingEventsShowTheServersWord() {
        // Moving every event's start into the past leaves none upcoming, so the list shows its
        // error view instead of rows.
        api.server.store.events.forEach(event -> event.addProperty("start_date_time", "2020-01-01"));
        home = Screens.drawerRow("Events");

        ApiServerRule.await(() -> home.findViewById(R.id.noDataFound_Parent).isShown());
        assertEquals("No events found\nNo events are coming up. Please check again later.\n", Screens.texts(home.findViewById(R.id.error_view)));
    }

    @Test
    public void scrollingToTheEndOfTheEventsBringsTheNextPageOnce() {
        // Adds nine copies of the second event, ids 711 to 719, each with its own title and a
        // later start, making 11 events in all.
        for (int day = 11; day <= 19; day++) {
            JsonObject event = api.server.store.events.get(1).deepCopy();
            event.addProperty("event_id", "7" + day);
            event.addProperty("title", "Open Day " + day);
            event.addProperty("start_date_time", "2031-01-" + day);
            api.server.store.events.add(event);
        }
        home = Screens.drawerRow("Events");
        ListView list = (ListView) home.findViewById(R.id.lv_search_jobs);
        // The first page holds 10 of the 11 events.
        ApiServerRule.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);

        // Robolectric does not scroll by itself, so the test selects the last row and fires the
        // idle scroll state by hand to trigger the next page.
        list.setSelection(9);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        ApiServerRule.await(() -> list.getCount() > 10);
        // Exactly 11 rows, ending with the last copy added, shows that the second page was
        // appended once (10 + 1) and not twice.
        assertEquals("11 Open Day 19", list.getCount() + " " + ((Event) list.getAdapter().getItem(list.getCount() - 1)).getTitle());
    }

    private void tapGoing(String count) {
        home.findViewById(R.id.isGoingOverlayContainer).performClick();
        // Waits on the count label, for example "1 Going", because the count changes only after
        // the server replies.
        ApiServerRule.await(() -> Screens.texts(home.findViewById(R.id.ll_parent)).contains(count + " Going"));
    }

    /** The user's answer to the calendar permission that the screen asked for. */
    private void answerCalendarPermission(boolean grant) {
        // The screen must have asked for WRITE_CALENDAR before this answer is given.
        assertEquals(Manifest.permission.WRITE_CALENDAR, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        if (grant) {
            // Granting first lets the app's calendar calls pass the permission check once the
            // result arrives.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        }
        ((MainLandingActivity) home).onRequestPermissionsResult(250, new String[] {Manifest.permission.WRITE_CALENDAR},
                new int[] {grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void goingPutsTheEventWithItsReminderIntoTheCalendarOnceAllowedAndNotGoingTakesItOut() {
        // Registers DeviceCalendar under CalendarContract.AUTHORITY so the app's calendar reads
        // and writes land in its tables.
        Robolectric.setupContentProvider(DeviceCalendar.class, CalendarContract.AUTHORITY);
        openEvent(0);

        tapGoing("1");
        // The server records the going before the permission is answered, so the calendar answer
        // can't undo it.
        assertEquals("[701]", String.valueOf(api.server.store.going.get("1001")));
        answerCalendarPermission(true);
        Calendar start = Calendar.getInstance();
        // Expected start: 10:00 local time on the event's day, with milliseconds zeroed. The end
        // is 32 hours later, 32 × 3600000 = 115200000 ms.
        start.set(2030, Calendar.MARCH, 10, 10, 0, 0);
        start.set(Calendar.MILLISECOND, 0);
        assertEquals("1|Dubai Career Fair|<p>Meet more than fifty employers and drop your CV at their booths.</p>|" + start.getTimeInMillis()
                + "|" + (start.getTimeInMillis() + 32 * 3600000L) + "|" + TimeZone.getDefault().getID() + "\n",
                DeviceCalendar.rows(CalendarContract.Events.CONTENT_URI));
        // The reminder row belongs to calendar event 1, fires 60 minutes ahead, and uses the alert
        // method.
        assertEquals("1|60|" + CalendarContract.Reminders.METHOD_ALERT + "\n", DeviceCalendar.rows(CalendarContract.Reminders.CONTENT_URI));
        assertEquals(1, CalendarLinkStore.getInstance(app).getLong("701"));

        tapGoing("0");
        assertEquals("[]", String.valueOf(api.server.store.going.get("1001")));
        // Leaving removes the calendar event as well as the server's going entry.
        assertEquals("", DeviceCalendar.rows(CalendarContract.Events.CONTENT_URI));
        assertEquals(-1, CalendarLinkStore.getInstance(app).getLong("701"));
    }

    @Test
    public void goingPutsTheEventIntoACalendarTheUserMayWriteTo() {
        // setupContentProvider returns the provider instance, so the test can change its calendars
        // before the app reads them.
        DeviceCalendar device = Robolectric.setupContentProvider(DeviceCalendar.class, CalendarContract.AUTHORITY);
        // Calendar 1 becomes read-only and calendar 2 is owned, so a row beginning "2|" shows the
        // app chose the calendar it can write to.
        device.db.execSQL("UPDATE calendars SET calendar_access_level = " + CalendarContract.Calendars.CAL_ACCESS_READ);
        device.db.execSQL("INSERT INTO calendars VALUES (2, " + CalendarContract.Calendars.CAL_ACCESS_OWNER + ")");
        openEvent(0);

        tapGoing("1");
        answerCalendarPermission(true);
        assertTrue(DeviceCalendar.rows(CalendarContract.Events.CONTENT_URI).startsWith("2|Dubai Career Fair|"));
    }

    @Test
    public void aCalendarRefusedWhenGoingAndAllowedWhenNotGoingGetsNoEvent() {
        Robolectric.setupContentProvider(DeviceCalendar.class, CalendarContract.AUTHORITY);
        openEvent(0);

        tapGoing("1");
        answerCalendarPermission(false);
        // A refusal leaves the going in place and shows the denied-calendar message on screen.
        assertTrue(Screens.texts(home).contains(app.getString(R.string.permission_denied_calendar)));
        tapGoing("0");
        // Granting only while leaving must add nothing, so both the going set and the events table
        // end empty.
        answerCalendarPermission(true);

        assertEquals("[]", String.valueOf(api.server.store.going.get("1001")));
        assertEquals("", DeviceCalendar.rows(CalendarContract.Events.CONTENT_URI));
    }

    @Test
    public void aSignedOutUserFromTheUpcomingEventsButtonIsAskedToSignInToGo() {
        // An empty user id is the signed-out state; SearchJobsMainActivity's upcoming-events
        // button then opens the same list.
        UserPreferences.getInstance(app).setUserId("");
        home = Robolectric.buildActivity(SearchJobsMainActivity.class, new Intent(app, SearchJobsMainActivity.class)).setup().get();
        Screens.click(home.getWindow().getDecorView(), app.getString(R.string.upcoming_events));
        shadowOf(Looper.getMainLooper()).idle();
        tapEvent(1);

        home.findViewById(R.id.isGoingOverlayContainer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // When signed out, tapping Going shows a sign-in prompt in the activity's snack bar
        // instead of calling the server.
        SnackBar bar = ((MessageDisplay) home).getSnackBar();
        assertTrue(Screens.texts(bar).contains(app.getString(R.string.login_first_for_register_in_event)));
        Screens.click(bar, app.getString(R.string.sign_in));
        Intent login = Screens.opened(home);
        assertEquals(LoginActivityMain.class.getName(), login.getComponent().getClassName());
        // The login screen is opened with show_events set to true.
        assertTrue(login.getBooleanExtra("show_events", false));
        // No user is recorded as going, since the tap never reached the server.
        assertTrue(api.server.store.going.isEmpty());
    }

    /** From the event's details, the exhibitors' list and the company in the row. */
    private void openExhibitor(int event, int row) {
        openEvent(event);
        // The submit_cv button on the event's details opens the exhibitors list in the same
        // container.
        home.findViewById(R.id.submit_cv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView companies = (ListView) shown().getView().findViewById(R.id.lv_search_jobs);
        // performItemClick with a null view still fires the list's item listener for that
        // position.
        companies.performItemClick(null, row, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ApiServerRule.await(() -> shown() instanceof CompanyDetailFragment && home.findViewById(R.id.scrollView).isShown());
    }

    @Test
    public void aJobFairsExhibitorShowsItsProfileOpeningsAndEventsIsFollowedAndUnfollowedAndGetsTheCv() {
        openExhibitor(0, 0);
        View company = shown().getView();
        // Expanding the openings adds the third job and turns the link into the view-less text
        // checked below.
        Screens.click(company, "1 more job openings");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Emirates Tech Solutions\nSoftware and IT services for banks and retailers across the Gulf.\nFollow\nDrop CV\n"
                + "Summary\nSoftware and IT services for banks and retailers across the Gulf.\nCurrent openings\n"
                + "Android Developer\nEmirates Tech Solutions\nDubai\n2024-05-06\nSenior Java Developer\nEmirates Tech Solutions\nAbu Dhabi\n2024-05-05\n"
                + "Data Analyst\nEmirates Tech Solutions\nDubai\n2024-04-18\n" + app.getString(R.string.view_less) + "\n"
                + "Upcoming events\nDubai Career Fair\n2030-03-10\nDubai\nWorld Trade Centre, Hall 4\nBooth\n", Screens.texts(company));

        // Each tap waits for the server reply: the new label must appear and the old one must be
        // gone.
        tapAndAwait(company, "Follow", "Following");
        assertEquals("[601]", String.valueOf(api.server.store.follows.get("1001")));
        tapAndAwait(company, "Following", "Follow");
        assertEquals("[]", String.valueOf(api.server.store.follows.get("1001")));
        tapAndAwait(company, "Drop CV", "CV dropped");
        assertEquals("[801:601]", String.valueOf(api.server.store.cvDrops.get("1001")));
    }

    private static void tapAndAwait(View screen, String button, String after) {
        Screens.click(screen, button);
        // Matching the label with its line break keeps "Follow" from matching inside "Following".
        ApiServerRule.await(() -> Screens.texts(screen).contains(after + "\n") && !Screens.texts(screen).contains(button + "\n"));
    }

    @Test
    public void anExhibitorOutsideAJobFairIsFollowedAndUnfollowedAndTakesNoCv() {
        openExhibitor(1, 0);
        View company = shown().getView();
        // This exhibitor's header ends at Follow with no Drop CV, so it takes no CV.
        assertEquals("Dubai Health Partners\nHospitals and clinics in Dubai, Riyadh and Jeddah.\nFollow\n", Screens.texts(company).split("Summary")[0]);

        tapAndAwait(company, "Follow", "Following");
        assertEquals("[603]", String.valueOf(api.server.store.follows.get("1001")));
        tapAndAwait(company, "Following", "Follow");
        assertEquals("[]", String.valueOf(api.server.store.follows.get("1001")));
    }

    @Test
    public void aCvIsDroppedOnlyBySignedInUsersWithACompleteProfile() {
        // canApply "N" makes Drop CV open the complete-profile dialog instead of sending anything.
        UserPreferences.getInstance(app).setCanApply("N");
        openExhibitor(0, 0);
        Screens.click(shown().getView(), "Drop CV");
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = Screens.dialog(home);
        assertTrue(Screens.texts(dialog).contains(app.getString(R.string.complete_your_profile_message_drop_cv)));
        Screens.click(dialog, app.getString(R.string.complete_profile));
        Intent profile = Screens.opened(home);
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertTrue(profile.getBooleanExtra("show_profile", false));

        UserPreferences.getInstance(app).setUserId("");
        // openExhibitor builds a new home screen, which now reads the signed-out state.
        openExhibitor(0, 0);
        Screens.click(shown().getView(), "Drop CV");
        shadowOf(Looper.getMainLooper()).idle();
        SnackBar bar = ((MessageDisplay) home).getSnackBar();
        assertTrue(Screens.texts(bar).contains(app.getString(R.string.login_first_drop_cv)));
        Screens.click(bar, app.getString(R.string.sign_in));
        Intent login = Screens.opened(home);
        assertEquals(LoginActivityMain.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("show_events", false));
        // Neither attempt recorded a CV for user 1001.
        assertEquals("[]", String.valueOf(api.server.store.cvDrops.get("1001")));
    }
}
