/*
 * Shows one job posting and lets the user apply, save or unsave it, give feedback on it or ask for
 * a call, in one of two modes chosen by the arguments. A page fragment made by newInstanceForPage
 * gets its posting in onStart from the host's MatchedJobProvider. A detail fragment made by
 * newInstance carries getJobDetail and a JobItem, and onCreateView starts fetchJobDetails, whose
 * reply onSuccess turns into matchedJob. Each request is an ApiRequestTask with this fragment as
 * listener, and onSuccess and onError2 route the replies by the endpoint name stored as
 * requestName. Views are bound from matchedJob, while job supplies the id and job fair id that
 * requests send.
 */
package pk.meltatec.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GestureDetectorCompat;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.google.gson.Gson;
import com.mihnati.seeker.R;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.ProgressView;
import com.rey.material.widget.SnackBar;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import pk.meltatec.adapters2.JobRequirementAdapter;
import pk.meltatec.adapters2.MatchJobAdapter;
import pk.meltatec.animation.AnimationLoader;
import pk.meltatec.animation.ChainedAnimationSet;
import pk.meltatec.callbacks.Checkable;
import pk.meltatec.callbacks.ControllerHolder;
import pk.meltatec.callbacks.Finishable;
import pk.meltatec.callbacks.MessageDisplay;
import pk.meltatec.callbacks.PlaybackControls;
import pk.meltatec.models.lookup.LookupResponse;
import pk.meltatec.models.jobs2.JobItem;
import pk.meltatec.models.jobs3.JobPosting;
import pk.meltatec.models.response.ServerMessage;
import pk.meltatec.models.statusresponse.StatusResponse;
import pk.meltatec.seeker.HostActivity;
import pk.meltatec.seeker.JobsActivity;
import pk.meltatec.seeker.LoginActivityMain;
import pk.meltatec.seeker.MainLandingActivity;
import pk.meltatec.seeker.MainMenuActivity;
import pk.meltatec.seeker.MatchJobFeedbackActivity;
import pk.meltatec.seeker.Navigator;
import pk.meltatec.seeker.ApiRequestTask;
import pk.meltatec.seeker.ResponseListener;
import pk.meltatec.seeker.UserPreferences;

/**
 * As Checkable it answers true to isChecked, as Finishable its onFinish sets the activity title,
 * and as ResponseListener it receives the replies to every request it starts. The host must be a
 * HostActivity, because onCreate casts to it, and must implement MessageDisplay, because bindViews
 * throws otherwise.
 */
public class MatchJobFragment extends Fragment implements Checkable, Finishable, ResponseListener {

    /**
     * Pixel width for the skill chips: the display width minus twice the 16dp padding dimension,
     * computed in onCreateView and passed to layoutViewsInRows.
     */
    private int contentWidth;
    /**
     * Pixels per dp, used to scale the -10dp margins that adjustRtlLayout gives the verification
     * badge.
     */
    private float density;
    /**
     * Hidden in detail mode by bindViews, faded to alpha 0 by loadMatchedJob, and shown again only
     * by setViewState(2).
     */
    private ViewGroup selectionContainer;
    private ImageView selectionApplyIcon;
    private ImageView selectionDiscardIcon;

    /**
     * Static, so it holds the user id last read by any instance's bindViews and can be read
     * without an instance.
     */
    public static String currentUserId = "";
    /**
     * Full display width in pixels, passed to measureListViewHeightWithCount when the requirement
     * list is sized.
     */
    private int screenWidth;
    //views
    private ViewGroup rootLayout;
    /**
     * Set to INVISIBLE by hideListContent in detail mode and for applied jobs.
     */
    private RelativeLayout invisibleBottomView;
    /**
     * Set by the first tap on previous or next, so later taps in this fragment do not call pause
     * or start on the controller again.
     */
    private boolean actionPending;
    private RelativeLayout decisionContainer;
    private ViewGroup buttonContainer;
    private View salaryBarView1;
    private View salaryBarView2;
    private RelativeLayout salaryBarContainer;
    private ImageButton paButton;
    private ImageButton verificationButton;
    private ImageButton dislikeButton;
    private ImageButton discardButton;
    private ImageButton saveButton;
    private ImageButton applyButton;
    private ImageButton previousButton;
    private ImageButton nextButton;
    private ImageView companyIcon;
    private TextView titleText;
    private TextView companyNameText;
    private TextView locationText;
    private TextView experienceText;
    private TextView functionalAreaText;
    private TextView publishedDateText;
    private TextView applyByDateText;
    private WebView descriptionView;
    private ListView requirementsList;
    private ViewGroup skillsContainer;
    private ScrollView scrollView;

    //error views
    private View errorView;
    private ImageView errorImage;
    private TextView errorTitle;
    private TextView errorText;
    private Button retryButton;

    //progress views
    private View progressView;
    private ProgressView progressBar;

    //snackbars
    private SnackBar snackBar;
    private SnackBar actionSnackBar;

    //data & adapters
    private MatchedJobProvider provider;
    /**
     * The posting being shown. It is null until a provider or the details reply supplies it, and
     * onDestroy clears it. Most binders and click handlers read it without a null check.
     */
    private JobPosting matchedJob;
    /**
     * Carries the job id, title and job fair id that the requests send. The factories set it
     * directly rather than through the argument bundle, and bindViews builds it from a matched_job
     * argument.
     */
    private JobItem job;
    /**
     * The host cast to JobsActivity, set only when the fragment is opened from My Jobs. Apply,
     * save and unsave results are pushed back to it through updateJobFragments.
     */
    private JobsActivity jobsActivity;
    /**
     * Skill names parsed from the posting's nice-to-have string. refreshSkills builds one chip per
     * entry.
     */
    private ArrayList<String> skills;
    private JobRequirementAdapter jobAdapter;
    /**
     * The last parsed status reply for an apply, save or unsave request.
     */
    private StatusResponse applyResponse;
    /**
     * Each item of this menu is made visible again in onDestroy when it is non-null.
     */
    private Menu optionsMenu;
    /**
     * Image loader settings for the company logo: the same placeholder for empty URI, failure and
     * loading, with caching in memory and on disk.
     */
    private DisplayImageOptions imageOptions;

    private UserPreferences userSession;
    /**
     * Premium flag from the session. A null value is turned into an empty string, so equals("Y")
     * can be called on it safely. "Y" selects the premium icon and dialog text.
     */
    private String premiumStatus;
    /**
     * Filled from the session's getCurrentSalary and passed to bindSalaryBar as the user's value.
     */
    private String userCity;
    /**
     * Salary bar geometry measured in the global-layout callback. It stays null until the first
     * layout pass has run.
     */
    private MatchJobAdapter.SalaryBarState salaryBarParams;
    /**
     * Holder built on mainContainer. Its salaryBar and salaryBarContainer views are the ones
     * measured for salaryBarParams.
     */
    private MatchJobAdapter.JobCardHolder salaryBar;
    /**
     * True once the salary bar has been measured. onSuccess resets it to false, so the next layout
     * pass measures again for the new content.
     */
    private boolean layoutReady;
    /**
     * True while the job id in job is the encrypted form taken from a link. save and fetch then
     * send it as encrypted_job_id, and onSuccess clears the flag once the reply supplies the plain
     * id.
     */
    private boolean isDeepLink;
    /**
     * Only ever set to true, by loadSalaryBar, once the session has a non-empty user id.
     */
    private boolean isLoggedIn;
    /**
     * Set in onDestroy. onSuccess and onError2 ignore replies that arrive after it is set.
     */
    private boolean destroyed;

    /**
     * Read from the push_notification argument in onAttach.
     */
    private boolean fromPushNotification;

    /**
     * Controller from a ControllerHolder host. Its running and paused states decide whether next
     * and previous show, and the taps call start and pause on it.
     */
    private PlaybackControls actionsListener;
    /**
     * Taken from force_disable_navigation. When true, previous and next are GONE whatever the
     * controller's state.
     */
    private boolean hideNavigation;
    private boolean fromMyJobs;
    /**
     * Set when the arguments contain getJobDetail. It selects fetching over provider loading,
     * hides the card-only views and skips the tap-to-go-back listeners.
     */
    private boolean isJobDetailMode;
    /**
     * "appliedJobs" keeps the action buttons hidden in showContent. It is set only for fragments
     * opened from My Jobs.
     */
    private String typeOfJob = "";
    /**
     * Only the details request is kept here, so onDetach can stop it and onError2 can tell its
     * failure apart by requestName.
     */
    ApiRequestTask apiCall;
    private final String logTag = getClass().getSimpleName();

    /**
     * Implemented by the host in page mode. onStart throws when the host lacks it, and
     * loadMatchedJob asks it for the posting at page_index, which may be null.
     */
    public static interface MatchedJobProvider {
        public JobPosting getMatchedJob(int index);
    }

    /**
     * The order of the setup calls matters: later steps use views and flags that bindViews sets.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.matched_jobs_fragment_layout, container, false);

        Navigator.sendScreenView(getActivity(), "MatchJobFragment");

        // applyDimension converts 1 dp to pixels, so the result is the density factor, for example
        // 3.0 on a 480 dpi screen.
        density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        // Example: a 1080 px display with a padding dimension of 48 px gives 1080 - 2 * 48 = 984
        // px for the chip rows.
        contentWidth = display.getWidth() - (int) (getResources().getDimension(R.dimen.size_padding_match_job_16dp) * 2);
        screenWidth = display.getWidth() - (int) (0 * density);

        // Every factory sets an argument bundle, so getArguments is non-null here.
        if (getArguments().getBoolean("force_disable_navigation", false)) {
            hideNavigation = true;
        }

        // bindViews reads the arguments that set isJobDetailMode and matchedJob, and it looks up
        // every view the following calls touch.
        bindViews(rootView);
        // Runs after bindViews because it swaps the images of buttons that bindViews finds.
        adjustRtlLayout();
        bindActionListener();
        // Sets the title only when matchedJob already has a non-empty title. At this point that is
        // the case only when a matched_job argument was given.
        onFinish();
        setupSalaryBarLayout();
        // In detail mode this starts the details request and attaches the apply, save, previous
        // and next click listeners.
        setupJobDetailMode();
        setupListeners();

        return rootView;
    }

    /**
     * Takes the controller from a ControllerHolder host, or null otherwise. In every branch it
     * then refreshes both arrow buttons, so their visibility matches the controller just chosen.
     */
    private void bindActionListener() {
        if (getActivity() != null) {
            if (getActivity() instanceof ControllerHolder) {
                ControllerHolder holder = (ControllerHolder) getActivity();
                if (holder != null) {
                    actionsListener = holder.getController();
                    updateNextVisibility();
                    updatePreviousVisibility();
                } else {
                    actionsListener = null;
                    updateNextVisibility();
                    updatePreviousVisibility();
                }
            } else {
                actionsListener = null;
                updateNextVisibility();
                updatePreviousVisibility();
            }
        }
    }

    /**
     * Next is GONE when navigation is forced off or there is no controller. It is VISIBLE while
     * the controller runs and INVISIBLE otherwise, so it keeps its layout space.
     */
    private void updateNextVisibility() {
        if (hideNavigation) {
            nextButton.setVisibility(View.GONE);
        } else {
            if (actionsListener == null) {
                nextButton.setVisibility(View.GONE);
            } else {
                if (actionsListener.isRunning()) {
                    nextButton.setVisibility(View.VISIBLE);
                } else {
                    nextButton.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Mirrors updateNextVisibility, but uses the controller's paused state: previous is VISIBLE
     * only while the controller is paused.
     */
    private void updatePreviousVisibility() {
        if (hideNavigation) {
            previousButton.setVisibility(View.GONE);
        } else {
            if (actionsListener == null) {
                previousButton.setVisibility(View.GONE);
            } else {
                if (actionsListener.isPaused()) {
                    previousButton.setVisibility(View.VISIBLE);
                } else {
                    previousButton.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Detail mode has no discard. Job fair postings, marked by a non-empty job fair id, also lose
     * save. The click listeners are attached only from here, so page-mode cards get none of them.
     */
    private void setupJobDetailMode() {
        if (isJobDetailMode) {
            discardButton.setVisibility(View.GONE);
            if (!job.getJobFairId().equals("")) {
                saveButton.setVisibility(View.GONE);
            }
            fetchJobDetails();
            setupClickListeners();
        }
    }

    /**
     * Posts to the UI thread, so it can be called from any thread. It needs the fragment to be
     * attached, because getActivity must be non-null.
     */
    private void showLoading() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                scrollView.setVisibility(View.INVISIBLE);
                progressView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void hideLoading() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                scrollView.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Hides the action buttons and the bottom spacer. showContent calls it again for applied jobs,
     * so they stay hidden after content loads.
     */
    private void hideListContent() {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                buttonContainer.setVisibility(View.INVISIBLE);
                if (typeOfJob.equalsIgnoreCase("appliedJobs")) {
                    invisibleBottomView.setVisibility(View.INVISIBLE);
                } else {
                    invisibleBottomView.setVisibility(View.INVISIBLE);
                }

            }
        });


    }

    /**
     * Attaches the four action handlers used in detail mode. Apply and save first check for an
     * empty session user id, which means nobody is signed in.
     */
    private void setupClickListeners() {

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UserPreferences.getInstance(getActivity()).getUserId().equalsIgnoreCase("")) {
                    showLoginSnackBar(getResources().getString(R.string.login_first_apply_job));
                } else if (Navigator.isProfileComplete()) {
                    if (matchedJob.getExternalLink().equalsIgnoreCase("Y")) {
                        showApplyConfirmDialog();
                    } else {
                        if (matchedJob.getApplyJobQuestion().equalsIgnoreCase("Y") ||
                                (matchedJob.getCityFilterExtraChk() != null && matchedJob.getCityFilterExtraChk().equals("willingToRelocate"))) {
                            // opening job question fragment with job id in arguments
                            Fragment fragment = JobQuestionsFragment.newInstance(matchedJob.getCompanyId(), matchedJob.getJobId(), matchedJob.getCity(), matchedJob.getCitiesList(), matchedJob.getCityFilterExtraChk(), matchedJob.getApplyJobQuestion());
                            // Takes this detail's place (its container), so Back comes to the detail again.
                            Navigator.replaceFragment((HostActivity) getActivity(), getId(), fragment, "QuestionAwnserDynamicFragment");
                        } else if (matchedJob.getCitiesList() != null && matchedJob.getCitiesList().size() > 0) {
                            // opening job question fragment with job id in arguments
                            Fragment fragment = JobQuestionsFragment.newInstance(matchedJob.getCompanyId(), matchedJob.getJobId(), matchedJob.getCity(), matchedJob.getCitiesList(), matchedJob.getCityFilterExtraChk(), matchedJob.getApplyJobQuestion());
                            Navigator.replaceFragment((HostActivity) getActivity(), getId(), fragment, "QuestionAwnserDynamicFragment");
                        } else {
                            // No city and no relocation, so applyJob sends only the user, job and,
                            // for job fairs, fair fields.
                            applyJob(null, false);
                        }
                    }
                } else {
                    // With an incomplete profile, an ordinary posting that needs no questions and
                    // no relocation is remembered in the session, with its external-link flag,
                    // before the user is sent to complete the profile.
                    if (job.getJobFairId().equals("") && !matchedJob.getApplyJobQuestion().equalsIgnoreCase("Y") &&
                            (matchedJob.getCityFilterExtraChk() == null || !matchedJob.getCityFilterExtraChk().equals("willingToRelocate"))) {
                        // user will apply with complete profile.
                        userSession.setAppliedForCompleteProfile(matchedJob.getJobId());
                        userSession.setAppliedWithExt(matchedJob.getExternalLink());
                    }
                    showCompleteProfileDialog();
                }
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UserPreferences.getInstance(getActivity()).getUserId().equalsIgnoreCase("")) {
                    showLoginSnackBar(getResources().getString(R.string.login_first_save_job));
                } else {
                    // The tag written by updateSaveButton decides the direction: "saved" sends
                    // unsave, anything else sends save.
                    if (saveButton.getTag().toString().equalsIgnoreCase("saved")) {
                        unsaveJob();
                    } else {
                        saveJob();
                    }
                }
            }
        });

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the first tap reaches the controller, because actionPending stays set after
                // it.
                if (!actionPending) {
                    actionPending = true;
                    actionsListener.pause();
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!actionPending) {
                    actionPending = true;
                    actionsListener.start();
                }
            }
        });
    }


    /**
     * The dialog cannot be cancelled, so the only way out is the positive action. That action
     * clears the task and starts the landing activity, asking for the profile instructions for
     * ordinary postings or the profile itself for job fairs.
     */
    private void showCompleteProfileDialog() {
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
            @Override
            public void onPositiveActionClicked(com.rey.material.app.DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                fragment.dismiss();
                Intent intent = new Intent(getActivity(), MainLandingActivity.class);
                // NEW_TASK together with CLEAR_TASK removes every activity in the task, this one
                // included, before the landing activity starts.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                if (job.getJobFairId().equals("")) {
                    intent.putExtra("show_complete_profile_instruction", true);
                } else {
                    intent.putExtra("show_profile", true);
                }
                startActivity(intent);
            }
        };
        builder.message(getString(R.string.complete_your_profile_message))
                .title(getString(R.string.complete_your_profile_title))
                .positiveAction(getString(R.string.complete_profile));
        com.rey.material.app.DialogFragment fragment = com.rey.material.app.DialogFragment.newInstance(builder);
        fragment.setCancelable(false);
        fragment.show(getActivity().getSupportFragmentManager(), null);
    }

    /**
     * Shows the posting's own message. Proceed opens getExternalUrl in whatever app handles
     * ACTION_VIEW, and Not now only dismisses the dialog.
     */
    private void showApplyConfirmDialog() {

        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
            @Override
            public void onPositiveActionClicked(com.rey.material.app.DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                fragment.dismiss();
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(matchedJob.getExternalUrl()));
                startActivity(i);

            }

            @Override
            public void onNegativeActionClicked(com.rey.material.app.DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
                fragment.dismiss();
            }
        };
        builder.message(matchedJob.getMsg())
                .title(getString(R.string.apply_job))
                .positiveAction(getString(R.string.proceed))
                .negativeAction(getString(R.string.not_now));
        com.rey.material.app.DialogFragment fragment = com.rey.material.app.DialogFragment.newInstance(builder);
        fragment.show(getActivity().getSupportFragmentManager(), null);
    }


    /**
     * Sends a POST with the app keys, language and user id. The wait dialog goes to the request,
     * and the reply reaches onSuccess under the rest_schedule_call tag, where its message is shown
     * in a dialog.
     */
    private void scheduleCall() {

        if (Navigator.isNetworkAvailable(getActivity())) {
            Dialog pd = Navigator.showWaitDialog(getActivity(), "");
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            JSONObject methodBody = new JSONObject();
            try {
                methodBody.put("appKey", Navigator.appKey);
                methodBody.put("appId", Navigator.appId);
                methodBody.put("lang", Navigator.getLanguageCode());
                methodBody.put("user_id", userSession.getUserId());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // This name becomes both the endpoint and requestName, and onSuccess matches the reply
            // by comparing the tag with the same resource string.
            String apiName = getResources().getString(R.string.rest_schedule_call);
            try {

                Navigator.HttpRequestData p = new Navigator.HttpRequestData();
                p.endpoint = "POST";
                p.method = apiName;
                p.params = params;
                p.body = methodBody;
                Navigator.currentRequestUrl = apiName;
                ApiRequestTask request = new ApiRequestTask();
                request.setDialog(pd);
                request.setListener(MatchJobFragment.this);
                request.requestName = apiName;
                Navigator.executeRequestTask(request, p);
            } catch (Exception e) {
                // An exception while building or starting the request shows a server-unreachable
                // snackbar instead of a reply.
                showErrorSnackBar(getResources().getString(R.string.server_unreachable));
            }
        } else {
            showErrorSnackBar(getResources().getString(R.string.network_not_available));
        }
    }

    /**
     * destroyed is set before anything else, so replies still in flight are dropped. The receiver
     * registered in onCreate is unregistered here, and the two must stay paired across the
     * fragment's life.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
        getActivity().unregisterReceiver(applyButtonReceiver);

        // Makes every item of the stored menu visible again.
        if (optionsMenu != null) {
            for (int i = 0; i < optionsMenu.size(); i++) {
                MenuItem item = optionsMenu.getItem(i);
                item.setVisible(true);
            }
        }
        jobAdapter = null;
        jobsActivity = null;
        applyResponse = null;
        matchedJob = null;
    }

    /**
     * Reads the arguments before any view exists. When fromMyJobs is set, the host must be a
     * JobsActivity, or the cast throws.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        fromMyJobs = getArguments().getBoolean("fromMyJobs", false);
        if (fromMyJobs) {
            jobsActivity = (JobsActivity) activity;
            typeOfJob = getArguments().getString("typeOfJob");
        }
        if (getArguments().containsKey("push_notification")) {
            fromPushNotification = getArguments().getBoolean("push_notification", false);
        }
        if (getArguments().containsKey("isDeepLink")) {
            isDeepLink = getArguments().getBoolean("isDeepLink", false);
        }
    }

    /**
     * Sends a POST to rest_save_job. A deep-link id goes as encrypted_job_id and a plain id as
     * job_id. onSuccess then marks the posting saved on reply code "11".
     */
    private void saveJob() {
        if (Navigator.isNetworkAvailable(getActivity())) {
            Dialog pd = Navigator.showWaitDialog(getActivity(), "");
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            JSONObject methodBody = new JSONObject();
            try {
                methodBody.put("appKey", Navigator.appKey);
                methodBody.put("appId", Navigator.appId);
                methodBody.put("lang", Navigator.getLanguageCode());
                methodBody.put("user_id", userSession.getUserId());
                if (isDeepLink) {
                    methodBody.put("encrypted_job_id", job.getJid());
                } else {
                    methodBody.put("job_id", job.getJid());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String apiName = getResources().getString(R.string.rest_save_job);

            try {

                Navigator.HttpRequestData p = new Navigator.HttpRequestData();
                p.endpoint = "POST";
                p.method = apiName;
                p.params = params;
                p.body = methodBody;
                Navigator.currentRequestUrl = apiName;
                ApiRequestTask request = new ApiRequestTask();
                request.setDialog(pd);
                request.setListener(MatchJobFragment.this);
                request.requestName = apiName;
                Navigator.executeRequestTask(request, p);
            } catch (Exception e) {
                showErrorSnackBar(getResources().getString(R.string.server_unreachable));
            }
        } else {
            showErrorSnackBar(getResources().getString(R.string.network_not_available));
        }

    }

    /**
     * Sends a DELETE with its fields as query pairs and the job id appended to the endpoint.
     * Example: with endpoint string E and jid 42, both the URL method and requestName are E42,
     * which onSuccess rebuilds from rest_unSaveJob plus the same jid.
     */
    private void unsaveJob() {
        if (Navigator.isNetworkAvailable(getActivity())) {
            Dialog pd = Navigator.showWaitDialog(getActivity(), "");
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            JSONObject methodBody = new JSONObject();
            params.add(new BasicNameValuePair("appKey", Navigator.appKey));
            params.add(new BasicNameValuePair("appId", Navigator.appId));
            params.add(new BasicNameValuePair("lang", Navigator.getLanguageCode()));
            params.add(new BasicNameValuePair("user_id", userSession.getUserId()));
            // The id is read from job at send time, and onSuccess reads it again when the reply
            // comes. The two match only while job's jid is unchanged in between.
            String apiName = getResources().getString(R.string.rest_unSaveJob) + job.getJid();

            try {

                Navigator.HttpRequestData p = new Navigator.HttpRequestData();
                p.endpoint = "DELETE";
                p.method = apiName;
                p.params = params;
                p.body = methodBody;
                Navigator.currentRequestUrl = apiName;
                ApiRequestTask request = new ApiRequestTask();
                request.setDialog(pd);
                request.setListener(MatchJobFragment.this);
                request.requestName = apiName;
                Navigator.executeRequestTask(request, p);
            } catch (Exception e) {
                showErrorSnackBar(getResources().getString(R.string.server_unreachable));
            }
        } else {
            showErrorSnackBar(getResources().getString(R.string.network_not_available));
        }

    }

    /**
     * city is added only when non-null and non-empty, and willingToRelocate only when true. A
     * non-empty job fair id adds jobFairID and company_id and switches to the job fair apply
     * endpoint, whose replies onSuccess handles in a separate branch.
     */
    private void applyJob(String city, boolean willingToRelocate) {
        if (Navigator.isNetworkAvailable(getActivity())) {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            JSONObject methodBody = new JSONObject();
            params.add(new BasicNameValuePair("appKey", Navigator.appKey));
            params.add(new BasicNameValuePair("appId", Navigator.appId));
            params.add(new BasicNameValuePair("lang", Navigator.getLanguageCode()));
            // The wait dialog is shown only after the network check passes, so an offline tap
            // leaves no dialog behind.
            Dialog pd = Navigator.showWaitDialog(getActivity(), "");

            try {
                methodBody.put("appKey", Navigator.appKey);
                methodBody.put("appId", Navigator.appId);
                methodBody.put("lang", Navigator.getLanguageCode());
                methodBody.put("user_id", userSession.getUserId());
                methodBody.put("job_id", job.getJid());
                if (city != null && !city.equals("")) {
                    methodBody.put("job_city", city);
                }
                if (willingToRelocate) {
                    methodBody.put("willingToRelocate", "Y");
                }
                if (!job.getJobFairId().equals("")) {
                    methodBody.put("jobFairID", job.getJobFairId());
                    methodBody.put("company_id", job.getCompanyId());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String apiName = "";
            // The endpoint choice here has to match the tag checks in onSuccess and onError2,
            // which compare against the same two resource strings.
            if (job.getJobFairId().equals("")) {
                apiName = getResources().getString(R.string.rest_applyJob);
            } else {
                apiName = getResources().getString(R.string.rest_jobFairApplyJob);
            }

            try {

                Navigator.HttpRequestData p = new Navigator.HttpRequestData();
                p.endpoint = "POST";
                p.method = apiName;
                p.params = params;
                p.body = methodBody;
                Navigator.currentRequestUrl = apiName;
                ApiRequestTask request = new ApiRequestTask();
                request.setDialog(pd);
                request.setListener(MatchJobFragment.this);
                request.requestName = apiName;
                Navigator.executeRequestTask(request, p);
            } catch (Exception e) {
                showErrorSnackBar(getResources().getString(R.string.server_unreachable));
            }
        } else {
            showErrorSnackBar(getResources().getString(R.string.network_not_available));
        }
    }


    /**
     * Stops the pending details request, if one was started, so its reply is not handled after the
     * fragment leaves its activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (apiCall != null) {
            apiCall.stopExecution();
        }
    }

    /**
     * Sends a GET for the posting, using the job fair endpoint when job has a fair id. A deep-link
     * id goes as the encrypted_job_id parameter with the bare endpoint. A plain id is appended:
     * endpoint D with jid 42 becomes D42.
     */
    private void fetchJobDetails() {
        if (Navigator.isNetworkAvailable(getActivity())) {
            // No wait dialog is attached to this request. The in-layout progress view from
            // showLoading stands in for it until hideLoading or an error state.
            showLoading();
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            JSONObject methodBody = new JSONObject();
            params.add(new BasicNameValuePair("appKey", Navigator.appKey));
            params.add(new BasicNameValuePair("appId", Navigator.appId));
            params.add(new BasicNameValuePair("lang", Navigator.getLanguageCode()));
            params.add(new BasicNameValuePair("user_id", userSession.getUserId()));
            String apiName = "";
            if (job.getJobFairId().equals("")) {
                apiName = getResources().getString(R.string.rest_jobDetails);
            } else {
                apiName = getResources().getString(R.string.rest_jobFairJobDetails);
            }
            if (isDeepLink) {
                params.add(new BasicNameValuePair("encrypted_job_id", (job.getJid() + "")));
            } else {
                apiName += job.getJid();
            }

            try {

                Navigator.HttpRequestData p = new Navigator.HttpRequestData();
                p.endpoint = "GET";
                p.method = apiName;
                p.params = params;
                p.body = methodBody;
                Navigator.currentRequestUrl = apiName;
                // Kept in apiCall so onDetach can stop it and onError2 can recognise its tag.
                apiCall = new ApiRequestTask();
                apiCall.setListener(MatchJobFragment.this);
                apiCall.requestName = apiName;
                Navigator.executeRequestTask(apiCall, p);
            } catch (Exception e) {
                // A failure to build or start the request shows the general error screen (state
                // 3), which has no retry button.
                setViewState(3);
            }
        } else {
            // Offline shows the network error screen (state 4), whose retry button calls
            // fetchJobDetails again.
            setViewState(4);
        }
    }

    /**
     * Detail-mode factory with auto apply and the navigation override both off.
     */
    public static MatchJobFragment newInstance(JobItem job, String type, String typeOfJob) {
        return newInstance(job, type, typeOfJob, false);
    }

    /**
     * Builds a JobItem holding only id and title. The title is shown by bindViews until the
     * details reply replaces it.
     */
    public static MatchJobFragment newInstanceFromJobId(String jobId, String jobTitle, String type) {
        JobItem job = new JobItem();
        job.setJid(jobId);
        job.setTitle(jobTitle);
        return MatchJobFragment.newInstance(job, type, "");
    }

    public static MatchJobFragment newInstance(JobItem job, String type, String typeOfJob, boolean autoApply) {
        return newInstance(job, type, typeOfJob, autoApply, false);
    }

    /**
     * type "myJobs", "push_notification" or "isDeepLink" sets one matching flag, and any other
     * type sets none. getJobDetail is always put, so every fragment from this factory runs in
     * detail mode.
     */
    public static MatchJobFragment newInstance(JobItem job, String type, String typeOfJob, boolean autoApply, boolean disableNavigation) {
        Bundle bundle = new Bundle();
        if (type.equals("myJobs")) {
            bundle.putBoolean("fromMyJobs", true);
            bundle.putString("typeOfJob", typeOfJob);
        } else if (type.equalsIgnoreCase("push_notification")) {
            bundle.putBoolean("push_notification", true);
        } else if (type.equalsIgnoreCase("isDeepLink")) {
            bundle.putBoolean("isDeepLink", true);
        }
        bundle.putBoolean("getJobDetail", true);
        bundle.putBoolean("auto_apply", autoApply);
        bundle.putBoolean("force_disable_navigation", disableNavigation);
        MatchJobFragment fragment = new MatchJobFragment();
        fragment.setArguments(bundle);
        // job is set on the instance, not in the bundle. Only the arguments travel through the
        // bundle.
        fragment.job = job;
        return fragment;

    }

    /**
     * Page-mode factory. Without getJobDetail, onStart fetches the posting from the host provider
     * by this index.
     */
    public static MatchJobFragment newInstanceForPage(int index) {

        Bundle bundle = new Bundle();
        bundle.putInt("page_index", index);

        MatchJobFragment fragment = new MatchJobFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Turns on the options menu and registers the apply receiver, and it requires a HostActivity
     * host for updateToolbar.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Registered from creation to destroy, so the questions screen shown in this detail's
        // place still reaches it. An "updateApplyButton" broadcast disables apply.
        getActivity().registerReceiver(applyButtonReceiver, new IntentFilter("updateApplyButton"));
        ((HostActivity) getActivity()).updateToolbar();

        // RGB_565 uses 2 bytes per pixel instead of 4, halving logo memory. EXACTLY scales the
        // image to the view's size, and the 300 ms fade shows it once it loads.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.company_icon_place_holder)
                .showImageOnFail(R.drawable.company_icon_place_holder)
                .showImageOnLoading(R.drawable.company_icon_place_holder)
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(300))
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
    }

    /**
     * Loads the transition animation by resource id when there is one. For page fragments whose
     * animation is a ChainedAnimationSet, the host menu opens when an enter animation ends and
     * closes when an exit animation ends.
     */
    @Override
    public Animation onCreateAnimation(int transit, final boolean enter, int nextAnim) {
        Animation animation = null;
        // A nextAnim of 0 means no animation was requested, so null is returned and the system
        // runs no animation.
        if (getActivity() != null && nextAnim > 0) {
            animation = AnimationLoader.loadAnimation(getActivity(), nextAnim);
        }

        if (animation != null &&
                (animation instanceof ChainedAnimationSet) &&
                getArguments().containsKey("page_index")) {

            ((ChainedAnimationSet) animation).setExtraListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    FragmentActivity activity = getActivity();
                    // Checked at the animation's end, because the fragment may have been detached
                    // by then.
                    if (activity != null &&
                            activity instanceof MainMenuActivity) {
                        MainMenuActivity menuActivity = (MainMenuActivity) activity;
                        if (enter) {
                            menuActivity.openMenu();
                        } else {
                            menuActivity.closeMenu();
                        }
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        } else {
            // Also logged for page fragments whose animation is not chained and for every detail
            // fragment.
            Log.w(logTag, "Animation not registered");
        }
        return animation;
    }

    /**
     * Binds here only when matchedJob is already set, which happens with a matched_job argument.
     * Other postings are bound by onStart or by the details reply.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (matchedJob != null) {
            bindJobDetails();
        }
    }

    /**
     * Clears first, so no earlier items remain. The share menu is added only once a posting has
     * loaded. bindJobDetails calls invalidateOptionsMenu, so this runs again after loading.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();

        if (matchedJob != null) {
            inflater.inflate(R.menu.match_job_fragment, menu);
            Navigator.populateMenu(getActivity(), menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemID = item.getItemId();
        switch (item.getItemId()) {

            // Up pops this fragment's back stack entry when there is one; otherwise the activity
            // handles it.
            case android.R.id.home:

                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getActivity().getSupportFragmentManager().popBackStack();
                    return true;
                }
                return super.onOptionsItemSelected(item);
            case R.id.menu_share:
                // Shares plain text: the optional template from the session, a blank line, then
                // the posting's URL.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_job));
                try {
                    if ("JobPortal".equalsIgnoreCase("JobPortal") ||
                            "JobPortal".equalsIgnoreCase("EventPortal")) {
                        // Turns percent escapes into characters, for example %20 into a space. A
                        // bad escape throws into the catch below, which shares the URL as
                        // received.
                        String encodedJobUrl = URLDecoder.decode(matchedJob.getJobUrl(),
                                "UTF-8");
                        intent.putExtra(Intent.EXTRA_TEXT, UserPreferences.getInstance(getActivity())
                                .getShareJobTemplate().equals("") ?
                                encodedJobUrl :
                                UserPreferences.getInstance(getActivity())
                                        .getShareJobTemplate() + "\n\n"
                                        + encodedJobUrl);
                    } else {
                        intent.putExtra(Intent.EXTRA_TEXT,
                                UserPreferences.getInstance(getActivity()).getShareJobTemplate().equals("") ?
                                        matchedJob.getJobUrl() :
                                        UserPreferences.getInstance(getActivity()).getShareJobTemplate() + "\n\n" +
                                                matchedJob.getJobUrl());
                    }

                } catch (Exception e) {
                    intent.putExtra(Intent.EXTRA_TEXT,
                            UserPreferences.getInstance(getActivity()).getShareJobTemplate().equals("") ?
                                    matchedJob.getJobUrl() :
                                    UserPreferences.getInstance(getActivity()).getShareJobTemplate() + "\n\n" +
                                            matchedJob.getJobUrl());
                }
                // A chooser is always shown, so the user picks the app even if one was set as
                // default.
                startActivity(Intent.createChooser(intent, getString(R.string.share_job)));
                return true;


            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Reads the mode from the arguments and the user state from the session, finds every view, and
     * sets the visibility that suits the mode. Everything after this depends on the fields it
     * fills.
     */
    private void bindViews(View rootView) {
        if (getArguments() != null) {
            // A matched_job argument supplies the posting directly, and a JobItem is built from
            // its id and title. In that case isJobDetailMode stays false.
            if (getArguments().containsKey("matched_job")) {
                matchedJob = getArguments().getParcelable("matched_job");
                job = new JobItem();
                job.setJid(matchedJob.getJobId());
                job.setTitle(matchedJob.getJobTitle());
            } else if (getArguments().containsKey("getJobDetail")) {
                isJobDetailMode = getArguments().containsKey("getJobDetail");
            }
        }
        // Throws unless the host implements MessageDisplay. The same snackbar is stored in both
        // snackBar and actionSnackBar.
        snackBar = getSnackBar();
        // The menu is rebuilt now only outside detail mode. In detail mode it is rebuilt after the
        // details reply.
        if (!isJobDetailMode) {
            getActivity().invalidateOptionsMenu();
        }
        userSession = new UserPreferences(getActivity());
        premiumStatus = userSession.getIsPa();
        userCity = userSession.getCurrentSalary();
        if (premiumStatus == null) {
            premiumStatus = "";
        }
        salaryBarContainer = (RelativeLayout) rootView.findViewById(R.id.fl_salary_bar_container);
        invisibleBottomView = (RelativeLayout) rootView.findViewById(R.id.invisibleBottomView);
        paButton = (ImageButton) rootView.findViewById(R.id.ib_pa);
        verificationButton = (ImageButton) rootView.findViewById(R.id.ibVerificationStatus);
        dislikeButton = (ImageButton) rootView.findViewById(R.id.ib_dislike_job);
        discardButton = (ImageButton) rootView.findViewById(R.id.ib_job_discard);
        saveButton = (ImageButton) rootView.findViewById(R.id.ib_job_save);
        applyButton = (ImageButton) rootView.findViewById(R.id.ib_job_apply);
        previousButton = (ImageButton) rootView.findViewById(R.id.ib_job_previous);
        nextButton = (ImageButton) rootView.findViewById(R.id.ib_job_next);
        companyIcon = (ImageView) rootView.findViewById(R.id.iv_company_icon);
        // The error layout is the first child of the error_view container, and setViewState
        // toggles that child.
        errorView = ((ViewGroup) rootView.findViewById(R.id.error_view)).getChildAt(0);
        errorImage = (ImageView) rootView.findViewById(R.id.noDataFound_Image);
        errorTitle = (TextView) rootView.findViewById(R.id.noDataFound_Text1);
        errorText = (TextView) rootView.findViewById(R.id.noDataFound_Text2);
        retryButton = (Button) rootView.findViewById(R.id.retry);
        selectionContainer = (ViewGroup) rootView.findViewById(R.id.ll_selection_decision_container);
        selectionApplyIcon = (ImageView) rootView.findViewById(R.id.tv_selection_decision_apply);
        selectionDiscardIcon = (ImageView) rootView.findViewById(R.id.tv_selection_decision_discard);
        rootLayout = (ViewGroup) rootView.findViewById(R.id.rl_parent);
        skillsContainer = (ViewGroup) rootView.findViewById(R.id.ll_skills);
        buttonContainer = (ViewGroup) rootView.findViewById(R.id.ll_btn_container);
        scrollView = (ScrollView) rootView.findViewById(R.id.sv);
        decisionContainer = (RelativeLayout) rootView.findViewById(R.id.rl_decision_view_container);
        salaryBarView1 = rootView.findViewById(R.id.v_salary_bar_1);
        salaryBarView2 = rootView.findViewById(R.id.v_salary_bar_2);
        mainContainer = (LinearLayout) rootView.findViewById(R.id.mainContainer);
        titleText = (TextView) rootView.findViewById(R.id.tv_job_title);
        companyNameText = (TextView) rootView.findViewById(R.id.tv_company_name);
        locationText = (TextView) rootView.findViewById(R.id.tv_company_location);
        experienceText = (TextView) rootView.findViewById(R.id.tv_experience);
        functionalAreaText = (TextView) rootView.findViewById(R.id.tv_functional_area);
        publishedDateText = (TextView) rootView.findViewById(R.id.tv_published_date);
        applyByDateText = (TextView) rootView.findViewById(R.id.tv_apply_by_date);
        descriptionView = (WebView) rootView.findViewById(R.id.tv_job_description);
        progressView = rootView.findViewById(R.id.progressview);
        progressBar = (ProgressView) progressView.findViewById(R.id.progressBar);
        requirementsList = (ListView) rootView.findViewById(R.id.lv_job_requirement);
        // Built on mainContainer, so the salary bar views it holds live inside the content area.
        salaryBar = new MatchJobAdapter.JobCardHolder(mainContainer);
        // Refreshed on every view creation from the current session.
        currentUserId = userSession.getUserId();
        if (userSession.getUserId().equals("") || "JobPortal".equalsIgnoreCase("JobPortal") || "JobPortal".equalsIgnoreCase("EventPortal")) {
            paButton.setVisibility(View.INVISIBLE);
        } else {
            paButton.setVisibility(View.VISIBLE);
        }

        // Detail mode hides the content until onSuccess shows mainContainer, hides the host's tab
        // bar if it has one, and shows the title passed in with the JobItem until the reply
        // arrives.
        if (isJobDetailMode) {
            mainContainer.setVisibility(View.GONE);
            buttonContainer.setVisibility(View.VISIBLE);
            hideListContent();
            TabLayout tabLayout = ((TabLayout) getActivity().findViewById(R.id.tabanim_tabs));
            if (tabLayout != null) {
                tabLayout.setVisibility(View.GONE);
            }
            selectionContainer.setVisibility(View.GONE);
            getActivity().setTitle(job.getTitle());
        } else {
            buttonContainer.setVisibility(View.GONE);
        }
    }

    /**
     * For right-to-left locales it swaps the arrow images and pins the verification badge to the
     * company icon's right edge with negative margins, for example -30 px at density 3.
     */
    private void adjustRtlLayout() {
        if (Navigator.isCurrentLocaleRtl()) {
            nextButton.setImageResource(R.drawable.left_arrow);
            previousButton.setImageResource(R.drawable.right_arrow);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) verificationButton.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.iv_company_icon);
            params.addRule(RelativeLayout.ALIGN_LEFT, 0);
            params.setMargins(0, 0, (int) -(10 * density), (int) -(10 * density));
            verificationButton.setLayoutParams(params);
        }
    }

    /**
     * Caches the host's snackbar in actionSnackBar on first use. A host that is not a
     * MessageDisplay makes this throw, and bindViews calls it at view creation.
     */
    private SnackBar getSnackBar() {
        if (actionSnackBar == null) {
            if (getActivity() instanceof MessageDisplay) {
                actionSnackBar = ((MessageDisplay) getActivity()).getSnackBar();
            } else {
                throw new RuntimeException("Provide ISnackBar");
            }
        }
        return actionSnackBar;
    }

    /**
     * When inputView is set, it takes focus, and after 5 ms the soft keyboard is hidden from its
     * window.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (inputView != null) {
            inputView.requestFocus();
            inputView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
                }
            }, 5);
        }
    }

    View inputView;
    private LinearLayout mainContainer;

    /**
     * Runs on the UI thread, so it can follow a reply from any thread. Apply is disabled once the
     * posting's applied flag is "Y", and the save icon and tag are refreshed.
     */
    private void refreshApplyState() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showContent();
                if (isJobDetailMode) {
                    dislikeButton.setVisibility(View.GONE);
                }
                if (matchedJob.getIsApplied().equalsIgnoreCase("Y")) {
                    applyButton.setEnabled(false);
                } else {
                    applyButton.setEnabled(true);
                }
                updateSaveButton();
            }
        });
    }


    /**
     * For applied jobs the buttons stay hidden; otherwise they are shown. The scroll view is made
     * visible in both cases.
     */
    private void showContent() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (typeOfJob.equalsIgnoreCase("appliedJobs")) {
                    hideListContent();
                } else {
                    buttonContainer.setVisibility(View.VISIBLE);
                }
                scrollView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Sets the icon and writes the tag that the save button's click handler reads to pick save or
     * unsave.
     */
    private void updateSaveButton() {
        if (matchedJob.getIsSaved().equalsIgnoreCase("Y")) {
            saveButton.setImageDrawable(getResources().getDrawable(R.drawable.button_job_saved));
            saveButton.setTag("saved");
        } else {
            saveButton.setImageDrawable(getResources().getDrawable(R.drawable.button_job_save));
            saveButton.setTag("save");

        }
    }

    /**
     * Created with the fragment, so onCreate registers and onDestroy unregisters the same
     * instance.
     */
    private final BroadcastReceiver applyButtonReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Exceptions are swallowed, so a failure here changes nothing. Opened from My Jobs,
            // the job the questions screen applied for goes on the applied list, as a direct apply does.
            try {
                // Acts only while apply is still enabled, so repeated broadcasts do not add the
                // job to the applied list twice.
                if (applyButton.isEnabled()) {
                    applyButton.setEnabled(false);
                    if (fromMyJobs && matchedJob.getJobId().equals(intent.getStringExtra("jid"))) {
                        // Formats the current time with the pattern MMM dd, yyyy in the default
                        // locale, the same form onSuccess uses for a direct apply.
                        job.setAppliedOn(new SimpleDateFormat("MMM dd, yyyy").format(System.currentTimeMillis()));
                        jobsActivity.updateJobFragments(job, "apply");
                    }
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Wires the location, company, premium and dislike taps. In detail mode matchedJob may still
     * be null here, and bindJobDetails sets the location listener again once a posting loads.
     */
    private void setupListeners() {
        if (Navigator.hasMultipleCities(matchedJob)) {
            locationText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shows the posting's full city text in a dialog.
                    SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight);
                    builder.message(matchedJob.getCity())
                            .title(getContext().getString(R.string.multiple_cities))
                            .positiveAction(getContext().getString(R.string.ok));
                    com.rey.material.app.DialogFragment fragment = com.rey.material.app.DialogFragment.newInstance(builder);
                    fragment.show(getActivity().getSupportFragmentManager(), null);
                }
            });
        }

        // One listener is shared by the logo and the company name.
        View.OnClickListener companyClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confidential postings never open the company page. A detail's company takes the
                // detail's own container (so Back comes to the detail again), a card's fragment_place.
                if (!matchedJob.isConfidential()) {
                    Navigator.replaceFragment((HostActivity) getActivity(), isJobDetailMode ? getId() : R.id.fragment_place,
                            CompanyDetailFragment.newInstance(matchedJob.getCompanyId()), "companyDetail");
                }
            }
        };

        companyIcon.setOnClickListener(companyClickListener);
        companyNameText.setOnClickListener(companyClickListener);

        // Builds the premium dialog on each tap. Premium members see the assistance text and the
        // coloured logo, others see the invitation and the grey logo. Its call button schedules a
        // call only for signed-in users and always closes the dialog.
        paButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.meltatec_premium_dialog_layout);
                TextView message = (TextView) dialog.findViewById(R.id.tv_message);
                ImageView logo = (ImageView) dialog.findViewById(R.id.iv_premium_logo);
                if (premiumStatus.equals("Y")) {
                    message.setText(R.string.need_assistance);
                    logo.setImageResource(R.drawable.meltatec_premium);
                } else {
                    message.setText(R.string.become_premium_member);
                    logo.setImageResource(R.drawable.meltatec_premium_grey);
                }
                ImageButton button = (ImageButton) dialog.findViewById(R.id.ib_schedule_call);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!userSession.getUserId().equals("")) {
                            MatchJobFragment.this.scheduleCall();
                        } else {
                            showErrorSnackBar(getString(R.string.signin));
                        }
                        dialog.dismiss();
                    }
                });
                dialog.show();

            }
        });
        // Opens the feedback screen with the posting's job id under the jid key.
        dislikeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MatchJobFeedbackActivity.class);
                intent.putExtra("jid", matchedJob.getJobId());
                startActivity(intent);
                Log.i(logTag, "start activity: MatchJobFeedbackActivity");
            }
        });

        // Tap-to-go-back applies only to page cards. Detail mode keeps normal touch handling.
        if (!isJobDetailMode) {
            setupScrollListeners();
        }
    }

    /**
     * In page mode any tap on the content area, a requirement row or the description goes back.
     */
    private void setupScrollListeners() {
        mainContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        requirementsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                getActivity().onBackPressed();
            }
        });

        // Consumes long presses on the description, so the WebView does not act on them.
        descriptionView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });

        if (getActivity() != null) {
            // Listens for single taps only. Scrolls and flings are not consumed, so the WebView
            // still gets them.
            final GestureDetectorCompat detector = new GestureDetectorCompat(getActivity(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public void onLongPress(MotionEvent e) {

                }

                @Override
                public boolean onSingleTapUp(MotionEvent event) {
                    getActivity().onBackPressed();
                    return true;
                }
            });
            descriptionView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // Returns the detector's result, so only a completed single tap counts as
                    // handled, and the WebView receives the rest.
                    return detector.onTouchEvent(event);
                }
            });
        }
    }

    /**
     * Rebuilds the chip rows from skills. The container is GONE when the list is empty, and
     * otherwise its old chips are removed first, so calling it again does not duplicate them.
     */
    void refreshSkills() {
        LinearLayout content = (LinearLayout) skillsContainer;
        if (skills.size() > 0) {
            content.setVisibility(View.VISIBLE);
            content.removeAllViews();

            View rowItems[] = new View[skills.size()];
            // The Integer counter is unboxed wherever it is compared with an int or used as an
            // array index.
            for (Integer i = 0; i < skills.size(); i++) {
                final View rowSkills = getActivity().getLayoutInflater().inflate(R.layout.skill_item_match_job_layout, null);
                TextView text = (TextView) rowSkills.findViewById(R.id.filterText);
                // Skill names may carry HTML entities. fromHtml decodes them, so, for example,
                // &amp; shows as an ampersand.
                CharSequence htmlDecodeText = Html.fromHtml(skills.get(i));
                text.setText(htmlDecodeText);
                ImageView cross = (ImageView) rowSkills.findViewById(R.id.filterCross);
                // The remove cross is hidden on this screen. The tag and handler below take effect
                // only if it is shown.
                cross.setVisibility(View.GONE);
                cross.setTag(i);
                cross.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Integer index = (Integer) v.getTag();
                        // The int cast calls remove(int index). Without it, remove(Object) would
                        // search a list of Strings for an Integer and remove nothing.
                        skills.remove((int) index);
                        refreshSkills();

                    }
                });
                rowItems[i] = rowSkills;
            }
            // Lays the chips out in rows that wrap at contentWidth pixels.
            Navigator.layoutViewsInRows(getActivity(), contentWidth, content, rowItems, getActivity().getApplicationContext());
        } else {
            content.setVisibility(View.GONE);
        }
    }

    /**
     * Uses an empty maximum salary when no posting is loaded. It passes the measured geometry,
     * which may still be null before the first layout pass, to bindSalaryBar.
     */
    private void loadSalaryBar() {
        String salaryRangeMax = "";
        if (matchedJob != null) {
            salaryRangeMax = matchedJob.getSalaryRangeMax();
        }

        if (!userSession.getUserId().equals("")) {
            isLoggedIn = true;
        }

        MatchJobAdapter.bindSalaryBar(getContext(), salaryBarParams,
                salaryBar, userCity, salaryRangeMax, isLoggedIn);
    }

    /**
     * When no geometry exists yet, it adds a one-shot global-layout listener on the card. That
     * listener measures the bar and then binds it, because widths are zero before layout.
     */
    private void setupSalaryBarLayout() {
        if (salaryBarParams == null) {
            layoutReady = false;
        }

        if (!layoutReady) {
            final View root = salaryBar.itemView;

            root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    layoutReady = true;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        // The listener removes itself at once, so later layout passes do not
                        // remeasure. The pre-API-16 branch uses the older name of the same method.
                        root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    Log.i(logTag, "onGlobalLayout change");
                    salaryBarParams = new MatchJobAdapter.SalaryBarState();
                    // The left padding is 5% and the right padding 23% of the bar width. Example:
                    // a 400 px bar gives 20 + 92 px of padding and barWidth 400 - 20 - 92 = 288.
                    salaryBarParams.leftPadding = (int) (salaryBar.salaryBar.getWidth() * 0.05f);
                    salaryBarParams.rightPadding = (int) (salaryBar.salaryBar.getWidth() * 0.23f);
                    salaryBarParams.barWidth = (salaryBar.salaryBar.getWidth() - salaryBarParams.leftPadding - salaryBarParams.rightPadding);
                    salaryBarParams.barHeight = salaryBar.salaryBar.getHeight();
                    // Half the container width minus the bar's x position. Example: a 600 px
                    // container with the bar at x = 50 gives 300 - 50 = 250.
                    salaryBarParams.rtlOffset = (int) (salaryBar.salaryBarContainer.getWidth() * 0.5f - salaryBar.salaryBar.getX());

                    salaryBarParams.useOffsets = true;

                    salaryBarParams.gap = (int) (getResources().getDimension(R.dimen.card_salary_bar_container_padding_10dp));
                    // Two gaps plus the bar width. Example: a 10 px gap and a 400 px bar give 420.
                    salaryBarParams.arrowOffset = salaryBarParams.gap * 2 + salaryBar.salaryBar.getWidth();

                    if (root.getContext() != null) {
                        DisplayMetrics displayMetrics = new DisplayMetrics();
                        ((Activity) root.getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                        salaryBarParams.windowWidth = displayMetrics.widthPixels;
                    }
                    // Waits 50 ms after layout before resizing the requirement list and binding
                    // the salary bar with the new geometry.
                    root.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Navigator.measureListViewHeightWithCount(requirementsList, 0, scrollView, screenWidth);
                            loadSalaryBar();
                        }
                    }, 50);

                }
            });
        }
    }

    /**
     * Builds a new adapter for the current posting and sizes the list to its content, so it sits
     * fully inside the outer scroll view.
     */
    private void setupRequirements() {
        jobAdapter = new JobRequirementAdapter(getActivity(), matchedJob);
        requirementsList.setAdapter(jobAdapter);
        Navigator.measureListViewHeightWithCount(requirementsList, 0, scrollView, screenWidth);
    }

    /**
     * Writes the posting into every view, then rebuilds the skills, requirements, logo and salary
     * bar and asks for the menu to be rebuilt. It requires a non-null matchedJob.
     */
    public void bindJobDetails() {
        onFinish();

        // arranging job details.
        titleText.setText(matchedJob.getJobTitle());
        companyNameText.setText(matchedJob.getCompanyName());
        locationText.setText(Navigator.formatJobLocation(getContext(), matchedJob));
        experienceText.setText(getString(R.string.experience) + " " + matchedJob.getExpFormatted());
        functionalAreaText.setText(matchedJob.getCategoryName());
        publishedDateText.setText(Navigator.formatDateWithStyle(matchedJob.getDisplayDate(), "date", 1));
        applyByDateText.setText(Navigator.formatDateWithStyle(matchedJob.getApplyBy(), "date", 1));

        // The description is rendered as UTF-8 HTML in the WebView.
        descriptionView.loadData(matchedJob.getDescription(), "text/html; charset=UTF-8", "utf-8");

        if (premiumStatus.equals("Y")) {
            paButton.setImageResource(R.drawable.button_pa);
        } else {
            paButton.setImageResource(R.drawable.button_not_pa);
        }

        if (matchedJob.isSupportApproved()) {
            verificationButton.setImageResource(R.drawable.verified);
        } else {
            verificationButton.setImageResource(R.drawable.unverified);
        }

        parseSkills();
        setupRequirements();
        Navigator.loadImage(matchedJob.getCompanyLogo(), companyIcon, imageOptions);
        loadSalaryBar();
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }

        // Replaces or clears the location listener, so a card reused for a single-city posting
        // drops the earlier multi-city dialog.
        if (Navigator.hasMultipleCities(matchedJob)) {
            locationText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight);
                        builder.message(matchedJob.getCity())
                                .title(getContext().getString(R.string.multiple_cities))
                                .positiveAction(getContext().getString(R.string.ok));
                        com.rey.material.app.DialogFragment fragment = com.rey.material.app.DialogFragment.newInstance(builder);
                        fragment.show(getActivity().getSupportFragmentManager(), null);
                    }
                }
            });
        } else {
            locationText.setOnClickListener(null);
        }
    }

    /**
     * Keeps the third part of each comma-separated entry that splits into exactly three underscore
     * parts. Example: "a_b_Java, x_y_SQL, Go" gives [Java, SQL], and entries with two or four
     * parts are skipped.
     */
    public void parseSkills() {
        skills = new ArrayList<String>();

        String[] arrTem = {};
        String skillsList = matchedJob.getSkillNiceToHave();
        String[] skillsArray = skillsList.split(",");
        for (int i = 0; i < skillsArray.length; i++) {
            if (!skillsArray[i].trim().equals("")) {
                arrTem = skillsArray[i].split("_");
            } else {
                // A blank entry sets arrTem to null, so the length check below skips it.
                arrTem = null;
            }
            if (arrTem != null && arrTem.length == 3) {
                skills.add(arrTem[2].trim());
            }
        }
        if (skills.size() > 0) {
            skillsContainer.setVisibility(View.VISIBLE);
        } else {
            // Hidden while laying out. refreshSkills then makes an empty list GONE.
            skillsContainer.setVisibility(View.INVISIBLE);
        }
        refreshSkills();
    }

    /**
     * Detail fragments and fragments without arguments return early. Page fragments need a
     * MatchedJobProvider host and reload their posting on every start.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (getArguments() == null ||
                getArguments().containsKey("getJobDetail")
                ) {
            return;
        }

        if (!(getActivity() instanceof MatchedJobProvider)) {
            throw new RuntimeException("Matched job provider required.");
        }
        provider = (MatchedJobProvider) getActivity();
        loadMatchedJob();
    }

    /**
     * A null posting from the provider leaves the views unbound. In both cases the selection
     * overlay is set fully transparent.
     */
    public void loadMatchedJob() {
        matchedJob = provider.getMatchedJob(getArguments().getInt("page_index"));
        if (matchedJob != null) {
            bindJobDetails();
            Log.i("MatchJobAnim", "setContent: title set " + matchedJob.getJobTitle());
        } else {
            Log.i("MatchJobAnim", "setContent: not matched job found");
        }
        selectionContainer.setAlpha(0f);
    }

    /**
     * Used for every plain message, success replies included. It hides the keyboard first, so the
     * snackbar is not covered.
     */
    private void showErrorSnackBar(String message) {
        Navigator.hideKeyboard(getActivity());
        snackBar.applyStyle(R.style.SnackBarMultiLineWithoutAction);
        snackBar.text(message);
        snackBar.show(getActivity());
    }

    /**
     * The sign-in action clears the task and opens the login screen. For deep links it copies the
     * current intent's extras to the login intent.
     */
    private void showLoginSnackBar(String message) {
        Navigator.hideKeyboard(getActivity());
        actionSnackBar.applyStyle(R.style.SnackBarMultiLineWithActionSignIn);
        actionSnackBar.actionClickListener(new SnackBar.OnActionClickListener() {
            @Override
            public void onActionClick(SnackBar sb, int actionId) {
                Intent intent = new Intent(getActivity(), LoginActivityMain.class);
                if (isDeepLink) {
                    intent.putExtras(getActivity().getIntent());
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);

            }
        });
        actionSnackBar.text(message);
        actionSnackBar.show();
    }


    /**
     * Handles every successful reply. mainContainer is shown first because detail mode hides it
     * until data arrives.
     */
    @Override
    public void onSuccess(String response, String tag, String requestTag) {
        if (!destroyed) {
            mainContainer.setVisibility(View.VISIBLE);
            final Gson gson = new Gson();

            Log.i(logTag, "apiCalled: " + tag + ", matchedJob: " + matchedJob + ", R.string.rest_saveJob: " + R.string.rest_save_job);

            // Replies are routed by comparing tag with the endpoint name each request stored in
            // requestName, so a request's apiName and the string tested here must stay identical.
            // A reply that matches none of these branches falls to the final else and is parsed as
            // a job-details response.
            if (tag.equalsIgnoreCase(getResources().getString(R.string.rest_schedule_call))) {
                ServerMessage callModel = gson.fromJson(response, ServerMessage.class);
                showMessageDialog(getString(R.string.meltatec_premium), callModel.getMessage());
            } else if (tag.equalsIgnoreCase(getResources().getString(R.string.rest_applyJob))) {
                applyResponse = gson.fromJson(response, StatusResponse.class);
                // A reply code of "11" marks the posting applied and, when opened from My Jobs,
                // puts the job on the applied list with the current date. Any other code only
                // shows the message.
                if (applyResponse.getCode().equalsIgnoreCase("11")) {
                    if (fromMyJobs) {
                        long now = System.currentTimeMillis();
                        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy");
                        String appliedOn = sdf.format(now);
                        job.setAppliedOn(appliedOn);
                        jobsActivity.updateJobFragments(job, "apply");
                    }
                    matchedJob.setIsApplied("Y");
                    refreshApplyState();
                    showErrorSnackBar(applyResponse.getMessage());
                } else {
                    showErrorSnackBar(applyResponse.getMessage());
                }
            } else if (tag.equalsIgnoreCase(getResources().getString(R.string.rest_jobFairApplyJob))) {
                applyResponse = gson.fromJson(response, StatusResponse.class);
                if (applyResponse.getCode().equalsIgnoreCase("11")) {
                    matchedJob.setIsApplied("Y");
                    refreshApplyState();
                }
                showErrorSnackBar(applyResponse.getMessage());
            } else if (tag.equalsIgnoreCase(getResources().getString(R.string.rest_unSaveJob) + job.getJid())) {
                applyResponse = gson.fromJson(response, StatusResponse.class);
                showErrorSnackBar(applyResponse.getMessage());
                if (applyResponse.getCode().equalsIgnoreCase("11")) {
                    matchedJob.setIsSaved("N");
                    updateSaveButton();
                    if (fromMyJobs) {
                        jobsActivity.updateJobFragments(job, "unsave");
                    }
                }
            } else if (tag.equalsIgnoreCase(getResources().getString(R.string.rest_save_job))) {
                applyResponse = gson.fromJson(response, StatusResponse.class);
                if (applyResponse.getCode().equalsIgnoreCase("11")) {
                    matchedJob.setIsSaved("Y");
                    updateSaveButton();
                    if (fromMyJobs) {
                        jobsActivity.updateJobFragments(job, "save");
                    }
                }
                showErrorSnackBar(applyResponse.getMessage());
            } else {
                // Treats the reply as a posting lookup and binds it as the fragment's content.
                LookupResponse mathedJobResponse = gson.fromJson(response, LookupResponse.class);

                matchedJob = mathedJobResponse.getData();
                // The reply's plain job id replaces what job held, which may have been an
                // encrypted deep-link id.
                job.setJid(matchedJob.getJobId());

                // With a plain id in job, later save and fetch requests send job_id instead of
                // encrypted_job_id.
                isDeepLink = false;
                // Forces setupSalaryBarLayout to register a new measuring pass for the freshly
                // bound card.
                layoutReady = false;

                setupSalaryBarLayout();
                bindJobDetails();
                refreshApplyState();
                hideLoading();

                // Stops the controller once a detail has loaded.
                if (actionsListener != null) {
                    actionsListener.stop();
                }

                // auto_apply goes through applyButton's own click handler, so the same login,
                // external-link and question checks apply. It is skipped when the posting is
                // already applied, and taken once: a detail made again on Back doesn't apply again.
                if (getArguments().getBoolean("auto_apply", false) &&
                        !matchedJob.getIsApplied().equals("Y")) {
                    getArguments().remove("auto_apply");
                    applyButton.performClick();
                }

                // Shows content, buttons and the selection overlay, and hides the progress and
                // error views.
                setViewState(2);
            }
        }
    }

    /**
     * Handles every failed reply.
     */
    @Override
    public void onError2(String response, String tag, String requestTag, String errMessage, int responseCode) {
        if (!destroyed) {
            // A null matchedJob means no posting has loaded yet, so the failure belongs to the
            // detail fetch, as does a failure of apiCall's own request (a view made again on Back
            // fetches again and still holds the first posting). On the host's root screen the error
            // view is shown; anywhere else the screen is left.
            if (matchedJob == null || apiCall != null && tag.equals(apiCall.requestName)) {
                if (errMessage != null && !errMessage.equals("")) {
                    showErrorSnackBar(errMessage);
                }

                // On the host's root screen the error view is shown, because there is nothing to
                // go back to.
                if (((HostActivity) getActivity()).isRootScreen()) {
                    setViewState(3);
                } else {
                    getActivity().onBackPressed();
                }
            } else if (tag.equalsIgnoreCase(getResources().getString(R.string.rest_save_job) + matchedJob.getJobId())) {
                showErrorSnackBar(errMessage);
                getActivity().onBackPressed();
            } else if (tag.equalsIgnoreCase(getResources().getString(R.string.rest_applyJob))) {
                // If an apply fails on an external-link posting, its URL is opened anyway, so the
                // user can apply on the external site.
                if (matchedJob.getExternalLink().equalsIgnoreCase("Y")) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(matchedJob.getExternalUrl()));
                    startActivity(i);
                } else {
                    showErrorSnackBar(errMessage);
                }
            } else {
                showErrorSnackBar(errMessage);
            }
        }
    }

    /**
     * Shows a title, a message and a single OK that dismisses it. It uses this fragment's
     * getFragmentManager rather than the activity's support manager.
     */
    public void showMessageDialog(String title, String message) {
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
            @Override
            public void onPositiveActionClicked(com.rey.material.app.DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                fragment.dismiss();
            }
        };
        builder.message(message)
                .title(title)
                .positiveAction(getString(R.string.ok));
        com.rey.material.app.DialogFragment fragment = com.rey.material.app.DialogFragment.newInstance(builder);
        fragment.show(getFragmentManager(), null);
    }

    /**
     * Always reports checked.
     */
    @Override
    public boolean isChecked() {
        return true;
    }

    /**
     * Sets the title from the posting when one with a non-empty title has loaded; otherwise it
     * only logs a warning.
     */
    @Override
    public void onFinish() {
        if (getActivity() != null
                && matchedJob != null &&
                matchedJob.getJobTitle() != null &&
                !matchedJob.getJobTitle().equals("")) {
            getActivity().setTitle(matchedJob.getJobTitle());
        } else {
            Log.w(logTag, "unable to set title for matched job fragment");
        }
    }

    // 1 = loading, 2 = content, 3 = general error, 4 = network error
    private void setViewState(int state) {
        switch (state) {
            case 1:
                progressView.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.INVISIBLE);
                buttonContainer.setVisibility(View.INVISIBLE);
                selectionContainer.setVisibility(View.INVISIBLE);
                errorView.setVisibility(View.INVISIBLE);
                break;
            case 2:
                progressView.setVisibility(View.INVISIBLE);
                scrollView.setVisibility(View.VISIBLE);
                buttonContainer.setVisibility(View.VISIBLE);
                selectionContainer.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.INVISIBLE);
                break;
            case 3:
                progressView.setVisibility(View.INVISIBLE);
                scrollView.setVisibility(View.INVISIBLE);
                buttonContainer.setVisibility(View.INVISIBLE);
                selectionContainer.setVisibility(View.INVISIBLE);
                errorView.setVisibility(View.VISIBLE);
                errorImage.setImageResource(R.drawable.general_error_icon);
                // A fixed heading is shown for the general error, while the body text comes from
                // resources.
                errorTitle.setText("Ooooops!");
                errorText.setText(getString(R.string.something_went_wrong));
                // The general error has no retry button, so only leaving the screen gets out of
                // it.
                retryButton.setVisibility(View.INVISIBLE);
                break;
            case 4:
                progressView.setVisibility(View.INVISIBLE);
                scrollView.setVisibility(View.INVISIBLE);
                buttonContainer.setVisibility(View.INVISIBLE);
                selectionContainer.setVisibility(View.INVISIBLE);
                errorView.setVisibility(View.VISIBLE);
                errorImage.setImageResource(R.drawable.network_error_icon);
                errorTitle.setText(getString(R.string.network_error_heading));
                errorText.setText(getString(R.string.network_error_text));
                retryButton.setText(getString(R.string.no_internet_retry_button));
                retryButton.setVisibility(View.VISIBLE);
                // Retry is wired only for the network error.
                retryButton.setOnClickListener(retryListener);
                break;
        }
    }

    /**
     * Shows the loading state and sends the details request again. If still offline,
     * fetchJobDetails returns to state 4.
     */
    private View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            setViewState(1);
            fetchJobDetails();
        }
    };
}
