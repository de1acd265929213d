/*
 * Shows a paged list of job postings of one kind in a RecyclerView, fetched from a REST endpoint
 * chosen by the typeOfJob argument. onCreateView reads the arguments and binds the views, then
 * asks for the first page at offset "0". Replies come back through onSuccess or onError2, which
 * parse the page, append its jobs to the shared jobs list, and then either build the list or show
 * an empty or network error panel. Scrolling to the last row requests the next page, using the
 * current list size as the offset, and the static Navigator.isLoadingMore flag keeps one page
 * request in flight at a time. updateJob lets other screens insert or remove a row in place, and
 * tapping a row opens its detail fragment.
 */
package pk.meltatec.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mihnati.seeker.R;
import com.rey.material.widget.SnackBar;

import java.nio.charset.Charset;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import pk.meltatec.adapters.StringAdapterFactory;
import pk.meltatec.models.jobs2.JobItem;
import pk.meltatec.models.jobs2.JobListResponse;
import pk.meltatec.seeker.ApiRequestTask;
import pk.meltatec.seeker.HostActivity;
import pk.meltatec.seeker.ImageLoader;
import pk.meltatec.seeker.JobsActivity;
import pk.meltatec.seeker.Navigator;
import pk.meltatec.seeker.ResponseListener;
import pk.meltatec.seeker.UserPreferences;
import android.support.v7.widget.DividerItemDecoration;

public class ShowJobsFragment extends Fragment implements ResponseListener {

    /**
     * Filter values read from the fragment arguments; a missing key leaves the value empty.
     * typeOfJob picks the endpoint, the request parameters and the item tag.
     */
    String typeOfJob = "", cityId = "", keyword = "", workExperience = "";
    /**
     * Every job loaded so far, across all pages. The adapter holds this same list, so changes made
     * here appear after notifyDataSetChanged, and its size is the offset sent for the next page.
     */
    public ArrayList<JobItem> jobs = new ArrayList<JobItem>();
    /**
     * Total count reported by the server, stored only when the adapter is first created; paging
     * stops once jobs.size() reaches it.
     */
    Integer totalJobs = 0;
    private UserPreferences userSession;
    /**
     * Last parsed page response. isResponseEmpty and the empty-state texts read it, so it reflects
     * only the most recent page, not the whole list.
     */
    private JobListResponse jobsResponse = new JobListResponse();
    /**
     * Latest request started by fetchJobs, kept so onDetach can stop it.
     */
    private ApiRequestTask jobRequest;
    String lastStart = "",lastRows = "", lastUserId = "" ;
    ImageLoader connectionChecker = new ImageLoader(Navigator.appContext);
    String sortOrder = "", filterKey = "", sortKey = "";
    Boolean loading = false;
    private LinearLayoutManager layoutManager;

    static final CharSequence[] menuItems = new CharSequence[]{"Show Details", "Get Directions"};


    public Activity activity;

    public static MultipartEntity urlEncoder = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, "~~~", Charset.forName("UTF-8"));


    View rootView;
    RelativeLayout noDataParent;
    TextView noDataText1, noDataText2;
    Bitmap placeholderImage = null;
    EditText searchInput = null;
    /**
     * Set in onDestroy so late network callbacks leave the torn-down views alone.
     */
    private boolean isDestroyed;

    private SnackBar snackBar;
    private RecyclerView jobsList;

    private ImageView errorImage;
    private Button retryButton;
    /**
     * Null until the first non-empty result or the first inserted item; setupList uses null to
     * tell a first build from a refresh.
     */
    private JobAdapter adapter;
    private View progressView;
    private View errorView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first page is requested only after bindViews, because bindViews also reads the
        // arguments that fetchJobs needs.
        rootView = inflater.inflate(R.layout.showjobs_layout, container, false);
        Navigator.sendScreenView(getActivity(), "ShowJobsFragment");
        bindViews();
        fetchJobs("0", true);
        return rootView;
    }

    /**
     * Hides the keyboard first so it does not cover the multi-line snackbar, then shows the text
     * on the activity's shared snackbar.
     */
    private void showMessage(String message){
        Navigator.hideKeyboard(getActivity());
        snackBar.applyStyle(R.style.SnackBarMultiLineWithoutAction);
        snackBar.text(message);
        snackBar.show();
    }

    /**
     * Must run before any fetch: it reads the arguments and looks up every view the callbacks
     * touch. The host must be a JobsActivity, or the snackbar cast fails.
     */
    private void bindViews(){
        readArguments();

        userSession = new UserPreferences(getActivity());
        jobsList = (RecyclerView) rootView.findViewById(R.id.listOfJobs);
        layoutManager = new LinearLayoutManager(getActivity());
        jobsList.setHasFixedSize(true);
        jobsList.setLayoutManager(layoutManager);
        progressView = rootView.findViewById(R.id.progressview);
        snackBar = ((JobsActivity) getActivity()).getSnackBar();

        errorView = rootView.findViewById(R.id.error);
        noDataParent = (RelativeLayout) errorView.findViewById(R.id.noDataFound_Parent);
        noDataText1 = (TextView) errorView.findViewById(R.id.noDataFound_Text1);
        noDataText2 = (TextView) errorView.findViewById(R.id.noDataFound_Text2);
        errorImage = (ImageView) errorView.findViewById(R.id.noDataFound_Image);
        retryButton = (Button) errorView.findViewById(R.id.retry);
    }

    /**
     * getArguments must not be null, since containsKey is called on it directly. The keys read are
     * "typeOfJob", "kw", "cityId" and "we".
     */
    private void readArguments(){
        Bundle args = getArguments();
        if (args.containsKey("typeOfJob")) {
            typeOfJob = args.getString("typeOfJob");
        }
        if (args.containsKey("kw")) {
            keyword = getArguments().getString("kw");
        }
        if (getArguments().containsKey("cityId")) {
            cityId = getArguments().getString("cityId");
        }
        if (getArguments().containsKey("we")) {
            workExperience = getArguments().getString("we");
        }

        // Stored for the network check in fetchJobs and for the adapter's inflater.
        activity = getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (jobRequest != null) {
            jobRequest.stopExecution();
        }
        Navigator.isLoadingMore = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isDestroyed = true;
        jobs = null;
        jobsResponse = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
    }

    @Override
    public void onSuccess(String responseString, String requestName, String apiName) {
        // The flag is cleared before the destroyed check so a late reply never leaves paging
        // blocked. An empty body is treated as a network failure; otherwise the body is parsed
        // with Gson, using StringAdapterFactory, into a JobListResponse and passed to showJobs.
        Navigator.isLoadingMore = false;
        if (!isDestroyed) {
            if (responseString.equals("")) {
                showErrorState("network", "");
            } else {
                Gson parser = new GsonBuilder()
                        .registerTypeAdapterFactory(new StringAdapterFactory()).create();

                jobsResponse = new JobListResponse();
                jobsResponse = parser.fromJson(responseString, JobListResponse.class);
                showJobs();
            }
        }
    }

    /*
    * Show jobs that are received on success api call
    * */
    private void showJobs(){
        // Jobs of the page are tagged with typeOfJob and appended only while
        // Navigator.locationTracker.state is 0. The total is read through toString and parseInt. A
        // total of 0 or less shows the panel chosen by the response's api name, with "ignoreme" so
        // the server message fills the second line. Otherwise setupList builds or refreshes the
        // list.
        jobsList.setVisibility(View.VISIBLE);
        if(Navigator.locationTracker.state==0) {
            for (int i = 0; i < jobsResponse.getData().getJobs().size(); i++) {
                jobsResponse.getData().getJobs().get(i).setTypeOfJob(typeOfJob);
                jobs.add(jobsResponse.getData().getJobs().get(i));
            }
        }
        if(Integer.parseInt(jobsResponse.getData().getTotJobs().toString()) <= 0){
            showErrorState("", "ignoreme");
        }else{
            setupList(jobsResponse.getData().getTotJobs());
        }
    }

    /**
     * Any failed request ends the loading state. The list stays as it is when it has rows;
     * otherwise handleEmptyState shows the empty or network panel.
     */
    @Override
    public void onError2(String responseString, String requestName, String apiName, String msg, int responseCode) {
        Navigator.isLoadingMore = false;
        if (!isDestroyed) {
            handleEmptyState("ignoreme");
        }
    }



    /**
     * "add" puts the item at the top. If no adapter exists yet, setupList(1) creates it with a
     * total of 1, so paging stays off. "remove" takes out the first equal item, refreshes, and
     * shows the panel with a blank second line once the list is empty. Any other action does
     * nothing. Example: removing one of 3 saved jobs leaves 2 rows; removing the last one shows
     * the panel.
     */
    public void updateJob(JobItem item, String action) {

        if (action.equalsIgnoreCase("add")) {
            jobs.add(0, item);
            if(adapter==null){
                setupList(1);
            }
            adapter.notifyDataSetChanged();
            if(jobsList.getVisibility() != View.VISIBLE){
                showList();
            }
        } else if (action.equalsIgnoreCase("remove")) {
            if (jobs.size() >= 1) {
                jobs.remove(item);
                adapter.notifyDataSetChanged();
                handleEmptyState("");
            }
        }


    }

    /**
     * Builds query parameters for the endpoint chosen by typeOfJob and starts an ApiRequestTask
     * with this fragment as its listener. start is the row offset as a string, and results arrive
     * in onSuccess or onError2.
     */
    public void fetchJobs(String start, Boolean firstLoad) {
        // check network
        if (!Navigator.isNetworkAvailable(activity)) {
            // No request is sent while offline. The full-screen network panel shows when nothing
            // has been parsed yet or the last page had no jobs; otherwise a snackbar appears and
            // the loaded list stays visible.
            Navigator.isLoadingMore = false;
            if(!isResponseEmpty()) {
                if(jobsResponse.getData().getJobs().isEmpty()) {
                    showErrorState("network", "ignoreme");
                }else{
                    showMessage(getResources().getString(R.string.network_not_available));
                }
            }else{
                showErrorState("network", "ignoreme");
            }
            return;
        }
        String jobsApi = "";
        ArrayList<NameValuePair> jobsParams = new ArrayList<NameValuePair>();
        JSONObject jobRequestBody = new JSONObject();


        // appKey, appId and lang go with every request. If typeOfJob matches none of the branches
        // below, jobsApi stays empty and only these three are sent.
        BasicNameValuePair appKeyParam = new BasicNameValuePair("appKey",
                Navigator.appKey);
        jobsParams.add(appKeyParam);
        BasicNameValuePair appIdParam = new BasicNameValuePair("appId",
                Navigator.appId);
        jobsParams.add(appIdParam);

        BasicNameValuePair langParam = new BasicNameValuePair("lang",
                Navigator.getLanguageCode());
        jobsParams.add(langParam);

        // A search sends the filters from the arguments plus paging, and no user_id. Every other
        // kind sends start, rows and the user id from UserPreferences. With full pages of 20 rows,
        // the third page asks for start "40".
        if (typeOfJob.equals("searchedJobs")) {

            BasicNameValuePair keywordParam = new BasicNameValuePair("kw", keyword);
            jobsParams.add(keywordParam);

            BasicNameValuePair cityIdParam = new BasicNameValuePair("cityId", cityId);
            jobsParams.add(cityIdParam);

            BasicNameValuePair workExperienceParam = new BasicNameValuePair("we", workExperience);
            jobsParams.add(workExperienceParam);


            BasicNameValuePair startParam = new BasicNameValuePair("start", start);
            jobsParams.add(startParam);
            BasicNameValuePair rowsParam = new BasicNameValuePair("rows", Navigator.rowsPerPage);
            jobsParams.add(rowsParam);


            jobsApi = getResources().getString(R.string.rest_searchJob);

        } else if (typeOfJob.equals("allJobs")) {

            jobsApi = getResources().getString(R.string.rest_Jobs);
            BasicNameValuePair startParam = new BasicNameValuePair("start", start);
            jobsParams.add(startParam);
            BasicNameValuePair rowsParam = new BasicNameValuePair("rows", Navigator.rowsPerPage);
            jobsParams.add(rowsParam);
            String userId = userSession.getInstance(getActivity()).getUserId();
            BasicNameValuePair userIdParam = new BasicNameValuePair("user_id", userId);
            jobsParams.add(userIdParam);

        } else if (typeOfJob.equals("matchedJobs")) {

            //service name
            jobsApi = getResources().getString(R.string.rest_matchedJob);

            BasicNameValuePair startParam = new BasicNameValuePair("start", start);
            jobsParams.add(startParam);


            BasicNameValuePair rowsParam = new BasicNameValuePair("rows", Navigator.rowsPerPage);
            jobsParams.add(rowsParam);



            String userId = userSession.getInstance(getActivity()).getUserId();
            BasicNameValuePair userIdParam = new BasicNameValuePair("user_id", userId);
            jobsParams.add(userIdParam);

        } else if (typeOfJob.equals("savedJobs")) {

            //service name
            jobsApi = getResources().getString(R.string.rest_savedJob);

            BasicNameValuePair startParam = new BasicNameValuePair("start", start);
            jobsParams.add(startParam);


            BasicNameValuePair rowsParam = new BasicNameValuePair("rows", Navigator.rowsPerPage);
            jobsParams.add(rowsParam);




            String userId = userSession.getInstance(getActivity()).getUserId();
            BasicNameValuePair userIdParam = new BasicNameValuePair("user_id", userId);

            jobsParams.add(userIdParam);

        } else if (typeOfJob.equals("appliedJobs")) {
            //service name
            jobsApi = getResources().getString(R.string.rest_appliedJob);

            BasicNameValuePair startParam = new BasicNameValuePair("start", start);
            jobsParams.add(startParam);



            BasicNameValuePair rowsParam = new BasicNameValuePair("rows", Navigator.rowsPerPage);
            jobsParams.add(rowsParam);



            String userId = userSession.getInstance(getActivity()).getUserId();
            BasicNameValuePair userIdParam = new BasicNameValuePair("user_id", userId);
            jobsParams.add(userIdParam);

        } else if (typeOfJob.equals("companyJobs")) {
            //service name
            jobsApi = getResources().getString(R.string.rest_companyJob);

            BasicNameValuePair startParam = new BasicNameValuePair("start", start);
            jobsParams.add(startParam);



            BasicNameValuePair rowsParam = new BasicNameValuePair("rows", Navigator.rowsPerPage);
            jobsParams.add(rowsParam);

            String userId = userSession.getInstance(getActivity()).getUserId();
            BasicNameValuePair userIdParam = new BasicNameValuePair("user_id", userId);
            jobsParams.add(userIdParam);
        }else if(typeOfJob.equals("discardedJobs")){
            //service name
            jobsApi = getResources().getString(R.string.rest_discardedJob);

            BasicNameValuePair startParam = new BasicNameValuePair("start", start);
            jobsParams.add(startParam);



            BasicNameValuePair rowsParam = new BasicNameValuePair("rows", Navigator.rowsPerPage);
            jobsParams.add(rowsParam);

            String userId = userSession.getInstance(getActivity()).getUserId();
            BasicNameValuePair userIdParam = new BasicNameValuePair("user_id", userId);
            jobsParams.add(userIdParam);
        }

        try {
            // The request fills endpoint with "GET" and method with the endpoint name, as those
            // fields stand; body is an empty JSONObject.
            Navigator.HttpRequestData requestParams = new Navigator.HttpRequestData();
            requestParams.endpoint = "GET";
            requestParams.method = jobsApi;
            requestParams.params = jobsParams;
            requestParams.body = jobRequestBody;
            // Navigator.currentRequestUrl is set before the request runs, so it names the latest list
            // request.
            Navigator.currentRequestUrl = jobsApi;

            ApiRequestTask apiTask = new ApiRequestTask();
            // Kept so onDetach can stop this request; each new call replaces the reference to any
            // older one.
            jobRequest = apiTask;
            apiTask.setListener(this);
            apiTask.requestName = jobsApi;
            Navigator.executeRequestTask(apiTask, requestParams);
        } catch (Exception e) {
            // If building or starting the task throws, the flag is cleared so scrolling can try
            // again; no error panel is shown.
            Navigator.isLoadingMore = false;
        }

    }

    /**
     * True while nothing has been parsed, after onDestroy, or when the last response lacks data or
     * a jobs array.
     */
    private boolean isResponseEmpty(){
        return jobsResponse == null || jobsResponse.getData() == null || jobsResponse.getData().getJobs() == null;
    }

    public void showProgress() {
        progressView.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        progressView.setVisibility(View.GONE);
    }

    void setupList(Integer total){
        // The first call stores the total and creates the adapter. If the list is still empty, it
        // shows the panel and returns before the divider and scroll listener are added. Later
        // calls only refresh the adapter and leave totalJobs unchanged. Every path hides the
        // progress view; the early return does so through showErrorState.
        if(adapter==null){
            totalJobs = total;
            createAdapter();
            if(handleEmptyState("ignoreme")){
                return;
            }
            showList();
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
            jobsList.addItemDecoration(dividerItemDecoration);
            // Fills Navigator's app context from this activity when none is set yet.
            if (Navigator.getAppContext(null) == null && getActivity() != null) {
                Navigator.setAppContext(getActivity());
            }
            jobsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // getItemCount is the adapter's full item count, not the visible count, so the
                    // check fires when the last visible position is the last index. It runs on
                    // scroll state changes, not on every scrolled pixel. Example: with 20 rows
                    // loaded, last visible position 19 and totalJobs 45, fetchJobs("20") runs;
                    // once 45 rows are loaded, no more requests are made.
                    int visibleItemCount = layoutManager.getItemCount();
                    int pastVisiblesItems = layoutManager.findLastVisibleItemPosition();

                    // load the next page once the end of the list is reached
                    if (((pastVisiblesItems)) == visibleItemCount - 1) {

                        if(!Navigator.isLoadingMore) {
                            if (jobs.size() < totalJobs) {
                                // This flag stops repeat requests while a page is loading. It is
                                // cleared when the request ends.
                                Navigator.isLoadingMore = true;
                                fetchJobs(String.valueOf(jobs.size()), false);
                            }
                        }
                    }
                }
            });
        }else if(adapter != null){
            adapter.notifyDataSetChanged();
        }
        hideProgress();
    }

    private void createAdapter(){
        // The adapter receives the jobs list itself rather than a new list, so later appends show
        // after notifyDataSetChanged.
        adapter = new JobAdapter(activity, jobs);
        jobsList.setSelected(true);
        jobsList.setAdapter(adapter);
    }


    /*
    * Shows the error state if there are no jobs
    * @return true, if jobs are empty
    * @return false otherwise
    * */
    private boolean handleEmptyState(String jobsVisibility){
        // With rows, nothing changes and false is returned. With none, the panel is picked from
        // the last response's api name, or the network panel is shown if no response was parsed.
        if(jobs.isEmpty()) {
            if(!isResponseEmpty()) {
                showErrorState(jobsResponse.getApiName(), jobsVisibility);
            }else{
                showErrorState("network", "ignoreme");
            }
            return true;
        }
        return false;
    }

    public void showList(){
        // Posted through runOnUiThread so it can be called from any thread; it needs an attached
        // activity.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                noDataParent.setVisibility(View.GONE);
                jobsList.setVisibility(View.VISIBLE);
            }
        });

    }

    private void showErrorState(String responseApi, String jobsVisibility){
        // "network" shows the network picture and a retry button. Any other value goes to branches
        // that test jobsResponse.getApiName(), not the argument, against "discardJobs",
        // "savedJobs" and "appliedJobs". Each sets its own picture and heading and makes retry
        // invisible while keeping its space. jobsVisibility "" blanks the second line; any other
        // value shows the server message. If no name matches, the views stay as they were and only
        // the progress view hides.
        if (responseApi.equalsIgnoreCase("network")) {
            errorImage.setImageDrawable(getResources().getDrawable(R.drawable.network_error_icon));
            noDataParent.setVisibility(View.VISIBLE);
            jobsList.setVisibility(View.GONE);
            noDataText1.setText(getResources().getString(R.string.network_error_heading));
            noDataText2.setText(getResources().getString(R.string.network_error_text));
            retryButton.setVisibility(View.VISIBLE);
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry continues from the number of rows already loaded.
                    fetchJobs(String.valueOf(jobs.size()), jobs.isEmpty());
                    // After starting the request, the panel hides and progress shows until the
                    // reply reaches showErrorState or setupList.
                    noDataParent.setVisibility(View.GONE);
                    showProgress();
                }
            });
        } else if (jobsResponse.getApiName().equalsIgnoreCase("discardJobs")) {
            errorImage.setImageDrawable(getResources().getDrawable(R.drawable.discard_icon_big));
            noDataParent.setVisibility(View.VISIBLE);
            jobsList.setVisibility(View.GONE);
            noDataText1.setText(getResources().getString(R.string.discarded_error_heading));
            if (jobsVisibility.equalsIgnoreCase("")) {
                noDataText2.setText("");
            } else {
                noDataText2.setText(jobsResponse.getMsg());
            }
            retryButton.setVisibility(View.INVISIBLE);
        } else if (jobsResponse.getApiName().equalsIgnoreCase("savedJobs")) {
            errorImage.setImageDrawable(getResources().getDrawable(R.drawable.no_saved_job_icon));
            noDataParent.setVisibility(View.VISIBLE);
            jobsList.setVisibility(View.GONE);
            noDataText1.setText(getResources().getString(R.string.saved_error_heading));
            if (jobsVisibility.equalsIgnoreCase("")) {
                noDataText2.setText("");
            } else {
                noDataText2.setText(jobsResponse.getMsg());
            }
            retryButton.setVisibility(View.INVISIBLE);
        } else if (jobsResponse.getApiName().equalsIgnoreCase("appliedJobs")) {
            errorImage.setImageDrawable(getResources().getDrawable(R.drawable.applied_icon));
            noDataParent.setVisibility(View.VISIBLE);
            jobsList.setVisibility(View.GONE);
            noDataText1.setText(getResources().getString(R.string.applied_error_heading));
            if (jobsVisibility.equalsIgnoreCase("")) {
                noDataText2.setText("");
            } else {
                noDataText2.setText(jobsResponse.getMsg());
            }
            retryButton.setVisibility(View.INVISIBLE);
        }

        hideProgress();
    }

    /*
    * Adapter for the jobs
    * */
    public class JobAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Uses a single row type. The holder reads the fragment's typeOfJob and navigates through
         * the fragment's activity.
         */
        private LayoutInflater inflater;
        /**
         * Replaced in the constructor by the fragment's list, so the fragment and the adapter
         * share one instance.
         */
        public ArrayList<JobItem> items = new ArrayList<JobItem>();



        public JobAdapter(Context context, ArrayList<JobItem> data) {
            this.inflater = LayoutInflater.from(context);
            this.items = data;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            return createJobViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int i) {

            // The cast holds because onCreateViewHolder only makes JobViewHolder instances.
            bindItem((JobViewHolder) viewholder, i);

        }

        public class JobViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
            TextView companyText;
            TextView titleText;
            TextView cityText;
            TextView employerStatusText;
            TextView dateText;
            TextView separatorText;
            ImageView companyLogo;
            public JobViewHolder(View itemView) {
                // Title, company and the row's inner layout are aligned to the locale direction
                // once per holder; the holder is then reused for many rows.
                super(itemView);
                companyText = (TextView) itemView.findViewById(R.id.tv_company);
                titleText = (TextView) itemView.findViewById(R.id.tv_title);
                cityText = (TextView) itemView.findViewById(R.id.tv_city);
                employerStatusText = (TextView) itemView.findViewById(R.id.tv_employer_status);
                dateText = (TextView) itemView.findViewById(R.id.tv_date);
                separatorText = (TextView) itemView.findViewById(R.id.seprator);
                companyLogo = (ImageView) itemView.findViewById(R.id.iv_caompany_logo);

                // align right for right-to-left languages
                if(Navigator.isCurrentLocaleRtl()){
                    titleText.setGravity(Gravity.RIGHT);
                    companyText.setGravity(Gravity.RIGHT);
                    ((LinearLayout)itemView.findViewById(R.id.customDialog_buttonLayout)).setGravity(Gravity.RIGHT);
                }else{
                    titleText.setGravity(Gravity.LEFT);
                    companyText.setGravity(Gravity.LEFT);
                    ((LinearLayout)itemView.findViewById(R.id.customDialog_buttonLayout)).setGravity(Gravity.LEFT);
                }
                itemView.setClickable(true);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // Stores the tapped position and job in Navigator's static fields, then replaces
                // fragment_place with a MatchJobFragment for that job, tagged "jobDetail". The
                // host must be a HostActivity.
                Navigator.selectedJobPosition = getAdapterPosition();
                Navigator.selectedJob = items.get(getAdapterPosition());
                MatchJobFragment matchJobFragment = MatchJobFragment.newInstance(items.get(getAdapterPosition()), "myJobs", typeOfJob);
                Navigator.replaceFragment((HostActivity) getActivity(), R.id.fragment_place, matchJobFragment, "jobDetail");

            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /*
        * Stitching up data with views
        * */
        public void bindItem(JobViewHolder jobViewHolder, int position) {
            // Each optional field sets its visibility both ways, because recycled holders keep the
            // previous row's state. The date line depends on applyBy being non-empty even for
            // applied jobs, where it shows appliedOn instead. An empty city also hides the
            // separator, even when a date shows. applyBy, employerStatus and city must be
            // non-null, since equals is called on them.
            final JobItem item = items.get(position);
            jobViewHolder.companyText.setText(item.getCompany());
            jobViewHolder.titleText.setText(item.getTitle());
            if (!item.getApplyBy().equals("")) {
                jobViewHolder.dateText.setVisibility(View.VISIBLE);
                jobViewHolder.separatorText.setVisibility(View.VISIBLE);
                if (typeOfJob.equals("appliedJobs")) {
                    jobViewHolder.dateText.setText(getString(R.string.applied_on_colon) + " " + item.getAppliedOn());
                } else {
                    jobViewHolder.dateText.setText(getString(R.string.apply_by_colon) + " " + item.getApplyBy());
                }
            } else {
                jobViewHolder.dateText.setVisibility(View.GONE);
                jobViewHolder.separatorText.setVisibility(View.GONE);
            }

            if (!item.getEmployerStatus().equals("")) {

                jobViewHolder.employerStatusText.setText(getString(R.string.status) + ": " + item.getEmployerStatus());
                jobViewHolder.employerStatusText.setVisibility(View.VISIBLE);
            } else {
                jobViewHolder.employerStatusText.setVisibility(View.GONE);
            }

            if (!item.getCity().equals("")) {
                jobViewHolder.cityText.setText(item.getCity());
                jobViewHolder.cityText.setVisibility(View.VISIBLE);

            } else {
                jobViewHolder.cityText.setVisibility(View.GONE);
                jobViewHolder.separatorText.setVisibility(View.GONE);
            }
            // The logo is loaded through Navigator.loadImageForType with the type "company".
            Navigator.loadImageForType(item.getCompanyLogo(),jobViewHolder.companyLogo, "company");
        }

        public JobViewHolder createJobViewHolder(ViewGroup parent, int viewType) {

            // Inflates from the parent's context rather than the stored inflater; attachToRoot is
            // false because RecyclerView attaches rows itself.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.search_detail_item_view, parent, false);

            return new JobViewHolder(view);
        }
    }
}
