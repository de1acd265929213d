/*
 * Drives a form for adding, editing or deleting one education entry in a user profile, sending the
 * result to the server and reporting it back to the host activity. newInstance stores the record
 * to edit in static fields, and onCreateView then binds views, builds spinner adapters, wires
 * listeners and loads the institute list for the chosen country. The institute response through
 * onSuccess unlocks the Save and Delete menu items and, when editing, fills the fields. Save
 * validates the fields in a fixed order before a PUT, Delete asks first and then sends a DELETE,
 * and requestMethod tells onSuccess which reply has arrived.
 */
package pk.meltatec.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AlertDialog.Builder;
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
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import pk.meltatec.spinner.CityAdapter;
import pk.meltatec.spinner.CountryAdapter;
import pk.meltatec.spinner.SearchableAdapter;
import pk.meltatec.spinner2.CustomDegreeLevelSpinner;
import pk.meltatec.spinner2.DegreeLevelSpinner;
import pk.meltatec.spinner2.DegreeTypeSpinner;
import pk.meltatec.spinner2.GpaTypeSpinner;
import pk.meltatec.spinner2.ResultTypeSpinner;
import pk.meltatec.callbacks.MessageDisplay;
import pk.meltatec.models.jobs.JobListResponse;
import pk.meltatec.models.school.School;
import pk.meltatec.models.school.SchoolList;
import pk.meltatec.models.skills.Education;
import pk.meltatec.seeker.ApiRequestTask;
import pk.meltatec.seeker.HostActivity;
import pk.meltatec.seeker.Navigator;
import pk.meltatec.seeker.Navigator.HttpRequestData;
import pk.meltatec.seeker.ProfileActivity;
import pk.meltatec.seeker.ResponseListener;
import pk.meltatec.seeker.UserPreferences;
import pk.meltatec.sync.database.Cities;
import pk.meltatec.sync.database.Countries;
import pk.meltatec.sync.database.DataDictionary;
import pk.meltatec.widget.LazySpinner;

/**
 * Acts as the date-picker callback for both date fields and as the listener for every
 * ApiRequestTask it starts, so onSuccess and onError2 receive all three request kinds.
 */
public class EducationFormFragment extends Fragment implements DatePickerDialog.OnDateSetListener,
		ResponseListener {
	private static final String TAG = EducationFormFragment.class
			.getSimpleName();

	/**
	 * Set by newInstance and shared by every instance of this class, so the record being edited is
	 * the one from the most recent newInstance call. A successful save also replaces it with the
	 * server's copy.
	 */
	private static Education editedEducation;
	/**
	 * Index of the edited entry in the host's list, passed back unchanged to onEducationChanged.
	 */
	private static int position;
	/**
	 * True when newInstance got a non-null record. It picks the screen title and decides whether
	 * the save body carries edu_id and whether the host hears "edit" or "add".
	 */
	private static boolean isEdit;
	private View progressView;
	private LinearLayout mainContainer;
	private LazySpinner<DataDictionary> degreeLevelSpinner;
	private LazySpinner<Cities> citySpinner;
	private LazySpinner<DataDictionary> resultTypeSpinner, resultOutOfSpinner;

	private LazySpinner<Countries> countrySpinner;

	private Spinner institutionSpinner;
	private EditText institutionText;
	private TextView startYear;
	private TextView endYear;
	private EditText degreeTitle;

	private LazySpinner<DataDictionary> degreeTypeSpinner;
	private UserPreferences userData;
	private EditText majorSubject;
	private EditText resultValue;
	/**
	 * Holds the HTTP verb of the last save or delete request. onSuccess compares it with PUT or
	 * DELETE to tell the two profile-education replies apart, because both share one requestName.
	 */
	private String requestMethod;
	/**
	 * Parsed reply of the last save or delete.
	 */
	private JobListResponse educationResponse;

    private SearchableAdapter<Countries> countryAdapter;
    private CityAdapter cityAdapter;
    private SearchableAdapter<DataDictionary> resultTypeAdapter;
    private SearchableAdapter<DataDictionary> resultOutOfAdapter;
    private DegreeTypeSpinner degreeTypeAdapter;
    private RelativeLayout startYearContainer;
    private RelativeLayout endYearContainer;

    private TextView separatorView;
    private SnackBar snackBar;

    private InputMethodManager inputMethodManager;
    /**
     * Set at the end of populateFields so that later institute loads do not overwrite what the
     * user has changed.
     */
    private boolean isInitialized;
    
    /**
     * Only the institute request is kept here, so onDetach can stop it. Save and delete tasks are
     * not stored.
     */
    private ApiRequestTask apiTask;
    
    private boolean countryChanged;
    /**
     * Set in onDestroy. The network callbacks check it and drop replies that arrive after the
     * fragment is gone.
     */
    private boolean isDestroyed;
    
    /**
     * Dates read from the edited record in populateFields. Dates the user picks live only in the
     * tags of startYear and endYear.
     */
    private DateValue startDate;
    private DateValue endDate;

	/**
	 * Formats a month as four-digit year, dash, two-digit month for eduStart and eduEnd. For
	 * Arabic the result is also passed through toWesternDigits.
	 */
	private DateFormat monthFormat = new SimpleDateFormat("yyyy-MM");

    private Spinner.OnItemSelectedListener degreeListener;
	private Spinner.OnItemSelectedListener resultListener;
    /**
     * Initial date of a picker when its field has no date yet.
     */
    private Calendar today;
    /**
     * Upper bound for the end-date picker: the last day of December five years after the current
     * year, so a year Y allows end dates up to December of Y+5.
     */
    private Calendar maxDate;
    /**
     * One scratch calendar reused by both picker listeners and by saveEducation to turn stored
     * millis back into fields or formatted text.
     */
    private Calendar selectedDate;

    /**
     * Created once in setupInstituteAdapter over Navigator.institutionNames. Later reloads only
     * notify it, so the spinner shows whatever that shared list holds.
     */
    ArrayAdapter<String> institutesAdapter;

    private java.util.concurrent.atomic.AtomicBoolean cityPending = new AtomicBoolean();

	/**
	 * Replaced in setupAdapters before any listener reads it. updateCities compares it with the
	 * country selection to detect a change.
	 */
	private String lastCountryId = "-100";
    /**
     * Becomes true once an institute list is in place. onCreateOptionsMenu shows Save and Delete
     * only after that.
     */
    private boolean institutesLoaded;

    /**
     * Off-screen field that takes focus when a spinner or date field is touched, so the soft
     * keyboard can be closed against its window token.
     */
    private EditText hiddenEditText;

    /**
     * Either "start" or "end". It is set just before a picker opens so onDateSet knows which field
     * receives the date.
     */
    private String dateType;

	/**
	 * Keeps the arguments in static fields rather than in a Bundle, then returns a fresh fragment.
	 * A null record means adding a new entry.
	 */
	public static EducationFormFragment newInstance(Education educationList,
			int pos) {
		editedEducation = educationList;
		position = pos;
		if (educationList != null)
			isEdit = true;
		else
			isEdit = false;

		return new EducationFormFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Needed for onCreateOptionsMenu to run, so the Save and Delete items can be shown.
		setHasOptionsMenu(true);

	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.add_education_layout, container, false);
        Navigator.sendScreenView(getActivity(), "AddEducationFragment");

        // Order matters here: setupAdapters uses views found by bindViews, and setupListeners
        // relies on the adapters and the degree-type adapter already existing.
        bindViews(view);
        setupSeparator();
        setupAdapters();
        setupListeners();

        // No tag means no date chosen. The validators and the picker listeners treat a null tag as
        // empty.
        startYear.setTag(null);
        endYear.setTag(null);

        // New entry: load institutes for the default country and point the country and city
        // spinners at it. The form is filled in later when the institute reply arrives.
        if (editedEducation == null) {
			fetchInstitutes(Navigator.countryId);
			lastCountryId = Navigator.countryId;
			countrySpinner.selectById(lastCountryId);
			cityAdapter.setCountryId(lastCountryId);
		} else {
			// An edited record without a country gets no server call. The institute list is
			// reduced to the single "other" entry, or that entry is reused if it is already there,
			// and the fields are filled right away.
			if (editedEducation.getEduCountryId().equals("")) {
				countrySpinner.selectById("");
				// "-101" is the id of the "other" institute entry
				if (Navigator.institutionIds.indexOf("-101") < 0) {
					Navigator.institutionIds.clear();
					Navigator.institutionNames.clear();
					Navigator.institutionIds.add("-101");
					Navigator.institutionNames.add(Navigator
							.getAppContext(null)
							.getString(R.string.other));
				} else {
					institutionSpinner.setSelection(Navigator.institutionIds
							.indexOf("-101"));
				}
				setupInstituteAdapter();
				institutesLoaded = true;
				// Rebuilds the menu now that institutesLoaded is true, so Save and Delete appear.
				getActivity().invalidateOptionsMenu();

				if (editedEducation != null && !isInitialized) {
					populateFields();
					showContent();
				}
			} else {
				// Edited record with a country: populateFields runs from onSuccess once that
				// country's institutes have loaded, because the institute spinner needs the list
				// first.
				fetchInstitutes(editedEducation.getEduCountryId());
			}
		}
	
		((HostActivity)getActivity()).updateToolbar();
		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();
        // Stops an institute request still in flight. Its reply would otherwise touch views of a
        // detached fragment.
        if (apiTask != null)
            apiTask.stopExecution();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isDestroyed = true;
    }

    /**
     * Can be called from a network callback, so the visibility switch is posted to the UI thread.
     * It hides the progress view and shows the form.
     */
    public void showContent() {
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                progressView.setVisibility(View.GONE);
                mainContainer.setVisibility(View.VISIBLE);
            }
        });
    }


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		// Starts by hiding every item, including ones other fragments added, then shows only the
		// items this form can use once institutes are loaded.
		for (int i = 0; i < menu.size(); i++) {
			menu.getItem(i).setVisible(false);
		}
		if (institutesLoaded) {

			if (editedEducation != null) {
				menu.findItem(R.id.menu_delete).setVisible(true);
			}
			menu.findItem(R.id.menu_save).setVisible(true);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		// A failed validation has already shown its message, so returning true just consumes the
		// click without sending anything.
		if (id == R.id.menu_save) {
			Navigator.hideKeyboard(getActivity());
			if (!validateForm()) {
				return true;
			}
			saveEducation();
		} else if (id == R.id.menu_delete) {

			showDeleteDialog();

		}

		return super.onOptionsItemSelected(item);

	}

	
	/**
	 * Confirms before deleting. Yes starts deleteEducation and No only closes the dialog.
	 */
	private void showDeleteDialog() {
		Builder builder = new Builder(getActivity());
		final AlertDialog alertDialog = builder.create();
		builder.setTitle(getResources()
				.getString(R.string.delete_education));
		builder.setMessage(getResources()
							.getString(R.string.delete_education_msg));

		builder.setPositiveButton(
				getResources().getString(R.string.yes),
				new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						deleteEducation();

						alertDialog.dismiss();
					}
				});

		builder.setNegativeButton(
				getResources().getString(
						R.string.no),
				new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						alertDialog.dismiss();
					}
				});

		builder.show();
	}

	
	/**
	 * Percentage and Grade take their value from the out-of spinner's selected id. Any other type,
	 * GPA included, uses the typed number. For example, GPA with "3.5" typed gives "3.5".
	 */
	public String getResultValue() {
		String resultType = resultTypeSpinner.getSelectedId();
		if (resultType.equals("Percentage") || resultType.equals("Grade"))
			return resultOutOfSpinner.getSelectedId();
		else
			return resultValue.getText().toString();
	}
	
	/**
	 * Builds the JSON body for a PUT to the education resource. A blocking wait dialog is handed
	 * to the task, and the reply comes back through onSuccess or onError2.
	 */
	private void saveEducation() {
		if (Navigator.isNetworkAvailable(getActivity())) {
			final Dialog dialog = Navigator.showWaitDialog(getActivity(),"");
			dialog.setCancelable(false);
			requestMethod = "";
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			JSONObject body = new JSONObject();
			try {
				// A JSONException in any put is only printed, so the request still goes out with
				// whatever keys were added before it.
				body.put("appKey", Navigator.appKey);
                body.put("appId", Navigator.appId);
				body.put("lang", Navigator.getLanguageCode());
				body.put("user_id", userData.getUserId());
				body.put("eduLevel", degreeLevelSpinner.getSelectedId());
				// eduType is sent only while the degree-type spinner is shown, which
				// degreeListener decides from the degree level.
				if(degreeTypeSpinner.getVisibility() == View.VISIBLE)
					body.put("eduType", degreeTypeSpinner.getSelectedId() );
				body.put("eduTitle", degreeTitle.getText());
				// The selected position indexes the shared Navigator.institutionIds list, which
				// backs the institute adapter. The "other" entry sends the typed name instead of
				// an id.
				String insId = Navigator.institutionIds.get(institutionSpinner
						.getSelectedItemPosition());
				if (insId.equals("-101"))
					body.put("eduUniversity",institutionText.getText().toString().trim());
				else
					body.put("eduUniversity", insId);
				body.put("eduMajors", majorSubject.getText());
				// eduYear is the second space-separated token of the end date's display text, the
				// same token setEndDate shows in the field. validateForm has already made sure an
				// end-date tag is set.
				body.put("eduYear", ((DateValue) endYear.getTag()).text.split(" ")[1]);
				body.put("eduGradeType", resultTypeSpinner.getSelectedId());
				body.put("eduGradeVal", getResultValue());
				body.put("city", citySpinner.getSelectedId());
				body.put("country", countrySpinner.getSelectedId());
				
				// Both branches format the end month the same way. Arabic adds a digit conversion
				// so the server gets Western digits.
				if (Navigator.getLanguageCode().equals("ar"))
				{
					selectedDate.setTimeInMillis(((DateValue) endYear.getTag()).millis);
					body.put("eduEnd", Navigator.toWesternDigits(monthFormat.format(selectedDate.getTime())));
				}
				else
				{
					selectedDate.setTimeInMillis(((DateValue) endYear.getTag()).millis);
					body.put("eduEnd", monthFormat.format(selectedDate.getTime()));
				}
				
				// eduStart goes only once a start date is chosen, in the same form as eduEnd.
				if (startYear.getTag() != null && ((DateValue) startYear.getTag()).millis > 0) {
					selectedDate.setTimeInMillis(((DateValue) startYear.getTag()).millis);
					String start = monthFormat.format(selectedDate.getTime());
					body.put("eduStart", Navigator.getLanguageCode().equals("ar") ? Navigator.toWesternDigits(start) : start);
				}

				// eduGradeOutOf is sent only for GPA. For Percentage and Grade the out-of
				// selection already travels as eduGradeVal through getResultValue.
				if(resultTypeAdapter.getItem(resultTypeSpinner.getSelectedItemPosition()).get_id().equals("GPA"))
					body.put("eduGradeOutOf", resultOutOfSpinner.getSelectedId());

                if (isEdit)
					body.put("edu_id", editedEducation.getEduId());

			} catch (JSONException e) {

				e.printStackTrace();
			}

			String method = getResources().getString(
					R.string.rest_profile_education);

			// requestMethod must be set before the task starts, because onSuccess reads it to
			// handle the reply as a save.
			requestMethod = HttpPut.METHOD_NAME;
			try {
                HttpRequestData requestParams = new HttpRequestData();
                // In HttpRequestData, endpoint carries the HTTP verb and method carries the
                // resource path string.
                requestParams.endpoint = requestMethod;
                requestParams.method = method;
                requestParams.params = params;
                requestParams.body = body;
				Navigator.currentRequestUrl = method;
				
				ApiRequestTask at = new ApiRequestTask();
				at.setDialog(dialog);
				at.setListener(this);
				at.requestName = method;
                Navigator.executeRequestTask(at, requestParams);
			} catch (Exception e) {
				showMessage(getResources().getString(
						R.string.server_unreachable));

			}
		} else {
			showMessage(getResources().getString(
					R.string.network_not_available));

		}

	}
	/**
	 * Sends a DELETE for the edited record with all values as query parameters and an empty body.
	 * It is reached only from the delete dialog, which is offered only while editedEducation is
	 * set.
	 */
	private void deleteEducation() {
		if (Navigator.isNetworkAvailable(getActivity())) {
			final Dialog dialog = Navigator.showWaitDialog(getActivity(), "");
            dialog.setCancelable(false);
			requestMethod = "";
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			JSONObject body = new JSONObject();

			params.add(new BasicNameValuePair("appKey", Navigator.appKey));
            params.add(new BasicNameValuePair("appId", Navigator.appId));
			params.add(new BasicNameValuePair("lang", Navigator
					.getLanguageCode()));
			params.add(new BasicNameValuePair("user_id", userData.getUserId()));
			
			params.add(new BasicNameValuePair("edu_id", editedEducation
					.getEduId()));
			
			String method = getResources().getString(
					R.string.rest_profile_education);
			// Marks the pending request as a delete so onSuccess sends "delete" to the host.
			requestMethod = HttpDelete.METHOD_NAME;
			try {

                HttpRequestData requestParams = new HttpRequestData();
                requestParams.endpoint = requestMethod;
                requestParams.method = method;
                requestParams.params = params;
                requestParams.body = body;
                Navigator.currentRequestUrl = method;
                ApiRequestTask at = new ApiRequestTask();
                at.setDialog(dialog);
                at.setListener(this);
                at.requestName = method;
                Navigator.executeRequestTask(at, requestParams);
			} catch (Exception e) {

				showMessage(getResources().getString(
						R.string.server_unreachable));

			}
		} else {
			showMessage(getResources().getString(
					R.string.network_not_available));

		}
	}
	/**
	 * Position 0 counts as no institute. The "other" entry needs a typed name longer than four
	 * characters once trimmed, so "Yale" (4) gets the invalid-name message and a blank field gets
	 * the enter-name message.
	 */
	private boolean validateInstitute() {
		if(institutionSpinner.getSelectedItemPosition() > 0)
		{
			if(Navigator.institutionIds.get(institutionSpinner.getSelectedItemPosition()).equals("-101"))
			{
				if(institutionText.getText().toString().trim().length() > 4)
					return true;
				else if(institutionText.getText().toString().trim().length() == 0)
					showMessage(getResources().getString(R.string.please_enter_institute));
				else
					showMessage(getResources().getString(R.string.please_valid_institute));
			}
			else
				return true;
		}
		else
			showMessage(getResources().getString(R.string.please_select_institute));
		return false;
	}
	
	/**
	 * Checks fields top to bottom and shows the message for the first one that fails. It returns
	 * true only through validateResult, once every earlier check has passed. validateMajor and
	 * validateInstitute show their own messages.
	 */
	private boolean validateForm()
	{
		if(degreeLevelSpinner.hasSelectedId())
			showMessage(getResources().getString(R.string.please_select_degree_level) );
		else if(!( degreeTypeSpinner.getVisibility() == View.GONE || !degreeTypeSpinner.hasSelectedId()) )
			showMessage(getResources().getString(R.string.please_select_degree_type) );
		else if (degreeTitle.length() > 0)
		{
			if(validateMajor())
			{
				if(!countrySpinner.hasSelectedId())
				{
					if(!citySpinner.hasSelectedId())
					{
						if(validateInstitute())
						{
							// An end date counts as set only when the tag holds positive millis.
							if(endYear.getTag() != null && ((DateValue) endYear.getTag()).millis > 0)
							{
								if(!resultTypeSpinner.hasSelectedId())
								{
									return validateResult();
								}
								else
									showMessage(getResources().getString(R.string.please_select_result_type) );
							}
							else
								showMessage(getResources().getString(R.string.please_select_end_year) );
						}
					}
					else
						showMessage(getResources().getString(R.string.please_select_city_education) );
				}
				else
					showMessage(getResources().getString(R.string.please_select_country_education) );
			}
		}
		else
			showMessage(getResources().getString(R.string.please_enter_degree_title) );


		return false;
	}
	/**
	 * All form messages go to the host's SnackBar, which bindViews obtains by casting the activity
	 * to MessageDisplay.
	 */
	private void showMessage(String msg) {
		Navigator.hideKeyboard(getActivity());
        snackBar.applyStyle(R.style.SnackBarMultiLineWithoutAction);
        snackBar.text(msg);
        snackBar.show();
	}
	
	/**
	 * Percentage and Grade need only an out-of choice. GPA also needs a typed value that parses
	 * and is no more than the out-of value: "3.5" out of "4" passes and is rewritten as "3.5", "3"
	 * becomes "3.0", and "5" out of "4" or unparsable text fails. Any other type returns false.
	 */
	private boolean validateResult() {
	    String resultType = resultTypeSpinner.getSelectedId();

	    if (resultType.equals("Percentage") || resultType.equals("Grade")) {
	    	if (!resultOutOfSpinner.hasSelectedId())
	    		return true;
	    	else
	    		showMessage(getResources().getString(
						R.string.please_select_result_value));
	    }
	    else if (resultType.equals("GPA")) {
	        if (resultValue.getText().length() > 0 && !resultOutOfSpinner.hasSelectedId()) {
	            // Arabic-Indic digits are converted first so Double.valueOf can parse the value.
	            String result = Navigator.toWesternDigits(resultValue.getText().toString());
	            boolean withinOutOf;
	            try {
	                // A parse failure of either number counts as out of range, so the user sees
	                // the correct-value message and no exception escapes.
	                withinOutOf = Double.valueOf(result) <= Double.valueOf(resultOutOfSpinner.getSelectedId());
	            } catch (NumberFormatException e) {
	                withinOutOf = false;
	            }
	            if (withinOutOf) {
	                resultValue.setText(""+Double.valueOf(result));
	                return true;
	            } else
	            	showMessage(getResources().getString(
							R.string.please_make_correct_result_value));
	        }
	        else if (!(resultValue.getText().length() > 0))
	        	showMessage(getResources().getString(
						R.string.please_select_result_value));
	        else if (resultOutOfSpinner.hasSelectedId())
	        	showMessage(getResources().getString(
						R.string.please_select_result_out_of));
	    }
	    return false;
	}

	/**
	 * The major is required only while the field is visible. degreeListener hides it for one
	 * degree level.
	 */
	private boolean validateMajor() {
		if ((majorSubject.getVisibility() == View.VISIBLE)	&&  majorSubject.getText().toString().equals(""))
		{
			showMessage(getResources().getString(R.string.please_enter_degree_major));
			return false;
		}
		else 
			return true;


	}
	private void bindViews(View view) {
        // Sets the shared app context if none is set yet. onCreateView later reads it to get the
        // "other" label.
        if (Navigator.getAppContext(null) == null && getActivity() != null)
            Navigator.setAppContext(getActivity());
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
        snackBar = ((MessageDisplay)getActivity()).getSnackBar();

		if (isEdit)
			getActivity().setTitle(getString(R.string.edit_education));
		else
			getActivity().setTitle(getString(R.string.add_education));
        startYearContainer = (RelativeLayout) view.findViewById(R.id.sp_start_year_container);

        endYearContainer = (RelativeLayout) view.findViewById(R.id.sp_end_year_container);
        // today and maxDate are fixed when the view is built, not when a picker opens.
        today = Calendar.getInstance();
        maxDate = Calendar.getInstance();
        maxDate.add(Calendar.YEAR, 5);
        maxDate.set(Calendar.MONTH, 11);
        maxDate.set(Calendar.DAY_OF_MONTH, 31);

        selectedDate = Calendar.getInstance();

        separatorView = (TextView) view.findViewById(R.id.tv_slash);

        userData = new UserPreferences(getActivity());
        mainContainer = (LinearLayout) view.findViewById(R.id.main_container);

        degreeLevelSpinner = (LazySpinner) view.findViewById(R.id.sp_degree_level);
        countrySpinner = (LazySpinner) view.findViewById(R.id.sp_country);
        degreeTypeSpinner = (LazySpinner) view.findViewById(R.id.sp_degree_type);
        citySpinner = (LazySpinner) view.findViewById(R.id.sp_city);
        institutionSpinner = (Spinner) view.findViewById(R.id.sp_institution);
        institutionText = (EditText) view.findViewById(R.id.tv_institution);
        hiddenEditText = (EditText) view.findViewById(R.id.et_hiddenEditText);

        startYear = (TextView) view.findViewById(R.id.sp_start_year);
        // Not focusable, so a tap goes to the click listener that opens the picker instead of
        // starting text input.
        startYear.setFocusable(false);
        endYear = (TextView) view.findViewById(R.id.sp_end_year);

        resultTypeSpinner = (LazySpinner) view.findViewById(R.id.sp_result_type);
        resultOutOfSpinner = (LazySpinner) view.findViewById(R.id.sp_result_out_of);

        progressView = view.findViewById(R.id.progressview);
        degreeTitle = (EditText) view.findViewById(R.id.et_degree_title);
        majorSubject = (EditText) view.findViewById(R.id.et_major_subject);
        resultValue = (EditText) view.findViewById(R.id.et_result_value);

    }
	
	/**
	 * Backslash in right-to-left locales, slash otherwise. It is shown between the GPA value and
	 * its out-of spinner.
	 */
	private String getDateSeparator() {
		return Navigator.isCurrentLocaleRtl() ? "\\" : "/";
	}

	private void setupSeparator(){

        separatorView.setText(getDateSeparator());

        // Right-aligns text fields and date fields in right-to-left locales.
        if (Navigator.isCurrentLocaleRtl()) {
            degreeTitle.setGravity(Gravity.RIGHT);
            majorSubject.setGravity(Gravity.RIGHT);

            startYear.setGravity(Gravity.RIGHT);
            endYear.setGravity(Gravity.RIGHT);
            resultValue.setGravity(Gravity.RIGHT);

        }

    }

    private void setupAdapters() {
	    if("Brightjobs".equalsIgnoreCase("careerhub")) {
            degreeLevelSpinner.setAdapter(new DegreeLevelSpinner(getActivity()));
        } else {
	        degreeLevelSpinner.setAdapter(new CustomDegreeLevelSpinner(getActivity()));
        }

        countryAdapter = new CountryAdapter(getActivity());
        countrySpinner.setAdapter(countryAdapter);
        // Selects the empty-id country and uses the result as the starting city filter.
        // onCreateView then moves to the default or edited country.
        countrySpinner.selectById("");
        lastCountryId = countrySpinner.getSelectedId();

        cityAdapter = new CityAdapter(getActivity());
        cityAdapter.setCountryId(lastCountryId);
        citySpinner.setAdapter(cityAdapter);

        resultTypeAdapter = new ResultTypeSpinner(getActivity());
        resultTypeSpinner.setAdapter(resultTypeAdapter);

        resultOutOfAdapter = new GpaTypeSpinner(getActivity());
        resultOutOfSpinner.setAdapter(resultOutOfAdapter);

        // Runs after the adapter is attached so the spinner already has a selected id to look up.
        resultOutOfAdapter.findIndexExpanded(resultOutOfSpinner.getSelectedId());

        setupDegreeTypeAdapter();
    }

    /**
     * Re-filters cities only when the selected country differs from lastCountryId, and then
     * selects the id "-100" in the city spinner so a city from the old country is not kept.
     */
    private void updateCities() {
        if (lastCountryId == null || !lastCountryId.equals(countrySpinner.getSelectedId())) {
            cityAdapter.setCountryId(countrySpinner.getSelectedId());
            citySpinner.selectById("-100");
        }
    }

    /**
     * Loads the GPA out-of list and moves to its first entry. showResultFields calls it whenever
     * GPA is chosen.
     */
    private void resetResultOutOf() {
        resultOutOfAdapter.setItems(Navigator.getGpaTypes(getActivity()));
        resultOutOfSpinner.setSelection(0);
    }

    /**
     * Also called from degreeListener if the adapter is still null. Its parent id comes from the
     * current degree level.
     */
    void setupDegreeTypeAdapter() {
        degreeTypeAdapter = new DegreeTypeSpinner(getActivity());
        degreeTypeAdapter.setParentId(degreeLevelSpinner.getSelectedId());
        degreeTypeSpinner.setAdapter(degreeTypeAdapter);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a ProfileActivity. onSuccess reports saves and deletes through it.
        mActivity = (ProfileActivity) activity;

    }

	private ProfileActivity mActivity ;


    private void setupListeners() {
        // The Next key on the major field closes the keyboard and opens the country spinner,
        // continuing the form in order.
        majorSubject.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(android.widget.TextView v, int actionId,
					KeyEvent event) {
				switch (actionId) {
				case EditorInfo.IME_ACTION_NEXT:

					inputMethodManager.hideSoftInputFromWindow(
							majorSubject.getWindowToken(), 0);
					countrySpinner.performClick();

					return true;
				}
				return false;
			}
		});

		// Each touch listener here acts on ACTION_DOWN: it moves focus to the hidden field and
		// hides the keyboard. It returns false so the spinner still opens normally.
		countrySpinner.setOnTouchListener(new android.view.View.OnTouchListener() {

			@Override
			public boolean onTouch(android.view.View v, MotionEvent event) {
				if (event != null && event.getAction() == MotionEvent.ACTION_DOWN) {

                    hiddenEditText.requestFocus();
					((InputMethodManager) getActivity()
							.getSystemService(Activity.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(
									hiddenEditText.getWindowToken(), 0);
				}
				return false;
			}
		});

		// Changing the result type switches which result widgets show and what the out-of spinner
		// lists.
		resultListener = new Spinner.OnItemSelectedListener() {

			@Override
			public void onItemSelected(Spinner p1, View v, int position, long id) {
				showResultFields(resultTypeSpinner.getSelectedId());

			}

		};

		resultTypeSpinner.setOnItemSelectedListener(resultListener);

		resultOutOfSpinner
				.setOnTouchListener(new android.view.View.OnTouchListener() {

					@Override
					public boolean onTouch(android.view.View v, MotionEvent event) {
						if (event != null
								&& event.getAction() == MotionEvent.ACTION_DOWN) {

							Navigator.hideKeyboard(getActivity());
							if (degreeTitle.isFocused() || majorSubject.isFocused() || resultValue.isFocused() || hiddenEditText.isFocused()) {

                                hiddenEditText.requestFocus();
                                ((InputMethodManager) getActivity()
										.getSystemService(
												Activity.INPUT_METHOD_SERVICE))
										.hideSoftInputFromWindow(
												hiddenEditText.getWindowToken(),
												0);
							}
						}
						return false;
					}
				});
		citySpinner.setOnTouchListener(new android.view.View.OnTouchListener() {

			@Override
			public boolean onTouch(android.view.View v, MotionEvent event) {
				// Unlike the others, this listener returns true when
				// countrySpinner.hasSelectedId() reports true. That consumes the touch so the city
				// list does not open, and the user is asked to pick a country first.
				if (event == null || event.getAction() != MotionEvent.ACTION_DOWN) return false;
				
					hiddenEditText.requestFocus();
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(hiddenEditText.getWindowToken(), 0);
					if (countrySpinner.hasSelectedId()) {

						showMessage(getString(R.string.select_country_first));
						return true;
					}
				
				return false;
			}
		});
		
		degreeLevelSpinner
				.setOnTouchListener(new android.view.View.OnTouchListener() {

					@Override
					public boolean onTouch(android.view.View v, MotionEvent event) {
						if (event != null
								&& event.getAction() == MotionEvent.ACTION_DOWN) {

							hiddenEditText.requestFocus();
							InputMethodManager imm = (InputMethodManager) getActivity()
									.getSystemService(
											Activity.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(
									hiddenEditText.getWindowToken(), 0);
						}

						return false;
					}
				});
		degreeTypeSpinner
		.setOnTouchListener(new android.view.View.OnTouchListener() {
			
			@Override
			public boolean onTouch(android.view.View v, MotionEvent event) {
				if (event != null
						&& event.getAction() == MotionEvent.ACTION_DOWN) {
					
					hiddenEditText.requestFocus();
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(
									Activity.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							hiddenEditText.getWindowToken(), 0);
				}
				
				return false;
			}
		});

		institutionSpinner
				.setOnTouchListener(new android.view.View.OnTouchListener() {

					@Override
					public boolean onTouch(android.view.View v, MotionEvent event) {
						if (event != null
								&& event.getAction() == MotionEvent.ACTION_DOWN) {

							hiddenEditText.requestFocus();
							InputMethodManager imm = (InputMethodManager) getActivity()
									.getSystemService(
											Activity.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(
									hiddenEditText.getWindowToken(), 0);
						}

						return false;
					}
				});
		resultTypeSpinner
				.setOnTouchListener(new android.view.View.OnTouchListener() {

					@Override
					public boolean onTouch(android.view.View v, MotionEvent event) {
						if (event != null
								&& event.getAction() == MotionEvent.ACTION_DOWN) {

							hiddenEditText.requestFocus();
							InputMethodManager imm = (InputMethodManager) getActivity()
									.getSystemService(
											Activity.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(
									hiddenEditText.getWindowToken(), 0);
						}

						return false;
					}
				});

        endYear.setOnTouchListener(new android.view.View.OnTouchListener() {

            @Override
            public boolean onTouch(android.view.View v, MotionEvent event) {
                if (event != null
                        && event.getAction() == MotionEvent.ACTION_DOWN) {

                    hiddenEditText.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity()
                            .getSystemService(
                                    Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(
                            hiddenEditText.getWindowToken(), 0);
                }

                return false;
            }
        });

        startYear.setOnTouchListener(new android.view.View.OnTouchListener() {

            @Override
            public boolean onTouch(android.view.View v, MotionEvent event) {
                if (event != null
                        && event.getAction() == MotionEvent.ACTION_DOWN) {

                    hiddenEditText.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity()
                            .getSystemService(
                                    Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(
                            hiddenEditText.getWindowToken(), 0);
                }

                return false;
            }
        });


		// The picker opens on the stored start month if one is set, otherwise on today. dateType
		// is set so onDateSet writes into the start field.
		startYear.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(android.view.View v) {
                int year, month, day;
                if (startYear.getTag() != null && ((DateValue) startYear.getTag()).millis > 0) {
                    selectedDate.setTimeInMillis(((DateValue) startYear.getTag()).millis);

                    year = selectedDate.get(Calendar.YEAR);
                    month = selectedDate.get(Calendar.MONTH);
                    day = selectedDate.get(Calendar.DAY_OF_MONTH);
                } else {
                    year = today.get(Calendar.YEAR);
                    month = today.get(Calendar.MONTH);
                    day = today.get(Calendar.DAY_OF_MONTH);
                }

				DatePickerDialog datePicker = LocaleDatePickerDialog.newInstance(
						EducationFormFragment.this,year,month,day
						);
                dateType = "start";
				datePicker.setAccentColor(Navigator.getThemeAttribute(getActivity(), R.attr.colorPrimary));
				datePicker.showYearPickerFirst(true);
				datePicker.setTitle(getString(R.string.start_date));
				datePicker.show(getFragmentManager(), "Datepickerdialog");
		    }
		});

		// Works like the start picker but is bounded by maxDate. The end date is the one
		// validateForm requires.
		endYear.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(android.view.View v) {
                int year, month, day;
                if (endYear.getTag() != null && ((DateValue) endYear.getTag()).millis > 0) {
                    selectedDate.setTimeInMillis(((DateValue) endYear.getTag()).millis);

                    year = selectedDate.get(Calendar.YEAR);
                    month = selectedDate.get(Calendar.MONTH);
                    day = selectedDate.get(Calendar.DAY_OF_MONTH);
                } else {
                    year = today.get(Calendar.YEAR);
                    month = today.get(Calendar.MONTH);
                    day = today.get(Calendar.DAY_OF_MONTH);
                }

				DatePickerDialog datePicker = LocaleDatePickerDialog.newInstance(
						EducationFormFragment.this,year,month,day
                );
                dateType = "end";

                datePicker.setAccentColor(Navigator.getThemeAttribute(getActivity(), R.attr.colorPrimary));
                datePicker.setTitle(getString(R.string.end_date));
				datePicker.showYearPickerFirst(true);
                datePicker.setMaxDate(maxDate);
				datePicker.show(getFragmentManager(), "Datepickerdialog");

			}

		});
        // Hides the major field for one degree level and shows the degree-type spinner only when
        // the level has degree types. populateFields calls it directly with nulls, which works
        // because it reads only the spinner.
        degreeListener = new Spinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(Spinner p1, View v, int position, long id) {
                String level = degreeLevelSpinner.getSelectedId();
                if (level.equals("836"))
                    majorSubject.setVisibility(View.GONE);
                else
                    majorSubject.setVisibility(View.VISIBLE);
                long degreeTypeCount = Navigator.countDegreeTypes(getActivity(), level);

                if (degreeTypeCount > 0) {
                    if (degreeTypeAdapter == null) {
                        setupDegreeTypeAdapter();
                    }
                    // When the level changes, the type list is re-filtered and the type selection
                    // reset to the id "-100", so a type from the previous level is not kept.
                    if (!degreeTypeAdapter.getParentId().equals(level)) {
                        degreeTypeAdapter.setParentId(level);
                        degreeTypeSpinner.selectById("-100");
                    }
                    degreeTypeSpinner.setVisibility(View.VISIBLE);
                } else {
                    degreeTypeSpinner.setVisibility(View.GONE);
                }
            }

        };
        degreeLevelSpinner.setOnItemSelectedListener(degreeListener);
        // The "other" entry shows the free-text name field and focuses it. Other entries hide and
        // clear it, except while editing an incomplete record whose university name matches the
        // text already there.
        institutionSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(Spinner p1, View v, int position, long id) {
                if (Navigator.institutionIds.get(position).equals("-101")) {
                    institutionText.setVisibility(View.VISIBLE);
                    institutionText.requestFocus();

                } else {

                    institutionText.setVisibility(View.GONE);
                    if ((editedEducation != null && editedEducation.isComplete())
                            || editedEducation == null || !editedEducation.getEduUniversityName().equals(institutionText.getText().toString()))
                        institutionText.setText("");
                }

            }
        });
        // The Next key on the institute name closes the keyboard and opens the start-date picker.
        institutionText.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(android.widget.TextView v, int actionId,
                                          KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_NEXT:

                        hiddenEditText.requestFocus();
                        inputMethodManager.hideSoftInputFromWindow(
                                institutionText.getWindowToken(), 0);
                        startYear.performClick();
                        return true;
                }
                return false;
            }
        });

        // Compares the selection with cityAdapter's country before updateCities runs, because
        // updateCities sets that country id. Run in the other order, the comparison would always
        // match and institutes would never reload.
        countrySpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(Spinner p1, View v, int position, long id) {

                boolean institutesReloaded = false;

                if (!cityAdapter.getCountryId().equals(countrySpinner.getSelectedId())) {
                    fetchInstitutes(countrySpinner.getSelectedId());
                    institutesReloaded = true;
                }


                updateCities();

                lastCountryId = countrySpinner.getSelectedId();
                cityPending.set(false);
                countryChanged = false;

                // After a reload the institute selection goes back to position 0, so an institute
                // from the old country is not kept.
                if (institutionSpinner.getVisibility() == View.VISIBLE && institutesReloaded)
                    institutionSpinner.setSelection(0);
            }
        });

    }

    /**
     * Percentage and Grade show only the out-of spinner, filled with percentages or grades. GPA
     * shows the typed value, the separator and the GPA out-of list reset to its first entry. Any
     * other id leaves the widgets as they are.
     */
    private void showResultFields(String selectedResultType) {
        if (selectedResultType.equals("Percentage")) {
            separatorView.setVisibility(View.GONE);
            resultValue.setVisibility(View.GONE);
            resultOutOfAdapter.setItems(Navigator.getPercentages(getActivity()));
        } else if (selectedResultType.equals("GPA")) {
            resultValue.setVisibility(View.VISIBLE);

            separatorView.setVisibility(View.VISIBLE);
            separatorView.setText(getDateSeparator());

            resetResultOutOf();
        } else if (selectedResultType.equals("Grade")) {
            resultValue.setVisibility(View.GONE);
            resultOutOfSpinner.setVisibility(View.VISIBLE);

            separatorView.setVisibility(View.GONE);
            resultOutOfAdapter.setItems(Navigator.getGrades(getActivity()));
        }
    }

    /**
     * Creates the adapter once over Navigator.institutionNames, then notifies it so the spinner
     * shows the list's current contents.
     */
    private void setupInstituteAdapter() {
        if (institutesAdapter == null) {
            institutesAdapter = Navigator.createStringAdapter(getActivity(), R.layout.row_spn, Navigator.institutionNames);
            institutionSpinner.setAdapter(institutesAdapter);
        }
        institutesAdapter.notifyDataSetChanged();
    }

    /**
     * Sends a GET for the institutes of countryId. The wait dialog is shown only when the form is
     * already visible; on first load the progress view covers the screen instead. The task is kept
     * in apiTask so onDetach can stop it.
     */
    public void fetchInstitutes(String countryId) {

		if (Navigator.isNetworkAvailable(getActivity())) {
			Dialog dialog = null;
			if (mainContainer.getVisibility() == View.VISIBLE)
				dialog = Navigator.showWaitDialog(getActivity(), "");

			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			JSONObject body = new JSONObject();

			params.add(new BasicNameValuePair("appKey", Navigator.appKey));
            params.add(new BasicNameValuePair("appId", Navigator.appId));
			params.add(new BasicNameValuePair("lang", Navigator
                    .getLanguageCode()));
			params.add(new BasicNameValuePair("country_id", countryId));

            String method = getResources().getString(
                    R.string.rest_get_institutes);

			try {
                HttpRequestData requestParams = new HttpRequestData();
                requestParams.endpoint = "GET";
                requestParams.method = method;
                requestParams.params = params;
                requestParams.body = body;
                Navigator.currentRequestUrl = method;
                ApiRequestTask at = new ApiRequestTask();
                apiTask = at;
                at.setListener(this);
                at.setDialog(dialog);
                at.requestName = method;
                Navigator.executeRequestTask(at, requestParams);
			} catch (Exception e) {

				showMessage(getResources().getString(
						R.string.server_unreachable));

			}

		} else {
			showMessage(getResources().getString(
					R.string.network_not_available));

		}
	}
	/**
	 * Fills every field from editedEducation. Order matters: the degree listener runs before the
	 * type is selected, updateCities runs before the city, and resultListener loads the out-of
	 * list before populateResult selects from it. It must run only after the institute list is
	 * loaded.
	 */
	public void populateFields() {

		degreeLevelSpinner.selectById(editedEducation.getHighestDegreeId());
		// Runs the listener by hand so the degree-type adapter and visibility match the selected
		// level before the stored type is chosen.
		degreeListener.onItemSelected(null, null, -1, -1);
        degreeTypeAdapter.setParentId(degreeLevelSpinner.getSelectedId());
        degreeTypeSpinner.selectById(editedEducation.getEduType());


		degreeTitle.setText(editedEducation.getEduTitle());
		majorSubject.setText(editedEducation.getDegreeMajorSub());

		countrySpinner.selectById(editedEducation.getEduCountryId());
        // Must come before the city selection, because a country change makes updateCities reset
        // the city.
        updateCities();
        citySpinner.selectById(editedEducation.getEduCityId());



        // A university id missing from the loaded list falls back to the "other" entry with the
        // stored name typed in.
        int instIndex = Navigator.institutionIds.indexOf(editedEducation.getEduUniversity());

        if (instIndex < 0) {
            instIndex = Navigator.institutionIds.indexOf("-101");
            institutionText.setText(editedEducation.getEduUniversityName());
            institutionText.setVisibility(View.VISIBLE);
        } else {
            institutionText.setVisibility(View.GONE);
        }
        institutionSpinner.setSelection(instIndex);
		// Stored dates become DateValue objects with display text and millis. setStartDate and
		// setEndDate skip any whose text is empty, leaving that field unset.
		startDate = new DateValue();
		startDate.text = Navigator.formatMonthYear(editedEducation
                .getEduStartDate());
        startDate.millis = Navigator.parseDateToMillis(editedEducation
                .getEduStartDate());
		endDate = new DateValue();
		endDate.text = Navigator.formatMonthYear(editedEducation
                .getEduEndDate());
        endDate.millis = Navigator.parseDateToMillis(editedEducation
                .getEduEndDate());

		setStartDate(startDate);
		setEndDate(endDate);

		resultTypeSpinner.selectById(editedEducation.getEduGradeType());
		// Called by hand so the out-of spinner holds the right list before populateResult selects
		// from it.
		resultListener.onItemSelected(null, null, -1, -1);
		populateResult();
		isInitialized = true;
	}

	/**
	 * GPA restores both the typed value and the out-of choice. Percentage and Grade store their
	 * value as an out-of id, mirroring getResultValue.
	 */
	private void populateResult() {
		if (resultTypeSpinner.getSelectedId().equals("GPA")) {
			resultValue.setText(editedEducation.getEduGradeVal());
			resultOutOfSpinner.selectById(editedEducation.getEduGradeOutOf());

		} else if (resultTypeSpinner.getSelectedId().equals("Percentage")
				|| resultTypeSpinner.getSelectedId().equals("Grade")) {
			resultOutOfSpinner.selectById(editedEducation.getEduGradeVal());
		}
	}

    @Override
	public void onSuccess(String response, String requestName,
			String endPoint) {
        // Drops replies that arrive after onDestroy, since they would touch views that are gone.
        if (isDestroyed)
            return;

        com.google.gson.Gson gson = new com.google.gson.Gson();
        // Any successful reply ends the first-load progress state.
        showContent();
        if (requestName != null && requestName.equals(getResources().getString(R.string.rest_get_institutes))) {

            // Hands the parsed schools to Navigator, whose institutionIds and institutionNames
            // lists back the institute spinner and are indexed by spinner position.
            SchoolList schoolList = gson.fromJson(response, SchoolList.class);
            School school = new School();
            school.setSchoolId("-100");
            school.setSchoolName("Select Institute");

            Navigator.loadInstitutionList(schoolList.getSchools());
            setupInstituteAdapter();

            // The first institute load of an edit fills the form. Later loads, such as after a
            // country change, leave the user's edits in place.
            if (editedEducation != null && !isInitialized) {
                populateFields();
                showContent();
            } else if (editedEducation != null && editedEducation.getEduCountryId().equals("")) {

                int instIndex = Navigator.institutionIds.indexOf(editedEducation.getEduUniversity());
                if (instIndex < 0) {
                    instIndex = Navigator.institutionIds.indexOf("-101");
                    institutionText.setVisibility(View.VISIBLE);
                } else {
                    institutionText.setVisibility(View.GONE);
                }
                institutionSpinner.setSelection(instIndex);

            }
            setupInstituteAdapter();

            institutesLoaded = true;
            if (getActivity() != null) getActivity().invalidateOptionsMenu();

        }
        else if (requestName.equalsIgnoreCase(getResources().getString(R.string.rest_profile_education))&& requestMethod.equalsIgnoreCase(HttpPut.METHOD_NAME)) {

                educationResponse = new JobListResponse();
                educationResponse = gson.fromJson(response,JobListResponse.class);
                UserPreferences.getInstance(getActivity()).setCanApply(educationResponse.getCanApply());
                // The first element of the reply's list is taken as the saved record and replaces
                // editedEducation.
                editedEducation = (Education) educationResponse.getJobs().get(0);
                // The host gets the saved record, the original position and "edit" or "add", then
                // the message is shown and the screen closes with a back press.
                if (isEdit) {

                    mActivity.onEducationChanged(editedEducation, position,"edit");
                } else
                    mActivity.onEducationChanged(editedEducation, position,"add");

                this.showMessage(educationResponse.getMessage());
                if (getActivity() != null) getActivity().onBackPressed();
        }
        else if (requestName.equalsIgnoreCase(getResources().getString(R.string.rest_profile_education))&& requestMethod.equalsIgnoreCase(HttpDelete.METHOD_NAME)) {
            educationResponse = new JobListResponse();
            educationResponse = gson.fromJson(response,JobListResponse.class);

            // Reports the record that was removed, then shows the server's message and closes the
            // form.
            mActivity.onEducationChanged(
                    editedEducation, position,
                    "delete");


            this.showMessage(educationResponse.getMessage());
            if (getActivity() != null) getActivity().onBackPressed();
        }

    }

	/**
	 * Shows the error text unless the fragment has been destroyed.
	 */
	@Override
	public void onError2(String response, String requestName,
						 String endPoint, String error, int statusCode) {

        if (isDestroyed)
            return;
        this.showMessage(error);

    }

    /**
     * A picked or stored month: text is what the fields show, and millis is what validation, the
     * pickers and saveEducation read back.
     */
    private class DateValue {
        String text;
        long millis;
    }

    /**
     * monthOfYear is zero-based, so it is increased by one before formatting. Picking the third
     * month of a year gives the string "<year>-3", which is both formatted for display and parsed
     * into millis. dateType decides which field gets it.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

        DateValue dateValue = new DateValue();
        dateValue.text = Navigator.formatMonthYear(year+ "-" + (monthOfYear+1));
        dateValue.millis = Navigator.parseDateToMillis(year + "-" + (monthOfYear + 1));
        Log.i(TAG, dateValue.text);
        if (dateType.equalsIgnoreCase("start")) {
            setStartDate(dateValue);
        } else {
            setEndDate(dateValue);
        }
    }
    /**
     * Empty display text leaves the field and its tag unchanged. Otherwise the full text is shown
     * and the value stored as the tag.
     */
    private void setStartDate(DateValue date) {
        if (!date.text.equals("")) {

            startYear.setText(date.text);
            startYear.setTag(date);
        }
    }
    /**
     * Shows only the second space-separated token of the text, the same token saveEducation sends
     * as eduYear. Empty text leaves the field unset.
     */
    public void setEndDate(DateValue date) {
        if (!date.text.equals("")) {
            endYear.setTag(date);
            endYear.setText(date.text.split(" ")[1]);
        }

    }

}
