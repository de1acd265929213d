/*
 * Shows a list of a single event's exhibiting companies and opens a company's detail screen when a
 * row is tapped. The list comes in through newInstance, which stores it in the static companies
 * field before any view exists. onCreateView then builds the adapter from that field through
 * setCompanies with offset 0. Any other offset passed to setCompanies only refreshes the existing
 * adapter. selectedPosition is read by the adapter to highlight one row and by onFinish to scroll
 * back to it. Network failures reported through ResponseListener show a snackbar message.
 */
package pk.meltatec.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mihnati.seeker.R;
import com.rey.material.widget.SnackBar;

import java.util.ArrayList;
import java.util.List;

import pk.meltatec.callbacks.Checkable;
import pk.meltatec.callbacks.ControllerHolder;
import pk.meltatec.callbacks.Finishable;
import pk.meltatec.models.jobsearch.JobSearchWrapper;
import pk.meltatec.models.ShowEventsModel.ExhibitingCompanies;
import pk.meltatec.seeker.HostActivity;
import pk.meltatec.seeker.Navigator;
import pk.meltatec.seeker.ResponseListener;

public class ExhibitingCompaniesFragment extends Fragment implements Checkable, Finishable, ResponseListener {
    ListView companiesListView;
    RelativeLayout searchBarContainer;
    View errorView;
    View rootView;
    RelativeLayout noDataParent;
    ImageView noDataImage;
    TextView noDataText1, noDataText2;
    Button retryButton;
    JobSearchWrapper model;
    private boolean destroyed;
    Context context;
    SnackBar snackBar;
    private ExhibitingCompaniesAdapter adapter;
    String searchKeyword = "";
    String sortOrder = "";
    String filter = "";
    Integer offset = 0;
    boolean loaded = false;
    private String eventId;
    private String eventName;
    /**
     * Index of the row to highlight and scroll to; onCreateView resets it to -1, which matches no
     * row, so nothing is highlighted.
     */
    private int selectedPosition;

    /**
     * Static so newInstance can hand the list to the instance before its view exists. All
     * instances share it, and onDestroy sets it to null when the activity is finishing.
     */
    public static List<ExhibitingCompanies> companies;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The event id and name are read back from the arguments so they survive the fragment
        // being recreated from saved state, when newInstance is not called.
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            eventId = getArguments().getString("eventId");
            eventName = getArguments().getString("eventName");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing the menu keeps options added by the host or earlier fragments from showing on
        // this screen.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.participant_companies_list_layout, container, false);
        Navigator.sendScreenView(getActivity(), "FollowingCompaniesListFragment");
        selectedPosition = -1;
        ((HostActivity)getActivity()).updateToolbar();
        // Runs before bindViews, so on a first creation companiesListView is still null and only
        // the title is set.
        onFinish();
        // The context is taken from the container, so this fragment must be inflated into a parent
        // view group.
        this.context = container.getContext();
        bindViews(rootView);
        // Offset 0 makes setCompanies replace the list and build a fresh adapter from the static
        // list.
        setCompanies(companies, 0);
        return rootView;
    }

    private void showMessage(final String genericErrorMsg) {
        // The keyboard is hidden first so it does not cover the snackbar.
        Navigator.hideKeyboard(getActivity());
        this.snackBar.applyStyle(R.style.SnackBarMultiLineWithoutAction);
        this.snackBar.text(genericErrorMsg);
        this.snackBar.show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public ExhibitingCompaniesFragment() {
    }

    public static ExhibitingCompaniesFragment newInstance(String eventId, String eventName, List<ExhibitingCompanies> companies) {
        ExhibitingCompaniesFragment.companies = new ArrayList<>();
        // The caller's list reference is stored as is, so every instance and the click listener in
        // setCompanies read this same list.
        ExhibitingCompaniesFragment.companies = companies;
        ExhibitingCompaniesFragment fragment = new ExhibitingCompaniesFragment();
        fragment.eventId = eventId;
        fragment.eventName = eventName;
        Bundle args = new Bundle();
        args.putString("eventId", eventId);
        args.putString("eventName", eventName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void bindViews(View view) {
        this.snackBar = (SnackBar) view.findViewById(R.id.main_sn);
        companiesListView = (ListView) view.findViewById(R.id.lv_search_jobs);
        searchBarContainer = (RelativeLayout) view.findViewById(R.id.rl_search_bar_container);
        errorView = view.findViewById(R.id.error_view);
        // The empty-state views are looked up inside errorView rather than the root, because their
        // ids belong to that included layout.
        noDataParent = (RelativeLayout) errorView.findViewById(R.id.noDataFound_Parent);
        noDataText1 = (TextView) errorView.findViewById(R.id.noDataFound_Text1);
        noDataText2 = (TextView) errorView.findViewById(R.id.noDataFound_Text2);
        retryButton = (Button) errorView.findViewById(R.id.retry);
        noDataImage = (ImageView) errorView.findViewById(R.id.noDataFound_Image);
    }

    void setCompanies(final List<ExhibitingCompanies> companies1, final Integer offset) {
        // Offset 0 means a new first page: the static list, the adapter and the click listener are
        // all replaced. Any other offset assumes the adapter's list has already been changed and
        // only redraws it.
        if (offset == 0) {
            companies = companies1;
            this.offset = offset;
            adapter = new ExhibitingCompaniesAdapter(context, companies1);
            companiesListView.setAdapter(adapter);
            companiesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The static list is read at click time, so the position maps into whichever
                    // list setCompanies stored most recently.
                    Navigator.replaceFragment((HostActivity) getActivity(), R.id.fragment_place, CompanyDetailFragment.newInstance(companies.get(position).getCompanyId(), eventName), "conmpanyDetail");
                }
            });
        }
        else {
            if (adapter != null) adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSuccess(String url, String method, String responseText) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
        model = null;
        // The static list is dropped only when the activity is gone or finishing. On a
        // configuration change it is kept, so the recreated fragment can rebuild its adapter from
        // it.
        if (getActivity() == null || getActivity().isFinishing()) companies = null;
    }

    @Override
    public void onError2(String url, String method, String responseText, String uri, int responseCode) {
        // Without this guard the snackbar and resources would be used after the fragment has been
        // destroyed.
        if (!destroyed) {
            showMessage(getResources().getString(R.string.network_not_available));
        }
    }

    @Override
    public void onFinish() {
        if (getActivity() != null) getActivity().setTitle(getString(R.string.exhibiting_companies));
        if (adapter != null) adapter.notifyDataSetChanged();
        // Restores the scroll position to the last selected row when this screen becomes current
        // again.
        if (companiesListView != null) companiesListView.setSelection(selectedPosition);
    }

    @Override
    public boolean isChecked() {
        // Gives up any controller this screen set on the host, then returns true so the host may
        // proceed.
        if (getActivity() instanceof ControllerHolder) {
            ((ControllerHolder) getActivity()).setController(null);
        }
        return true;
    }

    public class ExhibitingCompaniesAdapter extends BaseAdapter {
        public List<ExhibitingCompanies> companies = new ArrayList<>();
        private LayoutInflater inflater;
        private int openingsCount;

        public ExhibitingCompaniesAdapter(Context context, List<ExhibitingCompanies> items) {
            this.inflater = LayoutInflater.from(context);
            this.companies = items;
        }

        @Override
        public int getCount() {
            return this.companies.size();
        }

        @Override
        public Object getItem(int i) {
            return this.companies.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0, so callers must rely on the position rather than the id.
            return 0;
        }

        class ViewHolder {
            ImageView logoView;
            TextView titleView, openingsView;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (view == null) {
                view = this.inflater.inflate(R.layout.row_participating_company, null);
                viewHolder = new ViewHolder();
                viewHolder.titleView = (TextView) view.findViewById(R.id.tv_title);
                viewHolder.openingsView = (TextView) view.findViewById(R.id.tv_openings);
                viewHolder.logoView = (ImageView) view.findViewById(R.id.iv_caompany_logo);
                // The right alignment for right-to-left locales is applied only when a row is
                // first inflated; recycled rows keep it through the holder.
                if (Navigator.isCurrentLocaleRtl()) {
                    viewHolder.titleView.setGravity(Gravity.RIGHT);
                    viewHolder.openingsView.setGravity(Gravity.RIGHT);
                }
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            ExhibitingCompanies ct = this.companies.get(i);
            viewHolder.titleView.setText(ct.getCompanyName());
            // Reset on each call because the field is shared across rows. If getTotalJobs cannot
            // be parsed, for example "abc" or null, it stays 0.
            openingsCount = 0;
            try {
                openingsCount = Integer.parseInt(ct.getTotalJobs());
            } catch (Exception e) {
            }
            // For example, "5" shows "5" followed by the job-openings label, while "0" or an
            // unparsable value leaves the text empty.
            if (openingsCount > 0)
                viewHolder.openingsView.setText(ct.getTotalJobs() + " " + getString(R.string.job_openings));
            else viewHolder.openingsView.setText("");
            // Both branches set a background, so a recycled row never keeps the highlight of the
            // row it showed before.
            if (selectedPosition == i)
                view.setBackgroundColor(getResources().getColor(R.color.light_grey_seeker));
            else view.setBackgroundColor(Color.TRANSPARENT);
            Navigator.loadImageForType(ct.getCompanyLogo(), viewHolder.logoView, "company");
            return view;
        }
    }
}
