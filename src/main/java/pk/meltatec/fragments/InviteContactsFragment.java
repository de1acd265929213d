/*
 * Runs a profile screen with three actions on one fragment. onCreateView binds the views and sends
 * a GET for the user's profile; its reply reaches onSuccess, and onProfileLoaded fills the
 * education and experience spinners and shows the content. The phone-book button asks for
 * READ_CONTACTS and starts loader 0, whose cursor goes to onContactsLoaded to build one
 * invitation. The Facebook area logs in, fetches work and education and opens the import screen
 * with this fragment as its target; onProfileDecision later reads that screen's adapters through
 * facebookProfile and PUTs each entry. Every reply is dropped once onDestroy has set destroyed.
 */
package pk.meltatec.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.Gson;
import com.mihnati.seeker.R;
import com.rey.material.widget.SnackBar;
import com.rey.material.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import pk.meltatec.adapters2.EducationAdapter2;
import pk.meltatec.adapters2.ExperienceAdapter2;
import pk.meltatec.callbacks.Finishable;
import pk.meltatec.callbacks.MessageDisplay;
import pk.meltatec.models.skills.Education;
import pk.meltatec.models.skills.Experience;
import pk.meltatec.models.skills.ResumeResponse;
import pk.meltatec.seeker.ApiRequestTask;
import pk.meltatec.seeker.Navigator;
import pk.meltatec.seeker.ResponseListener;
import pk.meltatec.seeker.SignInMarker;
import pk.meltatec.seeker.UserPreferences;
import pk.meltatec.widget.LazySpinner;

/**
 * Loads the user's profile to fill the education and experience spinners. It also acts as a cursor
 * loader over the contacts Data table. Its Facebook sign-in reads the user's work and education from
 * Facebook and shows them on FacebookImportProfileFragment; those the user chooses to use are added
 * to the profile (the host hands the choice on to this screen).
 */
public class InviteContactsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> , Finishable, ResponseListener,
        FacebookImportProfileFragment.OnUseFacebookProfileDecision, SignInMarker {

    private SnackBar snackBar;
    private View progressView;
    private UserPreferences userSession;
    private View contentView;
    private int contentWidth;
    private LazySpinner workExperienceSpinner;
    /**
     * Both lists stay null until onProfileLoaded sets them from the profile reply; setupAdapters
     * reads them.
     */
    private List<Education> educations;
    private List<Experience> experiences;
    private EducationAdapter2 educationAdapter;
    private LazySpinner educationSpinner;
    private ExperienceAdapter2 experienceAdapter;
    private View importContactsButton;
    private LinearLayout educationContainer;
    private LinearLayout experienceContainer;
    private ViewGroup facebookContainer;
    private CallbackManager callbackManager;
    /**
     * Set when the Graph reply opens the import screen, and read again in onProfileDecision.
     */
    private FacebookImportProfileFragment facebookProfile;
    /** Set in onDestroy, so that a reply that comes after Back touches no resources. */
    private boolean destroyed;


    /**
     * Columns asked of the contacts Data table; the display name column depends on the SDK level,
     * DISPLAY_NAME_PRIMARY from Honeycomb on. onContactsLoaded reads only MIMETYPE and DATA1.
     */
    @SuppressLint("InlinedApi")
    private static final String[] projection = new String[] {
            Contacts._ID ,
            (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ? Contacts.DISPLAY_NAME_PRIMARY : Contacts.DISPLAY_NAME,
            Data.CONTACT_ID,
            Contacts.LOOKUP_KEY,
            Data.MIMETYPE,
            Data.DATA1,
            Data.DATA2,
            Data.DATA3,
            Data.DATA4,
            Data.DATA5,
            Data.DATA6,
            Data.DATA7,
            Data.DATA8,
            Data.DATA9,
            Data.DATA10,
            Data.DATA11,
            Data.DATA12,
            Data.DATA13,
            Data.DATA14,
            Data.DATA15,
    };

    private ArrayList<Education> educationBuffer = new ArrayList<Education>();
    private ArrayList<Experience> experienceBuffer = new ArrayList<Experience>();

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // The loader's rows go straight to onContactsLoaded.
        onContactsLoaded(cursorLoader,cursor);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup cont, Bundle saved) {
        View root = inflater.inflate(R.layout.invite_contacts_fragment_layout, cont,
                false);

        Display display = getActivity().getWindowManager().getDefaultDisplay();

        // finalValue is the pixel size of one dp, e.g. 2.0 at a density of 2; with a padding
        // dimension of 16 px, contentWidth becomes 720 - (int)(16 * 2 * 2.0) = 656 on a 720 px
        // wide display.
        float scale = 1;
        float finalValue = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scale,
                getResources().getDisplayMetrics());


        // the multiplication by 2 comes for the left and right margins
        contentWidth = display.getWidth() - (int) (getResources()
                .getDimension(R.dimen.size_padding_inbound) * 2 * finalValue);

        Navigator.sendScreenView(getActivity(),
                "InviteContactsFragment");
        // The shared UserPreferences instance supplies the user id for each request this screen
        // sends.
        userSession = UserPreferences.getInstance(getActivity());
        // Sets the title; the activity is attached here, so the null check in onFinish passes.
        onFinish();

        // bindViews must come first, since the calls after it use the views it stores.
        bindViews(root);
        applyDirection();
        setupListeners();
        // The spinners are filled only once this request's reply reaches onProfileLoaded.
        loadProfile();

        return (root);
    }

    private void bindViews(View root) {
        // A host that implements MessageDisplay lends its snackbar; any other host uses the one in
        // this layout.
        if (getActivity() instanceof MessageDisplay) {
            snackBar = ((MessageDisplay) getActivity()).getSnackBar();
        } else {
            snackBar = (SnackBar) root.findViewById(R.id.main_sn);
        }

        progressView = root.findViewById(R.id.progressview);
        contentView = root.findViewById(R.id.svMainLayout);
        importContactsButton = root.findViewById(R.id.btn_import_phone_book);
        root.findViewById(R.id.vg_sign_in_google_plus);
        educationContainer = (LinearLayout) root.findViewById(R.id.vg_add_educations);
        experienceContainer = (LinearLayout) root.findViewById(R.id.vg_add_experience);
        facebookContainer = (ViewGroup) root.findViewById(R.id.vg_sign_in_facebook);

        workExperienceSpinner = (LazySpinner) root.findViewById(R.id.sp_work_experience);
        educationSpinner = (LazySpinner) root.findViewById(R.id.sp_education);
        root.findViewById(R.id.btn_search);
    }

    private void setupAdapters() {
        // Needs both lists set by onProfileLoaded, because isEmpty below throws
        // NullPointerException on a null list.
        educationAdapter = new EducationAdapter2(getActivity(), educations);
        experienceAdapter = new ExperienceAdapter2(getActivity(), experiences);

        // rey's Spinner shows row 0 of the adapter it is given: an empty list gets none.
        if (!experiences.isEmpty()) workExperienceSpinner.setAdapter(this.experienceAdapter);
        if (!educations.isEmpty()) educationSpinner.setAdapter(this.educationAdapter);
    }

    private void onProfileLoaded(ResumeResponse resumeResponse) {
        // Both lists come from the data part of the parsed profile reply.
        educations = resumeResponse.getData().getUserEducation();
        experiences = resumeResponse.getData().getUserExperience();

        setupAdapters();
        // Only here does the progress view give way to the content.
        progressView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
    }

    private void setupListeners() {
        importContactsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the permission helper returns true the loader starts at once; otherwise a
                // grant for request code 260 starts it in onRequestPermissionsResult.
                if (Navigator.checkAndRequestPermission(getActivity(), Manifest.permission.READ_CONTACTS, 260, getString(R.string.grant_permission_contacts))) {
                    // Loader id 0, no arguments and this fragment as callbacks; onContactsLoaded
                    // destroys the loader after use, so a later click creates it anew.
                    getLoaderManager().initLoader(0, null, InviteContactsFragment.this);
                }
            }
        });


        facebookContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFacebookSignIn();
            }
        });

        educationSpinner.setOnItemClickListener(new Spinner.OnItemClickListener() {
            @Override
            public boolean onItemClick(Spinner spinner, View view, int i, long l) {
                return false;
            }
        });

        workExperienceSpinner.setOnItemClickListener(new Spinner.OnItemClickListener() {
            @Override
            public boolean onItemClick(Spinner spinner, View view, int i, long l) {
                return false;
            }
        });
    }

    private void onFacebookSignIn() {
        // A new CallbackManager is made on each click; onActivityResult forwards the login result
        // to it, which is how the callback below is reached.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The Graph "me" request uses the new token and asks only for the fields set
                // below.
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // A Graph error is shown as text on the snackbar, and no import screen
                        // opens.
                        if (response.getError() != null) {
                            showMessage("" + response.getError());
                            return;
                        }
                        // optString hands over the work and education values as strings, an empty
                        // string when the reply has no such field.
                        facebookProfile = (FacebookImportProfileFragment) FacebookImportProfileFragment.newInstance(object.optString("work"), object.optString("education"));
                        // Makes this fragment the import screen's target before that screen
                        // replaces this one in the same container under the tag FacebookProfile.
                        facebookProfile.setTargetFragment(InviteContactsFragment.this, 0);
                        Navigator.replaceFragment(getActivity(), getId(), facebookProfile, "FacebookProfile");
                    }
                });
                Bundle parameters = new Bundle();
                // Limits the reply to the two fields that the read permissions below cover.
                parameters.putString("fields", "work,education");
                request.setParameters(parameters);
                request.executeAsync();
            }

            // A cancelled login leaves the screen unchanged and shows nothing.
            @Override
            public void onCancel() {
            }

            // Login errors are likewise not shown.
            @Override
            public void onError(FacebookException exception) {
            }
        });
        // Asks for the work and education history permissions; the result returns through
        // onActivityResult.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("user_work_history", "user_education_history"));
    }

    /** On "use" (1), each work and education that the Facebook profile screen shows is added to the profile. */
    @Override
    public void onProfileDecision(int decision) {
        // The decision test sits in each loop condition, so any value other than 1 ends both loops
        // before facebookProfile is read; e.g. 2 jobs and 1 school give 3 PUT requests.
        for (int i = 0; decision == 1 && i < facebookProfile.experienceAdapter.getCount(); i++) {
            Experience experience = (Experience) facebookProfile.experienceAdapter.getItem(i);
            // Each job maps to jobTitle, company, jobStart and jobEnd in the body.
            saveToProfile(R.string.rest_profile_experience, "jobTitle", experience.getJobTitle(), "company", experience.getJobCompany(),
                    "jobStart", experience.getJobStart(), "jobEnd", experience.getJobEnd());
        }
        for (int i = 0; decision == 1 && i < facebookProfile.educationAdapter.getCount(); i++) {
            Education education = (Education) facebookProfile.educationAdapter.getItem(i);
            // Each school maps to eduUniversity and eduTitle.
            saveToProfile(R.string.rest_profile_education, "eduUniversity", education.getEduUniversityName(), "eduTitle", education.getEduTitle());
        }
    }

    /** PUTs a new profile entry (field names and values in turn), as the profile's forms do. */
    private void saveToProfile(int path, String... fields) {
        // Every body carries appKey, appId, lang and user_id before the entry's own fields.
        JSONObject body = new JSONObject();
        try {
            body.put("appKey", Navigator.appKey);
            body.put("appId", Navigator.appId);
            body.put("lang", Navigator.getLanguageCode());
            body.put("user_id", userSession.getUserId());
            // Fields come in name-value pairs: ("eduUniversity", u, "eduTitle", t) puts u at i=0
            // and t at i=2. An odd count throws ArrayIndexOutOfBoundsException on the last
            // fields[i + 1].
            for (int i = 0; i < fields.length; i += 2) {
                body.put(fields[i], fields[i + 1]);
            }
        } catch (JSONException e) {
            // A JSONException only prints its trace; the request still goes with the keys put so
            // far.
            e.printStackTrace();
        }
        Navigator.HttpRequestData requestData = new Navigator.HttpRequestData();
        requestData.endpoint = "PUT";
        requestData.method = getString(path);
        requestData.params = new ArrayList<NameValuePair>();
        requestData.body = body;
        ApiRequestTask task = new ApiRequestTask();
        // Replies come back to this fragment under the name set below, while onSuccess and
        // onError2 act only on the rest_profile_get name.
        task.setListener(this);
        task.requestName = requestData.method;
        Navigator.executeRequestTask(task, requestData);
    }


    private void applyDirection() {
        if (Navigator.isCurrentLocaleRtl()) {


        }

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // With no selection, arguments or sort order, the cursor holds every data row of every
        // contact, whatever its MIME type.
        return new CursorLoader(getActivity(), ContactsContract.Data.CONTENT_URI,
                projection, null, null, null);
    }


    /**
     * One invitation to the loaded contacts: an SMS to their phone numbers, or an email to their
     * addresses when none has a number. The loader is then destroyed: started again (as on the
     * return from the messaging app) it would deliver its rows, and so the invitation, again.
     */
    public void onContactsLoaded(Loader<Cursor> cursorLoader, Cursor cursor) {
        ArrayList<String> phones = new ArrayList<String>(), emails = new ArrayList<String>();
        // Rewinds before reading, so a cursor that was read before is still walked from its first
        // row.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            String mimeType = cursor.getString(cursor.getColumnIndex(Data.MIMETYPE));
            // DATA1 holds the number on phone rows and the address on email rows; each row is
            // added, so a contact with two numbers gives two and duplicates stay.
            if (Phone.CONTENT_ITEM_TYPE.equals(mimeType)) phones.add(cursor.getString(cursor.getColumnIndex(Data.DATA1)));
            if (Email.CONTENT_ITEM_TYPE.equals(mimeType)) emails.add(cursor.getString(cursor.getColumnIndex(Data.DATA1)));
        }
        getLoaderManager().destroyLoader(cursorLoader.getId());
        // The app name fills the format argument of the invitation text.
        String text = getString(R.string.invitation_text, getString(R.string.app_name));
        // E.g. phones ["a", "b"] give the URI smsto:a;b. With no phone rows the email form is
        // used, and with no emails either it opens with no recipients.
        Intent invitation = phones.isEmpty()
                ? new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")).putExtra(Intent.EXTRA_EMAIL, emails.toArray(new String[0])).putExtra(Intent.EXTRA_TEXT, text)
                : new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + TextUtils.join(";", phones))).putExtra("sms_body", text);
        // A chooser lets the user pick the app that sends the invitation.
        startActivity(Intent.createChooser(invitation, getString(R.string.invite_contacts)));
    }

    /**
     * No cursor is kept after onContactsLoaded, so there is nothing to release.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A grant for code 260 loads the contacts that the phone book button asked for.
        if (requestCode == 260 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            getLoaderManager().initLoader(0, null, this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only after a Facebook sign-in has created the callback manager.
        if (callbackManager != null)
            callbackManager.onActivityResult(requestCode, resultCode, data);
        Toast.makeText(getActivity(),"fragment onActivityResult",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFinish() {
        // Skips the title when detached, as getActivity is then null.
        if (getActivity() != null) {
            getActivity().setTitle(getString(R.string.invite_contacts));
        }
    }

    private void showMessage(String toDisplay) {
        // Hides the keyboard, then shows the text multi-line without an action button.
        Navigator.hideKeyboard(getActivity());
        snackBar.applyStyle(R.style.SnackBarMultiLineWithoutAction);
        snackBar.text(toDisplay);
        snackBar.show();
    }

    public void loadProfile() {
        if (Navigator.isNetworkAvailable(getActivity())) {
            // appKey, appId, lang and user_id go as parameters; the JSON body stays empty.
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            JSONObject data = new JSONObject();

            nameValuePairs.add(new BasicNameValuePair("appKey", Navigator.appKey));
            nameValuePairs.add(new BasicNameValuePair("appId", Navigator.appId));
            nameValuePairs.add(new BasicNameValuePair("lang", Navigator.getLanguageCode()));
            nameValuePairs.add(new BasicNameValuePair("user_id", userSession.getUserId()));

            String url = getResources().getString(R.string.rest_profile_get);
            // Any exception while building or starting the task shows the server-unreachable text
            // instead.
            try {
                Navigator.HttpRequestData data2 = new Navigator.HttpRequestData();
                data2.method = "GET";
                data2.url = url;
                data2.params = nameValuePairs;
                data2.body = data;
                Navigator.currentRequestUrl = url;
                ApiRequestTask task = new ApiRequestTask();
                task.setListener(this);
                task.requestName = url;
                Navigator.executeRequestTask(task, data2);
            } catch (Exception e) {
                showMessage(getResources().getString(R.string.server_unreachable));
            }
        } else {
            // Offline, only the message is shown and onProfileLoaded never runs.
            showMessage(getResources().getString(R.string.network_not_available));
        }
    }

    @Override
    public void onSuccess(String response, String getRequestIdentifier, String postRequestTag) {
        // A reply after onDestroy is dropped before any resource is touched.
        if (destroyed)
            return;

        Gson gson = new Gson();
        // Only the profile GET reply, matched without regard to case, is parsed.
        if (getRequestIdentifier.equalsIgnoreCase(getResources().getString(R.string.rest_profile_get))) {
            ResumeResponse resume = gson.fromJson(response, ResumeResponse.class);
            onProfileLoaded(resume);
        }
    }

    @Override
    public void onError2(String response, String callingEndPoint, String requestTag, String errorMessage, int errorType) {
        if (destroyed)
            return;

        // Only errors of the profile GET are shown, and this comparison is case-sensitive.
        if(callingEndPoint.equals(getResources().getString(R.string.rest_profile_get))) {
            showMessage(errorMessage);
        }
    }
}
