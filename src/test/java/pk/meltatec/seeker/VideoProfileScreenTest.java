/*
 * Exercises VideoActivity, the video profile screen, on Robolectric's camera, recorder and media
 * retriever shadows against the stub server. Tests record (with a pause, the other camera, too
 * short, or left with Home), merge clips into one MP4 with a preview frame, save and upload,
 * delete the server's video, discard a new recording, and discard, resume or fail stored uploads
 * across sign-out, background and restart. The recorder's timer and countdown move as the tests
 * idle the main looper for set spans, while uploads run on other threads and are ordered by
 * latches in the server's routes and by polling VideoSyncCache. Each test starts as user 7 with a
 * back and a front camera, and waitingUpload builds a stored upload state that VideoActivityTest
 * reuses.
 */
package pk.meltatec.seeker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.common.io.ByteStreams;
import com.google.gson.JsonParser;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.mihnati.seeker.R;
import com.rey.material.widget.EditText;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import pk.meltatec.ApiServerRule;
import pk.meltatec.Screens;
import pk.meltatec.fragments.VideoProfileFragment;
import pk.meltatec.fragments.VideoRecorderFragment;
import pk.meltatec.models.FileUploadState;
import stubserver.ApiServer;
import stubserver.VideoHandler;

/** The video profile screen, opened as the profile opens it, on Robolectric's camera and recorder. */
@RunWith(RobolectricTestRunner.class)
public class VideoProfileScreenTest {

    /**
     * api.server is the stub server; tests add routes, stop it or swap it.
     */
    @Rule
    public ApiServerRule api = new ApiServerRule();

    /**
     * The Robolectric application, used as the Context for preferences, settings, caches and
     * services.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private static void idle(long millis) {
        // idleFor runs the main looper's tasks due within the span while moving its clock, which
        // drives the recorder's timer; idle(0) runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** User 7 on a device with a back and a front camera. */
    @Before
    public void signedInUser() throws Exception {
        // Reset first so the stored user 7 is not wiped afterwards.
        Screens.freshDevice();
        UserPreferences.getInstance(context).setUserId("7");
        // A default CameraInfo faces back, since its facing field starts at 0, CAMERA_FACING_BACK.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Camera 1 faces front, which the switch button is expected to open.
        ShadowCamera.addCameraInfo(1, front);
    }

    /** The screen with the server's video paths that the profile hands it. */
    private VideoActivity open(String imagePath, String videoPath) {
        // Empty paths open the screen as for a profile without a video, where the recorder shows
        // at once.
        VideoActivity host = Robolectric.buildActivity(VideoActivity.class, new Intent(context, VideoActivity.class)
                .putExtra("serverImagePath", imagePath).putExtra("serverVideoPath", videoPath)).setup().get();
        // Runs the work posted during setup, such as fragment transactions, so the first fragment
        // is in place.
        idle(0);
        return host;
    }

    /** What the camera's recorder writes into the clip files that it was given: a short MP4 of a video and a sound track. */
    private static void recorderWrites() throws Exception {
        // Each clip file in the recorder's folder is replaced by the clip.mp4 resource, so the
        // merge reads real tracks from every clip.
        for (File clip : new File(VideoRecorderFragment.VIDEO_DIR).listFiles()) {
            try (InputStream sample = VideoProfileScreenTest.class.getResourceAsStream("clip.mp4")) {
                Files.copy(sample, clip.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    private static String menu(VideoActivity host) {
        idle(0);
        // The toolbar's first item is the screen's single action, Save or Delete.
        android.view.Menu menu = ((Toolbar) host.findViewById(R.id.toolbar_actionbar)).getMenu();
        // An empty string when the toolbar has no item.
        return menu.size() == 0 ? "" : menu.getItem(0).getTitle().toString();
    }

    @Test
    public void aRecordingWithAPauseAndTheOtherCameraStopsAtTheMaximumLengthAndIsMergedWithAPreview() throws Exception {
        VideoActivity host = open("", "");
        // Dismisses the first-use overlay; the setting must record that it was seen.
        Screens.click(host.getWindow().getDecorView(), context.getString(R.string.video_overlay_button));
        assertTrue(AppSettings.getInstance(context).isVideoOverlayViewed());
        // no video yet: the recorder opens at once
        assertTrue(Screens.texts(host).contains("Start Recording"));

        // Switching before recording must open camera 1, the front one.
        host.findViewById(R.id.switchcambtn).performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        host.findViewById(R.id.btnPlay).performClick();
        // 1.5 s of recording, then a pause of 5 s that must not count.
        idle(1500);
        host.findViewById(R.id.vgPauseContainer).performClick();
        idle(5000);
        // The timer shows 2 after 1.5 s recorded, unchanged by the 5 s paused.
        assertEquals("2", ((TextView) host.findViewById(R.id.tvTimer)).getText().toString());
        host.findViewById(R.id.vgPauseContainer).performClick();
        // 1.5 s before the pause plus 28.5 s after make 30 s, where the timer reads 30 and the
        // countdown stops the recording.
        idle(28500);
        assertEquals("30", ((TextView) host.findViewById(R.id.tvTimer)).getText().toString());
        assertEquals("a clip before and after the pause", 2, new File(VideoRecorderFragment.VIDEO_DIR).list().length);
        // Both clips get real MP4 content before the merge runs.
        recorderWrites();
        // the device's retriever gives a frame of the merged file, which the recorder names by the time it stops
        Bitmap frame = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // A frame for every millisecond-named path from now to now + 30000, at time 2000, since
        // the merged file's exact name is known only once it is written.
        for (long now = System.currentTimeMillis(), t = now; t < now + 30000; t++) {
            ShadowMediaMetadataRetriever.addFrame(VideoRecorderFragment.VIDEO_DIR + "/" + t + ".mp4", 2000, frame);
        }
        // The last second lets the stop and the merge run; the await then waits for the merged
        // file's path on the model.
        idle(1000);
        ApiServerRule.await(() -> host.getModel().localVideoPath != null);

        idle(0);
        // After the merge the preview fragment replaces the recorder, and the menu offers Save.
        assertTrue(host.getSupportFragmentManager().findFragmentById(R.id.fragment_place) instanceof VideoProfileFragment);
        assertEquals(context.getString(R.string.save), menu(host));
        // mp4parser reads the merged file's tracks; a count of 4 samples per track is what the two
        // copies of clip.mp4 give together.
        for (Track track : MovieCreator.build(host.getModel().localVideoPath).getTracks()) {
            assertEquals("both clips", 4, track.getSamples().size());
        }
        // localImagePath holds a URI string, so its path is parsed out before checking the preview
        // file exists.
        assertTrue(new File(Uri.parse(host.getModel().localImagePath).getPath()).exists());
        assertEquals("the merged video and its preview; the clips are gone", 2, new File(VideoRecorderFragment.VIDEO_DIR).list().length);
    }

    /** Records from the recorder's button until the countdown stops it at the maximum length; the seconds that it counted. */
    private static String recordToTheEnd(VideoActivity host) throws Exception {
        // One second recorded, then the clips get content, then 28 s more, 29 s in all.
        host.findViewById(R.id.btnPlay).performClick();
        idle(1000);
        recorderWrites();
        idle(28000);
        // Read at 29 s, one second before the countdown ends.
        String seconds = ((TextView) host.findViewById(R.id.tvTimer)).getText().toString();
        // The last second reaches 30 s and stops the recording, then the merge's path is awaited.
        idle(1000);
        ApiServerRule.await(() -> host.getModel().localVideoPath != null);
        idle(0);
        return seconds;
    }

    private static String playing(VideoActivity host) {
        // Clicking the play frame sets the VideoView's URI, which the shadow returns as a string.
        host.findViewById(R.id.PlayFrame).performClick();
        return shadowOf((VideoView) host.findViewById(R.id.videoView)).getVideoURIString();
    }

    @Test
    public void theRecordingPlaysAndIsSavedThenTheServerHoldsItAndTheProfileShowsIt() throws Exception {
        VideoActivity host = open("", "");
        String seconds = recordToTheEnd(host);
        String recording = host.getModel().localVideoPath;
        byte[] recorded = Files.readAllBytes(new File(recording).toPath());

        // The local recording plays from its file URI and the preview image is hidden meanwhile.
        assertEquals(Uri.fromFile(new File(recording)).toString(), playing(host));
        assertEquals(View.INVISIBLE, host.findViewById(R.id.ivPreview).getVisibility());
        // the device's retriever reads the length that the recorder's timer counted
        ShadowMediaMetadataRetriever.addMetadata(recording, MediaMetadataRetriever.METADATA_KEY_DURATION, seconds + "000");
        // Save starts the upload, shows a toast and closes the screen at once.
        shadowOf(host).clickMenuItem(R.id.menu_save);
        assertEquals(context.getString(R.string.video_uploading), ShadowToast.getTextOfLatestToast());
        assertTrue(host.isFinishing());
        // Both the bytes stored under user 7 and the cache's "finish" state are required, since
        // the two are written at different times.
        ApiServerRule.await(() -> api.server.store.videos.containsKey("7")
                && VideoSyncCache.getInstance(context).getVideoProfile().getSyncState().equals("finish"));
        // The server's assembled file equals the recording byte for byte.
        assertArrayEquals(recorded, api.server.store.videos.get("7"));
        ApiServerRule.await(() -> context.getString(R.string.video_profile_uploaded).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse("the recorder's folder is removed", new File(VideoRecorderFragment.VIDEO_DIR).exists());

        // the same profile opens the screen again with what the screen, closed at once, handed back
        Intent handedBack = shadowOf(host).getResultIntent();
        VideoActivity profile = open(handedBack.getStringExtra("serverImagePath"), handedBack.getStringExtra("serverVideoPath"));
        // With a server video handed in, the menu offers Delete.
        assertEquals(context.getString(R.string.delete), menu(profile));
        String video = playing(profile);
        assertEquals(api.server.url() + "videoProfile/add/7.mp4", video);
        // Reads the video back over HTTP, so the stub server serves the same bytes at the path it
        // returned.
        assertArrayEquals("the server serves it", recorded, ByteStreams.toByteArray(new URL(video).openStream()));
        assertEquals("no preview frame that nothing serves", "", profile.getModel().serverImagePath);
        // The finished upload's state is cleared by the time the screen reopens.
        assertTrue(VideoSyncCache.getInstance(context).getVideoProfile().resetIfEmpty());
        profile.onBackPressed();
        // Back hands the same server path back to the profile.
        assertEquals(video, shadowOf(profile).getResultIntent().getStringExtra("serverVideoPath"));
    }

    @Test
    public void aFinishedOrStoppedUploadIsNotShownOrSentForTheNextUserWhoSignsInOnTheDevice() throws Exception {
        // user 7's upload finished while no video screen listened (Save closes the screen at once); he signs out from the drawer
        api.server.store.users.put("7", Screens.user());
        // A finished upload of user 7's video, stored in the cache with its server path.
        FileUploadState finished = new FileUploadState();
        finished.setServerFilePath(api.server.url() + "videoProfile/add/7.mp4");
        finished.setSyncState("finish");
        VideoSyncCache.getInstance(context).saveVideoProfile(finished);
        MainLandingActivity home = Screens.drawerRow("Sign Out");
        // Waits for the screen that signing out opens.
        ApiServerRule.await(() -> Screens.opened(home) != null);

        // user 1002 signs in on the same device and opens his video screen, which his profile opens with no video
        api.server.store.users.put("1002", JsonParser.parseString("{'email':'sara@mail.example','password':'pass1','basic':{'firstname':'Sara'}}").getAsJsonObject());
        // The server knows user 1002 with these credentials, so the login form can succeed.
        signIn("sara@mail.example", "pass1", "1002");
        VideoActivity host = open("", "");

        // The cache still holds 7's finished upload, yet 1002's screen must show no video from it.
        assertFalse(host.getModel().hasServerVideo());
        assertTrue(Screens.texts(host).contains("Start Recording"));

        // 1002's upload stopped at part 2, his recording waiting to be sent; he signs out, user 7 signs in: it is dropped, not sent as 7's
        FileUploadState stopped = waitingUpload(new byte[230400 * 2 + 1000]);
        stopped.setFileSyncChunkIndex("0");
        stopped.setSyncState("waiting");
        VideoSyncCache.getInstance(context).saveVideoProfile(stopped);
        MainLandingActivity home1002 = Screens.drawerRow("Sign Out");
        ApiServerRule.await(() -> Screens.opened(home1002) != null);
        // Signing in as user 7 must drop 1002's waiting upload: the file is deleted, the recorder
        // shows, and the server stores nothing.
        signIn("amir@mail.example", "secret", "7");
        assertFalse(new File(stopped.getFilePath()).exists());
        assertTrue(Screens.texts(open("", "")).contains("Start Recording"));
        assertTrue(api.server.store.videos.isEmpty());
    }

    private void signIn(String email, String password, String userId) {
        // The login screen starts with setup(); the form is filled and submitted as a user would.
        LoginActivityMain login = Robolectric.buildActivity(LoginActivityMain.class).setup().get();
        ((EditText) login.findViewById(R.id.et_user_name)).setText(email);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.signIn).performClick();
        // Done once the preferences hold the expected id, which is only written after the server
        // accepts the login.
        ApiServerRule.await(() -> UserPreferences.getInstance(context).getUserId().equals(userId));
    }

    @Test
    public void aRecordingShorterThanTheMinimumIsNotUploaded() throws Exception {
        VideoActivity host = open("", "");
        host.findViewById(R.id.btnPlay).performClick();
        // 9 s recorded, then the second press stops it before the 30 s maximum.
        idle(9000);
        host.findViewById(R.id.btnPlay).performClick();
        ApiServerRule.await(() -> host.getModel().localVideoPath != null);
        idle(0);
        // The retriever reports 9500 ms, under the 10 s minimum that the message below names.
        ShadowMediaMetadataRetriever.addMetadata(host.getModel().localVideoPath, MediaMetadataRetriever.METADATA_KEY_DURATION, "9500");

        shadowOf(host).clickMenuItem(R.id.menu_save);
        idle(0);

        // The rejection shows the minimum of 10 seconds, and the screen stays open.
        assertTrue(Screens.texts(host).contains(context.getString(R.string.invalid_video_length_message, 10)));
        assertFalse(host.isFinishing());
        // An empty sync state means no upload was started.
        assertEquals("", VideoSyncCache.getInstance(context).getVideoProfile().getSyncState());
        assertTrue(api.server.store.videos.isEmpty());
    }

    @Test
    public void theServersVideoIsDeletedAndTheRecorderOpens() throws Exception {
        // The server holds 100 bytes for user 7 so the delete has a video to remove.
        api.server.store.videos.put("7", new byte[100]);
        VideoActivity host = open(api.server.url() + "videos/7.png", api.server.url() + "videos/7.mp4");

        shadowOf(host).clickMenuItem(R.id.menu_delete);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.delete_video_profile_message), ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        // In this dialog the negative button confirms the delete.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Waits for the deletion's message, which comes from the server's reply.
        ApiServerRule.await(() -> Screens.texts(host).contains("Your video profile has been deleted"));

        assertTrue(api.server.store.videos.isEmpty());
        assertFalse(host.getModel().hasServerVideo());
        idle(0);
        // With no video left, the recorder takes the fragment place.
        assertTrue(host.getSupportFragmentManager().findFragmentById(R.id.fragment_place) instanceof VideoRecorderFragment);
    }

    @Test
    public void aNewRecordingOverTheServersVideoIsDiscardedAndTheServersVideoIsBack() throws Exception {
        String video = api.server.url() + "videos/7.mp4";
        VideoActivity host = open(api.server.url() + "videos/7.png", video);
        host.findViewById(R.id.btnPlay).performClick();
        // the recorder starts by itself
        idle(3000);
        // After 3 s the timer reads 3, so recording began on the first press.
        assertEquals("3", ((TextView) host.findViewById(R.id.tvTimer)).getText().toString());
        // The second press stops the recording, and the merged local video gets a path.
        host.findViewById(R.id.btnPlay).performClick();
        ApiServerRule.await(() -> host.getModel().localVideoPath != null);
        assertEquals(context.getString(R.string.save), menu(host));
        // A local recording over a server video shows the profile image, whose click asks to
        // discard it.
        assertEquals(View.VISIBLE, host.findViewById(R.id.ivProfile).getVisibility());

        host.findViewById(R.id.ivProfile).performClick();
        AlertDialog discard = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.delete_video_on_open), ((TextView) discard.findViewById(android.R.id.message)).getText().toString());
        // The negative button discards; the screen goes back to the server's video with Delete and
        // plays its url.
        discard.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);

        assertFalse(host.getModel().hasLocalVideo());
        assertEquals(context.getString(R.string.delete), menu(host));
        assertEquals(video, playing(host));
    }

    @Test
    public void backWhileRecordingAsksAndOnlyYesDropsTheRecording() throws Exception {
        VideoActivity host = open(api.server.url() + "videos/7.png", api.server.url() + "videos/7.mp4");
        host.findViewById(R.id.btnPlay).performClick();
        // 2 s into the recording, Back asks whether to discard it.
        idle(2000);

        host.onBackPressed();
        android.app.AlertDialog ask = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.discard_video_profile_recording_message), ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        // The negative button keeps recording: 2 s more make the timer read 4.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(2000);
        assertEquals("still recording", "4", ((TextView) host.findViewById(R.id.tvTimer)).getText().toString());

        // Back again; this time the positive button drops the recording but keeps the screen open
        // on the server's video.
        host.onBackPressed();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertFalse(host.isFinishing());
        assertFalse(host.getModel().hasLocalVideo());
        assertEquals(context.getString(R.string.delete), menu(host));
    }

    @Test
    public void aRecordingLeftWithHomeIsNotMergedInTheBackgroundAndTheRecorderIsReadyOnReturn() throws Exception {
        ActivityController<VideoActivity> screen = Robolectric.buildActivity(VideoActivity.class, new Intent(context, VideoActivity.class)
                .putExtra("serverImagePath", "").putExtra("serverVideoPath", "")).setup();
        VideoActivity host = screen.get();
        idle(0);
        host.findViewById(R.id.btnPlay).performClick();
        idle(5000);

        // Home while recording, and past the maximum length in the background
        screen.pause().stop();
        // 40 s in the background passes the 30 s maximum; the sleep gives background threads time,
        // and idle(0) delivers what they posted.
        idle(40000);
        Thread.sleep(300);
        idle(0);
        // Back in the foreground: no merged video, the recorder shown and its timer hidden.
        screen.restart().resume();
        idle(0);

        assertFalse(host.getModel().hasLocalVideo());
        assertTrue(host.getSupportFragmentManager().findFragmentById(R.id.fragment_place) instanceof VideoRecorderFragment);
        assertEquals(View.INVISIBLE, host.findViewById(R.id.tvTimer).getVisibility());
    }

    /** The upload state of a recording in the recorder's folder, before any part reached the server. */
    static FileUploadState waitingUpload(byte[] bytes) throws Exception {
        // The same file name as VideoActivityTest uses, in the recorder's folder; mkdirs since a
        // fresh device may lack it.
        File recording = new File(VideoRecorderFragment.VIDEO_DIR, "1700000000000.mp4");
        recording.getParentFile().mkdirs();
        Files.write(recording.toPath(), bytes);
        FileUploadState left = new FileUploadState();
        left.setFilePath(recording.getPath());
        left.setFileName(recording.getName());
        left.setFileLength("" + bytes.length);
        // Ceiling division by 230400 bytes per part: 1000 bytes give (1000 + 230399) / 230400 = 1
        // part, 230400 * 2 + 1000 give 3, and 230400 * 3 + 1000 give 4.
        left.setFileTotalParts("" + (bytes.length + 230399) / 230400);
        return left;
    }

    @Test
    public void anUploadIsDiscardedFromItsRetryDialogOrFromItsProgressAndTheServerGetsNoVideo() throws Exception {
        // offline, the screen offers to retry a stopped upload; then its Cancel, then Yes, drops it and the recorder opens
        FileUploadState stopped = waitingUpload(new byte[1000]);
        stopped.setSyncState("waiting");
        VideoSyncCache.getInstance(context).saveVideoProfile(stopped);
        // The device's active network is kept so it can be restored after the screen opens
        // offline.
        ConnectivityManager network = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // A null active network makes the device look offline, so the screen offers to retry the
        // stored upload instead of starting it.
        shadowOf(network).setActiveNetworkInfo(null);
        VideoActivity offline = open("", "");
        AlertDialog retry = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.something_went_wrong_video), ((TextView) retry.findViewById(android.R.id.message)).getText().toString());
        // online with the server down, Try again fails again, and one retry dialog asks (the try's reports wait in the main thread's queue till it failed)
        shadowOf(network).setActiveNetworkInfo(online);
        // Back online but with the server stopped, so Try again fails too.
        api.server.stop();
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits at most about 10 seconds for the failed-tries count to rise above 0, then sleeps
        // and idles to deliver the try's queued reports.
        for (int i = 0; i < 1000 && VideoSyncCache.getInstance(context).getVideoProfile().getSyncTriesFailedCount() == 0; i++) {
            Thread.sleep(10);
        }
        Thread.sleep(100);
        idle(0);
        // A single dialog is showing: the failed retry replaced the dialog rather than stacking a
        // second. Its neutral button then cancels the upload, and the discard question's negative
        // button answers Yes.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle(0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertTrue(VideoSyncCache.getInstance(context).getVideoProfile().resetIfEmpty());
        // The discard deletes the stored recording too.
        assertFalse(new File(stopped.getFilePath()).exists());
        assertTrue(Screens.texts(offline).contains("Start Recording"));
        assertEquals("no dialog stays over the recorder", 0, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
        api.server = new ApiServer();
        Navigator.appFlavor = api.server.url();

        // Four parts this time (230400 * 3 + 1000 bytes), so the route's hold on the first part
        // leaves three unsent.
        FileUploadState left = waitingUpload(new byte[230400 * 3 + 1000]);
        left.setFileSyncChunkIndex("0");
        left.setSyncState("waiting");
        VideoSyncCache.getInstance(context).saveVideoProfile(left);
        // The route holds each part until the discard is answered, so the discard comes while part
        // 1 is on its way.
        CountDownLatch discarded = new CountDownLatch(1);
        List<String> sent = new CopyOnWriteArrayList<>();
        VideoHandler videos = new VideoHandler(api.server);
        api.server.route("rest_add_video_profile", request -> {
            sent.add(request.param("chunk_number"));
            discarded.await(5, TimeUnit.SECONDS);
            return videos.add(request);
        });
        VideoActivity host = open("", "");

        // The resumed upload shows a progress dialog at once.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.upload_video_title), ((TextView) progress.findViewById(android.R.id.message)).getText().toString());
        progress.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        AlertDialog discard = (AlertDialog) ShadowDialog.getLatestDialog();
        // In the discard question the negative button carries Yes.
        assertEquals(context.getString(R.string.yes), discard.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        discard.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        // Releases the held part only after the discard, which must stop any further part.
        discarded.countDown();
        ApiServerRule.await(() -> VideoSyncCache.getInstance(context).getVideoProfile().resetIfEmpty());

        // Only part 1 of 4 reached the server, and it stored no video.
        assertEquals(Arrays.asList("1_4"), sent);
        assertTrue(api.server.store.videos.isEmpty());
        idle(0);
        assertFalse(progress.isShowing());
    }

    @Test
    public void anUploadThatEndsWhileTheScreenIsInTheBackgroundLeavesNoProgressOnReturn() throws Exception {
        FileUploadState left = waitingUpload(new byte[1000]);
        left.setSyncState("waiting");
        VideoSyncCache.getInstance(context).saveVideoProfile(left);
        // The single part (1000 bytes) is held until Home is pressed, so the upload ends only in
        // the background.
        CountDownLatch home = new CountDownLatch(1);
        VideoHandler videos = new VideoHandler(api.server);
        api.server.route("rest_add_video_profile", request -> {
            home.await(5, TimeUnit.SECONDS);
            return videos.add(request);
        });
        ActivityController<VideoActivity> screen = Robolectric.buildActivity(VideoActivity.class, new Intent(context, VideoActivity.class)
                .putExtra("serverImagePath", "").putExtra("serverVideoPath", "")).setup();
        // setup() resumes the stored upload, which shows its progress dialog.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();

        // Home is pressed while the upload runs, and it ends in the background
        screen.pause().stop();
        home.countDown();
        ApiServerRule.await(() -> VideoSyncCache.getInstance(context).getVideoProfile().getSyncState().equals("finish"));
        screen.restart().resume();

        // Back in the foreground, the progress is gone and the menu offers Delete for the uploaded
        // video.
        assertFalse(progress.isShowing());
        assertEquals(context.getString(R.string.delete), menu(screen.get()));
    }

    @Test
    public void aFailedUploadAsksOnceAfterALeaveAndReturnAndItsQuestionAtTheNextOpeningOutlastsBack() throws Exception {
        // the last try of a stopped upload, and the line drops
        FileUploadState left = waitingUpload(new byte[1000]);
        left.setFileSyncChunkIndex("0");
        left.setSyncState("waiting");
        // Five failed tries are counted already, so this failing try ends the upload as "failed".
        for (int i = 0; i < 5; i++) {
            left.incrementSyncTriesFailedCount();
        }
        VideoSyncCache.getInstance(context).saveVideoProfile(left);
        // Every part fails with a dropped connection.
        api.server.route("rest_add_video_profile", request -> {
            throw new IOException("connection lost");
        });
        ActivityController<VideoActivity> screen = Robolectric.buildActivity(VideoActivity.class, new Intent(context, VideoActivity.class)
                .putExtra("serverImagePath", "").putExtra("serverVideoPath", "")).setup();
        ApiServerRule.await(() -> VideoSyncCache.getInstance(context).getVideoProfile().getSyncState().equals("failed"));
        idle(0);
        String failed = context.getString(R.string.unable_to_upload_profile_video);
        // The failure is reported by a dialog with the unable-to-upload message.
        assertEquals(failed, ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        // Home and back before OK: one failure dialog
        screen.pause().stop();
        screen.restart().resume();
        idle(0);
        // Leaving and returning must not add a second failure dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());

        // the screen opened again, the failure still stored: Back leaves its dialog, OK opens the recorder
        VideoActivity again = open("", "");
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(failed, ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        // Back does not dismiss this dialog; only OK clears the failure and opens the recorder.
        ask.onBackPressed();
        assertTrue(ask.isShowing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(VideoSyncCache.getInstance(context).getVideoProfile().resetIfEmpty());
        assertTrue(Screens.texts(again).contains("Start Recording"));
    }

    @Test
    public void anUploadLeftInProgressByAnEarlierRunIsResumedAtTheNextStart() throws Exception {
        // A chosen language lets the splash start without the chooser.
        AppSettings.getInstance(context).setLanguage("en");
        AppSettings.getInstance(context).setLanguageSelectedFirstTime(true);
        // The start's requests for user 7 find a user on the server.
        api.server.store.users.put("7", JsonParser.parseString("{\"basic\":{\"firstname\":\"Sara\",\"lastname\":\"Khan\"}}").getAsJsonObject());
        byte[] bytes = new byte[230400 * 2 + 1000];
        // A fixed seed gives repeatable, varied bytes, so the final comparison also catches parts
        // stored in the wrong order.
        new Random(14).nextBytes(bytes);
        // the earlier run's process sent two parts, and the server took them
        FileUploadState left = waitingUpload(bytes);
        left.setFileSyncChunkIndex("1");
        left.setSyncState("inProgress");
        left.setProcessId("1");
        VideoSyncCache.getInstance(context).saveVideoProfile(left);
        // The server already holds the first two parts: bytes 0 to 230399 and 230400 to 460799.
        api.server.store.videoUploads.put("7", new ArrayList<>(Arrays.asList(Arrays.copyOf(bytes, 230400), Arrays.copyOfRange(bytes, 230400, 460800))));
        List<String> sent = new CopyOnWriteArrayList<>();
        CountDownLatch opened = new CountDownLatch(1);
        VideoHandler videos = new VideoHandler(api.server);
        // Records each part, holding "3_3" until the screen below has been created.
        api.server.route("rest_add_video_profile", request -> {
            sent.add(request.param("chunk_number"));
            if (request.param("chunk_number").equals("3_3")) {
                opened.await(5, TimeUnit.SECONDS);
            }
            return videos.add(request);
        });

        // Launching the splash resumes the upload left in progress.
        Robolectric.buildActivity(SplashActivity.class, context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup();
        ApiServerRule.await(() -> sent.contains("3_3"));
        // the user opens the video screen while the last part is on its way; the upload ends before the screen is shown
        ActivityController<VideoActivity> screen = Robolectric.buildActivity(VideoActivity.class, new Intent(context, VideoActivity.class)
                .putExtra("serverImagePath", "").putExtra("serverVideoPath", "")).create();
        opened.countDown();
        // Waits at most about 10 seconds for "finish" before the screen is shown.
        for (int i = 0; i < 1000 && !VideoSyncCache.getInstance(context).getVideoProfile().getSyncState().equals("finish"); i++) {
            Thread.sleep(10);
        }
        VideoActivity host = screen.start().postCreate(null).resume().visible().get();
        ApiServerRule.await(() -> host.getModel().hasServerVideo());

        // This run sent only parts 2 and 3, never part 1.
        assertEquals(Arrays.asList("2_3", "3_3"), sent);
        // The stored parts and the resent ones assemble into exactly the seeded bytes.
        assertArrayEquals(bytes, api.server.store.videos.get("7"));
        // No progress dialog stays open after the upload ended before the screen showed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(context.getString(R.string.delete), menu(host));
    }
}
