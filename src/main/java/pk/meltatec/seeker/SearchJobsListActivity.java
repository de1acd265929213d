/*
 * Shows a paged list of jobs matching the keyword and city passed in the "kw" and "cityId" extras.
 * loadJobs sends a GET request with a start offset and a page size. onSuccess adds each non-empty
 * page to jobs, then either refreshes the adapter or, for the first page, builds it through
 * showJobs. Scrolling to the last row asks for the next page while jobs holds fewer than
 * totalRows. The shared flag Navigator.isLoadingMore is set before each next-page request and
 * cleared on every path that ends one, so only one page is fetched at a time.
 */
package pk.meltatec.seeker;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mihnati.seeker.R;
import com.rey.material.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import pk.meltatec.models.jobs2.JobItem;
import pk.meltatec.models.jobsearch.JobSearchWrapper;
import pk.meltatec.utils.CancelDismissListener;

public class SearchJobsListActivity extends HostActivity implements ResponseListener{

    ListView resultsList;
    private JobsAdapter adapter;
    EditText keywordsInput;

    String keyword;
    String cityId;
    JobSearchWrapper jobSearchWrapper;
    /**
     * Total number of matches reported by the server; compared with jobs.size() to decide whether
     * another page exists.
     */
    Integer totalRows = 0;
    /**
     * Grows by one page on each successful reply; its size is the offset for the next page.
     */
    public List<JobItem> jobs = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_jobs_list_layout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);

        // The keyword is also used as the screen title.
        keyword = getIntent().getStringExtra("kw");
        cityId = getIntent().getStringExtra("cityId");
        setTitle(keyword);

        findViews();
        // The first page starts at offset 0.
        loadJobs("0",true);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * start is the offset of the first row to fetch, and rows is the page size from
     * Navigator.rowsPerPage; for example, with 20 jobs loaded, the next call sends start "20".
     */
    public void loadJobs(String start, Boolean isNew){

        if (Navigator.isNetworkAvailable(this)) {
            Dialog waitDialog = Navigator.showWaitDialog(this, "");
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

            params.add(new BasicNameValuePair("appKey", Navigator.appKey));
            params.add(new BasicNameValuePair("appId", Navigator.appId));
            params.add(new BasicNameValuePair("lang", Navigator.getLanguageCode()));

            params.add(new BasicNameValuePair("kw", keyword));
            params.add(new BasicNameValuePair("cityId", cityId));
            // Filters this screen does not use are sent as empty values.
            params.add(new BasicNameValuePair("we", ""));
            params.add(new BasicNameValuePair("country", ""));
            params.add(new BasicNameValuePair("gender", ""));
            params.add(new BasicNameValuePair("industryId", ""));
            params.add(new BasicNameValuePair("category", ""));
            params.add(new BasicNameValuePair("companyId", ""));
            params.add(new BasicNameValuePair("salary", ""));
            params.add(new BasicNameValuePair("area", ""));
            params.add(new BasicNameValuePair("Experience", ""));
            params.add(new BasicNameValuePair("jobType", ""));
            params.add(new BasicNameValuePair("start", start));
            params.add(new BasicNameValuePair("rows", Navigator.rowsPerPage));

        		/*Rest endpoint*/
            String restMethod = this.getResources().getString(R.string.rest_searchJob);

            try {
                Navigator.HttpRequestData data = new Navigator.HttpRequestData();
                data.endpoint = "GET";
                data.method = restMethod;
                data.params = params;
                data.body = null;

                Navigator.currentRequestUrl = restMethod;
                ApiRequestTask requestTask = new ApiRequestTask();
                requestTask.setDialog(waitDialog);
                requestTask.setDialogListener(new CancelDismissListener() {
                    @Override
                    public void onDialogClosed(DialogInterface dialog, int cause) {
                        // A wait dialog cancelled by the user ends the request without a reply.
                        Navigator.isLoadingMore = false;
                    }
                });
                requestTask.setListener(this);
                requestTask.requestName = restMethod;
                Navigator.executeRequestTask(requestTask,data);
            } catch (Exception e) {
                Navigator.isLoadingMore = false;
                Toast.makeText(getApplicationContext(), R.string.server_unreachable, Toast.LENGTH_LONG).show();
            }
        } else {
            /*No internet*/
            Navigator.isLoadingMore = false;
            Toast.makeText(getApplicationContext(), this.getResources().getString(R.string.network_not_available), Toast.LENGTH_LONG).show();
        }

    }

    private void findViews(){

        keywordsInput = (EditText) findViewById(R.id.et_search_keywords);
        resultsList = (ListView) findViewById(R.id.lv_search_jobs);
    }

    void showJobs(final List<JobItem> items, Integer total){
        // The list is built only when Navigator.locationTracker.state is 0; otherwise any existing
        // adapter is just refreshed.
        if (Navigator.locationTracker.state == 0) {
            // After this, jobs and the adapter share one list object, so later addAll calls in
            // onSuccess reach the adapter and only need notifyDataSetChanged.
            jobs = items;
            totalRows = total;

            adapter = new JobsAdapter(SearchJobsListActivity.this, items);
            resultsList.clearChoices();
            resultsList.setSelected(true);
            resultsList.setAdapter(adapter);

            resultsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent,
                                        View view, int position, long id) {


                }
            });

            resultsList.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScroll(AbsListView view,
                                     int pos, int visibleItemCount, int totalItemCount) {
                    // Navigator.isLoadingMore serves as the paging guard here. It is set when a page
                    // request starts and cleared when that request ends.

                }

                @Override
                public void onScrollStateChanged(AbsListView view,
                                                 int scrollState) {
                    // Checked on each scroll-state change while the last row is visible; for
                    // example, 20 jobs loaded of 45 in total calls loadJobs("20", false).
                    if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                        if (!Navigator.isLoadingMore) {
                            if (jobs.size() < totalRows) {
                                // Set before the request so further scroll events do not start a
                                // second fetch.
                                Navigator.isLoadingMore = true;
                                loadJobs(String.valueOf(jobs.size()), false);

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

        // Posted so it runs after the list has laid out the new data, keeping the list at its
        // current first visible row.
        resultsList.post(new Runnable() {
            @Override
            public void run() {

                resultsList.setSelection(resultsList.getFirstVisiblePosition());
            }
        });

    }




    @Override
    public void onSuccess(String result, String name, String tag) {
        // Cleared first so the next page can be requested whatever this reply holds.
        Navigator.isLoadingMore = false;
        Gson g = new Gson();
        jobSearchWrapper = g.fromJson(result, JobSearchWrapper.class);
        if (result != null) {
            if (jobSearchWrapper.getResponse().getApiName().equals("jobSearch")) {
                // Only replies with code "11" are used; an empty page leaves the list and
                // totalRows unchanged.
                if (jobSearchWrapper.getResponse().getCode().equals("11")) {
                    List<JobItem> jobs = jobSearchWrapper.getResponse().getData().getJobs();
                    if (jobs.size() > 0) {
                        totalRows = jobSearchWrapper.getResponse().getData().getTotJobs();

                        // The local jobs above hides this field, so this.jobs is needed to reach
                        // the activity's list.
                        this.jobs.addAll(jobSearchWrapper.getResponse().getData().getJobs());

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        } else {
                            showJobs(jobSearchWrapper.getResponse().getData().getJobs(), jobSearchWrapper.getResponse().getData().getTotJobs());
                        }
                    }
                }
            }
        } else {
            Toast.makeText(getApplicationContext(), jobSearchWrapper.getResponse().getMsg(), Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onError2(String response, String tag, String requestTag, String errMessage, int responseCode) {
        // Every error clears the paging flag and shows the same network message, whatever the
        // error text is.
        Navigator.isLoadingMore = false;
        Toast.makeText(getApplicationContext(), this.getResources().getString(R.string.network_not_available), Toast.LENGTH_LONG).show();

    }

    /**
     * Binds each JobItem to a row showing company, title, city, date and logo; reused rows keep
     * their views in a ViewHolder tag.
     */
    public class JobsAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        public List<JobItem> jobs = new ArrayList<JobItem>();

        public JobsAdapter(Context context, List<JobItem> jobs) {
            inflater = LayoutInflater.from(context);
            this.jobs = jobs;
        }

        @Override
        public int getCount() {
            return jobs.size();
        }

        @Override
        public Object getItem(int position) {

            return jobs.get(position);
        }

        @Override
        public long getItemId(int position) {

            // Rows have no stable ids; every row reports 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {


            ViewHolder holder;
            // A new row is inflated only when there is no recycled view, and its child views are
            // looked up once and kept in the tag.
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.search_detail_item_view, null);
                holder = new ViewHolder();

                holder.companyView = (TextView) convertView.findViewById(R.id.tv_company);
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
                holder.cityView = (TextView) convertView.findViewById(R.id.tv_city);
                holder.dateView = (TextView) convertView.findViewById(R.id.tv_date);
                holder.logoView = (ImageView) convertView.findViewById(R.id.iv_caompany_logo);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            JobItem j = jobs.get(position);
            holder.companyView.setText(j.getCompany());
            holder.titleView.setText(j.getTitle());

            // An empty creation date leaves the date blank; the city is shown in both cases.
            if (!j.getCreated().equals("")) {
                holder.cityView.setText(j.getCity());
                holder.dateView.setText(Navigator.formatDateWithStyle(j.getCreated(), "date", 1));
            } else {
                holder.cityView.setText(j.getCity());
                holder.dateView.setText("");
            }
            String logoUrl = j.getCompanyLogo();
            if (!logoUrl.equals("")) {
                // The old bitmap is cleared before loading so a recycled row does not keep showing
                // a previous row's logo.
                holder.logoView.setImageBitmap(null);
                holder.logoView.setTag("rounded");
                Navigator.loadImageForType(logoUrl, holder.logoView, "company");
            } else {
                // Rows without a logo URL show the placeholder icon instead.
                holder.logoView.setImageDrawable(getResources().getDrawable(R.drawable.company_icon_place_holder));
            }

            return convertView;
        }

        class ViewHolder {

            TextView companyView;
            TextView titleView;
            TextView cityView;
            TextView dateView;
            ImageView logoView;
        }
    }
}
