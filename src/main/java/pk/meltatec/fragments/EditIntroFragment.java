/*
 * Edits a job seeker's personal profile: it fills text fields and lazily loaded spinners from a
 * shared PersonalDetails object, checks the input in a fixed order when the save menu item is
 * picked, and sends the result as a PUT request whose reply comes back through the
 * ResponseListener callbacks. onCreateView runs bindViews, alignRight, setupAdapters,
 * prepareLayout, setupListeners and populateFields in that order, since each step needs the views
 * or adapters made by the one before it. The static profileData is the state every step reads, and
 * onSuccess writes the saved values back into it before notifying the host ProfileActivity and
 * leaving the screen. The selected residence country and nationality decide which ID field, hint
 * and length limit are shown and checked.
 */
package pk.meltatec.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mihnati.seeker.R;
import com.rey.material.widget.EditText;
import com.rey.material.widget.SnackBar;
import com.rey.material.widget.Spinner;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import pk.meltatec.spinner.CityAdapter;
import pk.meltatec.spinner.CountryAdapter;
import pk.meltatec.spinner.CountryAdapter2;
import pk.meltatec.spinner.SalarySpinnerAdapter;
import pk.meltatec.spinner.ExpectedSalarySpinnerAdapter;
import pk.meltatec.spinner.MobileCodeAdapter;
import pk.meltatec.spinner.CountryAdapter3;
import pk.meltatec.spinner.SearchableAdapter;
import pk.meltatec.spinner2.CareerLevelSpinner;
import pk.meltatec.spinner2.DepartmentSpinner;
import pk.meltatec.spinner2.GenderSpinner;
import pk.meltatec.spinner2.IndustrySpinner;
import pk.meltatec.spinner2.IqamaSpinner;
import pk.meltatec.spinner2.MaritalStatusSpinner;
import pk.meltatec.callbacks.MessageDisplay;
import pk.meltatec.models.profile.ProfileResponse;
import pk.meltatec.models.skills.PersonalDetails;
import pk.meltatec.seeker.ApiRequestTask;
import pk.meltatec.seeker.HostActivity;
import pk.meltatec.seeker.Navigator;
import pk.meltatec.seeker.ProfileActivity;
import pk.meltatec.seeker.ResponseListener;
import pk.meltatec.seeker.UserPreferences;
import pk.meltatec.sync.database.Cities;
import pk.meltatec.sync.database.Countries;
import pk.meltatec.sync.database.DataDictionary;
import pk.meltatec.sync.database.Salaries;
import pk.meltatec.widget.LazySpinner;

/**
 * The host activity must be a ProfileActivity, a HostActivity and a MessageDisplay at the same
 * time, because onAttach, onCreateView and bindViews each cast getActivity() to one of these types
 * without checking it first.
 */
public class EditIntroFragment extends Fragment implements DatePickerDialog.OnDateSetListener, ResponseListener {

    private static final String                     TAG         = EditIntroFragment.class.getSimpleName();
    /**
     * The profile is held in a static field set by newInstance and cleared in onDestroy. Every
     * instance shares it, and populateFields dereferences it, so newInstance or the saved state
     * must supply it before the view is created.
     */
    private static       PersonalDetails            profileData;
    /**
     * Built and registered on countrySpinner in setupListeners, so it stays null until that method
     * has run.
     */
    private              Spinner.OnItemSelectedListener countryItemListener;
                         UserPreferences            userPreferences;
    /**
     * Formats the date of birth for the request body as four-digit year, then zero-padded month
     * and day. It uses the device's default locale, which is why sendProfileUpdate converts the
     * digits when the language is Arabic.
     */
    private              DateFormat                 dateFormat  = new SimpleDateFormat("yyyy-MM-dd");
                         EditText                   hiddenEditText;
    /**
     * Set to "dob" just before the date picker opens. onDateSet shows the picked date only while
     * it holds that value.
     */
    private              String                     pickerFieldName;
                         TextView                   dobView;
    private              RelativeLayout             dobContainer;
    /**
     * Captured once in bindViews, so when no date is stored the picker opens on the day the view
     * was created, not on the current day.
     */
    private              Calendar                   today;
    /**
     * Scratch calendar shared by the picker's click handler and sendProfileUpdate. Each of them
     * loads the stored milliseconds into it before reading fields, so no value carries over
     * between uses.
     */
    private              Calendar                   dobCalendar;
                         Context                    context;
    private              InputMethodManager         inputMethodManager;
                         ProfileResponse            response;
                         SnackBar                   snackBar;
                         ImageView                  placeholderImage;
                         ImageView                  editPicImage;
                         ProfileActivity            profileActivity;
                         String                     blankText   = "";
                         String                     firstName   = "";
                         String                     lastName    = "";
                         String                     mobileNumber    = "";
                         /**
                          * Set only when the code spinner is shown and passes its test; in every
                          * other case it keeps its earlier value. That is harmless, because the
                          * dot format that leaves the code out is the one used when the spinner is
                          * hidden.
                          */
                         String                     mobileCode    = "";
                         /**
                          * Holds the message of the first failed check in validateAndSubmit. Later
                          * checks are all guarded by the error flag, so they never overwrite it.
                          */
                         String                     errorMessage    = "";
                         String                     professionalTitle    = "";
                         String                     lastCompany    = "";
    int count0 = 0, count1 = 0, count2 = 0, count3 = 0, count4 = 0, count5 = 0, count6 = 0, count7 = 0, count8 = 0;
    /**
     * The ids below are filled by validateAndSubmit from the spinners. sendProfileUpdate puts them
     * into the body and onSuccess copies them into profileData, so they must be read in that order
     * within one save.
     */
    String countryId = "";
    String genderId = "";
    String careerLevelId = "";
    String nationalityId = "";
    String maritalStatusId = "";
    String currentSalaryId = "";
    String expectedSalaryId = "";
    String industryId = "";
    String functionalAreaId = "";
    /**
     * Built by validateAndSubmit from dot-separated parts and sent as "mobile"; populateFields
     * splits a stored mobile on the same dots. It stays null until a non-empty number has passed
     * validation.
     */
    String fullMobileNumber;
    String profileCountry;
    protected boolean saving  = false;
    Integer retryCount        = 0;
    String textOne            = "";
    String textTwo            = "";
    String textThree          = "";
    protected String pictureFileName = "user_picture.jpg";
    /**
     * Assigned only by validateAndSubmit while showIdFields is true. Each path that goes on to
     * sendProfileUpdate sets it, either to the iqama status spinner's id or to "".
     */
    private String iqamaStatus;
    private EditText iqamaOrCnicField;
    /**
     * Each spinner's selected id is read by validateAndSubmit. populateFields selects items in
     * them by id or name, so their adapters must be set in setupAdapters before any selection is
     * made.
     */
    LazySpinner         countrySpinner;
    LazySpinner         citySpinner;
    LazySpinner         mobileCodeSpinner;
    LazySpinner         countryCodeSpinner;
    LazySpinner         genderSpinner;
    LazySpinner         maritalStatusSpinner;
    LazySpinner         nationalitySpinner;
    LazySpinner         currentSalarySpinner;
    LazySpinner         expectedSalarySpinner;
    LazySpinner         careerLevelSpinner;
    LazySpinner         industrySpinner;
    LazySpinner         functionalAreaSpinner;
    LazySpinner         iqamaStatusSpinner;
    EditText            professionalTitleField;
    EditText            lastCompanyField;
    EditText            firstNameField;
    EditText            lastNameField;
    EditText            mobileNumberField;
    EditText            summaryField;
    /**
     * Created in setupAdapters and attached to the matching spinner. cityAdapter and
     * mobileCodeAdapter are also rescoped to a country id at run time through setCountryId.
     */
    private SearchableAdapter<DataDictionary>   genderAdapter;
    private SearchableAdapter<DataDictionary>   maritalStatusAdapter;
    private SearchableAdapter<DataDictionary>   careerLevelAdapter;
    private SearchableAdapter<DataDictionary>   industryAdapter;
    private SearchableAdapter<DataDictionary>   functionalAreaAdapter;
    private SearchableAdapter<DataDictionary>   iqamaStatusAdapter;
    private SearchableAdapter<Salaries>         currentSalaryAdapter;
    private SearchableAdapter<Salaries>         expectedSalaryAdapter;
    private SearchableAdapter<Countries>        nationalityAdapter;
    private SearchableAdapter<Countries>        countryAdapter;
    private SearchableAdapter<Countries>        countryCodeAdapter;
    private CityAdapter                         cityAdapter;
    private MobileCodeAdapter                   mobileCodeAdapter;
    private AtomicBoolean                       busy            = new AtomicBoolean();
    private boolean                             skipCountryReset = false;
    /**
     * Set in onCreate. It gates updateIdField, the ID checks in validateAndSubmit, the NIC and
     * iqamastatus keys in the request body, and the copying of those values back into the profile
     * in onSuccess.
     */
    private boolean                             showIdFields;
    /**
     * The ID number accepted by validateAndSubmit, or "" when no rule asks for one.
     * sendProfileUpdate sends it only when it is non-empty.
     */
    private String                              cnic;

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The profile is restored only when the static field is empty, so a profile passed through
        // newInstance takes priority over the saved JSON. Once onDestroy has cleared the field,
        // the JSON written by onSaveInstanceState is the only source left.
        if (profileData == null && savedInstanceState != null && savedInstanceState.containsKey("profileData")) {
            profileData = new Gson().fromJson(savedInstanceState.getString("profileData"), PersonalDetails.class);
        }

            // The first comparison tests a literal against itself, which is always true. So
            // showIdFields is set on every create, and all the ID field logic in this class runs.
            if ("SampleApp".equalsIgnoreCase("SampleApp") ||
                    "SampleApp".equalsIgnoreCase("OtherApp")) {
                showIdFields = true;
            }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View
                view            = inflater.inflate(R.layout.edit_intro_layout, container, false);

        Navigator.sendScreenView(getActivity(), "EditIntroFragment");
        // The context is taken from the parent container, so the fragment must be added with a
        // container view and not as a headless fragment.
        context = container.getContext();

        getActivity().setTitle(getResources().getString(R.string.edit_intro));
        // bindViews must come first, because every later step uses the views it looks up.
        // setupAdapters must run before populateFields, whose selectById and setCountryId calls
        // need the adapters. setupListeners also runs before populateFields, so any selection
        // callbacks raised while the fields are filled already have listeners in place.
        bindViews(view);
        alignRight();
        setupAdapters();
        prepareLayout();
        setupListeners();
        populateFields();
        ((HostActivity) getActivity()).updateToolbar();
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Hides every item the host has put in the menu and then shows only save. menu_save must
        // already be in that menu, because the result of findItem is used without a null check.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem getItem = menu.getItem(i);
            getItem.setVisible(false);
        }
        menu.findItem(R.id.menu_save).setVisible(true);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        int id = item.getItemId();

        if (id == R.id.menu_save) {
            validateAndSubmit();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }


    /**
     * Reads every field and runs the checks in screen order, keeping only the first failure. Each
     * check is guarded by the error flag, directly or through its enclosing branch, so later
     * failures neither replace errorMessage nor move focus. Ids from spinners that pass are still
     * copied into fields after an earlier failure. If nothing fails, sendProfileUpdate is called;
     * otherwise the message goes to the snack bar.
     */
    public void validateAndSubmit() {
        Boolean error = false;
        Integer spotId = 0;
        firstName       = firstNameField.getText().toString();
        lastName        = lastNameField.getText().toString();
        mobileNumber       = mobileNumberField.getText().toString();
        professionalTitle        = professionalTitleField.getText().toString();
        lastCompany      = lastCompanyField.getText().toString();
        // The displayed date is read here only to test whether it is empty. The value actually
        // sent is rebuilt from the view's tag in sendProfileUpdate.
        dateOfBirthText = dobView.getText().toString();

        if (firstName.equals("") && !error) {
            error        = true;

                errorMessage = getString(R.string.first_name_required);


            firstNameField.requestFocus();
        }

        if (lastName.equals("") && !error) {
            error        = true;

                errorMessage = getString(R.string.last_name_required);


            lastNameField.requestFocus();
        }
        // A spinner counts as unfilled when hasSelectedId() returns true. The same test is used
        // for every spinner below and in the city spinner's touch handler.
        if (genderSpinner.hasSelectedId() && !error) {
            error        = true;
            spotId       = genderSpinner.getId();
                errorMessage = getString(R.string.gender_required);

        } else {
            genderId = this.genderSpinner.getSelectedId();
        }
        if (maritalStatusSpinner.hasSelectedId() && !error) {
            error        = true;
            spotId       = maritalStatusSpinner.getId();
                errorMessage = getString(R.string.marital_status_required);

        } else {
            maritalStatusId = this.maritalStatusSpinner.getSelectedId();
        }
        // An empty date fails first. Otherwise getAge must be at least 13: an age of 12 years and
        // 300 days returns 12 and is rejected with valid_date_of_birth_required.
        if (dateOfBirthText.equals("") && !error ) {
            error        = true;

                errorMessage = getString(R.string.date_of_birth_required);


            dobView.requestFocus();
        }else if(getAge() < 13 && !error){
             error        = true;
             errorMessage = getString(R.string.valid_date_of_birth_required);
             dobView.requestFocus();
        }
        // countryId is assigned before the check, so it holds the current selection even when the
        // check fails.
        countryId = this.countrySpinner.getSelectedId();
        if (countrySpinner.hasSelectedId() && !error) {
            error        = true;
            spotId       = countrySpinner.getId();

                errorMessage = getString(R.string.country_required);

        }
        cityId = this.citySpinner.getSelectedId();
        if (citySpinner.hasSelectedId() && !error) {
            error        = true;
            spotId       = citySpinner.getId();

                errorMessage = getString(R.string.city_required);

        }
        //
        // Mobile area code
        //
        if ( this.mobileCodeSpinner.isShown() && !this.mobileCodeSpinner.hasSelectedId()) {
            mobileCode = mobileCodeSpinner.getSelectedName();
        } else if (this.mobileCodeSpinner.isShown() && mobileCodeSpinner.hasSelectedId() && !error) {
            error        = true;
            spotId       = mobileCodeSpinner.getId();

                errorMessage = getString(R.string.mobile_code_required);

        }
        //
        // Mobile number
        //
        String countryId = countryCodeSpinner.getSelectedId();
        if (mobileNumber.equals("") && !error) {
            error        = true;

                errorMessage = getString(R.string.mobile_number_required);


            mobileNumberField.requestFocus();
        }else if(countryId.equals("79") || countryId.equals("86") ){
            if(mobileNumberField.length() < 7 && !error){
                error        = true;

                    errorMessage = getString(R.string.provide_7_digit_number);


            }
        }else if(!countryId.equals("79") && !countryId.equals("86") ){
            if(mobileNumberField.length() < 1 && !error ){
                error        = true;

                    errorMessage = getString(R.string.mobile_number_required);

            }
        }
        // Uses the country-code spinner's displayed name as the first part. With name N, code 300
        // and number 1234567 the result is "N.300.1234567"; when the code spinner is not visible
        // it is "N.1234567". populateFields splits this format back apart on the dots.
        String n = countryCodeSpinner.getSelectedName();
        if(this.mobileCodeSpinner.getVisibility() == View.VISIBLE){
            if(!mobileCode.equals("") || !mobileNumber.equals("")) {
                fullMobileNumber = n + "." + mobileCode + "." + mobileNumber;
            }
        }else{
            if(!mobileNumber.equals(""))
                fullMobileNumber = n +"."+mobileNumber;
        }
        if (nationalitySpinner.hasSelectedId() && !error) {
            error        = true;
            spotId       = nationalitySpinner.getId();

                errorMessage = getString(R.string.nationality_required);
        }else{
            nationalityId = nationalitySpinner.getSelectedId();
        }

        if (currentSalarySpinner.hasSelectedId() && !error) {
            error        = true;
            spotId       = currentSalarySpinner.getId();

                errorMessage = getString(R.string.current_salary_required);

        }else{
            currentSalaryId = currentSalarySpinner.getSelectedId();
        }
        if (expectedSalarySpinner.hasSelectedId() && !error) {
            error        = true;
            spotId       = expectedSalarySpinner.getId();

                errorMessage = getString(R.string.expected_salary_required);

        }else{
            expectedSalaryId = expectedSalarySpinner.getSelectedId();
        }
        if (careerLevelSpinner.hasSelectedId() && !error) {
            error        = true;
            spotId       = careerLevelSpinner.getId();

                errorMessage = getString(R.string.career_level_required);

        }else{
            careerLevelId = careerLevelSpinner.getSelectedId();
        }
        if (industrySpinner.hasSelectedId() && !error) {
            error        = true;
            spotId       = industrySpinner.getId();

                errorMessage = getString(R.string.industry_required);

        }else{
            industryId = industrySpinner.getSelectedId();
        }
        if (functionalAreaSpinner.hasSelectedId() && !error) {
            error        = true;
            spotId       = functionalAreaSpinner.getId();

                errorMessage = getString(R.string.functional_area_required);

        }else{
            functionalAreaId = functionalAreaSpinner.getSelectedId();
        }
        String selectedCountryId = countrySpinner.getSelectedId();
        String selectedNationalityId = nationalitySpinner.getSelectedId();

        if (showIdFields) {
            // Country 86 with nationality 86 needs a non-empty ID of at least 10 characters whose
            // first character is 1. The 10-character filter set by updateIdField makes this
            // exactly 10. For example, "1234567890" passes and "2234567890" fails. On success cnic
            // takes the text and iqamaStatus is cleared.
            if (selectedCountryId.equals("86") && !error) {
                if (selectedNationalityId.equals("86")) {
                    if (iqamaOrCnicField.getText().toString().equals("")) {
                        error = true;
                        errorMessage = getString(R.string.iqama_id_saudi_id_required);
                        iqamaOrCnicField.requestFocus();
                    } else if (iqamaOrCnicField.getText().toString().length() < 10) {
                        error = true;
                        errorMessage = getString(R.string.valid_iqama_id_saudi_id_required);
                        iqamaOrCnicField.requestFocus();
                    } else if (!iqamaOrCnicField.getText().toString().substring(0, 1).equalsIgnoreCase("1")) {
                        error = true;
                        errorMessage = getString(R.string.valid_iqama_id_saudi_id_required);
                        iqamaOrCnicField.requestFocus();
                    } else {
                        cnic = iqamaOrCnicField.getText().toString();
                        iqamaStatus = "";
                    }
                } else {
                    // Country 86 with any other nationality: the iqama status spinner must pass
                    // the same hasSelectedId test, and then the ID must be non-empty and start
                    // with 2. Its length is not checked on this path, so any non-empty text
                    // starting with 2 is accepted.
                    if (iqamaStatusSpinner.hasSelectedId()) {
                        error = true;
                                errorMessage = getString(R.string.iqama_status_required);
                    } else {
                        iqamaStatus = iqamaStatusSpinner.getSelectedId();

                    }
                    if (!error) {
                        if (!iqamaOrCnicField.getText().toString().equals("") && iqamaOrCnicField.getText().toString().substring(0, 1).equalsIgnoreCase("2")) {
                            cnic = iqamaOrCnicField.getText().toString();
                             } else {
                            error = true;

                                    errorMessage = getString(R.string.iqama_id_saudi_id_required);


                            iqamaOrCnicField.requestFocus();
                        }
                    }
                }
            } else if (selectedCountryId.equals("79") && !error) {
                // Country 79 with nationality 79 needs at least 13 characters, and updateIdField's
                // filter caps the field at 13. Country 79 with any other nationality clears both
                // cnic and iqamaStatus, so neither key is sent.
                if (selectedNationalityId.equals("79")) {
                    if (iqamaOrCnicField.getText().toString().equals("")) {
                        error = true;
                        errorMessage = getString(R.string.cnic_required);
                        iqamaOrCnicField.requestFocus();
                    } else if (iqamaOrCnicField.getText().toString().length() < 13) {
                        error = true;
                        errorMessage = getString(R.string.valid_cnic_required);
                        iqamaOrCnicField.requestFocus();
                    } else {
                        cnic = iqamaOrCnicField.getText().toString();
                        iqamaStatus = "";
                    }
                } else {
                    cnic = "";
                    iqamaStatus = "";
                }
            } else if (!selectedCountryId.equals("86") && !error) {
                iqamaStatus = "";
                if (selectedNationalityId.equals("86")) {
                    if (!iqamaOrCnicField.getText().toString().equals("")
                            && iqamaOrCnicField.getText().toString().length() == 10
                            && iqamaOrCnicField.getText().toString().substring(0, 1).equalsIgnoreCase("1")) {
                        cnic = iqamaOrCnicField.getText().toString();
                    } else {
                        error = true;
                        errorMessage = getString(R.string.valid_iqama_id_saudi_id_required);
                        iqamaOrCnicField.requestFocus();
                    }
                } else if (selectedNationalityId.equals("79")) {
                    if (!iqamaOrCnicField.getText().toString().equals("")
                            && iqamaOrCnicField.getText().toString().length() == 13) {
                        cnic = iqamaOrCnicField.getText().toString();
                    } else {
                        error = true;
                        errorMessage = getString(R.string.valid_cnic_required);
                        iqamaOrCnicField.requestFocus();
                    }
                } else {
                    cnic = "";
                }

            } else {
                // Reached whenever a failure was already recorded before the ID checks, whatever
                // the country. The cleared values are never sent, because the error path only
                // shows the message.
                cnic = "";
                iqamaStatus = "";
            }
        }
        // The summary is the last check, so its message only appears when everything above has
        // passed.
        if (summaryField.getText().toString().equals("") && !error) {
            error = true;

                errorMessage = getString(R.string.summary_required);


            summaryField.requestFocus();
        }
        // Exactly one thing happens here: either the first failure is shown in the snack bar or
        // the upload starts.
        if (error) {
            showError(errorMessage);
        } else if (!error) {
            sendProfileUpdate();
        }
    }

    /**
     * Stores data in the static field that every instance shares. The new PersonalDetails is
     * replaced at once, so profileData refers to the caller's own object, and the edits onSuccess
     * makes are visible through the caller's reference. populateFields needs it to be non-null.
     */
    public static EditIntroFragment newInstance(PersonalDetails data) {
        EditIntroFragment   fragment = new EditIntroFragment();
        profileData = new PersonalDetails();
        profileData = data;
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the profile as Gson JSON under "profileData", which onCreate reads back when the
        // static field is empty.
        super.onSaveInstanceState(outState);
        if (profileData != null) {
            outState.putString("profileData", new Gson().toJson(profileData));
        }
    }

    @Override
    public void onDestroy() {
        // Clearing the static field means a later instance gets a profile only from newInstance or
        // from the JSON that onSaveInstanceState wrote under "profileData".
        super.onDestroy();
        profileData = null;
        response = null;
        userPreferences = null;
    }

    /**
     * Copies profileData into the views. The country is selected first so the city adapter can be
     * scoped to it before the city is matched by name. Nationality is set before the final
     * updateIdField call, which picks the ID hint and filter from the country and nationality.
     * Getters such as getCountryId and getMobile must return non-null values, because their
     * results are compared without checks.
     */
    public void populateFields() {
        // populating
        firstNameField.setText(EditIntroFragment.profileData.getFirstName());
        lastNameField.setText(EditIntroFragment.profileData.getLastName());
        summaryField.setText(EditIntroFragment.profileData.getProfessionalSummary());
        profileCountry = EditIntroFragment.profileData.getCountry();
        professionalTitleField.setText(EditIntroFragment.profileData.getJobTitle());
        lastCompanyField.setText(EditIntroFragment.profileData.getJobCompany());
        // A country id of "" or "0" is treated as missing, and the country is then matched by its
        // stored name instead.
        if (!profileData.getCountryId().equals("") && !profileData.getCountryId().equals("0")) {
            skipCountryReset = false;
           countrySpinner.selectById(profileData.getCountryId());
        } else {
            countrySpinner.selectByName(EditIntroFragment.profileData.getCountry());
        }
        countryId = countrySpinner.getSelectedId();
        cityAdapter.setCountryId(countryId);
        // The city is first reset to "-100" and later selected by name, once the city adapter
        // holds the cities of the chosen country.
        citySpinner.selectById("-100");

        industrySpinner.selectById(EditIntroFragment.profileData.getIndustryId());
        genderSpinner.selectById(EditIntroFragment.profileData.getGenderId());
        maritalStatusSpinner.selectById(EditIntroFragment.profileData.getMaritalStatus());
        nationalitySpinner.selectById(EditIntroFragment.profileData.getNationalityId());
        careerLevelSpinner.selectById(EditIntroFragment.profileData.getCareerLevelId());

        DateSelection   ds = new DateSelection();
        // The stored date is formatted for display in LONG style and also parsed to milliseconds.
        // Both go into one DateSelection, which showDate attaches to dobView as its tag.
        ds.displayDate  = Navigator.formatDateWithStyle(EditIntroFragment.profileData.getDateOfBirth(), "date", DateFormat.LONG);
        ds.timeMillis   = Navigator.parseDateToMillis(EditIntroFragment.profileData.getDateOfBirth());
        showDate(ds);

        String currentMonthlySalary = EditIntroFragment.profileData.getCurrentSalary();
         currentSalarySpinner.selectById(currentMonthlySalary);
        String expectedMonthlySalary = EditIntroFragment.profileData.getExpectedSalary();
        expectedSalarySpinner.selectById(expectedMonthlySalary);
        String functionalAreaCode = EditIntroFragment.profileData.getDepartmentId();
        functionalAreaSpinner.selectById(functionalAreaCode);
        citySpinner.selectByName(EditIntroFragment.profileData.getCity());
        iqamaStatusSpinner.selectById(EditIntroFragment.profileData.getIqamaStatus());
        iqamaOrCnicField.setText(""+EditIntroFragment.profileData.getNic());
        // Splits the stored mobile on dots, the format built in validateAndSubmit: "N.300.1234567"
        // gives three parts and "N.1234567" gives two. parts[0] is looked up as a country code; if
        // nothing matches, Navigator.countryId is used instead.
        if (!EditIntroFragment.profileData.getMobile().equals("")) {
            final String[] parts = EditIntroFragment.profileData.getMobile().split("\\.");
            String phoneCountryCode = parts[0];
            String phoneCountryId = Navigator.getCountryIdByCode(getActivity(), phoneCountryCode);
            if (phoneCountryId.equals("")) {
                phoneCountryId = Navigator.countryId;
            }
            // For phone country 79 or 86 the code spinner is scoped and shown. If the number field
            // already holds more than 7 characters, the last 7 stay in it under a 7-character
            // filter and the rest is selected as a code id. For example, "3001234567" leaves
            // "1234567" and selects id "300".
            if (phoneCountryId.equals("79") || phoneCountryId.equals("86")) {
                mobileCodeAdapter.setCountryId(phoneCountryId);
                mobileCodeSpinner.selectById("-100");
                mobileCodeSpinner.setVisibility(View.VISIBLE);
                String ph2 = mobileNumberField.getText().toString();
                if (ph2.length() > 7) {
                    String ph3 = ph2.substring(ph2.length() - 7);
                    String ph4 = ph2.substring(0, ph2.length() - 7);
                    mobileNumberField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(7)});
                    mobileNumberField.setText(ph3);
                    mobileCodeSpinner.selectById(ph4);
                } else {
                    mobileNumberField.setText(ph2);
                }

            } else {
                // Other phone countries hide the code spinner and allow up to 15 characters in the
                // number field.
                mobileCodeSpinner.setVisibility(View.GONE);
                mobileNumberField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
            }
            // phoneCountryId is "" here only when Navigator.countryId is also "". In that case the
            // phone country follows the residence country.
            if(phoneCountryId.equals("")) {
                countryCodeSpinner.selectById(countrySpinner.getSelectedId());
            }else{
                countryCodeSpinner.selectById(phoneCountryId);
            }
            // The code name is selected in a posted Runnable, which runs after this method returns
            // and so after every selection made above. The number is set at once from the last
            // part. A stored value with no dots gives a single part and leaves the field as it
            // was.
            if(parts.length > 2) {
                mobileCodeSpinner.post(new Runnable() {
                    @Override
                    public void run() {
                     mobileCodeSpinner.selectByName(parts[1]);
                    }
                });
                mobileNumberField.setText(parts[2]);
            }else if (parts.length == 2){
                mobileNumberField.setText(parts[1]);
            }
        } else {
           // Without a stored mobile, the phone country simply follows the residence country.
           countryCodeSpinner.selectById(countrySpinner.getSelectedId());
        }
        // The listener removes itself on the first layout pass, so its body runs only once, and
        // all it does is set its own flag.
        firstNameField.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            boolean handled;
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                firstNameField.removeOnLayoutChangeListener(this);
                if (!this.handled) {
                    this.handled = true;
                }


            }
        });


        // Focus handlers are installed last, and updateIdField runs with the final country and
        // nationality so the ID field matches them.
        setupFocusSelection();
        updateIdField();
    }

    /**
     * Only called after validateAndSubmit passes, because it reads the ids, fullMobileNumber, cnic
     * and iqamaStatus stored there. With no network it shows network_not_available and sends
     * nothing. The wait dialog is handed to the ApiRequestTask, and since this fragment is its
     * listener the reply arrives at onSuccess or onError2.
     */
    public void sendProfileUpdate() {
        if (Navigator.isNetworkAvailable(getActivity())) {
            Dialog              dialog      = Navigator.showWaitDialog(getActivity(), "");
            Boolean             error       = true;
            String              csvFields   = getResources().getString(R.string.required);
            ArrayList<NameValuePair> params = new ArrayList<>();
            JSONObject          body        = new JSONObject();

            // App credentials, user id and language go as request parameters; the profile fields
            // go in the JSON body.
            params.add(new BasicNameValuePair("appKey", Navigator.appKey));
            params.add(new BasicNameValuePair("appId", Navigator.appId));
            params.add(new BasicNameValuePair("user_id", UserPreferences.getInstance(getActivity()).getUserId()));
            params.add(new BasicNameValuePair("lang", Navigator.getLanguageCode()));

            try {
                body.put("firstname", this.firstNameField.getText().toString());
                body.put("lastname", this.lastNameField.getText().toString());
                body.put("mobile", this.fullMobileNumber);

                if(!countryId.equals("") && countryId != null ){
                    body.put("country", countryId);
                } else {
                    body.put("country", "");
                }
                body.put("city", cityId);
                body.put("industry", industryId);
                body.put("gender", genderId);
                body.put("career_level", careerLevelId);
                body.put("maritalstatus", maritalStatusId);
                // The date is rebuilt from dobView's tag, not from its display text, by turning
                // milliseconds into year-month-day. It is also kept in dateOfBirthText so
                // onSuccess can save the same string into profileData.
                this.dobCalendar.setTimeInMillis(((DateSelection) dobView.getTag()).timeMillis);
                this.dateOfBirthText = this.dateFormat.format(this.dobCalendar.getTime());
                // With Arabic as the language, the date formatted with the default locale can
                // contain non-Western digits. toWesternDigits converts them before they go into
                // the body.
                if (Navigator.getLanguageCode().equals("ar")){
                    body.put("dob", Navigator.toWesternDigits(this.dateOfBirthText));
                } else{
                    body.put("dob", this.dateOfBirthText);
                }
                body.put("nationality", nationalityId);
                body.put("department_id", functionalAreaId);
                body.put("curSal", currentSalaryId);
                body.put("expSal", expectedSalaryId);
                // NIC and iqamastatus are left out of the body when they are empty, instead of
                // being sent as empty strings.
                if (showIdFields) {
                    if (!cnic.equals("")) {
                        body.put("NIC", cnic);
                    }
                    if(!iqamaStatus.equals("")){
                        body.put("iqamastatus", iqamaStatus);
                    }
                }
                body.put("summary", this.summaryField.getText().toString());
            } catch (JSONException e) {
                // A JSONException is only printed. The request still goes out with whichever keys
                // were added before the exception.
                e.printStackTrace();
            }
            try {
                Navigator.HttpRequestData requestData = new Navigator.HttpRequestData();
                requestData.method = "PUT";
                requestData.url = getResources().getString(R.string.rest_profile_profile);
                requestData.params = params;
                requestData.body = body;
                // Navigator.currentRequestUrl is shared static state and is set to the same
                // endpoint as this request.
                Navigator.currentRequestUrl = getResources().getString(R.string.rest_profile_profile);
                ApiRequestTask  getRequest = new ApiRequestTask();
                getRequest.setDialog(dialog);
                getRequest.setListener(this);
                getRequest.requestName = "";
                Navigator.executeRequestTask(getRequest, requestData);
            } catch (Exception e) {
                // Any exception while building or starting the task is reported as
                // server_unreachable. The request is not retried.
                showError(getResources().getString(R.string.server_unreachable));
            }
        } else {
            showError(getResources().getString(R.string.network_not_available));
        }
    }

    @Override
    public void onAttach(Activity    activity) {
        super.onAttach(activity);
        // Requires a ProfileActivity host. The reference is used in onSuccess, which checks it for
        // null first.
        profileActivity = (ProfileActivity) activity;
    }

    private void showError(String errMessage) {
        // Used both for validation errors and for the server's success message in onSuccess. The
        // keyboard is hidden before the multi-line snack bar is shown.
        Navigator.hideKeyboard(getActivity());
        snackBar.applyStyle(R.style.SnackBarMultiLineWithoutAction);
        snackBar.text(errMessage);
        snackBar.show();
    }

    private void bindViews(View view) {
        // Looks up the views by id and gets the snack bar from the host's MessageDisplay. Every
        // later step reads these fields, so this method must run first; it also creates the
        // calendars used by the date picker.
        inputMethodManager  = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        snackBar = ((MessageDisplay) getActivity()).getSnackBar();
        countryCodeSpinner           = (LazySpinner) view.findViewById(R.id.sp_country_code);
        mobileCodeSpinner           = (LazySpinner) view.findViewById(R.id.sp_code);
        countrySpinner          = (LazySpinner) view.findViewById(R.id.sp_country);
        citySpinner             = (LazySpinner) view.findViewById(R.id.sp_city);
        //Calendars
        today =
                Calendar.getInstance();
        dobCalendar =
                Calendar.getInstance();
        genderSpinner               = (LazySpinner) view.findViewById(R.id.sp_gender);
        maritalStatusSpinner        = (LazySpinner) view.findViewById(R.id.sp_marital_status);
        nationalitySpinner          = (LazySpinner) view.findViewById(R.id.sp_nationality);
        currentSalarySpinner        = (LazySpinner) view.findViewById(R.id.sp_current_salary);
        expectedSalarySpinner       = (LazySpinner) view.findViewById(R.id.sp_expected_salary);
        careerLevelSpinner          = (LazySpinner) view.findViewById(R.id.sp_career_level);
        industrySpinner             = (LazySpinner) view.findViewById(R.id.sp_industry);
        functionalAreaSpinner       = (LazySpinner) view.findViewById(R.id.sp_functional_area);
        //TextView date of birth
        dobView                 = (TextView) view.findViewById(R.id.et_DOB);
        dobContainer            = (RelativeLayout) view.findViewById(R.id.et_DOB_container);
        // editboxes
        firstNameField          = (EditText) view.findViewById(R.id.et_first_name);
        lastNameField           = (EditText) view.findViewById(R.id.et_last_name);
        mobileNumberField          = (EditText) view.findViewById(R.id.et_mobile_no);
        professionalTitleField          = (EditText) view.findViewById(R.id.et_professional_title);
        lastCompanyField              = (EditText) view.findViewById(R.id.et_last_company);
        summaryField            = (EditText) view.findViewById(R.id.et_summary);

        userPreferences         = new UserPreferences(getActivity());
        placeholderImage        = (ImageView) view.findViewById(R.id.iv_placeholder);
        editPicImage            = (ImageView) view.findViewById(R.id.iv_edit_pic);
        hiddenEditText          = (EditText) view.findViewById(R.id.et_hiddenEditText);
        iqamaOrCnicField        = (EditText) view.findViewById(R.id.et_iqama_id_saudi_id);
        iqamaStatusSpinner      = (LazySpinner) view.findViewById(R.id.sp_iqama_status);

    }

    private void alignRight() {
        // In right-to-left locales, only these four text views are right-aligned; all other fields
        // keep the gravity from the layout.
        if (Navigator.isCurrentLocaleRtl()) {
            firstNameField.setGravity(Gravity.RIGHT);
            lastNameField.setGravity(Gravity.RIGHT);
            dobView.setGravity(Gravity.RIGHT);
            summaryField.setGravity(Gravity.RIGHT);
        }
    }


    private void prepareLayout() {}

    /**
     * Most spinners get a touch listener that, on finger down, moves focus to hiddenEditText and
     * hides the keyboard, so a text field does not keep focus while a spinner opens. Each touch
     * listener returns false, so the spinner still handles the touch itself. Item listeners pass
     * focus on to the next field and keep dependent fields in step.
     */
    private void setupListeners() {
    // Pressing Next on the keyboard opens the next spinner
    lastNameField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            switch (actionId) {
                case EditorInfo.IME_ACTION_NEXT:
                    inputMethodManager.hideSoftInputFromWindow(lastNameField.getWindowToken(), 0);
                    genderSpinner.performClick();
                    handled = true;
                    break;
                default:
                    break;
            }
            return handled;
        }
    });
    genderSpinner.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if(event != null && event.getAction() == MotionEvent.ACTION_DOWN) {
                hiddenEditText.requestFocus();
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(hiddenEditText.getWindowToken(),0);
            }
            return false;
        }
    });
    maritalStatusSpinner.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(event != null && event.getAction() == MotionEvent.ACTION_DOWN) {
                hiddenEditText.requestFocus();
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(hiddenEditText.getWindowToken(),0);
            }
            return false;
        }
    });

    dobContainer.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            hiddenEditText.requestFocus();
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(hiddenEditText.getWindowToken(),0);

            int year, month, day;
            // The picker opens on the stored date from the tag, or on today when there is none.
            // Calendar months are 0-based, which is what the picker takes and what onDateSet
            // receives back.
            if (dobView.getTag() != null) {
                dobCalendar.setTimeInMillis(((DateSelection)dobView.getTag()).timeMillis);
                year    = dobCalendar.get(Calendar.YEAR);
                month   = dobCalendar.get(Calendar.MONTH);
                day     = dobCalendar.get(Calendar.DAY_OF_MONTH);
            } else {
                year    = today.get(Calendar.YEAR);
                month   = today.get(Calendar.MONTH);
                day     = today.get(Calendar.DAY_OF_MONTH);
            }
            DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(EditIntroFragment.this, year, month, day);

            // Marks the target before the dialog is shown, so onDateSet knows the result belongs
            // to the date of birth.
            pickerFieldName = "dob";
            datePickerDialog.setAccentColor(Navigator.getThemeAttribute(getActivity(), R.attr.colorPrimary));
            datePickerDialog.setTitle(getString(R.string.date_of_birth));
            datePickerDialog.show(getFragmentManager(), "Datepickerdialog");
        }
    });

    countrySpinner.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(event != null && event.getAction() == MotionEvent.ACTION_DOWN) {
                hiddenEditText.requestFocus();
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(hiddenEditText.getWindowToken(),0);
            }
            return false;
        }
    });

    citySpinner.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(event != null && event.getAction() == MotionEvent.ACTION_DOWN) {
                hiddenEditText.requestFocus();
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(hiddenEditText.getWindowToken(),0);
                // Warns when the country spinner fails the same hasSelectedId test used in
                // validateAndSubmit. The touch still reaches the city spinner, because false is
                // returned.
                if(countrySpinner.hasSelectedId())
                    showError(getString(R.string.select_country_first));
            }

            return false;
        }
    });

    citySpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
        @Override
        public void onItemSelected(Spinner spinner, View view, int pos, long id) {
            // Keeps cityId current on every pick, not only when the form is saved.
            cityId = citySpinner.getSelectedId();
        }
    });
    // Mobile Country code onTouch Event
    countryCodeSpinner.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event != null && event.getAction() == MotionEvent.ACTION_DOWN) {
                hiddenEditText.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(hiddenEditText.getWindowToken(), 0);
                // Unlike the other spinners, this one opens the soft keyboard on hiddenEditText
                // after hiding it.
                hiddenEditText.requestFocus();
                imm.showSoftInput(hiddenEditText, InputMethodManager.SHOW_IMPLICIT);
            }
            return false;
        }
    });
    mobileCodeSpinner.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(event != null && event.getAction() == MotionEvent.ACTION_DOWN) {
                hiddenEditText.requestFocus();
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(hiddenEditText.getWindowToken(),0);
                // Touching the code spinner moves focus to the number field and opens the keyboard
                // there, ready for the digits that follow the code.
                mobileNumberField.requestFocus();
                imm.showSoftInput(mobileNumberField, InputMethodManager.SHOW_IMPLICIT);
            }
            return false;
        }
    });
        mobileNumberField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                switch (actionId) {
                    case EditorInfo.IME_ACTION_NEXT:
                        inputMethodManager.hideSoftInputFromWindow(mobileNumberField.getWindowToken(), 0);
                        nationalitySpinner.performClick();
                        handled = true;
                        break;
                    default:
                        break;
                }
                return handled;
            }
        });
    nationalitySpinner.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(event != null && event.getAction() == MotionEvent.ACTION_DOWN) {
                hiddenEditText.requestFocus();
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(hiddenEditText.getWindowToken(),0);
            }
            return false;
        }
    });

        nationalitySpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(Spinner spinner, View view, int pos, long id) {
                // Reruns updateIdField for the new nationality. If the ID field is visible and the
                // status spinner is not, focus goes straight to the ID field. Otherwise the user
                // picks a status first, and the status listener below then moves focus to the ID
                // field.
                updateIdField();

                if (iqamaStatusSpinner.getVisibility() != View.VISIBLE) {
                    if (iqamaOrCnicField.getVisibility() == View.VISIBLE) {
                        iqamaOrCnicField.requestFocus();
                    }
                }

            }
        });
        iqamaStatusSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(Spinner spinner, View view, int pos, long id) {
                // After a status is picked, focus and the keyboard move to the ID field.
                iqamaOrCnicField.requestFocus();
                inputMethodManager.showSoftInput(iqamaOrCnicField, InputMethodManager.SHOW_IMPLICIT);

            }
        });

    currentSalarySpinner.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(event != null && event.getAction() == MotionEvent.ACTION_DOWN) {
                hiddenEditText.requestFocus();
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(hiddenEditText.getWindowToken(),0);
            }
            return false;
        }
    });
    expectedSalarySpinner.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(event != null && event.getAction() == MotionEvent.ACTION_DOWN) {
                hiddenEditText.requestFocus();
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(hiddenEditText.getWindowToken(),0);
            }
            return false;
        }
    });
    careerLevelSpinner.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(event != null && event.getAction() == MotionEvent.ACTION_DOWN) {
                hiddenEditText.requestFocus();
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(hiddenEditText.getWindowToken(),0);
            }
            return false;
        }
    });
    industrySpinner.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(event != null && event.getAction() == MotionEvent.ACTION_DOWN) {
                hiddenEditText.requestFocus();
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(hiddenEditText.getWindowToken(),0);
            }
            return false;
        }
    });

    functionalAreaSpinner.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(event != null && event.getAction() == MotionEvent.ACTION_DOWN) {
                hiddenEditText.requestFocus();
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(hiddenEditText.getWindowToken(),0);
            }
            return false;
        }
    });
    functionalAreaSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
        @Override
        public void onItemSelected(Spinner spinner, View view, int pos, long id) {
            // Picking a functional area moves focus on to the summary field.
            summaryField.requestFocus();
        }
    });
    countryItemListener =
            new Spinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(Spinner spinner, View view, int pos, long id) {
                    Log.i("PostJob", "onItemSelected" + busy.get());
                    // Refreshes the ID field, rescopes cityAdapter to the new country and resets
                    // the city to "-100", so a city from the previously selected country is not
                    // kept.
                    updateIdField();
                    countryId = countrySpinner.getSelectedId();
                    cityAdapter.setCountryId(countrySpinner.getSelectedId());
                    citySpinner.selectById("-100");
                }
            };
    // country selection listener
    countrySpinner.setOnItemSelectedListener(countryItemListener);

        countryCodeSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(Spinner spinner, View view, int pos, long id) {
                String countryId = countryCodeSpinner.getSelectedId();
                // "-100" hides the code spinner and allows 15 characters; the 7-character filter
                // set just before is replaced at once by the 15-character one. The mobile number
                // text is not cleared on this path.
                if (!countryId.equals("-100")) {
                    // A phone country that has mobile codes gets the code spinner scoped, reset
                    // and shown, and the number cleared. Ids 79 and 86 also get a 7-character
                    // filter, while other countries with codes keep whichever filter was last set.
                    if (Navigator.countMobileCodes(getActivity(), countryId) > 0L) {
                        mobileCodeAdapter.setCountryId(countryId);
                        mobileCodeSpinner.selectById("-100");
                        mobileCodeSpinner.setVisibility(View.VISIBLE);
                        if (countryId.equals("79") || countryId.equals("86")) {
                            mobileNumberField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(7)});
                            mobileNumberField.setText("");
                        } else {
                            mobileNumberField.setText("");
                        }
                    } else {
                        // A country with no mobile codes hides the code spinner, allows 15
                        // characters and clears the number.
                        mobileCodeSpinner.setVisibility(View.GONE);
                        mobileNumberField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(15) });
                        mobileNumberField.setText("");

                    }
                } else {
                    mobileNumberField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(7) });
                    mobileCodeSpinner.setVisibility(View.GONE);
                    mobileNumberField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(15) });
                }
            }
        });

    }

    /**
     * Chooses the ID field's hint, length filter and visibility from country and nationality, and
     * shows the status spinner only in one case. Each case that shows the field reloads it with
     * the stored NIC, so text typed before a country or nationality change is replaced.
     */
    private void updateIdField() {
        if (showIdFields) {
            String currentCountryId = countrySpinner.getSelectedId();
            String selectedNationalityId = nationalitySpinner.getSelectedId();
            // Country 86 takes precedence over nationality. The status spinner is hidden when the
            // nationality position is below 1 or the nationality is 86; for any other nationality
            // it shows the stored status, which requires profileData to be non-null.
            if (currentCountryId.equals("86")) {
                iqamaOrCnicField.setHint(getString(R.string.iqama_id_saudi_id));
                iqamaOrCnicField.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(10) });
                iqamaOrCnicField.setVisibility(View.VISIBLE);
                iqamaOrCnicField.setText(""+(profileData == null || profileData.getNic() == null ? "" : profileData.getNic()));
                if (nationalitySpinner.getSelectedItemPosition() < 1 || (nationalitySpinner.getSelectedItemPosition() > -1 && selectedNationalityId.equals("86"))) {
                    iqamaStatusSpinner.setVisibility(View.GONE);
                } else {
                    iqamaStatusSpinner.selectById(profileData.getIqamaStatus());
                    iqamaStatusSpinner.setVisibility(View.VISIBLE);
                }
            } else if (currentCountryId.equals("79") && nationalitySpinner.getSelectedItemPosition() > -1 && selectedNationalityId.equals("79")) {
                    iqamaOrCnicField.setHint(getString(R.string.CNIC));
                    iqamaOrCnicField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
                    iqamaOrCnicField.setVisibility(View.VISIBLE);
                    iqamaOrCnicField.setText(""+(profileData == null || profileData.getNic() == null ? "" : profileData.getNic()));
                    iqamaStatusSpinner.setVisibility(View.GONE);
            } else if (!currentCountryId.equals("86") && nationalitySpinner.getSelectedItemPosition() > -1 && selectedNationalityId.equals("79")) {
                iqamaOrCnicField.setHint(getString(R.string.CNIC));
                iqamaOrCnicField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
                iqamaOrCnicField.setVisibility(View.VISIBLE);
                iqamaOrCnicField.setText(""+(profileData == null || profileData.getNic() == null ? "" : profileData.getNic()));
                iqamaStatusSpinner.setVisibility(View.GONE);
            } else if (!currentCountryId.equals("86") && nationalitySpinner.getSelectedItemPosition() > -1 && selectedNationalityId.equals("86")) {
                iqamaOrCnicField.setHint(getString(R.string.iqama_id_saudi_id));
                iqamaOrCnicField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                iqamaOrCnicField.setVisibility(View.VISIBLE);
                iqamaOrCnicField.setText(""+(profileData == null || profileData.getNic() == null ? "" : profileData.getNic()));
                iqamaStatusSpinner.setVisibility(View.GONE);
            } else {
                // All other pairs hide both controls, for example country 79 with a nationality
                // that is neither 79 nor 86.
                iqamaOrCnicField.setVisibility(View.GONE);
                iqamaStatusSpinner.setVisibility(View.GONE);
            }
        }
    }

    private void showDate(DateSelection  ds) {
        // DateSelection does not override equals, so comparing it with a String is never true, and
        // the text and the tag are always set. The tag is what the picker, getAge and
        // sendProfileUpdate read back.
        if (!ds.equals("")) {
             dobView.setText(ds.displayDate);
             dobView.setTag(ds);
        }
    }

    @Override
    public void onDateSet(DatePickerDialog dialog, int year, int month, int day) {
        DateSelection   ds  = new DateSelection();

        // Builds an unpadded year-month-day string with the month shifted from 0-based to 1-based.
        // For example, day 5 in the first month of year Y becomes "Y-1-5", which then goes through
        // the same Navigator helpers populateFields uses.
        ds.displayDate  = Navigator.formatDateWithStyle(year + "-" + (month + 1) + "-" + day, "date", DateFormat.LONG);
        ds.timeMillis   = Navigator.parseDateToMillis(year + "-" + (month + 1) + "-" + day);

        Log.i(TAG, ds.displayDate);

        if (pickerFieldName.equalsIgnoreCase("dob")) {
            showDate(ds);
        }
    }
        /**
         * Moves the cursor to the end of the text whenever one of these four fields gains focus.
         */
        private void setupFocusSelection() {
            firstNameField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        firstNameField.setSelection(firstNameField.getText().length());
                    }
                }
            });
            lastNameField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        lastNameField.setSelection(lastNameField.getText().length());
                    }
                }
            });
            summaryField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        summaryField.setSelection(summaryField.getText().length());
                    }
                }
            });
            mobileNumberField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        mobileNumberField.setSelection(mobileNumberField.getText().length());
                    }
                }
            });
        }

    private void setupAdapters() {
        // Makes sure Navigator has an app context before the adapters are built.
        if (Navigator.getAppContext(null) == null) {
            if (getActivity() != null) {
                Navigator.setAppContext(getActivity());
            }
        }
        countryCodeAdapter  = new CountryAdapter2(getActivity());
        countryCodeSpinner.setAdapter(countryCodeAdapter);

        mobileCodeAdapter  = new MobileCodeAdapter(getActivity());
        mobileCodeSpinner.setAdapter(mobileCodeAdapter);
        genderAdapter              = new GenderSpinner(getActivity());
        genderSpinner.setAdapter(genderAdapter);

        maritalStatusAdapter       = new MaritalStatusSpinner(getActivity());
        maritalStatusSpinner.setAdapter(maritalStatusAdapter);

        countryAdapter         = new CountryAdapter(getActivity());
        countrySpinner.setAdapter(countryAdapter);

        nationalityAdapter         = new CountryAdapter3(getActivity());
        nationalitySpinner.setAdapter(nationalityAdapter);

        currentSalaryAdapter       = new SalarySpinnerAdapter(getActivity());
        currentSalarySpinner.setAdapter(currentSalaryAdapter);

        expectedSalaryAdapter      = new ExpectedSalarySpinnerAdapter(getActivity());
        expectedSalarySpinner.setAdapter(expectedSalaryAdapter);

        careerLevelAdapter         = new CareerLevelSpinner(getActivity());
        careerLevelSpinner.setAdapter(careerLevelAdapter);

        industryAdapter            = new IndustrySpinner(getActivity());
        industrySpinner.setAdapter(industryAdapter);

        functionalAreaAdapter      = new DepartmentSpinner(getActivity());
        functionalAreaSpinner.setAdapter(functionalAreaAdapter);

        iqamaStatusAdapter = new IqamaSpinner(getActivity());
        iqamaStatusSpinner.setAdapter(iqamaStatusAdapter);

        // This runs before setupListeners, so selecting Navigator.countryId here reaches no item
        // listener. That order matters, because cityAdapter is only created further down in this
        // method.
        countrySpinner.selectById(Navigator.countryId);
            // The city spinner is enabled only when that country id matched an item, that is, when
            // the position is not -1.
            if (countrySpinner.getSelectedItemPosition() != -1) {
                citySpinner.setEnabled(true);
            } else {
                skipCountryReset = false;
            }

        cityAdapter         = new CityAdapter(getActivity());
        // The city adapter starts scoped to the same default country. populateFields later
        // rescopes it to the profile's country.
        cityAdapter.setCountryId(Navigator.countryId);

        citySpinner.setAdapter(cityAdapter);
    }

    @Override
    public void onSuccess(String json, String objectName, String value) {
        this.response = new Gson().fromJson(json, ProfileResponse.class);
        if (json != null) {
            if (response.getApiName().equals("updateProfile") && response.getCode().equals("11")) {
                EditIntroFragment.profileData.setFirstName(this.firstNameField.getText().toString());
                EditIntroFragment.profileData.setLastName(this.lastNameField.getText().toString());
                EditIntroFragment.profileData.setMobile(this.fullMobileNumber);

                if(!countryId.equals("") && countryId != null ){
                    EditIntroFragment.profileData.setCountry(countrySpinner.getSelectedName());
                    EditIntroFragment.profileData.setCountryId(countrySpinner.getSelectedId());

                }
                if(!cityId.equals("") && cityId != null ){
                    // Looks up the city by id and stores its Arabic name when the language is
                    // "ar", and its default name otherwise.
                    Cities database = cityAdapter.findCity(getActivity(),cityId);
                    if (Navigator.getLanguageCode().equals("ar")){
                        EditIntroFragment.profileData.setCity(database.getName_ar());
                    } else{
                        EditIntroFragment.profileData.setCity(database.getName());
                    }
                }
                EditIntroFragment.profileData.setProfessionalSummary(this.summaryField.getText().toString());
                EditIntroFragment.profileData.setIndustryId(industryId);
                EditIntroFragment.profileData.setGenderId(genderId);
                EditIntroFragment.profileData.setMaritalStatus(maritalStatusId);
                // dateOfBirthText holds the year-month-day string that sendProfileUpdate put in
                // the body, not the LONG display text.
                EditIntroFragment.profileData.setDateOfBirth(this.dateOfBirthText);
                EditIntroFragment.profileData.setCurrentSalary(currentSalaryId);
                EditIntroFragment.profileData.setExpectedSalary(expectedSalaryId);
                EditIntroFragment.profileData.setCareerLevelId(careerLevelId);
                EditIntroFragment.profileData.setNationalityId(nationalityId);
                EditIntroFragment.profileData.setDepartmentId(functionalAreaId);
                if (showIdFields) {
                    EditIntroFragment.profileData.setNic(cnic);
                    EditIntroFragment.profileData.setIqamaStatus(iqamaStatus);
                }
                showError(response.getMessage());
                if (profileActivity != null) {
                    profileActivity.onPersonalInfoUpdated(EditIntroFragment.profileData);
                    profileActivity.refreshSummary();
                }
                UserPreferences.getInstance(getActivity()).setFirstName(EditIntroFragment.profileData.getFirstName());
                UserPreferences.getInstance(getActivity()).setLastName(EditIntroFragment.profileData.getLastName());
                UserPreferences.getInstance(getActivity()).setCountry(EditIntroFragment.profileData.getCountry());
                UserPreferences.getInstance(getActivity()).setCity(EditIntroFragment.profileData.getCity());
                UserPreferences.getInstance(getActivity()).setJobCompany(EditIntroFragment.profileData.getJobCompany());
                UserPreferences.getInstance(getActivity()).setJobTitle(EditIntroFragment.profileData.getJobTitle());

                // The screen is left only after the preferences have been written.
                getActivity().onBackPressed();
            }
        }
    }

    @Override
    public void onError2(String      response, String      tag, String requestTag, String errMessage, int responseCode) {
        if (responseCode == 0 && !errMessage.equals("")) {
            showError(errMessage);
        } else if (responseCode == 1 && !errMessage.equals("")) {
                showError(errMessage);
        } else {
            showError(getResources().getString(R.string.server_unreachable));
        }
    }
    /**
     * Pairs the display text of a date with its milliseconds. It is attached as dobView's tag and
     * serves as the single source for the stored date.
     */
    private class DateSelection {
        String      displayDate;
        long        timeMillis;
    }
    /**
     * Set by the city listener and by validateAndSubmit, then read by sendProfileUpdate and
     * onSuccess.
     */
    String cityId = "";
    String dateOfBirthText = "";
     /**
      * Returns whole years between the stored birth time and now, counting every year as 365 days
      * and ignoring leap days. The difference is negative, is truncated toward zero, and then has
      * its sign flipped. For example, a birth 4,700 days ago gives 4700/365 = 12.87, truncated to
      * -12 and returned as 12. dobView must already have a tag, because toString is called on it
      * before any check.
      */
     public int getAge(){
        Calendar calendar = Calendar.getInstance();
        Date todaysDate = calendar.getTime();
        Log.e("Bismillah", "Current time => " + calendar.getTime());
         Date dateBirth = new Date();
        String dobTag = dobView.getTag().toString();
        if(dobTag != null && !dobTag.equals("")) {
            dateBirth.setTime(((DateSelection) dobView.getTag()).timeMillis);
        }else{
            dateBirth.setTime(todaysDate.getDate());
        }
        int diffInDays = (int)( (dateBirth.getTime() - todaysDate.getTime())
                / 1000L / 60L / 60L / 24L / 365L )*-1;
        return diffInDays;
    }
}
