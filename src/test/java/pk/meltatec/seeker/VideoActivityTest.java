/*
 * Tests the video profile upload, both as VideoProfileUploadTask run alone and as VideoActivity
 * resumes or discards it, against the stub server's rest_add_video_profile route. Each test wraps
 * that route around a VideoHandler to fail, drop, empty or hold chosen parts, which are named
 * "n_total" in the request's chunk_number. The upload keeps its progress in VideoSyncCache (sync
 * state, part index, file path), and the activity reads that state when it opens. The upload's
 * thread and the main looper are put in order with semaphores, sleeps and explicit looper idles,
 * so the upload's reports reach the screen at a chosen moment relative to its dialogs.
 */
package pk.meltatec.seeker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.mihnati.seeker.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import pk.meltatec.ApiServerRule;
import pk.meltatec.Screens;
import pk.meltatec.fragments.VideoRecorderFragment;
import pk.meltatec.models.FileUploadState;
import pk.meltatec.tasks.VideoProfileUploadTask;
import stubserver.VideoHandler;

/** The video profile's host, opened as the profile opens it (the server's image and video paths). */
@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    /**
     * api.server is the stub server whose routes each test replaces.
     */
    @Rule
    public ApiServerRule api = new ApiServerRule();

    /**
     * The Robolectric application, used as the Context for the preference and cache singletons.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** User 7's recording on a fresh device, long enough for three parts. */
    private File recordingOfThreeParts() throws Exception {
        // Reset first, before user 7 is stored, so the id is not wiped.
        Screens.freshDevice();
        UserPreferences.getInstance(context).setUserId("7");
        // The recording sits in the recorder's own folder; mkdirs because a fresh device may lack
        // that folder.
        File recording = new File(VideoRecorderFragment.VIDEO_DIR, "1700000000000.mp4");
        recording.getParentFile().mkdirs();
        // 230400 * 2 + 1000 = 461800 bytes, which at 230400 bytes per part makes three parts: two
        // full ones and a last of 1000 bytes.
        Files.write(recording.toPath(), new byte[230400 * 2 + 1000]);
        return recording;
    }

    @Test
    public void aStoppedUploadIsResumedAndBackHandsTheUploadedPathsToTheProfile() throws Exception {
        File recording = recordingOfThreeParts();
        VideoHandler videos = new VideoHandler(api.server);
        // Part "2_3" throws IOException, so the server accepts part 1 and the connection drops on
        // part 2.
        api.server.route("rest_add_video_profile", request -> {
            if (request.param("chunk_number").equals("2_3")) {
                throw new IOException("connection lost");
            }
            return videos.add(request);
        });
        // Run directly with no screen open; Navigator.executeStringTask starts it with the
        // recording's path.
        VideoProfileUploadTask stopped = new VideoProfileUploadTask();
        stopped.setContext(context);
        Navigator.executeStringTask(stopped, recording.getPath());
        ApiServerRule.await(() -> stopped.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals("waiting", VideoSyncCache.getInstance(context).getVideoProfile().getSyncState());
        // The stored part index after the drop, read before the screen resumes the upload.
        assertEquals("the last part that the server took", "0", VideoSyncCache.getInstance(context).getVideoProfile().getFileSyncChunkIndex());
        // The plain handler again, so the upload resumed by the screen goes through to the end.
        api.server.route("rest_add_video_profile", videos::add);

        // Only create() here; start, postCreate, resume and visible follow after the upload has
        // ended below.
        ActivityController<VideoActivity> screen = Robolectric.buildActivity(VideoActivity.class, new Intent(context, VideoActivity.class)
                .putExtra("serverImagePath", "").putExtra("serverVideoPath", "")).create();
        // the resumed upload ends before the screen is shown, and the screen is busy: its reports wait in the main thread's queue
        for (int i = 0; i < 1000 && !VideoSyncCache.getInstance(context).getVideoProfile().getSyncState().equals("finish"); i++) {
            Thread.sleep(10);
        }
        VideoActivity host = screen.start().postCreate(null).resume().visible().get();

        // True once the screen has handled the upload's queued reports.
        ApiServerRule.await(() -> host.getModel().hasServerVideo());
        host.onBackPressed();
        assertTrue("the screen closes", host.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
        // The server keeps a user's video at videoProfile/add/<user id>.mp4 under its url, here
        // user 7.
        assertEquals(api.server.url() + "videoProfile/add/7.mp4", shadowOf(host).getResultIntent().getStringExtra("serverVideoPath"));
    }

    @Test
    public void aPartAnsweredWithAnEmptyReplyIsNotTakenAsReceived() throws Exception {
        File recording = recordingOfThreeParts();
        // CopyOnWriteArrayList because the route runs on the server's thread while the test reads
        // the list on its own.
        List<String> sent = new CopyOnWriteArrayList<>();
        VideoHandler videos = new VideoHandler(api.server);
        api.server.route("rest_add_video_profile", request -> {
            sent.add(request.param("chunk_number"));
            // Part 2 gets an empty body instead of the handler's reply, and the task must stop
            // there.
            return request.param("chunk_number").equals("2_3") ? "" : videos.add(request);
        });
        VideoProfileUploadTask upload = new VideoProfileUploadTask();
        upload.setContext(context);
        Navigator.executeStringTask(upload, recording.getPath());
        ApiServerRule.await(() -> upload.getStatus() == AsyncTask.Status.FINISHED);

        assertEquals("no part after the unanswered one", Arrays.asList("1_3", "2_3"), sent);
    }

    /** The progress dialog's Cancel while part 2 is on its way, and the line drops before "Discard...?" is answered. */
    private static AlertDialog discardAskedAndTheLineDrops(Semaphore drop) throws Exception {
        // A queued thread on drop means part 2 reached the route and is blocked in tryAcquire. The
        // positive button of the progress dialog is its Cancel, and the idle lets the screen show
        // its discard question.
        ApiServerRule.await(drop::hasQueuedThreads);
        ((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Kept before the drop, so the caller answers this question and not a dialog that the
        // failure shows later.
        AlertDialog discard = (AlertDialog) ShadowDialog.getLatestDialog();
        // The permit makes the route's tryAcquire succeed, so it throws and the upload fails with
        // the question still open.
        drop.release();
        ApiServerRule.await(() -> VideoSyncCache.getInstance(RuntimeEnvironment.getApplication()).getVideoProfile().getSyncState().equals("waiting"));
        // The sleep and idle deliver the failure's reports, which the upload posts to the main
        // thread, before the question is answered.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        return discard;
    }

    @Test
    public void anAnswerToDiscardAfterTheLineDroppedActsOnTheStoppedUpload() throws Exception {
        Screens.freshDevice();
        UserPreferences.getInstance(context).setUserId("7");
        // Camera 0 exists so the recorder, which opens once the upload is discarded, finds a
        // camera.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // Three parts, so part 2 can be held while the screen asks.
        FileUploadState left = VideoProfileScreenTest.waitingUpload(new byte[230400 * 2 + 1000]);
        left.setSyncState("waiting");
        VideoSyncCache.getInstance(context).saveVideoProfile(left);
        // No permits at first: part 2 waits up to 5 seconds for the helper's release, then throws;
        // a timeout would let it through to the handler.
        Semaphore drop = new Semaphore(0);
        VideoHandler videos = new VideoHandler(api.server);
        api.server.route("rest_add_video_profile", request -> {
            if (request.param("chunk_number").equals("2_3") && drop.tryAcquire(5, TimeUnit.SECONDS)) {
                throw new IOException("connection lost");
            }
            return videos.add(request);
        });
        // setup() runs the whole lifecycle, and the screen starts on the stored waiting upload.
        VideoActivity host = Robolectric.buildActivity(VideoActivity.class, new Intent(context, VideoActivity.class)
                .putExtra("serverImagePath", "").putExtra("serverVideoPath", "")).setup().get();

        // No: the retry dialog alone, not a progress with nothing uploading
        discardAskedAndTheLineDrops(drop).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog retry = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.something_went_wrong_video), ((TextView) retry.findViewById(android.R.id.message)).getText().toString());
        // Only the retry dialog is showing; neither the progress dialog nor the discard question
        // stays open.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());

        // Try again, and the same drop; Yes discards the stopped upload and the recorder opens
        ((AlertDialog) retry).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The first drop used its permit, so the helper releases a new one for this second try.
        discardAskedAndTheLineDrops(drop).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(VideoSyncCache.getInstance(context).getVideoProfile().resetIfEmpty());
        // Discarding also deletes the recording file.
        assertFalse(new File(left.getFilePath()).exists());
        assertTrue(Screens.texts(host).contains("Start Recording"));
        assertEquals(0, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
    }
}
