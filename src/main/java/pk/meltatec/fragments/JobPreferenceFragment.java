/*
 * Loads the user's stored job preferences from the REST API, fills a form of spinners and
 * removable chip lists with them, and posts the edited form back. onViewCreated attaches the
 * spinner adapters and listeners, then starts the GET request, and onSuccess fills the form when
 * it arrives. Job titles, skills and cities live in in-memory lists that the add methods cap and
 * deduplicate, and each refresh method redraws the chips from them. validateForm writes the
 * request fields that postJobPreference then sends, so the two must run in that order.
 * requestType, viewState and retryCount are shared by the request methods, the callbacks and the
 * retry button.
 */
package pk.meltatec.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mihnati.seeker.R;
import com.rey.material.widget.EditText;
import com.rey.material.widget.SnackBar;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import pk.meltatec.spinner.ExpectedSalarySpinnerAdapter;
import pk.meltatec.spinner.SalarySpinnerAdapter;
import pk.meltatec.spinner.SearchableAdapter;
import pk.meltatec.spinner2.CareerLevelSpinner;
import pk.meltatec.spinner2.DepartmentSpinner;
import pk.meltatec.spinner2.IndustrySpinner;
import pk.meltatec.spinner2.WorkExperienceSpinner;
import pk.meltatec.callbacks.Checkable;
import pk.meltatec.callbacks.Finishable;
import pk.meltatec.callbacks.MessageDisplay;
import pk.meltatec.models.profile2.CityItem;
import pk.meltatec.models.profile2.ProfileResponse;
import pk.meltatec.seeker.ApiRequestTask;
import pk.meltatec.seeker.HostActivity;
import pk.meltatec.seeker.MainMenuActivity;
import pk.meltatec.seeker.Navigator;
import pk.meltatec.seeker.ProfileActivity;
import pk.meltatec.seeker.ResponseListener;
import pk.meltatec.seeker.UserPreferences;
import pk.meltatec.sync.database.Cities;
import pk.meltatec.sync.database.DataDictionary;
import pk.meltatec.sync.database.Salaries;
import pk.meltatec.utils.CancelDismissListener;
import pk.meltatec.widget.LazySpinner;

/**
 * Receives both request results through ResponseListener's onSuccess and onError2. Finishable's
 * onFinish sets the screen title, and Checkable's isChecked always answers true.
 */
public class JobPreferenceFragment extends Fragment implements Checkable, Finishable, ResponseListener {
    private SearchableAdapter<DataDictionary> experienceAdapter;
    private SearchableAdapter<Salaries> currentSalaryAdapter;
    private SearchableAdapter<Salaries> expectedSalaryAdapter;
    private SearchableAdapter<DataDictionary> functionalAreaAdapter;
    private SearchableAdapter<DataDictionary> industryAdapter;
    private SearchableAdapter<DataDictionary> degreeAdapter;
    private SearchableAdapter<DataDictionary> careerLevelAdapter;
    private LazySpinner careerLevelSpinner;
    private LazySpinner degreeLevelSpinner;
    private SearchableAdapter<Cities> cityAdapter;
    private ArrayAdapter<String> skillSuggestionAdapter;
    /**
     * Width in pixels that chip rows may fill. It is set in onCreateView and passed to
     * Navigator.layoutViewsInRows by every chip refresh method.
     */
    private int itemWidth;
    private ProfileResponse jobPreferenceResponse; //response of get_job_preference
    /**
     * Set in onDestroy. Both response callbacks check it, so a response that arrives after
     * destruction is dropped instead of touching the views or the nulled lists.
     */
    private boolean destroyed;
    /**
     * Becomes true only in onSuccess, when a post returns code "11" while an activity is attached.
     * isSaved exposes it, and onSuccess uses it to choose between navigating away and showing the
     * server message.
     */
    private boolean saved;
    /**
     * Results of the latest city search. The dropdown click handler walks this list to map the
     * chosen display name back to a city id.
     */
    private List<Cities> cityMatches;
    /**
     * Adapter the location field shows at the moment. The city click handler reads the clicked
     * name from it, so it must be the one built from cityMatches.
     */
    private ArrayAdapter<String> cityDropdownAdapter;

    private View errorView;
    private ImageView noDataImage;
    private TextView noDataText1;
    private TextView noDataText2;
    private Button retryButton;
    private ScrollView scrollParent;
    RadioButton yesRadio;
    RadioButton noRadio;
    EditText jobTitleEdit;
    /**
     * Invisible field that takes focus so the soft keyboard can be dismissed from it when a
     * spinner is touched.
     */
    EditText hiddenEditText;
    EditText skillsEdit;
    EditText locationEdit;
    /**
     * Unlike the other form fields it starts as null, and it stays null until validateForm has
     * run. The salary fallback in onSuccess checks for null for that reason.
     */
    String expectedSalaryId;
    LazySpinner expectedSalarySpinner;
    LazySpinner currentSalarySpinner;
    LazySpinner experienceSpinner;
    LazySpinner functionalAreaSpinner;
    LazySpinner industrySpinner;
    Button addSkillButton;
    Button addJobTitleButton;
    LinearLayout jobTitlesLayout;
    LinearLayout skillsLayout;
    LinearLayout locationsLayout;
    View rootView;
    Context context;
    private ArrayList<String> skillQueries = new ArrayList<>();
    /**
     * Its entries are joined with commas and passed to Navigator.searchSkills along with the typed
     * text.
     */
    private ArrayList<String> skillKeywords = new ArrayList<>();
    private ArrayList<String> skills = new ArrayList<>();
    /**
     * Chooses Arabic or Latin city names, both for the dropdown and for the name stored when a
     * city is picked. The location watcher sets it from the first typed character.
     */
    private boolean arabicInput;

    /**
     * cityIds and cityNames are parallel lists: index i of each describes the same city. addCity
     * appends to both, and the chip delete handler removes the same index from both.
     */
    private ArrayList<String> cityIds = new ArrayList<>();
    private ArrayList<String> cityNames = new ArrayList<>();
    private ArrayList<String> jobTitles = new ArrayList<>();
    private String jobTitleInput = "";
    private String skillInput = "";

    /**
     * Holds one of the STATE_ constants. onCreateOptionsMenu reads it to decide whether the save
     * action is shown.
     */
    private int viewState;
    private final int STATE_HIDDEN = 0;
    private final int STATE_SHOWN = 1;
    private final int STATE_ERROR = 2;

    /**
     * Names the kind of request sent most recently. onSuccess and the retry button branch on it,
     * so each request method sets it before doing anything else.
     */
    private String requestType = "get_job_preference";
    /**
     * Counts fetch attempts made while a network was available. onError2 compares it to decide on
     * an automatic retry, and a successful fetch resets it to zero.
     */
    private int retryCount;
    SnackBar snackBar;
    private ArrayList<String> cityNameList = new ArrayList<>();

    /**
     * The fields from here to skillsEncoded are filled by validateForm and read by
     * postJobPreference as the body of the POST.
     */
    String haveExperience = "";
    String experience = "";
    String jobTitle = "";
    String currentSalaryId = "";
    String functionalAreaId = "";
    String industryId = "";
    String careerLevelId = "";
    String cityIdsEncoded = "";
    String skillsEncoded = "";

    /**
     * Android recreates fragments through a public no-argument constructor. Arguments must come
     * from newInstance, since onCreate reads them.
     */
    public JobPreferenceFragment() {

    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    /**
     * Besides freeing the adapters and lists, it sets destroyed so that requests still running
     * when the fragment goes away do nothing when they finish.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
        experienceAdapter = null;
        expectedSalaryAdapter = null;
        functionalAreaAdapter = null;
        industryAdapter = null;
        degreeAdapter = null;
        careerLevelAdapter= null;
        cityAdapter = null;
        skillSuggestionAdapter = null;
        skillQueries = null;
        skillKeywords= null;
        skills= null;
        jobTitles = null;
        jobPreferenceResponse = null;
    }

    /**
     * Only the exact string "Y" stores true under "ShowJobPref". Null, "N" and even "y" all store
     * false. onCreate and isCancelable read this flag.
     */
    public static Fragment newInstance(String showOnLogin) {
        Bundle b = new Bundle();
        if (showOnLogin != null && showOnLogin.equals("Y"))
            b.putBoolean("ShowJobPref", true);
        else
            b.putBoolean("ShowJobPref", false);
        JobPreferenceFragment f = new JobPreferenceFragment();
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets notify the fragment that it has menu items
        setHasOptionsMenu(true);
        ( (HostActivity) getActivity() ).updateBackArrow(! getArguments().getBoolean("ShowJobPref"));
        saved = false;

        // Gives Navigator an application context once, and only if it has none yet and an activity
        // is attached.
        if (Navigator.getAppContext(null) == null && getActivity() != null) {
            Navigator.setAppContext(getActivity());
        }
    }



    /**
     * Decides whether the wait dialog of a fetch can be cancelled. With an activity attached, a
     * stored show-job-preference value of "Y" makes it non-cancelable and any other value makes it
     * cancelable. Without an activity the negated "ShowJobPref" argument is used instead.
     */
    public boolean isCancelable() {
        if (getActivity() != null) {
            UserPreferences userPreferences = UserPreferences.getInstance(getActivity());
            if (userPreferences.getShowJobPreference().equalsIgnoreCase("Y"))
                return false;
            else
                return true;
        } else {
            return !( getArguments().getBoolean("ShowJobPref"));
        }
    }

    /**
     * Reports whether the last post came back with code "11". It stays false if the post failed or
     * was never made.
     */
    public boolean isSaved() {
        return saved;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout, works out the chip width and binds the views. The container must
        // not be null, since its context is stored for the onResume keyboard call.
        rootView = inflater.inflate(R.layout.job_preferences_layout, container, false);
        Navigator.sendScreenView(getActivity(), "JobPreferenceFragment");
        context = container.getContext();
        // itemWidth is the screen width minus the padding dimension (already in pixels) doubled.
        // For example, width 720 and a dimension of 32 px give 720 − 64 = 656.
        // Chip rows are laid out to this width.
        WindowManager wm = getActivity().getWindowManager();
        Display display = wm.getDefaultDisplay();
        int width = display.getWidth();
        int padding = (int) (getResources().getDimension(R.dimen.size_padding_inbound) * 2);

        itemWidth = width - padding;

        // Calls onFinish to set the title. It does nothing if no activity is attached yet.
        onFinish(); // Set the title

        // Finds and stores references to all views in the layout
        bindViews(rootView);
        // Right alignment is applied after bindViews, because it needs the edit fields that
        // bindViews looks up.
        alignRightForRtl();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupAdapters();
        setupListeners();
        fetchJobPreference(); // Fetch from the server
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();

        switch (viewState) {
            case STATE_HIDDEN:
                break;

            case STATE_SHOWN:
                inflater.inflate(R.menu.save, menu);
                break;

            case STATE_ERROR:
                break;
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_save:
                if (addJobTitleFromInput() && validateForm())
                    postJobPreference();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /*************************************************************************************
     Following methods are responsible for initializing this fragment
     **************************************************************************************/

    /**
     * Finds and stores references to all views in the layout
     *
     * @param v Our layout that has been inflated
     */
    private void bindViews(View v) {
        // Looks up every view once and keeps the references in fields for the other methods. The
        // snackbar belongs to the host, which must implement MessageDisplay.
        scrollParent = (ScrollView) v.findViewById(R.id.sv_parent);
        jobTitleEdit = (EditText) v.findViewById(R.id.et_job_title);
        skillsEdit = (EditText) v.findViewById(R.id.et_skills);
        yesRadio = (RadioButton) v.findViewById(R.id.rb_yes);
        noRadio = (RadioButton) v.findViewById(R.id.rb_no);
        snackBar = ( (MessageDisplay) getActivity() ).getSnackBar();
        hiddenEditText = (EditText) v.findViewById(R.id.et_hiddenEditText);
        experienceSpinner = (LazySpinner) v.findViewById(R.id.sp_work_experience);
        expectedSalarySpinner = (LazySpinner) v.findViewById(R.id.sp_expected_salary);
        functionalAreaSpinner = (LazySpinner) v.findViewById(R.id.sp_functional_area);
        industrySpinner = (LazySpinner) v.findViewById(R.id.sp_area_industry);
        degreeLevelSpinner = (LazySpinner) v.findViewById(R.id.sp_degree_level);
        careerLevelSpinner = (LazySpinner) v.findViewById(R.id.sp_career_level);
        currentSalarySpinner = (LazySpinner) v.findViewById(R.id.sp_current_salary);
        locationEdit = (EditText) v.findViewById(R.id.et_location);
        addSkillButton = (Button) v.findViewById(R.id.btn_add_skill);
        addJobTitleButton = (Button) v.findViewById(R.id.btn_add_job_title);
        jobTitlesLayout = (LinearLayout) v.findViewById(R.id.ll_add_job_preference);
        skillsLayout = (LinearLayout) v.findViewById(R.id.ll_add_job_skills);
        locationsLayout = (LinearLayout) v.findViewById(R.id.ll_add_job_location);
        // The stored error view is the first child of the error container, not the container
        // itself. setViewState toggles the visibility of this child.
        errorView = ( (ViewGroup) v.findViewById(R.id.error_view) ).getChildAt(0);
        noDataImage = (ImageView) v.findViewById(R.id.noDataFound_Image);
        noDataText1 = (TextView) v.findViewById(R.id.noDataFound_Text1);
        noDataText2 = (TextView) v.findViewById(R.id.noDataFound_Text2);
        retryButton = (Button) v.findViewById(R.id.retry);
        // The degree-level spinner stays hidden. populateFromPreferences still selects a value in
        // it, but validateForm never reads it.
        degreeLevelSpinner.setVisibility(View.GONE);

        // Focus our view
        hiddenEditText.requestFocus();
    }

    /**
     * In right-to-left locales, text in the three input fields is aligned right. The add icon of
     * the job-title and skill fields is set as the left compound drawable.
     */
    private void alignRightForRtl() {
        // For rtl, we align editorText to right
        if (Navigator.isCurrentLocaleRtl()) {
            jobTitleEdit.setGravity(Gravity.RIGHT);
            jobTitleEdit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.add, 0, 0, 0);
            locationEdit.setGravity(Gravity.RIGHT);
            skillsEdit.setGravity(Gravity.RIGHT);
            skillsEdit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.add, 0, 0, 0);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        // Focus moves to the root view first, and the keyboard is hidden a few milliseconds later.
        // The post lets the hide run after the focus change instead of during it.
        super.onResume();

        // Make sure that the soft keyboard remains hidden, otherwise
        // it may pop up when we press back button twice
        rootView.requestFocus();
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager m = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                m.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
            }
        }, 5);
    }

    /*************************************************************************************
     Following methods are responsible for filling all the views in this fragment
     **************************************************************************************/

    /**
     * Shows or hides views depending upon the specified state
     *
     * @param state State, e.g. hidden, shown or error
     */
    private void setViewState(int state) {
        switch (state) {
            case STATE_HIDDEN:
                // Show progressbar
                scrollParent.setVisibility(View.INVISIBLE);

                // Hide the error view
                errorView.setVisibility(View.INVISIBLE);

                // Update state
                viewState = STATE_HIDDEN;
                break;

            case STATE_SHOWN:
                // Hide the progressbar
                scrollParent.setVisibility(View.VISIBLE);

                // Hide the error view
                errorView.setVisibility(View.INVISIBLE);

                // Update state
                viewState = STATE_SHOWN;
                break;

            case STATE_ERROR:
                // Setup error text and image
                noDataImage.setImageResource(R.drawable.network_error_icon);
                noDataText1.setText( getString(R.string.network_error_heading) );
                noDataText2.setText( getString(R.string.network_error_text) );
                retryButton.setText( getString(R.string.no_internet_retry_button) );
                retryButton.setVisibility(View.VISIBLE); // Has a visible retry button
                retryButton.setOnClickListener(retryListener);


                // Hide the progressbar
                scrollParent.setVisibility(View.INVISIBLE);

                // Show the error view
                errorView.setVisibility(View.VISIBLE);

                // Update state
                viewState = STATE_ERROR;
                break;
        }

        // Refresh the options menu
        refreshOptionsMenu();
    }

    /**
     * Repeats whichever request requestType names. A repeated post sends the field values computed
     * by the last validateForm, without validating again.
     */
    private View.OnClickListener retryListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {

            setViewState(STATE_HIDDEN);

            if (requestType.equals("get_job_preference")) {
                fetchJobPreference();
            } else if (requestType.equals("post_job_preference")){
                postJobPreference();
            }
        }
    };

    /**
     * Refreshes the current options menu
     */
    public void refreshOptionsMenu() {
        // Does nothing while the fragment is detached, since there is no activity whose menu could
        // be rebuilt.
        if (getActivity() == null) {
            return;
        }

        getActivity().invalidateOptionsMenu();
    }

    /**
     * Sets up adapters for all the spinners
     */
    private void setupAdapters() {
        // Setup adapter for experience
        experienceAdapter = new WorkExperienceSpinner( getActivity() );
        experienceSpinner.setAdapter(experienceAdapter);

        // Setup adapter for expected salary
        expectedSalaryAdapter = new ExpectedSalarySpinnerAdapter( getActivity() );
        expectedSalarySpinner.setAdapter(expectedSalaryAdapter);

        // Setup adapter for current salary
        currentSalaryAdapter = new SalarySpinnerAdapter( getActivity() );
        currentSalarySpinner.setAdapter(currentSalaryAdapter);

        // Setup adapter for functional area
        functionalAreaAdapter = new DepartmentSpinner( getActivity() );
        functionalAreaSpinner.setAdapter(functionalAreaAdapter);

        // Setup adapter for industry
        industryAdapter = new IndustrySpinner( getActivity() );
        industrySpinner.setAdapter(industryAdapter);

        // Setup adapter for career level
        careerLevelAdapter = new CareerLevelSpinner( getActivity() );
        careerLevelSpinner.setAdapter(careerLevelAdapter);

        // Listen for the first layout of the job title field
        jobTitleEdit.addOnLayoutChangeListener( new View.OnLayoutChangeListener() {
            boolean laidOut;

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // No longer need to listen for layout changes
                jobTitleEdit.removeOnLayoutChangeListener(this);

                if (!laidOut) {
                    laidOut = true; // Mark the view as laidOut
                }
            }
        } );
    }

    /**
     * Populates controls with preferences from the server response
     */
    private void populateFromPreferences() {
        // Get preferences
        setExperienceVisibility( jobPreferenceResponse.getData().getHaveExp() );
        expectedSalarySpinner.selectById( jobPreferenceResponse.getData().getExpSal() );
        currentSalarySpinner.selectById( jobPreferenceResponse.getData().getCurSal() );
        functionalAreaSpinner.selectById( jobPreferenceResponse.getData().getCategoryId() );
        industrySpinner.selectById( jobPreferenceResponse.getData().getIndustryId() );
        degreeLevelSpinner.selectById( jobPreferenceResponse.getData().getDegreeLevelId() );
        careerLevelSpinner.selectById( jobPreferenceResponse.getData().getCareerLevelId() );

        // Handle job titles
        jobTitles.clear();
        // Job titles and skills arrive as Base64 text of a JSON string array. Cities arrive as
        // objects with an id and a name.
        String[]jobTitleArray = decodeStringArray(jobPreferenceResponse.getData().getJobTitle());
        for (String jtl : jobTitleArray) {
            addJobTitle(jtl);
        }

        refreshJobTitleViews();

        // Handle skills
        skillQueries.clear();
        skillKeywords.clear();
        this.skills.clear();
        String[]skillArray = decodeStringArray(jobPreferenceResponse.getData().getSkills());
        for (String skill : skillArray) {
            addSkill(skill);
        }

        refreshSkillViews();

        // Handle location
        cityIds.clear();
        cityNames.clear();
        for (CityItem city : jobPreferenceResponse.getData().getCities()) {
            addCity(city.getCityId(), city.getCity());
        }

        refreshCityViews();
    }

    /**
     * Tries to decode base64 encoded string array to a String array
     *
     * @param value Input value
     * @return Returns an array of Strings everytime
     */
    private String[] decodeStringArray(String value) {
        String[] result = null;

        if (value != null && !value.equals("")) {
            String jsonToken = "";
            try {
                // new String(bytes) decodes using the platform's default charset. If Base64
                // decoding fails, jsonToken stays empty.
                jsonToken = new String( Base64.decode(value, Base64.DEFAULT) );
            } catch (IllegalArgumentException e) {
                // Failed to decode
            }

            if ( Navigator.isValidJson(jsonToken) ) {
                // We found a valid json token
                result = new Gson().fromJson(jsonToken, String[].class);

                if (result == null) {
                    result = new String[0];
                }
            } else {
                result = new String[0];
            }
        } else {
            result = new String[0];
        }

        return result;
    }

    /**
     * Makes experience (years) drop down view visible or invisible depending upon the followup question
     *
     * @param experienceStatus Experience status e.g. Y or N
     */
    private void setExperienceVisibility(String experienceStatus) {
        if (experienceStatus.equals("Y")) {
            yesRadio.setChecked(true);
            experienceSpinner.setVisibility(View.VISIBLE);
            // This also runs when the user taps the yes radio, so the server's stored experience
            // is reselected each time and replaces an earlier pick.
            experienceSpinner.selectByName( jobPreferenceResponse.getData().getExperience() );
        } else if (experienceStatus.equals("N")) {
            noRadio.setChecked(true);
            experienceSpinner.setVisibility(View.GONE);
        } else {
            experienceSpinner.setVisibility(View.GONE);
        }
    }

    /**
     * Sets up listeners for all interactive objects, e.g. buttons etc
     */
    private void setupListeners() {
        yesRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    setExperienceVisibility("Y");
            }
        });

        noRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    setExperienceVisibility("N");
            }
        });

        // Hide keyboard on spinner etc
        currentSalarySpinner.setOnTouchListener(new View.OnTouchListener(){

            @Override
            public boolean onTouch(View view, MotionEvent event) {

                if ( event != null && event.getAction() == MotionEvent.ACTION_DOWN) {

                    hiddenEditText.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity() .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(hiddenEditText.getWindowToken(), 0);
                }
                return false;
            }
        });

        expectedSalarySpinner.setOnTouchListener(new View.OnTouchListener(){

            @Override
            public boolean onTouch(View view, MotionEvent event) {

                if ( event != null && event.getAction() == MotionEvent.ACTION_DOWN) {
                    hiddenEditText.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity() .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(hiddenEditText.getWindowToken(), 0);

                }
                return false;
            }
        });

        careerLevelSpinner.setOnTouchListener(new View.OnTouchListener(){

            @Override
            public boolean onTouch(View view, MotionEvent event) {

                if ( event != null && event.getAction() == MotionEvent.ACTION_DOWN) {
                    hiddenEditText.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity() .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(hiddenEditText.getWindowToken(), 0);
                }
                return false;
            }
        });

        industrySpinner.setOnTouchListener(new View.OnTouchListener(){

            @Override
            public boolean onTouch(View view, MotionEvent event) {

                if ( event != null && event.getAction() == MotionEvent.ACTION_DOWN) {
                    hiddenEditText.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity() .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(hiddenEditText.getWindowToken(), 0);
                }
                return false;
            }
        });

        skillsEdit.setOnTouchListener(new View.OnTouchListener(){

            @Override
            public boolean onTouch(View view, MotionEvent event) {

                if ( event != null && event.getAction() == MotionEvent.ACTION_DOWN) {
                    hiddenEditText.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity() .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(hiddenEditText.getWindowToken(), 0);
                }
                return false;
            }
        });

        experienceSpinner.setOnTouchListener(new View.OnTouchListener(){

            @Override
            public boolean onTouch(View view, MotionEvent event) {

                if ( event != null && event.getAction() == MotionEvent.ACTION_DOWN) {
                    hiddenEditText.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity() .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(hiddenEditText.getWindowToken(), 0);
                }
                return false;
            }
        });

        // Handles the done action for job titles
        jobTitleEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            String text;
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The mask keeps only the action part of actionId, so a done action with extra
                // flags still matches.
                switch (actionId & EditorInfo.IME_MASK_ACTION) {
                    case EditorInfo.IME_ACTION_DONE:
                        text = jobTitleEdit.getText().toString().trim();
                        if (text.equals("")) {
                            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(jobTitleEdit.getWindowToken(), 0);
                        } else if (jobTitles.size()>=3){
                            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(jobTitleEdit.getWindowToken(), 0);
                            showSnackBar(getString(R.string.job_titles_max));
                        } else {
                            addJobTitle(text);
                            jobTitleEdit.setText("");
                            refreshJobTitleViews();
                        }
                        // Returning true consumes the done action, so the keyboard does not run
                        // its own handling.
                        return true;
                }
                return false;
            }
        });

        // Suggest cities while typing a location
        locationEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Searching starts at two characters. It is skipped while the field performs a
                // completion, which happens when a dropdown pick replaces the text and would
                // otherwise start a new search.
                if (s.toString().length() > 1) {
                    if (!locationEdit.isPerformingCompletion()) {
                        String cityIdsDuplicate = "";
                        for (Integer i = 0; i < cityIds.size(); i++) {
                            if (cityIdsDuplicate.equals("")) {
                                cityIdsDuplicate = cityIds.get(i);
                            } else {
                                cityIdsDuplicate += "," + cityIds.get(i);
                            }
                        }

                        cityMatches = Navigator.searchCities(getActivity(), s.toString(), Navigator.countryId);
                        if (s != null && s.length() > 0) {
                            // Any first character outside a to z counts as Arabic input. For
                            // example, "Ri" starts with 'r' and selects Latin names, while a
                            // leading digit or an Arabic letter selects Arabic names.
                            arabicInput = !"abcdefghijklmnopqrstuvwxyz".contains(("" + s.charAt(0)).toLowerCase());
                        }
                        if (cityMatches != null) {
                            if (cityNameList == null) {
                                cityNameList = new ArrayList<>();
                            } else {
                                cityNameList.clear();
                            }

                            for (Cities aCityMatchList : cityMatches) {
                                if (arabicInput) {
                                    cityNameList.add(aCityMatchList.getName_ar());
                                } else {
                                    cityNameList.add(aCityMatchList.getName());
                                }
                            }
                            // A new adapter for each search: once it has filtered, an
                            // ArrayAdapter lists its own copy, not the refilled cityNameList.
                            cityDropdownAdapter = new ArrayAdapter<>(getActivity(), R.layout.auto_complete_text_view_background, cityNameList);
                            cityDropdownAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            locationEdit.setAdapter(cityDropdownAdapter);
                            cityDropdownAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        // Suggest skills while typing
        skillsEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The adapter is rebuilt on every qualifying keystroke from Navigator.skillNames,
                // using its contents after the searchSkills call.
                if ( s.toString().length() > 1 ) {
                    if (!skillsEdit.isPerformingCompletion()) {
                        String skillIdsDuplicate = "";
                        for (Integer i = 0; i < skillQueries.size(); i++) {
                            if (skillIdsDuplicate.equals("")) {
                                skillIdsDuplicate = skillQueries.get(i);
                            } else {
                                skillIdsDuplicate += "," + skillQueries.get(i);
                            }
                        }

                        if ( getActivity() != null) {
                            // Loads the skills that match the search query
                            Navigator.searchSkills(getActivity(), s.toString(), skillIdsDuplicate);
                        }

                        skillSuggestionAdapter = new ArrayAdapter<>(getActivity(), R.layout.auto_complete_text_view_background, Navigator.skillNames);
                        skillSuggestionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        skillsEdit.setAdapter(skillSuggestionAdapter);
                        skillSuggestionAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Handles the done action for skills
        skillsEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            String text;
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId & EditorInfo.IME_MASK_ACTION) {
                    case EditorInfo.IME_ACTION_DONE:
                        text = skillsEdit.getText().toString().trim();
                        if(text.equals("")) {
                            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(skillsEdit.getWindowToken(), 0);
                        } else{
                            // Ten skills is the cap. The new skill is added and the field cleared
                            // only below it; at the cap a message is shown.
                            if (skills.size() < 10) {
                                addSkill(text);
                                skillsEdit.setText("");
                                refreshSkillViews();
                            } else {
                                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(skillsEdit.getWindowToken(), 0);
                                showSnackBar(getString(R.string.maximum_10_skills_can_be_added));
                            }
                            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(skillsEdit.getWindowToken(), 0);
                        }
                        return true;
                }
                return false;
            }
        });

        // Handles skill selection from dropdown
        skillsEdit.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                // Reads the clicked text from skillSuggestionAdapter, which is the adapter the
                // field is showing. The same ten-skill cap as the done action applies.
                if (skills.size() < 10) {
                    addSkill( skillSuggestionAdapter.getItem(position) );
                    refreshSkillViews();
                    skillsEdit.setText("");
                } else {
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(skillsEdit.getWindowToken(), 0);
                    showSnackBar(getString(R.string.maximum_10_skills_can_be_added));
                }
            }
        });

        // Handles city selection from dropdown
        locationEdit.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                // Does nothing until a search has produced matches. Otherwise the clicked text is
                // compared with both the Arabic and the Latin name of each match, and the first
                // match is added.
                if (cityMatches != null) {

                    if (cityIds.size() < 3) {

                        for (Cities aCityMatches : cityMatches) {
                            if (aCityMatches.getName_ar().equals(cityDropdownAdapter.getItem(position)) ||
                                    aCityMatches.getName().equals(cityDropdownAdapter.getItem(position))) {
                                // The stored name follows arabicInput at the moment of the click.
                                // So the chips can mix languages if the user switches script
                                // between searches.
                                addCity(aCityMatches.get_id().toString(), (arabicInput) ? aCityMatches.getName_ar() : aCityMatches.getName());
                                break;
                            }
                        }
                    } else {
                        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(locationEdit.getWindowToken(), 0);
                        showSnackBar(getString(R.string.maximum_3_cities_can_be_added));
                    }

                    // The chips are redrawn and the field cleared even when the three-city cap was
                    // hit, so the typed text never stays behind.
                    refreshCityViews();
                    locationEdit.setText("");
                }
            }
        });

        // Handle clicks on add job title button
        addJobTitleButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Handle job title
                addJobTitleFromInput();
            }
        });

        // Handle clicks on add skill button
        addSkillButton.setOnClickListener(new View.OnClickListener() {
            String text;
            @Override
            public void onClick(View v) {
                // Focus moves to the skill field first, so the keyboard belongs there after the
                // button is tapped.
                if (!skillsEdit.hasFocus()) {
                    // Request keyboard focus
                    skillsEdit.requestFocus();
                }
                // The field is cleared before addSkill runs. If the text was blank, addSkill
                // ignores it and the chips stay the same.
                if (skills.size() < 10) {
                    text = skillsEdit.getText().toString().trim();
                    skillsEdit.setText("");
                    addSkill(text);
                    refreshSkillViews();
                } else {
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(skillsEdit.getWindowToken(), 0);
                    showSnackBar(getString(R.string.maximum_10_skills_can_be_added));
                }
            }
        });
    }

    /**
     * Add a city in the list
     *
     * @param id City id
     * @param city City name
     */
    private void addCity(String id, String city) {
        if (cityIds.size() <= 2) {
            for (int i = 0; i < cityNames.size(); ++i) {
                if ( cityNames.get(i).equalsIgnoreCase(city) ) {
                    // We already have a filter with similar name
                    return;
                }
            }

            if (city != null && !city.toString().trim().equals("")){
                cityIds.add(id);
                cityNames.add( city.trim() );
            }
        }
    }

    //method for adding skills
    private void addSkill(String skillText) {
        // Add new skill in skills array
        for (int i = 0; i < skills.size() ; ++i) {
            if (skills.get(i).equalsIgnoreCase(skillText)) {
                // We already have a filter with similar name
                return;
            }
        }

        if (!skillText.trim().equals("")){
            skills.add( skillText.trim() );
        }
    }

    //method for refreshing skill views
    private void refreshSkillViews() {
        LinearLayout layout = skillsLayout;

        if (skills.size() > 0) {
            layout.setVisibility(View.VISIBLE);
            layout.removeAllViews();

            View[] views = new View[skills.size()];

            // Iterate and create views
            for (Integer i = 0; i < skills.size(); i++) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                View v = inflater.inflate(R.layout.skill_item_match_job_layout, null);
                TextView t = (TextView) v.findViewById(R.id.filterText);
                t.setText(Html.fromHtml(skills.get(i)));
                ImageView del = (ImageView) v.findViewById(R.id.filterCross);
                del.setTag(i); // Place a reference in imageView
                del.setOnClickListener( new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Integer skillIndex = (Integer)v.getTag();
                        skills.remove( skillIndex.intValue() );
                        refreshSkillViews(); // Run the algorithm again
                    }
                } );

                views[i] = v;
            }

            // Creates the UI
            Navigator.layoutViewsInRows(getActivity(),itemWidth, layout, views, getActivity().getApplicationContext());
        } else {
            // Hide the container
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * Encodes skills as a base64 encoded json string
     *
     * @return Returns the encoded string
     */
    private String encodeSkills() {
        String encodedSkills;
        if (skills.size() < 1)
            encodedSkills = "";
        else {
            byte[] encodeValue = new Gson().toJson(skills).getBytes();
            encodedSkills = Base64.encodeToString(encodeValue, 0, encodeValue.length, Base64.DEFAULT);
        }
        return encodedSkills;
    }

    /**
     * Encodes job titles as a base64 encoded json string
     *
     * @return Returns the encoded string
     */
    private String encodeJobTitles() {
        String encodedjobTitles;
        if (jobTitles.size() < 1)
            encodedjobTitles = "";
        else {
            byte[] encodeValue = new Gson().toJson(jobTitles).getBytes();
            encodedjobTitles = Base64.encodeToString(encodeValue, 0, encodeValue.length, Base64.DEFAULT);
        }
        return encodedjobTitles;
    }

    /**
     * Adds a new job title to the array
     *
     * @param value Job title
     */
    private void addJobTitle(String value) {
        if (jobTitles.size() <= 2) {
            for (int i = 0; i < jobTitles.size(); ++i) {
                if ( jobTitles.get(i).equalsIgnoreCase(value) ) {
                    // We already have a filter with similar name
                    return;
                }
            }

            if (!value.trim().equals("")){
                jobTitles.add( value.trim() );
            }
        }
    }

    /**
     * Refreshes the city views
     */
    private void refreshCityViews() {
        LinearLayout layout = locationsLayout;
        if (cityNames.size() > 0) {
            layout.setVisibility(View.VISIBLE);
            layout.removeAllViews();

            View[] views = new View[cityNames.size()];

            // Iterate and create views
            for (Integer i = 0; i < cityNames.size(); i++) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                View v = inflater.inflate(R.layout.skill_item_match_job_layout, null);
                TextView t = (TextView) v.findViewById(R.id.filterText);
                t.setText(Html.fromHtml(cityNames.get(i)));
                ImageView del = (ImageView) v.findViewById(R.id.filterCross);
                del.setTag(i); // Place a reference in imageView
                del.setOnClickListener( new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Integer index = (Integer) v.getTag();
                        cityNames.remove(index.intValue());
                        cityIds.remove(index.intValue());
                        refreshCityViews();
                    }

                } );

                views[i] = v;
            }

            // Creates the UI
            Navigator.layoutViewsInRows(getActivity(),itemWidth, layout, views, getActivity().getApplicationContext());
        } else {
            // Hide the container
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * Return city ids as a string as separated by ## sign
     * @return city ids as a string as separated by ## sign
     */
    private String joinCityIds() {
        String cityIdsDuplicate = "";
        for (int i = 0; i < cityIds.size(); ++i) {
            if (cityIdsDuplicate.equals("")) {
                cityIdsDuplicate = cityIds.get(i);
            } else {
                cityIdsDuplicate += "##" + cityIds.get(i);
            }
        }

        return cityIdsDuplicate;
    }

    /**
     * Refreshes the views that represents job titles
     */
    private void refreshJobTitleViews() {
        LinearLayout layout = jobTitlesLayout;
        if ( jobTitles.size() > 0 ) {
            layout.setVisibility(View.VISIBLE);
            layout.removeAllViews();

            View[] views = new View[jobTitles.size()];

            // Iterate and create views
            for (Integer i = 0; i < jobTitles.size(); i++) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                View v = inflater.inflate(R.layout.skill_item_match_job_layout, null);
                TextView t = (TextView) v.findViewById(R.id.filterText);
                t.setText(Html.fromHtml(jobTitles.get(i)));
                ImageView del = (ImageView) v.findViewById(R.id.filterCross);
                del.setTag(i); // Place a reference in imageView
                del.setOnClickListener( new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Integer jobTitleIndex = (Integer) v.getTag();
                        jobTitles.remove( jobTitleIndex.intValue() );
                        refreshJobTitleViews();
                    }

                } );

                views[i] = v;
            }

            // Creates the UI
            Navigator.layoutViewsInRows(getActivity(),itemWidth, layout, views, getActivity().getApplicationContext());
        } else {
            // Hide the container
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the request fields and checks them in a fixed order: experience, job title, current
     * salary, career level, city. Each later check runs only while result is still true, so the
     * first failure's message is the one shown. Expected salary, functional area and industry are
     * read but never fail the form, and skills may be empty.
     */
    private boolean validateForm(){
        boolean result = false;

        // If there is a valid entry in the edit text, it needs to be added automatically

        if ( !jobTitleEdit.getText().toString().equals("") ) {
            // Text left in the title field is added without trimming or a cap check. addJobTitle's
            // own limit of three applies.
            addJobTitle( jobTitleEdit.getText().toString() );
            jobTitleEdit.setText("");
        }

        jobTitle = encodeJobTitles();
        cityIdsEncoded = joinCityIds();
        skillsEncoded = encodeSkills();
        String errorString = "";

        result = true;

        if ( yesRadio.isChecked() ) {
            haveExperience = "Y";
        } else {
            haveExperience = "N";
        }

        if ( haveExperience.equals("Y") ) {
            // In each spinner check below, a true hasSelectedId() takes the branch that clears the
            // value or reports the field as required. A false result reads getSelectedId().
            if ( experienceSpinner.hasSelectedId() ) {
                // The experience error is raised when the server's stored answer was "Y" or the
                // spinner is visible. The experience value is cleared either way.
                if (jobPreferenceResponse.getData().getHaveExp().equals("Y") || experienceSpinner.getVisibility() == View.VISIBLE) {
                    result = false;
                    errorString = getString(R.string.total_experience_required);
                }
                experience = "";
            } else {
                experience = experienceSpinner.getSelectedId();
            }
        } else {
            experience = "";
        }

        if ( result && jobTitle.equals("") ) {
            result = false;
            errorString = getString(R.string.job_title_required);
        }

        if ( result ) {
            if ( currentSalarySpinner.hasSelectedId() ) {
                // Current salary is required only while the experience spinner is visible. When no
                // error is raised here, currentSalaryId keeps whatever it held before, which is
                // empty at first.
                if (experienceSpinner.getVisibility() == View.VISIBLE) {
                    result = false;
                    errorString = getString(R.string.current_salary_required);
                }
            } else {
                currentSalaryId = currentSalarySpinner.getSelectedId();
            }
        }

        if ( expectedSalarySpinner.hasSelectedId() ) {
            expectedSalaryId = "";
        } else {
            expectedSalaryId = expectedSalarySpinner.getSelectedId();
        }

        if ( functionalAreaSpinner.hasSelectedId() ) {
            functionalAreaId = "";
        } else {
            functionalAreaId = functionalAreaSpinner.getSelectedId();
        }

        if ( industrySpinner.hasSelectedId() ) {
            industryId = "";
        } else {
            industryId = industrySpinner.getSelectedId();
        }

        if ( result ) {
            if (careerLevelSpinner.hasSelectedId()) {
                result = false;
                errorString = getString(R.string.career_level_required);
            } else {
                careerLevelId = careerLevelSpinner.getSelectedId();
            }
        }

        if ( result && cityIdsEncoded.equals("") ) {
            result = false;
            errorString = getString(R.string.city_required);
        }

        // Skills are optional
        if ( result && skillsEncoded.equals("") ) {
            result = true;
        }

        if ( result == false) {
            showSnackBar(errorString);
        }

        return result;
    }

    private void showSnackBar(String message) {
        // The keyboard is hidden first so it does not cover the message. Every message uses the
        // multi-line style without an action button.
        Navigator.hideKeyboard(getActivity());
        snackBar.applyStyle(R.style.SnackBarMultiLineWithoutAction);
        snackBar.text(message);
        snackBar.show();
    }

    /**
     * Fetches data from the server
     */
    private void fetchJobPreference() {
        requestType = "get_job_preference";

        setViewState(STATE_HIDDEN); // State

        if ( Navigator.isNetworkAvailable( getActivity() ) ) {
            retryCount++;
            // Show the wait dialog
            Dialog dialog = Navigator.showWaitDialog( getActivity(), "" );

            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            JSONObject jsonParameters = new JSONObject();
            params.add(new BasicNameValuePair("appKey", Navigator.appKey));
            params.add(new BasicNameValuePair("appId", Navigator.appId)); // Add app id
            params.add(new BasicNameValuePair("lang", Navigator.getLanguageCode()));
            // Everything goes as query parameters of the GET. The JSON body stays empty.
            params.add(new BasicNameValuePair("user_id", UserPreferences.getInstance(getActivity()).getUserId()) );

            String apiMethod = getResources().getString(R.string.rest_get_job_preference);
            Navigator.HttpRequestData requestParams = new Navigator.HttpRequestData();
            requestParams.endpoint = "GET";
            requestParams.method = apiMethod;
            requestParams.params = params;
            requestParams.body = jsonParameters;

            Navigator.currentRequestUrl = apiMethod;

            // isCancelable decides whether the wait dialog can be dismissed. When the dialog
            // listener reports which equal to 2 and an activity is attached, the host's back
            // action runs.
            dialog.setCancelable( isCancelable() );

            ApiRequestTask apiRequest = new ApiRequestTask();
            apiRequest.setDialog(dialog);
            apiRequest.setDialogListener(new CancelDismissListener() {
                @Override
                public void onDialogClosed(DialogInterface dialog, int which) {
                    if (which == 2 && getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                }
            });
            apiRequest.setListener(this);
            apiRequest.requestName = apiMethod;
            Navigator.executeRequestTask(apiRequest, requestParams);
        }
        else
        {
            // No Internet
            setViewState(STATE_ERROR); // Update view
        }
    }

    /**
     * Adds job title from input
     */
    public boolean addJobTitleFromInput() {
        // Handle job title
        // We need to get all input from editor

        if (!jobTitleEdit.hasFocus()) {
            // Request keyboard focus
            jobTitleEdit.requestFocus();
        }

        // Returns false only when text is pending and three titles already exist. An empty field
        // returns true without changing anything. After an add the field is cleared and the chips
        // are redrawn.
        String title = jobTitleEdit.getText().toString().trim();
        if (!title.equals("")) {
            if (jobTitles.size() >= 3) {
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(jobTitleEdit.getWindowToken(), 0);
                showSnackBar(getString(R.string.job_titles_max));
                return false;
            } else {
                addJobTitle(title);
                jobTitleEdit.setText("");
                refreshJobTitleViews();
            }

        }
        return true;
    }

    public void postJobPreference() {
        // Sends the fields validateForm last computed, all inside the JSON body; the parameter
        // list stays empty. The wait dialog cannot be cancelled. If a put fails, the trace is
        // printed and the request is still sent with the keys added up to that point.
        requestType = "post_job_preference";
        if ( Navigator.isNetworkAvailable( getActivity() ) ) {
            Dialog dialog = Navigator.showWaitDialog( getActivity(), "" );
            dialog.setCancelable(false);
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            JSONObject jsonParameters = new JSONObject();
            try {
                // Use jsonParameters
                jsonParameters.put("appKey", Navigator.appKey);
                jsonParameters.put("appId", Navigator.appId);
                jsonParameters.put("lang", Navigator.getLanguageCode());
                jsonParameters.put("user_id", UserPreferences.getInstance(getActivity()).getUserId());
                jsonParameters.put("desire_jobTitle", jobTitle);
                jsonParameters.put("desire_careerLevel", careerLevelId);
                jsonParameters.put("desire_city", cityIdsEncoded);
                jsonParameters.put("have_exp", haveExperience);
                jsonParameters.put("experience", experience);
                jsonParameters.put("expSal", expectedSalaryId);
                jsonParameters.put("curSal", currentSalaryId);
                jsonParameters.put("category_id", functionalAreaId);
                jsonParameters.put("industry_id", industryId);
                jsonParameters.put("skills", skillsEncoded);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String apiMethod = getResources().getString(R.string.rest_post_job_preference);

            Navigator.HttpRequestData requestParams = new Navigator.HttpRequestData();
            requestParams.endpoint = "POST";
            requestParams.method = apiMethod;
            requestParams.params = params;
            requestParams.body = jsonParameters;

            Navigator.currentRequestUrl = apiMethod;

            ApiRequestTask apiRequest = new ApiRequestTask();
            apiRequest.setDialog(dialog);
            apiRequest.setListener(this);
            apiRequest.requestName = apiMethod;
            Navigator.executeRequestTask(apiRequest, requestParams);
        }
        else
        {
            // No Internet
            setViewState(STATE_ERROR); // Update view
        }
    }

    @Override
    public void onSuccess(String response, String tag, String requestTag) {
        // A parse error or a missing data object in the response is not caught here.
        if ( destroyed == false ) {
            Gson gson = new Gson();
            // The branch is chosen by requestType, not by tag. The response is therefore
            // handled as the kind of request started most recently, which is why every request
            // method sets requestType before sending.
            if (requestType.equals("get_job_preference")) {
                // A successful fetch resets the automatic retry budget, then fills the form and
                // shows it.
                retryCount = 0;
                jobPreferenceResponse = gson.fromJson(response, ProfileResponse.class);
                populateFromPreferences();
                setViewState(STATE_SHOWN);
            } else if (requestType.equals("post_job_preference")){
                ProfileResponse profileResponse = gson.fromJson(response, ProfileResponse.class);
                // Only code "11" with an activity attached leads to the saved path. Any other code
                // leaves saved false, and the server's message is shown at the end.
                if(profileResponse.getCode().equalsIgnoreCase("11")) {
                    if ( getActivity() != null ) {
                        UserPreferences userPreferences = UserPreferences.getInstance(getActivity());
                        if (userPreferences.getShowJobPreference().equalsIgnoreCase("Y"))
                            userPreferences.setShowJobPreference("N");
                        saved = true;

                        // If there is any salary we can use, we should use it
                        if (currentSalaryId != null && !currentSalaryId.equals("")) {
                            userPreferences.setCurrentSalary(currentSalaryId);
                        } else if (expectedSalaryId != null && !expectedSalaryId.equals("")) {
                            userPreferences.setCurrentSalary(expectedSalaryId);
                        } else {
                            userPreferences.setCurrentSalary("");
                        }

                        boolean refreshData = false;

                        // Update city if it isn't available
                        if ( userPreferences.getCity().equals("") && cityNames.size() > 0 ) {
                            userPreferences.setCity( cityNames.get(0).trim() );
                            refreshData = true;
                        }

                        if ( userPreferences.getCountry().equals("") ) {
                            userPreferences.setCountry( Navigator.findCountryById(getActivity(), Navigator.countryId).getName() );
                            refreshData = true;
                        }

                        if ( refreshData ) {
                            if ( getActivity() instanceof ProfileActivity ) {
                                ( (ProfileActivity) getActivity() ).needsRefresh = true;
                            } else if ( getActivity() instanceof MainMenuActivity ) {
                                MainMenuActivity menuActivity = ( (MainMenuActivity) getActivity());
                                menuActivity.resultIntent.putExtra("refreshData", true);
                                menuActivity.setResult(Activity.RESULT_OK, menuActivity.resultIntent);
                            }
                        }
                    }
                }
                // Set after every post response, whatever its code.
                if (getActivity() instanceof MainMenuActivity) ((MainMenuActivity) getActivity()).returnToCards = true;
                if (saved) {
                    // Only after a saved post is MainMenuActivity started, with the removal extra
                    // and request code 123.
                    Intent openJobPrefFragment = new Intent(getActivity(), MainMenuActivity.class);
                    openJobPrefFragment.putExtra("remove_job_preference_fragment", true);
                    getActivity().startActivityForResult(openJobPrefFragment, 123);
                } else
                    showSnackBar(profileResponse.getMsg());
            }
        }
    }

    @Override
    public void onError2(String response, String tag, String requestTag, String errMessage, int responseCode) {
        if ( destroyed == false ) {
            // Unlike onSuccess, the branch is chosen by comparing the tag with the two REST method
            // resource strings.
            if ( tag.equalsIgnoreCase( getResources().getString(R.string.rest_get_job_preference) ) ) {
                // Each fetch raises retryCount before it is sent. Failures at counts one and two
                // fetch again, and a failure at three ends the automatic retries, so at most three
                // attempts are made in a row. The counter resets only on success, so a manual
                // retry after the error view gets one attempt before it is handled here again.
                if (retryCount <= 2) {
                    // Retry while we have made at most 2 failed attempts
                    fetchJobPreference();
                } else {
                    // A responseCode of 0 leads to the error view with retry. Any other code shows
                    // the server's message and leaves the form as it is.
                    if ( responseCode != 0 ) {
                        showSnackBar(errMessage);
                        // In this case, the request was actually sent to the server
                    } else {
                        // Display error view and retry button
                        setViewState(STATE_ERROR);
                    }
                }
            } else if(tag.equalsIgnoreCase(getResources().getString(R.string.rest_post_job_preference))){
                // A failed post is never retried automatically. The server message is shown, or
                // the error view when responseCode is 0, and its retry button reposts the same
                // fields.
                if ( responseCode != 0 ) {
                    showSnackBar(errMessage);
                    // In this case, the request was actually sent to the server
                } else {
                    // Display error view and retry button
                    setViewState(STATE_ERROR);
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onFinish() {
        // Called from onCreateView. It sets the title only if an activity is attached.
        if (getActivity() != null) {
            getActivity().setTitle( getString(R.string.match_job_settings) );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isChecked() {
        // Always true, whatever the form contents.
        return true;
    }
}
