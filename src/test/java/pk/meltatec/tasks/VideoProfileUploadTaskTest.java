package pk.meltatec.tasks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.os.AsyncTask;

import com.mihnati.seeker.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import pk.meltatec.ApiServerRule;
import pk.meltatec.fragments.VideoRecorderFragment;
import pk.meltatec.models.FileUploadState;
import pk.meltatec.seeker.Navigator;
import pk.meltatec.seeker.UserPreferences;
import pk.meltatec.seeker.VideoSyncCache;
import stubserver.VideoHandler;

/** The recorded video profile's upload in parts to the web API, and its resumption. */
@RunWith(RobolectricTestRunner.class)
public class VideoProfileUploadTaskTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    private final Context context = RuntimeEnvironment.getApplication();
    private File recording;
    private byte[] bytes;

    /** A recording in the recorder's folder, of three and a half parts (a part is 230,400 bytes). */
    @Before
    public void record() throws IOException {
        UserPreferences.getInstance(context).setUserId("7");
        VideoSyncCache.getInstance(context).saveVideoProfile(null);
        bytes = new byte[230400 * 3 + 115200];
        new Random(8).nextBytes(bytes);
        recording = new File(VideoRecorderFragment.VIDEO_DIR, "1700000000000.mp4");
        recording.getParentFile().mkdirs();
        Files.write(recording.toPath(), bytes);
    }

    private FileUploadState upload() {
        VideoProfileUploadTask task = new VideoProfileUploadTask();
        task.setContext(context);
        Navigator.executeStringTask(task, recording.getPath());
        ApiServerRule.await(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        return VideoSyncCache.getInstance(context).getVideoProfile();
    }

    @Test
    public void uploadsTheRecordingInPartsAndTheServerHoldsTheSameBytes() {
        FileUploadState state = upload();

        assertArrayEquals(bytes, api.server.store.videos.get("7"));
        assertEquals("finish", state.getSyncState());
        assertEquals(api.server.url() + "videoProfile/add/7.mp4", state.getServerFilePath());
        assertEquals("", state.getServerImagePath());
        assertEquals(context.getString(R.string.video_profile_uploaded), ShadowToast.getTextOfLatestToast());
        assertFalse("the recorder's folder is removed", new File(VideoRecorderFragment.VIDEO_DIR).exists());
    }

    @Test
    public void anUploadStoppedAfterTwoPartsResumesFromTheLastAcceptedPart() {
        VideoHandler videos = new VideoHandler(api.server);
        api.server.route("rest_add_video_profile", request -> {
            if (request.param("chunk_number").equals("3_4")) {
                throw new IOException("connection lost");
            }
            return videos.add(request);
        });
        FileUploadState stopped = upload();
        assertEquals("waiting", stopped.getSyncState());
        assertEquals("1", stopped.getFileSyncChunkIndex());

        List<String> sent = new CopyOnWriteArrayList<>();
        api.server.route("rest_add_video_profile", request -> {
            sent.add(request.param("chunk_number"));
            return videos.add(request);
        });
        FileUploadState resumed = upload();

        assertEquals(Arrays.asList("2_4", "3_4", "4_4"), sent);
        assertEquals("finish", resumed.getSyncState());
        assertArrayEquals(bytes, api.server.store.videos.get("7"));
    }
}
