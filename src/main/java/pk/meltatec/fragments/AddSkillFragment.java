/*
 * Lets the user add skills, each with an experience level, to a profile and remove existing ones,
 * keeping the shared static skillList in step with the server's replies. Typing two or more
 * characters starts a skill search through Navigator and rebuilds the suggestion adapter over
 * Navigator.skillNames. Picking a suggestion fills skillId, selectedSkillName and skillType, while
 * text that was left unpicked is resolved inside saveSkill. The save menu item posts the skill,
 * and each row's delete button opens a confirmation dialog that sends a DELETE request. Both
 * requests report back to onSuccess or onError2, which branch on the reply's API name to change
 * skillList and refresh the list, and onDestroy hands the list back to ProfileActivity.
 */
package pk.meltatec.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mihnati.seeker.R;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.EditText;
import com.rey.material.widget.SnackBar;
import com.rey.material.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import pk.meltatec.spinner.SearchableAdapter;
import pk.meltatec.spinner2.SkillsLevelsSpinner;
import pk.meltatec.callbacks.MessageDisplay;
import pk.meltatec.models.detailresponse.DetailResponse;
import pk.meltatec.models.skills.SkillItem;
import pk.meltatec.seeker.ApiRequestTask;
import pk.meltatec.seeker.HostActivity;
import pk.meltatec.seeker.Navigator;
import pk.meltatec.seeker.ProfileActivity;
import pk.meltatec.seeker.ResponseListener;
import pk.meltatec.seeker.SuggestionAdapter;
import pk.meltatec.seeker.UserPreferences;
import pk.meltatec.sync.database.DataDictionary;
import pk.meltatec.widget.LazySpinner;

public class AddSkillFragment extends Fragment implements ResponseListener {

    Context context;
    ProfileActivity profileActivity;
    UserPreferences userSession;
    private EditText skillEditText;
    private LazySpinner experienceSpinner;
    private ListView skillsListView;
    private SuggestionAdapter<String> suggestionAdapter;
    SearchableAdapter<DataDictionary> experienceAdapter;
    SkillAdapter skillAdapter;
    /**
     * Only addedSkillNames is read here: its entries are joined into the comma list sent with each
     * search text.
     */
    private ArrayList<String> addedSkillNames = new ArrayList<String>();
    private ArrayList<String> addedSkillIds = new ArrayList<String>();
    private ArrayList<String> addedSkillTypes = new ArrayList<String>();
    EditText hiddenEditText;
    /**
     * True while the field text may not be a picked suggestion: it is set after a typed search or
     * the Done key, and cleared by a suggestion click or by any server reply.
     */
    boolean suggestionsPending = false;
    String selectedSkillName = "";
    String skillId = "";
    String skillType = "";
    /**
     * Holds the id that experienceAdapter gives for the selected spinner position, and is sent as
     * skill_rate.
     */
    String skillRate = "";
    DetailResponse response;
    /**
     * Static and shared by every instance. It is set by newInstance, which must run before the
     * view is created, and nulled in onDestroy unless the activity is changing configuration.
     */
    public static List<SkillItem> skillList;
    /**
     * Index recorded when a row's delete button is tapped, and removed from skillList once the
     * "skills" reply arrives.
     */
    int deletePosition;
    SnackBar snackBar;
    /**
     * Blocks a second saveSkill call while one is running; every path through saveSkill sets it
     * back to false.
     */
    private boolean saving;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the save item never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.add_skill_layout, container, false);
        Navigator.sendScreenView(getActivity(), "AddSkillFragment");
        // bindViews must run first, because applyRtlGravity, setupAdapters and setupListeners all
        // use the views it binds.
        bindViews(view);
        applyRtlGravity();
        // Reads the context from the container, so the fragment must be inflated into a non-null
        // parent.
        context = container.getContext();
        getActivity().setTitle(getString(R.string.add_skill));
        // Adapters are built before listeners, because the text watcher replaces suggestionAdapter
        // and the spinner listener reads experienceAdapter.
        setupAdapters();
        setupListeners();
        // The hosting activity must be a HostActivity as well as the ProfileActivity cast in
        // onAttach.
        HostActivity activity = (HostActivity) getActivity();
        activity.updateToolbar();
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the fragment is attached to anything other than a
        // ProfileActivity.
        profileActivity = (ProfileActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The list is handed back before it may be cleared, so ProfileActivity always receives the
        // edited list. On a configuration change the static list is kept, so the recreated
        // fragment can show it again.
        profileActivity.onSkillsUpdated(skillList);
        if (!profileActivity.isChangingConfigurations()) {
            skillList = null;
        }
        Navigator.clearSkillLists();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Every item is hidden and only the save item is shown again, so the menu must contain
        // menu_save or findItem returns null.
        final int size = menu.size();
        for (int i = 0; i < size; i++)
            menu.getItem(i).setVisible(false);

        menu.findItem(R.id.menu_save).setVisible(true);

        super.onCreateOptionsMenu(menu, inflater);
    }

    public static AddSkillFragment newInstance(List<SkillItem> skillLists) {
        AddSkillFragment addSkillFragment = new AddSkillFragment();
        AddSkillFragment.skillList = new ArrayList<SkillItem>();
        AddSkillFragment.skillList = skillLists;
        return addSkillFragment;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        if (item.getItemId() == R.id.menu_save) {
            // A tap while saving is true is ignored, but it still returns true as a handled item.
            if (!saving) {
                saving = true;
                saveSkill();
            }
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void showMessage(String message) {
        // Hides the keyboard, then shows the message in the activity's shared snackbar using the
        // multi-line style without an action.
        Navigator.hideKeyboard(getActivity());
        snackBar.applyStyle(R.style.SnackBarMultiLineWithoutAction);
        snackBar.text(message);
        snackBar.show();
    }

    private void bindViews(View view) {
        // The activity must implement MessageDisplay, which supplies the one snackbar used for all
        // messages.
        snackBar = ((MessageDisplay)getActivity()).getSnackBar();
        skillEditText = (EditText) view.findViewById(R.id.et_add_new_skill);
        experienceSpinner = (LazySpinner) view.findViewById(R.id.sp_work_experience);
        skillsListView = (ListView) view.findViewById(R.id.lv_skills);
        hiddenEditText = (EditText) view.findViewById(R.id.et_hiddenEditText);
        // Puts focus on the hidden field, so the skill field does not have focus when the screen
        // opens.
        hiddenEditText.requestFocus();
        userSession = UserPreferences.getInstance(getActivity());
    }

    private void applyRtlGravity() {
        if (Navigator.isCurrentLocaleRtl()) {
            skillEditText.setGravity(Gravity.RIGHT);
        }
    }

    private void setupAdapters() {

        // Navigator's app context is filled from this activity only when Navigator has none yet.
        if (Navigator.getAppContext(null) == null) {
            if (getActivity() != null) {
                Navigator.setAppContext(getActivity());
            }
        }

        experienceAdapter = new SkillsLevelsSpinner(getActivity());
        experienceAdapter.findIndexExpanded("-100");
        experienceSpinner.setAdapter(experienceAdapter);

        // The adapter's positions match the indexes that onItemClick uses to read
        // Navigator.skillNames, skillIds and skillDescriptions in parallel.
        suggestionAdapter = new SuggestionAdapter<>(getActivity(), R.layout.auto_complete_text_view_background, Navigator.skillNames);
        suggestionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        skillEditText.setAdapter(suggestionAdapter);
        skillEditText.setTextColor(getResources().getColor(R.color.black));
        // A threshold of 2 matches the length > 1 test in onTextChanged, so searching and the
        // drop-down both start at the second character.
        skillEditText.setThreshold(2);

        // Wraps the static skillList itself rather than a copy, so changes made in onSuccess
        // appear after notifyDataSetChanged.
        skillAdapter = new SkillAdapter(getActivity(), skillList);
        skillsListView.setAdapter(skillAdapter);
    }

    private void setupListeners() {
        experienceSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On touch-down, focus moves to the hidden field and the keyboard closes.
                // Returning false lets the spinner still open.
                if (event != null && event.getAction() == MotionEvent.ACTION_DOWN) {
                    hiddenEditText.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(hiddenEditText.getWindowToken(), 0);
                }
                return false;
            }
        });

        skillEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Text set by a completion is skipped, so a pick does not start a new search.
                // Typing "ja" (length 2) does start one.
                if (charSequence.toString().length() > 1 && !skillEditText.isPerformingCompletion()) {
                    suggestionAdapter.getFilter();
                    // Comma-separated list passed along with the search text
                    Integer i = 0;
                    String ids = "";
                    // For addedSkillNames ["Java", "SQL"], the loop builds ids = "Java,SQL". An
                    // empty list sends "".
                    while (i < addedSkillNames.size()) {
                        if (ids.equals("")) ids = addedSkillNames.get(i);
                        else
                            ids = ids + "," + addedSkillNames.get(i);
                        i++;
                    }

                    if (getActivity() != null) {
                        Navigator.searchSkills(getActivity(), charSequence.toString(), ids);
                    }

                    // A fresh adapter is bound over Navigator.skillNames on every qualifying
                    // keystroke, and the text is marked pending until a suggestion is picked.
                    suggestionAdapter = new SuggestionAdapter<>(getActivity(), R.layout.auto_complete_text_view_background, Navigator.skillNames);
                    suggestionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    skillEditText.setAdapter(suggestionAdapter);
                    suggestionAdapter.notifyDataSetChanged();
                    suggestionsPending = true;
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        skillEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {

                // Only the Done action is handled: it closes the keyboard, marks the text pending
                // and consumes the event. Other actions return false so the default handling runs.
                switch (actionId & EditorInfo.IME_MASK_ACTION) {
                    case EditorInfo.IME_ACTION_DONE:
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(skillEditText.getWindowToken(), 0);
                        suggestionsPending = true;
                        return true;
                }
                return false;
            }
        });

        skillEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                // The clicked position indexes Navigator's three parallel lists, and skillType is
                // taken from skillDescriptions.
                skillId = Navigator.skillIds.get(pos);
                selectedSkillName = Navigator.skillNames.get(pos);
                skillType = Navigator.skillDescriptions.get(pos);
                skillEditText.setText(selectedSkillName);
                skillEditText.setSelection(skillEditText.getText().length());
                // This must come after setText, because setText fires onTextChanged, which can set
                // the flag back to true.
                suggestionsPending = false;
            }
        });

        experienceSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(Spinner spinner, View view, int i, long l) {
                // Spinner position 0 still produces a rate here, but saveSkill rejects position 0
                // before the rate is used.
                skillRate = experienceAdapter.getIdAt(i);
            }
        });
    }

    @Override
    public void onSuccess(String responseBody, final String tag, final String requestTag) {

        // Gson returns null for a null string, so the responseBody check below also covers a null
        // response.
        response = new Gson().fromJson(responseBody, DetailResponse.class);
        // Cleared for every reply, including replies to a delete.
        suggestionsPending = false;

        if (responseBody != null) {
            // Only code "11" takes the add path; any other code for addSkill just shows the reply
            // message.
            if (response.getApiName().equals("addSkill")) {
                if (response.getCode().equals("11")) {

                    // Clears the form and returns the spinner to position 0, so the next save
                    // needs a new name and level.
                    skillEditText.setText("");
                    experienceSpinner.setSelection(0);
                    SkillItem responseSkill = response.getData();

                    // An existing skill with the same name only gets its rate updated
                    boolean update = false;
                    // If the list holds "Java" with rate "2" and the reply is "java" with rate
                    // "3", that item's rate becomes "3" and no row is added. Otherwise the new
                    // item is inserted at index 0.
                    for (SkillItem skill : skillList) {
                        if (skill.getSkillName().equalsIgnoreCase(responseSkill.getSkillName())) {
                            skill.setRate(responseSkill.getRate());
                            update = true;
                            break;
                        }
                    }

                    if (!update) {
                        skillList.add(0, response.getData());
                    }

                    if (response.getMessage() != null && !response.getMessage().equals("")) {
                        showMessage(response.getMessage());
                    }

                    if (skillAdapter != null) {
                        skillAdapter.notifyDataSetChanged();
                    }
                } else {
                    showMessage(response.getMessage());
                }
            } else if (response.getApiName().equals("skills")) {
                if (response.getMessage() != null && !response.getMessage().equals("")) {
                    showMessage(response.getMessage());
                }

                // Removes the row at deletePosition, the index stored by the last delete tap.
                skillList.remove(deletePosition);
                skillAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onError2(String response, String tag, String requestTag, String errMessage, int responseCode) {
        suggestionsPending = false;
        // Codes 1 and 2 show the server message when it is not empty. Every other case shows the
        // generic unreachable text. errMessage must not be null.
        if (responseCode == 1 && !errMessage.equals(""))
            showMessage(errMessage);
        else if (responseCode == 2 && !errMessage.equals(""))
            showMessage(errMessage);
        else
            showMessage(getResources().getString(R.string.server_unreachable));
    }

    /**
     * An inner class, so a row's delete button can set the fragment's deletePosition and open its
     * confirmation dialog. It holds the same list reference as skillList.
     */
    public class SkillAdapter extends BaseAdapter {

        private final List<SkillItem> skills;
        private Activity activity;
        private String yearSuffix;
        private String yearsSuffix;

        public SkillAdapter(Activity activity, List<SkillItem> skills) {
            this.activity = activity;
            this.skills = skills;
            this.yearSuffix = " " + this.activity.getString(R.string.year);
            this.yearsSuffix = " " + this.activity.getString(R.string.years);

        }

        @Override
        public int getCount() {
            // A null list yields zero rows, and getSkillAt then returns null.
            return skills != null ? skills.size() : 0;
        }

        public SkillItem getSkillAt(int position) {
            return skills != null ? skills.get(position) : null;
        }

        @Override
        public Object getItem(int position) {
            return getSkillAt(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            SkillViewHolder holder;
            SkillItem skill = getSkillAt(position);
            // A view and its holder are created only when no recycled view is passed in. The
            // right-to-left backgrounds are applied once at that point and stay with the recycled
            // view.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.skill_item_layout, null);
                holder = createViewHolder(view);
                view.setTag(holder);

                if (Navigator.isCurrentLocaleRtl()) {
                    view.findViewById(R.id.tv_blue_container).setBackgroundResource(R.drawable.skill_item_left_text_background_rtl);
                    view.findViewById(R.id.tv_right).setBackgroundResource(R.drawable.skill_item_right_text_background_rtl);
                }

            } else
                holder = (SkillViewHolder) view.getTag();

            if (skill.getRate().equals("1")) {
                holder.titleView.setText(Navigator.getSkillLevelName(getActivity(), skill.getRate()));
            } else {
                holder.titleView.setText(Navigator.getSkillLevelName(getActivity(), skill.getRate()));
            }

            // rateView shows the skill name, parsed by Html.fromHtml so HTML entities in the name
            // are decoded. titleView shows the level name.
            holder.rateView.setText(Html.fromHtml(skill.getSkillName()));
            // The listener is replaced on every bind, so a recycled view always deletes the row it
            // currently shows.
            holder.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deletePosition = position;
                    showDeleteConfirmation(activity.getResources().getString(R.string.delete_skill), skills.get(deletePosition).getSkillAutoId(), activity.getResources().getString(R.string.delete_skill_msg));
                }
            });

            return view;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        private SkillViewHolder createViewHolder(View skillItemView) {
            SkillViewHolder holder = new SkillViewHolder();
            holder.titleView = (TextView) skillItemView.findViewById(R.id.tv_left);
            holder.rateView = (TextView) skillItemView.findViewById(R.id.tv_right);
            holder.cancelButton = (ImageButton) skillItemView.findViewById(R.id.ib_cancel);
            return holder;
        }

        private class SkillViewHolder {
            public TextView titleView;
            public TextView rateView;
            public ImageButton cancelButton;
        }
    }

    /**
     * The positive button dismisses the dialog and then deletes the skill with the captured id.
     * The negative button only dismisses it.
     */
    public void showDeleteConfirmation(String title, final String skillAutoId, String message) {
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                fragment.dismiss();
                deleteSkill(skillAutoId);
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
                fragment.dismiss();
            }
        };

        builder.message(message)
                .title(title)
                .positiveAction(getResources().getString(R.string.delete))
                .negativeAction(getResources().getString(R.string.cancel));
        // Shown through the ProfileActivity's support fragment manager, which onAttach stores.
        DialogFragment.newInstance(builder).show(profileActivity.getSupportFragmentManager(), null);

    }

    private void deleteSkill(final String skillAutoId) {

        // With no network, only a message is shown and nothing else changes.
        if (Navigator.isNetworkAvailable(getActivity())) {
            Dialog dialog = Navigator.showWaitDialog(getActivity(), "");
            dialog.setCancelable(false);

            // All fields go as parameters; the body stays null. The verb is stored in endpoint and
            // the skills resource in method.
            ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
            JSONObject jsonObject = new JSONObject();
            list.add(new BasicNameValuePair("appKey", Navigator.appKey));
            list.add(new BasicNameValuePair("appId", Navigator.appId));
            list.add(new BasicNameValuePair("lang", Navigator.getLanguageCode()));
            list.add(new BasicNameValuePair("user_id", UserPreferences.getInstance(getActivity()).getUserId()));
            list.add(new BasicNameValuePair("skill_auto_id", skillAutoId));

            Navigator.HttpRequestData requestData = new Navigator.HttpRequestData();
            requestData.endpoint = "DELETE";
            requestData.method = getResources().getString(R.string.rest_skills);
            requestData.params = list;
            requestData.body = null;

            // Records the resource in Navigator's shared currentRequestUrl before the task runs.
            Navigator.currentRequestUrl = getResources().getString(R.string.rest_skills);

            ApiRequestTask task = new ApiRequestTask();
            task.setDialog(dialog);
            // The reply arrives in this fragment's onSuccess or onError2.
            task.setListener(this);
            task.requestName = "";
            Navigator.executeRequestTask(task, requestData);
        } else {
            showMessage(getResources().getString(R.string.network_not_available));
        }
    }


    /**
     * Checks run in this order: empty name, level at position 0, name resolution, duplicate check,
     * then the network. Each early exit clears saving.
     */
    private void saveSkill() {

        String skillName = skillEditText.getText().toString();
        int expPos = experienceSpinner.getSelectedItemPosition();

        if (skillName.equals("")) {
            showMessage(getResources().getString(R.string.please_enter_skill_Name));
            saving = false;
        } else if (expPos == 0) {
            showMessage(getResources().getString(R.string.please_enter_skill_exp));
            saving = false;
        } else {
            // Typed text that was not picked from the suggestions is resolved here
            if (suggestionsPending) {
                SkillItem skillItem = null;
                if (null !=getActivity() ){
                   // If a lookup finds the typed name, its id, canonical name and type are used.
                   // Otherwise the free text becomes both id and name with type "user", so typing
                   // "Cobol" with no match sends skill_id "Cobol".
                   skillItem = Navigator.findSkillByName(getActivity(), skillName);
                }

                if (skillItem != null) {
                    skillId = skillItem.getSkillId();
                    selectedSkillName = skillItem.getSkillName();
                    skillType = skillItem.getSkillType();
                } else {
                    skillId = skillName;
                    selectedSkillName = skillName;
                    skillType = "user";
                }
            }

            for (SkillItem skill : skillList) {
                // A duplicate needs both a case-insensitive name match and the same rate. The same
                // name with a new rate is sent, and onSuccess then updates the existing row.
                if (skill.getSkillName().equalsIgnoreCase(selectedSkillName) && skill.getRate().equals(skillRate)) {
                    showMessage(getResources().getString(R.string.skill_already_added));
                    saving = false;
                    return;
                }
            }

            // Cleared before the request is sent, so saving is false while the request is in
            // flight.
            saving = false;
            if (Navigator.isNetworkAvailable(getActivity())) {
                Dialog dialog = Navigator.showWaitDialog(getActivity(), "");
                dialog.setCancelable(false);

                ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
                JSONObject jsonObject = new JSONObject();
                try {

                    jsonObject.put("appKey", Navigator.appKey);
                    jsonObject.put("appId", Navigator.appId);
                    jsonObject.put("lang", Navigator.getLanguageCode());
                    jsonObject.put("user_id", UserPreferences.getInstance(getActivity()).getUserId());
                    // Fallbacks for a name that was neither picked nor resolved: the raw text
                    // becomes the id and the type becomes "user".
                    if (skillId.equals("")) {
                        skillId = skillName;
                    }
                    if (skillType.equals("")) {
                        skillType = "user";
                    }
                    jsonObject.put("skill_id", skillId);
                    jsonObject.put("skill_rate", skillRate);
                    jsonObject.put("skill_type", skillType);

                } catch (JSONException ex) {
                    // If a put fails, the stack trace is printed and the request still goes out
                    // with whatever fields were added.
                    ex.printStackTrace();
                }

                Navigator.HttpRequestData requestData = new Navigator.HttpRequestData();
                requestData.endpoint = "POST";
                requestData.method = getResources().getString(R.string.rest_skills);
                // The parameter list stays empty; every field travels in the JSON body.
                requestData.params = list;
                requestData.body = jsonObject;

                Navigator.currentRequestUrl = getResources().getString(R.string.rest_skills);

                ApiRequestTask task = new ApiRequestTask();
                task.setDialog(dialog);
                task.setListener(this);
                task.requestName = "";
                Navigator.executeRequestTask(task, requestData);
            } else {
                showMessage(getResources().getString(R.string.network_not_available));
            }
        }
    }
}
