/*
 * Runs a continuous QR scanner and turns each decoded code into navigation: "JobId=n" opens a job
 * detail or a complete-profile prompt, "CheckIn=n" opens an event detail, "DropCV" codes are
 * ignored, and any other valid URL opens either a company detail or an outside viewer. The camera
 * parts exist only after camera permission is granted. pauseScanning and setCallbackEnabled switch
 * the camera and the isCallbackEnabled gate together. Detail fragments stacked over the scanner
 * keep it paused until the back stack is empty again. applyForJob posts a job application, and its
 * reply handlers bring the scanner view back through showState.
 */
package pk.meltatec.seeker;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.mihnati.seeker.R;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.SnackBar;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import pk.meltatec.callbacks.Checkable;
import pk.meltatec.callbacks.Finishable;
import pk.meltatec.callbacks.MessageDisplay;
import pk.meltatec.fragments.CompanyDetailFragment;
import pk.meltatec.fragments.EventDetailFragment;
import pk.meltatec.fragments.MatchJobFragment;
import pk.meltatec.models.ShowEventsModel.Event;
import pk.meltatec.models.jobs2.JobItem;
import pk.meltatec.models.statusresponse.StatusResponse;
import pk.meltatec.utils.CancelDismissListener;

/**
 * Also receives the job application reply through ResponseListener and shows messages in its own
 * snackbar through MessageDisplay.
 */
public class QrActivityNew extends HostActivity implements MessageDisplay, ResponseListener
{
    private static final String TAG = QrActivityNew.class.getSimpleName();

    private View                        errorView;
    private ViewGroup                   container;
    private ImageView                   logoImage;
    private ImageView                   noDataImage;
    private TextView                    noDataText1;
    private TextView                    noDataText2;
    private Button                      retryButton;
    private SnackBar                    snackBar;

    private Handler                     handler;
    /**
     * 300 dp converted to pixels for this screen; for example, at a display density of 2.0 it is
     * 600.
     */
    private int                         scanSize;
    /**
     * Creation bundle kept so initViews can use it again when permission is granted later; because
     * onCreate finishes any restored instance, it is null whenever it is read.
     */
    private Bundle                      savedState;
    /**
     * Job id of the latest applyForJob call, which the retry button sends again after a network
     * error.
     */
    private String                      pendingJobId;
    /**
     * True between onPause and onResume; the reply handlers check it so they do not restart the
     * camera while the activity is in the background.
     */
    private boolean                     isPaused;
    /**
     * Gate read by barcodeResult; codes decoded while it is false are only logged.
     */
    private boolean                     isCallbackEnabled;
    /**
     * Every camera call is guarded by this flag because barcodeView and captureManager are created
     * only in initViews, which runs only once permission is held.
     */
    private boolean                     hasCameraPermission;
    private CaptureManager              captureManager;
    private CompoundBarcodeView         barcodeView;
    private boolean isActive = false;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // A recreated instance is closed at once instead of restoring the scanner, and super gets
        // null so no saved fragments are brought back.
        if (savedInstanceState != null) {
            super.onCreate(null);
            Navigator.hideKeyboard(this);
            finish();
            return;
        } else super.onCreate(savedInstanceState);

        savedState = savedInstanceState;

        setContentView(R.layout.camera_scan);

        scanSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);
        enableBackArrow();
        setTitle(getString(R.string.scan_qr));

        // Returns true when the camera permission is already held; otherwise it asks with request
        // code 11, and the reply arrives in onRequestPermissionsResult. The listener shows a
        // denial toast and closes the activity.
        if (Navigator.checkAndRequestPermissionsWithListener(getBaseActivity(), new String[]{Manifest.permission.CAMERA}, 11, new String[]{getString(R.string.grant_permission_camera)}, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Toast.makeText(getBaseActivity(), getString(R.string.permission_denied_camera), Toast.LENGTH_LONG).show();
                    finish();
                }
            })) {
            hasCameraPermission = true;
        } else hasCameraPermission = false;

        // Without permission the views stay unbound here and are set up later from
        // onRequestPermissionsResult.
        if(hasCameraPermission) {
            handler = new Handler();

            initViews(savedInstanceState);

            showState(1);
        }
    }

    /**
     * Binds the views and starts continuous decoding into barcodeCallback. It must run before any
     * scanning method, since those use barcodeView and captureManager; captureManager takes its
     * settings from the launch intent.
     */
    private void initViews(Bundle savedInstanceState)
    {
        snackBar = (SnackBar) findViewById(R.id.main_sn);
        container = (ViewGroup) findViewById(R.id.container);
        logoImage = (ImageView) this.findViewById(R.id.img_logo);

        barcodeView = (CompoundBarcodeView) findViewById(R.id.zxing_barcode_scanner);

        captureManager = new CaptureManager(this, barcodeView);
        captureManager.initializeFromIntent(getIntent(), savedInstanceState);
        barcodeView.decodeContinuous(barcodeCallback);

        // showState toggles the first child of the error container, not the container itself.
        errorView = ((ViewGroup) this.findViewById(R.id.error_view)).getChildAt(0);

        noDataImage = (ImageView) this.findViewById(R.id.noDataFound_Image);
        noDataText1 = (TextView) this.findViewById(R.id.noDataFound_Text1);
        noDataText2 = (TextView) this.findViewById(R.id.noDataFound_Text2);
        retryButton = (Button) this.findViewById(R.id.retry);
    }

    @Override
    public SnackBar getSnackBar()
    {
        return (this.snackBar);
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
        if(hasCameraPermission) {
            pauseScanning();
        }
    }

    @Override
    public void onBackPressed()
    {
        // With two or more entries, the top fragment is popped, and the fragment below it is told
        // through Finishable that it is on top again. Each entry's back-stack name is used as its
        // fragment tag. The scanner stays paused.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            Fragment currentFragment =
                    getSupportFragmentManager().findFragmentByTag(getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName());
            if (currentFragment != null) {
                if (currentFragment instanceof Checkable) {
                    ((Checkable) currentFragment).isChecked();
                }
                Fragment f =
                        getSupportFragmentManager().findFragmentByTag(getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 2).getName());
                if (f instanceof Finishable) {
                    ((Finishable) f).onFinish();
                } else {
                    Log.w(MainMenuActivity.class.getSimpleName(), "Title not set: " + f);
                }

                getSupportFragmentManager().popBackStack();
            }
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            setTitle(getString(R.string.scan_qr));
            getSupportFragmentManager().popBackStack();
            setCallbackEnabled(true);
        } else {
            pauseScanning();
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        isPaused = false;
        // Scanning resumes only when no detail fragment covers the scanner.
        if(hasCameraPermission && getSupportFragmentManager().getBackStackEntryCount() <= 0) {
            setCallbackEnabled(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // captureManager is still null when permission was never granted.
        if(hasCameraPermission && captureManager != null) {
            captureManager.onDestroy();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(hasCameraPermission) {
            captureManager.onSaveInstanceState(outState);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The barcode view gets each key first; the activity handles the key only when the barcode
        // view does not consume it.
        return hasCameraPermission ? barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event) : super.onKeyDown(keyCode,event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Matches the request code used in onCreate.
            case 11:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    hasCameraPermission = true;

                    // The views are bound now because onCreate skipped them without permission.
                    initViews(savedState);

                    showState(1);

                    setCallbackEnabled(false);
                } else {
                    Toast.makeText(getBaseActivity(),
                            getString(R.string.permission_denied_camera),
                            Toast.LENGTH_LONG)
                            .show();
                    finish();
                }
                break;
            case 250:
                // The calendar permission asked by the event detail shown over the scanner.
                Fragment shown = getSupportFragmentManager().findFragmentById(R.id.fragment_place);
                // Forwarded only when the fragment in fragment_place is an EventDetailFragment;
                // otherwise the result is dropped.
                if (shown instanceof EventDetailFragment) shown.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Opens the barcodeResult gate and resumes the camera preview and the capture manager. The
     * enabled argument is not read, so every call resumes scanning.
     */
    private void setCallbackEnabled(boolean enabled)
    {
        if(hasCameraPermission) {
            isCallbackEnabled = true;
            barcodeView.resume();
            captureManager.onResume();
        }
    }

    /**
     * Closing the gate first means barcodeResult ignores any result that arrives after this call.
     */
    private void pauseScanning()
    {
        if(hasCameraPermission) {
            isCallbackEnabled = false;
            barcodeView.pause();
            captureManager.onPause();
        }
    }

    @Override
    public void showMessage(String message)
    {
        Navigator.hideKeyboard(this);

        this.snackBar.applyStyle(R.style.SnackBarMultiLineWithoutAction);
        this.snackBar.text(message);
        this.snackBar.show(getBaseActivity());
    }

    /**
     * Shows a dialog that cannot be cancelled. Its only action stores the job id in
     * UserPreferences and starts ProfileActivity with a flag asking it to show the completion
     * instructions.
     */
    private void showCompleteProfileDialog(final String jobId)
    {
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
            @Override
            public void onPositiveActionClicked(DialogFragment dialog) {
                super.onPositiveActionClicked(dialog);

                dialog.dismiss();

                Intent myIntent = new Intent(getBaseActivity(),
                        ProfileActivity.class);
                // NEW_TASK together with CLEAR_TASK clears this activity and the rest of its task,
                // so back from the profile does not return to the scanner.
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                UserPreferences preferences = UserPreferences.getInstance(getBaseActivity());
                preferences.setAppliedForCompleteProfile(jobId);

                myIntent.putExtra("show_complete_profile_instruction", true);

                startActivity(myIntent);
            }
        };

        builder.message(getString(R.string.complete_your_profile_message))
                .title(getString(R.string.complete_your_profile_title))
                .positiveAction(getString(R.string.complete_profile));

        DialogFragment dialogFragment = DialogFragment.newInstance(builder);
        dialogFragment.setCancelable(false);
        dialogFragment.show(((QrActivityNew) getBaseActivity()).getSupportFragmentManager(), null);
    }

    private BarcodeCallback barcodeCallback = new BarcodeCallback() {
        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {

        }

        @Override
        public void barcodeResult(BarcodeResult result) {
            if(!isCallbackEnabled) {
                Log.d(TAG, "barcodeResult: isCallbackInvoicationEnabled false");
            } else {
                // Codes have the form key=id; for example, "JobId=42" gives type "JobId" and 42
                // for both ids. Text without "=" keeps the whole text as type and throws on index
                // 1, and a non-numeric id throws in parseInt, so both ids stay -1.
                int jobId = -1;
                int checkinId = -1;
                String type = "";
                String bar = result.getText();
                if (bar != null) {
                    try {
                        type = bar.split("=")[0];
                        jobId = Integer.parseInt(bar.split("=")[1]);
                        checkinId = Integer.parseInt(bar.split("=")[1]);
                    } catch (Exception e) {
                        // not a "key=id" code
                    }
                }

                Log.d(TAG, "barcode: " + bar);

                // Each accepted code pauses scanning first, so the same code is not handled again
                // while its detail is shown.
                if (type.equals("JobId") && jobId > -1) {
                    pauseScanning();

                    // With an incomplete profile, the job detail is not opened and the user is
                    // sent to complete the profile instead.
                    if (Navigator.isProfileComplete()) {
                        // The code supplies only the job id, so the item's title is set to the
                        // fixed text "Job".
                        JobItem jobItem = new JobItem();
                        jobItem.setJid("" + jobId);
                        jobItem.setTitle("Job");
                        Navigator.replaceFragment(QrActivityNew.this, R.id.fragment_place, MatchJobFragment.newInstance(jobItem, "", "", true, true), "JobDetail");
                    } else {
                        showCompleteProfileDialog("" + jobId);
                    }
                } else if (type.equals("CheckIn") && checkinId > -1) {
                    pauseScanning();

                    Event event = new Event("" + checkinId);
                    Navigator.replaceFragment(QrActivityNew.this, R.id.fragment_place, EventDetailFragment.newInstance(event, true), "EventDetail");
                } else {
                    // DropCV codes produce no message and no navigation, and scanning goes on.
                    if (!type.equals("DropCV")) {
                        if (!URLUtil.isValidUrl(bar)) {
                            showMessage(getString(R.string.not_valid_job_qr_code));
                        } else {
                            // A company link needs more than four parts split on "/" and a numeric
                            // part after its last "-". For example, a URL whose path ends in
                            // "acme/x-123" passes "123" as the id and "acme" (the second-to-last
                            // "/" part) to the company detail.
                            String[] tempList1 = bar.split("/");
                            String[] tempList2 = bar.split("-");

                            if (tempList1.length > 4 && tempList2.length > 1) {
                                try {
                                    Long.parseLong(tempList2[tempList2.length - 1]);

                                    pauseScanning();

                                    Navigator.replaceFragment(QrActivityNew.this, R.id.fragment_place, CompanyDetailFragment.newInstance(tempList2[tempList2.length - 1], tempList1[tempList1.length - 2], true), "EventDetail");

                                    // Returning here skips the generic viewer below.
                                    return;
                                } catch (Exception e) {
                                    //Not a company link
                                }
                            }

                            // Other valid URLs are handed to an outside ACTION_VIEW handler;
                            // scanning is paused because this activity loses the foreground.
                            pauseScanning();

                            final Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(bar));
                            startActivity(intent);

                        }
                    }
                }
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            // Pauses the camera, then takes the same back-stack path as the back key.
            case android.R.id.home:
                Log.i(TAG, "QRActivity option item home");
                if (hasCameraPermission) {
                    pauseScanning();
                }
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns the index of the first back-facing camera, or -1 when there is none, including when
     * the device reports zero cameras.
     */
    public static int findBackCameraId() {
        int cameraId = -1;
        // Search for the back facing camera
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                break;
            }
        }
        return cameraId;
    }

    /**
     * State 0 hides everything while a request runs, 1 shows the scanner, and 2 shows the
     * network-error layout with a retry button; any other value changes nothing.
     */
    private void showState(int state)
    {
        switch(state) {
            case 0:
                logoImage.setVisibility(View.INVISIBLE);
                container.setVisibility(View.INVISIBLE);
                errorView.setVisibility(View.INVISIBLE);
                break;
            case 1:
                logoImage.setVisibility(View.VISIBLE);
                container.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.INVISIBLE);
                break;
            case 2:
                logoImage.setVisibility(View.INVISIBLE);
                container.setVisibility(View.INVISIBLE);
                errorView.setVisibility(View.VISIBLE);

                noDataImage.setImageResource(R.drawable.network_error_icon);
                noDataText1.setText(getString(R.string.network_error_heading));
                noDataText2.setText(getString(R.string.network_error_text));
                retryButton.setText(getString(R.string.no_internet_retry_button));
                retryButton.setVisibility(View.VISIBLE);

                retryButton.setOnClickListener(retryClickListener);
                break;
        }
    }

    /**
     * Sends the stored job id again.
     */
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            applyForJob(pendingJobId);
        }
    };

    /**
     * The id is stored for retry and the screen is blanked until a reply or an error restores it.
     * The credentials go both as query parameters and in the JSON body.
     */
    private void applyForJob(String jobId) {
        pendingJobId = jobId;
        showState(0);
        if (Navigator.isNetworkAvailable(getBaseActivity())) {
            Dialog progress = Navigator.showWaitDialog(getBaseActivity(), "");
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            JSONObject jsonObject = new JSONObject();

            params.add(new BasicNameValuePair("appKey", Navigator.appKey));
            params.add(new BasicNameValuePair("appId", Navigator.appId));
            params.add(new BasicNameValuePair("lang", Navigator.getLanguageCode()));

        /*Rest endpoint*/
            String restMethod = getResources().getString(R.string.rest_applyJob);

            try {
                jsonObject.put("appKey", Navigator.appKey);
                jsonObject.put("appId", Navigator.appId);
                jsonObject.put("lang", Navigator.getLanguageCode());
                jsonObject.put("user_id", UserPreferences.getInstance(getBaseActivity()).getUserId());
                jsonObject.put("job_id", jobId);

                Navigator.HttpRequestData data = new Navigator.HttpRequestData();
                data.endpoint = "POST";
                data.method = restMethod;
                data.params = params;
                data.body = jsonObject;

                // Navigator.currentRequestUrl is shared state that records the endpoint of the
                // latest request.
                Navigator.currentRequestUrl = restMethod;
                /* Request*/
                ApiRequestTask requestTask = new ApiRequestTask();
                requestTask.setDialog(progress);
                // When the wait dialog closes, the scanner comes back unless the activity is
                // paused.
                requestTask.setDialogListener(new CancelDismissListener() {
                    @Override
                    public void onDialogClosed(DialogInterface dialogInterface, int i) {
                        if(!isPaused) {
                            showState(1);
                            setCallbackEnabled(true);
                        }
                    }
                });
                // The reply arrives in onSuccess or onError2, with requestName passed as the name
                // used to recognise it.
                requestTask.setListener(this);
                requestTask.requestName = restMethod;
                Navigator.executeRequestTask(requestTask, data);
            } catch (Exception e) {
                /*Error*/
                showState(2);
            }
        } else {
            /*Error*/
            showState(2);
        }
    }

    @Override
    public void onSuccess(String result, String name, String tag) {
        // Only replies to the apply request are parsed; all replies then restore the scanner
        // below.
        if (name.equalsIgnoreCase(getResources().getString(R.string.rest_applyJob))) {
            Gson g = new Gson();
            StatusResponse statusResponse = g.fromJson(result, StatusResponse.class);
            // A reply with code "11" has its message shown; other codes show nothing.
            if (statusResponse.getCode().equalsIgnoreCase("11")) {
                showMessage(statusResponse.getMessage());
            }
        }

        // The scanner view comes back in every case, but the camera restarts only when the
        // activity is in the foreground.
        showState(1);
        if(!isPaused) {
            setCallbackEnabled(true);
        }
    }

    @Override
    public void onError2(String method, String json, String order, String error, int code) {
        /*No internet*/
        if (code == 0 && error.equals(Navigator.appContext.getString(R.string.server_unreachable))) {
            showState(2);
        } else {
            showMessage(error);
            showState(1);
            setCallbackEnabled(true);
        }
    }
}
