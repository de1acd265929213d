package pk.meltatec.seeker;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.mihnati.seeker.R;
import com.rey.material.widget.SnackBar;

import pk.meltatec.callbacks.MessageDisplay;
import pk.meltatec.fragments.ShowJobsFragment;
import pk.meltatec.models.jobs2.JobItem;

/**
 * My Jobs (drawer item 4): the user's saved, applied and discarded jobs, one ShowJobsFragment per
 * tab. A job opens over the tabs in fragment_place; what it applies, saves or unsaves there is
 * carried into the tabs' lists.
 */
public class JobsActivity extends HostActivity implements MessageDisplay {

    private static final String[] TYPES = {"savedJobs", "appliedJobs", "discardedJobs"};
    private final ShowJobsFragment[] lists = new ShowJobsFragment[TYPES.length];
    private SnackBar snackBar;
    private TabLayout tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jobs);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_actionbar));
        enableBackArrow();
        setTitle(R.string.my_jobs);
        snackBar = (SnackBar) findViewById(R.id.main_sn);
        tabs = (TabLayout) findViewById(R.id.tabanim_tabs);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setOffscreenPageLimit(TYPES.length);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Bundle args = new Bundle();
                args.putString("typeOfJob", TYPES[position]);
                ShowJobsFragment fragment = new ShowJobsFragment();
                fragment.setArguments(args);
                return fragment;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                return lists[position] = (ShowJobsFragment) super.instantiateItem(container, position);
            }

            @Override
            public int getCount() {
                return TYPES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getResources().getStringArray(R.array.my_jobs_tabs)[position];
            }
        });
        tabs.setupWithViewPager(pager);
        // A job's detail hides the tabs and names the screen after the job; back on the lists they return.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    tabs.setVisibility(View.VISIBLE);
                    setTitle(R.string.my_jobs);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The detail's action on the job: "apply" adds it to the applied list, "save" and "unsave" add it to and remove it from the saved list. */
    public void updateJobFragments(JobItem job, String action) {
        if (action.equals("apply")) {
            lists[1].updateJob(job, "add");
        } else {
            lists[0].updateJob(job, action.equals("save") ? "add" : "remove");
        }
    }

    @Override
    public void showMessage(String message) {
        Navigator.hideKeyboard(this);
        snackBar.applyStyle(R.style.SnackBarMultiLineWithoutAction);
        snackBar.text(message);
        snackBar.show();
    }

    @Override
    public SnackBar getSnackBar() {
        return snackBar;
    }
}
