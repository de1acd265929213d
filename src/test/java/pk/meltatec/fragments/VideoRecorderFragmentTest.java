package pk.meltatec.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Bundle;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mihnati.seeker.R;
import com.rey.material.widget.SnackBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.time.Duration;

import pk.meltatec.ApiServerRule;
import pk.meltatec.callbacks.MessageDisplay;
import pk.meltatec.callbacks.ModelSupplier;
import pk.meltatec.models.MediaPaths;
import pk.meltatec.seeker.AppSettings;
import pk.meltatec.seeker.HostActivity;

/** The video profile's recorder, on Robolectric's camera and media recorder. */
@RunWith(RobolectricTestRunner.class)
public class VideoRecorderFragmentTest {

    /** A host as the video screen is to the recorder: it holds the media paths and a snack bar. */
    public static class Host extends HostActivity implements ModelSupplier, MessageDisplay {
        final MediaPaths paths = new MediaPaths();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout place = new FrameLayout(this);
            place.setId(R.id.fragment_place);
            setContentView(place);
        }

        @Override
        public MediaPaths getModel() {
            return paths;
        }

        @Override
        public void showMessage(String message) {
        }

        @Override
        public SnackBar getSnackBar() {
            return new SnackBar(this);
        }
    }

    @Test
    public void thePausableCountdownStopsTheRecordingAtTheMaximumLength() {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        Host host = Robolectric.setupActivity(Host.class);
        AppSettings.getInstance(host).setVideoTimingMax("3");
        host.getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_place, VideoRecorderFragment.newInstance(true), VideoRecorderFragment.TAG).commitNow();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals("3", ((TextView) host.findViewById(R.id.tvTimer)).getText().toString());
        assertNull("still recording", host.paths.localVideoPath);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        ApiServerRule.await(() -> host.paths.localVideoPath != null);
        assertTrue(new File(host.paths.localVideoPath).exists());
    }
}
