/*
 * Runs a job-search form with a keyword field that offers suggestions, spinners for city, salary,
 * area, functional area, experience, job type, industry and career level, three gender buttons and
 * a company picker. Each selection listener writes the chosen id into a String field, where ""
 * means no choice. The search action copies those fields into a JobSearchParams through
 * saveCriteria and, if at least one is set, opens SearchJobsListFragment. While the fragment is
 * started, a broadcast receiver can fill in the keyword and company from outside. loadAreaCities
 * sends an API request whose reply comes back through onSuccess or onError2. onCreateView must
 * bind the views before it builds the adapters and listeners, because both steps read the bound
 * fields.
 */
package pk.meltatec.fragments;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.mihnati.seeker.R;
import com.rey.material.widget.EditText;
import com.rey.material.widget.SnackBar;
import com.rey.material.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import pk.meltatec.spinner.SearchableAdapter;
import pk.meltatec.callbacks.Finishable;
import pk.meltatec.socket.KeyboardHelper;
import pk.meltatec.socket.KeyboardState;
import pk.meltatec.models.JobSearchParams;
import pk.meltatec.models.message.Message2;
import pk.meltatec.models.area.AreaResponse;
import pk.meltatec.seeker.ApiRequestTask;
import pk.meltatec.seeker.HostActivity;
import pk.meltatec.seeker.MainLandingActivity;
import pk.meltatec.seeker.MainMenuActivity;
import pk.meltatec.seeker.Navigator;
import pk.meltatec.seeker.ResponseListener;
import pk.meltatec.sync.database.Cities;
import pk.meltatec.sync.database.DataDictionary;
import pk.meltatec.sync.database.Salaries;
import pk.meltatec.utils.CancelDismissListener;

/**
 * Implements Finishable through onFinish, which sets the activity title. Implements
 * ResponseListener so that an ApiRequestTask can report its result through onSuccess or onError2.
 */
public class AdvanceSearchFragment extends Fragment implements Finishable, ResponseListener {

    View rootView;
    ScrollView scrollView;
    View advancedSearchContainer;
    TextView advancedSearchToggle;
    private LinearLayout bottomButtonLayout;
    private RelativeLayout feedbackParentLayout;
    private RelativeLayout parentLayout;
    Button maleButton;
    Button femaleButton;
    Button noPreferenceButton;
    Button showResultButton;
    private Button submitFeedbackButton;
    private Button doneButton;
    private Button showFeedbackButton;
    private ImageView closeImage;
    private EditText feedbackEditText;
    private View feedbackView;

    /**
     * An off-screen focus target: the spinner touch listeners move focus here so that the keyboard
     * can be hidden from a field that does not take typing.
     */
    EditText hiddenEditText;
    EditText keywordsEditText;
    TextView companiesText;
    Spinner salarySpinner;
    Spinner citySpinner;
    /**
     * Hidden until setupAreaAdapter shows it, and hidden again whenever the city goes back to its
     * placeholder.
     */
    Spinner areaCitySpinner;

    Spinner functionalAreaSpinner;
    Spinner experienceSpinner;
    Spinner jobTypeSpinner;
    Spinner industrySpinner;
    Spinner careerLevelSpinner;

    // adapter for spinners
    private SearchableAdapter<Cities> cityAdapter;
    private SearchableAdapter<Salaries> salaryAdapter;
    private SearchableAdapter<DataDictionary> functionalAreaAdapter;
    private SearchableAdapter<DataDictionary> experienceAdapter;
    private SearchableAdapter<DataDictionary> industryAdapter;
    private SearchableAdapter<DataDictionary> careerLevelAdapter;
    /**
     * Built lazily in setupAreaAdapter over Navigator.areaNames. It stays null until area data has
     * arrived once.
     */
    private ArrayAdapter<String> areaAdapter;
    /**
     * Holds plain Objects, so its listener reads ids through getIdAt rather than
     * getItem(...).get_id().
     */
    private SearchableAdapter<Object> jobTypeAdapter;

    private View.OnClickListener searchClickListener;

    /**
     * Set when the wait dialog for an area request closes with code 2, so the setSelection that
     * restores the old city does not start another load. The next city selection, or choosing the
     * placeholder, clears it.
     */
    private boolean suppressCityCallback;

    /**
     * The current selections, one String each, with "" meaning nothing chosen. They belong to the
     * fragment instance rather than its views, so they survive when the view is rebuilt.
     * hasSearchCriteria and saveCriteria read them, and resetForm empties them.
     */
    String keyword = "";
    String salaryId = "";
    /**
     * The value cityId held before the latest city selection. The dialog-close callback in
     * loadAreaCities uses it to put the spinner back.
     */
    String previousCityId = "";
    String cityId = "";
    String areaId = "";
    String functionalAreaId = "";
    String genderId = "";
    String experienceId = "";
    String jobTypeId = "";
    String industryId = "";
    String companyName = "";
    String careerLevelId = "";

    /**
     * Screen width minus 20dp in pixels. For example, a 1080px-wide screen at density 3 gives 1080
     * - 60 = 1020.
     */
    private int searchBoxWidth;

    private RelativeLayout feedbackLayout;
    private SharedPreferences preferences;

    /**
     * Assigned inline while onCreateView builds the suggestion setup. The text watcher, the home
     * action and the search flow all read this field.
     */
    private volatile KeyboardHelper suggestionHelper;
    private KeyboardState suggestionController;

    SnackBar snackBar;
    /**
     * The last response parsed by onSuccess as an area response.
     */
    AreaResponse cityAreasResponse;
    /**
     * Created anew in bindViews for each view and filled by saveCriteria. On search it is handed
     * to the landing activity, and resetForm empties it.
     */
    JobSearchParams searchCriteria;
    /**
     * Set only when the host is a MainLandingActivity. Otherwise it stays null and the search flow
     * skips setSearchParams.
     */
    MainLandingActivity landingActivity;
    List<Object> items = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without setHasOptionsMenu the fragment never receives onCreateOptionsMenu or
        // onOptionsItemSelected. The cast that follows requires the host to be a HostActivity.
        setHasOptionsMenu(true);
        ((HostActivity) getActivity()).updateToolbar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.advance_search_layout, container, false);
        Navigator.sendScreenView(getActivity(), "ShowSearchFragment");
        // Called here to set the search title whenever the view is made again.
        onFinish();
        // Must come first: the suggestion setup, setupAdapters and setupListeners all use the
        // fields bound here.
        bindViews(rootView);
        suggestionController = Navigator.setupKeywordSuggestions(getActivity(),
                keywordsEditText, suggestionHelper = new KeyboardHelper(), new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Each edit marks the suggestion keyboard as active for the keywords
                        // field.
                        Navigator.setKeyboardActive(suggestionHelper, keywordsEditText, true);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Keeps keyword in step with the text, including text set by the broadcast
                        // receiver or the landing-model preset.
                        keyword = keywordsEditText.getText().toString();
                    }

                });
        // Adapters must be in place before setupListeners, because its landing preset looks up an
        // index in cityAdapter and selects it.
        setupAdapters();
        setupListeners();
        // A form made again (Back from its results) shows the company and gender that it keeps and
        // searches for, as its spinners show theirs.
        companiesText.setText(companyName);
        if (!genderId.equals("")) {
            (genderId.equals("443") ? maleButton : femaleButton).performClick();
        }
        // Runs after the company text is set, so the alignment applies to restored text as well.
        applyTextGravity();

        return rootView;
    }

    private void applyTextGravity() {
        // Under a right-to-left locale the company and keyword text align right. Otherwise the
        // layout's own gravity stays in place.
        if (Navigator.isCurrentLocaleRtl()) {
            companiesText.setGravity(Gravity.RIGHT);
            keywordsEditText.setGravity(Gravity.RIGHT);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items added by the activity or by earlier fragments, so only the
        // clear menu shows.
        menu.clear();
        inflater.inflate(R.menu.clear, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Stays true for the two handled ids. Only the default branch asks the superclass.
        boolean processed = true;

        int id = item.getItemId();
        switch (id) {

            case R.id.menu_clear:
                resetForm();
                break;

            // Home hides the suggestion keyboard, then pops the back stack. The break sits inside
            // the if, so an empty stack falls through to default.
            case android.R.id.home:
                Navigator.setKeyboardActive(suggestionHelper, keywordsEditText, false);
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getActivity().getSupportFragmentManager().popBackStack();
                    break;
                }
                // with an empty back stack the default handling applies
            default:
                processed = super.onOptionsItemSelected(item);
                break;
        }
        return processed;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both actions go to the same receiver. It reads the extras without checking which action
        // arrived.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("updateView");
        intentFilter.addAction("updateCompanyExperience");

        // Registered in onStart and unregistered in onStop, so broadcasts update the form only
        // while it is started. Unregistering a receiver that is not registered throws
        // IllegalArgumentException, so the two calls must stay paired.
        getActivity().registerReceiver(searchReceiver, intentFilter);
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().unregisterReceiver(searchReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The suggestion controller is paused here and resumed in onResume, and only when it
        // reports itself active.
        if (suggestionController != null && suggestionController.isActive())
            suggestionController.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (suggestionController != null && suggestionController.isActive())
            suggestionController.resume();
        // Clears focus from both fields and gives it to the root, so no text field grabs focus and
        // opens the keyboard on return.
        keywordsEditText.clearFocus();
        hiddenEditText.clearFocus();

        rootView.requestFocus();
        // Delayed by 5 ms so the hide request runs after the current layout pass rather than
        // during it.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                Navigator.hideKeyboard(getActivity());
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
            }
        }, 5);

        // With an empty keyword the keyboard is also hidden right away, without waiting for the
        // posted runnable.
        if (keywordsEditText.getText().toString().equals("")) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(keywordsEditText.getWindowToken(), 0);
        }
    }

    /**
     * Reads the "keyword", "isAdvanceSearch" and "company" extras. Missing extras become "", and
     * only non-empty values change the form. For example, an intent carrying only company "X" sets
     * the company and leaves the keyword text as it was.
     */
    private final BroadcastReceiver searchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String autoKeyword = intent.getStringExtra("keyword");
                String autoTab = intent.getStringExtra("isAdvanceSearch");
                String company = intent.getStringExtra("company");
                intent.getStringExtra("companyId");

                if (company == null) company = "";

                // A company is stored in companyName as well as shown, so it counts in
                // hasSearchCriteria and reaches setCompanyId.
                if (!company.equals("") && company != null) {
                    companiesText.setText(company);
                    companyName = company;
                }
                if (autoKeyword == null) autoKeyword = "";
                if (autoTab == null) autoTab = "";

                if (!autoKeyword.equals("") && autoKeyword != null) {
                    // setText fires the text watcher, which copies the text into keyword. The
                    // selection then puts the cursor at the end.
                    keywordsEditText.setText(autoKeyword);
                    keywordsEditText.setSelection(autoKeyword.length());
                }
                if (!autoTab.equals("") && autoTab != null) {
                    // The advanced section is only expanded, never collapsed, and only when the
                    // extra equals "isAdvanceSearch" ignoring case.
                    if (autoTab.equalsIgnoreCase("isAdvanceSearch")) {
                        if (advancedSearchContainer.getVisibility() == View.GONE) {
                            advancedSearchContainer.setVisibility(View.VISIBLE);
                            advancedSearchToggle.setText(R.string.hide_advanced_search);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Initializing views
     *
     * @param view
     */
    private void bindViews(View view) {
        // snackBar is taken only from a MainMenuActivity or MainLandingActivity host. Under any
        // other host it stays unset.
        if ((getActivity() instanceof MainMenuActivity)) {
            MainMenuActivity mainMenuActivity = ((MainMenuActivity) getActivity());
            snackBar = mainMenuActivity.getSnackBar();
        } else if ((getActivity() instanceof MainLandingActivity)) {
            MainLandingActivity mainMenuActivity = ((MainLandingActivity) getActivity());
            snackBar = mainMenuActivity.getSnackBar();
        }

        parentLayout = (RelativeLayout) view.findViewById(R.id.rl_parent);
        scrollView = (ScrollView) view.findViewById(R.id.sv_parent);
        advancedSearchToggle = (TextView) view.findViewById(R.id.tv__basic_advance_search);
        advancedSearchContainer = view.findViewById(R.id.view_advance_search);
        maleButton = (Button) view.findViewById(R.id.btn_male);
        femaleButton = (Button) view.findViewById(R.id.btn_female);
        noPreferenceButton = (Button) view.findViewById(R.id.btn_no_prefrences);
        showResultButton = (Button) view.findViewById(R.id.btn_show_result);
        keywordsEditText = (EditText) view.findViewById(R.id.et_search_keywords);
        companiesText = (TextView) view.findViewById(R.id.tv_companies);
        hiddenEditText = (EditText) view.findViewById(R.id.et_hiddenEditText);

        salarySpinner = (Spinner) view.findViewById(R.id.sp_salary);
        citySpinner = (Spinner) view.findViewById(R.id.sp_city);
        areaCitySpinner = (Spinner) view.findViewById(R.id.sp_area_city);
        functionalAreaSpinner = (Spinner) view.findViewById(R.id.sp_functional_area);
        experienceSpinner = (Spinner) view.findViewById(R.id.sp_experience);
        jobTypeSpinner = (Spinner) view.findViewById(R.id.sp_job_type);
        industrySpinner = (Spinner) view.findViewById(R.id.sp_area_industry);
        careerLevelSpinner = (Spinner) view.findViewById(R.id.sp_career_level);

        float scale = getResources().getDisplayMetrics().density;
        // A fresh criteria object for each view, so criteria saved from a previous view are not
        // carried over.
        searchCriteria = new JobSearchParams();
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Uses the display width in pixels minus 20dp converted with the screen density.
        searchBoxWidth = (getActivity().getWindowManager().getDefaultDisplay().getWidth() - (int) (20 * scale));
        feedbackView = view.findViewById(R.id.view_feedback_layout);
        feedbackLayout = (RelativeLayout) view.findViewById(R.id.rl_feedback_view);
        feedbackParentLayout = (RelativeLayout) view.findViewById(R.id.rl_feeback_parent);
        bottomButtonLayout = (LinearLayout) view.findViewById(R.id.ll_bottom_button);

        feedbackEditText = (EditText) view.findViewById(R.id.et_feedback);
        submitFeedbackButton = (Button) view.findViewById(R.id.btn_submit_feedback);
        doneButton = (Button) view.findViewById(R.id.btn_done);
        showFeedbackButton = (Button) view.findViewById(R.id.btn_show_feedback_view);
        closeImage = (ImageView) view.findViewById(R.id.img_cross);
    }

    /**
     * Create and setup data adapter for spinners
     */
    private void setupAdapters() {
        if (getActivity() != null) {
        }

        // The city list is scoped to Navigator.countryId.
        cityAdapter = Navigator.createCityAdapter(getActivity(), Navigator.countryId);
        citySpinner.setAdapter(cityAdapter);
        salaryAdapter = Navigator.createSalarySpinner(getActivity());

        salarySpinner.setAdapter(salaryAdapter);

        functionalAreaAdapter = Navigator.createFunctionalAreaSpinner(getActivity());
        functionalAreaSpinner.setAdapter(functionalAreaAdapter);

        experienceAdapter = Navigator.createExperienceSpinner(getActivity());
        experienceSpinner.setAdapter(experienceAdapter);

        jobTypeAdapter = Navigator.createJobTypeSpinner(getActivity());
        jobTypeSpinner.setAdapter(jobTypeAdapter);

        industryAdapter = Navigator.createIndustrySpinner(getActivity());
        industrySpinner.setAdapter(industryAdapter);

        careerLevelAdapter = Navigator.createCareerLevelSpinner(getActivity());
        careerLevelSpinner.setAdapter(careerLevelAdapter);

        keywordsEditText.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            boolean laidOut;

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                keywordsEditText.removeOnLayoutChangeListener(this);
                if (!laidOut) {
                    laidOut = true;
                }
            }
        });
    }

    /**
     * Defining click listeners on views
     */
    private void setupListeners() {

        // On ACTION_DOWN, if a text field holds focus, focus moves to the hidden field and the
        // keyboard is hidden. Returning false lets the spinner still handle the touch and open.
        areaCitySpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event != null) {
                    final int action = event.getAction();
                    if (action == MotionEvent.ACTION_DOWN) {
                        Navigator.hideKeyboard(getActivity());
                        if (keywordsEditText.isFocused() || hiddenEditText.isFocused()) {
                            hiddenEditText.requestFocus();
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(hiddenEditText.getWindowToken(), 0);
                        }
                    }
                }
                return false;
            }
        });
        // Unlike the area spinner, the city spinner moves focus to the hidden field on every
        // ACTION_DOWN, whichever view held focus.
        citySpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event != null) {
                    final int action = event.getAction();
                    if (action == MotionEvent.ACTION_DOWN) {
                        hiddenEditText.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(hiddenEditText.getWindowToken(), 0);
                    }
                }
                return false;
            }
        });

        salarySpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // hideKeyboard runs for every event on the salary spinner, not only ACTION_DOWN.
                Navigator.hideKeyboard(getActivity());
                if (event != null) {
                    final int action = event.getAction();
                    if (action == MotionEvent.ACTION_DOWN) {
                        if (keywordsEditText.isFocused() || hiddenEditText.isFocused()) {
                            hiddenEditText.requestFocus();
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(hiddenEditText.getWindowToken(), 0);
                        }
                    }
                }
                return false;
            }
        });
        // The three gender buttons act as a radio group. The chosen one is disabled and drawn in
        // the light colour, and the other two are enabled in the theme's primary colour. Each
        // button also writes genderId.
        maleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                maleButton.setEnabled(false);
                femaleButton.setEnabled(true);
                noPreferenceButton.setEnabled(true);

                maleButton.setTextColor(getResources().getColor(R.color.white_light_seeker));
                femaleButton.setTextColor(Navigator.getThemeAttribute(v.getContext(), R.attr.colorPrimary));
                noPreferenceButton.setTextColor(Navigator.getThemeAttribute(v.getContext(), R.attr.colorPrimary));
                genderId = "443"; // male
            }
        });

        femaleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                maleButton.setEnabled(true);
                femaleButton.setEnabled(false);
                noPreferenceButton.setEnabled(true);

                maleButton.setTextColor(Navigator.getThemeAttribute(v.getContext(), R.attr.colorPrimary));
                femaleButton.setTextColor(getResources().getColor(R.color.white_light_seeker));
                noPreferenceButton.setTextColor(Navigator.getThemeAttribute(v.getContext(), R.attr.colorPrimary));
                genderId = "445"; // female
            }
        });

        noPreferenceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                maleButton.setEnabled(true);
                femaleButton.setEnabled(true);
                noPreferenceButton.setEnabled(false);

                maleButton.setTextColor(Navigator.getThemeAttribute(v.getContext(), R.attr.colorPrimary));
                femaleButton.setTextColor(Navigator.getThemeAttribute(v.getContext(), R.attr.colorPrimary));
                noPreferenceButton.setTextColor(getResources().getColor(R.color.white_light_seeker));
                // No preference clears genderId, so gender no longer counts as a search criterion.
                genderId = "";
            }
        });

        keywordsEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, android.view.KeyEvent event) {
                // Masking with IME_MASK_ACTION keeps only the action bits. The search key then
                // runs the same path as the show-result button, and other actions return false so
                // default handling applies.
                switch (actionId & EditorInfo.IME_MASK_ACTION) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        showResultButton.performClick();
                        return true;
                }
                return false;
            }
        });

        advancedSearchToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (advancedSearchContainer.getVisibility() == View.GONE) {
                    advancedSearchContainer.setVisibility(View.VISIBLE);
                    advancedSearchToggle.setText(R.string.hide_advanced_search);
                } else {
                    advancedSearchContainer.setVisibility(View.GONE);
                    advancedSearchToggle.setText(R.string.show_advanced_search);
                }
            }
        });


        // Re-reads the keyword from the field before saving, so the saved criteria match the
        // visible text. The search only proceeds when hasSearchCriteria finds at least one
        // non-empty field.
        searchClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                keyword = keywordsEditText.getText().toString();
                saveCriteria();

                if (hasSearchCriteria()) {

                    Navigator.sendEvent(getActivity(), "Search", "AdvanceSearch", "", 0L);
                    keywordsEditText.clearFocus();
                    Bundle bundle = new Bundle();
                    // Only the keyword and the "filterSearch" origin travel in the bundle. The
                    // other criteria reach the results through landingActivity.setSearchParams.
                    bundle.putString("kw", keywordsEditText.getText().toString());
                    bundle.putString("from", "filterSearch");
                    SearchJobsListFragment searchFragment = new SearchJobsListFragment();
                    searchFragment.setArguments(bundle);
                    Navigator.setKeyboardActive(suggestionHelper, keywordsEditText, false);
                    // The results fragment replaces this one in fragment_place. The suggestion
                    // keyboard is switched off beforehand.
                    Navigator.replaceFragment(((HostActivity) getActivity()), R.id.fragment_place, searchFragment,
                            "SearchJobListFragment");
                    if (landingActivity != null)
                        landingActivity.setSearchParams(searchCriteria);
                } else {
                    // With nothing chosen, the user sees a snackbar and focus returns to the
                    // keyword field.
                    showSnackBar(getString(R.string.invalid_search_criteria));
                    keywordsEditText.requestFocus();
                }
            }
        };

        showResultButton.setOnClickListener(searchClickListener);

        citySpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(Spinner spinner, View v, int position, long id) {
                // Saved before cityId changes, so a cancelled area request can restore the earlier
                // city.
                previousCityId = cityId;
                TextView view = (TextView) v;
                // Position 0 is the placeholder row: its text is grey and the id is "". Every
                // other row gets dark text and the row's id. The other spinner listeners below
                // follow the same rule.
                if (position > 0) {
                    view.setTextColor(getResources().getColor(R.color.dark_gray_seeker));
                    cityId = cityAdapter.getItem(position).get_id().toString();
                    if ("Mihnati".equalsIgnoreCase("Meltatec")) {
                        if (suppressCityCallback == false) {
                            Navigator.areas.clear();
                            loadAreaCities(cityId);
                        } else {
                            suppressCityCallback = false;
                            if (Navigator.areas != null) {
                                if (Navigator.areas.size() > 0)
                                    areaCitySpinner.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                } else {
                    // Choosing the placeholder hides the area spinner and clears the suppress
                    // flag, so a later city choice starts clean.
                    areaCitySpinner.setVisibility(View.GONE);
                    view.setTextColor(getResources().getColor(R.color.gray_seeker));
                    cityId = "";
                    suppressCityCallback = false;
                }
            }
        });

        careerLevelSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(Spinner spinner, View v, int position, long id) {
                careerLevelSpinner.setSelection(position);
                TextView view = (TextView) v;
                if (position > 0) {
                    view.setTextColor(getResources().getColor(R.color.dark_gray_seeker));
                    careerLevelId = careerLevelAdapter.getItem(position).get_id();
                } else {
                    view.setTextColor(getResources().getColor(R.color.gray_seeker));
                    careerLevelId = "";
                }
            }
        });

        salarySpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(Spinner spinner, View v, int position, long id) {
                salarySpinner.setSelection(position);
                TextView view = (TextView) v;
                if (position > 0) {
                    view.setTextColor(getResources().getColor(R.color.dark_gray_seeker));
                    salaryId = salaryAdapter.getItem(position).get_id().toString();
                } else {
                    view.setTextColor(getResources().getColor(R.color.gray_seeker));
                    salaryId = "";
                }
            }
        });

        functionalAreaSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(Spinner spinner, View v, int position, long id) {
                functionalAreaSpinner.setSelection(position);
                TextView view = (TextView) v;
                if (position > 0) {
                    view.setTextColor(getResources().getColor(R.color.dark_gray_seeker));
                    functionalAreaId = functionalAreaAdapter.getItem(position).get_id();
                } else {
                    view.setTextColor(getResources().getColor(R.color.gray_seeker));
                    functionalAreaId = "";
                }
            }
        });

        experienceSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(Spinner spinner, View v, int position, long id) {
                experienceSpinner.setSelection(position);
                TextView view = (TextView) v;
                if (position > 0) {
                    view.setTextColor(getResources().getColor(R.color.dark_gray_seeker));
                    experienceId = experienceAdapter.getItem(position).get_id();
                } else {
                    view.setTextColor(getResources().getColor(R.color.gray_seeker));
                    experienceId = "";
                }
            }
        });

        // Job type reads its id with getIdAt because its adapter holds untyped items.
        jobTypeSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(Spinner spinner, View v, int position, long id) {
                TextView view = (TextView) v;
                if (position > 0) {
                    view.setTextColor(getResources().getColor(R.color.dark_gray_seeker));
                    jobTypeId = jobTypeAdapter.getIdAt(position);
                } else {
                    view.setTextColor(getResources().getColor(R.color.gray_seeker));
                    jobTypeId = "";
                }
            }
        });

        industrySpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(Spinner spinner, View v, int position, long id) {
                industrySpinner.setSelection(position);
                TextView view = (TextView) v;
                if (position > 0) {
                    view.setTextColor(getResources().getColor(R.color.dark_gray_seeker));
                    industryId = industryAdapter.getItem(position).get_id();
                } else {
                    view.setTextColor(getResources().getColor(R.color.gray_seeker));
                    industryId = "";
                }
            }
        });

        // Saves the current criteria, then opens AddCompaniesFragment with the selected cityId,
        // but only when a real city is chosen. It is added to R.id.container through the
        // activity's platform fragment manager, on the "addJobCompanies" back stack entry.
        companiesText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle();

                bundle.putString("cityId", cityId);

                AddCompaniesFragment addJobFragment = new AddCompaniesFragment();

                addJobFragment.setArguments(bundle);
                keyword = keywordsEditText.getText().toString();
                saveCriteria();
                if (citySpinner.getSelectedItemPosition() > 0) {
                    Navigator.setKeyboardActive(suggestionHelper, keywordsEditText, false);
                    getActivity().getFragmentManager().beginTransaction().add(R.id.container, addJobFragment,
                            "addJobCompanies").addToBackStack("addJobCompanies").commit();
                } else {
                    // With no city selected, cityId is forced to "" and the user is asked to pick
                    // a city first.
                    cityId = "";
                    showSnackBar(getString(R.string.select_city_first));
                }
            }
        });
        careerLevelSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(Spinner spinner, View v, int position, long id) {
                careerLevelSpinner.setSelection(position);
                TextView view = (TextView) v;
                if (position > 0) {
                    view.setTextColor(getResources().getColor(R.color.dark_gray_seeker));
                    careerLevelId = careerLevelAdapter.getItem(position).get_id();
                } else {
                    view.setTextColor(getResources().getColor(R.color.gray_seeker));
                    careerLevelId = "";
                }
            }
        });

        // areaId takes the entry of Navigator.areaNames at the selected position, so that list has
        // to line up with the adapter rows, including position 0. It stores a name, which
        // saveCriteria passes on through setAreaName.
        areaCitySpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(Spinner spinner, View v, int position, long id) {
                TextView view = (TextView) v;
                if (view != null) {
                    if (position > 0) {
                        view.setTextColor(getResources().getColor(R.color.dark_gray_seeker));
                        if (!Navigator.areaNames.isEmpty())
                            areaId = Navigator.areaNames.get(position);
                    } else {
                        areaId = "";
                        view.setTextColor(getResources().getColor(R.color.gray_seeker));
                    }
                }
            }
        });

        // With a landing host, the form starts from the landing model. indexOfWrapped returns -1
        // for an unknown city, and that falls back to the placeholder. Setting the selection fires
        // the city listener, which fills cityId.
        if (getActivity() instanceof MainLandingActivity) {
            landingActivity = (MainLandingActivity) getActivity();
            keywordsEditText.setText(landingActivity.getModel().getJobKeyword());
            int index = cityAdapter.indexOfWrapped(landingActivity.getModel().getCityId(), 1);
            citySpinner.setSelection(index > -1 ? index : 0);
        }
    }

    /**
     * Hides the keyboard first, then shows the message in the multi-line style without an action.
     * snackBar must already be set by bindViews.
     */
    private void showSnackBar(String message) {
        Navigator.hideKeyboard(getActivity());
        snackBar.applyStyle(R.style.SnackBarMultiLineWithoutAction);
        snackBar.text(message);
        snackBar.show();

    }

    /**
     * Calling WS for areas in selected city
     */
    public void loadAreaCities(final String cityId) {

        // Without a network, a snackbar is shown and no request is sent. Otherwise a wait dialog
        // opens and a GET with appKey, appId, lang and cityId goes to the city-areas endpoint.
        if (Navigator.isNetworkAvailable(getActivity())) {

            Dialog dialog = Navigator.showWaitDialog(getActivity(), "");

            ArrayList<NameValuePair> postParameters;
            postParameters = new ArrayList<>();

            postParameters.add(new BasicNameValuePair("appKey", Navigator.appKey));
            postParameters.add(new BasicNameValuePair("appId", Navigator.appId));
            postParameters.add(new BasicNameValuePair("lang", Navigator.getLanguageCode()));
            if (cityId != null) {
                if (!cityId.equals("0") || !cityId.equals(""))
                    postParameters.add(new BasicNameValuePair("cityId", cityId));
            }
            String url = getResources().getString(R.string.rest_search_city_areas);
            try {

                Navigator.HttpRequestData requestData = new Navigator.HttpRequestData();
                requestData.method = "GET";
                requestData.url = url;
                requestData.params = postParameters;
                requestData.body = null;
                // The URL is also recorded globally in Navigator.currentRequestUrl.
                Navigator.currentRequestUrl = url;
                final ApiRequestTask citiesRequest = new ApiRequestTask();
                citiesRequest.setDialog(dialog);
                // When the dialog closes with code 2, the suppress flag is raised and the city
                // spinner goes back to previousCityId. An empty previous id, or an index below 1,
                // selects the placeholder. For example, if the previous id is "", the spinner goes
                // to row 0.
                citiesRequest.setDialogListener(new CancelDismissListener() {
                    @Override
                    public void onDialogClosed(DialogInterface dialog, int code) {
                        if (code == 2) {
                            suppressCityCallback = true;
                            int index = cityAdapter.indexOfWrapped(previousCityId, 1);
                            if (previousCityId.equals("") || index < 1) {
                                citySpinner.setSelection(0);
                            } else
                                citySpinner.setSelection(index);
                        }
                    }
                });
                // Here this is the fragment, not the dialog listener, so the reply arrives in
                // onSuccess or onError2 below.
                citiesRequest.setListener(this);
                citiesRequest.requestName = url;
                Navigator.executeRequestTask(citiesRequest, requestData);
            } catch (Exception e) {
                showSnackBar(getResources().getString(R.string.server_unreachable));
            }
        } else {
            showSnackBar(getResources().getString(R.string.network_not_available));
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Runs only when views were bound. It clears focus from both fields and hides the keyboard
        // as the fragment leaves its activity.
        if (hiddenEditText != null) {
            keywordsEditText.clearFocus();
            hiddenEditText.clearFocus();
            Navigator.hideKeyboard(getActivity());
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        }
    }

    /**
     * Creates the area adapter once, over Navigator.areaNames. Later calls only invalidate it, so
     * the spinner redraws from the data the adapter already holds. Each call then resets areaId,
     * selects the placeholder and shows the spinner.
     */
    private void setupAreaAdapter() {
        Navigator.loadAreaLists();

        if (areaAdapter == null) {
            areaAdapter = Navigator.createStringAdapter(getActivity(), R.layout.row_spn, Navigator.areaNames);
            areaCitySpinner.setAdapter(areaAdapter);
            // A one-shot listener: it removes itself on the first layout change and invalidates
            // the adapter once the spinner has been laid out.
            areaCitySpinner.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                boolean laidOut;

                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    areaCitySpinner.removeOnLayoutChangeListener(this);
                    if (!laidOut) {
                        laidOut = true;
                        areaAdapter.notifyDataSetInvalidated();
                    }
                }
            });

        } else {
            areaAdapter.notifyDataSetInvalidated();
        }
        areaId = "";
        areaCitySpinner.setSelection(0);
        areaCitySpinner.setVisibility(View.VISIBLE);
    }

    /**
     * True when any single criterion is non-empty. For example, only genderId set gives true,
     * while all fields "" give false. A keyword made only of spaces is not "", so it also counts.
     */
    private boolean hasSearchCriteria() {
        return
                (!keyword.equals("") ||
                        !cityId.equals("") ||
                        !salaryId.equals("") ||
                        !areaId.equals("") ||
                        !genderId.equals("") ||
                        !functionalAreaId.equals("") ||
                        !experienceId.equals("") ||
                        !jobTypeId.equals("") ||
                        !industryId.equals("") ||
                        !careerLevelId.equals("") ||
                        !companyName.equals(""));
    }

    /**
     * Copies every field into searchCriteria. The company name goes through setCompanyId and the
     * area name through setAreaName.
     */
    private void saveCriteria() {
        searchCriteria.setJobKeyword(keyword);
        searchCriteria.setCityId(cityId);
        searchCriteria.setSalary(salaryId);
        searchCriteria.setAreaName(areaId);
        searchCriteria.setGenderId(genderId);
        searchCriteria.setFunctionalAreaId(functionalAreaId);
        searchCriteria.setExperienceId(experienceId);
        searchCriteria.setJobType(jobTypeId);
        searchCriteria.setIndustryId(industryId);
        searchCriteria.setCareerLevelId(careerLevelId);
        searchCriteria.setCompanyId(companyName);
    }

    /**
     * The body is parsed as an AreaResponse first. If its api name is "areacity", its code is "11"
     * and its data is non-empty, the areas are appended to Navigator.areas and the area spinner is
     * rebuilt. Otherwise, a reply whose URL matches the feedback endpoint hides the feedback view
     * and shows its message.
     */
    @Override
    public void onSuccess(String jsonString, String url, String apiName) {
        com.google.gson.Gson gson = new com.google.gson.Gson();
        cityAreasResponse = gson.fromJson(jsonString, AreaResponse.class);

        if (jsonString != null) {
            if (cityAreasResponse.getApiName().equals("areacity")) {
                if (cityAreasResponse.getCode().equals("11")) {
                    if (cityAreasResponse.getData().size() > 0) {
                        // addAll appends, so areas already in Navigator.areas stay unless they
                        // were cleared before the request.
                        Navigator.areas.addAll(cityAreasResponse.getData());
                        if (Navigator.areas.size() > 0)
                            setupAreaAdapter();
                    }
                }
            } else if (url.equalsIgnoreCase(getResources().getString(R.string.rest_feedback))) {
                feedbackView.setVisibility(View.GONE);
                Message2 message2 = gson.fromJson(jsonString, Message2.class);
                Toast.makeText(getActivity(), message2.getMsg(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Puts the whole form back to its blank state. All three gender buttons are enabled in the
     * primary colour, so none shows as chosen. Every spinner goes to its placeholder. The criteria
     * object is cleared and each setter gets "". The fields are emptied last, so they end as ""
     * whatever the spinner listeners wrote meanwhile.
     */
    public void resetForm() {
        keywordsEditText.setText("");
        companiesText.setText("");
        maleButton.setEnabled(true);
        femaleButton.setTextColor(Navigator.getThemeAttribute(getContext(), R.attr.colorPrimary));
        femaleButton.setEnabled(true);
        maleButton.setTextColor(Navigator.getThemeAttribute(getContext(), R.attr.colorPrimary));
        noPreferenceButton.setEnabled(true);
        noPreferenceButton.setTextColor(Navigator.getThemeAttribute(getContext(), R.attr.colorPrimary));

        citySpinner.setSelection(0);
        salarySpinner.setSelection(0);
        areaCitySpinner.setSelection(0);
        functionalAreaSpinner.setSelection(0);
        experienceSpinner.setSelection(0);
        jobTypeSpinner.setSelection(0);
        industrySpinner.setSelection(0);
        careerLevelSpinner.setSelection(0);

        companiesText.setText("");
        searchCriteria.clear();
        searchCriteria.setJobKeyword("");
        searchCriteria.setCityId("");
        searchCriteria.setSalary("");
        searchCriteria.setAreaName("");
        searchCriteria.setGenderId("");
        searchCriteria.setFunctionalAreaId("");
        searchCriteria.setExperienceId("");
        searchCriteria.setJobType("");
        searchCriteria.setIndustryId("");
        searchCriteria.setCareerLevelId("");
        searchCriteria.setCompanyId("");

        keyword = "";
        cityId = "";
        salaryId = "";
        areaId = "";
        genderId = "";
        functionalAreaId = "";
        experienceId = "";
        jobTypeId = "";
        industryId = "";
        careerLevelId = "";
        companyName = "";
    }


    /**
     * The title is set only while the fragment has an activity, because getString on a detached
     * fragment would fail.
     */
    @Override
    public void onFinish() {
        if (getActivity() != null)
            getActivity().setTitle(getString(R.string.search_title));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // landingActivity is taken here as well as in setupListeners, so it is known before any
        // view is created.
        if (getActivity() instanceof MainLandingActivity) {
            landingActivity = (MainLandingActivity) getActivity();
        }
    }

    /**
     * Every request failure shows the same server-unreachable snackbar, whatever the code or URL.
     */
    @Override
    public void onError2(String jsonString, String result, String apiName, String url, int dialogCode) {

        showSnackBar(getResources().getString(R.string.server_unreachable));
    }

    @Override
    public void onDestroy() {
        // Releases the spinner adapters when the fragment is destroyed.
        super.onDestroy();
        cityAdapter = null;
        salaryAdapter = null;
        areaAdapter = null;
        functionalAreaAdapter = null;
        experienceAdapter = null;
        jobTypeAdapter = null;
        industryAdapter = null;
    }
}
