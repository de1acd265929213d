/*
 * A fragment that lets the user pick a language and a level from two spinners, save the pair with
 * a POST request, and delete listed entries with a DELETE request after a confirmation dialog.
 * Both requests report back to onSuccess or onError2, and onSuccess branches on the API name in
 * the parsed reply. A successful reply changes the static languages list in place, refreshes the
 * list adapter and tells ProfileActivity through onLanguageChanged with "add", "update" or
 * "delete". newInstance must set the list before the view is created, because loadData hands that
 * list to the adapter. The host activity must be a ProfileActivity, a HostActivity and a
 * MessageDisplay.
 */
package pk.meltatec.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mihnati.seeker.R;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.SnackBar;
import com.rey.material.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import pk.meltatec.spinner2.DictionarySpinnerAdapter;
import pk.meltatec.callbacks.MessageDisplay;
import pk.meltatec.models.listresponse.ListResponse;
import pk.meltatec.models.skills.LanguageSkill;
import pk.meltatec.seeker.ApiRequestTask;
import pk.meltatec.seeker.HostActivity;
import pk.meltatec.seeker.Navigator;
import pk.meltatec.seeker.ProfileActivity;
import pk.meltatec.seeker.ResponseListener;
import pk.meltatec.seeker.UserPreferences;
import pk.meltatec.sync.database.DataDictionary;

@SuppressWarnings("deprecation")
public class AddLanguageFragment extends Fragment implements
		ResponseListener {
	ProfileActivity profileActivity;
	private Spinner languageSpinner, levelSpinner;
	private ListView languageListView;
	/**
	 * Static, so every instance shares it; newInstance sets it, and the adapter wraps this same
	 * list object, so adds and removes show after notifyDataSetChanged.
	 */
	static List<LanguageSkill> languages;
	ListResponse response;
	UserPreferences session;
	DictionarySpinnerAdapter languageSpinnerAdapter,
			levelSpinnerAdapter;
	LanguageAdapter languageAdapter;
	/**
	 * Dictionary ids kept current by the spinner listeners; saveLanguage sends these ids but
	 * validates the spinners' positions.
	 */
	String selectedLanguageId = "", selectedLevelId = "";
	/**
	 * Position of the row whose delete button was tapped last; the "languages" branch of onSuccess
	 * removes the entry at this index.
	 */
	int selectedIndex;
	/**
	 * The entry last added, updated or deleted, passed on to ProfileActivity.onLanguageChanged.
	 */
	private static LanguageSkill selectedLanguage;
	private SnackBar snackBar;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException unless the host is a ProfileActivity; the reference
		// is later used for onLanguageChanged and for the fragment manager that shows the delete
		// dialog.
		profileActivity = (ProfileActivity) activity;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu is not called and the save item never appears.
		setHasOptionsMenu(true);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.add_language_layout, container,
				false);
		Navigator.sendScreenView(getActivity(), "AddLanguageFragment");
		// Views must be looked up here, because onViewCreated runs next and uses the spinners and
		// list view right away.
		initViews(v);
		getActivity().setTitle(getString(R.string.add_language));
		((HostActivity) getActivity()).updateToolbar();
		return v;
	}

	private void showMessage(String message) {
		Navigator.hideKeyboard(getActivity());
		snackBar.applyStyle(R.style.SnackBarMultiLineWithoutAction);
		snackBar.text(message);
		snackBar.show();

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// loadData installs the spinner adapters before setupListeners, whose listeners read those
		// adapters.
		loadData();
		setupListeners();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Hides every item the host put in the menu, so save is the only action visible on this
		// screen.
		for (int i = 0; i < menu.size(); i++) {
			menu.getItem(i).setVisible(false);
		}
		menu.findItem(R.id.menu_save).setVisible(true);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.menu_save:
			saveLanguage();
			return true;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	private void initViews(View close) {
		// The snackbar belongs to the host activity, which must implement MessageDisplay;
		// showMessage writes all feedback into it.
		snackBar = ((MessageDisplay) getActivity()).getSnackBar();
		languageSpinner = (Spinner) close.findViewById(R.id.sp_language);
		levelSpinner = (Spinner) close.findViewById(R.id.sp_level);

		languageListView = (ListView) close.findViewById(R.id.lv_languages);
		session = UserPreferences.getInstance(getActivity());

	}

	public static AddLanguageFragment newInstance(List<LanguageSkill> languages) {
		AddLanguageFragment.languages = new ArrayList<LanguageSkill>();
		// The new ArrayList is replaced at once, so the static field refers to the caller's own
		// list, and later changes made here are visible to the caller.
		AddLanguageFragment.languages = languages;

		AddLanguageFragment f = new AddLanguageFragment();
		return f;
	}

	private void loadData() {
		// Stores the activity as Navigator's app context when getAppContext(null) returns null,
		// before Navigator builds the spinner adapters.
		if (Navigator.getAppContext(null) == null && getActivity() != null)
			Navigator.setAppContext(getActivity());
		setupSpinners();

		levelSpinnerAdapter = Navigator
				.createLanguageLevelSpinner(getActivity());
		levelSpinner.setAdapter(levelSpinnerAdapter);
		// The listener detaches itself on the level spinner's first layout change and only sets
		// its handled flag.
		levelSpinner
				.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
					boolean handled;

					@Override
					public void onLayoutChange(View view, int left, int top,
							int right, int bottom, int oldLeft, int oldTop,
							int oldRight, int oldBottom) {
						levelSpinner.removeOnLayoutChangeListener(this);

						if (!handled) {
							handled = true;
						}
					}
				});

		// Reads the static list, so newInstance must already have run.
		languageAdapter = new LanguageAdapter(getActivity(), languages);
		languageListView.setAdapter(languageAdapter);

	}

	private void setupSpinners() {
		languageSpinnerAdapter =
				Navigator.createLanguagesSpinner(getActivity());
		languageSpinner.setAdapter(languageSpinnerAdapter);

	}

	@Override
	public void onSuccess(String result, String RequestName, String URL) {
		// The reply is parsed into a ListResponse; its API name decides whether this was the add
		// or the delete request.
		response = new Gson().fromJson(result, ListResponse.class);
		if (result != null) {

			if (response.getApiName().equals("addlanguage")) {
				if (response.getCode().equals("11")) {
					// Resets both spinners to position 0, the position saveLanguage rejects, so
					// the same pair is not sent twice by accident.
					languageSpinner.setSelection(0);
					levelSpinner.setSelection(0);
					selectedLanguage = response.getData().get(0);
					// an existing entry for the same language only gets its level updated
					boolean flag = false;
					// If the list holds language id "5" at level "2" and the reply returns id "5"
					// at level "3", that entry's level becomes "3" and "update" is reported at
					// index 0; otherwise the returned entry is inserted at the head and reported
					// as "add".
					for (LanguageSkill at : languages) {
						if (at.getLanguageId().equals(
								selectedLanguage.getLanguageId())) {
							at.setLevel(selectedLanguage.getLevel());
							flag = true;
							break;
						}
					}

					if (!flag) {
						languages.add(0, response.getData().get(0));
						profileActivity.onLanguageChanged(selectedLanguage, 0,
								"add");
					} else {
						profileActivity.onLanguageChanged(selectedLanguage, 0,
								"update");

					}

					if (response.getMessage() != null
							&& !response.getMessage().equals("")) {
						showMessage(response.getMessage());
					}
					if (languageAdapter != null) {
						languageAdapter.notifyDataSetChanged();
					}

				} else {
					showMessage(response.getMessage());
				}
			} else if (response.getApiName().equals("languages")) {

				if (response.getMessage() != null
						&& !response.getMessage().equals("")) {
					showMessage(response.getMessage());
				}

				if (response.getCode().equals("11")) {
					// Relies on selectedIndex still pointing to the row chosen in the delete
					// dialog; the entry is read before removal so it can be handed to
					// ProfileActivity.
					selectedLanguage = languages.get(selectedIndex);
					languages.remove(selectedIndex);
					languageAdapter.notifyDataSetChanged();
					profileActivity.onLanguageChanged(selectedLanguage,
							selectedIndex, "delete");
				}
			}
		}

	}

	@Override
	public void onError2(String apiName, String url, String requestName,
			String error, int code) {

		// Codes 1 to 3 with a non-empty error show the server's text; anything else, such as code
		// 2 with "", shows the generic server_unreachable message.
		if (code == 1 && !error.equals(""))
			showMessage(error);

		else if (code == 2 && !error.equals(""))
			showMessage(error);

		else if (code == 3 && !error.equals(""))
			showMessage(error);

		else {
			showMessage(getResources().getString(R.string.server_unreachable));
		}

	}

	private void setupListeners() {
		languageSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(Spinner spinner, View view, int position,
					long l) {
				// Records the dictionary id of the chosen position; position 0 also yields an id,
				// which saveLanguage guards against by checking positions.
				languageSpinner.setSelection(position);
				selectedLanguageId =
						languageSpinnerAdapter
								.getDictionaryAt(position).get_id();
			}
		});

		levelSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

			@Override
			public void onItemSelected(Spinner spinner, View view, int position, long l) {
				levelSpinner.setSelection(position);
				selectedLevelId = levelSpinnerAdapter.getDictionaryAt(position)
						.get_id();
			}
		});

	}

	/**
	 * Renders each LanguageSkill as a row with the level name, the language name and a delete
	 * button that opens the confirmation dialog.
	 */
	public class LanguageAdapter extends BaseAdapter {

		private class ViewHolder {
			public TextView levelText;
			public TextView languageText;
			public ImageButton deleteButton;
		}

		private final List<LanguageSkill> languages;
		private Activity activity;

		public LanguageAdapter(Activity context,

		List<LanguageSkill> languages) {
			this.activity = context;
			this.languages = languages;
		}

		@Override
		public int getCount() {
			// A null list gives zero rows, so getView is never reached for it.
			return languages != null ? languages.size() : 0;
		}

		@Override
		public Object getItem(int position) {

			return getLanguage(position);
		}

		public LanguageSkill getLanguage(int position) {
			return languages != null ? languages.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final LanguageSkill languageItem = getLanguage(position);
			ViewHolder holder;
			// A row is inflated only when no recycled view is given; the RTL backgrounds are set
			// just then and stay on the view when it is reused.
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(
						R.layout.skill_item_layout, null);

				holder = createViewHolder(convertView);
				convertView.setTag(holder);
				if (Navigator.isCurrentLocaleRtl()) {
					convertView
							.findViewById(R.id.tv_blue_container)
							.setBackgroundResource(
									R.drawable.skill_item_left_text_background_rtl);
					convertView
							.findViewById(R.id.tv_right)
							.setBackgroundResource(
									R.drawable.skill_item_right_text_background_rtl);
				}
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The level is a numeric string used as a position in the level spinner's adapter, so
			// level "3" shows the name at position 3; an empty level leaves the text as it is.
			if (!languageItem.getLevel().equals("")) {
				holder.levelText.setText(""
						+ levelSpinnerAdapter.getDictionaryAt(
								Integer.valueOf(languageItem.getLevel())).getName());
			}
			holder.languageText.setText(languageItem.getLanguageName());
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Stores the tapped position for onSuccess and passes that row's auto id to
					// the dialog, which sends it with the delete request.
					selectedIndex = position;
					showDeleteDialog(
							activity.getResources().getString(
									R.string.delete_language),
							languages.get(selectedIndex).getLanguageAutoId(),
							activity.getResources().getString(
									R.string.delete_language_msg));

				}
			});

			return convertView;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		private ViewHolder createViewHolder(View convertView) {
			ViewHolder holder;
			holder = new ViewHolder();
			holder.levelText = (TextView) convertView.findViewById(R.id.tv_left);
			holder.languageText = (TextView) convertView
					.findViewById(R.id.tv_right);
			holder.deleteButton = (ImageButton) convertView
					.findViewById(R.id.ib_cancel);

			return holder;
		}

	}

	/**
	 * The dialog is shown through ProfileActivity's support fragment manager, because it is passed
	 * to getSupportFragmentManager, which this android.app.Fragment does not provide itself.
	 */
	public void showDeleteDialog(String title, final String languageId,
			String message) {

		SimpleDialog.Builder builder =
				new SimpleDialog.Builder(R.style.SimpleDialogLight) {
					// The positive action closes the dialog, then deletes the entry with the given
					// auto id; the negative one only closes it.
					@Override
					public void onPositiveActionClicked(
							DialogFragment dialogFragment) {
						super.onPositiveActionClicked(dialogFragment);
						dialogFragment.dismiss();
						deleteLanguage(languageId);

					};

					@Override
					public void onNegativeActionClicked(
							DialogFragment dialogFragment) {
						super.onNegativeActionClicked(dialogFragment);
						dialogFragment.dismiss();
					};

				};
		builder.message(message)
				.title(title)
				.positiveAction(getString(R.string.delete))
				.negativeAction(getString(R.string.cancel));
		DialogFragment.newInstance(builder).show(
				profileActivity.getSupportFragmentManager(), null);

	}

	/**
	 * Sends the delete only when a network is available; the wait dialog cannot be cancelled, is
	 * handed to the task, and the reply arrives in onSuccess or onError2.
	 */
	private void deleteLanguage(final String language_autoId) {
		if (Navigator.isNetworkAvailable(getActivity())) {
			Dialog dialog = Navigator.showWaitDialog(getActivity(), "");
			dialog.setCancelable(false);
			List<NameValuePair> responseParams = new ArrayList<NameValuePair>();
			JSONObject params = new JSONObject();

			responseParams.add(new BasicNameValuePair("appKey",
					Navigator.appKey));
			responseParams.add(new BasicNameValuePair("appId", Navigator.appId));
			responseParams.add(new BasicNameValuePair("lang", Navigator
					.getLanguageCode()));
			responseParams.add(new BasicNameValuePair("user_id", UserPreferences
					.getInstance(getActivity()).getUserId()));
			// The server identifies the entry by its auto id, not by the language dictionary id.
			responseParams.add(new BasicNameValuePair("lang_auto_id",
					language_autoId));

			Navigator.HttpRequestData requestData =
					new Navigator.HttpRequestData();
			// endpoint carries the HTTP verb and method the rest_languages string; the delete
			// sends its fields as name-value pairs with no body.
			requestData.endpoint = "DELETE";
			requestData.method = getResources().getString(R.string.rest_languages);
			requestData.params = responseParams;
			requestData.body = null;
			// Stored on Navigator before the task starts, for use while the request runs.
			Navigator.currentRequestUrl = getResources().getString(R.string.rest_languages);
			ApiRequestTask asyncTaskRunner = new ApiRequestTask();
			asyncTaskRunner.setDialog(dialog);
			asyncTaskRunner.setListener(AddLanguageFragment.this);
			asyncTaskRunner.requestName = "";
			Navigator.executeRequestTask(asyncTaskRunner, requestData);
		} else {
			showMessage(getResources().getString(R.string.network_not_available));
		}

	}

	private void saveLanguage() {
		int languagePosition = languageSpinner.getSelectedItemPosition();
		int levelPosition = levelSpinner.getSelectedItemPosition();

		// Position 0 counts as no choice; the language is checked before the level, so only one
		// message shows at a time.
		if (languagePosition == 0) {
			showMessage(getResources().getString(R.string.please_enter_language));
		} else if (levelPosition == 0) {
			showMessage(getResources().getString(R.string.please_enter_language_exp));
		} else {
			// Only an exact language and level match is refused; the same language at another
			// level goes to the server, and onSuccess then updates the existing entry's level.
			for (LanguageSkill language : languages) {
				if (language.getLanguageId().equals(selectedLanguageId)
						&& language.getLevel().equals(selectedLevelId)) {
					showMessage(getResources().getString(
							R.string.language_already_added));
					return;
				}
			}

			if (Navigator.isNetworkAvailable(getActivity())) {
				Dialog dialog = Navigator.showWaitDialog(getActivity(), "");
				dialog.setCancelable(false);
				List<NameValuePair> responseParams = new ArrayList<NameValuePair>();
				JSONObject params = new JSONObject();

				// A JSONException is only printed; the request is still sent with whatever fields
				// were added before it.
				try {
					params.put("appKey", Navigator.appKey);
					params.put("appId", Navigator.appId);
					params.put("lang", Navigator
							.getLanguageCode());
					params.put("user_id", UserPreferences.getInstance(getActivity()).getUserId());
					params.put("lang_id", selectedLanguageId);
					params.put("lang_level", selectedLevelId);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				Navigator.HttpRequestData requestData =
						new Navigator.HttpRequestData();
				requestData.endpoint = "POST";
				requestData.method = getResources().getString(R.string.rest_languages);
				// responseParams stays empty here; all the fields travel in the JSON body.
				requestData.params = responseParams;
				requestData.body = params;
				Navigator.currentRequestUrl = getResources().getString(R.string.rest_languages);
				ApiRequestTask asyncTaskRunner = new ApiRequestTask();
				asyncTaskRunner.setDialog(dialog);
				asyncTaskRunner.setListener(this);
				asyncTaskRunner.requestName = "";
				Navigator.executeRequestTask(asyncTaskRunner, requestData);
			} else {
				showMessage(getResources().getString(R.string.network_not_available));
			}

		}

	}
}
