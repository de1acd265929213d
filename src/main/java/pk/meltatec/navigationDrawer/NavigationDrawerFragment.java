/*
 * Builds and runs the app's side navigation drawer. onCreateView inflates a profile header and a
 * RecyclerView of menu items taken from Navigator's shared list; setUp must then run before any
 * method that touches drawerLayout or drawerToggle, binding the drawer to a DrawerLayout and
 * toolbar through an ActionBarDrawerToggle. A row tap comes from DrawerAdapter into
 * onNavigationDrawerItemSelected, and selectItem maps the row to a menu id, reports it to the
 * attached activity, then starts an activity, launches a QR scan, or swaps a fragment into
 * containerId while locking the drawer. Whether the user has ever opened the drawer is kept in a
 * private preferences file; until then a fresh start opens the drawer automatically.
 */
package pk.meltatec.navigationDrawer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mihnati.seeker.R;

import java.util.ArrayList;
import java.util.List;

import pk.meltatec.callbacks.Refreshable;
import pk.meltatec.fragments.ChangePasswordFragment;
import pk.meltatec.fragments.EventsListFragment;
import pk.meltatec.fragments.HelpFeedbackFragment;
import pk.meltatec.fragments.InviteContactsFragment;
import pk.meltatec.fragments.JobPreferenceFragment;
import pk.meltatec.fragments.JobQuestionsFragment;
import pk.meltatec.models.DrawerItem;
import pk.meltatec.seeker.HostActivity;
import pk.meltatec.seeker.JobsActivity;
import pk.meltatec.seeker.LanguageSelectFragment;
import pk.meltatec.seeker.MainLandingActivity;
import pk.meltatec.seeker.MainMenuActivity;
import pk.meltatec.seeker.Navigator;
import pk.meltatec.seeker.ProfileActivity;
import pk.meltatec.seeker.QrActivityNew;
import pk.meltatec.seeker.UserPreferences;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends Fragment implements NavigationDrawerCallbacks {

    private static final String TAG = NavigationDrawerFragment.class.getSimpleName();
    /**
     * Stored as the string "true" or "false" through saveSetting and getSetting.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";
    /**
     * Name of the private SharedPreferences file used by saveSetting and getSetting.
     */
    private static final String PREF_NAME = "my_app_settings";


    /**
     * True only when onCreate received saved state; setUp then skips opening the drawer
     * automatically.
     */
    private boolean fromSavedInstanceState;
    /**
     * The attached activity, cast in onAttach and cleared in onDetach; selectItem reports choices
     * to it. The adapter's callback is this fragment itself, not this field.
     */
    private NavigationDrawerCallbacks callbacks;
    /**
     * Set only when the host is a MainLandingActivity; its refresh runs each time the drawer
     * opens.
     */
    private Refreshable activityListener;
    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    private ActionBarDrawerToggle drawerToggle;

    private DrawerLayout drawerLayout;
    /**
     * The view passed to DrawerLayout's open and close calls; setUp may replace it with a wrapping
     * ScrimInsetsFrameLayout.
     */
    private View fragmentContainerView;
    private RecyclerView drawerList;
    /**
     * Starts true; the toggle handlers built in setUp consult it to decide whether to change the
     * lock mode.
     */
    private boolean drawerAllowed = true;
    // Set once the user has opened the drawer; stored in the app settings.
    private boolean userLearnedDrawer;
    /**
     * Created in onCreateView; selectItem reads the job preference flag from it.
     */
    private UserPreferences userSession;

    public NavigationDrawerFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_navigation_google, container, false);
        drawerList = (RecyclerView) rootView.findViewById(R.id.drawerList);
        headerLayout = (RelativeLayout) rootView.findViewById(R.id.navigationHeader);
        avatarView = (ImageView) rootView.findViewById(R.id.imgAvatar);
        usernameView = (TextView) rootView.findViewById(R.id.txtUsername);
        editProfileButton = (Button) rootView.findViewById(R.id.editProfile);
        headlineView = (TextView) rootView.findViewById(R.id.txtUserHeadline);

        // Left-aligned by default and right-aligned under an RTL locale, matching the rows
        // DrawerAdapter builds.
        usernameView.setGravity(Gravity.LEFT);
        headlineView.setGravity(Gravity.LEFT);
        if (Navigator.isCurrentLocaleRtl()) {
            usernameView.setGravity(Gravity.RIGHT);
            headlineView.setGravity(Gravity.RIGHT);
        }

        userSession = new UserPreferences(getActivity());

        setupHeaderClick();
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());

        llm.setOrientation(LinearLayoutManager.VERTICAL);
        drawerList.setLayoutManager(llm);
        drawerList.setHasFixedSize(true);

        // The adapter receives Navigator's shared list and this fragment as its click callback, so
        // a row tap comes back through onNavigationDrawerItemSelected.
        List<DrawerItem> menuItems = getDrawerItems();
        DrawerAdapter adapter = new DrawerAdapter(menuItems);
        adapter.setNavigationCallbacks(this);
        drawerList.setAdapter(adapter);

        return rootView;
    }

    /**
     * The headline stays hidden only until the next updateHeader or drawer open, since both make
     * it visible again before deciding what to show.
     */
    public void hideHeadline() {

        headlineView.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The header is refilled on every resume, so edits to the profile made on other screens
        // show up.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateHeader();
            }
        });
    }

    private TextView usernameView;
    private TextView headlineView;
    private RelativeLayout headerLayout;
    private ImageView avatarView;
    private Button editProfileButton;

    /**
     * The name is first and last name joined by one space. The headline is chosen from job title
     * and company: title "Engineer" with company "Factory" gives "Engineer, Factory"; only a title
     * or only a company shows that value alone; when both are empty the headline is hidden.
     */
    public void updateHeader() {
        usernameView.setText(UserPreferences.getInstance(getActivity()).getFirstName() + " " + UserPreferences.getInstance(getActivity()).getLastName());
        headlineView.setVisibility(View.VISIBLE);
        if (!UserPreferences.getInstance(getActivity()).getJobTitle().equals("") && !UserPreferences.getInstance(getActivity()).getJobCompany().equals("")) {
            headlineView.setText(UserPreferences.getInstance(getActivity()).getJobTitle() + ", " + UserPreferences.getInstance(getActivity()).getJobCompany());
        } else if (!UserPreferences.getInstance(getActivity()).getJobTitle().equals("")) {
            headlineView.setText(UserPreferences.getInstance(getActivity()).getJobTitle());
        } else if (!UserPreferences.getInstance(getActivity()).getJobCompany().equals("")) {
            headlineView.setText(UserPreferences.getInstance(getActivity()).getJobCompany());
        } else {
            headlineView.setVisibility(View.GONE);
        }
        Navigator.displayImageWithPlaceholder(UserPreferences.getInstance(getActivity()).getPhoto(), avatarView, 200);
    }

    private void setupHeaderClick() {
        headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // closeDrawers() runs only while the drawer reports open. The profile
                // screen starts either way.
                if (isDrawerOpen()) {
                    getDrawerLayout().closeDrawers();
                }
                Intent intent = new Intent(getActivity(), ProfileActivity.class);
                getActivity().startActivity(intent);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is stored as a string, so Boolean.valueOf turns anything other than "true"
        // (case-insensitive) into false; "false" is the default when it was never saved.
        userLearnedDrawer = Boolean.valueOf(getSetting(getActivity(), PREF_USER_LEARNED_DRAWER, "false"));
        if (savedInstanceState != null) {
            // Restores the raw position saved in onSaveInstanceState; setting
            // fromSavedInstanceState also keeps setUp from opening the drawer.
            currentPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
            fromSavedInstanceState = true;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Any cast failure here, including the Refreshable cast for a MainLandingActivity, is
            // rethrown with the single message below.
            callbacks = (NavigationDrawerCallbacks) activity;
            if (getActivity() instanceof MainLandingActivity) activityListener = (Refreshable) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    /**
     * Set only in selectItem's Other Jobs branch, to read the matched-job data, and null when the
     * host is any other activity.
     */
    private MainMenuActivity mainMenuActivity;

    /**
     * fragmentId is this fragment's view id in the activity layout; containerId is the view
     * selectItem later places fragments into.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar, final int containerId) {
        this.containerId = containerId;
        fragmentContainerView = getActivity().findViewById(fragmentId);
        // When the fragment's view sits inside a ScrimInsetsFrameLayout, the drawer calls target
        // that wrapper rather than the fragment's own view.
        if (fragmentContainerView.getParent() instanceof ScrimInsetsFrameLayout) {
            fragmentContainerView = (View) fragmentContainerView.getParent();
        }
        this.drawerLayout = drawerLayout;
        this.drawerLayout.setStatusBarBackgroundColor(Navigator.getThemeAttribute(getActivity(), R.attr.colorPrimary));

        drawerToggle = new ActionBarDrawerToggle(getActivity(), this.drawerLayout, toolbar,
                R.string.drawer_open, R.string.close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // The toggle can still receive events after the fragment is detached, when
                // getActivity() would be null, so the handler stops here.
                if (!isAdded()) {
                    return;
                }

                // Rebuilds the options menu for the closed state.
                getActivity().invalidateOptionsMenu();
                // Only while drawerAllowed is false, this handler locks the drawer closed and the
                // onDrawerOpened handler unlocks it. The two must stay paired.
                if (!drawerAllowed) {
                    NavigationDrawerFragment.this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                }

                if (drawerList != null) {
                    // Resetting the scroll means the next open starts at the top of the list.
                    drawerList.scrollToPosition(0);
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }


                // The learned flag is saved once, on the first open; after that setUp never opens
                // the drawer by itself.
                if (!userLearnedDrawer) {
                    userLearnedDrawer = true;
                    saveSetting(getActivity(), PREF_USER_LEARNED_DRAWER, "true");
                }

                if (activityListener != null) {
                    activityListener.refresh();
                }

                getActivity().invalidateOptionsMenu();
                if (!drawerAllowed) {
                    NavigationDrawerFragment.this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                }
                // Repeats updateHeader's filling of name, headline and avatar, so the header
                // reflects current preferences each time the drawer opens.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        usernameView.setText(UserPreferences.getInstance(getActivity()).getFirstName() + " " + UserPreferences.getInstance(getActivity()).getLastName());
                        headlineView.setVisibility(View.VISIBLE);
                        if (!UserPreferences.getInstance(getActivity()).getJobTitle().equals("") && !UserPreferences.getInstance(getActivity()).getJobCompany().equals("")) {
                            headlineView.setText(UserPreferences.getInstance(getActivity()).getJobTitle() + ", " + UserPreferences.getInstance(getActivity()).getJobCompany());
                        } else if (!UserPreferences.getInstance(getActivity()).getJobTitle().equals("")) {
                            headlineView.setText(UserPreferences.getInstance(getActivity()).getJobTitle());
                        } else if (!UserPreferences.getInstance(getActivity()).getJobCompany().equals("")) {
                            headlineView.setText(UserPreferences.getInstance(getActivity()).getJobCompany());
                        } else {
                            headlineView.setVisibility(View.GONE);
                        }
                        Navigator.displayImageWithPlaceholder(UserPreferences.getInstance(getActivity()).getPhoto(), avatarView, 200);
                    }
                });

            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Passing 0 instead of slideOffset keeps the toggle's indicator in its closed
                // position while the drawer slides.
                super.onDrawerSlide(drawerView, 0);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                super.onDrawerStateChanged(newState);
            }
        };

        // Opens the drawer at startup as a hint, only for a user who has never opened it and only
        // on a fresh start.
        if (!userLearnedDrawer && !fromSavedInstanceState) {
            this.drawerLayout.openDrawer(fragmentContainerView);
        }

        // Posting defers drawerToggle.syncState() until after setUp returns.
        this.drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });

        // Registering the toggle as the drawer listener is what makes the open, close and slide
        // handlers above run.
        this.drawerLayout.setDrawerListener(drawerToggle);
        // This listener handles toolbar navigation taps while the drawer indicator is disabled, as
        // after setDrawerEnabled(false), turning them into a back press.
        drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    /**
     * Needs setUp first, since drawerLayout and drawerToggle are only assigned there. The lock
     * mode and the toggle flag change together, then drawerToggle.syncState() runs.
     */
    public void setDrawerEnabled(boolean b) {
        if (b) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            drawerToggle.setDrawerIndicatorEnabled(true);
            drawerToggle.syncState();
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            drawerToggle.setDrawerIndicatorEnabled(false);
            drawerToggle.syncState();
        }
    }

    @Deprecated
    public void setDrawerEnabledLegacy(boolean b) {
        drawerAllowed = true;
        if (b) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            drawerToggle.syncState();
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            drawerToggle.syncState();
        }
    }

    public void closeDrawer() {
        // Needs setUp first, since drawerLayout is null before it.
        this.drawerLayout.closeDrawer(fragmentContainerView);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing these means selectItem's null check skips reporting once the fragment is
        // detached.
        callbacks = null;
        activityListener = null;
    }

    /**
     * Gives Navigator an app context if it has none, rebuilds its menu, and returns Navigator's
     * shared menuItems list; selectItem indexes that same list when mapping rows to ids.
     */
    public List<DrawerItem> getDrawerItems() {
        List<DrawerItem> menuItems = new ArrayList<>();
        if (Navigator.getAppContext(null) == null && getActivity() != null) {
            Navigator.setAppContext(getActivity());
        }
        Navigator.buildMenuItems();
        return Navigator.menuItems;
    }

    /**
     * Only a HostActivity host is asked to update its toolbar; any other host is left unchanged.
     */
    public void notifyDrawerChanged() {
        if (getActivity() instanceof HostActivity) {
            ((HostActivity) getActivity()).updateToolbar();
        }
    }

    public void syncDrawerState() {
        // Turns off the action bar's up arrow for an AppCompatActivity host, then resyncs the
        // toggle's indicator.
        if (getActivity() instanceof android.support.v7.app.AppCompatActivity) {
            ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }

        // drawerToggle.syncState() runs even when the activity type check fails.
        drawerToggle.syncState();
    }

    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";
    /**
     * The last position passed to selectItem, before any id mapping; saved and restored across
     * recreation.
     */
    private int currentPosition;
    /**
     * Container view id that selectItem's fragments are placed into; it stays 0 until setUp runs.
     */
    private int containerId;

    public void selectItem(int position, boolean isId) {
        selectItem(position, isId, null);
    }

    /**
     * position is a row index. When isId is true, it is mapped through Navigator.menuItems to a
     * menu id before the activity callback and the switch, so a row 0 whose item id is 7 opens
     * ChangePasswordFragment. The adapter selection and currentPosition keep the raw row index.
     */
    public void selectItem(int position, boolean isId, Bundle extras) {
        currentPosition = position;
        // The drawer is closed before navigating; this step is skipped if setUp has not run.
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(fragmentContainerView);
        }

        if (callbacks != null) {
            if (isId)
                callbacks.onNavigationDrawerItemSelected(Navigator.menuItems.get(position).getId());
            else
                callbacks.onNavigationDrawerItemSelected(position);
        }
        ((DrawerAdapter) drawerList.getAdapter()).setSelectedItem(position);
        String title = getString(R.string.app_name);
        Fragment fragment = null;
        if (isId)
            position = Navigator.menuItems.get(position).getId();
        // Ids 1, 2, 4, 5 and 12 start something outside this fragment. Fragment ids lock the
        // drawer with setDrawerEnabled(false), ask the host to update its toolbar, and are placed
        // by the block below. Ids 6, 9 and unknown ids stop after the shared steps above.
        switch (position) {
            case 1:
                Intent intent1 = new Intent(getActivity(), MainMenuActivity.class);
                getActivity().startActivity(intent1);
                break;
            case 2://Other Jobs
                Intent intent = new Intent(getActivity(), MainLandingActivity.class);
                if (getActivity() instanceof MainMenuActivity) {
                    mainMenuActivity = (MainMenuActivity) getActivity();
                } else {
                    mainMenuActivity = null;
                }
                String keywords = "";
                if (mainMenuActivity != null) {
                    // Titles are added only when the other-jobs count is non-null, non-empty and
                    // parses above 0; a non-numeric count makes Integer.valueOf throw.
                    if (mainMenuActivity.matchedJobResponse.getData().getOtherCount() != null && !mainMenuActivity.matchedJobResponse.getData().getOtherCount().equals("") && Integer.valueOf(mainMenuActivity.matchedJobResponse.getData().getOtherCount().toString()) > 0)
                        for (String k : mainMenuActivity.matchedJobResponse.getData().getTitles()) {
                            if (!keywords.equals("")) {
                                // Joins titles with ", ": titles "Driver" and " Cook" give
                                // "Driver, Cook". The first title is kept as is, and later ones
                                // are trimmed.
                                k = keywords + ", " + k.trim();
                            }
                            keywords = k;
                        }
                }
                intent.putExtra("show_other_jobs_keyword", keywords);
                // Both flags are forwarded only when extras are given, each defaulting to false.
                if (extras != null) {
                    intent.putExtra("show_other_jobs", extras.getBoolean("show_other_jobs", false));
                    intent.putExtra("remove_job_preference_fragment", extras.getBoolean("remove_job_preference_fragment", false));
                }
                getActivity().startActivity(intent);
                break;
            case 3://Preference
                fragment = JobPreferenceFragment.newInstance(userSession.getShowJobPreference());
                setDrawerEnabled(false);
                notifyDrawerChanged();
                title = "JobPreference";
                break;
            case 4:
                startActivity(new Intent(getActivity(), JobsActivity.class));
                break;
            case 5://QR Code Scanner
                // The scan is started from the activity, so the scan result is delivered to the
                // activity and not to this fragment.
                new com.google.zxing.integration.android.IntentIntegrator(getActivity()).setCaptureActivity(QrActivityNew.class).setDesiredBarcodeFormats(com.google.zxing.integration.android.IntentIntegrator.QR_CODE).setCameraId(QrActivityNew.findBackCameraId()).initiateScan();
                break;
            case 6:
                break;
            case 7://Change Password
                fragment = new ChangePasswordFragment();
                setDrawerEnabled(false);
                notifyDrawerChanged();
                title = "ChangePassword";
                break;
            case 8://Events
                fragment = new EventsListFragment();
                setDrawerEnabled(false);
                notifyDrawerChanged();
                title = "Events";
                break;
            case 9:
                break;
            case 10://Language
                fragment = new LanguageSelectFragment();
                setDrawerEnabled(false);
                notifyDrawerChanged();
                title = "SelectLanguage";
                break;
            case 11://Help
                fragment = new HelpFeedbackFragment();
                setDrawerEnabled(false);
                notifyDrawerChanged();
                title = "Help & Feedback";
                break;
            case 12://Profile
                Intent intent12 = new Intent(getActivity(), ProfileActivity.class);
                // The instruction flag is added only when the extras set it to true.
                if (extras != null && extras.getBoolean("show_complete_profile_instruction", false)) {
                    intent12.putExtra("show_complete_profile_instruction", true);
                }
                getActivity().startActivity(intent12);
                break;
            case 13:
                fragment = new JobQuestionsFragment();
                setDrawerEnabled(false);
                notifyDrawerChanged();
                title = "ApplyJOB";

                break;
            case 14:
                fragment = new InviteContactsFragment();
                setDrawerEnabled(false);
                notifyDrawerChanged();
                title = "Invite Contact";

                break;
        }

        if (fragment != null) {
            // Every branch that creates a fragment requires the host to be a HostActivity for this
            // cast.
            Navigator.replaceFragment((HostActivity) getActivity(),
                    containerId, fragment, title);
        }
    }

    public boolean isDrawerOpen() {
        // Returns false before setUp, when drawerLayout is still null.
        return drawerLayout != null && drawerLayout.isDrawerOpen(fragmentContainerView);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate when the fragment is recreated.
        outState.putInt(STATE_SELECTED_POSITION, currentPosition);
    }


    @Override
    public void onNavigationDrawerItemSelected(int position) {

        // Row taps from DrawerAdapter arrive here and are always treated as row indices to be
        // mapped to menu ids.
        selectItem(position, true);
    }

    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    public static void saveSetting(Context context, String key, String value) {
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        // apply updates the in-memory value at once and writes to disk in the background.
        editor.apply();
    }

    public static String getSetting(Context context, String key, String defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Returns defaultValue when the key has never been saved.
        return settings.getString(key, defaultValue);
    }
}
