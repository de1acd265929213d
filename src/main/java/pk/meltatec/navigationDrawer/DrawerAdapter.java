/*
 * Turns a list of DrawerItem rows into drawer_row views for a RecyclerView, each showing its title
 * with the icon on the leading side for the current text direction. A click on a row reads the
 * holder's current adapter position and passes it to the NavigationDrawerCallbacks set through
 * setNavigationCallbacks; when none is set, clicks do nothing. Rows for items whose selected flag
 * is set still take a slot, but their title view is hidden.
 */
package pk.meltatec.navigationDrawer;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mihnati.seeker.R;

import java.util.List;

import pk.meltatec.models.DrawerItem;
import pk.meltatec.seeker.Navigator;

public class DrawerAdapter extends RecyclerView.Adapter<DrawerAdapter.DrawerViewHolder> {

    /**
     * Stored as given rather than copied; NavigationDrawerFragment passes Navigator's shared menu
     * list, so changes to that list show up on the next bind.
     */
    private List<DrawerItem> items;
    /**
     * Null until setNavigationCallbacks runs; NavigationDrawerFragment registers itself here.
     */
    private NavigationDrawerCallbacks callbacks;
    private int noSelection = -1;
    private int selectedPosition;

    @Override
    public DrawerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createDrawerViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(DrawerViewHolder drawerViewHolder, int i) {
        bindDrawerRow(drawerViewHolder, i);
    }

    public static class DrawerViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public DrawerViewHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView) itemView.findViewById(R.id.item_name);
        }
    }

    public DrawerAdapter(List<DrawerItem> items) {
        this.items = items;
    }

    public void setNavigationCallbacks(NavigationDrawerCallbacks navigationCallbacks) {
        this.callbacks = navigationCallbacks;
    }

    public DrawerViewHolder createDrawerViewHolder(ViewGroup parent, int type) {
        // attachToRoot is false because RecyclerView adds the row view itself. The view type is
        // ignored, so every row uses the same layout.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_row, parent, false);
        final DrawerViewHolder holder = new DrawerViewHolder(view);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than when the holder is created,
                // because one holder is rebound to many rows as the list scrolls.
                if (callbacks != null)
                    callbacks.onNavigationDrawerItemSelected(holder.getAdapterPosition());
            }
        });
        return holder;
    }

    public void bindDrawerRow(DrawerViewHolder holder, int position) {

        // Selected items are hidden from the list
        if (items.get(position).selected) {
            holder.titleView.setVisibility(View.GONE);
        } else {
            holder.titleView.setVisibility(View.VISIBLE);
        }

        // Under a right-to-left locale the icon goes in the right compound-drawable slot and the
        // text is right-aligned; otherwise both sit on the left.
        if (Navigator.isCurrentLocaleRtl()) {
            holder.titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, items.get(position).getIcon(), null);
            holder.titleView.setGravity(Gravity.RIGHT | Gravity.CENTER);
        } else {
            holder.titleView.setCompoundDrawablesWithIntrinsicBounds(items.get(position).getIcon(), null, null, null);
            holder.titleView.setGravity(Gravity.LEFT | Gravity.CENTER);
        }

        holder.titleView.setText(items.get(position).getTitle());

        // Every row gets a transparent background, whatever selectedPosition holds.
        holder.itemView.setBackgroundColor(Color.TRANSPARENT);

    }

    /**
     * Both the previous and the new position are redrawn. On the first call the previous value is
     * 0, the field's default.
     */
    public void setSelectedItem(int position) {
        final int prevSelection = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(prevSelection);
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty drawer instead of failing.
        return items != null ? items.size() : 0;
    }

}
