/*
 * A fragment that lists companies from a paged REST endpoint, lets the user search them by name,
 * and on the done action broadcasts the chosen or typed company before going back. loadCompanies
 * sends a GET through ApiRequestTask with this fragment as listener. onSuccess parses the reply
 * with Gson, appends rows to companies, and rebuildCompanyLists regenerates the parallel
 * companyIds and companyNames lists that back the ListView adapter. The static
 * Navigator.isLoadingMore flag is shared with the scroll listener to keep more than one page
 * request from starting. isSearching marks a reply that should replace, not extend, the rows
 * already held.
 */
package pk.meltatec.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import pk.meltatec.callbacks.ModelProvider;
import pk.meltatec.seeker.ApiRequestTask;
import pk.meltatec.seeker.HostActivity;
import pk.meltatec.seeker.Navigator;
import pk.meltatec.seeker.ResponseListener;
import pk.meltatec.utils.CancelDismissListener;

/**
 * Serves as click listener for the search button and as the ResponseListener that receives every
 * API reply started by loadCompanies.
 */
public class AddCompanyFragment extends Fragment implements View.OnClickListener, ResponseListener {

    private static final String TAG = AddCompanyFragment.class.getSimpleName();

    /**
     * Holds the most recent reply parsed in onSuccess; each reply overwrites it.
     */
    pk.meltatec.models.company.CompanyResponse response;
    View rootView;
    private SnackBar snackBar;
    private EditText searchEditText;
    private Button searchButton;
    private ListView companiesList;

    /**
     * Empty means the typed text matched no listed name; otherwise it is the id paired with the
     * matched or clicked name.
     */
    String selectedCompanyId = "";
    /**
     * Server-reported total, compared with companies.size() to decide whether another page exists.
     */
    int totalCount = 0;
    int selectedPosition = 0;
    /**
     * Every row received so far, in arrival order; paging appends to it and a successful search
     * reply clears it first.
     */
    public ArrayList<pk.meltatec.models.company.Company> companies = new ArrayList<pk.meltatec.models.company.Company>();
    /**
     * Rebuilt from companies so that index k here and in companyNames both describe
     * companies.get(k).
     */
    public ArrayList<String> companyIds = new ArrayList<>();
    /**
     * This list object is the adapter's backing data, so it must be cleared and refilled in place,
     * never replaced, for notifyDataSetChanged to show the changes.
     */
    public ArrayList<String> companyNames = new ArrayList<>();
    ArrayList<pk.meltatec.models.company.Company> allCompanies = new ArrayList<pk.meltatec.models.company.Company>();
    ArrayAdapter<String> adapter;

    // city id received from the arguments
    String cityId = "";

    // search query entered by user
    String searchQuery = "";

    // identify whether this hit is related to search or not
    boolean isSearching = false;
    RelativeLayout searchBarContainer;

    // variables for handling infinite scrolling
    private int firstVisibleItem, visibleItemCount, totalItemCount;
    /**
     * Focus sink: focus is moved here so the search field loses it and the soft keyboard can be
     * hidden.
     */
    private EditText hiddenEditText;

    View errorView;
    RelativeLayout noDataParent;
    ImageView noDataImage;
    TextView noDataMessage, noDataSubtext;
    Button retryButton;

    /**
     * Taken from the host activity, which must implement ModelProvider.
     */
    private pk.meltatec.models.JobSearchParams searchFilter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(
                R.layout.add_companies_layout,
                container, false);

        Navigator.sendScreenView(getActivity(), "AddCompanyFragment");

        // The host must implement ModelProvider or view creation fails with an exception.
        if (!(getActivity() instanceof ModelProvider)) {
            throw new ClassCastException("Class cannot be IAdvanceSearchFilterContainer");
        } else {
            searchFilter = ((ModelProvider) getActivity()).getModel();
        }

        // The fragment needs arguments; a missing "cityId" gives null, which loadCompanies treats
        // like "0" or "" and leaves out the city, country and name filters.
        cityId = getArguments().getString("cityId");

        // The host must also be a HostActivity, or this cast throws.
        HostActivity hostActivity = (HostActivity) getActivity();
        hostActivity.updateToolbar();

        // Views must be bound before the first load, because loadCompanies reads searchEditText.
        bindViews(rootView);

        // load first page of companies
        loadCompanies("0", "", false);

        // The adapter is created after the first request is sent, which is why onSuccess checks it
        // for null.
        setupAdapter();
        setupListeners();

        getActivity().setTitle(getResources().getString(R.string.companies));

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items added by the activity or other fragments, so only the done
        // item shows.
        menu.clear();
        inflater.inflate(R.menu.done, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        item.getItemId();
        switch (item.getItemId()) {

            // Goes back when attached to an activity; when detached, falls through to the default
            // handling.
            case android.R.id.home:
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                    handled = true;
                    break;
                }
                handled = super.onOptionsItemSelected(item);
                break;

            case R.id.menu_done:

                // Empty text sends no broadcast, but the screen still closes below.
                if (!searchEditText.getText().toString().equals("")) {

                    // Exact, case-sensitive match; with duplicate names the first one's id wins.
                    if (companyNames.indexOf(searchEditText.getText().toString()) != -1) {
                        selectedCompanyId = companyIds.get(companyNames.indexOf(searchEditText.getText().toString()));
                    } else {
                        selectedCompanyId = "";
                    }

                    if (!selectedCompanyId.equals("") || !searchEditText.getText().toString().equals("")) {
                        // A name typed without a match is still sent, with the text itself as
                        // companyId: typing "Acme" with no listed "Acme" sends company "Acme" and
                        // companyId "Acme".
                        Intent i = new Intent("updateCompanyExperience");
                        i.putExtra("company", searchEditText.getText().toString());

                        if (!selectedCompanyId.equals("")) {
                            i.putExtra("companyId", selectedCompanyId);
                        } else {
                            i.putExtra("companyId", searchEditText.getText().toString());
                        }

                        getActivity().sendBroadcast(i);
                    }
                }

                // Runs whether or not a broadcast was sent, so done always closes the screen.
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * The no-data views are looked up inside error_view, so the layout must nest those ids under
     * it.
     */
    private void bindViews(View view) {

        snackBar = (SnackBar) view.findViewById(R.id.main_sn);
        searchEditText = (EditText) view.findViewById(R.id.et_search);
        searchButton = (Button) view.findViewById(R.id.btn_search);
        companiesList = (ListView) view.findViewById(R.id.lv_companies);
        searchBarContainer = (RelativeLayout) view.findViewById(R.id.rl_search_bar_container);
        hiddenEditText = (EditText) view.findViewById(R.id.et_hiddenEditText);

        errorView = view.findViewById(R.id.error_view);
        noDataParent = (RelativeLayout) errorView.findViewById(R.id.noDataFound_Parent);
        noDataImage = (ImageView) errorView.findViewById(R.id.noDataFound_Image);
        noDataMessage = (TextView) errorView.findViewById(R.id.noDataFound_Text1);
        noDataSubtext = (TextView) errorView.findViewById(R.id.noDataFound_Text2);
        retryButton = (Button) errorView.findViewById(R.id.retry);

    }

    private void showSnackBar(String message) {
        // The keyboard is hidden first so the snackbar is not covered.
        Navigator.hideKeyboard(getActivity());
        snackBar.c(R.style.SnackBarMultiLineWithoutAction);
        snackBar.a(message);
        snackBar.a();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Hides the keyboard for the root view's window when the fragment leaves its activity.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
    }

    private void setupAdapter() {
        // initialize setting for location tracker
        if (Navigator.getAppContext(null) == null) {
            if (getActivity() != null)
                Navigator.setAppContext(getActivity());
        }

        // Passing companyNames itself means later in-place edits show once notifyDataSetChanged is
        // called.
        adapter = new ArrayAdapter<String>(getActivity(),
                R.layout.simple_spinner_dropdown_item,
                companyNames);

        companiesList.setAdapter(adapter);
    }

    private void setupListeners() {
        searchButton.setOnClickListener(this);
        searchEditText
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        boolean handled = false;

                        // The mask keeps only the action bits, dropping the flags an IME may add,
                        // so DONE is recognised either way.
                        switch (actionId & 0xFF) {
                            // Both branches only hide the keyboard; no search runs from the
                            // keyboard, only from the button. Other actions return false and keep
                            // the default handling.
                            case EditorInfo.IME_ACTION_DONE:
                                if (!searchEditText
                                        .getText()
                                        .toString()
                                        .trim()
                                        .equals("")) {

                                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                                            Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);

                                } else {
                                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                                            Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                                }

                                handled = true;
                                break;
                        }

                        return handled;
                    }
                });

        // Item click and infinite scroll are attached only when the tracker state is 0; in any
        // other state the adapter is just refreshed.
        if (Navigator.locationTracker.state == 0) {
            companiesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                    selectedPosition = i;
                    // adapter.getItem(i) is companyNames.get(i), so indexOf returns i unless an
                    // earlier row has the same name, in which case the earlier id is taken.
                    selectedCompanyId = companyIds.get(companyNames.indexOf(
                            adapter.getItem(i)));

                    // Clearing before setting replaces the text, and the selection call then puts
                    // the cursor after the name.
                    searchEditText.setText("");
                    searchEditText.setText(adapter.getItem(i));
                    searchEditText.setSelection(searchEditText.getText()
                            .length());
                }
            });

            // Infinite scroll handling
            companiesList.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                                     int visibleItemCount, int totalItemCount) {
                    // onScrollStateChanged sets Navigator.isLoadingMore when requesting a page,
                    // which blocks repeat requests until the reply, an error or the wait dialog's
                    // close.
                    AddCompanyFragment.this.firstVisibleItem = firstVisibleItem;
                    AddCompanyFragment.this.visibleItemCount = visibleItemCount;
                    AddCompanyFragment.this.totalItemCount = totalItemCount;
                }

                @Override
                public void onScrollStateChanged(AbsListView view,
                                                 int scrollState) {
                    // check if reached end of list and call api for next page
                    if (view.getLastVisiblePosition() == view.getCount() - 1
                            && !Navigator.isLoadingMore) {

                        if (companies.size() < totalCount) {
                            // The next page starts after the rows already held. With 20 of 57
                            // loaded, start is "20". Paging stops once companies.size() reaches
                            // totalCount. Set before the page request and held until its reply,
                            // error or the wait dialog's close, so reaching the end again, scrolled
                            // or not, does not ask for the same page twice.
                            Navigator.isLoadingMore = true;
                            loadCompanies(String.valueOf(companies.size()), searchQuery, false);
                        }
                    }
                }
            });

        } else {
            // Without listeners no further pages load; only the first page is shown.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Navigator.hideKeyboard(getActivity());

        // move focus to the hidden field and hide the keyboard, again after a short delay
        if (searchEditText.isFocused() || hiddenEditText.isFocused()) {
            hiddenEditText.requestFocus();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(hiddenEditText.getWindowToken(), 0);
        }

        if (searchEditText.isFocused() || hiddenEditText.isFocused()) {
            hiddenEditText.requestFocus();
            // The second hide runs 10 ms later on the view's message queue, after the rest of the
            // resume work.
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(hiddenEditText.getWindowToken(), 0);
                }
            }, 10L);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * start is a row offset as a string. company_name is sent only when cityId holds a real value
     * and the search field is not empty. A failure before dispatch, or no network, clears
     * isLoadingMore so paging can be retried.
     */
    public void loadCompanies(String start, String company_name, Boolean fromSearch) {

        if (Navigator.isNetworkAvailable(getActivity()) == true) {
            // The dialog is handed to the task, whose close listener below clears the paging flag.
            Dialog progressDialog = Navigator.showWaitDialog(getActivity(), "");
            ArrayList<NameValuePair> httpParams = new ArrayList<NameValuePair>();

            httpParams.add(new BasicNameValuePair("appKey", Navigator.appKey));
            httpParams.add(new BasicNameValuePair("appId", Navigator.appId));

            if (cityId != null
                    && (cityId.equals("0") == false
                    && cityId.equals("") == false)) {
                httpParams.add(new BasicNameValuePair("countryId",
                        Navigator.countryId));
                httpParams.add(new BasicNameValuePair("cityId", cityId));

                // The condition reads the live field, but the value sent is the argument. Paging
                // calls pass searchQuery, so later pages keep the last submitted search.
                if (!searchEditText.getText().toString().equals("")) {
                    httpParams.add(new BasicNameValuePair("company_name", Navigator.encodeUrlParam(company_name)));
                }

            }

            httpParams.add(new BasicNameValuePair("start", start));
            // start and rows together select the page: start "40" with rows per page 20 asks for
            // rows 40 to 59.
            httpParams.add(new BasicNameValuePair("rows", Navigator.rowsPerPage));

            String mainUrl = getResources().getString(R.string.rest_add_companies);

            try {
                Navigator.HttpRequestData inAppData = new Navigator.HttpRequestData();
                inAppData.method = "GET";
                inAppData.url = mainUrl;
                inAppData.params = httpParams;
                inAppData.body = null;

                // Recorded in shared Navigator state as the request in progress.
                Navigator.currentRequestUrl = mainUrl;

                ApiRequestTask task = new ApiRequestTask();
                task.setDialog(progressDialog);
                task.setDialogListener(new CancelDismissListener() {
                    @Override
                    public void onDialogClosed(DialogInterface dialog, int reason) {
                        Navigator.isLoadingMore = false;
                    }
                });
                task.setListener(this);
                task.requestName = mainUrl;

                Navigator.executeRequestTask(task, inAppData);

            } catch (Exception e) {
                // Any exception while building or dispatching the request ends up here and is
                // reported as an unreachable server.
                Navigator.isLoadingMore = false;
                showSnackBar(getResources().getString(
                        R.string.server_unreachable));
            }
        } else {
            Navigator.isLoadingMore = false;
            showSnackBar(getResources().getString(
                    R.string.network_not_available));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_search:

                // The query is saved so that later page requests reuse it.
                searchQuery = searchEditText.getText().toString();

                if (!searchQuery.equals("")) {
                    // Marks the coming reply as a new search, so onSuccess replaces the rows
                    // instead of appending.
                    isSearching = true;
                    hiddenEditText.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(hiddenEditText.getWindowToken(), 0);

                    // A new search restarts at offset 0.
                    loadCompanies("0", searchQuery, true);
                } else {
                    showSnackBar(getString(R.string.company_name_required));
                }

                break;

            default:

                break;
        }
    }

    @Override
    public void onSuccess(String JsonResponse, String requestUrl,
                          String requestId) {
        // Cleared first so the next page can be requested once this reply is handled.
        Navigator.isLoadingMore = false;
        response = new Gson().fromJson(JsonResponse,
                pk.meltatec.models.company.CompanyResponse.class);

        if (JsonResponse != null) {

            if (response.getResponseType().equals("companiesList")) {

                // check if this is response and contains valid results
                if (isSearching && Integer.valueOf(response.getTotal()) > 0) {
                    // if new search query executed remove previous items
                    companies.clear();
                    companyIds.clear();
                    companyNames.clear();

                    isSearching = false;
                }

                // A search that found nothing only shows the server message and keeps the current
                // rows.
                if (isSearching && Integer.valueOf(response.getTotal()) == 0) {
                    showSnackBar(response.getMessage());
                    isSearching = false;
                } else {

                    // Rows are added only when statusCode is "11" and total is positive;
                    // totalCount is refreshed from every such reply.
                    if (response.getStatusCode().equals("11") && Integer.valueOf(response.getTotal()) > 0) {


                        totalCount = Integer.valueOf(response.getTotal());
                        companies.addAll(response.getCompanies());

                        // update companies lists
                        rebuildCompanyLists();

                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    } else if (Integer.valueOf(response.getTotal()) < 1 && companies.size() < 1) {

                        searchBarContainer.setVisibility(View.VISIBLE);
                        companiesList.setVisibility(View.GONE);

                        searchEditText.setHint(getString(R.string.add_company));

                        noDataParent.setVisibility(View.VISIBLE);

                        errorView.setVisibility(View.VISIBLE);
                        noDataImage.setVisibility(View.VISIBLE);
                        noDataMessage.setVisibility(View.VISIBLE);
                        noDataSubtext.setVisibility(View.VISIBLE);
                        retryButton.setVisibility(View.VISIBLE);

                        // This overrides the visible state set just above, so the subtext ends up
                        // hidden.
                        noDataSubtext.setVisibility(View.GONE);
                        noDataImage.setImageDrawable(getResources().getDrawable(R.drawable.no_job_found_icon_error));
                        noDataMessage.setText(getString(R.string.no_company_found));
                        retryButton.setText(getString(R.string.go_back));

                        retryButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getActivity().onBackPressed();
                            }
                        });
                    }
                }
            }
        }
    }

    @Override
    public void onError2(String requestUrl, String requestId, String statusCode, String description,
                         int type) {
        // Every error clears the paging flag and shows the same message, whatever statusCode or
        // type holds.
        Navigator.isLoadingMore = false;
        showSnackBar(getResources().getString(R.string.server_unreachable));
    }

    public void rebuildCompanyLists() {
        // Each call appends one more "-100" to the shared Navigator.areaIds list.
        Navigator.areaIds
                .add("-100");

        // Both lists are rebuilt from all of companies, not just the new page, so they stay
        // index-aligned with it.
        companyIds.clear();
        companyNames.clear();

        for (Integer i = 0; i < companies.size(); i++) {
            companyIds.add(companies.get(i).getId());
            companyNames.add(companies.get(i).getName());
        }
    }
}
