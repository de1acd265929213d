/*
 * Drives a form for adding or editing one job-experience entry and sends it to the profile
 * experience REST resource. newInstance stores the entry, its index and an editing flag in static
 * fields that onCreateView, the menu, validation and saving all read later. onCreateView must bind
 * views before it sets up the spinners and listeners and before it fills the form. The Save menu
 * item runs validateForm and then saveExperience as a "PUT" request, and Delete asks for
 * confirmation and then sends a "DELETE" request. Both requests return through onSuccess, which
 * uses requestMethod to choose how to update the preferences and the ProfileActivity host before
 * it leaves the screen.
 */
package pk.meltatec.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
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
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import pk.meltatec.callbacks.Finishable;
import pk.meltatec.callbacks.MessageDisplay;
import pk.meltatec.models.seekerexp.SeekerExpResponse;
import pk.meltatec.models.skills.Experience;
import pk.meltatec.seeker.ApiRequestTask;
import pk.meltatec.seeker.HostActivity;
import pk.meltatec.seeker.Navigator;
import pk.meltatec.seeker.ProfileActivity;
import pk.meltatec.seeker.ResponseListener;
import pk.meltatec.seeker.UserPreferences;
import pk.meltatec.spinner.CityAdapter;
import pk.meltatec.spinner.CountryAdapter;
import pk.meltatec.spinner.SearchableAdapter;
import pk.meltatec.sync.database.Countries;
import pk.meltatec.utils.CancelDismissListener;
import pk.meltatec.widget.LazySpinner;

/* Add Experience Fragment */
public class ExperienceFormFragment extends Fragment implements DatePickerDialog.OnDateSetListener,
        Finishable, ResponseListener {

    private static final String TAG = ExperienceFormFragment.class.getSimpleName();
    SearchableAdapter<Countries> countryAdapter;
    // City spinner adapter
    CityAdapter cityAdapter;
    // Company view
    TextView companyView;
    static int experienceIndex;
    /**
     * Entry being edited, or null when adding; static, so the value set by newInstance is shared
     * by every instance, and onSuccess replaces it with the first job in a save response.
     */
    private static Experience experience;

    /**
     * True exactly when newInstance received a non-null experience; chooses the title, the "edit"
     * or "add" notification and whether expID goes into the save body.
     */
    private static boolean isEditing;
    /**
     * Lower bound for both date pickers, set in bindViews to January 1st fifty years before the
     * current year.
     */
    private Calendar minDate;

    private Calendar maxDate;


    private UserPreferences session;

    // Experience fields
    private EditText titleField;
    private EditText descriptionField;

    private TextView startDateView;
    private TextView endDateView;
    // views to hide or show possible values
    private RelativeLayout startYearContainer;
    private RelativeLayout endYearContainer;
    private SwitchCompat currentlyWorkSwitch;
    private LazySpinner countrySpinner;
    private LazySpinner citySpinner;

    // Progress view
    private View progressView;


    private boolean viewsReady;

    private boolean destroyed;
    // Main container
    private LinearLayout mainContainer;
    private SeekerExpResponse response;
    // Request Method
    private String requestMethod;
    private Calendar today;
    /**
     * Either "start" or "end", set just before a picker is shown, so that onDateSet knows which
     * view receives the chosen value.
     */
    private String pickerTarget;
    /**
     * Scratch calendar reused to turn stored millis into picker fields or formatted strings; each
     * use sets its time first.
     */
    private Calendar calendarTemp;
    /**
     * Country id selected when the spinners were first set up; the city adapter starts on this
     * country.
     */
    private String initialCountryId;
    private String countryId;
    private EditText hiddenEditText;
    private SnackBar snackBar;
    private AtomicBoolean saving = new AtomicBoolean();
    /**
     * companyName is what saveExperience sends as "company"; it is filled by populateForm or by
     * the company broadcast, not read back from companyView.
     */
    String cityId = "", companyName = "";
    private ProfileActivity profileActivity;
    /**
     * Formats stored dates for the request body with a zero-padded month, so month index 2 of year
     * Y becomes "Y-03".
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM");

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setHasOptionsMenu(true);
    }

    /**
     * Fields are only usable after bindViews, so it runs first. Tags are cleared so validation
     * sees no date until one is picked or loaded. Spinners get adapters before the listeners and
     * loadData select items in them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.add_experience_layout,
                container, false);

        Navigator.sendScreenView(getActivity(), "AddExperienceFragment");
        bindViews(rootView);
        applyGravity();
        // A null tag is how the pickers and validateForm detect "no date chosen yet".
        startDateView.setTag(null);
        endDateView.setTag(null);
        setupSpinners();
        setListeners();
        loadData();
        hideProgress();
        ((HostActivity) getActivity()).updateToolbar();
        return rootView;
    }

    /**
     * Fills every field from the static experience; the country is selected before the city, and
     * companyName is set so that an unchanged company is still sent on save.
     */
    public void populateForm() {
        titleField.setText(experience.getJobTitle());
        companyView.setText(experience.getJobCompany());
        countrySpinner.selectById(experience.getEmpCountryId());
        citySpinner.selectById(experience.getEmpCityId());

        DateValue start = new DateValue();
        start.text = Navigator.formatMonthYear(experience.getJobStart());
        start.millis = Navigator.parseDateToMillis(experience.getJobStart());

        DateValue end = new DateValue();
        // An end value of "present" (any case) has no millis; showEndDate then checks the switch
        // instead of storing a tag, and the tag stays null.
        if (experience.getJobEnd().equalsIgnoreCase("present")) {
            end.text = experience.getJobEnd();
        } else {
            end.text = Navigator.formatMonthYear(experience.getJobEnd());
            end.millis = Navigator.parseDateToMillis(experience.getJobEnd());
        }

        showStartDate(start);
        showEndDate(end);

        descriptionField.setText(experience.getJobDetail());
        companyView.setText("" + experience.getJobCompany());
        companyName = "" + experience.getJobCompany();
    }

    /**
     * Pairs the text shown in a date view with its millis; stored as the view's tag and read by
     * the pickers, validateForm and the save formatting.
     */
    private class DateValue {
        String text;
        long millis;
    }

    private void showStartDate(DateValue date) {
        startDateView.setText(date.text);
        startDateView.setTag(date);
    }

    /**
     * For "present" this hides the end-date row and checks the switch, which also fires the switch
     * listener; otherwise it stores the value as the tag and shows its text.
     */
    public void showEndDate(DateValue date) {
        if (date.text.equalsIgnoreCase("present")) {
            endYearContainer.setVisibility(View.GONE);
            currentlyWorkSwitch.setChecked(true);
        } else {
            endDateView.setTag(date);
            endDateView.setText(date.text);
        }
    }

    /**
     * When adding, the country spinner falls back to Navigator.countryId; when editing,
     * populateForm overrides what setupSpinners preselected.
     */
    private void loadData() {
        if (experience != null) {
            populateForm();
            hideProgress();
        } else {
            countrySpinner.selectById(Navigator.countryId);
        }
    }

    private void showSnackBar(String msg) {
        Navigator.hideKeyboard(getActivity());
        snackBar.applyStyle(R.style.SnackBarMultiLineWithoutAction);
        snackBar.text(msg);
        snackBar.show();
    }

    /**
     * Wires the company picker, both date pickers, the current-job switch, the keyboard-hiding
     * touch handlers and the spinner selection listeners.
     */
    private void setListeners() {
        companyView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Bundle bundle = new Bundle();
                bundle.putString("cityId", citySpinner.getSelectedId());
                bundle.putString("countryId", countrySpinner.getSelectedId());
                AddCompaniesFragment addCompaniesFragment = new AddCompaniesFragment();
                addCompaniesFragment.setArguments(bundle);
                // The company picker opens only when hasSelectedId() is false, the same result
                // validateForm requires for the city. It receives the city and country that the
                // pickers show.
                if (!citySpinner.hasSelectedId()) {
                    getFragmentManager().beginTransaction()
                            .add(R.id.fragment_place, addCompaniesFragment, "addJobExperienceCompanies")
                            .addToBackStack("addJobExperienceCompanies").commit();
                } else {
                    showSnackBar(getString(R.string.select_city_first));
                }

            }
        });

        startDateView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Launch Date Picker Dialog
                int year, month, day;
                // The picker opens on the stored date when one exists, otherwise on today.
                if (startDateView.getTag() != null) {
                    calendarTemp.setTimeInMillis(((DateValue) startDateView.getTag()).millis);
                    year = calendarTemp.get(Calendar.YEAR);
                    month = calendarTemp.get(Calendar.MONTH);
                    day = calendarTemp.get(Calendar.DAY_OF_MONTH);
                } else {
                    year = today.get(Calendar.YEAR);
                    month = today.get(Calendar.MONTH);
                    day = today.get(Calendar.DAY_OF_MONTH);
                }

                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        ExperienceFormFragment.this, year, month, day);
                // Set before show so that onDateSet routes the result to the start view.
                pickerTarget = "start";
                dpd.setAccentColor(Navigator.getThemeAttribute(getActivity(), R.attr.colorPrimary));
                dpd.setTitle(getString(R.string.start_date));
                // Both pickers share one range: from January 1st fifty years back to December 31st
                // of the current year.
                dpd.setMinDate(minDate);
                dpd.setMaxDate(maxDate);
                dpd.show(getFragmentManager(), "Datepickerdialog");

            }
        });

        endDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int year, month, day;
                if (endDateView.getTag() != null) {
                    calendarTemp.setTimeInMillis(((DateValue) endDateView.getTag()).millis);
                    year = calendarTemp.get(Calendar.YEAR);
                    month = calendarTemp.get(Calendar.MONTH);
                    day = calendarTemp.get(Calendar.DAY_OF_MONTH);
                } else {
                    year = today.get(Calendar.YEAR);
                    month = today.get(Calendar.MONTH);
                    day = today.get(Calendar.DAY_OF_MONTH);
                }

                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        ExperienceFormFragment.this, year, month, day);
                pickerTarget = "end";
                dpd.setAccentColor(Navigator.getThemeAttribute(getActivity(), R.attr.colorPrimary));
                dpd.setTitle(getString(R.string.end_date));
                dpd.setMinDate(minDate);
                dpd.setMaxDate(maxDate);
                dpd.show(getFragmentManager(), "Datepickerdialog");
            }
        });

        // Checked means a current job, so the end-date row is hidden and formatEndDate sends
        // "present" instead of reading the end tag.
        currentlyWorkSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    endYearContainer.setVisibility(View.GONE);
                } else {
                    endYearContainer.setVisibility(View.VISIBLE);
                }
            }
        });

        citySpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent e) {
                // hide keyboard
                if (e != null && e.getAction() == MotionEvent.ACTION_DOWN) {
                    // Moving focus to the hidden field before hiding the soft keyboard lets the
                    // keyboard close even while a text field had focus.
                    hiddenEditText.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(hiddenEditText.getWindowToken(), 0);
                }

                // Returning false leaves the touch unconsumed, so the spinner still opens
                // normally.
                return false;
            }
        });

        countrySpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent e) {
                // hide keyboard
                if (e != null && e.getAction() == MotionEvent.ACTION_DOWN) {
                    hiddenEditText.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(hiddenEditText.getWindowToken(), 0);
                }

                return false;
            }
        });

        endDateView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent e) {
                // hide keyboard
                if (e != null && e.getAction() == MotionEvent.ACTION_DOWN) {
                    hiddenEditText.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(hiddenEditText.getWindowToken(), 0);
                }

                return false;
            }
        });
        startDateView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent e) {
                // hide keyboard
                if (e != null && e.getAction() == MotionEvent.ACTION_DOWN) {
                    hiddenEditText.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(hiddenEditText.getWindowToken(), 0);
                }

                return false;
            }
        });

        citySpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(Spinner parent, View view, int position, long id) {
                // Keeps cityId in step with the city spinner; saveExperience itself reads the
                // spinner directly.
                cityId = citySpinner.getSelectedId();
            }
        });

        countrySpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(Spinner parent, View view, int position, long id) {
                // A country change retargets the city adapter at the new country and refreshes its
                // list, then calls selectById with "-100" on the city spinner.
                countryId = countrySpinner.getSelectedId();
                if (cityAdapter == null) {
                    refreshCities();
                }
                cityAdapter.setCountryId(countryId);
                cityAdapter.notifyDataSetChanged();
                citySpinner.selectById("-100");
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Read by onSuccess and onError2 so that a request finishing after destruction does not
        // touch views or the activity.
        destroyed = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Hides every item the menu already holds, then shows Delete only when an entry is being
     * edited and Save in all cases.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(false);
        }

        if (experience != null) {
            menu.findItem(R.id.menu_delete).setVisible(true);
        }
        menu.findItem(R.id.menu_save).setVisible(true);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Save is always reported as handled, even when validation fails and a snack bar is shown
     * instead.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        int id = item.getItemId();

        if (id == R.id.menu_save) {
            if (validateForm()) {
                saveExperience();
            }
            handled = true;
        } else if (id == R.id.menu_delete) {
            confirmDelete();
            handled = super.onOptionsItemSelected(item);
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }



    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so company picks are only received while the
        // fragment is started.
        getActivity().registerReceiver(companyReceiver, new IntentFilter("updateCompanyExperience"));
    }
    //--BroadcastReceiver
    private final BroadcastReceiver companyReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, final Intent intent) {
            try {
                // Only a non-empty company name updates the view and companyName; an empty or
                // missing extra leaves both unchanged.
                String companyItem = intent.getStringExtra("company");
                String companyIemId = intent.getStringExtra("companyId");
                if (companyItem == null)
                    companyItem = "";
                if (!(companyItem.equals("") || companyItem == null)) {
                    companyView.setText(companyItem);
                    companyName = companyItem;

                }
            } catch (Exception ignored) {
            }
        }
    };

    @Override
    public void onStop() {
        super.onStop();
        // Must mirror onStart; unregistering a receiver that was never registered throws
        // IllegalArgumentException.
        getActivity().unregisterReceiver(companyReceiver);
    }


    /**
     * Asks for confirmation; the Yes button starts deleteExperience and No just closes.
     */
    private void confirmDelete() {
        final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        final android.support.v7.app.AlertDialog alertDialog = builder.create();
        builder.setTitle(getResources().getString(R.string.delete_experience));
        builder.setMessage(getResources().getString(R.string.delete_experience_msg));
        builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteExperience();
                        alertDialog.dismiss();
                    }
                }
        );
        builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * Sends the delete only when the network is available, showing a non-cancelable wait dialog
     * that is handed to the request task; without a network a snack bar reports it.
     */
    private void deleteExperience() {
        boolean isOnline = Navigator.isNetworkAvailable(getActivity());
        ApiRequestTask request;
        Dialog progress;
        ArrayList<NameValuePair> params;
        String method;
        if (isOnline) {
            progress = Navigator.showWaitDialog(
                    getActivity(), "");
            progress.setCancelable(false);
            requestMethod = "";
            params = new ArrayList<>();
            JSONObject body = new JSONObject();
            // For delete, the credentials, language, user and expID travel as name-value params
            // and the JSON body stays empty.
            params.add(new BasicNameValuePair("appKey", Navigator.appKey));
            params.add(new BasicNameValuePair("appId", Navigator.appId));
            params.add(new BasicNameValuePair("lang", Navigator.getLanguageCode()));
            params.add(new BasicNameValuePair("user_id", session.getUserId()));
            params.add(new BasicNameValuePair("expID", experience.getExpId()));
            method = getResources().getString(R.string.rest_profile_experience);
            // Must be set before the request runs, because onSuccess compares requestMethod with
            // "DELETE" to choose the delete branch.
            requestMethod = "DELETE";
            try {
                Navigator.HttpRequestData requestData = new Navigator.HttpRequestData();
                // The HTTP verb goes into endpoint and the resource path into method, and these
                // same field names are used in saveExperience.
                requestData.endpoint = requestMethod;
                requestData.method = method;
                requestData.params = params;
                requestData.body = body;
                Navigator.currentRequestUrl = method;
                request = new ApiRequestTask();
                request.setDialog(progress);
                request.setListener(this);
                request.requestName = method;
                Navigator.executeRequestTask(request, requestData);
            } catch (Exception e) {
                showSnackBar(getResources().getString(R.string.server_unreachable));
            }
        } else {
            String msg = getResources().getString(R.string.network_not_available);
            showSnackBar(msg);
        }
    }


    /**
     * Checks the fields in order: title, country, city, company, start date, end date and
     * description. The first check that fails shows its own snack bar and the method returns
     * false, so only one message appears at a time. True is returned only when every check passes.
     */
    private boolean validateForm() {
        if (titleField.length() > 0) {
            if (!countrySpinner.hasSelectedId()) {
                if (!citySpinner.hasSelectedId()) {
                    if (companyView.length() > 0) {
                        if (startDateView.getTag() != null) {
                            // The start must be earlier than the current moment; a picked month is
                            // accepted only if the millis that parseDateToMillis returns for it
                            // are before now.
                            if (((DateValue) startDateView.getTag()).millis < System.currentTimeMillis()) {
                                // When the switch is checked, the end date is neither required nor
                                // compared with now.
                                if (currentlyWorkSwitch.isChecked() || endDateView.getTag() != null) {
                                    if (currentlyWorkSwitch.isChecked() || ((DateValue) endDateView.getTag()).millis < System.currentTimeMillis()) {
                                        if (descriptionField.getText().toString().trim().length() > 0) {
                                        return true;
                                    } else {
                                        showSnackBar(getResources().getString(R.string.please_select_description_experience));
                                    }
                                    } else {
                                        showSnackBar(getResources().getString(R.string.please_select_valid_end_year_experience));
                                    }
                                } else {
                                    showSnackBar(getResources().getString(R.string.please_select_end_year_experience));
                                }
                            } else {
                                showSnackBar(getResources().getString(R.string.please_select_valid_start_year_experience));
                            }
                        } else {
                            showSnackBar(getResources().getString(R.string.please_select_start_year_experience));
                        }
                    } else {
                        showSnackBar(getResources().getString(R.string.please_enter_company_name));
                    }
                } else {
                    showSnackBar(getResources().getString(R.string.please_select_city_eexperience));
                }
            } else {
                showSnackBar(getResources().getString(R.string.please_select_country_experience));
            }
        } else {
            showSnackBar(getResources().getString(R.string.please_enter_experience_title));
        }
        return false;
    }


    /**
     * Builds the JSON body from the form and sends it as "PUT" to the experience resource behind a
     * non-cancelable wait dialog. It relies on validateForm having passed, because the start tag,
     * and the end tag unless the switch is checked, are cast and read without null checks.
     */
    private void saveExperience() {

        boolean isOnline = Navigator.isNetworkAvailable(getActivity());
        if (isOnline) {
            // Progress bar and params setup

            Dialog progress = Navigator.showWaitDialog(
                    getActivity(), "");
            progress.setCancelable(false);

            String method;
            ApiRequestTask request;


            requestMethod = "";
            // For save, every value goes in the JSON body and the params list is sent empty.
            ArrayList<NameValuePair> params = new ArrayList<>();
            JSONObject body = new JSONObject();

            try {
                body.put("appKey", Navigator.appKey);
                body.put("appId", Navigator.appId);
                body.put("lang", Navigator.getLanguageCode());
                body.put("user_id", session.getUserId());
                body.put("jobTitle", titleField.getText());
                body.put("company", companyName);
                body.put("jobDetail", descriptionField.getText().toString().trim());
                body.put("city", citySpinner.getSelectedId());
                body.put("country", countrySpinner.getSelectedId());
                // Start millis become "yyyy-MM" through calendarTemp, and the result goes through
                // Navigator.toWesternDigits when the language code is "ar".
                calendarTemp.setTimeInMillis(((DateValue) startDateView.getTag()).millis);
                if (Navigator.getLanguageCode().equals("ar"))
                    body.put("jobStart", Navigator.toWesternDigits(dateFormat.format(calendarTemp.getTime())));
                else
                    body.put("jobStart", dateFormat.format(calendarTemp.getTime()));

                // formatEndDate gives either "present" or a "yyyy-MM" string, with the same "ar"
                // handling as the start date.
                if (Navigator.getLanguageCode().equals("ar"))
                    body.put("jobEnd", Navigator.toWesternDigits(formatEndDate()));
                else
                    body.put("jobEnd", formatEndDate());

                // Only an edit sends expID, tying the request to the existing entry.
                if (isEditing) {
                    body.put("expID", experience.getExpId());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            method = getResources().getString(R.string.rest_profile_experience);
            // onSuccess compares requestMethod with "PUT" to run the save branch.
            requestMethod = "PUT";
            try {
                Navigator.HttpRequestData requestData = new Navigator.HttpRequestData();
                requestData.endpoint = requestMethod;
                requestData.method = method;
                requestData.params = params;
                requestData.body = body;
                Navigator.currentRequestUrl = method;

                request = new ApiRequestTask();
                request.setDialogListener(new CancelDismissListener() {
                    @Override
                    public void onDialogClosed(DialogInterface dialog, int event) {
                        // When the dialog listener reports event code 2, the activity's back
                        // action runs, but only if the fragment is still attached.
                        if (event == 2) {
                            if (getActivity() != null)
                                getActivity().onBackPressed();
                        }
                    }
                });
                request.setDialog(progress);
                request.setListener(this);
                request.requestName = method;
                Navigator.executeRequestTask(request, requestData);
            } catch (Exception e) {
                showSnackBar(getResources().getString(R.string.server_unreachable));
            }
        } else {
            String msg = getResources().getString(R.string.network_not_available);
            // Notify User
            showSnackBar(msg);
        }
    }

    /* End saving methods region */

    public static ExperienceFormFragment newInstance(Experience experience_arg, int i) {
        // Set static members
        experience = experience_arg;
        // Writes the static state that every later instance reads; an experience_arg of null puts
        // the form in add mode.
        experienceIndex = i;
        if (experience_arg != null)
            isEditing = true;
        else
            isEditing = false;
        return new ExperienceFormFragment();
    }

    /**
     * Returns "present" when the switch is checked; otherwise the end tag must be set, and its
     * millis are formatted as "yyyy-MM".
     */
    private String formatEndDate() {
        String end;
        if (currentlyWorkSwitch.isChecked()) {
            end = "present";
        } else {
            calendarTemp.setTimeInMillis(((DateValue) endDateView.getTag()).millis);
            end = dateFormat.format(calendarTemp.getTime());
        }
        return end;
    }

    /**
     * Sets up the calendars and date bounds, takes the snack bar from the host (which must
     * implement MessageDisplay), sets the title through onFinish, then finds every view.
     */
    private void bindViews(View v) {
        viewsReady = true;
        today = Calendar.getInstance();
        calendarTemp = Calendar.getInstance();

        minDate = Calendar.getInstance();
        // Goes back fifty years and then moves to January 1st, so if the current year is N the
        // lower bound is January 1st of N-50.
        minDate.add(Calendar.YEAR, -50);
        minDate.set(Calendar.MONTH, 0);
        minDate.set(Calendar.DAY_OF_MONTH, 1);

        maxDate = Calendar.getInstance();
        // Month 11 with day 31 is December 31st of the current year, so any month of this year can
        // be picked.
        maxDate.set(Calendar.MONTH, 11);
        maxDate.set(Calendar.DAY_OF_MONTH, 31);

        snackBar = ((MessageDisplay) getActivity()).getSnackBar();
        // onFinish is called here only to set the activity title for add or edit mode.
        onFinish();
        titleField = (EditText) v.findViewById(R.id.et_title);
        descriptionField = (EditText) v.findViewById(R.id.et_description);
        currentlyWorkSwitch = (SwitchCompat) v.findViewById(R.id.sh_currently_work_here);
        companyView = (TextView) v.findViewById(R.id.tv_companies);
        mainContainer = (LinearLayout) v.findViewById(R.id.main_container);
        hiddenEditText = (EditText) v.findViewById(R.id.et_hiddenEditText);
        countrySpinner = (LazySpinner) v.findViewById(R.id.sp_country);
        citySpinner = (LazySpinner) v.findViewById(R.id.sp_city);
        session = UserPreferences.getInstance(getActivity());
        startDateView = (TextView) v.findViewById(R.id.tv_start_date);
        endDateView = (TextView) v.findViewById(R.id.tv_end_date);
        startYearContainer = (RelativeLayout) v.findViewById(R.id.sp_start_year_container);
        endYearContainer = (RelativeLayout) v.findViewById(R.id.sp_end_year_container);
        // Progress view
        progressView = v.findViewById(R.id.progressview);
    }

    /**
     * Under a right-to-left locale the text fields and date views are aligned right.
     */
    private void applyGravity() {
        // Gravity
        if (Navigator.isCurrentLocaleRtl()) {
            titleField.setGravity(Gravity.RIGHT);
            companyView.setGravity(Gravity.RIGHT);
            descriptionField.setGravity(Gravity.RIGHT);
            startDateView.setGravity(Gravity.RIGHT);
            endDateView.setGravity(Gravity.RIGHT);
        }
    }


    /**
     * Ensures Navigator has an app context before creating the adapters, preselects the country
     * from the entry or Navigator.countryId, and points the city adapter at that starting country.
     */
    private void setupSpinners() {
        if (Navigator.getAppContext(null) == null && getActivity() != null) {
            Navigator.setAppContext(getActivity());
        }
        countryAdapter = new pk.meltatec.spinner.CountryAdapter(getActivity());
        countrySpinner.setAdapter(countryAdapter);
        if (experience != null) {
            countrySpinner.selectById(experience.getEmpCountryId());
        } else {
            countrySpinner.selectById(Navigator.countryId);
        }
        // Captured after the preselection, so it holds the id the spinner shows at setup.
        initialCountryId = countrySpinner.getSelectedId();

        cityAdapter = new CityAdapter(getActivity());
        cityAdapter.setCountryId(initialCountryId);
        citySpinner.setAdapter(cityAdapter);

        // Runs once: it removes itself on the first layout change and only sets its own flag.
        countrySpinner.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            boolean firstLayout;

            @Override
            public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                countrySpinner.removeOnLayoutChangeListener(this);
                if (!firstLayout) {
                    firstLayout = true;
                }
            }
        });
    }

    /**
     * When the == comparison finds initialCountryId and the selected id differ, the city adapter
     * is pointed at initialCountryId and reloaded from Navigator.getCitiesByCountry.
     */
    private void refreshCities() {
        if (!(initialCountryId == countrySpinner.getSelectedId())) {
            cityAdapter.setCountryId(initialCountryId);
            cityAdapter.setCities(Navigator.getCitiesByCountry(getActivity(), initialCountryId));
        }
    }

    /***
     * Override methods section
     */


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a ProfileActivity, because onSuccess reports saved and deleted entries
        // to it; any other activity makes this cast throw ClassCastException.
        profileActivity = (ProfileActivity) activity;
    }

    /**
     * Posts to the UI thread so request callbacks can call it; it hides the progress view and
     * shows the form, and it needs an attached activity.
     */
    public void hideProgress() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressView.setVisibility(View.GONE);
                mainContainer.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Ignored after onDestroy. The endpoint must match the experience resource, and requestMethod
     * then picks the save or the delete branch. Each branch updates the stored last job title and
     * company, notifies ProfileActivity with experienceIndex, shows the server message and goes
     * back.
     */
    @Override
    public void onSuccess(String result, String endpoint, String method) {
        if (!destroyed) {
            Gson gson = new Gson();
            hideProgress();
            response = new SeekerExpResponse();
            if (endpoint.equalsIgnoreCase(getResources().getString(R.string.rest_profile_experience)) && requestMethod.equalsIgnoreCase("PUT")) {
                response = gson.fromJson(result, SeekerExpResponse.class);
                UserPreferences.getInstance(getActivity()).setCanApply(response.getCanApply());
                // The first job in the response replaces the static experience, and that
                // replacement is what ProfileActivity receives as the added or edited entry.
                experience = response.getJobs().get(0);
                UserPreferences.getInstance(getActivity()).setJobTitle(response.getSeekerExpLast().getJobTitle());
                UserPreferences.getInstance(getActivity()).setJobCompany(response.getSeekerExpLast().getJobCompany());
                if (isEditing)
                    profileActivity.onExperienceChanged(experience, experienceIndex, "edit");
                else
                    profileActivity.onExperienceChanged(experience, experienceIndex, "add");
                showSnackBar(response.getMessage());
                getActivity().onBackPressed();

            } else if (endpoint.equalsIgnoreCase(getResources().getString(R.string.rest_profile_experience)) && requestMethod.equalsIgnoreCase("DELETE")) {
                response = gson.fromJson(result, SeekerExpResponse.class);
                UserPreferences.getInstance(getActivity()).setJobTitle(response.getSeekerExpLast().getJobTitle());
                UserPreferences.getInstance(getActivity()).setJobCompany(response.getSeekerExpLast().getJobCompany());
                // The delete notification passes the static experience that newInstance set,
                // because the delete response does not replace it.
                profileActivity.onExperienceChanged(experience, experienceIndex, "delete");
                showSnackBar(response.getMessage());
                getActivity().onBackPressed();
            }
        }

    }

    /**
     * Unless the fragment is destroyed, the server's errorMessage is shown as a snack bar.
     */
    @Override
    public void onError2(String errorResponse, String endPoint, String statusCode, String errorMessage, int errorCode) {
        if (!destroyed) {
            showSnackBar(errorMessage);
        }
    }

    /**
     * Turns the picked date into a DateValue and hands it to the start or end view according to
     * pickerTarget.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // The day is dropped and the month is made one-based with no padding, so year Y with
        // monthOfYear 2 becomes "Y-3" before formatting and parsing.
        String date = year + "-" + (monthOfYear + 1);
        DateValue dateValue = new DateValue();
        dateValue.text = Navigator.formatMonthYear(date);
        dateValue.millis = Navigator.parseDateToMillis(date);
        Log.i(TAG, dateValue.text);
        if (pickerTarget.equalsIgnoreCase("start")) {
            showStartDate(dateValue);
        } else {
            showEndDate(dateValue);
        }
    }

    /**
     * Sets the activity title to edit or add according to isEditing, and does nothing while
     * detached.
     */
    @Override
    public void onFinish() {
        // Set title
        if (getActivity() != null) {
            if (isEditing) {
                getActivity().setTitle(getString(R.string.edit_experience));
            } else {
                getActivity().setTitle(getString(R.string.add_experience));
            }
        }
    }
}
