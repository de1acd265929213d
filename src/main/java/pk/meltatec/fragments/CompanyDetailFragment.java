/*
 * Shows one company's profile: it loads the company's details from the server, then fills a
 * header, a summary and two lists (job openings and events) that start collapsed behind "show
 * more" buttons, and lets the user follow or unfollow the company and drop a CV. The arguments set
 * in newInstance are read in onCreate. onCreateView binds views, attaches click handlers and
 * starts the detail request. Every network result comes back through onSuccess or onError2, which
 * tell requests apart by comparing the endpoint string with the resource URLs. A non-empty
 * jobFairId switches the screen to its job-fair variant: different endpoints, an extra request
 * field and a visible drop-CV button.
 */
package pk.meltatec.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.google.gson.Gson;
import com.mihnati.seeker.R;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.SnackBar;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import pk.meltatec.adapters2.EventsAdapter;
import pk.meltatec.adapters2.JobOpeningsAdapter;
import pk.meltatec.callbacks.Finishable;
import pk.meltatec.callbacks.MessageDisplay;
import pk.meltatec.models.jobs2.JobItem;
import pk.meltatec.models.statusresponse.StatusResponse;
import pk.meltatec.models.companydetail.CompanyInfo;
import pk.meltatec.models.companydetail.EventsResponse;
import pk.meltatec.models.status.ResponseWrapper;
import pk.meltatec.seeker.ApiRequestTask;
import pk.meltatec.seeker.HostActivity;
import pk.meltatec.seeker.LoginActivityMain;
import pk.meltatec.seeker.Navigator;
import pk.meltatec.seeker.ProfileActivity;
import pk.meltatec.seeker.ResponseListener;
import pk.meltatec.seeker.UserPreferences;
import pk.meltatec.utils.CancelDismissListener;

/**
 * As a ResponseListener it receives the outcome of every request it starts, and each request's
 * requestName is set to its URL so the endpoint passed back can be matched against the same
 * resource strings.
 */
public class CompanyDetailFragment extends Fragment implements Finishable, ResponseListener
{
	private ImageButton verificationStatusButton;
    private ImageView profilePic;
    private TextView nameTV;
    private TextView headlineTV;
    private Button followButton;
    private Button dropButton;
    ScrollView scrollView;
    private SnackBar snackBar;
    /**
     * Parsed detail response, null until the detail request succeeds; the show-more click handlers
     * and the openings item click read from it.
     */
    EventsResponse companyDetail;
   	JobOpeningsAdapter openingsAdapter;
    EventsAdapter eventsAdapter;
    /**
     * Holds a blank CompanyInfo from bindViews until showCompany replaces it with the server's
     * data, so the click handlers never see null here.
     */
    CompanyInfo company;
    private TextView seeMoreSummary;
    private TextView summaryTV;
    private TextView summaryHeading;
    private TextView showMoreOpeningsTV;
    private TextView currentOpeningHeading;
    Button showMoreOpeningsButton;
    private ListView openingsList;
    private ListView eventsList;
    private TextView currentEventHeading;
    Button showMoreEventsButton;
    private View currentOpeningSeparator;
    private View currentOpeningSeparator2;
    private View upcomingEventsSeparator2;
    private View upcomingEventsSeparator;
 	
    /**
     * Pixels per dp, used to turn the dp offsets below into pixels.
     */
    private float density;
    /**
     * Usable width in pixels, passed to Navigator.measureListViewHeightWithCount when list heights
     * are computed.
     */
    private int screenWidth;
    /**
     * When true, a CV is dropped as soon as the company data has loaded.
     */
    private boolean autoDropCv;
	private String companyId;
	private String jobFairId;
	/**
	 * Set in onDestroy so that network callbacks arriving after the fragment is gone make no UI
	 * changes.
	 */
	private boolean destroyed;
	
	/**
	 * Number of list rows shown while a list is collapsed; with 7 openings the button reads "5
	 * more job openings".
	 */
	final int visibleLimit = 2;
	private DisplayImageOptions displayOptions;
	
	public CompanyDetailFragment(){}
	
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
    	// Removes any items already in the menu, so this screen shows no options from the host or
    	// from earlier screens.
    	menu.clear();
    	super.onCreateOptionsMenu(menu, inflater);
    }

	public static Fragment newInstance(String companyId) {
		// An empty jobFairId means the ordinary, non-job-fair screen; every check below treats
		// null and "" alike.
		return newInstance(companyId, "");
	}
	
	public static Fragment newInstance(String companyId, String jobFairId) {
		return newInstance(companyId, jobFairId, false);
	}

	public static Fragment newInstance(String companyId, String jobFairId, boolean autoDropCv) 
	{
		// These keys must match the ones read back in onCreate and rewritten in onSuccess.
		Bundle b = new Bundle();
		b.putString("comp_id", companyId);
		b.putString("jobFairId", jobFairId);
		b.putBoolean("autoDropCV", autoDropCv);
		Fragment f = new CompanyDetailFragment();
		f.setArguments(b);
		
		return f;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
    	setHasOptionsMenu(true);
    	// The activity is already attached in onCreate, so this sets the screen title right away.
    	onFinish();
    	
		companyId = getArguments().getString("comp_id");
		jobFairId = getArguments().getString("jobFairId");
		// Falls back to false when the argument is missing.
		autoDropCv = getArguments().getBoolean("autoDropCV", false);
		
		// The placeholder icon shows while the logo loads, when its URL is empty and when loading
		// fails. RGB_565 stores two bytes per pixel instead of four, and the fade-in lasts 300 ms.
		displayOptions = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.company_icon_place_holder)
			.showImageOnFail(R.drawable.company_icon_place_holder)
			.showImageOnLoading(R.drawable.company_icon_place_holder)
			.resetViewBeforeLoading(true)
			.cacheOnDisk(true)
            .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.considerExifParams(true)
			.displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(300))
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
    	View view = inflater.inflate(R.layout.company_activity_new, container, false);
        Navigator.sendScreenView(getActivity(), "CompanyDetailFragment");
        // Converting 1 dp yields the pixels per dp, for example 3.0 on a 3x screen.
        density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        // Leaves a 20 dp margin: a 1080 px wide display at density 3 gives 1080 - 60 = 1020.
        screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth() - ((int)(20 * density));
        // Views must be bound before the listeners are attached and before the fetch starts,
        // because both the listeners and the response callbacks use these fields.
        bindViews(view);
        setClickListeners();
        fetchCompanyIfOnline();
        ((HostActivity) getActivity()).updateToolbar();
        // Runs after bindViews, because it changes the layout params of views that bindViews looks
        // up.
        configureProfileLayout();
        return view;
    }
    
	// Mirrors the summary text and the verification badge for right-to-left layouts
	private void configureProfileLayout()
	{
		if(Navigator.isCurrentLocaleRtl())
		{
			summaryTV.setGravity(Gravity.RIGHT);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) verificationStatusButton.getLayoutParams();
			// Passing 0 as the anchor removes the left alignment, so the badge is pinned only to
			// the picture's right edge.
			layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.profile_pic);
            layoutParams.addRule(RelativeLayout.ALIGN_LEFT, 0);

			// Negative right and bottom margins of 10 dp make the badge hang over the picture's
			// bottom-right corner.
			layoutParams.setMargins(0, 0, (int)-(density * 10), (int)-(density * 10));
			verificationStatusButton.setLayoutParams(layoutParams);
		}
	}
    
    private void bindViews(View view){
        // Uses the host's shared snackbar when the host has one; otherwise it uses the one in this
        // layout.
        if(getActivity() instanceof MessageDisplay){
            snackBar = ((MessageDisplay)getActivity()).getSnackBar();
        }else{
            snackBar = (SnackBar) view.findViewById(R.id.main_sn);
        }
    	profilePic = (ImageView)view.findViewById(R.id.profile_pic);
    	verificationStatusButton = (ImageButton) view.findViewById(R.id.ibVerificationStatus);
    	nameTV = (TextView)view.findViewById(R.id.nameTV);
    	headlineTV = (TextView)view.findViewById(R.id.headlineTV);
    	followButton = (Button) view.findViewById(R.id.followBtn);
    	dropButton = (Button) view.findViewById(R.id.dropBtn);

        scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        summaryHeading = (TextView) view.findViewById(R.id.summaryHeading);
    	summaryTV = (TextView) view.findViewById(R.id.summary);
    	seeMoreSummary = (TextView) view.findViewById(R.id.seeMoreSummary);
    	showMoreOpeningsButton = (Button) view.findViewById(R.id.showMoreOpenings);
    	currentOpeningSeparator = view.findViewById(R.id.currentOpeningSeprator);
    	currentOpeningSeparator2 = view.findViewById(R.id.currentOpeningSeprator2);
    	currentOpeningHeading = (TextView)view.findViewById(R.id.currentOpeningHeading);
    	showMoreOpeningsTV = (TextView) view.findViewById(R.id.showMoreOpenings);
    	
    	upcomingEventsSeparator2 = view.findViewById(R.id.upcomingEventsSeprator2);
    	upcomingEventsSeparator = view.findViewById(R.id.upcomingEventsSeprator);
    	showMoreEventsButton = (Button) view.findViewById(R.id.btnShowMoreUpcomingEvents);
    	
    	openingsList = (ListView)view.findViewById(R.id.noOpeningListView);
    	eventsList = (ListView)view.findViewById(R.id.upComingEventsListView);
    	currentEventHeading = (TextView)view.findViewById(R.id.currentEventHeading);
    	
    	// The drop-CV button is shown only inside a job fair.
    	if(jobFairId != null && !jobFairId.equals(""))
    	{
    		dropButton.setVisibility(View.VISIBLE);
    	}
    	// A blank company keeps the follow and drop handlers from dereferencing null before the
    	// detail response arrives.
    	company = new CompanyInfo();
    	// The summary starts collapsed to five lines, which matches the see-more toggle in
    	// setClickListeners.
    	summaryTV.setMaxLines(5);
    	// This check runs after every layout pass, so the see-more link shows or hides again once
    	// showSummary fills in the text.
    	summaryTV.getViewTreeObserver().addOnGlobalLayoutListener
    	(
            new ViewTreeObserver.OnGlobalLayoutListener()
            {
            	@Override
            	public void onGlobalLayout()
            	{
                    if(summaryTV.getLayout().getLineCount() > 5)
                    {
                    	seeMoreSummary.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                    	seeMoreSummary.setVisibility(View.GONE);
                    }
        		}
            }
        );
    	
    	showMoreOpeningsButton.getViewTreeObserver().addOnGlobalLayoutListener
    	(
    		new ViewTreeObserver.OnGlobalLayoutListener()
    		{
    			public boolean handled;
				@Override
				public void onGlobalLayout() 
				{
					if(handled)
					{
						handled = true;
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
						{
	                        showMoreOpeningsButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
	                    } 
						else 
						{
							showMoreOpeningsButton.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	                    }
						populateOpenings();
					}
				}
    		}
    	);
    	
    	showMoreOpeningsButton.setOnClickListener
        (
        	new View.OnClickListener()
        	{
				@Override
				public void onClick(View v) 
				{
					// The "less" tag marks the list as collapsed, so a click expands it: a count
					// of 0 makes Navigator size the list for all rows, and the button now offers
					// "view less".
					if(showMoreOpeningsButton.getTag().toString().equalsIgnoreCase("less"))
					{
						showMoreOpeningsButton.setTag("more");
						showMoreOpeningsButton.setText(getResources().getString(R.string.view_less));
						if(openingsList != null)
						{
							Navigator.measureListViewHeightWithCount(openingsList, 0, scrollView, screenWidth);
						}
					}
					else
					{
						// Collapsing again: with 6 jobs in total the label becomes "4 more job
						// openings", and the list is sized for 2 rows.
						showMoreOpeningsButton.setText((companyDetail.getData().getCompJobsTotal() - visibleLimit) + " " + getResources().getString(R.string.more_job_openings));
						showMoreOpeningsButton.setTag("less");
						if(openingsList != null)
						{
							Navigator.measureListViewHeightWithCount(openingsList, visibleLimit, scrollView, screenWidth);
						}
					}
				}
        	}
        );


    	showMoreEventsButton.getViewTreeObserver().addOnGlobalLayoutListener
    	(
    		new ViewTreeObserver.OnGlobalLayoutListener()
    		{
    			public boolean handled;
				@Override
				public void onGlobalLayout() 
				{
					if(handled)
					{
						handled = true;
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
						{
	                        showMoreEventsButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
	                    } 
						else 
						{
							showMoreEventsButton.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	                    }
						populateEvents();
					}
				}
    		}
    	);

    	showMoreEventsButton.setOnClickListener
        (
        	new View.OnClickListener()
        	{
				@Override
				public void onClick(View v) 
				{
					// Same collapsed/expanded toggle as for openings, driven by the event total
					// and the events list.
					if(showMoreEventsButton.getTag().toString().equalsIgnoreCase("less"))
					{
						showMoreEventsButton.setTag("more");
						showMoreEventsButton.setText(getResources().getString(R.string.view_less));
						if(eventsList != null)
						{
							Navigator.measureListViewHeightWithCount(eventsList, 0, scrollView, screenWidth);
						}
					}
					else
					{
						showMoreEventsButton.setText((companyDetail.getData().getTotalEvents() - visibleLimit) + " " + getResources().getString(R.string.more_events));
						showMoreEventsButton.setTag("less");
						if(eventsList != null)
						{
							Navigator.measureListViewHeightWithCount(eventsList, visibleLimit, scrollView, screenWidth);
						}
					}
				}
        	}
        );

    	openingsList.setOnItemClickListener(new AdapterView.OnItemClickListener()
 		{
 			public void onItemClick(AdapterView<?>parent, View view, int position, long id) 
 			{
            	// Builds a minimal JobItem from the tapped row, so the position must index
            	// getCompJobs() in the same order the adapter shows it.
            	JobItem jobItem = new JobItem();

            	jobItem.setJid(companyDetail.getData().getCompJobs().get(position).getJid());
            	jobItem.setTitle(companyDetail.getData().getCompJobs().get(position).getTitle());
    			if(jobFairId != null && !jobFairId.equals(""))
    			{
    				jobItem.setJobFairId(jobFairId);
    			}
    			// Takes the company id from the loaded company rather than from the fragment
    			// argument.
    			jobItem.setCompanyId(company.getCompanyId());
    			
    			// Replaces this fragment in its own container (getId()) with the job-match screen
    			// for the tapped job.
    			Navigator.replaceFragment((HostActivity)getActivity(), getId(), MatchJobFragment.newInstance(jobItem, "companyDetailFragment", "", false, true), "match_job");
			}
 		});
    }

    /**
     * The adapter is created on the calling thread, and all view changes are posted to the UI
     * thread.
     */
    private void populateEvents()
    {
    	eventsAdapter = new EventsAdapter(getActivity(), companyDetail.getData().getEventList());
    	getActivity().runOnUiThread
        (
        	new Runnable() 
        	{
        		@Override
                public void run()
        		{
        			eventsList.setAdapter(eventsAdapter);
        			// Whether the button shows depends on the server's event total, not on the
        			// list size. A total of 2 hides the button and sizes the list for every row; a
        			// total of 5 shows "3 more events" and sizes the list for 2 rows.
        			if(companyDetail.getData().getTotalEvents() <= visibleLimit)
        			{
        				showMoreEventsButton.setVisibility(View.GONE);
        				upcomingEventsSeparator.setVisibility(View.GONE);
        				upcomingEventsSeparator2.setVisibility(View.GONE);
        				Navigator.measureListViewHeightWithCount(eventsList, 0, scrollView, screenWidth);
        			}
        			else
        			{
        				showMoreEventsButton.setVisibility(View.VISIBLE);
        				upcomingEventsSeparator.setVisibility(View.VISIBLE);
        				showMoreEventsButton.setText((companyDetail.getData().getTotalEvents() - visibleLimit) + " " + getResources().getString(R.string.more_events));
        				Navigator.measureListViewHeightWithCount(eventsList, visibleLimit, scrollView, screenWidth);
        			}

        			// An empty event list turns the heading into a "no upcoming events" notice and
        			// hides the list.
        			if(companyDetail.getData().getEventList().isEmpty())
        			{
        				currentEventHeading.setText(getString(R.string.no_upcoming_events));
        				eventsList.setVisibility(View.GONE);
        				upcomingEventsSeparator2.setVisibility(View.GONE);
        			}
        			else
        			{
        				currentEventHeading.setText(getString(R.string.upcoming_events));
        				upcomingEventsSeparator2.setVisibility(View.VISIBLE);
        				eventsList.setVisibility(View.VISIBLE);
        			}
        		}
        	}
		);
    }
    
    private void populateOpenings()
    {
    	openingsAdapter = new JobOpeningsAdapter (getActivity(), companyDetail.getData().getCompJobs());
    	// Passes the company logo value to the adapter through its keyword field before the list
    	// is attached.
    	openingsAdapter.keyword = company.getCompanyLogo();
    	getActivity().runOnUiThread
        (
        	new Runnable() 
        	{
        		@Override
                public void run()
        		{
        			openingsList.setAdapter(openingsAdapter);
        			// Mirrors populateEvents, using the job total for the button and the job list
        			// for the heading.
        			if(companyDetail.getData().getCompJobsTotal() <= visibleLimit)
        			{
        				showMoreOpeningsButton.setVisibility(View.GONE);
        				currentOpeningSeparator.setVisibility(View.GONE);
        				Navigator.measureListViewHeightWithCount(openingsList, 0, scrollView, screenWidth);
        			}
        			else
        			{
        				showMoreOpeningsButton.setVisibility(View.VISIBLE);
        				currentOpeningSeparator.setVisibility(View.VISIBLE);
        				showMoreOpeningsButton.setText((companyDetail.getData().getCompJobsTotal() - visibleLimit) + " " + getResources().getString(R.string.more_job_openings));
        				Navigator.measureListViewHeightWithCount(openingsList, visibleLimit, scrollView, screenWidth);
        			}
        			if(companyDetail.getData().getCompJobs().isEmpty())
        			{
        				currentOpeningHeading.setText(getString(R.string.no_current_opening));
        				openingsList.setVisibility(View.GONE);
        				currentOpeningSeparator2.setVisibility(View.GONE);
        			}
        			else
        			{
        				currentOpeningHeading.setText(getString(R.string.current_opening));
        				currentOpeningSeparator2.setVisibility(View.VISIBLE);
        				openingsList.setVisibility(View.VISIBLE);
        			}
        		}
        	}
		);
    }

    private void showCompany(CompanyInfo company)
    {
        // Stored before anything else, because populateOpenings later reads this company's logo.
        this.company = company;
        getActivity().runOnUiThread
        (	
             new Runnable()
             {
                  public void run()
                  {
                	 // Name and headline are replaced only when non-empty, so the layout's text
                	 // stays otherwise.
                	 if(!CompanyDetailFragment.this.company.getCompanyName().equals(""))
                     {
                    	 nameTV.setText(CompanyDetailFragment.this.company.getCompanyName());
                     }
                     if(!CompanyDetailFragment.this.company.getDescription().equals(""))
                     {
                    	 headlineTV.setText(CompanyDetailFragment.this.company.getDescription());
                     }
                     // "Y" means a CV has already been dropped, so the button is disabled and
                     // cannot send the request again.
                     if(CompanyDetailFragment.this.company.getIsAppliedDefault().equals("Y"))
                     {
                    	 dropButton.setEnabled(false);
                     }
                     loadCompanyImage();
                  }
              }
         );
         // The badge and button labels are set directly after the UI update has been posted, not
         // inside it.
         if(company.isSupportApprove())
         {
        	 verificationStatusButton.setImageResource(R.drawable.verified);
         }
         else
         {
        	 verificationStatusButton.setImageResource(R.drawable.unverified);
         }
         // The follow label reflects the "Y"/other flag; the follow click handler reads the same
         // flag to pick follow or unfollow.
         if(company.getIsFollowed().equals("Y"))
         {
        	 followButton.setText(getString(R.string.following));
         }
         else
         {
        	 followButton.setText(getString(R.string.follow));
         }
         if(company.getIsAppliedDefault().equals("Y"))
         {
        	 dropButton.setText(getString(R.string.cv_dropped));
         }
         else
         {
        	 dropButton.setText(getString(R.string.drop_cv));
         }
    }
    
    private void loadCompanyImage()
    {
    	Navigator.loadImage(company.getCompanyLogo(), profilePic, displayOptions);
    }

    private void loadCompanyData()
    {
        // showCompany has to run first, because populateOpenings reads the company field it sets.
        showCompany(companyDetail.getData().getCompanyInfo());
        showSummary();
        populateOpenings();
        populateEvents();
    }
    
    private void showSummary()
    {
		// The summary shows the same description text used for the headline.
		summaryTV.setText(companyDetail.getData().getCompanyInfo().getDescription());
    }
    
    private void applyForJob(String id, String jobFairId)
    {
    	// With no network, only a message is shown and no request is made.
    	if(Navigator.isNetworkAvailable(getActivity()))
        {
    		// The app credentials and language go both into the request parameters and into the
    		// JSON body.
    		ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
        	JSONObject bodyJSON = new JSONObject();
        	headers.add(new BasicNameValuePair("appKey", Navigator.appKey));
        	headers.add(new BasicNameValuePair("appId", Navigator.appId));
        	headers.add(new BasicNameValuePair("lang", Navigator.getLanguageCode()));
        	
        	// The wait dialog is handed to the request, so ApiRequestTask decides when it closes.
        	Dialog dialog = Navigator.showWaitDialog(getActivity(), "");
        	try 
            {
	        	bodyJSON.put("appKey",Navigator.appKey);
	        	bodyJSON.put("appId", Navigator.appId);
	        	bodyJSON.put("lang", Navigator.getLanguageCode());
	        	bodyJSON.put("user_id", UserPreferences.getInstance(getActivity()).getUserId());
	        	bodyJSON.put("company_id", id);
	        	bodyJSON.put("jobFairID", jobFairId);
            } 
        	catch (JSONException e) 
	        {
	            // A JSON failure is only logged, and the request is still sent with whatever
	            // fields were added before it.
	            e.printStackTrace();
	        }
        	
        	String url = getResources().getString(R.string.rest_jobFairApplyJob);
        	
        	try 
        	{
                Navigator.HttpRequestData httpData = new Navigator.HttpRequestData();
                httpData.method = "POST";
                httpData.url = url;
                httpData.params = headers;
                httpData.body = bodyJSON;

                // Records the URL in Navigator's shared field before sending.
                Navigator.currentRequestUrl = url;
                ApiRequestTask request = new ApiRequestTask();
                request.setDialog(dialog);
	            request.setListener(this);
	            // Using the URL as the request name lets onSuccess match this reply with
	            // rest_jobFairApplyJob.
	            request.requestName = url;
	            Navigator.executeRequestTask(request, httpData);
	        } 
	        catch (Exception e) 
	        {
	        	// Any failure while building or starting the request appears as "server
	        	// unreachable".
	        	showMessage(getResources().getString(R.string.server_unreachable));
	        }
        }
        else
        {
        	showMessage(getResources().getString(R.string.network_not_available));
        }	
    }

    private void followCompany(boolean follow) 
    {
        if (Navigator.isNetworkAvailable(getActivity())) 
        {
        	Dialog dialog = Navigator.showWaitDialog(getActivity(), "");
            ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
        	JSONObject bodyJSON = new JSONObject();
        	try 
        	{
                // Unlike applyForJob, here the user id goes into the parameters and only
                // company_id into the body.
                headers.add(new BasicNameValuePair("user_id", UserPreferences.getInstance(getActivity()).getUserId()));
                headers.add(new BasicNameValuePair("appKey", Navigator.appKey));
                headers.add(new BasicNameValuePair("appId", Navigator.appId));
                headers.add(new BasicNameValuePair("lang", Navigator.getLanguageCode()));
            	// Uses the company id from the fragment arguments, not the one in the loaded
            	// company.
            	bodyJSON.put("company_id", companyId);
            } 
        	catch (JSONException e) 
	        {
	            e.printStackTrace();
	        }
        	String url = "";
        	// There are four possible endpoints: follow or unfollow, each in a job-fair and a
        	// plain form. onSuccess checks the same four strings to update the button.
        	if((jobFairId != null) && !jobFairId.equals(""))
        	{
	        	if (follow) 
	        	{
	                url = getResources().getString(R.string.rest_follow_company_job_fair);
	            } 
	        	else 
	        	{
	                url = getResources().getString(R.string.rest_un_follow_company_job_fair);
	            }
        	}
        	else
        	{
        		if (follow) 
	        	{
	                url = getResources().getString(R.string.rest_follow_company);
	            } 
	        	else 
	        	{
	                url = getResources().getString(R.string.rest_un_follow_company);
	            }	
        	}
            
            Navigator.HttpRequestData httpData = new Navigator.HttpRequestData();
            httpData.method = "POST";
            httpData.url = url;
            httpData.params = headers;
            httpData.body = bodyJSON;
        
            Navigator.currentRequestUrl = url;
            ApiRequestTask request = new ApiRequestTask();
            request.setDialog(dialog);
            request.setListener(this);
            request.requestName = url;
            Navigator.executeRequestTask(request, httpData);
        } 
        else 
        {
            showMessage(getString(R.string.network_not_available));
        }
    }

    /**
     * Callers check the network first; fetchCompanyIfOnline is the path used by onCreateView.
     */
    private void fetchCompanyDetail() 
    {
        Dialog loading = Navigator.showWaitDialog(getActivity(), "");
        ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
        JSONObject body = new JSONObject();

        try 
        {
        	String url = "";
        	Navigator.HttpRequestData httpData = new Navigator.HttpRequestData();

        	
        	headers.add(new BasicNameValuePair("appKey", Navigator.appKey));
        	headers.add(new BasicNameValuePair("appId", Navigator.appId));
            headers.add(new BasicNameValuePair("company_id", companyId));
            headers.add(new BasicNameValuePair("user_id", UserPreferences.getInstance(getActivity()).getUserId()));
            // Inside a job fair, the fair id is added and the job-fair detail endpoint is used
            // instead of the plain one.
            if(jobFairId != null && !jobFairId.equals(""))
        	{
            	headers.add(new BasicNameValuePair("jobFairID", jobFairId));
            	// This URL comes from the localized context's resources, while onSuccess compares
            	// the endpoint with this fragment's own resources.
            	url = Navigator.getLocalizedContext(getActivity()).getResources().getString(R.string.rest_job_fair_company_detail);
        	}
        	else
        	{
        		url = Navigator.getLocalizedContext(getActivity()).getResources().getString(R.string.rest_company_detail);
        	}
            
            httpData.method = "GET";
            httpData.url = url;
            httpData.params = headers;
            httpData.body = body;

            Navigator.currentRequestUrl = url;
            
            ApiRequestTask request = new ApiRequestTask();
            request.setDialog(loading);
            request.setDialogListener
            (
            	new CancelDismissListener() 
            	{
    	        @Override
    	        public void onDialogClosed(DialogInterface arg0, int which)
    	        	{
    	            // Button 2 of the error dialog leaves this screen
    	            if(which == 2)
    	            {
    	            	// The activity may already be gone when the dialog closes, so it is
    	            	// checked before going back.
    	            	if(getActivity() != null)
    	            	{
    	            		getActivity().onBackPressed();
    	            	}
    	            }
    	        	}
            	}
            );
            request.setListener(this);
            request.requestName = url;
            Navigator.executeRequestTask(request, httpData);
        } 
        catch (Exception e) 
        {
        	// Failures while building or starting the request show "server unreachable" and leave
        	// the screen in place.
        	showMessage(getString(R.string.server_unreachable));
        }
    }

    private void fetchCompanyIfOnline()
    {
        if (Navigator.isNetworkAvailable(getActivity())) 
        {
            fetchCompanyDetail();
        } 
        else 
        {
            showMessage(getString(R.string.network_not_available));
        }
    }

   @Override
    public void onDestroy() 
    {
		super.onDestroy();
		// Checked by onSuccess and onError2 so that late replies do not update the UI.
		destroyed = true;
	}

	@Override
    public void onSuccess(String payload, String endPoint, String errorMessage)
    {
		if(!destroyed)
		{
	        Gson gson = new Gson();
	        // Results are routed by comparing the endpoint, ignoring case, with each known
	        // resource URL.
	        if (endPoint.equalsIgnoreCase(getResources().getString(R.string.rest_company_detail)) || endPoint.equalsIgnoreCase(getResources().getString(R.string.rest_job_fair_company_detail)))
	        {
	            companyDetail = gson.fromJson(payload, EventsResponse.class);
	            if (payload != null) 
	            {	
	                // Code "11" is treated as success by every branch in this method.
	                if (companyDetail.getCode().equals("11")) 
	                {
	                    // The content stays hidden until the data has loaded successfully.
	                    scrollView.setVisibility(View.VISIBLE);
	                    loadCompanyData();
	                    if(autoDropCv)
	                    {
	                    	// The flag is cleared both in the field and in the saved arguments, so
	                    	// a recreated fragment does not drop the CV again.
	                    	autoDropCv = false;
	                    	getArguments().putBoolean("autoDropCV", false);
	                    	// Simulating a tap runs the same login and profile checks that a real
	                    	// tap would.
	                    	dropButton.performClick();
	                    }
	                } 
	                else
	                {
	                    // A failed detail load shows the server's message and leaves the screen.
	                    showMessage(companyDetail.getMsg());
	                    getActivity().onBackPressed();
	                }
	            }
	        } 
	        else if (endPoint.equalsIgnoreCase(getResources().getString(R.string.rest_follow_company)) || endPoint.equalsIgnoreCase(getResources().getString(R.string.rest_follow_company_job_fair)))
	        {
	            if (payload != null) 
	            {
	                ResponseWrapper wrapper = gson.fromJson(payload, ResponseWrapper.class);
	                if (wrapper.getResponse().getCode().equals("11")) 
	                {
	                	followButton.setText(getString(R.string.following));
	                    // Updating the flag makes the next tap send an unfollow.
	                    company.setIsFollowed("Y");
	                } 
	                else 
	                {
	                    showMessage(wrapper.getResponse().getMsg());
	                }
	            }
	        } 
	        else if (endPoint.equalsIgnoreCase(getResources().getString(R.string.rest_un_follow_company)) || endPoint.equalsIgnoreCase(getResources().getString(R.string.rest_un_follow_company_job_fair)))
	        {
	            if (payload != null) 
	            {
	                ResponseWrapper wrapper = gson.fromJson(payload, ResponseWrapper.class);
	                if (wrapper.getResponse().getCode().equals("11")) 
	                {
	                	followButton.setText(getString(R.string.follow));
	                    company.setIsFollowed("N");
	                } 
	                else 
	                {
	                    showMessage(wrapper.getResponse().getMsg());
	                }
	            }
	        }
	        else if (endPoint.equalsIgnoreCase(getResources().getString(R.string.rest_jobFairApplyJob)))
	        {
	        	if (payload != null) 
	            {
	        		StatusResponse response = gson.fromJson(payload, StatusResponse.class);
	        		
	                if (response.getCode().equals("11")) 
	                {
	                	// Only the label changes on success; the button stays enabled until
	                	// showCompany runs again.
	                	dropButton.setText(getString(R.string.cv_dropped));
	                } 
	                else 
	                {
	                    showMessage(response.getMessage());
	                }
	            }
	        }
		}
    }

    private void showMessage(String message)
    {
    	// Hides the keyboard first so it does not cover the snackbar.
    	Navigator.hideKeyboard(getActivity());
        snackBar.applyStyle(R.style.SnackBarMultiLineWithoutAction);
        snackBar.text(message);
        snackBar.show();
    }

    @Override
    public void onError2(String url, String endPoint, String payload, String message, int statusCode)
    {
    	if(!destroyed)
		{
		    showMessage(message);
		    // Any error while an automatic drop is pending, or any error on the detail fetch,
		    // closes the screen; other failures only show the message.
		    if(autoDropCv || endPoint.equalsIgnoreCase(getResources().getString(R.string.rest_company_detail)) || endPoint.equalsIgnoreCase(getResources().getString(R.string.rest_job_fair_company_detail)))
	        {
	        	getActivity().onBackPressed();
	        }
		}
    }
    
    private void showLoginPrompt(String message)
    {
    	if(getActivity() != null)
    	{
    		Navigator.hideKeyboard(getActivity());
    		snackBar.applyStyle(R.style.SnackBarMultiLineWithActionSignIn);
    		snackBar.actionClickListener
    		(
   			new SnackBar.OnActionClickListener()
    		{
   				@Override
   				public void onActionClick(SnackBar arg0, int arg1) 
   				{
   					Intent intent = new Intent(getActivity(), LoginActivityMain.class);
   	            	// Tells the login screen whether the user came from a job fair.
   	            	if(!jobFairId.equals(""))
   	            	{
   	            		intent.putExtra("show_events", true);
   	           	}
   	           	else
   	           	{
   	           		intent.putExtra("show_events", false);
   	           	}
   	           	// The new task flags clear the current back stack, so login starts a fresh task.
   	           	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
   	           	startActivity(intent);
   				}
    		}
    		);
    		snackBar.text(message);
    		snackBar.show();
    	}
    }
    
    private void setClickListeners()
    {
    	followButton.setOnClickListener
        (
        	new View.OnClickListener()
        	{

				@Override
				public void onClick(View arg0) 
				{
	    	        // An empty stored user id means nobody is logged in, so a login prompt is
	    	        // shown instead of a request.
	    	        if(UserPreferences.getInstance(getActivity()).getUserId().equals(""))
					{
						showLoginPrompt(getString(R.string.login_first_follow_company));
					}
					else
					{
						// A missing or non-"Y" follow flag counts as not followed, so the tap
						// sends a follow.
						if(company != null && company.getIsFollowed() != null && company.getIsFollowed().equals("Y"))
						{
							followCompany(false);
						}
						else
						{
							followCompany(true);	
						}
					}
				}
        	}
        );

    	dropButton.setOnClickListener
        (
        	new View.OnClickListener()
        	{
				@Override
				public void onClick(View arg0) 
				{
					if(UserPreferences.getInstance(getActivity()).getUserId().equals(""))
					{
						showLoginPrompt(getString(R.string.login_first_drop_cv));
					}
					else
					{
						// A logged-in user with an incomplete profile is sent to the profile
						// dialog instead of applying.
						if(!Navigator.isProfileComplete())
	                	{
	                		showCompleteProfileDialog();
	                	}
	                	else
	                	{	
	                		// Applies with the loaded company's id and the fair id, even when the
	                		// fair id is empty.
	                		applyForJob(company.getCompanyId(), jobFairId);	
	                	}
					}
				}
        	}
        );

    	seeMoreSummary.setOnClickListener
        (
        	new View.OnClickListener()
        	{
				@Override
				public void onClick(View arg0) 
				{
					// The current link text decides the state: the see-more label expands to
					// unlimited lines, and anything else collapses back to five.
					if(seeMoreSummary.getText().toString().equals(getString(R.string.seemore_cap)))
					{
						summaryTV.setMaxLines(Integer.MAX_VALUE);
						seeMoreSummary.setText(getString(R.string.view_less));
					}
					else
					{
						summaryTV.setMaxLines(5);
						seeMoreSummary.setText(getString(R.string.seemore_cap));
					}
				}
        	}
        );
    }

    private void showCompleteProfileDialog()
    {
    	// The dialog offers only a positive action, which opens the profile screen in a fresh
    	// task.
    	SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) 
  		{
      		@Override
      		public void onPositiveActionClicked(DialogFragment dialog)
      		{
      			super.onPositiveActionClicked(dialog);
      			
          		dialog.dismiss();
         			
          		Intent intent = new Intent(getActivity(), ProfileActivity.class);
          		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
          		intent.putExtra("show_profile", true);
          		startActivity(intent);
          		
      		}
  		};
  		
     	builder.message(getString(R.string.complete_your_profile_message_drop_cv)).title(getString(R.string.complete_your_profile_title)).positiveAction(getString(R.string.complete_profile));
 		DialogFragment dialog = DialogFragment.newInstance(builder);
 		// Not cancelable, so the dialog can only be left through its action.
 		dialog.setCancelable(false);
 		dialog.show(getActivity().getSupportFragmentManager(), null);
    }
    
    @Override
    public void onFinish()
    {
        // May be called while the fragment is detached, so the activity is checked before the
        // title is set.
        if(getActivity() != null)
        {
            getActivity().setTitle(getString(R.string.companies_profile));
        }
    }
}
