/*
 * Lets the user pick facet values from an expandable list of facet groups and turns the picks into
 * a filter string for a job search. The host activity, cast to MainLandingActivity on attach, both
 * supplies the group list and gets it back, and the "isFrom" argument decides which of its two
 * lists is used, how groups are expanded and where the result goes. From the landing screen,
 * search and clear replace the current screen with a new SearchJobsListFragment. From the search
 * filter screen they update the job list fragment one step down the back stack and then pop back
 * to it. Views must be bound before listeners are set and before the list is shown, and
 * onCreateView keeps that order.
 */
package pk.meltatec.facets;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mihnati.seeker.R;
import com.rey.material.widget.SnackBar;

import java.util.ArrayList;
import java.util.List;

import pk.meltatec.fragments.SearchJobsListFragment;
import pk.meltatec.callbacks.ControllerHolder;
import pk.meltatec.callbacks.Finishable;
import pk.meltatec.callbacks.ModelProvider;
import pk.meltatec.models.JobSearchParams;
import pk.meltatec.models.facet.FacetGroup;
import pk.meltatec.seeker.HostActivity;
import pk.meltatec.seeker.MainLandingActivity;
import pk.meltatec.seeker.MainMenuActivity;
import pk.meltatec.seeker.Navigator;
import pk.meltatec.seeker.UserPreferences;

public class FacetsFilterFragment extends Fragment implements View.OnClickListener, Finishable {


    Button searchButton;
    Button clearButton;

    List<FacetGroup> savedFacetGroups = new ArrayList<>();
    /**
     * Holds the stored user id, or null when that id is an empty string.
     */
    private String sessionToken;
    boolean initialized = false;
    private LinearLayout bottomButtons;
    /**
     * Copied from the "isFrom" argument; only "MainLandingActivity" and
     * "FacetsSearchFilterFragment" (case ignored) load a list and give the buttons a destination.
     */
    private String sourceScreen;


    private MainLandingActivity landingActivity;
    private JobSearchParams filterParams;
    /**
     * Copied from the "action" argument; a search writes it into filterParams, while a clear
     * passes it on in the new fragment's arguments.
     */
    private String action;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is read here without a null check, so the fragment must be created with
        // arguments, and those must include "isFrom" because sourceScreen is dereferenced later;
        // groupKey stays null unless "groupKey" is passed, yet expandMatchingGroup calls
        // groupKey.length().
        if (getArguments().getString("groupKey") != null) {
            groupKey = getArguments().getString("groupKey");
        }
        if (getArguments().getString("isFrom") != null) {
            sourceScreen = getArguments().getString("isFrom");
        }

        // Needed so onCreateOptionsMenu runs and can clear the menu.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.facets_filter_layout, container, false);
        // A view made again after the back stack gets an adapter of its own.
        adapter = null;
        Navigator.sendScreenView(getActivity(), "FacetsListFragment");

        if (getArguments() != null) {
            action = getArguments().getString("action");
        }

        // User id is fetched on each view creation; it is an empty string when no user is stored.
        sessionToken = UserPreferences.getInstance(getActivity()).getUserId();
        sessionToken = sessionToken.equals("") ? null : sessionToken;
        // Binding must come first, because the listeners and setFacetGroups touch the bound views.
        bindViews(rootView);
        setupListeners();
        getActivity().setTitle(getResources().getString(R.string.search_filter));

        // The landing screen shows the full facet list with only the requested group opened, while
        // the search filter screen shows the filtered list with every group opened.
        if (sourceScreen.equalsIgnoreCase("MainLandingActivity")) {
            // With no landing activity there is no list to show, so the screen is left at once.
            if (landingActivity != null) {
                setFacetGroups(landingActivity.getFacetItems());
                expandMatchingGroup();
            } else getActivity().onBackPressed();

        } else if (sourceScreen.equalsIgnoreCase("FacetsSearchFilterFragment")) {

            if (landingActivity != null) {
                setFacetGroups(landingActivity.getFilteredFacetItems());
                expandAllGroups();
            } else getActivity().onBackPressed();

        }

        // filterParams stays null unless the host is a ModelProvider, and the search handler
        // writes to it whenever action is non-empty.
        if (getActivity() instanceof ModelProvider) {
            filterParams = ((ModelProvider) getActivity()).getModel();
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a MainLandingActivity, or this cast throws ClassCastException.
        landingActivity = (MainLandingActivity) getActivity();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Clearing drops every item the activity or other fragments added, so this screen shows no
        // menu items.
        menu.clear();
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home pops the back stack only when it has entries; otherwise the click falls
                // through to the superclass.
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getActivity().onBackPressed();
                    return true;
                }
                break;

        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Builds a fresh adapter over the given list and attaches it to the expandable list.
     */
    private void setupAdapter(Context context, List<FacetGroup> facetGroupList) {


        adapter = new FacetAdapter(context, facetGroupList);
        facetsList.setAdapter(adapter);

    }

    private void setupListeners() {

        facetsList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPos, long id) {

                // A "matched" group opens MainMenuActivity instead of expanding; returning true
                // consumes the click so the group does not toggle.
                if (facetGroups.get(groupPos).getAction().equalsIgnoreCase("matched")) {

                    Intent intent = new Intent(getActivity(), MainMenuActivity.class);
                    getActivity().startActivity(intent);
                    return true;

                } else if (facetGroups.get(groupPos).getAction().equalsIgnoreCase("featured-jobs")) {

                    // Same shape as buildResultString, with the action in place of a facet id: a
                    // group with key "jobs" gives "jobs::featured-jobs###".
                    String facetsResult = (facetGroups.get(groupPos).getKey() + "::" + facetGroups.get(groupPos).getAction() + "###");

                    Bundle searchJobParams = new Bundle();
                    searchJobParams.putBoolean("isFromFacets", true);
                    searchJobParams.putString("facetsResultString", facetsResult);

                    SearchJobsListFragment searchJobsListFragment = new SearchJobsListFragment();
                    searchJobsListFragment.setArguments(searchJobParams);
                    Navigator.replaceFragment((HostActivity) getActivity(), R.id.fragment_place, searchJobsListFragment, "SearchJobsListFragment");

                    return true;
                } else {
                    // Returning false lets the list view expand or collapse the group as usual.
                    return false;
                }
            }
        });

        facetsList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {

            }
        });
        facetsList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {

            }
        });
        facetsList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {
                // Returning false leaves child clicks to the child views themselves.
                return false;

            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // An empty string means no facet in any group is checked.
                String facetsResultString = buildResultString();
                if (!facetsResultString.equals("")) {

                    if (action != null && !action.equals("")) {
                        // The action key is always the literal "action", paired with the value
                        // from the arguments.
                        filterParams.setActionKey("action");
                        filterParams.setAction(action);
                    }

                    if (sourceScreen.equalsIgnoreCase("MainLandingActivity")) {
                        Bundle searchJobParams = new Bundle();
                        searchJobParams.putBoolean("isFromFacets", true);
                        searchJobParams.putString("facetsResultString", buildResultString());

                        SearchJobsListFragment searchJobsListFragment = new SearchJobsListFragment();
                        searchJobsListFragment.setArguments(searchJobParams);
                        Navigator.replaceFragment((HostActivity) getActivity(), R.id.fragment_place, searchJobsListFragment, "SearchJobsFilterFacetsListFragment");

                    } else if (sourceScreen.equalsIgnoreCase("FacetsSearchFilterFragment")) {

                        // The fragment below this one on the back stack receives the new filter
                        Fragment f = getActivity().getSupportFragmentManager().findFragmentByTag(getActivity().getSupportFragmentManager().getBackStackEntryAt(getActivity().getSupportFragmentManager().getBackStackEntryCount() - 2).getName());
                        // The fragment is found by using the name of the entry just below the top
                        // as a tag, so this needs at least two entries, since fewer make the index
                        // negative and getBackStackEntryAt throws, and entries named after their
                        // fragment tags; if the found fragment is not a SearchJobsListFragment, no
                        // update is sent.
                        if (f instanceof SearchJobsListFragment) {
                            ((SearchJobsListFragment) f).updateFacets(true, false, buildResultString());
                        }

                        // Popping this fragment returns to the job list that was just updated.
                        getActivity().onBackPressed();
                    }

                } else {
                    // Nothing is checked, so the user stays here with a message.
                    showSnackBar(getString(R.string.invalid_search_criteria));
                }
            }
        });


        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // adapter is null when no groups were loaded into this view.
                if (adapter != null) {
                    adapter.clearSelection();
                }
                if (sourceScreen.equalsIgnoreCase("MainLandingActivity")) {
                    Bundle searchJobParams = new Bundle();
                    // Unlike search, clear passes the action in the new fragment's arguments and
                    // leaves filterParams untouched.
                    if (action != null && !action.equals("")) {
                        searchJobParams.putString("action", action);
                    }
                    searchJobParams.putBoolean("isFromFacets", true);
                    searchJobParams.putString("facetsResultString", buildResultString());

                    SearchJobsListFragment searchJobsListFragment = new SearchJobsListFragment();
                    searchJobsListFragment.setArguments(searchJobParams);
                    Navigator.replaceFragment((HostActivity) getActivity(), R.id.fragment_place, searchJobsListFragment, "SearchJobsFilterFacetsListFragment");

                } else if (sourceScreen.equalsIgnoreCase("FacetsSearchFilterFragment")) {

                    // Same lookup as in search; the only difference in the update call is the
                    // second flag, true here and false there.
                    Fragment f = getActivity().getSupportFragmentManager().findFragmentByTag(getActivity().getSupportFragmentManager().getBackStackEntryAt(getActivity().getSupportFragmentManager().getBackStackEntryCount() - 2).getName());
                    if (f instanceof SearchJobsListFragment) {
                        ((SearchJobsListFragment) f).updateFacets(true, true, buildResultString());
                    }
                    getActivity().onBackPressed();
                }
            }
        });

    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Scratch state for buildResultString that lives between calls; selectedCount is back to 0
     * after every group.
     */
    String currentGroupName = "";
    String selectedValues = "";
    int selectedCount = 0;

    // Builds "key::value1:value2###" for every group that has selected facets
    private String buildResultString() {

        StringBuilder stringBuilder = new StringBuilder();

        for (int i = 0; i < facetGroups.size(); i++) {

            // The key and a colon form the prefix, and each checked facet then adds a second colon
            // before its id.
            currentGroupName = facetGroups.get(i).getKey() + ":";
            for (int j = 0; j < facetGroups.get(i).getFacets().size(); j++) {

                if (facetGroups.get(i).getFacets().get(j).isChecked()) {

                    // Only the first checked facet of a group carries the key: for group "city"
                    // with ids 5 and 7 checked, the builder gets "city::5", then ":7", then "###",
                    // giving "city::5:7###".
                    if (selectedCount > 0) currentGroupName = "";
                    stringBuilder.append(currentGroupName + ":" + facetGroups.get(i).getFacets().get(j).getFacetId());

                    selectedCount++;
                }
            }
            // A group with nothing checked adds nothing, so two groups with picks concatenate as
            // "city::5:7###type::2###".
            if (selectedCount > 0) {
                stringBuilder.append("###");
            }

            // Reset per group so that the next group's first checked facet gets its key prefix
            // again.
            selectedCount = 0;
        }
        return stringBuilder.toString();
    }


    private void bindViews(View rootView) {

        snackBar = rootView.findViewById(R.id.main_sn);
        facetsList = rootView.findViewById(R.id.lvExp);
        bottomButtons = rootView.findViewById(R.id.ll_bottom_button);
        searchButton = rootView.findViewById(R.id.btn_search);
        clearButton = rootView.findViewById(R.id.btn_clear);
        parentContainer = rootView.findViewById(R.id.rl_parentContainer);
        // The error layout is the first child of the error_view container, and its text, image and
        // retry views are looked up inside it.
        errorView = ((ViewGroup) rootView.findViewById(R.id.error_view)).getChildAt(0);
        errorText1 = errorView.findViewById(R.id.noDataFound_Text1);
        errorText2 = errorView.findViewById(R.id.noDataFound_Text2);
        retryButton = errorView.findViewById(R.id.retry);
        errorImage = errorView.findViewById(R.id.noDataFound_Image);

    }

    List<FacetGroup> facetGroups = new ArrayList<>();
    ExpandableListView facetsList;
    FacetAdapter adapter;

    private void setFacetGroups(List<FacetGroup> facetGroups) {
        // Keeps the given list reference itself and later hands that same reference back to the
        // activity.
        this.facetGroups = facetGroups;
        if (this.facetGroups.size() < 1) {
            // INVISIBLE hides the buttons but keeps their space in the layout.
            bottomButtons.setVisibility(View.INVISIBLE);
            showViewState(2);
        } else {
            parentContainer.setVisibility(View.VISIBLE);
            facetsList.setVisibility(View.VISIBLE);
            bottomButtons.setVisibility(View.VISIBLE);

            // onCreateView sets adapter to null, so the first call for each new view builds an
            // adapter.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            } else setupAdapter(getActivity(), this.facetGroups);
            // The list is written back to whichever activity list it came from, chosen by the
            // source screen.
            if (landingActivity != null && sourceScreen.equalsIgnoreCase("FacetsSearchFilterFragment")) {
                landingActivity.setFilteredFacetItems(this.facetGroups);
            } else if (landingActivity != null && sourceScreen.equalsIgnoreCase("MainLandingActivity")) {
                landingActivity.setFacetItems(this.facetGroups);
            }


        }

    }

    String groupKey;

    public void expandMatchingGroup() {


        // Skips work when the key is empty or there are no groups; groupKey must not be null.
        if (groupKey.length() > 0 && facetGroups.size() > 0) {

            for (int i = 0; i < facetGroups.size(); i++) {

                String groupName = facetGroups.get(i).getKey();


                // Only the group whose key equals groupKey is expanded in the list view.
                if (groupKey.equals(groupName)) {

                    facetsList.expandGroup(i);
                }
                // Every group's expanded flag is set to true, matched or not.
                facetGroups.get(i).expanded = true;
                if (adapter != null) adapter.notifyDataSetChanged();
            }

        }
    }

    public void expandAllGroups() {

        for (int i = 0; i < facetGroups.size(); i++) {

            // Each group index from 0 to size - 1 is expanded, with the adapter refreshed after
            // each one.
            facetsList.expandGroup(i);
            if (adapter != null) adapter.notifyDataSetChanged();

        }


    }

    ImageView errorImage;
    TextView errorText1;
    TextView errorText2;
    Button retryButton;
    View rootView;
    RelativeLayout parentContainer;
    View errorView;

    /**
     * 0 hides everything, 1 shows the list, 2 shows the no-jobs message with a retry that goes
     * back, and 3 shows the network error.
     */
    private void showViewState(int state) {

        switch (state) {
            case 0:
                parentContainer.setVisibility(View.GONE);
                facetsList.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                break;

            case 1:
                parentContainer.setVisibility(View.VISIBLE);
                facetsList.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                break;
            case 2:
                parentContainer.setVisibility(View.GONE);
                facetsList.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                errorImage.setImageResource(R.drawable.no_job_found_icon_error);
                errorText1.setText(getString(R.string.no_job_found));
                retryButton.setText(getString(R.string.go_to_search));
                retryButton.setVisibility(View.VISIBLE);
                retryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Here retry just leaves this screen for the previous one.
                        getActivity().onBackPressed();
                    }
                });
                break;
            // Network error layout; its retry listener takes no action.
            case 3:
                parentContainer.setVisibility(View.GONE);
                facetsList.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                errorImage.setImageResource(R.drawable.network_error_icon);
                errorText1.setText(getString(R.string.network_error_heading));
                errorText2.setText(getString(R.string.network_error_text));
                retryButton.setText(getString(R.string.no_internet_retry_button));
                retryButton.setVisibility(View.VISIBLE);
                retryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });

                break;

        }
    }

    SnackBar snackBar;

    /**
     * Shown when a search is tried with no facet checked; the keyboard is hidden first.
     */
    private void showSnackBar(String msg) {
        Navigator.hideKeyboard(getActivity());
        snackBar.applyStyle(R.style.SnackBarMultiLineWithoutAction);
        snackBar.text(msg);
        snackBar.show();
    }

    @Override
    public void onFinish() {
        // The host may already be gone when this runs, so title and controller are reset only
        // while attached; a ControllerHolder host has its controller cleared to null.
        if (getActivity() != null) {
            getActivity().setTitle(getString(R.string.search_filter));
            if (getActivity() instanceof ControllerHolder) {
                ((ControllerHolder) getActivity()).setController(null);
            }
        }
    }

}
