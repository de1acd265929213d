/*
 * Flattens a person's experiences and educations into one spinner list of AssociationItem rows: a
 * prompt row first, then a bold, non-selectable header before each non-empty group, followed by
 * that group's entries. The constructor builds the list once. getView draws the closed spinner and
 * getDropDownView draws the open list, and both read rows by position through getItemAt. viewType
 * 1 marks headers and 0 marks the prompt and the entries; isEnabled and getDropDownView use it to
 * decide selectability, weight and indent. For example, two experiences and one education give six
 * rows: prompt, header, two entries, header, entry.
 */
package pk.meltatec.adapters2;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mihnati.seeker.R;

import java.util.ArrayList;
import java.util.List;

import pk.meltatec.models.skills.Education;
import pk.meltatec.models.skills.Experience;
import pk.meltatec.seeker.Navigator;

public class AssociationAdapter extends BaseAdapter {
    /**
     * Row of the list. id holds the experience or education id for entries and is empty for the
     * prompt and headers. itemClass tells which model an entry came from, and is Object.class for
     * the other rows.
     */
    public class AssociationItem {
        AssociationItem(int viewType, String id, String label, Class itemClass) {
            this.viewType = viewType;
            this.id = id;
            this.label = label;
            this.itemClass = itemClass;
        }

        public int viewType;
        public String id;
        public String label;
        public Class itemClass;
    }

    private List<AssociationItem> items;
    private LayoutInflater inflater;
    private Activity activity;
    /**
     * Holds the text view of whichever row was drawn last; both view methods overwrite it on each
     * call before reading it.
     */
    private TextView nameView;

    private void initialize() {

    }

    public AssociationAdapter(Activity activity, List<Experience> experiences, List<Education> educations) {
        this.activity = activity;
        inflater = this.activity.getLayoutInflater();
        this.items = new ArrayList<AssociationItem>();
        this.initialize();

        // The prompt always sits at position 0, which getView greys out and getDropDownView leaves
        // unindented.
        this.items.add(new AssociationItem(0, "", this.activity.getString(R.string.choose_any_one), Object.class));

        if(experiences != null && experiences.size() > 0) {
            this.items.add(new AssociationItem(1, "", this.activity.getString(R.string.experience), Object.class));
            for(Experience item : experiences) {
                // The entry label joins the job title, the localized "at" word and the company,
                // separated by single spaces.
                this.items.add(new AssociationItem(0, item.getExpId(), item.getJobTitle() + " " + this.activity.getString(R.string.at) + " " + item.getJobCompany(), Experience.class));
            }
        }

        if(educations != null && educations.size() > 0) {
            this.items.add(new AssociationItem(1, "", this.activity.getString(R.string.education), Object.class));
            for(Education item : educations) {
                this.items.add(new AssociationItem(0, item.getEduId(), item.getEduTitle(), Education.class));
            }
        }
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public AssociationItem getItemAt(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View itemView, ViewGroup parent) {
        itemView = null == itemView ? this.inflater.inflate(R.layout.association_item, parent, false) : itemView;

        nameView = (TextView) itemView.findViewById(R.id.name);
        if(position == 0) {
            // Position 0 is the prompt, so it gets the lighter colour to read as a hint rather
            // than a choice.
            nameView.setTextColor(this.nameView.getResources().getColor(R.color.semi_gray_seeker));
        } else {
            nameView.setTextColor(this.nameView.getResources().getColor(R.color.gray_seeker));
        }
        if (Navigator.isCurrentLocaleRtl()) {

            this.nameView.setGravity(Gravity.RIGHT);
        }
        else {
            this.nameView.setGravity(Gravity.LEFT);
        }
        nameView.setText(getItemAt(position).label);
        return itemView;
    }

    @Override
    public boolean isEnabled(int position) {
        // headers (view type 1) cannot be selected
        if(getItemAt(position).viewType != 1) {
            return true;
        }
        return false;
    }

    @Override
    public View getDropDownView(int position, View itemView, ViewGroup parent) {
        itemView = null == itemView ? this.inflater.inflate(R.layout.association_dropdown_item, parent, false) : itemView;
        nameView = (TextView) itemView.findViewById(R.id.name);
        if (Navigator.isCurrentLocaleRtl()) {

            this.nameView.setGravity(Gravity.RIGHT);
        }
        else {
            this.nameView.setGravity(Gravity.LEFT);
        }

        AssociationItem item = getItemAt(position);
        // Resets the left padding to the right padding first, because a recycled view may still
        // carry the doubled indent from an earlier entry row.
        nameView.setPadding(this.nameView.getPaddingRight(), this.nameView.getPaddingTop(), this.nameView.getPaddingRight(), this.nameView.getPaddingBottom());
        switch(item.viewType) {
            case 0:
                if(position != 0) {
                    // Entries are indented to twice the right padding so they sit under their
                    // header; with a right padding of 8, the left padding becomes 16.
                    nameView.setPadding(this.nameView.getPaddingRight() * 2, this.nameView.getPaddingTop(), this.nameView.getPaddingRight(), this.nameView.getPaddingBottom());
                }
                nameView.setTypeface(null, Typeface.NORMAL);
            break;
            case 1:
                nameView.setTypeface(null, Typeface.BOLD);
                break;
            default:
                break;
        }
        nameView.setText(item.label);
        return itemView;
    }
}
