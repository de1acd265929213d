/*
 * Records a video profile as one or more clips from the camera preview, then merges them into one
 * file. Start, pause/resume and stop come from the buttons, and a pausable countdown stops
 * recording once maxSeconds have passed. Each pause closes the current MediaRecorder, and each
 * resume prepares a new one with a fresh random file name, so recordedClips lists one name per
 * segment in order. stopRecording gives that list to VideoMergeTask, whose result comes back
 * through onStringPair, is written into the shared MediaPaths model and pops the fragment.
 * onResume reopens the camera and onPause/onDetach release it, with the released flag making the
 * teardown run once per resume.
 */
package pk.meltatec.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.mihnati.seeker.R;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.rey.material.widget.SnackBar;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import pk.meltatec.callbacks.Checkable;
import pk.meltatec.callbacks.Dismissable;
import pk.meltatec.callbacks.Finishable;
import pk.meltatec.callbacks.MessageDisplay;
import pk.meltatec.callbacks.ModelSupplier;
import pk.meltatec.callbacks.StringPairListener;
import pk.meltatec.models.MediaPaths;
import pk.meltatec.seeker.AppSettings;
import pk.meltatec.seeker.HostActivity;
import pk.meltatec.seeker.Navigator;
import pk.meltatec.tasks.VideoMergeTask;
import pk.meltatec.utils.CameraPreview;
import pk.meltatec.utils.CountDownTimerPausable;

public class VideoRecorderFragment extends Fragment implements Checkable, Dismissable, StringPairListener, Finishable {

    public static final String TAG = VideoRecorderFragment.class.getSimpleName();

    /**
     * Base folder on external storage, and outputPathPattern adds "/<name>.mp4" to it.
     */
    public static final String VIDEO_DIR = Environment.getExternalStorageDirectory() + "/Meltatec/VideoProfile";
    private final int defaultFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;

    /**
     * Static, so it keeps the last value set by applyDisplayOrientation across instances;
     * prepareRecorder uses it as the back-camera orientation hint.
     */
    public static int displayOrientation;
    private CountDownTimerPausable countdownTimer;
    private int elapsedSeconds, maxSeconds;
    private Vibrator vibrator;
    private MediaPaths videoProfile;
    private SnackBar snackBar;
    /**
     * noCamera means no front-facing camera was found, not that there is no camera at all;
     * released guards releaseResources so it runs only once until restoreState clears it.
     */
    private boolean noCamera, recording, startRecordingRequested, onForeground, released;

    // for recording 
    private Camera camera;
    private CameraPreview cameraPreview;
    private MediaRecorder mediaRecorder;
    /**
     * Starts at index 0 and is changed only after Camera.open succeeds in the switch handler, so a
     * failed switch leaves it pointing at the camera that last opened.
     */
    private int cameraIndex = 0;
    private String outputName, videoTitle, videoPath, outputPathPattern = VIDEO_DIR + "/%s.mp4";
    private ImageButton playButton;
    private boolean frontCamera = false;

    // views
    private View rootView;
    private ImageView switchCameraButton;
    private TextView timerText, stateText;
    private ViewGroup previewContainer;
    private ViewGroup previewHolder;
    private ViewGroup timerContainer;
    private ViewGroup pauseContainer, profileContainer;
    private ProgressWheel timerWheel, pauseWheel;
    private ImageView pauseIcon, profileImage;

    //handler for threading
    private Handler workHandler;

    /**
     * Alphabet for the 10-character clip names made by randomString: 36 symbols, giving 36^10
     * possible names.
     */
    private char[] idChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".toCharArray();

    // names of the recorded clips
    private List<String> recordedClips = new ArrayList<String>();

    /**
     * Gets the SnackBar from the host activity once and caches it; a host that does not implement
     * MessageDisplay makes this throw.
     */
    private SnackBar getSnackBar() {
        if (snackBar == null) {
            if (getActivity() instanceof MessageDisplay) {
                return snackBar = ((MessageDisplay) getActivity()).getSnackBar();
            } else {
                throw new RuntimeException("Provide ISnackBar");
            }
        }

        return snackBar;
    }

    /**
     * The return value of getSnackBar is ignored, but the call is needed because it fills the
     * cached snackBar field that the next lines use.
     */
    private void showMessage(String text) {
        getSnackBar();
        Navigator.hideKeyboard(getActivity());
        snackBar.applyStyle(R.style.SnackBarMultiLineWithoutAction);
        snackBar.text(text);
        snackBar.show(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Reused here only to set the activity title.
        onFinish();

        if (findFrontCameraId() < 0) {
            noCamera = true;
        }

        try {
            // Any failure, such as a null or non-numeric setting, falls back to a 30-second limit.
            maxSeconds = Integer.parseInt(AppSettings.getInstance(getActivity()).getVideoTimingMax());
        } catch (Exception e) {
            maxSeconds = 30;
        }

        setHasOptionsMenu(true);

        if (getArguments() != null) {
            // One-shot request, read in restoreState, to start recording shortly after the
            // fragment resumes; newInstance fills it.
            startRecordingRequested = getArguments().getBoolean("startRecording", false);
        }

        if (getActivity() instanceof ModelSupplier) {
            videoProfile = ((ModelSupplier) getActivity()).getModel();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_video_recorder, container, false);

        bindViews();

        // On a fresh create, or when the saved state says the fragment was in the foreground,
        // dismiss opens the camera now; onResume then finds the camera already open and skips its
        // own setup.
        if (savedInstanceState == null || savedInstanceState.getBoolean("isOnForeground", false)) {
            dismiss();
        }

        startIntroAnimation();

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // save the state of fragment (used in onCreateView)
        outState.putBoolean("isOnForeground", onForeground);
        super.onSaveInstanceState(outState);
    }

    /**
     * When the camera cannot be opened, the user is told and no preview view is added, so
     * cameraPreview keeps whatever value it had before.
     */
    private void setupCamera(int cameraIndex) {
        camera = openCamera(cameraIndex);

        if (camera == null) {
            showMessage(getString(R.string.unable_to_get_camera));
            return;
        }

        applyDisplayOrientation(getActivity(), this.cameraIndex, camera);
        cameraPreview = new CameraPreview(getActivity(), camera);
        previewContainer = (ViewGroup) rootView.findViewById(R.id.flPreviewContainer);
        previewContainer.addView(cameraPreview);
    }

    /**
     * Returns null when Camera.open throws, for example when another app holds the camera; callers
     * check for null.
     */
    private Camera openCamera(int index) {

        Camera camera = null;
        try {
            camera = Camera.open(index);
        } catch (Exception e) {

            Log.e(TAG, "Exception: ", e);
        }

        configureCamera(camera);

        return camera;
    }

    private void configureCamera(Camera camera) {
    }

    /**
     * Reopens the camera at the current cameraIndex if needed and points it back at the existing
     * preview surface; the switch handler uses it to recover after a failed switch.
     */
    private void restorePreviewCamera() {
        if (camera == null) {
            camera = openCamera(cameraIndex);
        }
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(cameraPreview.getHolder());
            camera.startPreview();
            applyDisplayOrientation(getActivity(), cameraIndex, camera);
        } catch (Exception e) {
            Log.e(TAG, "Exception: ", e);
        }
    }

    private void bindViews() {

        profileContainer = (ViewGroup) rootView.findViewById(R.id.ivProfileContainer);

        profileImage = (ImageView) rootView.findViewById(R.id.ivProfile);
        timerWheel = (ProgressWheel) rootView.findViewById(R.id.pwTimer);
        pauseWheel = (ProgressWheel) rootView.findViewById(R.id.pwPause);
        timerText = (TextView) rootView.findViewById(R.id.tvTimer);
        pauseIcon = (ImageView) rootView.findViewById(R.id.ivPause);
        playButton = (ImageButton) rootView.findViewById(R.id.btnPlay);
        stateText = (TextView) rootView.findViewById(R.id.tvState);

        timerContainer = (ViewGroup) rootView.findViewById(R.id.vgTimerContainer);
        pauseContainer = (ViewGroup) rootView.findViewById(R.id.vgPauseContainer);
        previewHolder = (ViewGroup) rootView.findViewById(R.id.flPreviewContainer);

        pauseIcon.setColorFilter(getResources().getColor(R.color.primary), PorterDuff.Mode.SRC_IN);
        playButton.setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_IN);

        timerWheel.setProgress(70.0F);
        timerWheel.setSpinSpeed(20.0F);
        pauseWheel.setSpinSpeed(20.0F);
        pauseWheel.setProgress(1.0F);

        stateText.setText("Start Recording");

        //hide
        pauseContainer.setVisibility(View.INVISIBLE);

        // vibrator 
        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

        //play on click
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // videoPath stays null until a merge succeeds in onStringPair.
                if (videoPath == null) {

                    showMessage("Record video to play");
                } else {

                    // The camera, preview view and recorder are released before the replacement
                    // fragment is shown.
                    releaseCamera();
                    previewContainer.removeView(cameraPreview);
                    releaseRecorder();

                    Navigator.replaceFragment((HostActivity) getActivity(), R.id.fragment_place, VideoProfileFragment.newInstance(videoPath, videoTitle), VideoProfileFragment.TAG);
                }
            }
        });

        // button on click listener to start-stop the recording
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while paused also goes to stopRecording; pauseRecording has already
                // released the recorder, so only the timer, UI and merge steps apply.
                if (!recording && !paused) {
                    startRecording();
                } else {
                    stopRecording();
                }
            }
        });

        //pause on click listener
        pauseContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!paused) {
                    pauseRecording();
                } else {
                    resumeRecording();
                }
            }
        });

        // find the camera switch button 
        switchCameraButton = (ImageView) rootView.findViewById(R.id.switchcambtn);
        switchCameraButton.setColorFilter(getResources().getColor(R.color.primary), PorterDuff.Mode.SRC_IN);

        // hide if the device has no front camera
        if (noCamera) {
            switchCameraButton.setVisibility(View.GONE);
        }

        switchCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // frontCamera starts false even though index 0 is opened first, so the first tap
                // goes to the front branch. If Camera.open throws, the camera is null, cameraIndex
                // is unchanged, and restorePreviewCamera reopens the previous camera.
                if (frontCamera) {
                    // front camera 
                    camera.setPreviewCallback(null);
                    camera.stopPreview();
                    camera.release();

                    camera = null;

                    // swap the camera id
                    try {
                        // CAMERA_FACING_BACK is used directly as the camera id here, while the
                        // front branch looks its id up with findFrontCameraId.
                        camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
                        cameraIndex = Camera.CameraInfo.CAMERA_FACING_BACK;
                        configureCamera(camera);
                        camera.setPreviewDisplay(cameraPreview.getHolder());
                        camera.startPreview();
                        applyDisplayOrientation(getActivity(), cameraIndex, camera);

                        frontCamera = false;
                    } catch (Exception ex) {
                        Log.e(TAG, "Exception: ", ex);
                        showMessage(getString(R.string.unable_to_get_camera));
                        restorePreviewCamera();
                    }
                } else {

                    // back camera 
                    camera.stopPreview();
                    camera.release();

                    camera = null;

                    // swap the camera id
                    try {
                        camera = Camera.open(findFrontCameraId());
                        cameraIndex = findFrontCameraId();
                        configureCamera(camera);
                        camera.setPreviewDisplay(cameraPreview.getHolder());
                        camera.startPreview();
                        applyDisplayOrientation(getActivity(), cameraIndex, camera);

                        frontCamera = true;
                    } catch (Exception ex) {
                        Log.e(TAG, "Exception: ", ex);
                        showMessage(getString(R.string.unable_to_get_camera));
                        restorePreviewCamera();
                    }
                }
            }
        });
    }

    /**
     * Loads the server profile image into the thumbnail and resets the containers to their idle
     * visibility; it relies on videoProfile, which onAttach sets.
     */
    private void startIntroAnimation() {
        if (getActivity() != null) {
            Navigator.displayImageWithPlaceholder(videoProfile.serverImagePath, profileImage, 200);
            profileContainer.setVisibility(View.GONE);
            pauseContainer.setVisibility(View.INVISIBLE);
        }
    }

    /*
     ** for getting front camera id 
     * return -1 if front camera not found 
     */
    int findFrontCameraId() {
        Camera.CameraInfo info = new Camera.CameraInfo();

        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Each pause closes the current clip file. On a stop that throws, the last name is removed
     * from the list so the merge skips that unfinished clip.
     */
    private void pauseRecording() {

        paused = true;
        recording = false;

        // pause the timer
        countdownTimer.pause();

        // stop the recording
        try {
            // MediaRecorder.stop throws a RuntimeException when called too soon after start. The
            // exception is swallowed and the unfinished clip is dropped from the list.
            mediaRecorder.stop();

        } catch (RuntimeException stopException) {
            recordedClips.remove(recordedClips.size() - 1);
        }
        // Releasing also re-locks the camera, so the next prepareRecorder can unlock it again for
        // a new recorder.
        releaseRecorder();

        // show the play icon
        pauseIcon.setImageResource(R.drawable.play);
    }

    /*
     * this method will resume the recording into a new clip
     */
    private void resumeRecording() {

        // take back one second from the elapsed seconds
        if (elapsedSeconds > 0) {
            // Example: paused with elapsedSeconds at 12, the timer resumes counting from 11.
            elapsedSeconds--;
        }

        paused = false;

        // show the pause icon
        pauseIcon.setImageResource(R.drawable.pause);

        // Starts a new clip: prepareRecorder creates a new name and appends it to recordedClips.
        if (!prepareRecorder()) {
            showMessage("Fail in prepareMediaRecorder()!\n - Ended -");
            getActivity().finish();
            return;
        }

        mediaRecorder.start();
        recording = true;

        // again start the countdowntimer 
        countdownTimer.start();
    }

    /**
     * True between pauseRecording and resumeRecording; it decides what the play and pause buttons
     * do.
     */
    boolean paused = false;
    // For starting recording 

    private void startRecording() {

        recording = true;
        paused = false;
        // reset the elapsed count

        elapsedSeconds = 0;

        // clear the old List
        // clear the filenames as well
        recordedClips.clear();

        // hide the switch camera button
        switchCameraButton.setVisibility(View.GONE);

        // show the timer
        timerWheel.setVisibility(View.VISIBLE);
        pauseContainer.setVisibility(View.VISIBLE);

        profileContainer.setVisibility(View.GONE);

        timerText.setVisibility(View.VISIBLE);
        timerText.setText("0");

        playButton.setImageResource(R.drawable.stop);

        //initialize count timer
        countdownTimer = new CountDownTimerPausable((maxSeconds + 1) * 1000, 1000L) {

            // counts one second per tick and stops the recording past the limit
            @Override
            public void onTick2(long millisUntilFinished) {

                if (getActivity() == null) {
                    countdownTimer.stop();
                    return;
                }

                // Example with maxSeconds = 30: ticks 1 to 30 update the display, and tick 31
                // makes elapsedSeconds 31, which takes the else branch and stops recording.
                elapsedSeconds++;

                if (elapsedSeconds <= maxSeconds) {
                    // The timer callbacks may run off the UI thread, so view changes are posted to
                    // it.
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            updateTimer();
                        }
                    });
                } else {
                    countdownTimer.stop();

                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            playButton.setImageResource(android.R.color.transparent);
                            pauseContainer.setVisibility(View.INVISIBLE);
                            playButton.setImageResource(android.R.color.transparent);
                            timerContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.timer_stop_animation));
                            vibrator.vibrate(100);
                            stopRecording();
                        }
                    });
                }
            }

            // the timer ran out, so the recording will stop
            @Override
            public void onFinish2() {

                // Covers the case where the timer ran out before onTick2 had passed maxSeconds; it
                // counts the last second and then stops recording the same way.
                if (getActivity() == null) {
                    countdownTimer.stop();
                    return;
                }

                if (elapsedSeconds <= maxSeconds) {
                    countdownTimer.stop();
                    // add one second more 
                    elapsedSeconds++;

                    Log.i(TAG, "time " + elapsedSeconds);
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            updateTimer();
                            playButton.setImageResource(android.R.color.transparent);
                            pauseContainer.setVisibility(View.INVISIBLE);
                            playButton.setImageResource(android.R.color.transparent);
                            timerContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.timer_stop_animation));
                            vibrator.vibrate(100);
                            stopRecording();
                        }
                    });
                }
            }
        };


        // prepare everything for recording 
        if (!prepareRecorder()) {
            showMessage("Fail in prepareMediaRecorder()!\n - Ended -");
            getActivity().finish();
        } else {

            mediaRecorder.start();
            countdownTimer.start();
        }
    }

    /**
     * Progress is a fraction of the limit; e.g. 15 of 30 seconds sets 0.5. It returns false, and
     * changes nothing, once elapsedSeconds is past maxSeconds.
     */
    private boolean updateTimer() {
        boolean canUse = true;

        if (elapsedSeconds <= maxSeconds) {
            timerText.setText(elapsedSeconds + "");
            timerWheel.setProgress((float) (elapsedSeconds >= 0 ? elapsedSeconds : 0) / maxSeconds);
        } else {
            canUse = false;
        }

        return canUse;
    }

    /**
     * Resets the UI to idle, closes any open clip, then shows a wait dialog that cannot be
     * cancelled and merges the clips in the background. The merge gets the clip names, the path
     * pattern and a timestamp string.
     */
    public void stopRecording() {
        // for making the first time state of the recorder 
        recording = false;
        paused = false;

        profileContainer.setVisibility(View.GONE);
        playButton.setImageResource(R.color.transparent);

        if (!noCamera) {
            switchCameraButton.setVisibility(View.VISIBLE);
        }

        pauseContainer.setVisibility(View.INVISIBLE);
        timerText.setVisibility(View.INVISIBLE);
        timerWheel.setVisibility(View.INVISIBLE);

        // countdownTimer is always set here, because stopRecording is reached only after
        // startRecording has created it.
        countdownTimer.stop();

        // stop the media recorder 
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                recordedClips.remove(recordedClips.size() - 1);
            }
            releaseRecorder();
            // The preview stays stopped during the merge; onStringPair then leaves this fragment.
            camera.stopPreview();
        }

        Dialog dialog = Navigator.showWaitDialog(getActivity(), "");
        dialog.setCancelable(false);

        new VideoMergeTask().setDelegate(this)
                .setDialog(dialog)
                .execute(recordedClips, outputPathPattern, System.currentTimeMillis() + "");
    }

    /**
     * Callback from VideoMergeTask: a null key means the merge failed; otherwise the key is the
     * merged video path and the value is stored as the local image path in the model.
     */
    @Override
    public void onStringPair(String key, String value) {

        if (key == null) {
            showMessage(getString(R.string.unable_to_merge_video));
        } else {
            videoPath = key;
            videoProfile.localImagePath = value;
            videoProfile.localVideoPath = key;

            // If a VideoProfileFragment is already in the fragment manager, it is refreshed so it
            // shows the new paths after the back press.
            Fragment fragment = getFragmentManager().findFragmentByTag(VideoProfileFragment.TAG);
            if (fragment instanceof VideoProfileFragment) {
                ((VideoProfileFragment) fragment).updateUi();
            }

            getActivity().onBackPressed();
        }
    }

    /**
     * Returns the duration in milliseconds from the file's metadata, or 0 if any step fails,
     * including missing metadata, which makes parseLong throw. The retriever is always released.
     */
    public static long getVideoDuration(String input) {

        long duration;

        // video duration in milliseconds    
        // Media metadata retriever for checking the duration 
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        try {

            retriever.setDataSource(input);
            duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {

            System.out.println("Exception= " + e);
            duration = 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                Log.e(TAG, "Exception: ", e);
            }
        }

        return duration;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host must supply the MediaPaths model, or the fragment fails as soon as it is
        // attached.
        if (!(activity instanceof ModelSupplier)) {
            throw new RuntimeException("please implement IVideoProfile");
        }

        videoProfile = ((ModelSupplier) activity).getModel();
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onFinish() {
        if (getActivity() != null) {
            getActivity().setTitle(getString(R.string.record_video_profile));
        }
    }

    /**
     * The flag travels in the arguments Bundle so it survives re-creation and is read back in
     * onCreate.
     */
    public static VideoRecorderFragment newInstance(boolean startRecording) {
        Bundle ii = new Bundle();
        ii.putBoolean("startRecording", startRecording);
        VideoRecorderFragment frag = new VideoRecorderFragment();
        frag.setArguments(ii);
        return frag;
    }

    @Override
    public void dismiss() {

        // Marks the fragment as in the foreground; onSaveInstanceState stores this flag and
        // onCreateView reads it back.
        onForeground = true;
        setupCamera(cameraIndex);
    }

    @Override
    public void onResume() {
        super.onResume();

        restoreState();
    }

    /**
     * Runs on every resume. It always starts a new work thread; when the camera was released, it
     * reopens it and resets the timer, buttons and clip list to the idle state, because onPause
     * has ended any recording.
     */
    private void restoreState() {

        startWorkThread();

        if (camera == null) {
            setupCamera(cameraIndex);

            if (countdownTimer != null) {
                countdownTimer.stop();
                countdownTimer = null;
            }

            if (!noCamera) {
                switchCameraButton.setVisibility(View.VISIBLE);
            }

            recording = false;
            paused = false;

            timerWheel.setVisibility(View.INVISIBLE);
            pauseContainer.setVisibility(View.INVISIBLE);
            profileContainer.setVisibility(View.GONE);

            elapsedSeconds = 0;

            timerText.setText("0");
            timerText.setVisibility(View.INVISIBLE);
            playButton.setImageResource(android.R.color.transparent);

            recordedClips.clear();
        }

        if (startRecordingRequested) {
            startRecordingRequested = false;
            // The 200 ms delay lets the new preview start before recording begins; the flag is
            // cleared first so this happens only once.
            timerText.postDelayed(new Runnable() {
                @Override
                public void run() {

                    startRecording();
                }
            }, 200);
        }

        // Lets the next onPause or onDetach release resources again.
        released = false;
    }

    @Override
    public void onPause() {
        super.onPause();

        releaseResources();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        releaseResources();
    }

    /**
     * While recording, this returns false and asks the user. "Yes" releases everything and sets
     * recording to false before the back press, so a later call skips the dialog. When not
     * recording, it releases resources and returns true.
     */
    @Override
    public boolean isChecked() {
        if (recording) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.discard))
                    .setMessage(getString(R.string.discard_video_profile_recording_message))
                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            releaseResources();

                            dialog.dismiss();

                            recording = false;
                            getActivity().onBackPressed();
                        }
                    })
                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create().show();

            return false;
        }

        releaseResources();

        return true;
    }

    /**
     * Order matters: the recorder is released before the camera because releaseRecorder calls
     * camera.lock, and the preview view is detached so setupCamera can add a new one later.
     */
    private void releaseResources() {

        if (!released) {
            released = true;
            stopWorkThread();

            if (countdownTimer != null) {
                countdownTimer.stop();
            }

            releaseRecorder();

            if (cameraPreview != null && cameraPreview.getParent() != null) {
                ((ViewGroup) cameraPreview.getParent()).removeView(cameraPreview);
            }

            releaseCamera();
        }
    }

    /**
     * reset and release free the recorder, and lock takes the camera back after the unlock in
     * prepareRecorder.
     */
    private void releaseRecorder() {

        if (mediaRecorder != null) {
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
            camera.lock();
        }
    }

    private void releaseCamera() {

        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /**
     * Each character is picked on its own from the array with SecureRandom, so repeats are
     * possible; a count of 0 gives an empty string.
     */
    public static String randomString(char[] array, int count) {

        Random rng = new SecureRandom();

        char[] result = new char[count];

        for (int x = 0; x < result.length; x++) {
            // picks a random index out of character set > random character
            char randomChar = array[rng.nextInt(array.length)];
            result[x] = randomChar;
        }

        return new String(result);
    }

    /**
     * Creates the clip file and its folder, adds its name to recordedClips, then sets up a
     * recorder on the preview. Errors while creating the file are ignored. It returns false, after
     * releasing the recorder, if prepare fails.
     */
    private boolean prepareRecorder() {

        boolean prepared = true;

        // first need to generate random number so that we will get unique
        // file names
        outputName = randomString(idChars, 10);

        try {
            // create the folder, if not exists
            if (!new File(String.format(outputPathPattern, outputName))
                    .getParentFile().exists()) {
                new File(String.format(outputPathPattern, outputName))
                        .getParentFile().mkdirs();
            }

            // create the new file if not exists
            if (!new File(String.format(outputPathPattern, outputName))
                    .exists()) {
                new File(String.format(outputPathPattern, outputName))
                        .createNewFile();
            }
        } catch (IOException e) {
        }

        // putting recorded name in arraylist so that we can merge these
        // files later on
        recordedClips.add(outputName);

        mediaRecorder = new MediaRecorder();
        // The camera must be unlocked before MediaRecorder.setCamera so the recorder can use it;
        // releaseRecorder locks it again.
        camera.unlock();
        mediaRecorder.setCamera(camera);
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

        // pick the first supported quality
        if (CamcorderProfile
                .hasProfile(CamcorderProfile.QUALITY_480P)) {
            mediaRecorder.setProfile(CamcorderProfile
                    .get(CamcorderProfile.QUALITY_480P));
        } else if (CamcorderProfile
                .hasProfile(CamcorderProfile.QUALITY_CIF)) {
            mediaRecorder.setProfile(CamcorderProfile
                    .get(CamcorderProfile.QUALITY_CIF));
        } else if (CamcorderProfile
                .hasProfile(CamcorderProfile.QUALITY_QVGA)) {
            mediaRecorder.setProfile(CamcorderProfile
                    .get(CamcorderProfile.QUALITY_QVGA));
        } else if (CamcorderProfile
                .hasProfile(CamcorderProfile.QUALITY_720P)) {
            mediaRecorder.setProfile(CamcorderProfile
                    .get(CamcorderProfile.QUALITY_720P));
        } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_HIGH)) {
            mediaRecorder.setProfile(CamcorderProfile
                    .get(CamcorderProfile.QUALITY_HIGH));
        }

        mediaRecorder
                .setOutputFile(String.format(outputPathPattern, outputName));
        // This 120-second recorder cap is separate from maxSeconds; the listener only logs the
        // info codes.
        mediaRecorder.setMaxDuration(120000); // Set max duration 120 sec.
        mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {

            @Override
            public void onInfo(MediaRecorder mr, int what, int extra) {
                Log.i("Recorder Time", what + "");
            }
        });
        // show the camera preview while recording
        mediaRecorder.setPreviewDisplay(cameraPreview.getHolder().getSurface());

        if (frontCamera) {
            // The front camera always gets a fixed 270-degree hint, and other cameras get the
            // value applyDisplayOrientation worked out.
            mediaRecorder.setOrientationHint(270);
        } else {
            mediaRecorder.setOrientationHint(displayOrientation);
        }

        try {
            mediaRecorder.prepare();
        } catch (IllegalStateException e) {
            releaseRecorder();
            prepared = false;
        } catch (IOException e) {
            releaseRecorder();
            prepared = false;
        }

        return prepared;
    }

    /**
     * Combines the screen rotation with the sensor orientation and stores the result in
     * displayOrientation. Example, front camera with orientation 270 at rotation 0: (270+0)%360 =
     * 270, mirrored to (360-270)%360 = 90. Example, back camera with orientation 90 at rotation
     * 90: (90-90+360)%360 = 0.
     */
    public void applyDisplayOrientation(Activity activity, int cameraId, Camera camera) {

        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);

        int degrees = 0;

        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            degrees = (cameraInfo.orientation + degrees) % 360;
            degrees = (360 - degrees) % 360;
        } else {
            degrees = (cameraInfo.orientation - degrees + 360) % 360;
        }

        displayOrientation = degrees;

        camera.setDisplayOrientation(degrees);
    }

    /**
     * The handler on this thread handles only messages with arg1 == 1, which quit its looper and
     * so end the thread.
     */
    private void startWorkThread() {

        HandlerThread thread = new HandlerThread("OffLoadWorkHandler", Process.THREAD_PRIORITY_DISPLAY);
        thread.start();

        workHandler = new Handler(thread.getLooper()) {

            @Override
            public void handleMessage(Message msg) {

                switch (msg.arg1) {


                    case 1:
                        Looper.myLooper().quit();
                        break;
                }
            }
        };
    }

    /**
     * Sends the quit message; if no thread was ever started, nothing is sent.
     */
    private void stopWorkThread() {

        Message msg = new Message();
        msg.arg1 = 1;
        if (workHandler != null) {
            workHandler.sendMessage(msg);
        }
    }
}
