/*
 * Feeds a list of Education records into a spinner-style widget, showing each record's university
 * name in a single text view. The closed view and the dropdown rows use different layouts, but
 * both read the same list by position. Only the dropdown row adjusts its text alignment to the
 * current locale's direction. No item object or stable id is exposed, so a selection must be
 * resolved by position against the list passed to the constructor.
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

import pk.meltatec.models.skills.Education;
import pk.meltatec.seeker.Navigator;

public class EducationAdapter2 extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;

    private List<Education> items;

    private String name;
    private TextView nameView;

    /**
     * The caller's list is stored as is, so later changes to it appear once the adapter is told
     * the data changed.
     */
    public EducationAdapter2(Context context, List<Education> universities) {
        this.context = context;
        this.items = universities;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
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

        ((TextView) convertView.findViewById(R.id.name)).setText(items.get(position).getEduUniversityName());

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.association_dropdown_item, parent, false);
        }

        // Alignment is set on every call, not only on inflation, so a recycled dropdown row always
        // matches the current locale direction.
        name = items.get(position).getEduUniversityName();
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
