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
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mihnati.seeker.R;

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
import pk.meltatec.navigationDrawer.NavigationDrawerFragment;
import pk.meltatec.seeker.CalendarLinkStore;
import pk.meltatec.seeker.MainLandingActivity;
import pk.meltatec.seeker.Navigator;
import pk.meltatec.seeker.UserPreferences;

/** Events and their exhibiting companies, from the drawer and the screens that open them. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    private final Context app = RuntimeEnvironment.getApplication();
    private MainLandingActivity home;

    /** The device's calendar: one calendar (id 1) and the events and reminders put into it. */
    public static class DeviceCalendar extends ContentProvider {
        private final SQLiteDatabase db = SQLiteDatabase.create(null);

        @Override
        public boolean onCreate() {
            db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY)");
            db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id, title, description, dtstart, dtend, eventTimezone)");
            db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY, event_id, minutes, method)");
            db.execSQL("INSERT INTO calendars VALUES (1)");
            return true;
        }

        private static String where(Uri uri) {
            return uri.getPathSegments().size() > 1 ? "_id = " + Long.parseLong(uri.getLastPathSegment()) : null;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query(uri.getPathSegments().get(0), projection, where(uri), null, null, null, null);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return Uri.withAppendedPath(uri, String.valueOf(db.insert(uri.getPathSegments().get(0), null, values)));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete(uri.getPathSegments().get(0), where(uri), null);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /** The rows of the table, one a line, their columns joined by "|". */
        static String rows(Uri table) {
            StringBuilder rows = new StringBuilder();
            try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(table, null, null, null, null)) {
                while (cursor.moveToNext()) {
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
        JsonObject user = JsonParser.parseString("{'email':'amir@mail.example','password':'secret','basic':{'firstname':'Amir',"
                + "'lastname':'Khan','photo':'','country':'1','city':'101','jobTitle':'Accountant','jobCompany':'Gulf Trading',"
                + "'isPriority':'N','canApply':'Y','showJobPref':'N','have_exp':'Y','curSal':''}}").getAsJsonObject();
        api.server.store.users.put("1001", user);
        UserPreferences.getInstance(app).setUserId("1001");
        UserPreferences.getInstance(app).setCanApply("Y");
    }

    private void drawerRow(String title) {
        home = Robolectric.buildActivity(MainLandingActivity.class, new Intent(app, MainLandingActivity.class)).setup().get();
        NavigationDrawerFragment drawer = (NavigationDrawerFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragment_drawer);
        for (int row = 0; row < Navigator.menuItems.size(); row++) {
            if (Navigator.menuItems.get(row).getTitle().equals(title)) {
                drawer.onNavigationDrawerItemSelected(row);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment shown() {
        return home.getSupportFragmentManager().findFragmentById(R.id.fragment_place);
    }

    /** Opens the events list from the drawer and taps the event in the row; waits for its details. */
    private void openEvent(int row) {
        drawerRow("Events");
        ListView list = (ListView) home.findViewById(R.id.lv_search_jobs);
        ApiServerRule.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        list.getAdapter().getView(row, null, list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ApiServerRule.await(() -> shown() instanceof EventDetailFragment && home.findViewById(R.id.ll_parent).isShown());
    }

    @Test
    public void theEventsListFromTheDrawerOpensAnEventWithItsDetailsAndExhibitors() {
        api.server.store.going.put("2002", new HashSet<>(Arrays.asList("701")));
        drawerRow("Events");
        ListView list = (ListView) home.findViewById(R.id.lv_search_jobs);
        ApiServerRule.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("Dubai Career Fair\n10 March 2030\nDubai\nWorld Trade Centre, Hall 4\n"
                + "Health Jobs Day\n22 April 2030\nRiyadh\nKing Fahd Road Convention Centre\n", Screens.texts(list));

        openEvent(0);
        assertEquals("Dubai Career Fair\nWorld Trade Centre, Hall 4\n\n10 March 2030\n1 Going\nGoing\n", Screens.texts(home.findViewById(R.id.ll_parent)).split("Exhibiting")[0]);
        assertEquals("<p>Meet more than fifty employers and drop your CV at their booths.</p>",
                shadowOf((WebView) home.findViewById(R.id.detailText)).getLastLoadData().data);
        assertEquals(3, ((ViewGroup) home.findViewById(R.id.ll_exhibiting_companies_body)).getChildCount());
    }

    private void tapGoing(String count) {
        home.findViewById(R.id.isGoingOverlayContainer).performClick();
        ApiServerRule.await(() -> Screens.texts(home.findViewById(R.id.ll_parent)).contains(count + " Going"));
    }

    /** The user's answer to the calendar permission that the screen asked for. */
    private void answerCalendarPermission(boolean grant) {
        assertEquals(Manifest.permission.WRITE_CALENDAR, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        }
        home.onRequestPermissionsResult(250, new String[] {Manifest.permission.WRITE_CALENDAR},
                new int[] {grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void goingPutsTheEventWithItsReminderIntoTheCalendarOnceAllowedAndNotGoingTakesItOut() {
        Robolectric.setupContentProvider(DeviceCalendar.class, CalendarContract.AUTHORITY);
        openEvent(0);

        tapGoing("1");
        assertEquals("[701]", String.valueOf(api.server.store.going.get("1001")));
        answerCalendarPermission(true);
        Calendar start = Calendar.getInstance();
        start.set(2030, Calendar.MARCH, 10, 10, 0, 0);
        start.set(Calendar.MILLISECOND, 0);
        assertEquals("1|Dubai Career Fair|<p>Meet more than fifty employers and drop your CV at their booths.</p>|" + start.getTimeInMillis()
                + "|" + (start.getTimeInMillis() + 32 * 3600000L) + "|" + TimeZone.getDefault().getID() + "\n",
                DeviceCalendar.rows(CalendarContract.Events.CONTENT_URI));
        assertEquals("1|60|" + CalendarContract.Reminders.METHOD_ALERT + "\n", DeviceCalendar.rows(CalendarContract.Reminders.CONTENT_URI));
        assertEquals(1, CalendarLinkStore.getInstance(app).getLong("701"));

        tapGoing("0");
        assertEquals("[]", String.valueOf(api.server.store.going.get("1001")));
        assertEquals("", DeviceCalendar.rows(CalendarContract.Events.CONTENT_URI));
        assertEquals(-1, CalendarLinkStore.getInstance(app).getLong("701"));
    }

    @Test
    public void aCalendarRefusedWhenGoingAndAllowedWhenNotGoingGetsNoEvent() {
        Robolectric.setupContentProvider(DeviceCalendar.class, CalendarContract.AUTHORITY);
        openEvent(0);

        tapGoing("1");
        answerCalendarPermission(false);
        assertTrue(Screens.texts(home).contains(app.getString(R.string.permission_denied_calendar)));
        tapGoing("0");
        answerCalendarPermission(true);

        assertEquals("[]", String.valueOf(api.server.store.going.get("1001")));
        assertEquals("", DeviceCalendar.rows(CalendarContract.Events.CONTENT_URI));
    }
}
