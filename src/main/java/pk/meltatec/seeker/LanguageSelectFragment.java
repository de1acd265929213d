/*
 * Lets the user pick between two languages and, on a real change, reloads server data in that
 * language. onCreateView wires two rows and disables the row of the stored language. onClick
 * persists the new code and updates Navigator's locale and month names, then sendHeartBeat issues
 * the request. onSuccess parses the reply, rebuilds the facet tables and the popup and
 * share-template preferences, and returns to the previous screen. languageChanged tells the host,
 * through shouldReturnToMain, that a switch happened.
 */
package pk.meltatec.seeker;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.mihnati.seeker.R;
import com.rey.material.widget.SnackBar;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import pk.meltatec.callbacks.Finishable;
import pk.meltatec.database.AppDatabaseHelper;
import pk.meltatec.database.manager.FacetChildManager;
import pk.meltatec.database.manager.FacetManager;
import pk.meltatec.models.facet.FacetGroup;
import pk.meltatec.models.profile.ProfileResponse;

public class LanguageSelectFragment extends Fragment implements OnClickListener, Finishable, ResponseListener, ProfileEditListener {

	private SnackBar snackBar;
	private String selectedLanguage;
	private boolean languageChanged;
	private String previousLanguage;

	public LanguageSelectFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets onCreateOptionsMenu run, where it clears the host's menu items while this screen
		// shows.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.select_languages, null);
		snackBar = (SnackBar) rootView.findViewById(R.id.main_sn);
		Navigator.sendScreenView(getActivity(), "SelectLanguageFragment");

		// Called directly here only to set the activity title.
		onFinish();

		View linearEnglish = rootView.findViewById(R.id.lang_en);
		View linearUrdu = rootView.findViewById(R.id.lang_ar);
		linearEnglish.setOnClickListener(this);
		linearUrdu.setOnClickListener(this);

		// Disabling the current language's row leaves only the other row able to trigger onClick;
		// a stored code other than "ar" or "en" leaves both enabled.
		String langPref = AppSettings.getInstance(getActivity()).getLanguage();
		if (langPref.equals("ar")) {
			linearUrdu.setEnabled(false);
			linearEnglish.setEnabled(true);

			selectedLanguage =  "ar";
		}
		else if (langPref.equals("en")) {
			linearEnglish.setEnabled(false);
			linearUrdu.setEnabled(true);
		}

		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
	}

	public void onClick(View v) {
		// Reset first, so a click from any other view leaves an empty code and does nothing.
		selectedLanguage = "";
		if (v.getId() == R.id.lang_ar) {
			selectedLanguage = "ar";
		}
		else if (v.getId() == R.id.lang_en) {
			selectedLanguage = "en";
		}

		if (!selectedLanguage.equals("")) {
			// Only a real change is acted on. Once set, languageChanged stays true for the life of
			// the fragment, and the host reads it through shouldReturnToMain.
			if (!AppSettings.getInstance(getActivity()).getLanguage().equals(selectedLanguage)) {
				languageChanged = true;
				AppSettings.getInstance(getActivity()).setLanguage(selectedLanguage);

				previousLanguage = Navigator.getLanguageCode();
				Navigator.setLanguageCode(selectedLanguage);
				Navigator.setAppLocale(getActivity().getApplicationContext(), selectedLanguage);
				Navigator.loadShortMonthNames();
				Navigator.loadLongMonthNames();

				// The heartbeat carries the new code, and its reply repopulates language-dependent
				// data in onSuccess.
				sendHeartBeat(selectedLanguage);
			}
		}
	}

	public void sendHeartBeat(String languageCode) {
		// Without a network no request or dialog is made; only the snackbar appears, while the
		// language change above stays applied.
		if (Navigator.isNetworkAvailable(getActivity())) {
			Dialog waitDialog = Navigator.showWaitDialog(getActivity(), "");

			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			JSONObject body = new JSONObject();

			params.add(new BasicNameValuePair("appKey", Navigator.appKey));
			params.add(new BasicNameValuePair("appId", Navigator.appId));
			params.add(new BasicNameValuePair("lang", languageCode));
			String userId = UserPreferences.getInstance(getActivity()).getUserId();
			// user_id is sent only when a user id is stored; an empty id omits the parameter.
			if (!userId.equals("")) {
				params.add(new BasicNameValuePair("user_id", userId));
			}

			String requestName = getResources().getString(R.string.rest_heartBeat);

			try {
				Navigator.HttpRequestData requestData = new Navigator.HttpRequestData();
				requestData.endpoint = "GET";
				requestData.method = requestName;
				requestData.params = params;
				requestData.body = body;

				// The same request name goes into Navigator.currentRequestUrl and the task; the
				// task reports to this fragment through onSuccess or onError2.
				Navigator.currentRequestUrl = requestName;

				ApiRequestTask apiTask = new ApiRequestTask();
				apiTask.setDialog(waitDialog);
				apiTask.setListener(this);
				apiTask.requestName = requestName;
				Navigator.executeRequestTask(apiTask, requestData);
			} catch (Exception ex) {
				// Any exception while building or starting the request is reported as an
				// unreachable server.
				showSnackBar(getResources().getString(R.string.server_unreachable));
			}
		}
		else {
			showSnackBar(getResources().getString(R.string.network_not_available));
		}
	}

    public void showSnackBar(String message) {

        Navigator.hideKeyboard(getActivity());
        snackBar.applyStyle(R.style.SnackBarMultiLineWithoutAction);
        snackBar.text(message);
        snackBar.show();

    }

	@Override
	public void onSuccess(String responseBody, String requestName, String requestTag) {
		Gson gson = new Gson();

		ProfileResponse body = gson.fromJson(responseBody, ProfileResponse.class);
		// Only a heartbeat reply is handled; other API names are ignored and the screen stays
		// open.
		if (responseBody != null && body.getApiName().equals("heartbeat")) {
			// On code "11", clearAllTables runs before anything is saved, then the reply's facet
			// groups, first popup and share template are written.
			if(body.getCode().equals("11")){
				AppDatabaseHelper.getInstance(getActivity()).getDatabase();
				AppDatabaseHelper.getInstance(getActivity()).clearAllTables();

				if (body.getData().getFacetGroups() != null && body.getData().getFacetGroups().size() > 0) {
					FacetManager.getInstance().saveFacets(body.getData().getFacetGroups());
					// Each group's children are saved under that group's key, and only for groups
					// with at least one facet; for example, groups A (2 facets) and B (0 facets)
					// save children for A only.
					for (int i = 0; i < body.getData().getFacetGroups().size(); i++) {
						if (((FacetGroup) body.getData().getFacetGroups().get(i)).getFacets().size() > 0) {
							FacetChildManager.getInstance().saveFacetChildren(((FacetGroup) body.getData().getFacetGroups().get(i)).getKey(), ((FacetGroup) body.getData().getFacetGroups().get(i)).getFacets());
						}
					}
				}
				if (body.getData().getPopups() != null && body.getData().getPopups().size() > 0) {
					// Only the first popup is stored, serialised back to JSON text.
					UserPreferences.getInstance(getActivity()).setPopupData(gson.toJsonTree(body.getData().getPopups().get(0)).toString());
				}
				UserPreferences.getInstance(getActivity()).setShareJobTemplate(body.getData().getShareJobTemplate());
			}
			// The screen closes for any heartbeat reply, whatever its code.
			getActivity().onBackPressed();
		}
	}

	@Override
	public void onError2(String requestName, String requestTag, String exError, String responseBody, int status) {

	}

	@Override
	public void onFinish() {
		getActivity().setTitle(getString(R.string.select_language));
	}

	@Override
	public boolean shouldReturnToMain() {
		// Stays true after the first change even if the user later picks the original language
		// again.
		return languageChanged;
	}
}
