/*
 * Robolectric tests that drive the drawer's invite screen against the rule's stub API server. Each
 * test stores a profile in api.server.store.users, stores the signed-in user id in
 * UserPreferences, opens the screen through Screens.drawerRow and waits until svMainLayout is
 * shown before it checks anything. The phone book test registers PhoneBook as the contacts
 * provider, whose query serves the static rows list, then follows the READ_CONTACTS request
 * through to the chooser intent that invitation unwraps. The profile and the user id are set
 * before the drawer row is tapped, because the screen asks the server for the profile
 * (rest_profile_get) as it opens.
 */
package pk.meltatec.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mihnati.seeker.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import pk.meltatec.ApiServerRule;
import pk.meltatec.Screens;
import pk.meltatec.seeker.MainLandingActivity;
import pk.meltatec.seeker.ProfileActivityTest;
import pk.meltatec.seeker.UserPreferences;
import pk.meltatec.widget.LazySpinner;
import stubserver.ProfileHandler;
import stubserver.Reply;

/** The invite screen from the drawer: it offers the user's own educations and experiences, and invites the phone book's contacts. */
@RunWith(RobolectricTestRunner.class)
public class InviteContactsTest {

    /**
     * The server behind this rule answers the screen's requests; tests seed its store with
     * profiles keyed by user id.
     */
    @Rule
    public ApiServerRule api = new ApiServerRule();

    /**
     * Application context, used for UserPreferences and for building the expected invitation text
     * from string resources.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void theInviteScreenFromTheDrawerOffersTheUsersEducationsAndExperiences() throws Exception {
        // Device state is reset before any user id or profile is stored, so the seeded values are
        // the ones the screen reads.
        Screens.freshDevice();
        // The JSON is written with single quotes, which the replace turns into double quotes
        // before parsing, so no value here may contain an apostrophe. The profile has two
        // experiences and one education.
        api.server.store.users.put("1001", JsonParser.parseString(("{'basic':{'firstname':'Sara','lastname':'Khan','jobTitle':'Developer'},"
                + "'userExp':[{'expID':'1','jobTitle':'Developer','jobCompany':'Indus Software House','jobStart':'2018-01','jobEnd':'present'},"
                + "{'expID':'3','jobTitle':'Intern','jobCompany':'Lahore Logistics','jobStart':'2017-01','jobEnd':'2017-12'}],"
                + "'userEdu':[{'eduID':'2','eduTitle':'BS Computer Science','eduUniversityName':'University of Karachi','eduYear':'2017'}]}")
                .replace('\'', '"')).getAsJsonObject());
        UserPreferences.getInstance(app).setUserId("1001");
        // drawerRow taps the "Invite Contacts" row and returns the home activity that now hosts
        // the invite screen.
        MainLandingActivity home = Screens.drawerRow("Invite Contacts");

        LazySpinner educations = (LazySpinner) home.findViewById(R.id.sp_education);
        LazySpinner experiences = (LazySpinner) home.findViewById(R.id.sp_work_experience);
        // Both conditions are needed: the spinner adapter is set once the profile has been
        // applied, and the layout only shows after loading, so asserting earlier could see no
        // adapter.
        ApiServerRule.await(() -> educations.getAdapter() != null && home.findViewById(R.id.svMainLayout).isShown());
        // Screens.texts reads only what a spinner displays, which is its first row, so the counts
        // below are what prove every entry was loaded: 1 education and 2 experiences.
        assertEquals("University of Karachi\n", Screens.texts(educations));
        assertEquals("Indus Software House\n", Screens.texts(experiences));
        assertEquals(1, educations.getAdapter().getCount());
        assertEquals(2, experiences.getAdapter().getCount());
        // The activity title follows the drawer row that was chosen.
        assertEquals("Invite Contacts", home.getTitle().toString());
    }

    /** The device's phone book: its Data rows, a contact's phone number or email address each (the rest as the gallery's). */
    public static class PhoneBook extends ProfileActivityTest.Gallery {
        /**
         * Static, so the provider instance that Robolectric creates and the test share one list.
         * It outlives a test, so each test clears it first. Each row is display name, MIME type
         * and DATA1 value.
         */
        static final List<Object[]> rows = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The cursor's columns come from the caller's projection. add(column, value) fills a
            // column only if the projection has it, so a query for fewer columns still works.
            // Selection, arguments and sort order are ignored: every query returns all rows in
            // insertion order.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : rows) {
                cursor.newRow().add(ContactsContract.Contacts.DISPLAY_NAME_PRIMARY, row[0]).add(Data.MIMETYPE, row[1]).add(Data.DATA1, row[2]);
            }
            // The caller owns the returned cursor and is the one to close it.
            return cursor;
        }
    }

    /** Waits for the invitation that the screen hands to the device's apps (past the permission request's screen). */
    private static Intent invitation(MainLandingActivity home) {
        // One-element array so the lambda can hand the opened intent back out, since a lambda can
        // only capture effectively final locals.
        Intent[] chooser = new Intent[1];
        // Polls the activity's opened intents until one is an ACTION_CHOOSER. The assignment
        // inside the condition keeps the last one read.
        ApiServerRule.await(() -> (chooser[0] = Screens.opened(home)) != null && chooser[0].getAction().equals(Intent.ACTION_CHOOSER));
        // The chooser wraps the real invitation in EXTRA_INTENT; that inner SMS or email intent is
        // what the test checks.
        return chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void thePhoneBookOnceAllowedGetsAnInvitationBySmsOrByEmailWithoutNumbers() throws Exception {
        // Clears rows left behind by another test, since the list is static.
        PhoneBook.rows.clear();
        // With a phone row present, the first invitation goes by SMS to that number; the email row
        // only matters once the phone row is removed.
        PhoneBook.rows.add(new Object[] {"Omar Ali", Phone.CONTENT_ITEM_TYPE, "+92 300 1234567"});
        PhoneBook.rows.add(new Object[] {"Hina Shah", Email.CONTENT_ITEM_TYPE, "hina@mail.example"});
        // Registered under ContactsContract.AUTHORITY before the screen opens, so the screen's
        // contacts queries reach PhoneBook.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        Screens.freshDevice();
        api.server.store.users.put("1001", JsonParser.parseString("{\"basic\":{\"firstname\":\"Sara\",\"lastname\":\"Khan\"}}").getAsJsonObject());
        UserPreferences.getInstance(app).setUserId("1001");
        MainLandingActivity home = Screens.drawerRow("Invite Contacts");
        ApiServerRule.await(() -> home.findViewById(R.id.svMainLayout).isShown());

        // The first tap only requests READ_CONTACTS; the assertion checks that it is the first
        // permission requested.
        Screens.click(home.getWindow().getDecorView(), "Import from phone book");
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        // The grant is made before the result is delivered, so a permission check the screen makes
        // after the callback passes. The callback reuses the request code from the recorded
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        home.onRequestPermissionsResult(shadowOf(home).getLastRequestedPermission().requestCode, new String[] {Manifest.permission.READ_CONTACTS},
                new int[] {PackageManager.PERMISSION_GRANTED});
        Intent sms = invitation(home);
        // Expected body: the invitation_text resource formatted with the app name.
        String text = app.getString(R.string.invitation_text, app.getString(R.string.app_name));
        // Data URI and body are joined into one string, so a single assertion checks the smsto:
        // number exactly as stored and the message.
        assertEquals("smsto:+92 300 1234567 " + text, sms.getData() + " " + sms.getStringExtra("sms_body"));

        // With only the email contact left, the second tap yields a mailto: intent. The permission
        // granted in the first round is still held.
        PhoneBook.rows.remove(0);
        Screens.click(home.getWindow().getDecorView(), "Import from phone book");
        Intent email = invitation(home);
        // Arrays.toString renders the EXTRA_EMAIL array as "[...]", hence the brackets in the
        // expected string.
        assertEquals("mailto: [hina@mail.example] " + text, email.getData() + " " + Arrays.toString(email.getStringArrayExtra(Intent.EXTRA_EMAIL))
                + " " + email.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aProfileWithNoExperienceOrEducationShowsTheScreenWithEmptyPickers() throws Exception {
        Screens.freshDevice();
        // This profile has only basic fields, with no userExp or userEdu arrays.
        api.server.store.users.put("1002", JsonParser.parseString("{\"basic\":{\"firstname\":\"Ali\",\"lastname\":\"Raza\"}}").getAsJsonObject());
        UserPreferences.getInstance(app).setUserId("1002");
        MainLandingActivity home = Screens.drawerRow("Invite Contacts");

        ApiServerRule.await(() -> home.findViewById(R.id.svMainLayout).isShown());
        // Both pickers' texts are joined, so an empty string means neither spinner shows anything.
        assertEquals("", Screens.texts(home.findViewById(R.id.sp_education)) + Screens.texts(home.findViewById(R.id.sp_work_experience)));
    }

    @Test
    public void backWhileTheProfileLoadsLeavesTheScreenWhateverTheLateReplyAndTheScreenOpensAgain() throws Exception {
        Screens.freshDevice();
        api.server.store.users.put("1002", JsonParser.parseString("{\"basic\":{\"firstname\":\"Ali\",\"lastname\":\"Raza\"}}").getAsJsonObject());
        UserPreferences.getInstance(app).setUserId("1002");
        // Two rounds, one with a success reply and one with an error reply; each round leaves the
        // screen before the reply arrives.
        for (JsonObject reply : new JsonObject[] {Reply.ok("Profile"), Reply.error("2", "No profile")}) {
            // a slow line: the profile's reply comes once the user has gone Back
            CountDownLatch back = new CountDownLatch(1);
            // This handler blocks until the latch is counted down, or for 5 seconds at most, then
            // returns the round's reply.
            api.server.route("rest_profile_get", request -> {
                back.await(5, TimeUnit.SECONDS);
                return reply;
            });
            MainLandingActivity home = Screens.drawerRow("Invite Contacts");
            // Back is pressed while the profile request is still blocked on the server.
            home.onBackPressed();
            // Runs the main looper's pending work so the screen has finished leaving before the
            // reply is released.
            shadowOf(Looper.getMainLooper()).idle();
            // Releases the blocked handler, so the late reply reaches a screen that is gone.
            back.countDown();

            // the next request waits for the late one, whose reply the screen left behind takes first
            new ProfileHandler(api.server);
            // Reopening must get as far as the shown layout within the await, whichever reply the
            // first opening was left with.
            MainLandingActivity again = Screens.drawerRow("Invite Contacts");
            ApiServerRule.await(() -> again.findViewById(R.id.svMainLayout).isShown());
        }
    }
}
