/*
 * Drives the QR scanner activity through the scanned texts it handles and checks what each one
 * leads to: the fragment shown, dialogs, intents opened, and records kept by the stub API server.
 * Each test starts from a fresh device with user 1001 signed in and allowed to apply, and the
 * camera already granted. The scanner is opened from the drawer and built from that intent.
 * Decoded text goes straight into the callback that zxing holds, so no camera frames are involved.
 * After each scan the main looper is idled, then results are awaited.
 */
package pk.meltatec.seeker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.mihnati.seeker.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

import pk.meltatec.ApiServerRule;
import pk.meltatec.Screens;
import pk.meltatec.fragments.CompanyDetailFragment;
import pk.meltatec.fragments.EventsTest;
import pk.meltatec.fragments.MatchJobFragment;
import stubserver.Reply;

/** QR codes scanned from the drawer's scanner: a job, an event check-in, a company, another link. */
@RunWith(RobolectricTestRunner.class)
public class QrCodesTest {

    /**
     * The rule's stub server serves the API calls. Its store is seeded with users and read back
     * for applications, check-ins and CV drops, and route can swap in a reply for one endpoint.
     */
    @Rule
    public ApiServerRule api = new ApiServerRule();

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Built again in setup for every test, so no fragment or dialog carries over between tests.
     */
    private QrActivityNew scanner;

    @Before
    public void theScannerOpenedFromTheDrawer() throws Exception {
        Screens.freshDevice();
        // The stored user is keyed by the same id set on the next line, so the server's records
        // for this user show up under "1001".
        api.server.store.users.put("1001", JsonParser.parseString("{'basic':{'firstname':'Amir','lastname':'Khan'}}").getAsJsonObject());
        UserPreferences.getInstance(app).setUserId("1001");
        // "Y" lets a job code apply at once; the last test sets "N" to reach the complete-profile
        // dialog instead.
        UserPreferences.getInstance(app).setCanApply("Y");
        // Granted before the activity runs its lifecycle in setup(), so the scanner starts without
        // a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        MainLandingActivity home = Screens.drawerRow("Scan QR Code");
        Intent scan = Screens.opened(home);
        // Checked before building, so the activity under test gets the exact intent and extras
        // that the drawer row sent.
        assertEquals(QrActivityNew.class.getName(), scan.getComponent().getClassName());
        scanner = Robolectric.buildActivity(QrActivityNew.class, scan).setup().get();
    }

    /** The camera sees the code: its result goes to the callback that the scanner registered with zxing. */
    private void scan(String text) throws Exception {
        BarcodeView view = ((CompoundBarcodeView) scanner.findViewById(R.id.zxing_barcode_scanner)).getBarcodeView();
        // BarcodeView keeps the callback the scanner registered in a private field, read here by
        // reflection.
        Field callback = BarcodeView.class.getDeclaredField("callback");
        callback.setAccessible(true);
        ((BarcodeCallback) callback.get(view)).barcodeResult(new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null));
        // Idling runs the work the handler posted to the main thread before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment shown() {
        // Null once every fragment has been popped and only the scanner is left; scanAndGoBack
        // relies on that.
        return scanner.getSupportFragmentManager().findFragmentById(R.id.fragment_place);
    }

    @Test
    public void aCameraRequestEndedWithoutAnAnswerClosesTheScannerAsARefusalDoes() {
        // Request code 11 with empty arrays stands for a camera request that ended with no grant
        // result.
        scanner.onRequestPermissionsResult(11, new String[0], new int[0]);

        assertTrue(scanner.isFinishing());
        assertEquals(app.getString(R.string.permission_denied_camera), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aJobCodeOpensTheJobAndAppliesForIt() throws Exception {
        scan("JobId=1001");

        assertTrue(shown() instanceof MatchJobFragment);
        ApiServerRule.await(() -> Screens.texts(scanner).contains("Your application has been sent."));
        // Joining both ids into one string checks in one assertion that the application names user
        // 1001 and job 1001.
        assertEquals("1001 1001", api.server.store.applications.get(0).get("user_id").getAsString() + " "
                + api.server.store.applications.get(0).get("job_id").getAsString());
    }

    /** Scans a job's code: its questions open at once; Back shows the job's detail, and the next Back the scanner. */
    private void scanAndGoBack(String code, String question) throws Exception {
        scan(code);
        ApiServerRule.await(() -> Screens.texts(scanner).contains(question));
        scanner.onBackPressed();
        // The first Back goes to the job detail; waiting for mainContainer to show makes sure that
        // screen is built again before the next checks.
        ApiServerRule.await(() -> scanner.findViewById(R.id.mainContainer) != null && scanner.findViewById(R.id.mainContainer).isShown());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Screens.texts(scanner).contains(question));
        scanner.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // The second Back pops the detail as well, leaving no fragment in fragment_place.
        assertNull(shown());
    }

    @Test
    public void aJobCodesQuestionsOpenOnceAndBackLeavesThem() throws Exception {
        scanAndGoBack("JobId=1010", "When can you start?");
        // A second job whose question is the city choice checks that a later scan opens its own
        // questions once. No application is sent, since no answer is given.
        scanAndGoBack("JobId=1003", app.getString(R.string.select_a_city_to_apply));
        assertTrue(api.server.store.applications.isEmpty());
    }

    @Test
    public void aCheckInCodeOpensTheEventChecksInAndOffersToShareIt() throws Exception {
        scan("CheckIn=701");

        ApiServerRule.await(() -> Screens.dialog(scanner) != null);
        assertTrue(Screens.texts(scanner.findViewById(R.id.ll_parent)).contains("Dubai Career Fair"));
        // The check-in is saved on the server under the user's id as a list holding event 701.
        assertEquals("[701]", String.valueOf(api.server.store.checkedIn.get("1001")));
        Screens.dialog(scanner).findViewById(com.rey.material.app.Dialog.ACTION_POSITIVE).performClick();
        // The positive button opens a chooser; the share intent itself is the chooser's
        // EXTRA_INTENT.
        Intent share = Screens.opened(scanner).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Join me at the Dubai Career Fair on 10 March.", share.getStringExtra(Intent.EXTRA_TEXT));

        // Registers the test's calendar provider so that marking "Going" can write to a device
        // calendar.
        Robolectric.setupContentProvider(EventsTest.DeviceCalendar.class, CalendarContract.AUTHORITY);
        scanner.findViewById(R.id.isGoingOverlayContainer).performClick();
        ApiServerRule.await(() -> Screens.texts(scanner.findViewById(R.id.ll_parent)).contains("1 Going"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        // Request code 250 with WRITE_CALENDAR granted lets the calendar step go on; the link
        // store then holds 1 for event 701.
        scanner.onRequestPermissionsResult(250, new String[] {Manifest.permission.WRITE_CALENDAR}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(1, CalendarLinkStore.getInstance(app).getLong("701"));
    }

    /** Back to the screen whose view is made again: waits until it shows and no request is left waiting, or a dialog asks. */
    private void backTo(int shownView) {
        scanner.onBackPressed();
        // The && terms bind before ||. So the wait ends as soon as any dialog appears, or when the
        // view shows with the latest dialog no longer showing.
        ApiServerRule.await(() -> Screens.dialog(scanner) != null || scanner.findViewById(shownView) != null
                && scanner.findViewById(shownView).isShown() && !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aCheckInIsOfferedForSharingOnceThoughTheUserComesBackFromTheExhibitors() throws Exception {
        scan("CheckIn=701");
        ApiServerRule.await(() -> Screens.dialog(scanner) != null);
        // Declining the share dialog means any share dialog seen later would be a second offer.
        Screens.dialog(scanner).findViewById(com.rey.material.app.Dialog.ACTION_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        scanner.findViewById(R.id.submit_cv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        backTo(R.id.ll_parent);
        // Coming back from the exhibitors rebuilds the event screen, and the share offer must not
        // come up again.
        assertNull(Screens.dialog(scanner));
    }

    @Test
    public void aCompanyLinksCvIsDroppedOnceThoughTheUserComesBackFromAnOpening() throws Exception {
        AtomicInteger drops = new AtomicInteger();
        // Each call to the job-fair apply endpoint increments the counter, so the final check
        // counts the drops however many screens were rebuilt.
        api.server.route("rest_jobFairApplyJob", request -> Reply.ok("Dropped " + drops.incrementAndGet()));
        scan("https://jobs.example/jobfair/801/emirates-tech-solutions-601");
        ApiServerRule.await(() -> Screens.texts(scanner).contains(app.getString(R.string.cv_dropped)));

        ((ListView) scanner.findViewById(R.id.noOpeningListView)).performItemClick(null, 0, 0);
        ApiServerRule.await(() -> scanner.findViewById(R.id.mainContainer) != null && scanner.findViewById(R.id.mainContainer).isShown());
        backTo(R.id.scrollView);
        assertEquals(1, drops.get());
    }

    @Test
    public void aCompanyLinkOpensTheCompanyAndDropsTheCvAtItsJobFair() throws Exception {
        scan("https://jobs.example/jobfair/801/emirates-tech-solutions-601");

        assertTrue(shown() instanceof CompanyDetailFragment);
        ApiServerRule.await(() -> Screens.texts(scanner).contains(app.getString(R.string.cv_dropped)));
        // The drop is stored as job fair 801 and company 601, the two numbers in the link's path.
        assertEquals("[801:601]", String.valueOf(api.server.store.cvDrops.get("1001")));
    }

    @Test
    public void anotherLinkOpensInTheBrowser() throws Exception {
        scan("https://jobs.example/about");

        Intent browser = Screens.opened(scanner);
        // A link that is not a job-fair link goes to the browser as ACTION_VIEW with the link
        // unchanged.
        assertEquals(Intent.ACTION_VIEW + " https://jobs.example/about", browser.getAction() + " " + browser.getDataString());
    }

    @Test
    public void codesTheScannerCantActOnAreRefusedAndScanningGoesOn() throws Exception {
        scan("hello");
        // Text that is no known code is refused through the snackbar, and the scanner stays open.
        assertTrue(Screens.texts(scanner.getSnackBar()).contains(app.getString(R.string.not_valid_job_qr_code)));
        scan("CheckIn=799");
        ApiServerRule.await(() -> Screens.texts(scanner).contains("This event is not found."));
        // An unknown event id shows the server's message and records no check-in.
        assertTrue(api.server.store.checkedIn.isEmpty());
        scanner.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        UserPreferences.getInstance(app).setCanApply("N");
        scan("JobId=1001");
        Screens.click(Screens.dialog(scanner), app.getString(R.string.complete_profile));
        Intent profile = Screens.opened(scanner);
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertTrue(profile.getBooleanExtra("show_complete_profile_instruction", false));
        // Going to the profile from the dialog stores "1001" so the pending job can be found after
        // the profile is complete; no application is sent yet.
        assertEquals("1001", UserPreferences.getInstance(app).getAppliedForCompleteProfile());
        assertTrue(api.server.store.applications.isEmpty());
    }
}
