/*
 * Shows a list of Education records, each row with the university name, the degree title and an
 * icon when the record is incomplete, and lets the user edit a record unless the adapter is
 * read-only. The adapter works on the caller's list itself, so removeAt, remove and addEducation
 * change that list and then call notifyDataSetChanged to redraw. addEducation inserts at the front
 * and re-sorts, keeping the list in ascending year order with empty years first. Tapping a row
 * opens EducationFormFragment for that record and its position.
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

import pk.meltatec.fragments.EducationFormFragment;
import pk.meltatec.models.skills.Education;
import pk.meltatec.seeker.Navigator;
import pk.meltatec.seeker.ProfileActivity;

public class EducationAdapter extends BaseAdapter {
    private Activity activity;
    private List<Education> educations;
    /**
     * Fixed at construction; when true, no row gets a click listener, so recycled views never
     * carry one.
     */
    private final boolean readOnly;

    public EducationAdapter(Activity activity, List<Education> educations) {
        this(activity, educations, false);
    }

    public EducationAdapter(Activity activity, List<Education> educations, boolean readOnly) {
        this.activity = activity;
        this.educations = educations;
        this.readOnly=readOnly;
    }

    public void sortEducations()
    {
        // Sorts the list in place by ascending year; for years "2015", "" and "2010" the order
        // becomes "", "2010", "2015". Collections.sort is stable, so records with equal years keep
        // their relative order.
        Collections.sort(educations,  new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareYears((Education) lhs, (Education) rhs);
            }
            public int compareYears(Education obj1, Education obj2) {
                int result = 0;
                // Empty years sort before all other years and compare equal to each other. Every
                // other year must parse as an int, or NumberFormatException is thrown.
                if(!obj1.getEduYear().equalsIgnoreCase("") && !obj2.getEduYear().equalsIgnoreCase(""))
                {
                    if (Integer.parseInt(obj1.getEduYear()) < Integer.parseInt(obj2.getEduYear())) {
                        result = -1;
                    } else if (Integer.parseInt(obj1.getEduYear()) > Integer.parseInt(obj2.getEduYear())) {
                        result = 1;
                    }
                } else {
                    // Reached only when at least one year is empty: an empty year is smaller than
                    // a filled one, and two empty years compare equal.
                    result = obj1.getEduYear().equalsIgnoreCase("") ? (obj2.getEduYear().equalsIgnoreCase("") ? 0 : -1) : 1;
                }
                return result;
            }

        });
    }

    public void removeAt(int index) {
        this.educations.remove(index);
        EducationAdapter.this.notifyDataSetChanged();
    }

    public void remove(Education item) {
        this.educations.remove(item);
        EducationAdapter.this.notifyDataSetChanged();
    }

    public void addEducation(Education education)
    {
        // Inserting at the front before the stable sort puts the new record ahead of existing
        // records with the same year.
        this.educations.add(0, education);
        sortEducations();
        EducationAdapter.this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return educations.size();
    }

    @Override
    public Object getItem(int position) {
        return educations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View itemView, ViewGroup parent)
    {
        final EducationViewHolder viewHolder;
        if(itemView == null) {
            itemView = activity.getLayoutInflater().inflate(R.layout.row_educatin, parent, false);
            viewHolder = new EducationViewHolder();
            viewHolder.incompleteIcon = (ImageView) itemView.findViewById(R.id.ivIncomplete);
            viewHolder.nameView = (TextView) itemView.findViewById(R.id.edu_name);
            viewHolder.degreeView = (TextView) itemView.findViewById(R.id.edu_degree);

            // Gravity is set only when a row is inflated, so a recycled row keeps the alignment
            // chosen then.
            if (Navigator.isCurrentLocaleRtl()) {
                viewHolder.nameView.setGravity(Gravity.RIGHT);
                viewHolder.degreeView.setGravity(Gravity.RIGHT);
            }
            else {
                viewHolder.nameView.setGravity(Gravity.LEFT);
                viewHolder.degreeView.setGravity(Gravity.LEFT);
            }
            itemView.setTag(viewHolder);
        } else {
            viewHolder = (EducationViewHolder) itemView.getTag();
        }
        if(!this.readOnly) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener captures position, so the form gets the record at that index at
                    // the moment of the tap.
                    EducationFormFragment educationFormFragment = EducationFormFragment.newInstance(educations.get(position), position);
                    // Adds the form over R.id.fragment_place and onto the back stack under
                    // "editEducation", so Back returns to the list.
                    activity.getFragmentManager().beginTransaction().add(R.id.fragment_place, educationFormFragment).addToBackStack("editEducation").commit();
                    if(activity instanceof ProfileActivity) ((ProfileActivity) activity).setNavigationVisible(true);
                }
            });
        }
        // Activity.runOnUiThread runs the block at once when called on the UI thread and otherwise
        // posts it; the block reads the record by position when it runs.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                viewHolder.nameView.setText(educations.get(position).getEduUniversityName());
                viewHolder.degreeView.setText(educations.get(position).getEduTitle());
                // The incomplete icon is hidden for complete records and shown otherwise. It is
                // set on every bind so a recycled row doesn't keep the previous row's state.
                if(educations.get(position).isComplete()) {
                    viewHolder.incompleteIcon.setVisibility(View.GONE);
                } else {
                    viewHolder.incompleteIcon.setVisibility(View.VISIBLE);
                }
            }
        });
        return itemView;
    }

    public class EducationViewHolder {
        TextView nameView;
        TextView degreeView;
        ImageView incompleteIcon;
    }
}
