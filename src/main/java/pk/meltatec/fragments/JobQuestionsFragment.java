/*
 * Collects a job seeker's answers to a job's application questions and posts them to the apply
 * endpoint. When the "hasQuestions" argument is "Y", the questions are fetched from the server and
 * shown full screen with their own apply button. Otherwise a city-choice question and a relocation
 * question are built locally and shown in a card over a dimmed backdrop. Both modes share the
 * questions list, which the adapter fills with answers, validateAnswers checks and
 * submitApplication serialises. Both requests report back through onSuccess and onError2, which
 * tell them apart by API name or request URL.
 */
package pk.meltatec.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mihnati.seeker.R;
import com.rey.material.widget.SnackBar;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import pk.meltatec.adapters2.QuestionsAdapter;
import pk.meltatec.callbacks.Actionable;
import pk.meltatec.callbacks.MessageDisplay;
import pk.meltatec.callbacks.ToggleListener;
import pk.meltatec.models.lookup.LookupItem;
import pk.meltatec.models.questionnaire.QuestionAnswer;
import pk.meltatec.models.questionnaire.QuestionItem;
import pk.meltatec.models.questionnaire.QuestionResponse;
import pk.meltatec.seeker.ApiRequestTask;
import pk.meltatec.seeker.HostActivity;
import pk.meltatec.seeker.Navigator;
import pk.meltatec.seeker.ResponseListener;
import pk.meltatec.seeker.UserPreferences;

/**
 * Implements Actionable so the adapter, given this fragment as its change listener, can call
 * perform() to resize the card; as ResponseListener it receives the results of both the question
 * fetch and the apply request.
 */
public class JobQuestionsFragment extends Fragment implements Actionable, ResponseListener {

    SnackBar snackBar;
    QuestionResponse questionnaire;
    private UserPreferences userSession;
    private boolean isRtl;
    private LinearLayout questionsContainer;
    private ListView questionsList;
    private TextView subHeading;
    private Button applyButton, retryButton, applyDialogButton, cancelDialogButton;
    private String companyId, jobId;
    private RelativeLayout parentLayout, errorParent;
    private ImageView noDataImage, errorImage;
    private View errorView;
    private TextView errorHeading, errorMessage;
    private ToggleListener toggleListener;
    /**
     * Replaced by the server's list in onSuccess, then extended by buildQuestions; each item's
     * getUserInfoId holds the chosen answer id that validation and submission read.
     */
    List<QuestionItem> questions = new ArrayList<>();
    private String currentValue = "";
    private int pageIndex = 1;
    private String mode = "add";
    Boolean isEditing = false;
    private List<LookupItem> cities;
    /**
     * hasQuestions equal to "Y" (any case) selects server mode; cityFilterExtraChk equal to
     * "willingToRelocate" adds the relocation question; relocationCities is filled by
     * buildQuestions and reused in the validation message.
     */
    private String cityFilterExtraChk, hasQuestions, relocationCities;
    private CardView cardView;
    private ViewGroup rootView;
    private float density;
    /**
     * cardWidth is 280dp in pixels and is the width every measurement uses; fixedHeight is the
     * card height not taken by the question list.
     */
    private int cardWidth, fixedHeight;
    private String jobCity;


    /**
     * Cities travel through the Bundle as a Gson JSON string and only when the list is non-empty;
     * null arguments are left out, so onCreate reads them back as null.
     */
    public static Fragment newInstance(String company_id, String jid, String jobCity, List<LookupItem> cities, String cityFilterExtraChk, String hasQuestions) {

        Bundle args = new Bundle();
        args.putString("company_id", company_id);
        args.putString("jid", jid);
        if (cities != null && cities.size() > 0) {
            Gson gson = new Gson();
            String citiesJson = gson.toJson(cities);
            args.putString("cities", citiesJson);
        }
        if (jobCity != null)
            args.putString("jobCity", jobCity);

        if (cityFilterExtraChk != null)
            args.putString("cityFilterExtraChk", cityFilterExtraChk);
        if (hasQuestions != null)
            args.putString("hasQuestions", hasQuestions);

        JobQuestionsFragment fragment = new JobQuestionsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Arguments are read here rather than in onCreateView because createContentView already
        // depends on hasQuestions.
        companyId = getArguments().getString("company_id");
        jobId = getArguments().getString("jid");
        String citiesJson = getArguments().getString("cities");
        if (citiesJson != null) {
            // The anonymous TypeToken subclass keeps the generic type, so Gson rebuilds an
            // ArrayList of LookupItem rather than generic maps.
            Type type = new TypeToken<ArrayList<LookupItem>>() {
            }.getType();
            cities = new Gson().fromJson(citiesJson, type);
        }
        jobCity=getArguments().getString("jobCity");
        cityFilterExtraChk = getArguments().getString("cityFilterExtraChk");
        hasQuestions = getArguments().getString("hasQuestions");
        // Null ids become empty strings, so the request parameters and JSON body never carry null
        // for them.
        if (companyId == null)
            companyId = "";
        if (jobId == null)
            jobId = "";
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = createContentView(inflater, container, savedInstanceState);

        // Pixels per dp; with a density of 2.0, cardWidth becomes 560 px.
        density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        getActivity().getWindowManager().getDefaultDisplay();


        cardWidth = (int) (280 * density);

        Navigator.sendScreenView(getActivity(), "QuestionAwnserDynamicFragment");
        isRtl = Navigator.isRtlLanguage(Navigator.getLanguageCode());
        // Order matters: bindViews must run before setupButtons, computeLayoutSizes and
        // setupListeners, all of which use the views it looks up.
        bindViews(v);
        setupButtons(v);
        computeLayoutSizes();
        onInitialize();
        setupListeners();
        ((HostActivity) getActivity()).updateToolbar();
        // In server mode the list is filled later, when onSuccess calls populateAdapter; in dialog
        // mode it is built at once from a fresh list, so buildQuestions appends only the local
        // questions.
        if (hasQuestions != null && hasQuestions.equalsIgnoreCase("Y")) {
            loadQuestions();
            getActivity().setTitle(getString(R.string.add_job_questions));
        } else {
            subHeading.setText(getString(R.string.questions_dialog_heading));
            questions = new ArrayList<>();
            populateAdapter();
        }
        return v;
    }

    /**
     * Server mode hides the dialog's apply/cancel row and shows applyButton; dialog mode does the
     * reverse. applyButton keeps its listener while invisible, because the dialog's apply button
     * forwards to it through performClick.
     */
    private void setupButtons(View v) {
        if (hasQuestions != null && hasQuestions.equalsIgnoreCase("Y")) {
            v.findViewById(R.id.vgDialogButtons).setVisibility(View.INVISIBLE);
            applyButton.setVisibility(View.VISIBLE);
            return;
        }

        v.findViewById(R.id.vgDialogButtons).setVisibility(View.VISIBLE);
        applyButton.setVisibility(View.INVISIBLE);
    }

    private View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.question_awnsers_dynamic_layout, container, false);
        if (hasQuestions != null && hasQuestions.equalsIgnoreCase("Y")) {
            // Server mode adds the content at index 0, ahead of the children the root layout
            // already holds.
            rootView.addView(inflater.inflate(R.layout.questions_dynamic_main_layout, container, false), 0);
        } else {
            // Shown as a dialog: the questions sit inside a card over a dimmed background
            rootView.setBackgroundColor(getResources().getColor(R.color.translucent_dark));
            // Clickable, the backdrop takes the taps beside the card instead of the screen under it.
            rootView.setClickable(true);
            // The card is inflated without attaching so it gets layout params from rootView, then
            // added explicitly; the question layout is attached straight into it.
            cardView = (CardView) inflater.inflate(R.layout.empty_card_layout, rootView, false);
            rootView.addView(cardView);
            inflater.inflate(R.layout.questions_dynamic_main_layout, cardView, true);
        }

        return rootView;
    }

    // Height taken by everything in the card except the question list
    private void computeLayoutSizes() {
        fixedHeight = 0;
        fixedHeight = (int) (50 * density);
        fixedHeight += Navigator.measureHeight(subHeading, cardWidth);
        fixedHeight += Navigator.measureHeight(applyButton, cardWidth);
    }

    @Override
    public void perform() {
        // Only dialog mode creates cardView, so in server mode resizing is skipped.
        if (cardView == null)
            return;
        // The card is sized to the list's measured height plus the fixed part, so it wraps its
        // questions instead of filling the screen.
        int listHeight = Navigator.measureListHeight(questionsList, null, cardWidth);
        ViewGroup.LayoutParams layoutParams = cardView.getLayoutParams();
        layoutParams.height = listHeight + fixedHeight;
        cardView.setLayoutParams(layoutParams);
        cardView.requestLayout();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears every item already in the menu, so this screen adds none of its own.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The save item reloads the question list from the server.
        if (item.getItemId() == R.id.menu_save) {
            loadQuestions();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void setupListeners() {
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validateAnswers())
                    submitApplication();
            }
        });

        applyDialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog's apply button reuses the main button's validate-then-submit path.
                applyButton.performClick();
            }
        });

        cancelDialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel closes the dialog the same way the back key would.
                getActivity().onBackPressed();
            }
        });
    }

    /**
     * Checks questions in list order and stops at the first failure. The relocation question
     * passes only when the answer is "Y", so answering "N" blocks the application with a message
     * naming the cities. Every other question fails when its answer id is "", which is the id of
     * the placeholder option, so an untouched dropdown counts as unanswered. An empty list passes.
     */
    private boolean validateAnswers() {
        if (questions.size() > 0) {
            for (int i = 0; i < questions.size(); i++) {

                if (questions.get(i).getQuestionId().equals("willingToRelocate")) {
                    if (!questions.get(i).getUserInfoId().equals("Y")) {
                        showSnackBar(getString(R.string.are_you_willing_to_relocate_msg,relocationCities));
                        return false;
                    }
                } else {
                    if (questions.get(i).getUserInfoId().equals("")) {
                        showSnackBar(questions.get(i).getErrorMessage());
                        return false;
                    }
                }
            }
            return true;
        }

        return true;
    }


    /**
     * Uses the host activity's shared snackbar, restyled for multi-line text without an action
     * button.
     */
    private void showSnackBar(String msg) {
        Navigator.hideKeyboard(getActivity());
        snackBar.applyStyle(R.style.SnackBarMultiLineWithoutAction);
        snackBar.text(msg);
        snackBar.show();
    }

    private void bindViews(View v) {
        // The host activity must implement MessageDisplay, just as onCreateView requires it to be
        // a HostActivity.
        snackBar = ((MessageDisplay) getActivity()).getSnackBar();
        parentLayout = (RelativeLayout) v.findViewById(R.id.rl_parent);
        userSession = new UserPreferences(getActivity());
        questionsList = (ListView) v.findViewById(R.id.lv_job_question);
        questionsContainer = (LinearLayout) v.findViewById(R.id.ll_lv_job_question);

        subHeading = (TextView) v.findViewById(R.id.tv_subHeading);

        applyButton = (Button) v.findViewById(R.id.btnApply);
        applyDialogButton = (Button) v.findViewById(R.id.btnApplyDialog);
        cancelDialogButton= (Button) v.findViewById(R.id.btnCancelDialog);
        // Content stays invisible until populateAdapter has a list to show, so an empty screen is
        // not displayed while loading.
        parentLayout.setVisibility(RelativeLayout.INVISIBLE);

        errorView = v.findViewById(R.id.error);
        errorParent = (RelativeLayout) errorView.findViewById(R.id.noDataFound_Parent);
        errorMessage = (TextView) errorView.findViewById(R.id.noDataFound_Text2);
        errorHeading = (TextView) errorView.findViewById(R.id.noDataFound_Text1);
        errorImage = (ImageView) errorView.findViewById(R.id.noDataFound_Image);
        noDataImage = (ImageView) errorView.findViewById(R.id.noDataFound_Image);

        retryButton = (Button) errorView.findViewById(R.id.retry);

    }

    /**
     * Replaces the content with the error view. Retry hides the error again and refetches the
     * questions.
     */
    public void showNetworkError() {
        parentLayout.setVisibility(RelativeLayout.GONE);
        errorView.setVisibility(View.VISIBLE);
        errorImage.setVisibility(View.VISIBLE);
        errorHeading.setVisibility(View.VISIBLE);
        errorMessage.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.VISIBLE);
        errorMessage.setVisibility(View.VISIBLE);
        errorImage.setImageDrawable(getResources().getDrawable(R.drawable.network_error_icon));
        errorHeading.setText(getString(R.string.network_error_heading));
        errorMessage.setText(getString(R.string.unable_to_load_profile));
        retryButton.setText(getString(R.string.no_internet_retry_button));
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorView.setVisibility(View.GONE);
                loadQuestions();
            }
        });
    }

    private void onInitialize() {
    }

    @Override
    public void onAttach(Activity activity)  {
        super.onAttach(activity);
        // The toggle is set false on attach and set true again only after a successful
        // application.
        if (activity instanceof ToggleListener) {
            toggleListener = (ToggleListener) activity;
            toggleListener.onToggled(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Shows the content, appends the local questions, then puts a placeholder option first in
     * every question: its id is "" and its label is the question's hint. For the relocation
     * question the options become [hint (""), Yes ("Y"), No ("N")].
     */
    private void populateAdapter() {
        parentLayout.setVisibility(RelativeLayout.VISIBLE);
        buildQuestions();

        // Every question starts with an empty placeholder option
        if (questions.size() > 0) {
            for (int i = 0; i < questions.size(); i++) {
                QuestionItem question = questions.get(i);
                QuestionAnswer option = new QuestionAnswer();
                option.setAnswerId("");
                option.setAnswer(question.getHint());
                question.getMetaData().add(0, option);
            }
        }
        QuestionsAdapter adapter = new QuestionsAdapter(getActivity(), questions);
        adapter.setChangeListener(this);
        questionsList.setAdapter(adapter);
        // Sizes are recomputed after the sub-heading may have been set by onSuccess, then the card
        // is fitted to the new list.
        computeLayoutSizes();
        perform();
    }

    @Override
    public void onSuccess(String response, String REQUEST_NAME, String REQUEST_URL) {
        Gson gson = new Gson();
        // The same model parses both responses; getApiName tells them apart.
        questionnaire = gson
                .fromJson(response,
                        QuestionResponse.class);
        if (questionnaire == null)
            return;

        // "jobques" marks the question list; any other API name is handled as an apply result.
        if (questionnaire.getApiName().equalsIgnoreCase("jobques")) {

            if (questionnaire != null) {

                subHeading.setText(questionnaire.getData().getSubHeading());   //set Sub Heading
                getActivity().setTitle(questionnaire.getData().getHeading());
            }

            questions = questionnaire.getData().getJobQuestions();

            populateAdapter();
        } else {
            // Every non-question response broadcasts "updateApplyButton" with the job id, whether
            // or not a message follows.
            Intent intent = new Intent("updateApplyButton").putExtra("jid", jobId);
            getActivity().sendBroadcast(intent);
            if (questionnaire.getMessage() != null && !questionnaire.getMessage().equals("")) {
                // Only an "applyJob" reply with a non-empty message flips the toggle, shows the
                // message and closes the screen.
                if (questionnaire.getApiName().equalsIgnoreCase("applyJob")) {
                    if (toggleListener != null)
                        toggleListener.onToggled(true);
                    showSnackBar(questionnaire.getMessage());
                    getActivity().onBackPressed();

                }
            }
        }

    }

    /**
     * Appends to whatever questions already holds, so server questions come first and local ones
     * after. Each city becomes a dropdown option whose id is the city id and whose label is its
     * name.
     */
    private void buildQuestions() {
        if (cities != null && cities.size() > 0) {
            QuestionItem cityQuestion = new QuestionItem();
            cityQuestion.questionId = "job_city";
            cityQuestion.question = getString(R.string.select_a_city_to_apply);
            cityQuestion.required = true;
            cityQuestion.inputType = "dropdown";
            cityQuestion.viewType = "number";
            cityQuestion.errorMessage = getString(R.string.please_choose_city);
            cityQuestion.hint = getString(R.string.please_choose_one);

            for (LookupItem city : cities) {
                QuestionAnswer option = new QuestionAnswer();
                option.setAnswerId(city.getId());
                option.setAnswer(city.getName());
                cityQuestion.metaData.add(option);
            }
            questions.add(cityQuestion);
        }
        if (cityFilterExtraChk != null && cityFilterExtraChk.equals("willingToRelocate")) {
            relocationCities = "";
            // City names are joined with ", ", so cities named A, B and C give "A, B, C". With no
            // cities, the job's own city is used; if that is also missing the text stays "".
            if (cities != null && cities.size() > 0) {
                relocationCities = cities.get(0).getName();
                for (int i = 1; i < cities.size(); i++)
                    relocationCities += ", " + cities.get(i).getName();
            }
            if (relocationCities.equals("") && jobCity != null) {
                relocationCities = jobCity;
            }
            QuestionItem willingToRelocate = new QuestionItem();
            willingToRelocate.questionId = "willingToRelocate";
            willingToRelocate.question = getString(R.string.are_you_willing_to_relocate, relocationCities);
            willingToRelocate.required = true;
            willingToRelocate.inputType = "dropdown";
            willingToRelocate.viewType = "number";
            willingToRelocate.errorMessage = getString(R.string.are_you_willing);
            willingToRelocate.hint = getString(R.string.please_choose_one);
            // Answer ids "Y" and "N" are the values validateAnswers checks and submitApplication
            // sends.
            QuestionAnswer op1 = new QuestionAnswer();
            op1.setAnswerId("Y");
            op1.setAnswer(getString(R.string.yes));
            willingToRelocate.metaData.add(op1);
            QuestionAnswer op2 = new QuestionAnswer();
            op2.setAnswerId("N");
            op2.setAnswer(getString(R.string.no));
            willingToRelocate.metaData.add(op2);
            questions.add(willingToRelocate);
        }
    }

    @Override
    public void onError2(String response, String REQUEST_NAME, String REQUEST_URL, String msg, int Request_Id) {
        // The request name is the request URL, so comparing it with the apply URL separates apply
        // failures, shown as a snackbar, from question-loading failures, shown as the full-screen
        // network error.
        if (REQUEST_NAME.equals(getResources().getString(R.string.rest_applyJob)))
            showSnackBar(msg);
        else
            showNetworkError();
    }

    private void submitApplication() {
        // With no connection, only a snackbar is shown and no request is made.
        if (Navigator.isNetworkAvailable(getActivity())) {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            JSONObject jsonObject = new JSONObject();
            nameValuePairs.add(new BasicNameValuePair("appKey", Navigator.appKey));
            nameValuePairs.add(new BasicNameValuePair("appId", Navigator.appId));
            nameValuePairs.add(new BasicNameValuePair("lang", Navigator.getLanguageCode()));
            // The wait dialog is created before the request is built and handed to the task.
            Dialog dialog = Navigator.showWaitDialog(getActivity(), "");
            try {
                jsonObject.put("appKey", Navigator.appKey);
                jsonObject.put("appId", Navigator.appId);
                jsonObject.put("lang", Navigator.getLanguageCode());
                jsonObject.put("user_id", userSession.getUserId());
                jsonObject.put("job_id", jobId);

                // Each question id becomes a key in the JSON body and its answer id the value,
                // such as "job_city" with the chosen city id and "willingToRelocate" with "Y".
                // JSONObject.put replaces on a repeated key, so two questions with the same id
                // send only the later answer.
                if (questions.size() > 0) {
                    for (int i = 0; i < questions.size(); i++) {
                        jsonObject.put(questions.get(i).getQuestionId(), questions.get(i).getUserInfoId());
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The same URL string is used as the endpoint, as Navigator.currentRequestUrl and as
            // the task's requestName that onError2 compares against.
            String url = getResources().getString(R.string.rest_applyJob);
            try {
                Navigator.HttpRequestData request = new Navigator.HttpRequestData();
                request.method = "POST";
                request.url = url;
                request.params = nameValuePairs;
                request.body = jsonObject;
                Navigator.currentRequestUrl = url;

                ApiRequestTask task = new ApiRequestTask();
                task.setDialog(dialog);
                task.setListener(this);
                task.requestName = url;
                Navigator.executeRequestTask(task, request);
            } catch (Exception ex) {
                showSnackBar(getResources().getString(R.string.server_unreachable));
            }
        } else {
            showSnackBar(getResources().getString(R.string.network_not_available));
        }
    }

    /**
     * Sends the user, job and company ids as GET parameters with an empty JSON body; the reply
     * arrives in onSuccess with API name "jobques".
     */
    private void loadQuestions() {
        if (Navigator.isNetworkAvailable(getActivity())) {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            JSONObject jsonObject = new JSONObject();
            nameValuePairs.add(new BasicNameValuePair("appKey", Navigator.appKey));
            nameValuePairs.add(new BasicNameValuePair("appId", Navigator.appId));
            nameValuePairs.add(new BasicNameValuePair("lang", Navigator.getLanguageCode()));

            nameValuePairs.add(new BasicNameValuePair("user_id", userSession.getUserId()));
            nameValuePairs.add(new BasicNameValuePair("jid", jobId));
            nameValuePairs.add(new BasicNameValuePair("company_id", companyId));
            Dialog dialog = Navigator.showWaitDialog(getActivity(), "");
            String url = getResources().getString(R.string.rest_jobQuestions);
            try {
                Navigator.HttpRequestData request = new Navigator.HttpRequestData();
                request.method = "GET";
                request.url = url;
                request.params = nameValuePairs;
                request.body = jsonObject;
                Navigator.currentRequestUrl = url;

                ApiRequestTask task = new ApiRequestTask();
                task.setDialog(dialog);
                task.setListener(this);
                task.requestName = url;
                Navigator.executeRequestTask(task, request);
            } catch (Exception ex) {
                showSnackBar(getResources().getString(R.string.server_unreachable));
            }
        } else {
            showSnackBar(getResources().getString(R.string.network_not_available));
        }
    }
}
