/*
 * Shows a paged, searchable list of companies for a country and optional city, fetched through
 * ApiRequestTask, and lets the user pick one or type a new name. onCreateView binds views,
 * requests the first page and wires the adapter and listeners; the fragment is the request's
 * ResponseListener, so results return through onSuccess or onError2. onSuccess appends each page
 * to companies, and rebuildLists refills the parallel id and name lists that the adapter shows.
 * Reaching the list's end fetches the next page, guarded by the shared Navigator.isLoadingMore
 * flag. The done item broadcasts the chosen name and id and navigates back.
 */
package pk.meltatec.fragments;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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

import pk.meltatec.models.company.Company;
import pk.meltatec.models.company.CompanyResponse;
import pk.meltatec.seeker.ApiRequestTask;
import pk.meltatec.seeker.HostActivity;
import pk.meltatec.seeker.Navigator;
import pk.meltatec.seeker.ResponseListener;
import pk.meltatec.utils.CancelDismissListener;

public class AddCompaniesFragment extends Fragment implements View.OnClickListener, ResponseListener {


    /**
     * Id of the company picked from the list; empty means none was matched, and the done action
     * then sends the typed text as the id.
     */
    String selectedCompanyId = "";
    /**
     * Total number of matches reported by the server; paging stops once companies holds this many.
     */
    int totalCount = 0;
    int selectedPosition = 0;
    /**
     * Company records gathered across all loaded pages; its size is the offset sent for the next
     * page.
     */
    public ArrayList<Company> companies = new ArrayList<Company>();
    /**
     * companyIds and companyNames are parallel: index i in both refers to companies.get(i), which
     * is how a chosen name is mapped back to its id.
     */
    public ArrayList<String> companyIds = new ArrayList<String>();
    public ArrayList<String> companyNames = new ArrayList<String>();
    ArrayList<Company> companyItems = new ArrayList<Company>();
    View rootView;
    private SnackBar snackBar;
    private EditText searchField, hiddenSearchField;
    private Button searchButton;
    private String countryId;
    private ListView listView;
    private int firstVisibleItem, visibleItemCount, totalItemCount;
    ArrayAdapter<String> adapter;
    RelativeLayout searchBarContainer, noDataParent;
    TextView noDataTitle, noDataSubtitle;
    ImageView noDataImage;
    CompanyResponse response;
    View errorView;
    Button retryButton;
    String cityId = "";
    /**
     * Last submitted search text, reused when further pages load so they follow the same query.
     */
    String searchText = "";
    /**
     * Set by the search button so the next successful response replaces the list instead of
     * appending to it; onSuccess clears it.
     */
    boolean searching = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for onCreateOptionsMenu to be called, which is where the done item is
        // installed.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        rootView = inflater.inflate(R.layout.add_companies_layout, container, false);
        Navigator.sendScreenView(getActivity(), "AddCompanyExperienceFragment");

        // Arguments must be supplied; cityId may be absent, and fetchCompanies treats null, empty
        // or "0" as no city filter.
        Bundle args = getArguments();
        cityId = args.getString("cityId");


        countryId = args.getString("countryId");

        // A missing or empty countryId falls back to the app-wide Navigator.countryId.
        if (countryId == null || countryId.equals("")) {
            countryId = Navigator.countryId;
        }


        ((HostActivity) getActivity()).updateToolbar();
        // Views are bound before the first fetch because fetchCompanies reads searchField and may
        // show the snack bar.
        bindViews(rootView);

        // First page: offset 0 with no name filter.
        fetchCompanies("0", "", false);


        setupAdapter();
        setupListeners();


        getActivity().setTitle(getResources().getString(R.string.companies));
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Clearing first drops any items already in the menu, so only the entries from the done
        // menu resource remain.
        menu.clear();
        inflater.inflate(R.menu.done, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                return true;
            // If the typed text matches a loaded name its id is sent, otherwise the text goes as
            // both name and id. Example: text equal to companyNames.get(3) sends
            // companyIds.get(3); with duplicate names indexOf takes the first match. Empty text
            // sends nothing, and every case navigates back.
            case R.id.menu_done:
                if (!searchField.getText().toString().equals("")) {
                    if (companyNames.indexOf(searchField.getText().toString()) != -1)
                        selectedCompanyId = companyIds.get(companyNames.indexOf(searchField.getText().toString()));
                    else
                        selectedCompanyId = "";

                    if (!selectedCompanyId.equals("") || !searchField.getText().toString().equals("")) {
                        Intent intent = new Intent("updateCompanyExperience");
                        intent.putExtra("company", searchField.getText().toString());
                        if(!selectedCompanyId.equals(""))
                            intent.putExtra("companyId", selectedCompanyId);
                        else
                            intent.putExtra("companyId", searchField.getText().toString());

                        // Receivers registered for the updateCompanyExperience action get the
                        // company name and id as extras.
                        getActivity().sendBroadcast(intent);
                    }
                }
                getActivity().onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Looks up the views later code uses; the no-data widgets sit inside errorView, so they are
     * found through it rather than through the root.
     */
    private void bindViews(View rootView) {
        snackBar = (SnackBar) rootView
                .findViewById(R.id.main_sn);
        searchField = (EditText) rootView.findViewById(R.id.et_search);

        searchButton = (Button) rootView.findViewById(R.id.btn_search);
        listView = (ListView) rootView.findViewById(R.id.lv_companies);
        searchBarContainer = (RelativeLayout) rootView.findViewById(R.id.rl_search_bar_container);
        hiddenSearchField = (EditText) rootView.findViewById(R.id.et_hiddenEditText);

        errorView = rootView.findViewById(R.id.error_view);


        noDataParent = (RelativeLayout) errorView.findViewById(R.id.noDataFound_Parent);
        noDataImage = (ImageView) errorView.findViewById(R.id.noDataFound_Image);
        noDataTitle = (TextView) errorView.findViewById(R.id.noDataFound_Text1);
        noDataSubtitle = (TextView) errorView.findViewById(R.id.noDataFound_Text2);
        retryButton = (Button) errorView.findViewById(R.id.retry);


    }

    /**
     * Hides the keyboard, then shows the message in a multi-line snack bar style without an action
     * button.
     */
    private void showSnackBar(String errorMessage) {
        Navigator.hideKeyboard(getActivity());
        snackBar.applyStyle(R.style.SnackBarMultiLineWithoutAction);
        snackBar.text(errorMessage);
        snackBar.show();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // The window token is null once the view has left its window, and then there is no
        // keyboard to hide.
        if (rootView != null && rootView.getWindowToken() != null) {
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        }
    }

    private void setupAdapter() {

        // Ensures Navigator holds an application context before it builds the adapter.
        if (Navigator.getAppContext(null) == null && getActivity() != null) {
            Navigator.setAppContext(getActivity());
        }
        // The adapter is built over companyNames; onSuccess calls notifyDataSetChanged after
        // rebuildLists refills that list.
        adapter = Navigator.createStringAdapter(getActivity(), R.layout.simple_spinner_dropdown_item,
                companyNames);

        listView.setAdapter(adapter);

        adapter.notifyDataSetChanged();
    }

    private void setupListeners() {

        searchButton.setOnClickListener(this);

        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Masking with IME_MASK_ACTION strips option flags so the bare action code can be
                // compared.
                switch (actionId & EditorInfo.IME_MASK_ACTION) {
                    // Returning false leaves the Next action to the default handling.
                    case EditorInfo.IME_ACTION_NEXT:
                        return false;
                    // Done hides the keyboard whether or not the field has text, and consumes the
                    // event.
                    case EditorInfo.IME_ACTION_DONE:
                        if (searchField.getText().toString().trim().equals("")) {
                            getActivity();

                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);

                            imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
                        } else {
                            getActivity();

                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);

                            imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
                        }
                        return true;
                }
                return false;
            }
        });

        // Item click and paging listeners are set up only when Navigator.locationTracker.state is
        // 0; otherwise the adapter is only refreshed.
        if (Navigator.locationTracker.state == 0) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> av, View view, int pos, long id) {
                    selectedPosition = pos;
                    // The position is mapped to an id through the clicked name's index in
                    // companyNames, relying on the lists being parallel; duplicate names resolve
                    // to the first company with that name.
                    selectedCompanyId = companyIds.get(companyNames.indexOf(adapter.getItem(pos)));

                    // Clearing and then setting the text places the chosen name in the field, and
                    // the selection moves the cursor to its end.
                    searchField.setText("");
                    searchField.setText(adapter.getItem(pos));
                    searchField.setSelection(searchField.getText().length());
                }

            });
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScroll(AbsListView view, int arg1,
                                     int arg2, int arg3) {
                    // onScrollStateChanged sets Navigator.isLoadingMore when requesting a page,
                    // which blocks repeat requests until the response or an error arrives.
                    firstVisibleItem = arg1;
                    visibleItemCount = arg2;
                    totalItemCount = arg3;
                }

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    //when list has visible items equal to list items
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        if (!Navigator.isLoadingMore) {
                            // The next page starts at the number already loaded. Example: 20 of a
                            // total of 45 loaded requests start=20; once 45 are loaded nothing
                            // more is requested.
                            if (companies.size() < totalCount) {
                                // The last searched name and searching=false, so the page is
                                // appended to the current list.
                                Navigator.isLoadingMore = true;
                                fetchCompanies(String.valueOf(companies.size()), searchText, false);
                            }
                        }
                    }
                }
            });
        } else {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Navigator.hideKeyboard(getActivity());

        // Moving focus to the hidden field takes it off the search box so the keyboard can be
        // hidden.
        if (searchField.isFocused() || hiddenSearchField.isFocused()) {
            hiddenSearchField.requestFocus();
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(hiddenSearchField.getWindowToken(), 0);
        }


        if (searchField.isFocused() || hiddenSearchField.isFocused()) {
            hiddenSearchField.requestFocus();
            // The hide is repeated 10 ms later through the root view's message queue.
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(hiddenSearchField.getWindowToken(), 0);
                }
            }, 10);

        }
    }

    /**
     * Builds the query parameters, shows a wait dialog and hands an ApiRequestTask to Navigator;
     * results arrive in onSuccess or onError2. With no network, or an exception while starting the
     * request, it shows a snack bar and resets isLoadingMore so paging is not left blocked.
     */
    public void fetchCompanies(String offset, String companyName, Boolean isSearching) {

        if (Navigator.isNetworkAvailable(getActivity())) {

            Dialog dialog = Navigator.showWaitDialog(getActivity(), "");

            ArrayList<NameValuePair> params;

            params = new ArrayList<NameValuePair>();

            params.add(new BasicNameValuePair("appKey", Navigator.appKey));
            params.add(new BasicNameValuePair("appId", Navigator.appId));

            params.add(new BasicNameValuePair("countryId", this.countryId));
            // City and name filters apply only when cityId is set and not "0"; the name is added
            // only when the search box has text, and is URL-encoded. Example: cityId "0" sends
            // only the app keys, country, start and rows.
            if (this.cityId != null && ((!this.cityId.equals("0") && !this.cityId.equals("")))) {
                params.add(new BasicNameValuePair("cityId", this.cityId));
                if (!searchField.getText().toString().equals("")) {
                    params.add(new BasicNameValuePair("company_name", Navigator.encodeUrlParam(companyName)));
                }
            }

            // start is the offset into the full result set; rows is the page size from
            // Navigator.rowsPerPage.
            params.add(new BasicNameValuePair("start", offset));
            params.add(new BasicNameValuePair("rows", Navigator.rowsPerPage));

            /*
             * ------------------------------------------------------------
			 * Create request
			 * ------------------------------------------------------------
			 */
            String method = getResources().getString(R.string.rest_add_companies);

            try {
                Navigator.HttpRequestData requestData = new Navigator.HttpRequestData();
                requestData.endpoint = "GET";
                requestData.method = method;
                requestData.params = params;
                requestData.body = null;

                // Records this endpoint as the current request in Navigator's shared state.
                Navigator.currentRequestUrl = method;

                ApiRequestTask apiRequestTask = new ApiRequestTask();

                apiRequestTask.setDialog(dialog);
                // Closing the dialog clears isLoadingMore; when the close reason is 2 and the
                // fragment is still attached, it also navigates back.
                apiRequestTask.setDialogListener(new CancelDismissListener() {
                    @Override
                    public void onDialogClosed(DialogInterface dialog, int reason) {
                        Navigator.isLoadingMore = false;
                        if (reason == 2 && getActivity() != null) {
                            getActivity().onBackPressed();
                        }
                    }
                });

                // The fragment receives the outcome through onSuccess or onError2.
                apiRequestTask.setListener(this);
                apiRequestTask.requestName = method;

                Navigator.executeRequestTask(apiRequestTask, requestData);


            } catch (Exception e) {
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
                // A search restarts at offset 0 with searching set, so onSuccess replaces the
                // current list with the results; empty text is rejected with a message and no
                // request is sent.
                searchText = searchField.getText().toString();
                if (!searchText.equals("")) {
                    searching = true;
                    hiddenSearchField.requestFocus();
                    ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(hiddenSearchField.getWindowToken(), 0);
                    fetchCompanies("0", searchText, true);
                } else {
                    showSnackBar(getString(R.string.company_name_required));
                }

                break;
        }

    }

    @Override
    public void onSuccess(String responseBody, String tag, String requestTag) {
        Gson gson = new Gson();
        // Cleared first so another page can be requested after this response.
        Navigator.isLoadingMore = false;

        // responseBody is parsed as the CompanyResponse.
        response = gson.fromJson(responseBody, CompanyResponse.class);


        if (null != responseBody) {
            if (response.getApiName().equals("companiesList")) {

                // A search with results clears all three lists and resets searching, so the branch
                // below appends the results to an empty list.
                if (searching && Integer.valueOf(response.getTotComp()) > 0) {
                    companies.clear();
                    companyIds.clear();
                    companyNames.clear();
                    searching = false;
                }

                // A search with no results only shows the server's message, leaving the current
                // list in place.
                if (searching && Integer.valueOf(response.getTotComp()) == 0) {

                    showSnackBar(response.getMsg());
                    searching = false;
                } else if (response.getCode().equals("11") && Integer.valueOf(response.getTotComp()) > 0) {

                    totalCount = Integer.valueOf(response.getTotComp());
                    companies.addAll(response.getData());
                    searchBarContainer.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.VISIBLE);
                    noDataParent.setVisibility(View.GONE);

                    // rebuildLists must run before notifyDataSetChanged so the adapter sees the
                    // new names.
                    rebuildLists();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }


                } else if (companies.size() < 1 && Integer.valueOf(response.getTotComp()) < 1) {

                    searchBarContainer.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    searchField.setHint(getString(R.string.add_company));
                    noDataParent.setVisibility(View.VISIBLE);
                    errorView.setVisibility(View.VISIBLE);
                    noDataImage.setVisibility(View.VISIBLE);
                    noDataTitle.setVisibility(View.VISIBLE);
                    noDataSubtitle.setVisibility(View.VISIBLE);
                    retryButton.setVisibility(View.VISIBLE);
                    noDataSubtitle.setVisibility(View.GONE);

                    noDataImage.setImageDrawable(getResources().getDrawable(R.drawable.no_job_found_icon_error));
                    noDataTitle.setText(getString(R.string.no_company_found));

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

    @Override
    public void onError2(String response, String tag, String requestTag, String errMessage, int responseCode) {
        // Clears the paging guard so another page can be requested, then reports the server as
        // unreachable whatever the error was.
        Navigator.isLoadingMore = false;
        showSnackBar(getResources().getString(
                R.string.server_unreachable));
    }

    /**
     * Refills companyIds and companyNames from companies in the same order, keeping them parallel;
     * both are cleared first, so repeated calls never accumulate duplicates.
     */
    public void rebuildLists() {
        Integer i = 0;
        Navigator.areaIds.add("-100");

        companyIds.clear();
        companyNames.clear();

        for (i = 0; i < companies.size(); i++) {
            companyIds.add(companies.get(i).getCompanyId());
            companyNames.add(companies.get(i).getCompanyName());

        }
    }


}
