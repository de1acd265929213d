/*
 * Turns one job posting into a list of label/value rows, such as industry, job type, salary and
 * age, and renders them with a cached view holder. The row list is built once in the constructor
 * from the posting and is not rebuilt later. Rows appear in a fixed order, and any field whose
 * text is blank after trimming is left out, so the row count varies from one posting to the next.
 */
package pk.meltatec.adapters2;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mihnati.seeker.R;

import java.util.ArrayList;
import java.util.List;

import pk.meltatec.models.jobs3.JobPosting;
import pk.meltatec.seeker.Navigator;

public class JobRequirementAdapter extends BaseAdapter {

    private static class JobRequirementViewHolder {
        public TextView titleView;
        public TextView detailView;
    }

    private Activity activity;
    /**
     * Filled only by buildRequirements and its helper buildAgeText; the adapter reads it by
     * position.
     */
    private final List<Requirement> requirements;
    private JobPosting job;

    public JobRequirementAdapter(Activity activity, JobPosting jobPost) {
        this.activity = activity;
        this.requirements = new ArrayList<>();
        this.job = jobPost;

        buildRequirements();
    }

    @Override
    public int getCount() {
        return (requirements != null) ? requirements.size() : 0;
    }

    public Requirement getRequirement(int position) {
        return (requirements != null) ? requirements.get(position) : null;
    }

    @Override
    public Object getItem(int position) {
        return getRequirement(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        JobRequirementViewHolder viewHolder;

        // Fetched before the view is bound; the position must be below getCount or the list lookup
        // throws.
        Requirement requirement = getRequirement(position);

        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.job_requirement_item, parent, false);
            viewHolder = createViewHolder(convertView);
            convertView.setTag(viewHolder);

            // Right alignment is set only at inflation, so it depends on the locale at the time
            // each row is created.
            if (Navigator.isCurrentLocaleRtl()) {
                viewHolder.titleView.setGravity(Gravity.RIGHT);
                viewHolder.detailView.setGravity(Gravity.RIGHT);
            }
        }
        else {
            viewHolder = (JobRequirementViewHolder) convertView.getTag();
        }

        viewHolder.titleView.setText(requirement.getTitle());
        viewHolder.detailView.setText(requirement.getValue());

        return convertView;
    }

    /**
     * Only forwards to the base class; it does not rebuild the requirement rows.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    private JobRequirementViewHolder createViewHolder(View rowView) {
        JobRequirementViewHolder viewHolder = new JobRequirementViewHolder();
        viewHolder.titleView = (TextView) rowView.findViewById(R.id.tv_title);
        viewHolder.detailView = (TextView) rowView.findViewById(R.id.tv_detail);
        return viewHolder;
    }

    /**
     * Each getter used with trim() must return non-null, or building the rows throws. The order of
     * the adds is the on-screen order: industry, job type, salary, department, education, career
     * level, gender, age, travel.
     */
    private void buildRequirements() {
        requirements.clear();

        // Industry
        if (! job.getIndustryName().trim().equals("")) {
            requirements.add(new Requirement(activity.getString(R.string.industry), job.getIndustryName()));
        }

        // Job Type
        if (! job.getJobType().trim().equals("")) {
            // A non-blank detail is appended in parentheses, so type "Full Time" with detail
            // "Remote " gives "Full Time (Remote)".
            if (! job.getJbTypeDetail().trim().equals("")) {
                requirements.add(new Requirement(activity.getString(R.string.job_type), job.getJobType() + " (" + job.getJbTypeDetail().trim() + ")"));
            }
            else {
                requirements.add(new Requirement(activity.getString(R.string.job_type), job.getJobType()));
            }
        }

        // Salary
        if (! job.getSalaryHide().trim().equals("Y") && ! job.getSalaryFormatted().trim().equals("")) {
            // Salary is listed only when the hide flag is not "Y" and a formatted salary exists.
            requirements.add(new Requirement(activity.getString(R.string.salary), job.getSalaryFormatted()));
        }

        // Department
        if (! job.getDepartmentName().trim().equals("")) {
            requirements.add(new Requirement(activity.getString(R.string.department), job.getDepartmentName()));
        }

        // Education
        if (! job.getEduFormatted().trim().equals("")) {
            requirements.add(new Requirement(activity.getString(R.string.education), job.getEduFormatted()));
        }

        // Career Level
        if (! job.getCareerLevel().trim().equals("")) {
            requirements.add(new Requirement(activity.getString(R.string.career_level), job.getCareerLevel()));
        }

        // Gender
        if (! job.getGender().trim().equals("")) {
            requirements.add(new Requirement(activity.getString(R.string.gender), job.getGender()));
        }


        // Called for its side effect: it appends the age row, placing it between gender and
        // travel. The returned text is not needed here.
        buildAgeText();

        // Require Travel (Yes / No)
        if (! job.getReqTravel().trim().equals("")) {
            requirements.add(new Requirement(activity.getString(R.string.require_travel), job.getReqTravel()));
        }
    }

    /**
     * Age values that are null, empty or the literal "null" are all treated as absent. A min only
     * gives "20 years", min and max give "20 - 30 years", and a max only gives "30" plus the
     * singular year string. With neither value, no row is added.
     */
    private String buildAgeText() {
        String ageText = "";

        if (job.getMinAge() != null && ! job.getMinAge().equals("") && ! job.getMinAge().equals("null")) {
            ageText = job.getMinAge();
        }

        if (ageText.equals("")) {
            // Min has no value
            if (job.getMaxAge() != null && ! job.getMaxAge().equals("") && ! job.getMaxAge().equals("null")) {
                ageText = job.getMaxAge() + " " + activity.getString(R.string.year);
            }
        }
        else {
            // This means min has a value, lets see about the max now
            if (job.getMaxAge() != null && ! job.getMaxAge().equals("") && ! job.getMaxAge().equals("null")) {
                ageText = ageText + " - " + job.getMaxAge() + " " + activity.getString(R.string.years);
            }
            else {
                // MAX has no value, MIN has value
                ageText = ageText + " " + activity.getString(R.string.years);
            }
        }

        if (! ageText.equals("")) {
            requirements.add(new Requirement(activity.getString(R.string.age), ageText));
        }

        return ageText;
    }

    /**
     * A pair of a localized label and its display value, set once in the constructor.
     */
    private class Requirement {
        private String title;
        private String value;

        public Requirement(String title, String value) {
            this.title = title;
            this.value = value;
        }

        public String getTitle() {
            return title;
        }

        public String getValue() {
            return value;
        }
    }

}
