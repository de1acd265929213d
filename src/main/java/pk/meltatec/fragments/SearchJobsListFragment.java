/*
 * Shows paged job search results in a list, lets the user move through them one job detail screen
 * at a time, and re-runs the search when the keyword or facet filters change. Each load goes
 * through loadJobs, which builds one request from the host's JobSearchParams model, the pending
 * facet string and the paging offset, and hands it to an ApiRequestTask with this fragment as
 * listener. onSuccess and onError2 then update the shared jobs list, the adapter and the visible
 * state (loading, list, empty or error). The host activity drives next and previous navigation
 * through start, pause and stop once onFinish registers the fragment as its controller. The global
 * Navigator.isLoadingMore flag keeps the scroll listener from starting a second page request while
 * one is open.
 */
package pk.meltatec.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mihnati.seeker.R;
import com.rey.material.widget.EditText;
import com.rey.material.widget.SnackBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import pk.meltatec.callbacks.Checkable;
import pk.meltatec.callbacks.ControllerHolder;
import pk.meltatec.callbacks.Finishable;
import pk.meltatec.callbacks.FlagListener;
import pk.meltatec.callbacks.ModelProvider;
import pk.meltatec.callbacks.PlaybackControls;
import pk.meltatec.facets.FacetsFilterFragment;
import pk.meltatec.socket.KeyboardHelper;
import pk.meltatec.socket.KeyboardState;
import pk.meltatec.models.JobSearchParams;
import pk.meltatec.models.facet.FacetGroup;
import pk.meltatec.models.jobs2.JobItem;
import pk.meltatec.models.jobsearch.JobSearchWrapper;
import pk.meltatec.seeker.ApiRequestTask;
import pk.meltatec.seeker.HostActivity;
import pk.meltatec.seeker.MainLandingActivity;
import pk.meltatec.seeker.Navigator;
import pk.meltatec.seeker.ResponseListener;
import pk.meltatec.seeker.SearchJobsMainActivity;
import pk.meltatec.seeker.UserPreferences;
import pk.meltatec.utils.CancelDismissListener;

public class SearchJobsListFragment extends Fragment implements PlaybackControls, Checkable, Finishable, ResponseListener {

	/**
	 * keyword and sourceScreen come from the arguments in onCreate; a sourceScreen of "mainSearch"
	 * turns off the filter menu, the container listener and the keyword sync to the filter.
	 */
	String keyword = "", cityId = "",sourceScreen="";
	/**
	 * Total hits reported by the server; the scroll listener stops paging once jobs.size() reaches
	 * it.
	 */
	Integer totalCount=0;
	ListView jobsList;
	Context appContext;
	/**
	 * Holds every loaded page in order, so its size is also the next page's "start" offset; it is
	 * set to null in onDestroy.
	 */
	public List<JobItem> jobs = new ArrayList<JobItem>();
	private JobListAdapter adapter;
	/**
	 * Last parsed reply; isRunning reads its total job count and STATE_EMPTY shows its message.
	 */
	JobSearchWrapper searchResponse;
	View rootView;
	EditText keywordInput;
	Button searchButton;
	RelativeLayout searchBarContainer;
	EditText hiddenEditText;

	/**
	 * Index of the job whose detail screen is open, or -1 when none is; it drives next and
	 * previous navigation and the highlighted row.
	 */
	private int selectedPosition;
	/**
	 * Set by start when the next job is not loaded yet; onSuccess then calls start again to open
	 * it, and onError2 pops the loading placeholder.
	 */
	private boolean pendingNextPage;

	View errorView;
	TextView noDataText1,noDataText2;
	Button retryButton;
	ImageView noDataImage;
	SnackBar snackBar;
	boolean loading = false;
	FlagListener containerListener;
	String[] facetNames = new String[]{"we", "country", "gender", "industry", "category", "company", "salary", "area", "career_level","job_type"};
	MainLandingActivity landingActivity;
	SearchJobsMainActivity searchActivity;
	/**
	 * Read and cleared by shouldShowOtherJobs.
	 */
	private boolean showOtherJobsPending;
	private String userId;
	/**
	 * When true, loadJobs appends the facet pairs from facetsResult to the request.
	 */
	private boolean fromFacets;
	/**
	 * Facet selections as "name::value" entries joined by "###", for example
	 * "industry::3###salary::2".
	 */
	private String facetsResult;
	/**
	 * Set before a page request; it makes loadJobs send the full filter and facet set, and
	 * loadJobs clears it once the facets are added.
	 */
	boolean loadingMore = false;
	private List<FacetGroup> facetGroups = new ArrayList<FacetGroup>();
	/**
	 * Set by updateFacets; when true, the stored facet string is emptied and facetsLoaded is
	 * reset.
	 */
	private boolean clearFacets = false;
	/**
	 * Once true, loads from offset 0 omit the filter fields and send only the keyword, paging and
	 * facet parameters.
	 */
	private boolean facetsLoaded;
	/**
	 * One-shot flag that makes the next loadJobs send only the keyword; loadJobs resets it.
	 */
	boolean keywordOnly = false;
	/**
	 * Shared search model taken from the host activity; keyword, filter ids and action are read
	 * from it on every load.
	 */
	private JobSearchParams searchFilter;
	Menu optionsMenu;
	/**
	 * Optional "action" argument; when present it is written into the filter, which adds it to
	 * every request.
	 */
	private String action;
	/**
	 * Set in onDestroy so that request callbacks arriving later change nothing.
	 */
	private boolean destroyed;

	/**
	 * Reads the launch arguments; the arguments bundle must be set before the fragment is created.
	 * Boolean flags are copied only when true, so a missing or false flag keeps the field's
	 * current value.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (this.getArguments().getString("kw") != null) {
			keyword = this.getArguments().getString("kw");
		}
		if(this.getArguments().getString("from") != null){
			sourceScreen = this.getArguments().getString("from");
		}
		if(this.getArguments().getBoolean("isFromFacets")){
			fromFacets = this.getArguments().getBoolean("isFromFacets");
		}
		if(this.getArguments().getBoolean("isFacetsLoaded")) {
			facetsLoaded = this.getArguments().getBoolean("isFacetsLoaded");
		}
		if(this.getArguments().getString("facetsResultString") != null) {
			facetsResult = this.getArguments().getString("facetsResultString");
		}
		setHasOptionsMenu(true);
	}

	/**
	 * Returns the "show_other_jobs" argument, unless a pending flag is set; in that case it clears
	 * the flag and returns false for this one call. loadJobs calls it once per request key, so a
	 * pending flag only affects the first key checked.
	 */
	public boolean shouldShowOtherJobs() {
		boolean result = false;
		if (showOtherJobsPending) {
			showOtherJobsPending = false;
		} else if (getArguments() != null) {
			result = getArguments().getBoolean("show_other_jobs", false);
		}
		return result;
	}

	/**
	 * Builds the view, resolves the user id, search model and optional action, and starts the
	 * first load at offset 0. The host must implement ModelProvider and HostActivity, and
	 * FlagListener unless opened from "mainSearch".
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.search_jobs_list_layout, container, false);
		Navigator.sendScreenView(getActivity(), SearchJobsListFragment.class.getSimpleName());
		cityId = this.getArguments().getString("cityId");
		userId = UserPreferences.getInstance(getActivity()).getUserId();
		// An empty stored user id becomes null, so loadJobs leaves out the "user_id" pair.
		userId = userId.equals("") ? null : userId;
		if(!sourceScreen.equalsIgnoreCase("mainSearch")) {
			containerListener = (FlagListener) getActivity();
		}
		if(getActivity() instanceof ModelProvider){
			searchFilter = ((ModelProvider) getActivity()).getModel();
		} else if (getActivity() instanceof SearchJobsMainActivity) {
			searchFilter = ((ModelProvider) getActivity()).getModel();
		} else {
			throw new ClassCastException("Class cannot cast to IAdvanceSearchFilterContainer");
		}

		// The key is set to the literal "action", so requests carry an "action" parameter with
		// this value.
		action = this.getArguments().getString("action");
		if (action != null && !action.equals("")) {
			searchFilter.setActionKey("action");
			searchFilter.setAction(action);
		}

		// No detail screen is open on a fresh view.
		selectedPosition = -1;
		// A view made again after the back stack loads into a list and adapter of its own.
		adapter = null;
		jobs = new ArrayList<JobItem>();
		((HostActivity) getActivity()).updateToolbar();
		// Sets the title and registers this fragment as the host's controller before any data
		// arrives.
		onFinish();
		appContext = container.getContext();
		bindViews(rootView);
		// Links keyword suggestions to the input; typing marks the keyboard helper active so the
		// suggestions stay up.
		keyboardState = Navigator.setupKeywordSuggestions(getActivity(), keywordInput, keyboardHelper = new KeyboardHelper(), new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Navigator.setKeyboardActive( keyboardHelper, keywordInput, true);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		setupKeywordInput();
		// Starts the first page; the list is empty here, so the loading state is shown until the
		// reply arrives.
		loadJobs("0", true);
		return rootView;
	}

	/**
	 * Hides the soft keyboard first so it does not cover the snack bar message.
	 */
	private void showSnackBar(String message) {
		Navigator.hideKeyboard(getActivity());
		snackBar.applyStyle(R.style.SnackBarMultiLineWithoutAction);
		snackBar.text(message);
		snackBar.show();
	}

	/**
	 * Keeps a typed reference to whichever of the two known host activities holds the fragment;
	 * only landingActivity is used, in onSuccess to pass the facet list up.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (getActivity() instanceof MainLandingActivity) {
			landingActivity = (MainLandingActivity) getActivity();
		} else if (getActivity() instanceof SearchJobsMainActivity) {
			searchActivity = (SearchJobsMainActivity) getActivity();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Rebuilt on every invalidateOptionsMenu; the filter item appears only when results are shown
	 * and the screen was not opened from "mainSearch". onSuccess invalidates the menu after each
	 * reply so the item shows up once results load.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		optionsMenu = menu;
		optionsMenu.clear();
		if (!sourceScreen.equalsIgnoreCase("mainSearch")) {
			if (adapter != null && adapter.getCount() > 0) {
				inflater.inflate(R.menu.filter, menu);
			}
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Home pops the back stack when it has entries; the filter item opens FacetsFilterFragment and
	 * passes the current action on. Both close the keyword suggestions first.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		//menu actions only if it was not opened from search bar on landing activity
		if (!sourceScreen.equalsIgnoreCase("mainSearch")) {
			switch (item.getItemId()) {
				case android.R.id.home:
					Navigator.setKeyboardActive( keyboardHelper, keywordInput, false);
					if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
						getActivity().getSupportFragmentManager().popBackStack();
						return true;
					}
					break;
				case R.id.menu_filter:
					FacetsFilterFragment facetsFilterFragment;
					Bundle args = new Bundle();
					args.putString("isFrom", "FacetsSearchFilterFragment");
					args.putString("action", action);
					facetsFilterFragment = new FacetsFilterFragment();
					facetsFilterFragment.setArguments(args);
					Navigator.setKeyboardActive(keyboardHelper, keywordInput, false);
					Navigator.addFragment((HostActivity) getActivity(), R.id.fragment_place, facetsFilterFragment, "FacetsSearchFilterFragment");
					break;
			}
		}

		return super.onOptionsItemSelected(item);
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * Keyboard helper and state created in onCreateView by Navigator.setupKeywordSuggestions;
	 * onResume and onPause resume and pause the state only while it is active.
	 */
	private volatile KeyboardHelper keyboardHelper;
	private KeyboardState keyboardState;

	@Override
	public void onResume() {
		super.onResume();
		if (null != keyboardState && keyboardState.isActive()) {
			keyboardState.resume();
		}
		// Moving focus to the hidden field takes it off the keyword input; the keyboard is then
		// hidden after a 20 ms delay, once the view has a window token.
		hiddenEditText.requestFocus();
		hiddenEditText.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				lManager.hideSoftInputFromWindow(hiddenEditText.getWindowToken(), 0);
			}
		}, 20);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (null != keyboardState && keyboardState.isActive()) {
			keyboardState.pause();
		}
	}

	/**
	 * Drops the container listener so it is not kept after the activity goes away.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		containerListener = null;
	}

	/**
	 * Looks up every view the other methods use and wires the search button, the keyboard search
	 * action and the list's touch handling; it must run before showState or setupKeywordInput
	 * touch any view.
	 */
	private void bindViews(View rootView) {
		snackBar = (SnackBar) rootView.findViewById(R.id.main_sn);
		keywordInput = (EditText) rootView.findViewById(R.id.et_search_keywords);
		jobsList = (ListView) rootView.findViewById(R.id.lv_search_jobs);
		searchButton = (Button) rootView.findViewById(R.id.btn_right_search);
		searchBarContainer = (RelativeLayout) rootView.findViewById(R.id.rl_search_bar_container);
		hiddenEditText = (EditText) rootView.findViewById(R.id.et_hiddenEditText);

		ViewGroup errorContainerView = (ViewGroup) rootView.findViewById(R.id.error_view);
		// The error layout's first child is the panel whose image, texts and retry button
		// showState fills in.
		errorView = errorContainerView.getChildAt(0);
		noDataText1 = (TextView) errorView.findViewById(R.id.noDataFound_Text1);
		noDataText2 = (TextView) errorView.findViewById(R.id.noDataFound_Text2);
		retryButton = (Button) errorView.findViewById(R.id.retry);
		noDataImage = (ImageView) errorView.findViewById(R.id.noDataFound_Image);
		keywordInput.setText(keyword);

		// Runs a keyword-only search from offset 0 that replaces the current list, and broadcasts
		// "updateView" with the keyword. An empty keyword shows a snack bar and sends no request.
		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Navigator.setKeyboardActive( keyboardHelper, keywordInput, false);
				// Outside "mainSearch" the keyword goes into the model and to the container
				// listener even when empty.
				if(!sourceScreen.equalsIgnoreCase("mainSearch")) {
					searchFilter.setJobKeyword(keywordInput.getText().toString());
					containerListener.onFlagChanged(keywordInput.getText().toString(), false);
				}
				if (!keywordInput.getText().toString().equals("")) {
					searchFilter.setJobKeyword(keywordInput.getText().toString());
					// Makes loadJobs drop every filter and facet and send only "kw".
					keywordOnly = true;
					loadJobs("0", false);
					if(!sourceScreen.equalsIgnoreCase("mainSearch")) {
						// loadJobs has already built its request here, so this value only reaches
						// later requests.
						searchFilter.setWorkExperience("fromFilter");
					}
					Intent intent = new Intent("updateView");
					intent.putExtra("keyword", keywordInput.getText().toString());
					getActivity().sendBroadcast(intent);
				} else {
					showSnackBar(getString(R.string.keyword_required));
				}
			}
		});

		keywordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean flag = true;
				// Only the action bits of actionId are compared; a search action is routed through
				// the button's click handler, and any other action returns false so the default
				// handling runs.
				switch (actionId & EditorInfo.IME_MASK_ACTION) {
					case EditorInfo.IME_ACTION_SEARCH:
						searchButton.performClick();
						break;
					default:
						flag = false;
				}
				return flag;
			}
		});

		// On a touch down while either text field has focus, focus moves to the hidden field and
		// the keyboard is closed.
		jobsList.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (motionEvent != null) {
					if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
						if (keywordInput.isFocused() || hiddenEditText.isFocused()) {
							hiddenEditText.requestFocus();
							InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
							lManager.hideSoftInputFromWindow(hiddenEditText.getWindowToken(), 0);
						}
					}
				}
				// Returning false leaves scrolling and item clicks to the list.
				return false;
			}
		});

	}

	private void setupKeywordInput() {
		if (Navigator.isCurrentLocaleRtl()) {
			keywordInput.setGravity(Gravity.RIGHT);
			keywordInput.setCompoundDrawablesWithIntrinsicBounds(R.drawable.search_icon_gray, 0, 0, 0);
		}
	}

	/**
	 * View states passed to showState.
	 */
	private static final int STATE_LOADING = 0;
	private static final int STATE_LIST = 1;
	private static final int STATE_EMPTY = 2;
	private static final int STATE_ERROR = 3;

	/**
	 * STATE_EMPTY reads searchResponse, so it must be set before it is used; a menu not made yet
	 * has nothing to clear.
	 */
	private void showState(int state) {
		// Each state sets the search bar, list and error panel visibility together, so exactly one
		// of list, error panel or nothing is on screen. The empty and error states also
		// reconfigure the shared retry button and its click action.
		switch (state) {
			case STATE_LOADING:
				searchBarContainer.setVisibility(View.GONE);
				jobsList.setVisibility(View.GONE);
				errorView.setVisibility(View.GONE);
				break;
			case STATE_LIST:
				searchBarContainer.setVisibility(View.VISIBLE);
				jobsList.setVisibility(View.VISIBLE);
				errorView.setVisibility(View.GONE);
				break;
			// No results: shows the server's message and an invisible back-navigation button, and
			// clears the options menu so the filter item goes away.
			case STATE_EMPTY:
				searchBarContainer.setVisibility(View.GONE);
				jobsList.setVisibility(View.GONE);
				errorView.setVisibility(View.VISIBLE);
				noDataImage.setImageResource(R.drawable.no_job_found_icon_error);
				noDataText1.setText(getString(R.string.no_job_found));
				noDataText2.setText(searchResponse.getResponse().getMsg());
				retryButton.setVisibility(View.INVISIBLE);
				if (optionsMenu != null) {
					optionsMenu.clear();
				}
				retryButton.setText(getString(R.string.go_to_search));
				retryButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getActivity().onBackPressed();
					}
				});
				break;
			// Network failure: the visible retry button reloads from offset 0.
			case STATE_ERROR:
				searchBarContainer.setVisibility(View.GONE);
				jobsList.setVisibility(View.GONE);
				errorView.setVisibility(View.VISIBLE);
				noDataImage.setImageResource(R.drawable.network_error_icon);
				noDataText1.setText(getString(R.string.network_error_heading));
				noDataText2.setText(getString(R.string.network_error_text));
				retryButton.setText(getString(R.string.no_internet_retry_button));
				retryButton.setVisibility(View.VISIBLE);
				retryButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loadJobs("0", true);
					}
				});
				break;
			default:

				break;
		}
	}


	/**
	 * Builds the adapter, row click and infinite scroll for a list of jobs and its total hit
	 * count. It does this only when Navigator.locationTracker.state is 0; for any other state it
	 * only refreshes the existing adapter, if there is one.
	 */
	void showJobs(final List<JobItem> jobs, final Integer hits) {
		if (Navigator.locationTracker.state == 0) {
			this.jobs = jobs;
			totalCount=hits;
			// The adapter gets the same list object this.jobs now points to, so later addAll calls
			// in onSuccess show up after notifyDataSetChanged.
			adapter = new JobListAdapter(appContext, jobs);
			jobsList.setAdapter(adapter);
			// A tapped row opens its job detail in the child container, with a back stack tag of
			// "match_job:" followed by the position; selectedPosition records which job is open
			// for start and pause.
			jobsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapter, View view, int position, long arg3) {
					Navigator.hideKeyboard(getActivity());
					selectedPosition = position;
					Navigator.setKeyboardActive( keyboardHelper, keywordInput, false);
					Navigator.addFragment((HostActivity)getActivity(),
							R.id.search_job_list_child_fragments,
							MatchJobFragment.newInstance(jobs.get(position), "login", ""),
							"match_job:"+selectedPosition);
				}
			});

			// Paging example: with 20 jobs loaded and totalCount 57, reaching the last row
			// requests start "20"; once 57 are loaded, no more requests are made.
			jobsList.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {

						// Reaching the last row triggers the next page. Navigator.isLoadingMore holds
						// from the page's request until its reply, its error or the wait dialog's
						// cancel, whatever is scrolled. Without it, repeated state changes at the
						// bottom would fire duplicate requests.
						if ((view.getLastVisiblePosition() == view.getCount() - 1)) {
							if(!Navigator.isLoadingMore && SearchJobsListFragment.this.jobs.size() < totalCount) {
								loadingMore = true;
								Navigator.isLoadingMore = true;
								loadJobs(String.valueOf(SearchJobsListFragment.this.jobs.size()), true);
							}
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				}
			});

		} else {
			// No new adapter is built in this branch, so rows only update when an adapter already
			// exists.
			if(adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * True when a next job can be shown: either it is already loaded (selectedPosition + 1 < size)
	 * or the server reports more jobs than are loaded. Example: position 19 of 20 loaded jobs with
	 * 57 total is true because of the server count.
	 */
	@Override
	public boolean isRunning() {
		return jobs != null &&
				((selectedPosition > -1 && selectedPosition+1 < jobs.size()) ||
				(searchResponse != null && jobs.size() < searchResponse.getResponse().getData().getTotJobs()));
	}

	/**
	 * True when a previous job exists, so selectedPosition must be at least 1 and inside the list.
	 */
	@Override
	public boolean isPaused() {
		return jobs != null &&
				(selectedPosition-1 > -1 && selectedPosition < jobs.size());
	}

	/**
	 * Opens the next job's detail, replacing the current detail screen. If it is not loaded yet, a
	 * loading placeholder takes the detail screen's place and the next page is requested;
	 * onSuccess then calls start again, and the new page now holds the job.
	 */
	@Override
	public void start() {
		if (isRunning()) {
			// if data is available right now, simply show it
			if (selectedPosition+1 < jobs.size()) {
				// Pops the current detail before putting the next one in its place, so the back
				// stack gains no entries.
				selectedPosition += 1;
				getFragmentManager().popBackStack();
				Navigator.replaceFragment((HostActivity)getActivity(),
						R.id.search_job_list_child_fragments,
						MatchJobFragment.newInstance(jobs.get(selectedPosition), "login", ""),
						"match_job:"+selectedPosition);
			}
			// else first load data from server
			else {
				// Marks that onSuccess must finish this navigation and onError2 must pop the
				// placeholder.
				pendingNextPage = true;
				getFragmentManager().popBackStack();// pop 1

				Navigator.replaceFragment((HostActivity)getActivity(),
						R.id.search_job_list_child_fragments,
						LoadingJobsFragment.newInstance(),
						"emptyView");// push 1

				// Makes loadJobs send the full filter and facet set for this page, the same as a
				// scroll-triggered page.
				loadingMore = true;
				loadJobs(String.valueOf(jobs.size()), true);
			}
		}
	}

	/**
	 * Mirrors start for the previous job, which is always already loaded, so no request is needed.
	 */
	@Override
	public void pause() {
		if (isPaused()) {
			// if data is available right now, simply show it
			selectedPosition -= 1;
			getFragmentManager().popBackStack();
			Navigator.replaceFragment((HostActivity)getActivity(),
					R.id.search_job_list_child_fragments,
					MatchJobFragment.newInstance(jobs.get(selectedPosition), "login", ""),
					"match_job:"+selectedPosition);
		}
	}

	/**
	 * Marks the open job as viewed with "Y", which the adapter draws in gray on the next refresh.
	 */
	@Override
	public void stop() {
		if (jobs != null && selectedPosition > -1 && selectedPosition < jobs.size()){
			jobs.get(selectedPosition).setIsViewed("Y");
		}
	}

	/**
	 * Re-runs the search from offset 0 with new facets, replacing the list. Clearing resets
	 * facetsLoaded and empties the facet string, so the next request sends the full filter set and
	 * no facet pairs. Otherwise the given facet string is stored, and loadFacets decides whether
	 * loadJobs appends it.
	 */
	public void updateFacets(boolean loadFacets,boolean clearFacetsDic, String facetsResultString) {
		this.fromFacets = loadFacets;
		this.clearFacets = clearFacetsDic;

		if(this.getArguments() != null) {
			action = this.getArguments().getString("action");
			if (action != null && !action.equals("")) {
				searchFilter.setActionKey("action");
				searchFilter.setAction(action);
			}
		}

		if(clearFacets) {
			facetsLoaded = false;
			facetsResult = "";
		} else {
			facetsResult = facetsResultString;
		}
		loadJobs("0", false);
	}

	/**
	 * Builds and sends one search request. start is the offset as a string and append keeps the
	 * loaded jobs when true. The query pairs hold the app key, app id, language and optional user
	 * id; the JSON body holds the paging, keyword, filter, facet and action parameters after
	 * duplicate keys are merged. The reply comes back through onSuccess or onError2.
	 */
	public void loadJobs(String start, Boolean append) {
		// The loading state appears only while the list is empty, so the current rows stay visible
		// while a further page loads.
		if (jobs.size() < 1) {
			showState(STATE_LOADING);
		}
		if (Navigator.isNetworkAvailable(getActivity())) {
			Dialog pd = Navigator.showWaitDialog(getActivity(), "");
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			JSONObject postParam = new JSONObject();
			nameValuePairs.add(new BasicNameValuePair("appKey", Navigator.appKey));
			nameValuePairs.add(new BasicNameValuePair("appId", Navigator.appId));
			nameValuePairs.add(new BasicNameValuePair("lang", Navigator.getLanguageCode()));

			if(userId != null){
				nameValuePairs.add(new BasicNameValuePair("user_id", userId));
			}

			// The page size comes from Navigator.rowsPerPage, and the keyword is URL-encoded
			// before it goes into the body.
			params.add(new BasicNameValuePair("start", start));
			params.add(new BasicNameValuePair("rows", Navigator.rowsPerPage));
			params.add(new BasicNameValuePair("kw", Navigator.encodeUrlParam(searchFilter.getJobKeyword())));

			// first clear the previous jobs, that will be replaced by the new ones
			if (!append) {
				jobs.clear();
				if(adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}

			//if facets are already loaded do not put other parameters other than keyword and other than pagination parameters
			if(!facetsLoaded || loadingMore) {
				// Filter fields from the model; an empty id still adds its key, and the merge step
				// below keeps it as an empty value.
				params.add(new BasicNameValuePair("city", searchFilter.getCityId()));
				params.add(new BasicNameValuePair("we", searchFilter.getExperienceId()));
				params.add(new BasicNameValuePair("gender", searchFilter.getGenderId()));
				params.add(new BasicNameValuePair("industry", searchFilter.getIndustryId()));
				params.add(new BasicNameValuePair("category", searchFilter.getFunctionalAreaId()));
				params.add(new BasicNameValuePair("company", searchFilter.getCompanyId()));
				params.add(new BasicNameValuePair("salary", searchFilter.getSalary()));
				params.add(new BasicNameValuePair("area", searchFilter.getAreaName()));
				params.add(new BasicNameValuePair("career_level", searchFilter.getCareerLevelId()));
				params.add(new BasicNameValuePair("job_type", searchFilter.getJobType()));
			}

			// Must come after the filter block, because that block also reads loadingMore before
			// it is cleared here.
			if(fromFacets || loadingMore) {
				loadingMore = false;
				if(facetsResult != null && !facetsResult.equals("")){
					// Each "###" entry is split on "::" into a name and a value;
					// "industry::3###salary::2" adds industry=3 and salary=2.
					String[] facetArray = facetsResult.split("###");
					for(int i = 0; i < facetArray.length; i++){
						String[] jobItem = facetArray[i].split("::");
						params.add(new BasicNameValuePair(jobItem[0],jobItem[1]));
					}
				}
			}

			// Removes one earlier "action" pair, if present, and appends the model's action under
			// its key.
			if(!searchFilter.getActionKey().equals("")) {
				for(int i = 0; i < params.size(); i++) {
					if(params.get(i).getName().equals("action")) {
						params.remove(i);
						break;
					}
				}
				params.add(new BasicNameValuePair(searchFilter.getActionKey(), searchFilter.getAction()));
			}

			// Runs last, so a keyword search discards paging, filters, facets and action alike.
			if(keywordOnly) {
				keywordOnly = false;
				params.clear();
				params.add(new BasicNameValuePair("kw", Navigator.encodeUrlParam(searchFilter.getJobKeyword())));
			}


			//merging duplicate keys into a hashmap, non-empty values joined with ':'
			Map<String, String> facetsHashMap = new HashMap<String, String>();
			// Example: city "5" followed by a facet city "7" gives "5:7"; an empty value after an
			// existing one is ignored, and a value after an empty one replaces it.
			for (int j = 0; j < params.size(); j++) {
				String faceName = params.get(j).getName();
				String facetValue = params.get(j).getValue();

				ArrayList<String> keyList = new ArrayList<String>(facetsHashMap.keySet());
				if (keyList.contains(faceName)) {
					String mapFacetValue = facetsHashMap.get(faceName);
					if (facetValue.length() > 0) {
						if (mapFacetValue.length() > 0) {
							mapFacetValue += ":" + facetValue;
						} else {
							mapFacetValue = facetValue;
						}

						facetsHashMap.remove(faceName);
						facetsHashMap.put(faceName, mapFacetValue);
					}
				} else {
					facetsHashMap.put(faceName, facetValue);
				}
			}

			// Copies the merged map into the JSON body. When shouldShowOtherJobs returns true for
			// a key, only "kw" keeps a value and every other key is sent empty.
			ArrayList<String> keyList = new ArrayList<String>(facetsHashMap.keySet());
			for (int j = 0; j < keyList.size(); j++) {
				String value = "";
				String key = keyList.get(j);
				if (shouldShowOtherJobs()) {
					if (key.equals("kw")) {
						value = Navigator.encodeUrlParam(searchFilter.getJobKeyword());
					}
				} else {
					value = facetsHashMap.get(key);
				}

				try {
					postParam.put(key, value);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Sends the request to the search URL with the query pairs and JSON body; the task
			// shows the wait dialog and reports back to this fragment.
			final String url = getResources().getString(R.string.rest_searchJob);
			try {
				Navigator.HttpRequestData requestData = new Navigator.HttpRequestData();
				requestData.endpoint = "GET";
				requestData.method = url;
				requestData.params = nameValuePairs;
				requestData.body = postParam;
				Navigator.currentRequestUrl = url;
				ApiRequestTask requestTask = new ApiRequestTask();
				requestTask.setDialog(pd);
				requestTask.setDialogListener(new CancelDismissListener() {
					@Override
					public void onDialogClosed(DialogInterface dialog, int cause) {
						// A wait dialog cancelled by the user ends the request without a reply.
						Navigator.isLoadingMore = false;
						// For close cause 2, and only while no jobs are loaded, the fragment goes
						// back.
						if (cause == 2) {
							if (getActivity() != null && SearchJobsListFragment.this.jobs.size() < 1) {
								getActivity().onBackPressed();
							}
						}
					}
				});
				// The fragment receives the result through onSuccess or onError2.
				requestTask.setListener(this);
				requestTask.requestName = url;
				Navigator.executeRequestTask(requestTask,requestData);

			} catch (Exception e) {
				// Any failure while building or sending the task clears the paging flag so later
				// scrolls can request again.
				Navigator.isLoadingMore = false;
				showSnackBar(getResources().getString(R.string.server_unreachable));
			}
		} else {
			// Without a network, no request is sent and the paging flag is cleared.
			Navigator.isLoadingMore = false;
			//if data was loaded earlier, don't show the error message
			if (jobs.size() < 1) {
				showState(STATE_ERROR);
			} else {
				showSnackBar(getResources().getString(R.string.network_not_available));
			}
		}
	}

	/**
	 * Parses the reply and, for a "jobSearch" reply with code "11", appends its jobs and refreshes
	 * the list, or shows the empty state when nothing has been loaded. Replies are ignored once
	 * the fragment is destroyed.
	 */
	@Override
	public void onSuccess(String response, String url, String cause) {
		Navigator.isLoadingMore = false;
		if (!destroyed) {
			searchResponse = new Gson().fromJson(response, JobSearchWrapper.class);

			// The facet list goes up to the landing activity, and facetsLoaded switches later
			// offset-0 loads to the reduced parameter set.
			if(landingActivity != null && searchResponse != null){
				landingActivity.setFilteredFacetItems(searchResponse.getResponse().getData().getFacetsList());
				facetsLoaded = true;
			}

			if (searchResponse != null) {
				if (searchResponse.getResponse().getApiName().equals("jobSearch")) {
					// Only a non-empty page appends jobs, updates totalCount and shows the list.
					if (searchResponse.getResponse().getCode().equals("11") && searchResponse.getResponse().getData().getJobs().size() > 0) {
						totalCount = searchResponse.getResponse().getData().getTotJobs();
						jobs.addAll(searchResponse.getResponse().getData().getJobs());
						// With an adapter already in place only a refresh is needed; the first
						// page instead builds the adapter through showJobs.
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						} else {
							showJobs(searchResponse.getResponse().getData().getJobs(), searchResponse.getResponse().getData().getTotJobs());
						}
						// if there was any pending next page
						if (pendingNextPage) {
							// Finishes a next-job navigation that had to wait for this page.
							start(); // pop 1, replace
						}
						showState(STATE_LIST);
					}

					// An "11" reply with no jobs is shown as the empty state only if nothing has
					// been loaded earlier.
					if (searchResponse.getResponse().getCode().equals("11") && jobs.size() < 1) {
						showState(STATE_EMPTY);
					}

					// Rebuilds the options menu so the filter item matches whether results are
					// shown.
					SearchJobsListFragment.this.getActivity().invalidateOptionsMenu();
					pendingNextPage = false;
				}
			}
		}
	}


	/**
	 * Clears the paging flag and, after a next-job request, pops the loading placeholder. An empty
	 * list shows the error state with retry; otherwise a snack bar keeps the loaded rows in view.
	 */
	@Override
	public void onError2(String response, String url, String requestBody, String cause, int exception) {
		Navigator.isLoadingMore = false;
		if (!destroyed) {
			if (pendingNextPage) {
				getFragmentManager().popBackStack();
				pendingNextPage = false;
			}
			// Display this error.
			if (jobs.size() < 1) {
				showState(STATE_ERROR);
			} else {
				showSnackBar(getResources().getString(R.string.network_not_available));
			}
		}
	}

	/**
	 * The destroyed flag makes late request callbacks return early, since jobs is null from here
	 * on.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		destroyed = true;
		searchResponse = null;
		jobs = null;
	}

	/**
	 * Adapter over a job list; each row shows title, company, city, date and logo, with styles
	 * depending on the job's viewed flag and on whether it is the open job.
	 */
	public class JobListAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private final int highlightColor;
		/**
		 * Replaced in the constructor by the caller's list, which is used directly so later
		 * changes to that list show after notifyDataSetChanged.
		 */
		public List<JobItem> jobs = new ArrayList<JobItem>();

		/**
		 * Caches a row's child views so recycled rows skip the findViewById lookups.
		 */
		class JobItemViewHolder {
			TextView title;
			TextView company;
			TextView city;
			TextView date;
			ImageView logo;
		}

		public JobListAdapter(Context context, List<JobItem> jobs) {

			inflater = LayoutInflater.from(context);
			// Theme primary color, used for the date of jobs not yet viewed.
			highlightColor = Navigator.getThemeAttribute(context, R.attr.colorPrimary);
			this.jobs = jobs;
		}

		@Override
		public int getCount() {
			return this.jobs.size();
		}

		@Override
		public Object getItem(int position) {
			return jobs.get(position);
		}

		/**
		 * Every row reports the same id 0.
		 */
		@Override
		public long getItemId(int position) {
			return 0;
		}



		/**
		 * Inflates a row only when no recycled view is given and otherwise reuses its holder, then
		 * styles and fills the row for the job at this position.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			JobItemViewHolder jobItemViewHolder = null;


			if (convertView == null) {
				convertView = inflater.inflate(R.layout.search_detail_item_view, null);
				jobItemViewHolder = new JobItemViewHolder();
				jobItemViewHolder.company = (TextView) convertView.findViewById(R.id.tv_company);
				jobItemViewHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
				jobItemViewHolder.city = (TextView) convertView.findViewById(R.id.tv_city);
				jobItemViewHolder.date = (TextView) convertView.findViewById(R.id.tv_date);
				jobItemViewHolder.logo = (ImageView) convertView.findViewById(R.id.iv_caompany_logo);

				convertView.setTag(jobItemViewHolder);
				// Text alignment follows the locale's direction and is set only when a row is
				// first inflated.
				if (Navigator.isCurrentLocaleRtl()) {
					jobItemViewHolder.title.setGravity(Gravity.RIGHT);
					jobItemViewHolder.company.setGravity(Gravity.RIGHT);
				} else {
					jobItemViewHolder.title.setGravity(Gravity.LEFT);
					jobItemViewHolder.company.setGravity(Gravity.LEFT);
				}

			} else {
				jobItemViewHolder = (JobItemViewHolder) convertView.getTag();

			}
			final JobItem ji = jobs.get(position);
			// Viewed jobs ("Y") use gray text; unviewed ones ("N") use dark text with a bold date
			// in the theme color. Any other value sets neither text nor style, so the row keeps
			// what the recycled view last showed. The date is formatted only when the creation
			// date is not empty.
			if (ji.getIsViewed().equalsIgnoreCase("Y")) {
				jobItemViewHolder.company.setTextColor(getResources().getColor(R.color.semi_gray_seeker));
				jobItemViewHolder.date.setTextColor(getResources().getColor(R.color.semi_gray_seeker));
				jobItemViewHolder.title.setTextColor(getResources().getColor(R.color.semi_gray_seeker));
				jobItemViewHolder.city.setTextColor(getResources().getColor(R.color.semi_gray_seeker));

				jobItemViewHolder.company.setTypeface(null, Typeface.NORMAL);
				jobItemViewHolder.title.setTypeface(null, Typeface.BOLD);
				jobItemViewHolder.city.setTypeface(null, Typeface.NORMAL);
				jobItemViewHolder.date.setTypeface(null, Typeface.NORMAL);

				jobItemViewHolder.company.setText(ji.getCompany());
				jobItemViewHolder.title.setText(ji.getTitle());
				if (!ji.getCreated().equals("")) {
					jobItemViewHolder.city.setText(ji.getCity());
					jobItemViewHolder.date.setText(Navigator.formatDateWithStyle(ji.getCreated(), "date", 1));

				} else {
					jobItemViewHolder.city.setText(ji.getCity());
				}
			} else if (ji.getIsViewed().equalsIgnoreCase("N")) {
				jobItemViewHolder.company.setTextColor(getResources().getColor(R.color.dark_gray_seeker));
				jobItemViewHolder.city.setTypeface(null, Typeface.NORMAL);
				jobItemViewHolder.company.setTypeface(null, Typeface.NORMAL);
				jobItemViewHolder.title.setTypeface(null, Typeface.BOLD);
				jobItemViewHolder.title.setTextColor(getResources().getColor(R.color.black));
				jobItemViewHolder.city.setTextColor(getResources().getColor(R.color.gray_seeker));
				jobItemViewHolder.date.setTypeface(null, Typeface.BOLD);
				jobItemViewHolder.date.setTextColor(highlightColor);
				jobItemViewHolder.company.setText(ji.getCompany());
				jobItemViewHolder.title.setText(ji.getTitle());
				if (!ji.getCreated().equals("")) {
					jobItemViewHolder.city.setText(ji.getCity());
					jobItemViewHolder.date.setText(Navigator.formatDateWithStyle(ji.getCreated(), "date", 1));
				} else {
					jobItemViewHolder.city.setText(ji.getCity());
				}

			}

			// The job whose detail is open gets a light grey background; every other row is set
			// back to transparent, since the view may be recycled.
			if(selectedPosition == position) {
				convertView.setBackgroundColor(getResources().getColor(R.color.light_grey_seeker));
			} else {
				convertView.setBackgroundColor(Color.TRANSPARENT);
			}
			// The logo is loaded on every bind, so a recycled row never keeps another company's
			// logo.
			Navigator.loadImageForType(ji.getCompanyLogo(), jobItemViewHolder.logo, "company");
			return convertView;
		}

	}

	/**
	 * Runs in onCreateView and whenever the host calls it: it sets the title, refreshes the rows,
	 * scrolls to the open job and registers this fragment as the host's controller, when the host
	 * implements ControllerHolder.
	 */
	@Override
	public void onFinish() {
		if (getActivity() != null) {
			getActivity().setTitle(getString(R.string.search_result_title));
			if(adapter != null) {
				adapter.notifyDataSetChanged();
			}
			if (jobsList != null) {
				// With selectedPosition at -1 no row has been opened yet; otherwise the list
				// scrolls to the open job.
				jobsList.setSelection(selectedPosition);
			}
			if (getActivity() instanceof ControllerHolder) {
				((ControllerHolder) getActivity()).setController(this);
			}
		}
	}

	/**
	 * Closes the keyword suggestions and unregisters from the host controller; it always returns
	 * true.
	 */
	@Override
	public boolean isChecked() {
		Navigator.setKeyboardActive( keyboardHelper, keywordInput, false);
		if (getActivity() instanceof ControllerHolder) {
			((ControllerHolder) getActivity()).setController(null);
		}
		return true;
	}
}
