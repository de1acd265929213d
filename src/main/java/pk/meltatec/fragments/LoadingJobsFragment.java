/*
 * Shows an empty layout under the loading-jobs title, reports the screen view and clears the
 * options menu, so no items added by an earlier fragment stay visible while it is on screen.
 */
package pk.meltatec.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mihnati.seeker.R;

import pk.meltatec.callbacks.Finishable;
import pk.meltatec.seeker.Navigator;

public class LoadingJobsFragment extends Fragment implements Finishable {

    private static final String TAG = LoadingJobsFragment.class.getSimpleName();

    public LoadingJobsFragment() {
    }

    public static Fragment newInstance() {

        return new LoadingJobsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.empty_layout, container, false);
        // The screen view is reported under the name "EmptyFragment".
        Navigator.sendScreenView(getActivity(), "EmptyFragment");
        onFinish();

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing without inflating anything leaves this screen with no menu items.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onFinish() {
        // getActivity returns null when the fragment is detached; then the title is left unchanged
        // and a warning is logged.
        if (getActivity() != null)
            getActivity().setTitle(getString(R.string.loading_jobs));
        else
            Log.w(TAG, "unable to set title for matched job fragment");
    }
}
