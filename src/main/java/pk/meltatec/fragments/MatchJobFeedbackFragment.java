/*
 * Lets the user report why a matched job does not suit them. On the report click six check boxes
 * are read into feedbackText, joined by "##", and submitFeedback POSTs that text with the job id
 * from the "jid" argument. Without a network, or when starting the request throws, showState(1)
 * swaps the form for an error view whose retry button shows the form again and resends. A reply
 * with code "11" finishes the host activity and toasts the server message; any other code, and any
 * error, shows the message instead. Replies after onDestroy are dropped.
 */
package pk.meltatec.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mihnati.seeker.R;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import pk.meltatec.models.feedback.FeedbackResponse;
import pk.meltatec.seeker.ApiRequestTask;
import pk.meltatec.seeker.Navigator;
import pk.meltatec.seeker.ResponseListener;
import pk.meltatec.seeker.UserPreferences;

public class MatchJobFeedbackFragment extends Fragment implements ResponseListener{

    private UserPreferences userSession ;
    String jobId;
    private boolean destroyed;

    CheckBox jobTitleCheck;
    CheckBox salaryCheck;
    CheckBox industryCheck;
    CheckBox skillsCheck;
    CheckBox locationCheck;
    CheckBox fieldCheck;
    Button reportButton;
    private ScrollView scrollView;

    private View errorView;
    private ImageView noDataImage;
    private TextView noDataTitle;
    private TextView noDataText;
    private Button retryButton;

    private String feedbackText;

    private RelativeLayout rootLayout;

    /**
     * The job id travels in the arguments under "jid", which onCreateView reads back.
     */
    public static MatchJobFeedbackFragment newInstance(String jid) {
        Bundle args = new Bundle();
        args.putString("jid", jid);
        MatchJobFeedbackFragment fragment = new MatchJobFeedbackFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Supplies the user id sent with the feedback.
        userSession = new UserPreferences(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.match_job_feed_back_layout, container, false);
        Navigator.sendScreenView(getActivity(), "MatchJobFeedbackFragment");
        // Requires the arguments set by newInstance; getArguments would otherwise be null here.
        jobId = getArguments().getString("jid");
        bindViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The listeners go on after onCreateView has bound the views they use.
        setupListeners();
    }

    private void bindViews(View root) {

        rootLayout = (RelativeLayout)root.findViewById(R.id.rl_parent);
        scrollView = (ScrollView)root.findViewById(R.id.sv_parent);
        jobTitleCheck = (CheckBox)root.findViewById(R.id.ck_job_title);
        salaryCheck = (CheckBox)root.findViewById(R.id.ck_salary_range);
        industryCheck = (CheckBox)root.findViewById(R.id.ck_industry);
        skillsCheck = (CheckBox)root.findViewById(R.id.ck_skils);
        locationCheck = (CheckBox)root.findViewById(R.id.ck_location);
        fieldCheck = (CheckBox)root.findViewById(R.id.ck_my_field);
        reportButton = (Button) root.findViewById(R.id.btn_report_this);

        ViewGroup errorViewParent = (ViewGroup) root.findViewById(R.id.error_view);

        // The error view is the first child of error_view; showState toggles it against the scroll
        // view.
        errorView = errorViewParent.getChildAt(0);
        noDataImage = (ImageView) root.findViewById(R.id.noDataFound_Image);
        noDataTitle = (TextView) root.findViewById(R.id.noDataFound_Text1);
        noDataText = (TextView) root.findViewById(R.id.noDataFound_Text2);
        retryButton = (Button) root.findViewById(R.id.retry);

    }

    private void setupListeners() {
        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset on each click, so reasons from an earlier click are not kept.
                feedbackText = "";
                if (jobTitleCheck.isChecked())
                    appendReason(getString(R.string.job_title_not));
                if (salaryCheck.isChecked())
                    appendReason(getString(R.string.wrong_salary));
                if (industryCheck.isChecked())
                    appendReason(getString(R.string.industry_not_exciting));
                if (skillsCheck.isChecked())
                    appendReason(getString(R.string.skills_mismatch));
                if (locationCheck.isChecked())
                    appendReason(getString(R.string.location_mismatch));
                if (fieldCheck.isChecked())
                    appendReason(getString(R.string.not_my_field));

                // With no box checked the text stays empty: a message asks for a choice and
                // nothing is sent.
                if (feedbackText.equals(""))
                {
                    Navigator.showMessage(getActivity(), getString(R.string.no_option_selected));
                }
                else {
                    submitFeedback();
                }
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the form again before retrying; if the device is still offline,
                // submitFeedback brings the error view back.
                showState(0);
                submitFeedback();
            }
        });
    }

    /**
     * Joins reasons with "##": two checked boxes whose texts are A and B give "A##B".
     */
    private void appendReason(String reason) {
        if (feedbackText.equals("")) {
            feedbackText = reason;
        } else {
            feedbackText = feedbackText + "##" + reason;
        }
    }

    /**
     * State 0 shows the form and 1 the network error; any other value changes nothing.
     */
    private void showState(int state){
        switch (state){

            case 0:     //show data
                scrollView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.INVISIBLE);

                break;

            case 1:     //no internet
                scrollView.setVisibility(View.INVISIBLE);

                errorView.setVisibility(View.VISIBLE);
                // Fills the error view with the network error image, texts and retry label.
                noDataImage.setImageResource(R.drawable.network_error_icon);
                noDataTitle.setText(getString(R.string.network_error_heading));
                noDataText.setText(getString(R.string.network_error_text));
                retryButton.setText(getString(R.string.no_internet_retry_button));
                retryButton.setVisibility(View.VISIBLE);

                break;
        }
    }

    public void submitFeedback() {
        if (Navigator.isNetworkAvailable(getActivity())) {
            // The wait dialog is handed to the task below.
            Dialog progressDialog = Navigator.showWaitDialog(getActivity(), "");

            // Everything, the reason text included, goes as request parameters; the JSON body is
            // empty.
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
            JSONObject data = new JSONObject();

            nameValuePairs.add(new BasicNameValuePair("appKey", Navigator.appKey));
            nameValuePairs.add(new BasicNameValuePair("appId", Navigator.appId));
            nameValuePairs.add(new BasicNameValuePair("lang", Navigator.getLanguageCode()));
            nameValuePairs.add(new BasicNameValuePair("user_id", userSession.getUserId()));
            nameValuePairs.add(new BasicNameValuePair("jid", jobId));
            nameValuePairs.add(new BasicNameValuePair("feedbacktext", feedbackText));

            // The URL doubles as the request name that onSuccess and onError2 match.
            String url = getResources().getString(R.string.rest_match_job_feedback);
            try {
                Navigator.HttpRequestData data2 = new Navigator.HttpRequestData();
                data2.method = "POST";
                data2.url = url;
                data2.params = nameValuePairs;
                data2.body = data;
                Navigator.currentRequestUrl = url;
                ApiRequestTask task = new ApiRequestTask();
                task.setDialog(progressDialog);
                task.setListener(this);
                task.requestName = url;
                Navigator.executeRequestTask(task, data2);
            } catch (Exception e) {
                showState(1);
            }
        } else {
            showState(1);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    @Override
    public void onSuccess(String response, String getRequestIdentifier, String postRequestTag) {
        // Dropped after onDestroy, when getResources would no longer be usable.
        if(destroyed)
            return;

        // A null identifier is ignored, and only the match-feedback reply is handled.
        if (getRequestIdentifier != null) {
            if (getRequestIdentifier.equals(getResources().getString(R.string.rest_match_job_feedback))) {
                FeedbackResponse feedbackResponse = new Gson().fromJson(response, FeedbackResponse.class);

                // Code "11" finishes the activity and toasts the message; any other code shows the
                // message and keeps the screen.
                if (feedbackResponse.getCode().equals("11")) {
                    getActivity().finish();
                    Toast.makeText(getActivity(), feedbackResponse.getMessage(), Toast.LENGTH_LONG).show();
                } else {
                    Navigator.showMessage(getActivity(), feedbackResponse.getMessage());
                }
            }

        }
    }

    @Override
    public void onError2(String response, String tag, String requestTag, String errMessage, int responseCode) {
        if(destroyed)
            return;

        if (tag != null) {
            if (tag.equals(getResources().getString(R.string.rest_match_job_feedback))) {
                // Only the server-unreachable text switches to the error view; the message itself
                // is shown for every error of this request.
                if (errMessage.equals(getString(R.string.server_unreachable)))
                    showState(1);
                Navigator.showMessage(getActivity(), errMessage);
            }
        }
    }
}
