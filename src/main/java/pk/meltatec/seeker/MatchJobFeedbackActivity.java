/*
 * Shows the "not relevant, why" feedback screen for one job. It hosts MatchJobFeedbackFragment
 * with the job id from the intent's "jid" extra, under a toolbar that has a back arrow. It
 * implements MessageDisplay by showing messages in its own SnackBar.
 */
package pk.meltatec.seeker;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;

import com.mihnati.seeker.R;
import com.rey.material.widget.SnackBar;

import pk.meltatec.callbacks.MessageDisplay;
import pk.meltatec.fragments.MatchJobFeedbackFragment;

public class MatchJobFeedbackActivity extends HostActivity implements MessageDisplay {

    private FrameLayout fragmentContainer;
    private SnackBar snackBar;

    @Override
    public HostActivity getBaseActivity() {
        // asSelf returns this same activity, so the base activity handed to callers is this
        // screen.
        return asSelf();
    }

    public MatchJobFeedbackActivity asSelf() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the toolbar lookup and initViews, because both find views
        // inside it.
        setContentView(R.layout.match_job_feedback_activity_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);
        enableBackArrow();
        setTitle(getString(R.string.not_relevant_why));
        initViews();
        // Runs after initViews so that the fragment_place container already exists.
        showFragment();
    }

    private void initViews() {
        fragmentContainer = (FrameLayout) findViewById(R.id.fragment_place);
        snackBar = (SnackBar) findViewById(R.id.main_sn);
    }

    private void showFragment() {
        // After recreation, for example on rotation, the fragment manager restores the tagged
        // fragment, so this check keeps a second copy from being added.
        if (getSupportFragmentManager().findFragmentByTag("match_job_feedback_fragment") == null) {
            MatchJobFeedbackFragment matchJobFeedbackFragment = MatchJobFeedbackFragment.newInstance(getIntent().getStringExtra("jid"));
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_place, matchJobFeedbackFragment, "match_job_feedback_fragment").commit();
        }

    }

    @Override
    public SnackBar getSnackBar() {
        return snackBar;
    }

    @Override
    public void showMessage(String message) {
        Navigator.hideKeyboard(this);
        // Each message is shown multi-line with no action button. The style is applied every time,
        // before the text is set.
        getSnackBar().applyStyle(R.style.SnackBarMultiLineWithoutAction);
        getSnackBar().text(message);
        getSnackBar().show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The activity adds no menu items of its own and defers to HostActivity.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's home arrow closes this activity instead of navigating up.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
