/*
 * Renders event rows for a list view, binding the title, venue city, venue address and start time
 * from each Event and loading its image. A view holder cached in each row's tag avoids repeated
 * view lookups on recycled rows. When the venue city string contains a comma, a localized
 * multiple-cities label replaces it. That label is read through a weakly held context, and if the
 * context has been cleared the raw city text stays.
 */
package pk.meltatec.adapters2;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mihnati.seeker.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import pk.meltatec.models.ShowEventsModel.Event;
import pk.meltatec.seeker.Navigator;

public class EventsAdapter extends BaseAdapter {
    public List<Event> events;
    /**
     * Held weakly, so every use must check get() for null before reading resources.
     */
    private final WeakReference<Context> contextRef;
    private LayoutInflater inflater;

    public EventsAdapter(Context context, List<Event> eventsList) {
        this.events = new ArrayList<>();
        contextRef = new WeakReference<>(context);
        inflater = LayoutInflater.from(context);
        this.events = eventsList;
    }

    public int getCount() {
        return this.events.size();
    }

    public Object getItem(int i) {
        return this.events.get(i);
    }

    public long getItemId(int i) {
        return 0;
    }

    public View getView(int i, View convertView, ViewGroup viewGroup) {
        EventViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_companies_event_item_view, null);

            holder = new EventViewHolder();
            holder.company = (TextView) convertView.findViewById(R.id.tv_company);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.cityLayout = (LinearLayout) convertView.findViewById(R.id.ll_city);
            holder.city = (TextView) convertView.findViewById(R.id.tv_city);
            holder.date = (TextView) convertView.findViewById(R.id.tv_date);
            holder.logo = (ImageView) convertView.findViewById(R.id.iv_caompany_logo);
            holder.boothButton = (Button) convertView.findViewById(R.id.btn_booth);

            // Right alignment is applied only when a row is first inflated; recycled rows keep the
            // alignment they were created with.
            if (Navigator.isCurrentLocaleRtl()) {
                holder.cityLayout.setGravity(Gravity.RIGHT);
                holder.city.setGravity(Gravity.RIGHT);
                holder.date.setGravity(Gravity.RIGHT);
                holder.company.setGravity(Gravity.RIGHT);
                holder.title.setGravity(Gravity.RIGHT);
            }

            convertView.setTag(holder);
        } else {
            holder = (EventViewHolder) convertView.getTag();
        }

        Event event = events.get(i);
        holder.company.setText(event.getStartDateTime());
        holder.title.setText(event.getTitle());
        holder.city.setText(event.getVenueCity());
        // Cleared first so a recycled row never shows the previous event's address when this event
        // has no start time.
        holder.date.setText("");

        // Only events with a non-empty start time get the venue address in the date field;
        // otherwise that field stays blank.
        if (!event.getStartDateTime().equals("")) {
            // comma thing to differentiate between single and multiple
            if (!event.getVenueCity().equals("")) {
                // Counts commas in the city string. "A, B" has one comma, so num becomes 1 and the
                // row shows the multiple-cities label instead; "A" has none and is shown as is.
                int num = 0;
                for (int j = 0; j < event.getVenueCity().length(); j++) {
                    if (event.getVenueCity().charAt(j) == ',') {
                        num++;
                    }
                }
                if (num > 0) {
                    if (contextRef.get() != null) {
                        holder.city.setText(contextRef.get().getString(R.string.multiple_cities));
                    }
                }
            }
            holder.date.setText(event.getVenueAddress());
        } else {
            // comma thing to differentiate between single and multiple
            if (!event.getVenueCity().equals("")) {
                // Same comma check as the branch above; this branch differs only in leaving the
                // date field empty.
                int num = 0;
                for (int j = 0; j < event.getVenueCity().length(); j++) {
                    if (event.getVenueCity().charAt(j) == ',') {
                        num++;
                    }
                }
                if (num > 0) {
                    if (contextRef.get() != null) {
                        holder.city.setText(contextRef.get().getString(R.string.multiple_cities));
                    }
                }
            }
        }

        Navigator.loadImageForType(event.getEventImage(), holder.logo, "event");
        return convertView;
    }

    class EventViewHolder {
        TextView company;
        TextView title;
        LinearLayout cityLayout;
        TextView city;
        TextView date;
        Button boothButton;
        ImageView logo;
    }
}
