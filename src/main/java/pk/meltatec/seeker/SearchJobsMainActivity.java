/*
 * Runs the main job search screen, with a keyword field that has suggestions and a city spinner. A
 * valid submit stacks a jobs-list fragment into the fragment container and stores the keyword and
 * city as the model that fragments read through getModel. For a deep-link intent carrying a job id
 * and title, onCreate opens a job-detail fragment directly. Back walks the fragment back stack,
 * hiding the toolbar and container when the last entry is popped. A receiver registered between
 * onStart and onStop fills the keyword field from "updateView" broadcasts, and App Indexing view
 * actions start and end in the same two callbacks.
 */
package pk.meltatec.seeker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.mihnati.seeker.R;
import com.rey.material.widget.EditText;
import com.rey.material.widget.SnackBar;
import com.rey.material.widget.Spinner;

import pk.meltatec.spinner.SearchableAdapter;
import pk.meltatec.callbacks.Checkable;
import pk.meltatec.callbacks.ControllerHolder;
import pk.meltatec.callbacks.Finishable;
import pk.meltatec.callbacks.MessageDisplay;
import pk.meltatec.callbacks.ModelProvider;
import pk.meltatec.callbacks.PlaybackControls;
import pk.meltatec.fragments.EventsListFragment;
import pk.meltatec.fragments.MatchJobFragment;
import pk.meltatec.fragments.SearchJobsListFragment;
import pk.meltatec.socket.KeyboardHelper;
import pk.meltatec.socket.KeyboardState;
import pk.meltatec.models.JobSearchParams;
import pk.meltatec.sync.database.Cities;

public class SearchJobsMainActivity extends HostActivity implements ModelProvider, ControllerHolder, MessageDisplay {

    /**
     * An empty string means no city is chosen. The spinner listener sets this to the selected
     * city's id for positions above 0 and back to "" for position 0, and hasSearchInput treats ""
     * as absent.
     */
    String selectedCityId = "";
    Button searchButton;
    EditText keywordInput;
    EditText hiddenInput;
    Spinner citySpinner;
    /**
     * Set to true once a valid search opens the results list; nothing in this class sets it back.
     */
    boolean searchStarted = false;
    SnackBar snackBar;
    private boolean isDeepLink;
    private GoogleApiClient googleApiClient;
    /**
     * Passed to the suggestion setup and to each Navigator.setKeyboardActive call; being volatile,
     * a write on one thread is seen by reads on other threads.
     */
    private volatile KeyboardHelper suggestionHelper;
    private Toolbar toolbar;
    private FrameLayout fragmentContainer;
    /**
     * Stays null until the first valid search, so getModel returns null before that.
     */
    private JobSearchParams searchRequest;
    /**
     * Only stored and returned for callers of setController and getController; this activity never
     * reads it itself.
     */
    private PlaybackControls filterState;

    /**
     * Adapter of the cities shown in the city spinner.
     */
    private SearchableAdapter<Cities> cityAdapter;
    /**
     * Returned by the suggestion setup in onCreate; onResume and onPause resume or pause it only
     * while it reports itself active.
     */
    private KeyboardState searchController;
    /**
     * Receives a selected keyword and puts it into the search input field.
     */
    private final BroadcastReceiver keywordReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            try {
                // A missing extra becomes "", so the check below skips it without throwing.
                String keyword = intent.getStringExtra("keyword");
                if (keyword == null)
                    keyword = "";
                if (!keyword.equals("") && keyword != null) {
                    // Update the search input field.
                    keywordInput.setText(keyword);
                    // Moves the cursor to the end of the inserted keyword so further typing
                    // appends to it.
                    keywordInput.setSelection(keyword.length());
                }
            } catch (Exception e) {
            }
        }
    };

    @Override
    protected void onCreate(@Nullable final Bundle bundle) {
        // A non-null bundle means the activity is being recreated from saved state. Instead of
        // restoring, it calls super with null, restarts the app and finishes, so no view below is
        // set up on that path.
        if (bundle != null) {
            super.onCreate(null);
            Navigator.restartApp(this);
            finish();
        } else {
            super.onCreate(bundle);
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            // This second call replaces the mode set just above, so pan plus a hidden keyboard on
            // entry is the mode left in effect.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            setContentView(R.layout.search_main);
            this.fragmentContainer = (FrameLayout) findViewById(R.id.fragment_place);

            Navigator.setAppContext(this);

            // Must run before the suggestion setup and applyRtlLayout, which use keywordInput, and
            // before setSupportActionBar, which uses toolbar.
            bindViews();

            suggestionHelper = new KeyboardHelper();

            searchController = Navigator.setupKeywordSuggestions(getBaseActivity(), keywordInput, suggestionHelper, new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Every edit calls setKeyboardActive with true, the opposite of the false
                    // passed each time a fragment is opened further down.
                    Navigator.setKeyboardActive(suggestionHelper, keywordInput, true);

                }

                @Override
                public void afterTextChanged(final Editable s) {

                }
            });

            applyRtlLayout();

            setSupportActionBar(toolbar);

            // Client for the App Indexing API.
            googleApiClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

            // A deep link shows the toolbar and container at once. The job-detail fragment is
            // added only when both job_id and title extras are present.
            if (getIntent() != null && getIntent().getBooleanExtra("isDeepLink", false)) {
                isDeepLink = true;
                toolbar.setVisibility(View.VISIBLE);
                this.fragmentContainer.setVisibility(View.VISIBLE);

                // getExtras is non-null here, because isDeepLink was just read as true from those
                // same extras.
                String jobId = getIntent().getExtras().getString("job_id");
                String jobTitle = getIntent().getExtras().getString("title");
                if (jobId != null) {
                    getIntent().getExtras().remove("job_id");
                }
                if (jobTitle != null) {
                    getIntent().getExtras().remove("title");
                }
                if (jobId != null && jobTitle != null) {
                    MatchJobFragment nextFrag = MatchJobFragment.newInstanceFromJobId(jobId, jobTitle, "isDeepLink");
                    Navigator.setKeyboardActive(suggestionHelper, keywordInput, false);
                    Navigator.addFragment(getBaseActivity(), R.id.fragment_place, nextFrag, "jobDetail");
                }
            }
        }

    }

    private void applyRtlLayout() {
        // In right-to-left locales both fields align right, and the search icon goes into the
        // right drawable slot, with the left slot cleared.
        if (Navigator.isCurrentLocaleRtl()) {
            keywordInput.setGravity(Gravity.RIGHT);
            citySpinner.setGravity(Gravity.RIGHT);
            keywordInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.search_icon_gray, 0);
        }
    }

    public void openLoginScreen(View view) {
        // finish removes this screen, so pressing back on the login screen does not return here.
        final Intent intent = new Intent(this, LoginActivityMain.class);
        startActivity(intent);
        finish();
    }

    /**
     * Returns an instance of this activity snackBar
     *
     * @return the activity snack bar
     */
    @Override
    public SnackBar getSnackBar() {
        return snackBar;
    }

    private boolean hasSearchInput() {
        // Valid when the trimmed keyword is non-empty or a city is chosen. For example, keyword "
        // " with the spinner on position 0 gives false, while an empty keyword with a chosen city
        // gives true.
        return !keywordInput.getText().toString().trim().equals("") || !selectedCityId.equals("");
    }

    /**
     * Initiates the search pressing the submit button.
     */
    public void openJobsSearch(View view) {
        // A valid search is one that contains at least one of the two fields entered
        boolean isValidSearch = hasSearchInput();
        if (!isValidSearch) {
            // An invalid search only shows the message and returns focus to the keyword field; no
            // fragment is added.
            showMessage(getString(R.string.invalid_search_criteria));
            keywordInput.requestFocus();
        } else {
            searchStarted = true;
            // Initialize and start the jobs search list fragment.
            toolbar.setVisibility(View.VISIBLE);
            this.fragmentContainer.setVisibility(View.VISIBLE);
            Bundle mainSearchData = new Bundle();
            // The keyword goes out as typed, untrimmed, and a city-only search sends an empty
            // "kw".
            mainSearchData.putString("kw", keywordInput.getText().toString());
            mainSearchData.putString("cityId", selectedCityId);
            mainSearchData.putString("from", "mainSearch");

            SearchJobsListFragment fragment = new SearchJobsListFragment();
            fragment.setArguments(mainSearchData);

            Navigator.setKeyboardActive(suggestionHelper, keywordInput, false);
            // Each valid search adds a new list fragment under the same tag on top of whatever the
            // container already holds.
            Navigator.addFragment(this, R.id.fragment_place, fragment, "SearchJobsListFragment");

            // Save the search request.
            searchRequest = new JobSearchParams();
            searchRequest.setJobKeyword(keywordInput.getText().toString());
            searchRequest.setCityId(selectedCityId);
            setSearchParams(searchRequest);
        }
    }

    public void showEvents(View view) {
        toolbar.setVisibility(View.VISIBLE);
        this.fragmentContainer.setVisibility(View.VISIBLE);

        Navigator.setKeyboardActive(suggestionHelper, keywordInput, false);

        EventsListFragment fragment = new EventsListFragment();
        Navigator.addFragment(this, R.id.fragment_place, fragment, "ShowEventsListFragment");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // searchController is null until onCreate's normal setup assigns it.
        if (searchController != null && searchController.isActive()) {
            searchController.resume();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        if (searchController != null && searchController.isActive() && searchController != null && searchController.isActive()) {
            searchController.pause();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag = false;
        switch (item.getItemId()) {
            // The toolbar's home arrow behaves exactly like the back button.
            case android.R.id.home:
                this.onBackPressed();
                flag = true;
                break;
            default:
                flag = super.onOptionsItemSelected(item);
        }
        return flag;
    }

    // This is used in case of back-stack navigation only
    @Override
    public void onBackPressed() {

        // With two or more entries, the top fragment and the one under it are looked up by their
        // back-stack entry names used as tags, so entries must be added with names equal to their
        // tags. For example, with [list, detail], detail is index 1 and list is index 0: list gets
        // onFinish, then detail is popped.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            Fragment frag = getSupportFragmentManager().findFragmentByTag(
                    getSupportFragmentManager()
                            .getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1)
                            .getName());
            if (frag != null) {
                //get current fragment which is the last in back stack
                if (frag instanceof Checkable) {
                    ((Checkable) frag).isChecked();
                }
                //get back stack control
                Fragment frag2 = getSupportFragmentManager().findFragmentByTag(
                        getSupportFragmentManager()
                                .getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 2)
                                .getName());
                // Only a Finishable fragment below the top is told to refresh; any other fragment
                // is just logged.
                if (frag2 instanceof Finishable) {
                    //allow back stack control o change its visual
                    ((Finishable) frag2).onFinish();

                } else {
                    Log.w(MainMenuActivity.class.getSimpleName(), "Title not set: " + frag2);
                }
                // pop the top entry from the back stack
                getSupportFragmentManager().popBackStack();

            }

            // Show the toolbar and search fields
            toolbar.setVisibility(View.VISIBLE);
            // At least one entry remains after the pop, so the toolbar and container stay visible.
            this.fragmentContainer.setVisibility(View.VISIBLE);

        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // get the current (prev) fragment from the backstack
            if (isDeepLink) {
                // For a deep link, back from the only entry restarts the app instead of uncovering
                // the search form.
                Navigator.restartApp(getBaseActivity());
                return;
            }
            final Fragment frag = getSupportFragmentManager().findFragmentByTag(
                    getSupportFragmentManager()
                            .getBackStackEntryAt(0)
                            .getName());
            if (frag != null) {
                //get current fragment which is the last in back stack
                if (frag instanceof Checkable) {
                    ((Checkable) frag).isChecked();
                }
            }

            // Hide the toolbar and search fields
            toolbar.setVisibility(View.GONE);
            // With the last entry gone, the toolbar and container are hidden again, reversing what
            // openJobsSearch and showEvents do.
            this.fragmentContainer.setVisibility(View.GONE);
            // pop the top entry from the back stack
            getSupportFragmentManager().popBackStack();

        } else {
            // finish app
            Intent startMain = new Intent(getBaseActivity(), SplashActivity.class);
            // NEW_TASK together with CLEAR_TASK clears the current task, this activity included,
            // before the splash activity starts with the CloseApplication extra.
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startMain.putExtra("CloseApplication", true);
            startActivity(startMain);
        }
    }

    public void signUp(View view) {
        final Intent intent = new Intent(this, RegisterSeekerActivity.class);
        // The "manual" type extra goes to the registration screen, and this screen finishes.
        intent.putExtra("type", "manual");
        startActivity(intent);
        finish();
    }

    private void setupCitySpinner() {
        // The adapter is built for the country held in Navigator.countryId.
        cityAdapter = Navigator.createCityAdapter(getBaseActivity(), Navigator.countryId);
        citySpinner.setAdapter(cityAdapter);
        // Removes itself on the spinner's first layout change and invalidates the adapter once;
        // the notified flag stops a second invalidation if another call arrives anyway.
        final View.OnLayoutChangeListener onLayoutChangeListener = new View.OnLayoutChangeListener() {
            boolean notified;

            @Override
            public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {

                citySpinner.removeOnLayoutChangeListener(this);
                if (!notified) {
                    notified = true;
                    cityAdapter.notifyDataSetInvalidated();
                }

            }
        };
        citySpinner.addOnLayoutChangeListener(onLayoutChangeListener);
    }

    private void setupListeners() {
        keywordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                boolean result = false;
                // Masking with IME_MASK_ACTION strips flag bits, so the search action still
                // matches. Only search starts a search and consumes the event; other actions
                // return false for default handling.
                switch (actionId & EditorInfo.IME_MASK_ACTION) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        openJobsSearch(null);

                        result = true;
                        break;
                    default:
                        result = false;
                        break;
                }
                return result;
            }
        });

        // Hide the soft keyboard when the city spinner is touched
        citySpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event != null) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // Only when neither field has focus does focus move to the hidden input
                        // and the keyboard close. Returning false still lets the spinner handle
                        // the touch.
                        if (!keywordInput.isFocused() && !hiddenInput.isFocused()) {
                            hiddenInput.requestFocus();
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(hiddenInput.getWindowToken(), 0);
                        }
                    }
                }
                return false;
            }
        });


        citySpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(Spinner parent, View view, int pos, long id) {
                citySpinner.setSelection(pos);
                // Position 0 is treated as "no city": grey text and an empty id. Any later
                // position uses dark grey text and that item's id; for example, position 2 takes
                // the id of adapter item 2 as a string.
                if (pos > 0) {
                    ((TextView) parent.getChildAt(0)).setTextColor(SearchJobsMainActivity.this.getResources().getColor(R.color.dark_gray_seeker));
                    selectedCityId = ((Cities) cityAdapter.getItem(pos)).get_id().toString();
                } else {
                    ((TextView) parent.getChildAt(0)).setTextColor(SearchJobsMainActivity.this.getResources().getColor(R.color.gray_seeker));
                    selectedCityId = "";
                }

            }
        });
    }

    private void bindViews() {
        searchButton = (Button) findViewById(R.id.btn_search);
        keywordInput = (EditText) findViewById(R.id.et_search_keywords);
        hiddenInput = (EditText) findViewById(R.id.et_hiddenEditText);
        citySpinner = (Spinner) findViewById(R.id.sp_city);
        snackBar = (SnackBar) findViewById(R.id.main_sn);
        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);

        // Both setups use the views found above, so they must come after the lookups.
        setupCitySpinner();
        setupListeners();
    }

    @Override
    public void showMessage(String str) {
        // Serves both this screen's validation errors and fragments calling through
        // MessageDisplay.
        Navigator.hideKeyboard(this);

        snackBar.applyStyle(R.style.SnackBarMultiLineWithoutAction);
        snackBar.text(str);
        snackBar.show();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so keyword broadcasts reach the field only
        // while the screen is started.
        final IntentFilter filter = new IntentFilter("updateView");
        registerReceiver(keywordReceiver, filter);

        // The client connects before the view action starts; onStop ends the action before
        // disconnecting.
        googleApiClient.connect();
        Action viewAction = Action.newAction(Action.TYPE_VIEW, "SearchJobsMain Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://" + getPackageName() + "/http/host/path")
        );
        AppIndex.AppIndexApi.start(googleApiClient, viewAction);
    }

    @Override
    public void onStop() {
        super.onStop();

        unregisterReceiver(keywordReceiver);

        // Rebuilt with the same title and URIs as in onStart, so the ended action matches the
        // started one.
        Action viewAction = Action.newAction(Action.TYPE_VIEW, "SearchJobsMain Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://" + getPackageName() + "/http/host/path")
        );
        AppIndex.AppIndexApi.end(googleApiClient, viewAction);
        googleApiClient.disconnect();
    }

    @Override
    public void setController(final PlaybackControls playbackState) {
        filterState = playbackState;
    }

    @Override
    public PlaybackControls getController() {
        return filterState;
    }

    @Override
    public JobSearchParams getModel() {
        return searchRequest;
    }

    /**
     * Public, and also called by openJobsSearch to store each new search.
     */
    public void setSearchParams(JobSearchParams searchRequest) {
        this.searchRequest = searchRequest;
    }
}
