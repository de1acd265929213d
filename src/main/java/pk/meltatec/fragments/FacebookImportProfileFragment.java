/*
 * Previews work experience and education taken from Facebook profile JSON and asks the user
 * whether to import them. newInstance places the two JSON array strings in the arguments, and
 * onCreate parses them into Experience and Education lists. Each section is then shown in a
 * ListView inside a ScrollView, and its height is set through
 * Navigator.measureListViewHeightWithCount. When a section has more than maxVisibleItems entries,
 * a show-more button toggles between a collapsed and a full list. The decision goes to the host
 * activity, which must implement OnUseFacebookProfileDecision, as code 1 for use or 2 for don't
 * use. The fragment then goes back.
 */
package pk.meltatec.fragments;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ScrollView;

import com.mihnati.seeker.R;
import com.rey.material.widget.SnackBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pk.meltatec.adapters2.EducationAdapter;
import pk.meltatec.adapters2.ExperienceAdapter;
import pk.meltatec.callbacks.Checkable;
import pk.meltatec.callbacks.Finishable;
import pk.meltatec.callbacks.MessageDisplay;
import pk.meltatec.models.skills.Education;
import pk.meltatec.models.skills.Experience;
import pk.meltatec.seeker.HostActivity;
import pk.meltatec.seeker.Navigator;

public class FacebookImportProfileFragment extends Fragment implements Checkable,Finishable {
    private Button useProfileButton,dontUseProfileButton;
    private ListView experienceListView, educationListView;
    ExperienceAdapter experienceAdapter;
    EducationAdapter educationAdapter;
    private List<Experience> experiences = new ArrayList<>();
    private List<Education> educations = new ArrayList<>();
    private SnackBar snackBar;
    /**
     * Display width minus 20dp, in pixels, used to measure list rows for their wrapped height.
     */
    private int screenWidth;
    private View experienceSeparator,educationSeparator,experienceHeaderLayout,educationHeaderLayout;
    Button showMoreExperienceButton,showMoreEducationButton;
    /**
     * Number of rows each section shows while collapsed; the show-more label counts the entries
     * beyond it.
     */
    final int maxVisibleItems=2;
    private boolean destroyed;
    ScrollView scrollView;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Interface to notify the Activity about the Users use FB Profile decision
     */
    public interface OnUseFacebookProfileDecision{
        public void onProfileDecision(int n);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Failing here at attach time is what lets the button handlers and isChecked cast the
        // activity to this interface without checking.
        if(activity instanceof OnUseFacebookProfileDecision){

        }else {
            throw new RuntimeException("Please provide instance callback for OnUseFacebookProfileDecision");
        }
    }

    public FacebookImportProfileFragment() {

    }

    public static Fragment newInstance(String experience,String education) {
        Bundle args = new Bundle();
        Fragment fragment = new FacebookImportProfileFragment();
        args.putString("experience", experience);
        args.putString("education", education);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Sets the title early; getActivity is non-null here because onCreate follows attachment.
        onFinish();
        try {
            // Both lists start empty before parsing. A missing argument or malformed JSON is
            // caught and leaves that section empty, so it is hidden later.
            experiences.clear();
            parseExperience(new JSONArray(getArguments().getString("experience")));
        }catch (Exception e){}
        try{
            educations.clear();
            parseEducation(new JSONArray(getArguments().getString("education")));
        }catch (Exception e){}
    }
    /**
     * Function parse experience from content got from FB
     * @param array JSONArray Experience
     */
    private void parseExperience(JSONArray array) {
        // Each element is parsed on its own; a JSONException only drops that entry, and the rest
        // of the array is still read.
        for(int i = 0;i < array.length();i ++){
            try{
                Experience experience = new Experience();
                JSONObject obj = array.getJSONObject(i);
                if(obj.has("position")){
                    JSONObject object = obj.getJSONObject("position");
                    if(object.has("name")){
                        experience.setJobTitle(object.getString("name"));
                    }
                }
                if(obj.has("employer")){
                    JSONObject object = obj.getJSONObject("employer");
                    if(object.has("name")){
                        experience.setJobCompany(object.getString("name"));
                    }
                }
                if(obj.has("location")){
                    JSONObject object = obj.getJSONObject("location");
                    if(object.has("name")){
                        experience.setEmpCity(object.getString("name"));
                    }
                }
                // "0000-00" is treated as no date: a blank start becomes "", and a blank end
                // becomes "present".
                if(obj.has("start_date")){
                    experience.setJobStart(obj.getString("start_date"));
                    if(experience.getJobStart().equals("0000-00"))experience.setJobStart("");
                }
                // A missing end_date also means the job is ongoing. For example,
                // {"position":{"name":"Dev"},"start_date":"2015-03"} becomes title Dev, start
                // 2015-03, end present.
                if(obj.has("end_date")){
                    experience.setJobEnd(obj.getString("end_date"));
                    if(experience.getJobEnd().equals("0000-00"))experience.setJobEnd("present");
                }else {
                    experience.setJobEnd("present");
                }
                // Imported entries are marked complete with "y", whatever fields were actually
                // found.
                experience.setComplete("y");
                experiences.add(experience);
            } catch (JSONException e) {
            }
        }
    }
    /**
     * Function parse Education from content got from FB
     * @param array JSONArray Education
     */
    private void parseEducation(JSONArray array) {
        for(int i = 0;i < array.length();i ++){
            try{
                Education ed = new Education();
                JSONObject obj = array.getJSONObject(i);
                if(obj.has("school")){
                    JSONObject object = obj.getJSONObject("school");
                    if(object.has("name")){
                        ed.setEduUniversityName(object.getString("name"));
                    }
                }
                // Only the first concentration entry becomes the education title; any others are
                // ignored.
                if(obj.has("concentration")){
                    JSONArray array1 = obj.getJSONArray("concentration");
                    if(array1.length() > 0){
                        JSONObject object = array1.getJSONObject(0);
                        if(object.has("name")){
                            ed.setEduTitle(object.getString("name"));
                        }
                    }
                }
                ed.setComplete("y");
                educations.add(ed);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.facebook_import_profile_fragment, container, false);
        Navigator.sendScreenView(getActivity(), "FacebookImportProfileFragment");
        // px is the number of pixels in 1dp, so 20*px is a 20dp margin. For example, at density
        // 2.0 on a 720px display, screenWidth is 720 - 40 = 680.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0F, getResources().getDisplayMetrics());
        screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth() - (int) (20*px);
        bindViews(view);
        setupButtons();
        // Fills both sections right away, before layout. The layout listeners added in bindViews
        // rebuild and remeasure them once the buttons have been laid out.
        refreshSections();
        ((HostActivity)getActivity()).updateToolbar();
        applyLayoutDirection();
        return view;
    }

    private void applyLayoutDirection() {
        if(Navigator.isCurrentLocaleRtl()){
        }
    }

    /**
     * Function is used to Binds views
     * @param view Reference
     */
    private void bindViews(View view) {
        // The host's snackbar is used when the activity provides one; otherwise the fragment uses
        // the one in its own layout.
        if(getActivity() instanceof MessageDisplay){
            snackBar = ((MessageDisplay)getActivity()).getSnackBar();
        }else {
            snackBar = (SnackBar) view.findViewById(R.id.main_sn);
        }
        useProfileButton = (Button) view.findViewById(R.id.btnUseProfile);
        dontUseProfileButton = (Button) view.findViewById(R.id.btnDontUseProfile);
        scrollView = (ScrollView)view.findViewById(R.id.scrollView);
        showMoreExperienceButton = (Button)view.findViewById(R.id.showMoreExperience);
        showMoreEducationButton = (Button)view.findViewById(R.id.showMoreEducation);
        experienceSeparator = view.findViewById(R.id.experienceSeprator2);
        educationSeparator = view.findViewById(R.id.educationSeprator2);
        experienceHeaderLayout = view.findViewById(R.id.experienceHeaderLayout);
        educationHeaderLayout = view.findViewById(R.id.educationHeaderLayout);
        experienceListView = (ListView) view.findViewById(R.id.experienceListView);
        educationListView = (ListView) view.findViewById(R.id.educationListView);

        showMoreExperienceButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public boolean laidOut;
            @Override
            public void onGlobalLayout() {
                // The flag ensures the section is rebuilt only once, even if another layout pass
                // fires before the listener removal takes effect.
                if(!laidOut){
                    laidOut=true;
                    // API 16 added removeOnGlobalLayoutListener; older versions only have the
                    // deprecated removeGlobalOnLayoutListener.
                    if (Build.VERSION.SDK_INT>=16){
                        showMoreExperienceButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else{
                        showMoreExperienceButton.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    showExperience();
                }
            }
        });
        showMoreExperienceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds the button state: "less" means the list is collapsed, so a click
                // expands it; any other tag collapses it. Count 0 is used where the whole list is
                // shown, and maxVisibleItems limits the measured height to two rows.
                if(showMoreExperienceButton.getTag().toString().equalsIgnoreCase("less")){
                    showMoreExperienceButton.setTag("more");
                    showMoreExperienceButton.setText(getResources().getString(R.string.view_less));
                    if (experienceListView != null) {
                        Navigator.measureListViewHeightWithCount(experienceListView, 0, scrollView, screenWidth);
                    }
                }else{
                    // For example, with 5 experiences the collapsed label reads "3" followed by
                    // the more-positions text.
                    showMoreExperienceButton.setText((experiences.size()-maxVisibleItems)+" "+getResources().getString(R.string.more_positions));
                    showMoreExperienceButton.setTag("less");
                    if (experienceListView != null) {
                        Navigator.measureListViewHeightWithCount(experienceListView, maxVisibleItems, scrollView, screenWidth);
                    }
                }
            }
        });
        showMoreEducationButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public boolean laidOut;
            @Override
            public void onGlobalLayout() {
                if(!laidOut){
                    laidOut=true;
                    if (Build.VERSION.SDK_INT>=16){
                        showMoreEducationButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else{
                        showMoreEducationButton.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    showEducation();
                }
            }
        });
        showMoreEducationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle as the experience button, using the education list and the
                // more-degree label.
                if(showMoreEducationButton.getTag().toString().equalsIgnoreCase("less")){
                    showMoreEducationButton.setTag("more");
                    showMoreEducationButton.setText(getResources().getString(R.string.view_less));
                    if (educationListView != null) {
                        Navigator.measureListViewHeightWithCount(educationListView, 0, scrollView, screenWidth);
                    }
                }else{
                    showMoreEducationButton.setText((educations.size()-maxVisibleItems)+" "+getResources().getString(R.string.more_degree));
                    showMoreEducationButton.setTag("less");
                    if (educationListView != null) {
                        Navigator.measureListViewHeightWithCount(educationListView, maxVisibleItems, scrollView, screenWidth);
                    }
                }
            }
        });
    }

    /**
     * Function shows the Experience in Facebook Profile
     * IF becomes visible when found Experience Array in Bundle got from Activity
     */
    private void showExperience(){
        // The adapter is rebuilt on each call, so calls from refreshSections and from the layout
        // listener both bind the current list.
        experienceAdapter = new ExperienceAdapter(getActivity(), experiences, true);
        // runOnUiThread runs the block at once when already on the UI thread, and posts it
        // otherwise.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                experienceListView.setAdapter(experienceAdapter);
                // There are three cases: no entries hides the whole section; up to maxVisibleItems
                // shows every row without a show-more button; more than that shows two rows plus a
                // button counting the rest.
                if (experiences.isEmpty()) {
                    experienceHeaderLayout.setVisibility(View.GONE);
                }else if(experiences.size()<= maxVisibleItems){
                    experienceHeaderLayout.setVisibility(View.VISIBLE);
                    showMoreExperienceButton.setVisibility(View.GONE);
                    experienceSeparator.setVisibility(View.GONE);
                    Navigator.measureListViewHeightWithCount(experienceListView, 0, scrollView, screenWidth);
                } else{
                    experienceHeaderLayout.setVisibility(View.VISIBLE);
                    showMoreExperienceButton.setVisibility(View.VISIBLE);
                    experienceSeparator.setVisibility(View.VISIBLE);
                    showMoreExperienceButton.setText((experiences.size() - maxVisibleItems) + " " + getResources().getString(R.string.more_positions));
                    Navigator.measureListViewHeightWithCount(experienceListView, maxVisibleItems, scrollView, screenWidth);
                }
            }
        });
    }

    /**
     * Mirrors showExperience for the education list and the more-degree label.
     */
    private void showEducation(){
        educationAdapter = new EducationAdapter(getActivity(), educations, true);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An empty list hides the section; up to two entries show in full; more show two
                // rows and a count of the rest.
                educationListView.setAdapter(educationAdapter);
                if (educations.isEmpty()) {
                    educationHeaderLayout.setVisibility(View.GONE);
                }else if(educations.size()<= maxVisibleItems){
                    educationHeaderLayout.setVisibility(View.VISIBLE);
                    showMoreEducationButton.setVisibility(View.GONE);
                    educationSeparator.setVisibility(View.GONE);
                    Navigator.measureListViewHeightWithCount(educationListView, 0, scrollView, screenWidth);
                } else{
                    educationHeaderLayout.setVisibility(View.VISIBLE);
                    showMoreEducationButton.setVisibility(View.VISIBLE);
                    educationSeparator.setVisibility(View.VISIBLE);
                    showMoreEducationButton.setText((educations.size() - maxVisibleItems) + " " + getResources().getString(R.string.more_degree));
                    Navigator.measureListViewHeightWithCount(educationListView, maxVisibleItems, scrollView, screenWidth);
                }
            }
        });
    }

    /**
     * Function refresh UI sections
     */
    private void refreshSections() {
       showExperience();
       showEducation();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    private void setupButtons() {
        // Code 1 tells the host to import the profile and code 2 to skip it; either choice then
        // pops this screen through the back action.
        useProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OnUseFacebookProfileDecision)getActivity()).onProfileDecision(1);
                getActivity().onBackPressed();
            }
        });
        dontUseProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OnUseFacebookProfileDecision)getActivity()).onProfileDecision(2);
                getActivity().onBackPressed();
            }
        });
    }


    @Override
    public boolean isChecked() {
        ((OnUseFacebookProfileDecision)getActivity()).onProfileDecision(2);
        return true;
    }

    @Override
    public void onFinish() {
        // Restores the screen title whenever this fragment becomes current again, provided it is
        // still attached.
        if(getActivity()!=null)getActivity().setTitle(getString(R.string.facebook_profile));
    }
}
