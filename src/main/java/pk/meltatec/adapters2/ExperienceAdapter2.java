/*
 * Supplies company names from a list of Experience entries to a spinner, using one layout for the
 * selected view and another for dropdown rows. Both paths fill the same text view by position and
 * align it right or left to match the current locale's text direction. getItem and getItemId
 * expose nothing useful, so callers map a selection back through the list they passed in.
 */
package pk.meltatec.adapters2;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mihnati.seeker.R;

import java.util.List;

import pk.meltatec.models.skills.Experience;
import pk.meltatec.seeker.Navigator;

public class ExperienceAdapter2 extends BaseAdapter {

    private List<Experience> companies;

    private final LayoutInflater inflater;
    private final Context context;

    /**
     * Scratch fields shared by both view methods; their values hold only for the call that last
     * wrote them.
     */
    private String name;
    private TextView nameView;

    public ExperienceAdapter2(Context context, List<Experience> companies) {
        this.context = context;
        this.companies = companies;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return companies.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.association_item, parent, false);
        }

        name = companies.get(position).getJobCompany();
        nameView = (TextView) convertView.findViewById(R.id.name);
        nameView.setText(name);

        // Alignment is reapplied on every bind, so a recycled view is reset to the current
        // direction either way.
        if (Navigator.isCurrentLocaleRtl()) {
            nameView.setGravity(Gravity.RIGHT);
        } else {
            nameView.setGravity(Gravity.LEFT);
        }

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.association_dropdown_item, parent, false);
        }

        name = companies.get(position).getJobCompany();
        nameView = (TextView) convertView.findViewById(R.id.name);
        nameView.setText(name);

        if (Navigator.isCurrentLocaleRtl()) {
            nameView.setGravity(Gravity.RIGHT);
        } else {
            nameView.setGravity(Gravity.LEFT);
        }

        return convertView;
    }
}
