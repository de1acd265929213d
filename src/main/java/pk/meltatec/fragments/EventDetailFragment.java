/*
 * Shows one event's details. The fragment gets a partial Event through its arguments and fetches
 * the full record by id when its view is created. On success it fills the header, going count,
 * HTML description and a strip of exhibiting-company logos. Tapping the going overlay posts an
 * RSVP, and onSuccess tells that reply from the detail reply by request name, then updates the
 * switch and count and adds or removes a device calendar entry. CalendarLinkStore maps each event
 * id to the calendar row made for it, so a repeat add is skipped and a removal finds the row.
 */
package pk.meltatec.fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mihnati.seeker.R;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.SnackBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import pk.meltatec.callbacks.Finishable;
import pk.meltatec.callbacks.MessageDisplay;
import pk.meltatec.models.rsvp.GoingCountResponse;
import pk.meltatec.models.ShowEventsModel.Event;
import pk.meltatec.models.ShowEventsModel.EventDetailResponse;
import pk.meltatec.models.ShowEventsModel.ExhibitingCompanies;
import pk.meltatec.seeker.ApiRequestTask;
import pk.meltatec.seeker.CalendarLinkStore;
import pk.meltatec.seeker.HostActivity;
import pk.meltatec.seeker.LoginActivityMain;
import pk.meltatec.seeker.Navigator;
import pk.meltatec.seeker.Navigator.HttpRequestData;
import pk.meltatec.seeker.ResponseListener;
import pk.meltatec.seeker.SignInMarker;
import pk.meltatec.seeker.UserPreferences;
import pk.meltatec.utils.CancelDismissListener;

/**
 * Implements Finishable so the activity title can be reset, and ResponseListener so both network
 * requests it sends report back through onSuccess and onError2.
 */
public class EventDetailFragment extends Fragment implements Finishable, ResponseListener, SignInMarker {

    private static final String TAG = EventDetailFragment.class.getSimpleName();

    /**
     * The Event passed in the arguments. Only its id is read here: it builds the detail request
     * name, and onSuccess and onError2 rebuild that name the same way to recognise the reply.
     */
    private Event eventDetail;
    private EventDetailResponse response;
    /**
     * The full event from the server. It stays null until a detail reply with code "11" arrives,
     * and the share menu item and RSVP handling both wait for it.
     */
    Event event;

    private View eventRowLayout;
    private TextView titleText, cityText, dateText, locationText;
    LinearLayout parentLayout, companiesContainer;
    RelativeLayout companiesHeader;
    HorizontalScrollView companiesScroll;
    ImageView companyLogo;
    Button submitCvButton;
    private WebView detailWebView;
    View companiesDivider;
    private Context context;

    private Button retryButton;
    private ImageView noDataImage;
    private View errorView;
    private TextView noDataTitle, noDataText, goingCountText;
    SnackBar snackBar;
    /**
     * Set once the fragment detaches or is destroyed. Both response callbacks then return without
     * touching views, because a request can finish after the fragment is gone.
     */
    private boolean detached;
    /**
     * Replaced by the server's list on a successful load, and passed whole to
     * ExhibitingCompaniesFragment from the CV button and from every logo tile.
     */
    List<ExhibitingCompanies> exhibitingCompanies = new ArrayList<>();
    private SwitchCompat goingSwitch;
    private ViewGroup goingOverlay;
    /**
     * Set only by newInstanceFromId, directly on the instance rather than in the arguments, so a
     * fragment the system recreates starts with the empty default.
     */
    private String source = "";
    /**
     * Persists the event id to calendar row id mapping that addToCalendar writes and
     * removeFromCalendar reads and clears.
     */
    private CalendarLinkStore calendarStore;

    public EventDetailFragment() {
    }

    // ---------- //
    //  OVERRIDE  //
    // ---------- //

    @Override
    public void onDetach() {
        super.onDetach();

        // The response callbacks check this flag before using views or getString.
        detached = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtained in onCreate, before onCreateView starts any request, so the calendar helpers
        // reached from the response callbacks find it set.
        calendarStore = CalendarLinkStore.getInstance(getContext());

        // Lets onCreateOptionsMenu run; bindEventData invalidates the menu again once the event is
        // loaded so that the share item appears.
        setHasOptionsMenu(true);
    }

    /**
     * Maps a state code to the visibility of the content and the error panel. 0 hides both while
     * loading, 1 shows the content, 2 is the network-error panel and 3 the event-not-found panel.
     * Both error states show a retry button wired to loadEvent; any other code changes nothing.
     */
    private void showState(int state) {
        switch (state) {
            case 0://visibility goes out
                parentLayout.setVisibility(View.INVISIBLE);
                errorView.setVisibility(View.INVISIBLE);
                break;
            case 1://visibility goes in
                parentLayout.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.INVISIBLE);
                break;
            case 2://network error
                parentLayout.setVisibility(View.INVISIBLE);
                errorView.setVisibility(View.VISIBLE);

                noDataImage.setImageResource(R.drawable.network_error_icon);
                noDataTitle.setText(getString(R.string.network_error_heading));
                noDataText.setText(getString(R.string.network_error_text));
                retryButton.setText(getString(R.string.no_internet_retry_button));
                retryButton.setVisibility(View.VISIBLE);
                retryButton.setOnClickListener(retryClickListener);
                break;
            case 3://data not found
                parentLayout.setVisibility(View.INVISIBLE);
                errorView.setVisibility(View.VISIBLE);

                noDataImage.setImageResource(R.drawable.event_not_found);
                noDataTitle.setText(getString(R.string.no_event_found));
                noDataText.setText(getString(R.string.network_error_text));
                retryButton.setText(getString(R.string.no_internet_retry_button));
                retryButton.setVisibility(View.VISIBLE);
                retryButton.setOnClickListener(retryClickListener);
                break;
        }
    }

    @Override
    public void onFinish() {
        // getString throws when the fragment is not attached, so the title is set only while
        // getActivity returns an activity.
        if (getActivity() != null)
            getActivity().setTitle(getString(R.string.event_details));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.event_detail, container, false);
        // Reports the screen view under the fixed name "EventDetailFragment".
        Navigator.sendScreenView(getActivity(), "EventDetailFragment");

        context = container.getContext();

        ((HostActivity) getActivity()).updateToolbar();

        // Must run before loadEvent, which reads eventDetail's id to build the request name.
        readArguments();

        onFinish();

        // Views are bound before listeners are set and before loadEvent calls showState, because
        // both use these fields.
        bindViews(rootView);
        setClickListeners();

        // Starts the detail request. The reply arrives later, asynchronously, through onSuccess or
        // onError2.
        loadEvent("0", true);

        checkRtl();

        return rootView;
    }

    /**
     * Copies the loaded event into the views. Called only from onSuccess, after event and
     * exhibitingCompanies have been set from the same reply.
     */
    private void bindEventData() {
        titleText.setText(event.getTitle());
        locationText.setText(event.getVenueAddress());

        // With no one going the count label is blanked rather than showing a zero. Otherwise, for
        // a total of 3, it reads "3 " followed by the localised going word.
        if(event.getTotalGoingCount() < 1){
            goingCountText.setText("");
        }
        else {
            goingCountText.setText(event.getTotalGoing() + " " + getString(R.string.going));
        }

        dateText.setText(Navigator.formatDateWithStyle(event.getStartDateTime(), "date", 1));
        // The description is rendered as HTML inside the WebView, not as plain text.
        detailWebView.loadData(event.getDescription(), "text/html", "utf-8");
        Navigator.loadImageForType(event.getEventLogo(), companyLogo, "event");

        // Only the exact string "Y" turns the switch on; any other value leaves it off.
        if (event.getIsGoing().equals("Y")) {
            goingSwitch.setChecked(true);
        } else { // if not set or not 'Y'
            goingSwitch.setChecked(false);
        }

        // make visible only when information is loaded
        goingSwitch.setVisibility(View.VISIBLE);
        // The switch and its overlay appear only now, so the user cannot RSVP before the event is
        // known; the overlay takes the taps.
        goingOverlay.setVisibility(View.VISIBLE);

        // Only the last logo is passed true, so it gets no gap margin. With three companies the
        // first two get a gap and the third sits flush with the end of the strip.
        for (int i = 0; i < exhibitingCompanies.size(); i++) {
            ExhibitingCompanies eachCompany = exhibitingCompanies.get(i);
            if (i == exhibitingCompanies.size() - 1) {
                addCompanyLogo(eachCompany.getCompanyLogo(), true);
            } else {
                addCompanyLogo(eachCompany.getCompanyLogo(), false);
            }
        }

        // With no companies the whole section, including its header and divider, is collapsed;
        // otherwise the strip is scrolled to its right edge.
        if (exhibitingCompanies.size() <= 0) {
            companiesHeader.setVisibility(View.GONE);
            companiesScroll.setVisibility(View.GONE);
            companiesDivider.setVisibility(View.GONE);
        } else {
            companiesScroll.fullScroll(View.FOCUS_RIGHT);
        }

        if(getActivity() != null) {
            // Rebuilds the options menu now that event is set, so onCreateOptionsMenu inflates the
            // share item.
            getActivity().invalidateOptionsMenu();//share button
        }
    }

    /**
     * Leaves eventDetail null when there are no arguments or the key is absent; every factory
     * method here sets the key.
     */
    private void readArguments()  {
        Bundle arguments = getArguments();

        if (arguments != null) {

            if (arguments.containsKey("eventDetail")) {
                eventDetail = arguments.getParcelable("eventDetail");
            }
        }
    }

    /**
     * Keeps both values in the arguments so they survive recreation. Passing isCheckedIn as true
     * makes onSuccess send a single check-in RSVP after the first successful load.
     */
    public static EventDetailFragment newInstance(Event event, boolean isCheckedIn) {
        Bundle args = new Bundle();
        args.putParcelable("eventDetail", event);
        args.putBoolean("isCheckedIn", isCheckedIn);
        EventDetailFragment fragment = new EventDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a stub Event holding only the id and title, which is enough to build the detail
     * request; the server reply supplies everything else.
     */
    public static EventDetailFragment newInstanceFromId(String eventId, String title, String source) {
        Event eventDetail = new Event(eventId);
        eventDetail.setTitle(title);
        EventDetailFragment fragment = newInstance(eventDetail);
        fragment.source = source;
        return fragment;
    }

    /**
     * Same as the two-argument factory with isCheckedIn false, so no automatic check-in happens.
     */
    public static EventDetailFragment newInstance(Event param1) {
        return newInstance(param1, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items added by the activity or earlier fragments before deciding whether share
        // belongs here.
        menu.clear();

        // The share item is added only after the event has loaded, because shareEvent reads its
        // share subject and message.
        if(event != null) {
            inflater.inflate(R.menu.share, menu);
            Navigator.populateMenu(getActivity(), menu);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuItem = item.getItemId();
        switch (menuItem) {
            // The toolbar's home button acts as the back button.
            case android.R.id.home:
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                    return true;
                }
            case R.id.menu_share:
                shareEvent();
        }

        return super.onOptionsItemSelected(item);
    }

    private void shareEvent() {
        UserPreferences.getInstance(getActivity()).getFirstName();
        // Builds a plain-text ACTION_SEND with the event's share subject and message and wraps it
        // in a chooser. It is reached only from the share menu item and the check-in dialog, both
        // of which exist only once event is set.
        Intent shareEventIntent = new Intent(Intent.ACTION_SEND);
        shareEventIntent.setType("text/plain");
        shareEventIntent.putExtra(Intent.EXTRA_SUBJECT, event.getShareSubject());
        shareEventIntent.putExtra(Intent.EXTRA_TEXT, event.getShareMessage());
        startActivity(Intent.createChooser(shareEventIntent, getString(R.string.share_event)));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        detached = true;
        // Marks the fragment as gone so late replies are ignored, and drops the parsed reply.
        response = null;
    }

    //----------------------//
    // REQUEST HELPER - RSVP //
    //-----------------------//

    private boolean isGoing, checkedIn;

    /**
     * Posts the RSVP for the loaded event. The two flags are copied to fields because onSuccess
     * reads them to decide which of its three outcomes the reply answers.
     */
    private void submitGoing(boolean isGoing, boolean checkedIn) {
        if (Navigator.isNetworkAvailable(getActivity())) {
            Dialog dlg = Navigator.showWaitDialog(getActivity(), "");
            // The wait dialog cannot be dismissed, so the user waits for the RSVP reply before
            // doing anything else.
            dlg.setCancelable(false);

            this.isGoing = isGoing;

            this.checkedIn = checkedIn;

            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

            JSONObject jObj = new JSONObject();
            try {
                jObj.put("appKey", Navigator.appKey);
                jObj.put("appId", Navigator.appId);
                jObj.put("lang", Navigator.getLanguageCode());
                jObj.put("user_id", UserPreferences.getInstance(getActivity()).getUserId());
                jObj.put("event_id", event.getEventId());

                // A check-in takes precedence: it sends going_status "checkedin" and repeats the
                // event's current is_going value. Otherwise is_going is "Y" or "N" from the
                // isGoing flag.
                if (checkedIn) {
                    jObj.put("going_status", "checkedin");
                    jObj.put("is_going", event.getIsGoing());
                } else if (isGoing) {
                    jObj.put("is_going", "Y");
                } else {
                    jObj.put("is_going", "N");
                }

            } catch (JSONException e) {
                // A JSON failure is only logged; the request is still sent with whatever fields
                // were put before it.
                e.printStackTrace();
            }

            String requestName = getResources().getString(R.string.rest_event_going);

            HttpRequestData requestParams = new HttpRequestData();
            // In this request object, endpoint carries the HTTP verb and method carries the
            // request name; the payload travels as the JSON body.
            requestParams.endpoint = "POST";
            requestParams.method = requestName;
            requestParams.params = params;
            requestParams.body = jObj;
            Navigator.currentRequestUrl = requestName;

            ApiRequestTask task = new ApiRequestTask();
            task.setDialog(dlg);
            task.setListener(this);
            // The same name comes back to onSuccess and selects its RSVP branch.
            task.requestName = requestName;
            Navigator.executeRequestTask(task, requestParams);
        } else {
            // Offline, no request is made and the user only sees a snackbar.
            showMessage(getString(R.string.network_not_available));
        }
    }

    /**
     * Fetches the full event by id with a GET. It hides both content and errors while the wait
     * dialog is up and sends the app credentials, language and user id as query parameters.
     * Offline, or if building the request throws, the network-error panel appears instead.
     */
    public void loadEvent(String page, Boolean refresh) {
        if (Navigator.isNetworkAvailable(getActivity())) {
            Dialog dlg = Navigator.showWaitDialog(getActivity(), "");
            showState(0);

            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

            params.add(new BasicNameValuePair("appKey", Navigator.appKey));
            params.add(new BasicNameValuePair("appId", Navigator.appId));
            params.add(new BasicNameValuePair("lang", Navigator.getLanguageCode()));
            params.add(new BasicNameValuePair("user_id", UserPreferences.getInstance(getActivity()).getUserId()));

            // The events resource string with the event id appended, so requests for different
            // events get different names; onSuccess and onError2 compare against this exact
            // string.
            String requestName = getResources().getString(R.string.rest_events) + eventDetail.getEventId();

            try {

                HttpRequestData requestParams = new HttpRequestData();
                requestParams.endpoint = "GET";
                requestParams.method = requestName;
                requestParams.params = params;
                requestParams.body = null;
                Navigator.currentRequestUrl = requestName;

                ApiRequestTask task = new ApiRequestTask();
                task.setDialog(dlg);

                //leave the screen when the wait dialog is closed with code 2
                task.setDialogListener(new CancelDismissListener() {
                    @Override
                    public void onDialogClosed(DialogInterface dialog, int which) {
                        // getActivity is checked because the dialog can close after the fragment
                        // has detached.
                        if(which == 2 && getActivity() != null) {
                            getActivity().onBackPressed();
                        }
                    }
                });

                task.setListener(this);
                task.requestName = requestName;
                Navigator.executeRequestTask(task, requestParams);

            } catch (Exception e) {
                // Any failure while preparing the request shows the network-error panel with
                // retry.
                showState(2);
            }
        } else {
            showState(2);
        }
    }

    /**
     * Uses the host activity's shared snackbar with the multi-line style that has no action.
     */
    private void showMessage(String message) {
        Navigator.hideKeyboard(getActivity());
        // The style is applied on every call because the same snackbar is also given a sign-in
        // action by showLoginSnackBar.
        snackBar.applyStyle(R.style.SnackBarMultiLineWithoutAction);
        snackBar.text(message);
        snackBar.show();
    }

    // redirect to login required - shown when use not logged in
    private void showLoginSnackBar(String message) {
        Navigator.hideKeyboard(getActivity());
        snackBar.applyStyle(R.style.SnackBarMultiLineWithActionSignIn);
        snackBar.actionClickListener(new SnackBar.OnActionClickListener() {
            @Override
            public void onActionClick(SnackBar snackBar, int visibility) {  // login activity handling
                Intent intent = new Intent(getActivity(), LoginActivityMain.class);
                intent.putExtra("show_events", true);
                // NEW_TASK together with CLEAR_TASK drops the current task, including the activity
                // hosting this fragment, so pressing back from login does not return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        snackBar.text(message);
        snackBar.show();
    }

    /**
     * Retry repeats the whole detail load from the start, wait dialog included.
     */
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadEvent("0", true);
        }
    };

    /**
     * Looks up every view once. Title, location, city, date and logo are searched inside the
     * included event row, not the root. The snackbar comes from the host activity, which must
     * implement MessageDisplay or the cast throws.
     */
    private void bindViews(View view) {

        goingSwitch = (SwitchCompat) view.findViewById(R.id.sh_currently_work_here);
        goingCountText = (TextView) view.findViewById(R.id.tv_is_going_count);
        goingOverlay = (ViewGroup) view.findViewById(R.id.isGoingOverlayContainer);

        parentLayout = (LinearLayout) view.findViewById(R.id.ll_parent);
        snackBar = ((MessageDisplay) getActivity()).getSnackBar();

        eventRowLayout = view.findViewById(R.id.row_event_layout);
        titleText = (TextView) eventRowLayout.findViewById(R.id.tv_title);
        locationText = (TextView) eventRowLayout.findViewById(R.id.tv_location);
        cityText = (TextView) eventRowLayout.findViewById(R.id.tv_city);
        dateText = (TextView) eventRowLayout.findViewById(R.id.tv_date);
        companyLogo = (ImageView) eventRowLayout.findViewById(R.id.iv_caompany_logo);
        submitCvButton = (Button) view.findViewById(R.id.submit_cv);
        companiesHeader = (RelativeLayout) view.findViewById(R.id.rl_exhibiting_companies_header);
        companiesScroll = (HorizontalScrollView) view.findViewById(R.id.sv_exhibiting_companies_body);
        companiesContainer = (LinearLayout) view.findViewById(R.id.ll_exhibiting_companies_body);
        companiesDivider = view.findViewById(R.id.exhibiting_companies_divider);
        detailWebView = (WebView) view.findViewById(R.id.detailText);
        ViewGroup errorViewHolder = (ViewGroup) view.findViewById(R.id.error_view);
        // The error panel is the first child of the error_view holder, and showState and onError2
        // toggle that child rather than the holder.
        errorView = errorViewHolder.getChildAt(0);
        noDataImage = (ImageView) view.findViewById(R.id.noDataFound_Image);
        noDataTitle = (TextView) view.findViewById(R.id.noDataFound_Text1);
        noDataText = (TextView) view.findViewById(R.id.noDataFound_Text2);
        retryButton = (Button) view.findViewById(R.id.retry);
    }

    private void checkRtl() {
        if (Navigator.isCurrentLocaleRtl()) {
        }
    }

    private void setClickListeners() {
        // Opens the companies list for this event. It needs event loaded, since it reads the event
        // and job fair ids.
        submitCvButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = ExhibitingCompaniesFragment.
                        newInstance(event.getEventId(), event.getJobFairId(), exhibitingCompanies);
                Navigator.replaceFragment((HostActivity) getActivity(), R.id.fragment_place, fragment, "followingCompanies");
            }
        });

        goingOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty user id means nobody is signed in, so the user is offered sign-in
                // instead of an RSVP being sent.
                if (UserPreferences.getInstance(getActivity()).getUserId().equals("")) {
                    showLoginSnackBar(getString(R.string.login_first_for_register_in_event));
                } else if(event != null && event.getIsGoing() != null && event.getIsGoing().equals("Y")) {
                    // Currently going switches to not going; any other state, including a missing
                    // flag, asks to go.
                    submitGoing(false, false);
                } else {
                    submitGoing(true, false);
                }
            }
        });
    }

    /**
     * Adds one 180 by 120 pixel logo tile. The gap sits on the left in RTL locales and on the
     * right otherwise, which is the trailing side in both, and it is skipped for the last tile.
     * Each tile opens the same companies list as the CV button.
     */
    void addCompanyLogo(String url, boolean isLast) {
        ImageView card = new ImageView(getActivity());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(180, 120);
        int gap = (int) this.getResources().getDimension(R.dimen.size_padding_inbound);
        if (!isLast) {
            if (Navigator.isCurrentLocaleRtl()) {
                layoutParams.setMargins(gap, 0, 0, 0);
            } else {
                layoutParams.setMargins(0, 0, gap, 0);
            }
        }
        card.setLayoutParams(layoutParams);
        card.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        card.setBackgroundResource(R.drawable.bg_company_icon);
        card.setPadding(3, 3, 3, 3);
        Navigator.loadImageForType(url, card, "event");
        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = ExhibitingCompaniesFragment.
                        newInstance(event.getEventId(), event.getJobFairId(), exhibitingCompanies);
                Navigator.replaceFragment((HostActivity) getActivity(), R.id.fragment_place, fragment, "followingCompanies");
            }
        });
        companiesContainer.addView(card);
    }

    @Override
    public void onSuccess(String result, String requestName, String tag) {
        if(!detached) {
            Gson gson = new Gson();
            if (requestName.equals(getString(R.string.rest_events) + eventDetail.getEventId())) {
                response = gson.fromJson(result, EventDetailResponse.class);

                // Only the code "11" binds the data; any other code leaves the content hidden as
                // showState(0) left it.
                if (result != null && response.getCode().equals("11")) {

                    exhibitingCompanies = response.getData().getCompData();
                    event = response.getData().getEventDetail();

                    // The error panel is already hidden from showState(0), so showing the content
                    // alone is enough here.
                    parentLayout.setVisibility(View.VISIBLE);

                    bindEventData();

                    //auto rsvp
                    if(getArguments() != null && getArguments().getBoolean("isCheckedIn", false)) {
                        // The flag is cleared in the arguments before sending, so a later reload
                        // through retry or recreation does not check in a second time.
                        getArguments().putBoolean("isCheckedIn", false);
                        submitGoing(false, true);
                    }

                }
            } else if (requestName.equals(getString(R.string.rest_event_going))) {
                // An RSVP reply is ignored if the event never loaded, because every branch below
                // reads or updates it.
                if(event == null) {
                    return;
                }

                // The branches mirror the flags submitGoing saved. A successful check-in only
                // offers to share; the switch and count stay as they were.
                if(checkedIn) {
                    GoingCountResponse checkInResponse = gson.fromJson(result, GoingCountResponse.class);
                    if (checkInResponse.getCode().equals("11")) {
                        //open dialog
                        showShareDialog();
                    }
                } else if (isGoing) {
                    //RSVP
                    GoingCountResponse rsvpResponse = gson.fromJson(result, GoingCountResponse.class);
                    if (rsvpResponse.getCode().equals("11")) {
                        // The total comes from the reply rather than being counted up locally; a
                        // reply total of 12 shows "12 going".
                        goingSwitch.setChecked(true);
                        event.setIsGoing("Y");
                        event.setTotalGoing(rsvpResponse.getTotalGoing());
                        goingCountText.setText(event.getTotalGoing() + " " + getString(R.string.going));

                        //add to calendar
                        if (Navigator.checkAndRequestPermission(getActivity(), Manifest.permission.WRITE_CALENDAR, 250, getString(R.string.grant_permission_calendar))) {
                            // checkAndRequestPermission uses request code 250. When it returns
                            // false, the calendar step is left to onRequestPermissionsResult,
                            // which handles that same code.
                            addToCalendar();
                        }
                    }
                } else {
                    //UN RSVP
                    GoingCountResponse unRsvpResponse = gson.fromJson(result, GoingCountResponse.class);

                    if (unRsvpResponse.getCode().equals("11")) {//not going
                        // The mirror of the going branch: switch off, flag "N", the total from the
                        // reply, and the calendar entry removed.
                        goingSwitch.setChecked(false);
                        event.setIsGoing("N");
                        event.setTotalGoing(unRsvpResponse.getTotalGoing());
                        goingCountText.setText(event.getTotalGoing() + " " + getString(R.string.going));

                        //remove from calendar
                        if (Navigator.checkAndRequestPermission(getActivity(), Manifest.permission.WRITE_CALENDAR, 250, getString(R.string.grant_permission_calendar))) {
                            removeFromCalendar();
                        }
                    }
                }
            }
        }
    }

    /**
     * Asks whether to share the check-in, with the event title in the message. The positive button
     * dismisses the dialog and opens the share chooser; the negative button only dismisses it.
     */
    private void showShareDialog() {
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
            @Override
            public void onPositiveActionClicked(com.rey.material.app.DialogFragment dialogFragment) {
                super.onPositiveActionClicked(dialogFragment);
                dialogFragment.dismiss();

                shareEvent();//share intent
            }

            @Override
            public void onNegativeActionClicked(com.rey.material.app.DialogFragment dialogFragment) {
                super.onNegativeActionClicked(dialogFragment);
                dialogFragment.dismiss();
            }
        };

        builder.message(getString(R.string.share_checked_in_status_message, event.getTitle())).title(getString(R.string.share)).positiveAction(getString(R.string.share)).negativeAction(getString(R.string.cancel));
        // Shown through the fragment manager without a tag.
        com.rey.material.app.DialogFragment.newInstance(builder).show(getFragmentManager(), null);
    }

    /**
     * Sets fields from a date in year-month-day form and a time in hour:minute:second form, each
     * parsed on its own. A part that is missing or not a number keeps the Calendar's current value
     * for that field. Negative values are raised to 0.
     */
    private void setCalendarTime(Calendar calendar, String date, String time) {
        String[] temp = date.split("-");
        String[] temp2 = time.split(":");
        try {
            int year = Integer.parseInt(temp[0]);
            if (year < 0) year = 0;
            calendar.set(Calendar.YEAR, year);
        } catch (Exception e) {
        }
        try {
            // The text month is 1-based and Calendar's is 0-based, so 3 becomes index 2; a text
            // month of 0 would give -1, which the next line raises to 0.
            int month = Integer.parseInt(temp[1]) - 1;
            if (month < 0) month = 0;
            calendar.set(Calendar.MONTH, month);
        } catch (Exception e) {
        }
        try {
            int day = Integer.parseInt(temp[2]);
            if (day < 0) day = 0;
            calendar.set(Calendar.DATE, day);
        } catch (Exception e) {
        }
        try {
            int hour = Integer.parseInt(temp2[0]);
            if (hour < 0) hour = 0;
            calendar.set(Calendar.HOUR_OF_DAY, hour);
        } catch (Exception e) {
        }
        try {
            int mm = Integer.parseInt(temp2[1]);
            if (mm < 0) mm = 0;
            calendar.set(Calendar.MINUTE, mm);
        } catch (Exception e) {
        }
        try {
            int ss = Integer.parseInt(temp2[2]);
            if (ss < 0) ss = 0;
            calendar.set(Calendar.SECOND, ss);
        } catch (Exception e) {
        }
        // Milliseconds are zeroed so identical date and time text always gives identical millis,
        // which the start-equals-end check in addToCalendar depends on.
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Creates a device calendar event for the loaded event, with an alert 60 minutes before,
     * unless an entry made earlier still exists. It picks the first calendar with contributor
     * access or higher and converts the start and end text to millis. It then inserts the event
     * and its reminder and stores the new row id under the event id.
     */
    private void addToCalendar() {
        Calendar calendar;
        long startTime, endTime;
        long writableCalendarId = -1;

        try {
            //check if a calendar the user may add events to is available
            Cursor calendarCursor = getActivity().getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, new String[] { CalendarContract.Calendars._ID },
                    CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + " >= ?", new String[] { String.valueOf(CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR) }, null);
            // Only the first matching calendar is taken.
            if (calendarCursor.moveToFirst()) {
                writableCalendarId = calendarCursor.getLong(0);
            }
            calendarCursor.close();
            // With no writable calendar the method logs a warning and adds nothing.
            if (writableCalendarId < 0) {
                Log.w(TAG, "No calendar found to add event");
                return;
            }
        } catch (SecurityException e) {
            //no permission
        }

        // if same event already exists in calendar
        long calendarId = calendarStore.getLong(event.getEventId());
        // A stored id above 0 is checked against the provider; if that entry has since been
        // deleted, the query comes back empty and a new entry is inserted.
        if (calendarId > 0) {
            Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, calendarId);
            Cursor calendarEvent = getActivity().getContentResolver().query(uri, null, null, null, null);
            boolean alreadyAdded = calendarEvent.getCount() > 0;
            calendarEvent.close();
            if (alreadyAdded) {//already registered so ignore
                return;
            }
        }

        // get date and time in usable format
        calendar = Calendar.getInstance();
        // Start and end each combine their own date text and time text.
        setCalendarTime(calendar, event.getStartDateTime(), event.getStartEventTime());
        startTime = calendar.getTimeInMillis();

        calendar = Calendar.getInstance();
        setCalendarTime(calendar, event.getEndDateTime(), event.getEndEventTime());
        endTime = calendar.getTimeInMillis();


        // if start and end time is same
        if (startTime == endTime) {
            // Equal start and end are pushed one millisecond apart, so the inserted event always
            // has DTEND after DTSTART.
            endTime++;
        }

        // insert into calendar

        ContentResolver cr = getActivity().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.DTSTART, startTime);
        values.put(CalendarContract.Events.DTEND, endTime);
        values.put(CalendarContract.Events.TITLE, event.getTitle());
        values.put(CalendarContract.Events.DESCRIPTION, event.getDescription());
        // The event goes into the first calendar that the query above found writable.
        values.put(CalendarContract.Events.CALENDAR_ID, writableCalendarId);
        // The time zone matches the default zone that Calendar.getInstance used to compute
        // startTime and endTime.
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());


        try {
            Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);
            // The new event's row id is the last path segment of the returned URI. It links the
            // reminder and is saved in calendarStore once the reminder has been inserted.
            calendarId = Long.parseLong(uri.getLastPathSegment());

            // add reminder
            values = new ContentValues();
            values.put(CalendarContract.Reminders.MINUTES, 60);
            values.put(CalendarContract.Reminders.EVENT_ID, calendarId);
            values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            // The reminder is a pop-up alert 60 minutes before the start.
            cr.insert(CalendarContract.Reminders.CONTENT_URI, values);

            // save id
            calendarStore.putLong2(event.getEventId(), calendarId);
        } catch (SecurityException e) {
            //no permission
        }
    }

    /**
     * Deletes the provider row recorded for this event and forgets the mapping; with no stored id
     * it only logs. A missing calendar permission is caught and ignored.
     */
    private void removeFromCalendar() {
        try {
            long calendarId = calendarStore.getLong(event.getEventId());
            if (calendarId > 0) {
                Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, calendarId);
                getActivity().getContentResolver().delete(uri, null, null);
                calendarStore.removeValue(event.getEventId());
                Log.i(TAG, "Event removed from calendar " + uri);
            } else {
                Log.i(TAG, "Event not removed from calendar " + calendarId);
            }
        } catch (SecurityException e) {
            //no permission
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 250:
                // A grant for code 250 adds or removes the event as the RSVP now stands.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (event.getIsGoing().equals("Y")) addToCalendar(); else removeFromCalendar();
                } else {
                    // On a denial nothing changes in the calendar; the user only sees a snackbar.
                    showMessage(getString(R.string.permission_denied_calendar));
                }
                break;
            default:
                // Other request codes go to the default handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onError2(String result, String requestName, String tag, String message, int responseCode) {
        if(!detached) {
            if (requestName.equals(getString(R.string.rest_events) + eventDetail.getEventId())) {
                if (responseCode == 6) {
                    //custom screen
                    parentLayout.setVisibility(View.INVISIBLE);
                    errorView.setVisibility(View.VISIBLE);
                    noDataImage.setImageResource(R.drawable.event_not_found);
                    noDataTitle.setText(getString(R.string.no_event_found));
                    noDataText.setText(message);
                    retryButton.setText(getString(R.string.no_internet_retry_button));
                    retryButton.setVisibility(View.INVISIBLE);
                } else {
                    showState(2);
                }
            } else {
                showMessage(message);
            }
        }
    }
}
