/*
 * Lets the user add a titled website link to the profile and shows the websites already added in a
 * list. The static list passed to newInstance is wrapped by WebsiteAdapter when the view is
 * created. The save menu item validates the title and URL, then posts them. onSuccess appends the
 * returned website to the adapter, tells ProfileActivity and clears both fields. onDestroy always
 * drops the static list, so newInstance must supply it again before the next view is created.
 */
package pk.meltatec.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ListView;

import com.google.gson.Gson;
import com.mihnati.seeker.R;
import com.rey.material.widget.EditText;
import com.rey.material.widget.SnackBar;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import pk.meltatec.adapters2.WebsiteAdapter;
import pk.meltatec.callbacks.MessageDisplay;
import pk.meltatec.models.itemresponse.ItemResponse;
import pk.meltatec.models.skills.Website;
import pk.meltatec.seeker.ApiRequestTask;
import pk.meltatec.seeker.HostActivity;
import pk.meltatec.seeker.Navigator;
import pk.meltatec.seeker.ProfileActivity;
import pk.meltatec.seeker.ResponseListener;
import pk.meltatec.seeker.UserPreferences;

public class AddWebsiteFragment extends Fragment implements ResponseListener {

    private UserPreferences userSession;
    ItemResponse response;
    private EditText titleEditText;
    private EditText urlEditText;
    private ProfileActivity profileActivity;
    SnackBar snackBar;

    private WebsiteAdapter websiteAdapter;
    private ListView websitesListView;
    /**
     * Static and shared by all instances: set in newInstance, read in setupList and nulled in
     * onDestroy, even on a configuration change.
     */
    private static List<Website> websites;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.add_website_layout, container, false);
        Navigator.sendScreenView(getActivity(), "AddWebsiteFragment");
        bindViews(view);
        getActivity().setTitle(getString(R.string.add_website));
        setupList();
        HostActivity activity = (HostActivity) getActivity();
        activity.updateToolbar();
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        final int size = menu.size();
        for (int i = 0; i < size; i++)
            menu.getItem(i).setVisible(false);

        // Every item is hidden and only the save item is shown again, so the menu must contain
        // menu_save.
        menu.findItem(R.id.menu_save).setVisible(true);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;
        if (item.getItemId() == R.id.menu_save) {
            // There is no in-progress flag, so each valid tap sends its own request.
            if (validateInput()) {
                submitWebsite();
            }
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    public static boolean isValidUrl(String url) {
        boolean isValid = false;

        // Null or empty input returns false before any pattern check.
        if (TextUtils.isEmpty(url)) {
            return isValid;
        }
        isValid = Patterns.WEB_URL.matcher(url).matches();
        if (isValid == false) {
            url = url + "";
            if (URLUtil.isNetworkUrl(url)) {
                try {
                    new URL(url);
                    isValid = true;
                } catch (Exception e) {

                }
            }
        }
        return isValid;
    }

    /**
     * The title is checked first, so only the first failing field's message is shown. A title of
     * only spaces passes this length check.
     */
    private boolean validateInput() {
        boolean result = false;
        if (titleEditText.length() > 0) {
            if (urlEditText.length() > 0 && isValidUrl(urlEditText.getText().toString())) {
                result = true;
            } else {
                showError(getResources().getString(R.string.validWebsiteUrl));
            }
        } else {
            showError(getResources().getString(R.string.enter_website_title));
        }
        return result;
    }

    public void submitWebsite() {
        if (Navigator.isNetworkAvailable(getActivity())) {
            Dialog dialog = Navigator.showWaitDialog(getActivity(), "");
            dialog.setCancelable(false);

            ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
            JSONObject jsonObject = new JSONObject();
            try {

                // The title is trimmed and HTML-encoded before it is sent; the URL is put as the
                // field's text, neither trimmed nor encoded.
                String websiteTitle = TextUtils.htmlEncode(titleEditText.getText().toString().trim());
                jsonObject.put("appKey", Navigator.appKey);
                jsonObject.put("appId", Navigator.appId);
                jsonObject.put("lang", Navigator.getLanguageCode());
                jsonObject.put("user_id", userSession.getUserId());
                jsonObject.put("websiteTitle", websiteTitle);
                jsonObject.put("websiteUrl", urlEditText.getText());
            } catch (Exception expd) {
                // Any exception while building the body ends the method without sending anything.
                return;
            }

            String strUrl = getResources().getString(R.string.rest_add_website);
            try {

                Navigator.HttpRequestData requestData = new Navigator.HttpRequestData();
                requestData.endpoint = "POST";
                requestData.method = strUrl;
                requestData.params = list;
                requestData.body = jsonObject;

                Navigator.currentRequestUrl = strUrl;

                ApiRequestTask task = new ApiRequestTask();
                task.setDialog(dialog);
                task.setListener(this);
                // The request name is set to the resource path.
                task.requestName = strUrl;
                Navigator.executeRequestTask(task, requestData);

            } catch (Exception ex) {
                // A failure while setting up or starting the request shows the unreachable-server
                // message.
                showError(getResources().getString(R.string.server_unreachable));
            }
        } else
            showError(getResources().getString(R.string.network_not_available));
    }

    private void showError(String message) {
        Navigator.hideKeyboard(getActivity());
        snackBar.applyStyle(R.style.SnackBarMultiLineWithoutAction);
        snackBar.text(message);
        snackBar.show();
    }

    private void bindViews(View view) {
        snackBar = ((MessageDisplay)getActivity()).getSnackBar();
        titleEditText = (EditText) view.findViewById(R.id.et_title);
        urlEditText = (EditText) view.findViewById(R.id.et_url);
        userSession = new UserPreferences(getActivity());
        websitesListView = (ListView) view.findViewById(R.id.lv_website);
    }

    public static AddWebsiteFragment newInstance(List<Website> websiteList) {
        AddWebsiteFragment addWebsiteFragment = new AddWebsiteFragment();
        websites = new ArrayList<Website>();
        websites = websiteList;
        return addWebsiteFragment;
    }

    private void setupList() {
        // The adapter wraps the static list directly; onSuccess adds to it through addItem.
        websiteAdapter = new WebsiteAdapter(getActivity(),websites);
        websitesListView.setAdapter(websiteAdapter);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        profileActivity = (ProfileActivity) activity;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        websites = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onSuccess(String responseBody, String tag, String requestTag) {

        response = new Gson().fromJson(responseBody, ItemResponse.class);
        // Takes the first returned item as the new Website, so the reply must carry at least one
        // item.
        websiteAdapter.addItem((Website) response.getItems().get(0));
        profileActivity.onWebsiteChanged("add");
        titleEditText.setText("");
        urlEditText.setText("");
        if (response.getMessage() != null && !response.getMessage().equals("")) {
            showError(response.getMessage());
        }
    }

    @Override
    public void onError2(String response, String tag, String requestTag, String errMessage, int responseCode) {
        // Shows errMessage as given, whatever the response code.
        showError(errMessage);
    }
}
