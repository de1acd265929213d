/*
 * Shows the help-and-feedback screen: a feedback type spinner, a message box, the app version and
 * a privacy-policy link. onCreateView sets the title, binds the views and wires the send button. A
 * click runs validateInput, which stores the trimmed message in a field, and only when it passes
 * does sendFeedback POST that message with the selected type. The reply comes back through
 * onSuccess or onError2, and both return at once after onDestroy has set the destroyed flag. On
 * success the server's message is shown and the screen is left through Back.
 */
package pk.meltatec.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mihnati.seeker.R;
import com.rey.material.widget.SnackBar;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import pk.meltatec.spinner.SearchableAdapter;
import pk.meltatec.spinner2.FeedbackTypeSpinner;
import pk.meltatec.callbacks.Finishable;
import pk.meltatec.callbacks.MessageDisplay;
import pk.meltatec.models.message.Message2;
import pk.meltatec.seeker.ApiRequestTask;
import pk.meltatec.seeker.HostActivity;
import pk.meltatec.seeker.Navigator;
import pk.meltatec.seeker.ResponseListener;
import pk.meltatec.seeker.UserPreferences;
import pk.meltatec.widget.LazySpinner;

public class HelpFeedbackFragment extends Fragment implements Finishable, ResponseListener {

    private EditText messageInput;
    private Button sendButton;
    private String feedbackMessage;
    private LazySpinner feedbackTypeSpinner;
    SearchableAdapter feedbackTypeAdapter;
    private UserPreferences userSession;
    private TextView privacyPolicyText;
    private TextView versionText;
    int state;
    private final int typeNone = 0;
    private final int typeOne = 1;
    /**
     * Set in onDestroy and checked first in onSuccess and onError2, since a request can finish
     * after the fragment is gone, when getResources or getActivity would no longer be usable.
     */
    private boolean destroyed;
    /**
     * The host activity's shared snackbar, taken in bindViews; showMessage needs it set.
     */
    SnackBar snackBar;

    public HelpFeedbackFragment() {
        state = typeNone;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.destroyed = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setHasOptionsMenu(true);
    }

    /**
     * Right-aligns the message box only in right-to-left locales; otherwise the layout's gravity
     * stays.
     */
    private void applyGravity() {
        if (Navigator.isCurrentLocaleRtl()) {
            messageInput.setGravity(Gravity.RIGHT);
        }
    }

    /**
     * Hides the soft keyboard first, then shows the text on the shared snackbar in its multi-line
     * style with no action button.
     */
    private void showMessage(String toDisplay) {
        Navigator.hideKeyboard(getActivity());
        snackBar.applyStyle(R.style.SnackBarMultiLineWithoutAction);
        snackBar.text(toDisplay);
        snackBar.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.show_feedback, container, false);
        Navigator.sendScreenView(getActivity(), "HelpAndFeedbackFragment");
        userSession = new UserPreferences(getContext());
        ((HostActivity) getActivity()).updateToolbar();
        // Sets the screen title now; the activity is attached during onCreateView, so the null
        // check in onFinish passes here.
        onFinish();


        // bindViews must run before the three calls after it, which all use views it looks up;
        // setupAdapters also needs versionText.
        bindViews(root);
        setupAdapters();
        setupSendListener();
        applyGravity();

        return root;
    }

    private void setupSendListener() {
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent unless validateInput passes; it also fills feedbackMessage,
                // which sendFeedback reads.
                if (validateInput())
                    sendFeedback();
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs setupAdapters a second time after onCreateView, putting a new adapter on the
        // spinner.
        setupAdapters();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the items the activity or other fragments put in the menu, so this screen shows
        // none of them.
        menu.clear();

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    private void bindViews(View root) {
        // Casting the host to MessageDisplay throws ClassCastException on a host activity that
        // does not implement it.
        snackBar = ((MessageDisplay) getActivity()).getSnackBar();
        sendButton = (Button) root.findViewById(R.id.email_sendEmail);
        messageInput = (EditText) root.findViewById(R.id.email_message);
        feedbackTypeSpinner = (LazySpinner) root.findViewById(R.id.feedback_type);

        versionText = (TextView) root.findViewById(R.id.tvVersion);
        // The label reads the version label, a space, then the version name.
        versionText.setText(getString(R.string.version) + " " + Navigator.getVersionName());

        privacyPolicyText = (TextView) root.findViewById(R.id.tvPrivacyPolicy);
        privacyPolicyText.setText(getString(R.string.privacy_policy));

        // The link pattern is the displayed privacy-policy text itself, so the whole label becomes
        // one link; because it is compiled as a regex, any pattern characters in a translation of
        // that text act as syntax.
        Pattern pattern = Pattern.compile(getString(R.string.privacy_policy));
        // Linkify calls this for each match and uses the returned string as the link target
        // instead of the matched text.
        Linkify.TransformFilter mTransform = new Linkify.TransformFilter() {
            @Override
            public final String transformUrl(final Matcher match, String url) {

                if ("BrandTwo".equalsIgnoreCase("BrandTwo") || "BrandTwo".equalsIgnoreCase("BrandThree")) {
                    // Language code "ar", in any case, gets the path without the EN segment; every
                    // other language gets the EN path.
                    if(Navigator.getLanguageCode().equalsIgnoreCase("ar"))
                        return new String("http://www.portal-two.example/docs/privacy-policy-contents.php");
                    else
                        return new String("http://www.portal-two.example/EN/docs/privacy-policy-contents.php");
                }

                else {
                    return new String("http://www.portal-one.example/docs/privacy-policy-contents.php");
                }
            }
        };

        // The empty scheme adds no prefix and there is no match filter, so each match links to
        // exactly the URL the transform returns.
        Linkify.addLinks(privacyPolicyText, pattern, "", null, mTransform);
    }

    private void setupAdapters() {
        feedbackTypeAdapter =
                new FeedbackTypeSpinner(getActivity());
        feedbackTypeSpinner.setAdapter(feedbackTypeAdapter);

        versionText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Long-pressing the version label toasts the build info; returning false leaves
                // the long click unconsumed.
                Toast.makeText(getActivity(),"" + Navigator.buildInfo,Toast.LENGTH_SHORT).show();
                return false;
            }
        });

    }

    private boolean validateInput() {
        boolean toReturn = true;
        // Trimmed, so a message of only spaces counts as empty; the value stays in feedbackMessage
        // for sendFeedback.
        feedbackMessage = this.messageInput.getText().toString().trim();
        String toDisplay = "";

        // The type check comes first and the message check below runs only if it passed, so at
        // most one message is shown.
        if (feedbackTypeSpinner.hasSelectedId()) {
            toDisplay = getString(R.string.feedback_type_msg);
            toReturn = false;
        }

        if (toReturn) {
            if (feedbackMessage.equals("")) {
                toDisplay = getString(R.string.feedback_message);
                toReturn = false;
            }
        }

        // A failed check shows its text once on the snackbar.
        if (toReturn == false) {
            showMessage(toDisplay);
        }

        return toReturn;
    }

    public void sendFeedback() {
        // Offline, no request is made and only the network message is shown.
        if (Navigator.isNetworkAvailable(getActivity())) {
            Dialog pDialog = Navigator.showWaitDialog(getActivity(), "");
            // The user cannot dismiss the wait dialog; it is handed to the request task below.
            pDialog.setCancelable(false);

            // appKey, appId, user_id and lang go as request parameters, while the type and text go
            // in the JSON body.
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("appKey", Navigator.appKey));
            nameValuePairs.add(new BasicNameValuePair("appId", Navigator.appId));
            nameValuePairs.add(new BasicNameValuePair("user_id", UserPreferences.getInstance(getActivity()).getUserId()));
            nameValuePairs.add(new BasicNameValuePair("lang", Navigator.getLanguageCode()));

            JSONObject inputJson = new JSONObject();
            try {
                inputJson.put("feedBackType", feedbackTypeSpinner.getSelectedId());
                inputJson.put("feedBackContent", feedbackMessage);
            } catch (JSONException e) {
                // On a JSONException the trace is printed and the request still goes with the keys
                // put before it.
                e.printStackTrace();
            }

            String url = getResources().getString(R.string.rest_feedback);
            Navigator.HttpRequestData data = new Navigator.HttpRequestData();
            data.method = "POST";
            data.url = url;
            data.params = nameValuePairs;
            data.body = inputJson;
            // currentRequestUrl is static state on Navigator, also set by the other request
            // methods in these screens.
            Navigator.currentRequestUrl = url;
            ApiRequestTask task = new ApiRequestTask();
            task.setDialog(pDialog);
            task.setListener(this);
            // The request name is the URL, which is what onSuccess and onError2 compare against
            // rest_feedback.
            task.requestName = url;
            Navigator.executeRequestTask(task, data);
        } else {
            showMessage(getResources().getString(
                    R.string.network_not_available));
        }

    }

    @Override
    public void onSuccess(String response, String getRequestIdentifier, String postRequestTag) {

        if(destroyed)
            return;

        Gson gson = new Gson();
        // Matched without regard to case; a reply under any other identifier is ignored.
        if (getRequestIdentifier
                .equalsIgnoreCase(getResources().getString(R.string.rest_feedback))) {

            Message2 res = gson
                    .fromJson(
                            response,
                            Message2.class);

            // Toasts the server's msg field, then leaves the screen through the activity's Back
            // handling.
            Toast.makeText(getActivity(), res.getMsg(), Toast.LENGTH_SHORT).show();
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onError2(String response, String callingEndPoint, String requestTag, String errorMessage, int errorType) {
        if (!destroyed) {
            // Only failures of the feedback request are considered.
            if (callingEndPoint.equalsIgnoreCase(getResources().getString(R.string.rest_feedback))) {
                // Only errors with a nonzero errorType are shown.
                if (errorType != 0)
                    showMessage(errorMessage);
            }
        }
    }

    @Override
    public void onFinish() {
        // getActivity is null when the fragment is detached, and the title is then left alone.
        if (getActivity() != null)
            getActivity().setTitle(getString(R.string.help_and_feedback));
    }

}
