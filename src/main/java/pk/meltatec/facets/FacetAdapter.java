/*
 * Backs an expandable list of facet groups whose facet rows carry checkboxes, and trims long
 * groups to a fixed number of rows with a footer that toggles the group's expanded flag.
 * getChildrenCount and getChildType together decide the layout: every group gets one extra child
 * after its facet rows, which getChildView draws as a "see more" footer, a "view less" footer or
 * an invisible spacer. Clicking a facet row flips the facet's checked flag and records the facet
 * in checkedChildren. clearSelection later walks that set to uncheck and deselect those facets
 * before redrawing.
 */
package pk.meltatec.facets;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.mihnati.seeker.R;

import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import pk.meltatec.models.facet.Facet;
import pk.meltatec.models.facet.FacetGroup;
import pk.meltatec.seeker.Navigator;

public class FacetAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<FacetGroup> groups;
    private LayoutInflater inflater;
    private ImageView groupArrow;
    /**
     * Facets checked by clicks in getChildView. Because this is a TreeSet, it orders and
     * de-duplicates by the facets' compareTo rather than equals, so Facet must be comparable.
     * Facets checked by the constructor are not added here.
     */
    Set<Facet> checkedChildren;
    Iterator<Facet> checkedIterator;

    boolean showAllChildren = false;
    /**
     * Groups with more facets than this show only this many facet rows plus a footer until their
     * expanded flag is set.
     */
    int collapsedChildLimit = 5;

    private class CheckChildHolder {
        TextView titleView;
        TextView countView;
        CheckBox checkBox;
    }

    public FacetAdapter(Context context, List<FacetGroup> groups) {
        this.context = context;
        this.groups = groups;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        checkedChildren = new TreeSet<>();

        // Seeds each facet's checked flag from its selected flag, so rows drawn later start from
        // the existing selection.
        for (FacetGroup group : this.groups)
            for (Facet facet : group.facets)
                facet.setChecked(facet.isSelected());
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).facets.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions within the group, and these shift when a group expands or collapses;
        // that is why hasStableIds reports false.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // getChildTypeCount declares four types, so a recycled convertView always comes from the
        // pool for the type returned here. That is what makes the holder cast in case 0 valid.
        switch (getChildType(groupPosition, childPosition)) {
            case 0:

                final CheckChildHolder childHolder;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.facets_child_row, null);
                    childHolder = new CheckChildHolder();
                    childHolder.titleView = (TextView) convertView.findViewById(R.id.tvTitle);
                    childHolder.countView = (TextView) convertView.findViewById(R.id.tvCount);
                    childHolder.checkBox = (CheckBox) convertView.findViewById(R.id.chkSelection);

                    // Gravity follows the locale's direction and is set only when the row is first
                    // inflated; recycled rows keep it.
                    if (!Navigator.isCurrentLocaleRtl()) {
                        childHolder.titleView.setGravity(Gravity.LEFT);
                    } else {
                        childHolder.titleView.setGravity(Gravity.RIGHT);
                    }
                    convertView.setTag(childHolder);
                } else
                    childHolder = (CheckChildHolder) convertView.getTag();

                // A new listener is bound on every call because it captures this row's positions
                // and holder. An older listener left on a recycled view would toggle a different
                // facet.
                OnClickListener listener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Facet facet = groups.get(groupPosition).facets.get(childPosition);
                        // The model flag is flipped first and the checkbox is then forced to match
                        // it. This overrides the checkbox's own toggle, so clicks on the checkbox
                        // and on the title end in the same state.
                        facet.setChecked(!facet.isChecked());

                        if (facet.isChecked()) {
                            childHolder.checkBox.setChecked(true);
                            checkedChildren.add(facet);
                        } else {
                            childHolder.checkBox.setChecked(false);
                            if (checkedChildren.contains(facet))
                                checkedChildren.remove(facet);
                        }
                    }
                };

                childHolder.checkBox.setOnClickListener(listener);
                childHolder.titleView.setOnClickListener(listener);

                Facet facet = groups.get(groupPosition).facets.get(childPosition);
                childHolder.titleView.setText(facet.getLabel());
                childHolder.countView.setText(facet.getCount());
                // The checkbox is set from the model on every bind, so a recycled row never shows
                // the previous facet's state.
                if (facet.isChecked())
                    childHolder.checkBox.setChecked(true);
                else
                    childHolder.checkBox.setChecked(false);
                break;
            case 1:
                // The click sets the group's expanded flag and notifies the list. getChildrenCount
                // then returns every facet plus a "view less" footer.
                if (convertView == null)
                    convertView = inflater.inflate(R.layout.list_item, null);
                TextView tv_view_more = (TextView) convertView.findViewById(R.id.tv_footer);
                tv_view_more.setVisibility(View.VISIBLE);
                tv_view_more.setText(context.getResources().getString(R.string.seemore_cap));
                tv_view_more.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        groups.get(groupPosition).setExpanded(true);
                        notifyDataSetChanged();
                    }
                });
                break;
            case 2:
                // The click clears expanded, so the group shrinks back to collapsedChildLimit
                // facet rows plus "see more".
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.list_item, null);
                }
                TextView tv_view_less = (TextView) convertView.findViewById(R.id.tv_footer);
                tv_view_less.setVisibility(View.VISIBLE);
                tv_view_less.setText(context.getResources().getString(R.string.view_less));
                tv_view_less.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        groups.get(groupPosition).setExpanded(false);
                        notifyDataSetChanged();
                    }
                });
                break;
            default:
                // Groups at or under the limit still get a trailing child. It uses the footer
                // layout with its text made invisible, which keeps the space but shows nothing.
                if (convertView == null)
                    convertView = inflater.inflate(R.layout.list_item, null);
                TextView tv = (TextView) convertView.findViewById(R.id.tv_footer);
                tv.setVisibility(View.INVISIBLE);
                break;
        }
        return convertView;
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }

    // 0 = facet row, 1 = "see more" footer, 2 = "view less" footer, 3 = blank footer
    @Override
    public int getChildType(int groupPosition, int childPosition) {
        // Example with a limit of 5: three facets give types 0,0,0,3. Eight collapsed facets give
        // 0 for positions 0–4 and 1 for position 5. Eight expanded facets give 0 for positions 0–7
        // and 2 for position 8.
        if(groups.get(groupPosition).facets.size() <= collapsedChildLimit)
            return groups.get(groupPosition).facets.size() == childPosition?3:0;
        if (groups.get(groupPosition).expanded) {
            if (groups.get(groupPosition).facets.size() == childPosition)
                return 2;
            return 0;
        }
        if(childPosition<collapsedChildLimit)
            return 0;
        return 1;
    }

    @Override
    public int getChildTypeCount() {
        // Must cover all four values getChildType can return, so the list keeps a separate recycle
        // pool per type.
        return 4;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The count is always one more than the facet rows shown, which reserves the footer slot.
        // A collapsed long group stops at collapsedChildLimit + 1, which is 6.
        if(groups.get(groupPosition).facets.size() <= collapsedChildLimit)
            return groups.get(groupPosition).facets.size()+1;
        if (groups.get(groupPosition).expanded)
            return groups.get(groupPosition).facets.size() + 1;
        return collapsedChildLimit+1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        FacetGroup group = (FacetGroup) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_group, null);
        }

        TextView lblListHeader = (TextView) convertView.findViewById(R.id.lblListHeader);
        lblListHeader.setTypeface(null, Typeface.BOLD);
        lblListHeader.setText(group.getTitle());

        // The field is overwritten on each group bind, so it holds only the arrow of the most
        // recently drawn header.
        groupArrow = (ImageView) convertView.findViewById(R.id.img_arrow);

        View view_line_divider = convertView.findViewById(R.id.view_line);
        if (Navigator.isCurrentLocaleRtl()) {
            lblListHeader.setGravity(Gravity.RIGHT);
        } else {
            lblListHeader.setGravity(Gravity.LEFT);
        }

        // Groups whose action is "matched" or "featured-jobs" always draw the rotated arrow and
        // the visible divider, as collapsed groups do. Other expanded groups reset the rotation to
        // 0 and hide the divider.
        if (!isExpanded || group.getAction().equals("matched") || group.getAction().equals("featured-jobs")) {
            groupArrow.setImageResource(R.drawable.down_arrow);
            // The rotation is 90 degrees in right-to-left locales and 270 otherwise.
            if (Navigator.isCurrentLocaleRtl()) {
                groupArrow.setRotation(90);
            } else {
                groupArrow.setRotation(270);
            }
            view_line_divider.setVisibility(View.VISIBLE);
        } else {
            groupArrow.setImageResource(R.drawable.down_arrow);
            groupArrow.setRotation(0);
            view_line_divider.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void clearSelection() {
        // Only facets in checkedChildren are reset, and both their checked and selected flags are
        // cleared. The set is then emptied, and notifyDataSetChanged redraws the checkboxes from
        // the cleared flags.
        checkedIterator = checkedChildren.iterator();
        while (checkedIterator.hasNext()) {
            Facet facet = checkedIterator.next();
            facet.setChecked(false);
            facet.setIsSelected("N");
        }
        checkedChildren.clear();
        notifyDataSetChanged();
    }
}
