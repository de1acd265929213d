/*
 * Lists a profile's work experiences, showing for each the job title, company, a duration range, a
 * completeness marker and the company logo. The list is the caller's own and is changed in place
 * by the remove and add methods, which notify the view afterwards. Each addition is followed by a
 * re-sort, so entries ending "present" come first and the rest run in descending order. Unless the
 * adapter was built read-only, tapping a row opens an edit form fragment for that entry and its
 * position, and shows the profile screen's navigation when hosted there.
 */
package pk.meltatec.adapters2;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mihnati.seeker.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import pk.meltatec.fragments.ExperienceFormFragment;
import pk.meltatec.models.skills.Experience;
import pk.meltatec.seeker.Navigator;
import pk.meltatec.seeker.ProfileActivity;

public class ExperienceAdapter extends BaseAdapter {

    private List<Experience> companies;
    private Activity activity;
    /**
     * When true, rows get no click listener, so entries cannot be opened for editing.
     */
    private final boolean readOnly;

    public ExperienceAdapter(Activity activity, List<Experience> experiences) {
        this(activity, experiences, false);
    }

    public ExperienceAdapter(Activity activity, List<Experience> experiences, boolean readOnly) {
        this.activity = activity;
        this.companies = experiences;
        this.readOnly = readOnly;
    }


    /**
     * Every jobEnd must be "present" in any case, or a dash-separated pair of integers; anything
     * else makes parseInt throw while sorting. Pairs compare the first field, then the second,
     * both descending, so "2020-03" sorts before "2019-11" and "2020-05" before "2020-03".
     */
    public void sortByStartDate() {
        Collections.sort(companies, new Comparator<Experience>() {
            //sorting experiences by month and year and present ones come over first
            @Override
            public int compare(Experience lhs, Experience rhs) {
                // Two "present" entries are equal. A single one always wins: this returns 1 when
                // only rhs is present, and the next branch returns -1 when only lhs is.
                if (rhs.getJobEnd().equalsIgnoreCase("present")) {
                    return lhs.getJobEnd().equalsIgnoreCase("present") ? 0 : 1;
                } else if (lhs.getJobEnd().equalsIgnoreCase("present")) {
                    return -1;
                } else if (Integer.parseInt(lhs.getJobEnd().split("-")[0]) > Integer.parseInt(rhs.getJobEnd().split("-")[0])) {
                    return -1;
                } else if (Integer.parseInt(lhs.getJobEnd().split("-")[0]) < Integer.parseInt(rhs.getJobEnd().split("-")[0])) {
                    return 1;
                } else if (Integer.parseInt(lhs.getJobEnd().split("-")[1]) > Integer.parseInt(rhs.getJobEnd().split("-")[1])) {
                    return -1;
                } else if (Integer.parseInt(lhs.getJobEnd().split("-")[1]) == Integer.parseInt(rhs.getJobEnd().split("-")[1])) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });
    }

    public void removeAt(int index) {
        companies.remove(index);
        this.notifyDataSetChanged();
    }

    public void remove(Experience experience) {
        companies.remove(experience);
        this.notifyDataSetChanged();
    }

    /**
     * Collections.sort is stable, so the new entry placed at index 0 stays ahead of any entry that
     * compares equal to it; otherwise its final position comes from the sort.
     */
    public void addFirst(Experience experience) {
        companies.add(0, experience);
        this.sortByStartDate();
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return companies.size();
    }

    @Override
    public Object getItem(int position) {
        return companies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CompanyViewHolder holder;

        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.row_company, parent, false);

            holder = new CompanyViewHolder();
            holder.position = (TextView) convertView.findViewById(R.id.comp_position);
            holder.incompleteIcon = (ImageView) convertView.findViewById(R.id.ivIncomplete);
            holder.logo = (ImageView) convertView.findViewById(R.id.edu_image);
            holder.name = (TextView) convertView.findViewById(R.id.comp_name);
            holder.duration = (TextView) convertView.findViewById(R.id.comp_duration);

            if (Navigator.isCurrentLocaleRtl()) {
                holder.position.setGravity(Gravity.RIGHT);
                holder.name.setGravity(Gravity.RIGHT);
                holder.duration.setGravity(Gravity.RIGHT);
            } else {
                holder.position.setGravity(Gravity.LEFT);
                holder.name.setGravity(Gravity.LEFT);
                holder.duration.setGravity(Gravity.LEFT);
            }

            convertView.setTag(holder);
        } else {
            holder = (CompanyViewHolder) convertView.getTag();
        }

        if (!readOnly) {
            // The listener is set again on every bind, so a recycled row opens the entry at its
            // current position rather than the one it first showed.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ExperienceFormFragment fragment = ExperienceFormFragment.newInstance(companies.get(position), position);
                    // The form is added on top of the existing content under a back-stack entry,
                    // so Back returns to this list.
                    activity.getFragmentManager().beginTransaction().add(R.id.fragment_place, fragment, "editExperience")
                            .addToBackStack("editExperience").commit();
                    if (activity instanceof ProfileActivity)
                        ((ProfileActivity) activity).setNavigationVisible(true);
                }
            });
        }

        final CompanyViewHolder holderRef = holder;
        // getView runs on the UI thread, where runOnUiThread executes the runnable at once, so the
        // row is filled before it is returned.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                holderRef.position.setText(companies.get(position).getJobTitle());
                if (companies.get(position).isComplete()) {
                    holderRef.incompleteIcon.setVisibility(View.GONE);
                } else {
                    holderRef.incompleteIcon.setVisibility(View.VISIBLE);
                }
                // "present" endings show "start - present", or just the present label when there
                // is no start. Other endings show "start - end", or only the end when the start is
                // empty.
                if (companies.get(position).getJobEnd().equalsIgnoreCase("present")) {
                    if (companies.get(position).getJobStart().equals("")) {
                        holderRef.duration.setText(activity.getString(R.string.present));
                    } else {
                        holderRef.duration.setText(Navigator.formatMonthYear(companies.get(position).getJobStart()) + " - " + activity.getString(R.string.present));
                    }
                } else {
                    if (companies.get(position).getJobStart().equals("")) {
                        holderRef.duration.setText(Navigator.formatMonthYear(companies.get(position).getJobEnd()));
                    } else {
                        holderRef.duration.setText(Navigator.formatMonthYear(companies.get(position).getJobStart()) + " - " + Navigator.formatMonthYear(companies.get(position).getJobEnd()));
                    }
                }
                holderRef.name.setText(companies.get(position).getJobCompany());
                Navigator.loadImageForType(companies.get(position).getCompanyLogo(), holderRef.logo, "company");
            }
        });

        return convertView;
    }

    /**
     * Cached in each row's tag so recycled rows skip findViewById.
     */
    public class CompanyViewHolder {
        TextView position;
        TextView name;
        TextView duration;
        ImageView logo;
        ImageView incompleteIcon;
    }
}
