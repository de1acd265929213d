/*
 * Shows a paged list of events fetched from a REST endpoint, inside a support Fragment hosted by
 * HostActivity. onActivityCreated requests the first page at offset "0". ApiRequestTask reports
 * back through onSuccess or onError2, and onSuccess appends each page to the events list and
 * either builds the adapter through showEvents or refreshes the existing one. A scroll listener
 * asks for the next page, using the current list size as the offset, once the last row is visible
 * and fewer events than totalCount are loaded. The static Navigator.isLoadingMore flag keeps a
 * second page request from starting while one is pending; it is cleared on success, on error, when
 * the dialog closes, or when no request could be started.
 */
package pk.meltatec.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mihnati.seeker.R;
import com.rey.material.widget.SnackBar;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import pk.meltatec.callbacks.Finishable;
import pk.meltatec.callbacks.FlagListener;
import pk.meltatec.models.ShowEventsModel.Event;
import pk.meltatec.models.ShowEventsModel.EventsResponse;
import pk.meltatec.seeker.ApiRequestTask;
import pk.meltatec.seeker.HostActivity;
import pk.meltatec.seeker.Navigator;
import pk.meltatec.seeker.ResponseListener;
import pk.meltatec.utils.CancelDismissListener;

public class EventsListFragment extends Fragment implements Finishable, ResponseListener{
    /**
     * Taken from the container in onCreateView and used only to build the adapter's inflater.
     */
    Context context;
    TextView noDataText1, noDataText2;
    RelativeLayout noDataParent;
    Button retryButton;
    ImageView noDataImage;
    View errorView;
    SnackBar snackBar;
    FlagListener presenter;
    ListView listView;
    View rootView;
    /**
     * searchType is only read in onOptionsItemSelected, where the value "mainSearch" hands every
     * menu item straight to the superclass.
     */
    String jobTitle = "", city = "", searchType = "";
    private EventsAdapter adapter;
    /**
     * Set in onDestroy; both response callbacks check it so that a reply arriving after
     * destruction touches no views or resources.
     */
    private boolean isDestroyed;
    private EventsResponse response;
    /**
     * Total number of events the server reports; paging stops once events.size() reaches it.
     */
    Integer totalCount = 0;
    /**
     * Events loaded so far, across pages; its size is the offset sent for the next page. It is
     * replaced with an empty list in onDestroyView and set to null in onDestroy.
     */
    public List<Event> events = new ArrayList<>();
    boolean isLoading = false;

    /* *********Life Cycle ************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the framework calls onCreateOptionsMenu for this fragment; the toolbar update
        // that follows requires the host to be a HostActivity, otherwise the cast throws
        // ClassCastException.
        setHasOptionsMenu(true);
        ((HostActivity) getActivity()).updateToolbar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.show_events_list_layout, container, false);
        // The title is set here as well as in onFinish; onFinish skips the call when no activity
        // is attached.
        Navigator.sendScreenView(getActivity(), "ShowEventsListFragment");
        onFinish();
        // The container must be non-null at this point, since getContext is called on it.
        context = container.getContext();
        // The view references must be bound before returning, because showEvents and onSuccess use
        // listView and the error views as soon as the first response arrives.
        initViews(rootView);
        return rootView;
    }

    private void showSnackBar(String text) {
        // The keyboard is hidden first so that it does not cover the snackbar at the bottom of the
        // screen.
        Navigator.hideKeyboard(getActivity());
        snackBar.applyStyle(R.style.SnackBarMultiLineWithoutAction);
        snackBar.text(text);
        snackBar.show();
    }

    /**
     * Called when fragment gets attached to its activity
     * @param context Context of activity that attaches to this fragment
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Called when it's activity has been created
     * @param savedInstanceState Object that saves the state of fragment
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads the first page only after the activity exists, because loadEvents needs
        // getActivity() for the network check and the wait dialog.
        loadEvents("0", true);
    }

    /**
     * Called when a menu is to be created
     * @param menu The menu object
     * @param inflater The menu inflater
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops any items added earlier, so the menu holds only what R.menu.main
        // defines.
        menu.clear();
        inflater.inflate(R.menu.main, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Called when an item of menu is selected
     * @param item The item selected by user
     * @return Returns true or false after doing the operation mapped against given item
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (searchType.equalsIgnoreCase("mainSearch")) return super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                getActivity().onBackPressed();
                return true;
            case R.id.menu_filter:
                // The filter item is consumed here and does nothing more, so it never reaches the
                // superclass handler.
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called when fragment gets attached to its activity
     * @param activity The activity to which fragment gets attached
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Builds a GET request with the app key, app id, language code and the start offset, and runs
     * it through Navigator. The wait dialog is handed to the task, and the result comes back
     * through this fragment's ResponseListener methods. For example, offset "20" asks the server
     * for events starting after the first 20.
     */
    public void loadEvents(String offset, Boolean refresh){
        if (Navigator.isNetworkAvailable(getActivity())) {
            Dialog dialog = Navigator.showWaitDialog(getActivity(), "");
            ArrayList<NameValuePair> params = new ArrayList<>();
            // adding params to the request
            params.add(new BasicNameValuePair("appKey", Navigator.appKey));
            params.add(new BasicNameValuePair("appId", Navigator.appId));
            params.add(new BasicNameValuePair("lang", Navigator.getLanguageCode()));
            params.add(new BasicNameValuePair("start", offset));
            String urlData = getResources().getString(R.string.rest_events);
            try {
                Navigator.HttpRequestData requestData = new Navigator.HttpRequestData();
                // In this request object, endpoint holds the HTTP verb and method holds the URL
                // string from resources.
                requestData.endpoint = "GET";
                requestData.method = urlData;
                requestData.params = params;
                requestData.body = null;
                // Navigator keeps the URL of the latest request globally, so each call to this
                // method overwrites it.
                Navigator.currentRequestUrl = urlData;
                ApiRequestTask apiRequestTask = new ApiRequestTask();
                apiRequestTask.setDialog(dialog);
                apiRequestTask.setDialogListener(new CancelDismissListener() {
                    @Override
                    public void onDialogClosed(DialogInterface dialog, int which) {
                        // Closing the dialog releases the paging flag whatever the reason, so
                        // scrolling can trigger a new load afterwards.
                        Navigator.isLoadingMore = false;
                        if (which == 2) {
                            // When which is 2 and nothing has been loaded yet, the fragment leaves
                            // through a back press instead of staying on an empty list;
                            // getActivity() is checked because the fragment may already be
                            // detached.
                            if (events.size() < 1 && getActivity() != null) getActivity().onBackPressed();
                        }
                    }
                });
                apiRequestTask.setListener(this);
                // onSuccess checks msgKey against this same resource string before it handles the
                // reply.
                apiRequestTask.requestName = urlData;
                Navigator.executeRequestTask(apiRequestTask, requestData);
            } catch (Exception e) {
                // If building or starting the request throws, the flag is cleared so that a later
                // scroll can try again.
                Navigator.isLoadingMore = false;
                showSnackBar(getResources().getString(R.string.server_unreachable));
            }
        } else {
            // Without a network connection no request is made and no dialog is shown, so the flag
            // is cleared right away.
            Navigator.isLoadingMore = false;
            showSnackBar(getResources().getString(R.string.network_not_available));
        }
    }

    /**
     * Called when fragment resumes
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Called when fragment gets detached from its activity
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the listener reference once the fragment is detached.
        presenter = null;
    }

    /**
     * Initialises views
     * @param view The inflated view whose views are to be initialised
     */
    private void initViews(View view) {
        snackBar = (SnackBar) view.findViewById(R.id.main_sn);
        errorView = view.findViewById(R.id.error_view);
        noDataParent = (RelativeLayout) errorView.findViewById(R.id.noDataFound_Parent);
        noDataText1 = (TextView) errorView.findViewById(R.id.noDataFound_Text1);
        noDataText2 = (TextView) errorView.findViewById(R.id.noDataFound_Text2);
        retryButton = (Button) errorView.findViewById(R.id.retry);
        noDataImage = (ImageView) errorView.findViewById(R.id.noDataFound_Image);
        listView = (ListView) view.findViewById(R.id.lv_search_jobs);
    }

    /**
     * Acts only when Navigator.locationTracker.state is 0; in any other state it just refreshes an
     * existing adapter. It binds the adapter and installs the scroll listener that drives paging.
     */
    void showEvents(final List<Event> events, Integer totalCount) {
        if (Navigator.locationTracker.state == 0) {
            // The fragment field and the new adapter receive the same list object, so later addAll
            // calls in onSuccess show up in the adapter after notifyDataSetChanged.
            this.events = events;
            this.totalCount = totalCount;
            adapter = new EventsAdapter(context, events);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                }
            });
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // load the next page once the last row is visible and more events remain
                    if (view.getLastVisiblePosition() == view.getCount() - 1 && !Navigator.isLoadingMore && EventsListFragment.this.events.size() < EventsListFragment.this.totalCount) {
                        // The flag is set before the request starts so that further scroll events
                        // cannot start a duplicate. For example, with 20 events loaded, totalCount
                        // 45 and row 19 visible, it requests offset "20"; once 45 are loaded the
                        // size check stops paging.
                        Navigator.isLoadingMore = true;
                        loadEvents(String.valueOf(EventsListFragment.this.events.size()), true);
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    return;
                }
            });

        } else if (adapter != null) {
            // Reached when the location state is not 0; a page that was already appended is then
            // shown through the existing adapter.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Row adapter over the list reference it is given, not a copy, so it reflects whatever the
     * fragment appends to that list.
     */
    public class EventsAdapter extends BaseAdapter {

        public List<Event> items = new ArrayList<>();
        private LayoutInflater inflater;

        public EventsAdapter(Context context, List<Event> events) {
            inflater = LayoutInflater.from(context);
            this.items = events;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Recycled rows reuse the ViewHolder stored in their tag, which avoids repeated
            // findViewById calls.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.row_event, null);
                viewHolder = new ViewHolder();
                viewHolder.date = (TextView) convertView.findViewById(R.id.tv_date);
                viewHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
                viewHolder.city = (TextView) convertView.findViewById(R.id.tv_city);
                viewHolder.subtitle = (TextView) convertView.findViewById(R.id.tv_sub);
                viewHolder.companyLogo = (ImageView) convertView.findViewById(R.id.iv_caompany_logo);
                viewHolder.cityContainer = (LinearLayout) convertView.findViewById(R.id.ll_city);
                // Right alignment is applied only when a row is first inflated; recycled rows keep
                // it because the locale does not change while the list is shown.
                if (Navigator.isCurrentLocaleRtl()) {
                    viewHolder.cityContainer.setGravity(Gravity.RIGHT);
                    viewHolder.date.setGravity(Gravity.RIGHT);
                    viewHolder.subtitle.setGravity(Gravity.RIGHT);
                    viewHolder.title.setGravity(Gravity.RIGHT);

                    viewHolder.city.setGravity(Gravity.RIGHT);
                }
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final Event event = this.items.get(position);

            viewHolder.date.setText(event.getVenueAddress());
            viewHolder.title.setText(event.getTitle());
            viewHolder.city.setText(event.getVenueCity());
            // An empty start date leaves the subtitle blank, so a recycled row never shows the
            // previous row's date.
            if(!event.getStartDateTime().equals(""))
                viewHolder.subtitle.setText(Navigator.formatDateWithStyle(event.getStartDateTime(), "date", 1));
            else viewHolder.subtitle.setText("");
            // The listener is set again on each bind so it captures the event for the current
            // position rather than the one the recycled view showed before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Fragment jobDetailFragment = EventDetailFragment.newInstance(event);
                    // Replaces the content of R.id.fragment_place with the detail screen under the
                    // tag "event_detail".
                    Navigator.replaceFragment((HostActivity) getActivity(), R.id.fragment_place, jobDetailFragment, "event_detail");
                }
            });
            Navigator.loadImageForType(event.getEventLogo(), viewHolder.companyLogo, "event");
            return convertView;
        }

        class ViewHolder {
            TextView date, title, subtitle, city;
            ImageView companyLogo;
            LinearLayout cityContainer;
        }

    }

    /*
         *
         *
         * ResponseListener Methods
         *
         *
         * */
    @Override
    public void onSuccess(String response, String msgKey, String requestName) {
        // The paging flag is cleared before the destroyed check, so it is released even when the
        // reply is otherwise ignored.
        Navigator.isLoadingMore = false;
        if (!isDestroyed) {
            this.response = new Gson().fromJson(response, EventsResponse.class);
            // Only replies to the events request are handled; other msgKey values are ignored.
            if (response != null && msgKey.equals(getResources().getString(R.string.rest_events))) {
                // Pages are merged only when the code is "11" and the page is non-empty. For
                // example, 10 events with totalEvents "45" set totalCount to 45 and append the 10
                // events.
                if (this.response.getCode().equals("11") && this.response.getData().getEvents().size() > 0) {
                    totalCount = Integer.valueOf(this.response.getData().getTotalEvents())  ;
                    events.addAll(this.response.getData().getEvents());
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    } else {
                        // On the first page there is no adapter yet, so showEvents builds it from
                        // this page.
                        showEvents(this.response.getData().getEvents(), Integer.valueOf(this.response.getData().getTotalEvents()));
                    }

                }
                // With code "11" and nothing loaded, the list is swapped for the not-found view
                // showing the server's message; the retry listener reloads from offset "0".
                if ((this.response.getCode().equals("11") && events.size() < 1)) {
                    listView.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                    noDataParent.setVisibility(View.VISIBLE);
                    noDataImage.setVisibility(View.VISIBLE);
                    noDataText1.setVisibility(View.VISIBLE);
                    noDataText2.setVisibility(View.VISIBLE);
                    retryButton.setVisibility(View.GONE);

                    noDataImage.setImageDrawable(getResources().getDrawable(R.drawable.event_not_found));
                    noDataText1.setText(getString(R.string.no_event_found));
                    noDataText2.setText(this.response.getMsg());
                    retryButton.setText(getString(R.string.no_internet_retry_button));

                    retryButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadEvents("0", true);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter is bound to the list view that goes with this view, so the next view (after
        // Back) reloads into a fresh list and adapter.
        adapter = null;
        events = new ArrayList<>();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Marks the fragment as destroyed so that late callbacks return early, and releases the
        // parsed response and the list.
        isDestroyed = true;
        response = null;
        events = null;

    }

    @Override
    public void onError2(String response, String msgKey, String requestName, String error, int code) {
        // Every error clears the paging flag and shows the same no-network message, whatever the
        // code.
        Navigator.isLoadingMore = false;
        if (!isDestroyed) {
            showSnackBar(getResources().getString(R.string.network_not_available));
        }
    }

    /**
     * Sets the activity title for this fragment
     */
    @Override
    public void onFinish() {
        // Skipped when no activity is attached, since setTitle needs one.
        if (getActivity() != null) getActivity().setTitle(getString(R.string.events));
    }

}
