/*
 * Backs an expandable list of search facet groups whose rows show a label and count without
 * checkboxes, with a trailing footer for each nonempty group. getChildrenCount and getChildType
 * decide the layout: collapsed groups show up to collapsedChildLimit facet rows followed by a "see
 * more" footer, and expanded groups show every facet followed by "view less". The "see more"
 * footer hands off to the hosting MainLandingActivity, which either loads facets for the group's
 * key or opens the facet list, and then sends an event. The context passed in must therefore be
 * that activity, or the casts fail on click. Empty groups get no children, and their header shows
 * an arrow instead of the upper divider.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.mihnati.seeker.R;

import java.util.List;

import pk.meltatec.models.facet.Facet;
import pk.meltatec.models.facet.FacetGroup;
import pk.meltatec.seeker.MainLandingActivity;
import pk.meltatec.seeker.Navigator;

public class SearchFacetAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<FacetGroup> groups;
    private LayoutInflater inflater;
    private ImageView groupArrow;

    boolean showAllChildren = false;
    /**
     * Caps the facet rows shown while a group is collapsed. It is also the threshold for zeroing
     * the top padding of the row above the footer.
     */
    int collapsedChildLimit = 5;

    private class SearchChildHolder {
        TextView titleView;
        TextView countView;
        ImageView arrowView;
        View lineView;
        /**
         * Read once at inflation, before any bind changes the row's padding.
         */
        int paddingTop;
    }

    public SearchFacetAdapter(Context context, List<FacetGroup> groups) {
        this.context = context;
        this.groups = groups;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).facets.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // Only type 0 reuses convertView through its holder; both footer cases inflate a new view
        // every time.
        switch (getChildType(groupPosition, childPosition)) {
            case 0:
                SearchChildHolder searchHolder;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.facets_search_child_row, null);
                    searchHolder = new SearchChildHolder();
                    searchHolder.titleView = (TextView) convertView.findViewById(R.id.tvTitle);
                    searchHolder.countView = (TextView) convertView.findViewById(R.id.tvCount);
                    searchHolder.arrowView = (ImageView) convertView.findViewById(R.id.img_arrow);
                    searchHolder.lineView = convertView.findViewById(R.id.view_line);
                    searchHolder.paddingTop = convertView.getPaddingTop();

                    // The arrow is rotated only at inflation and only for the "ar" language code,
                    // while title gravity follows the locale direction.
                    if(Navigator.getLanguageCode().equalsIgnoreCase("ar")) {
                        searchHolder.arrowView.setRotation((float) 180.0);
                    }

                    if(!Navigator.isCurrentLocaleRtl())
                        searchHolder.titleView.setGravity(Gravity.LEFT);
                    else
                        searchHolder.titleView.setGravity(Gravity.RIGHT);
                    convertView.setTag(searchHolder);
                } else
                    searchHolder = (SearchChildHolder) convertView.getTag();

                // This is the row's top padding as inflated, so the else branch restores it on a
                // recycled row.
                int padding = searchHolder.paddingTop;
                // This zeroes the top padding of the row just before the footer when the group has
                // more than collapsedChildLimit children. Eight collapsed facets give 6 children,
                // so position 4 loses its padding. Three facets give 4 children, and their rows
                // keep it.
                if(getChildrenCount(groupPosition)-2 == childPosition && getChildrenCount(groupPosition) > collapsedChildLimit) {
                    convertView.setPadding(convertView.getPaddingLeft(),0,convertView.getPaddingRight(),convertView.getPaddingBottom());
                } else {
                    convertView.setPadding(convertView.getPaddingLeft(),padding,convertView.getPaddingRight(),convertView.getPaddingBottom());
                }

                // A divider is drawn under every facet except the group's final one. In a
                // collapsed group with hidden facets, the last visible row still gets one: with
                // eight facets, row 4 shows a divider.
                if (childPosition < groups.get(groupPosition).facets.size() - 1) {
                    searchHolder.lineView.setVisibility(View.VISIBLE);
                } else {
                    searchHolder.lineView.setVisibility(View.GONE);
                }

                Facet facet = groups.get(groupPosition).facets.get(childPosition);
                searchHolder.titleView.setText(facet.getLabel());
                searchHolder.countView.setText(facet.getCount());
                break;
            case 1:
                convertView = inflater.inflate(R.layout.facets_footer, null);
                TextView footer = (TextView) convertView.findViewById(R.id.tv_footer);
                footer.setText(context.getResources().getString(R.string.seemore_cap));
                // Here the whole footer row takes the click, whereas in the "view less" case only
                // the text view does.
                convertView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FacetGroup group = groups.get(groupPosition);
                        // When the activity's facetGroupsCopy is empty, any running facetsRequest
                        // is stopped before loadFacets starts for this group's key. Otherwise the
                        // facet list is opened at that key.
                        if (((MainLandingActivity) context).facetGroupsCopy.size() < 1) {
                            if (((MainLandingActivity) context).facetsRequest != null)
                                ((MainLandingActivity) context).facetsRequest.stopExecution();

                            ((MainLandingActivity) context).loadFacets(group.getKey(), false);
                        } else {
                            ((MainLandingActivity) context).openFacetsList(group.getKey());
                        }
                        // The event is sent after either branch, with the group's action and key.
                        Navigator.sendEvent((MainLandingActivity) context, group.getAction(), group.getKey(), "", 0L);
                    }
                });
                break;
            case 2:
                convertView = inflater.inflate(R.layout.facets_footer, null);
                TextView tv_view_less = (TextView) convertView.findViewById(R.id.tv_footer);
                tv_view_less.setText(context.getResources().getString(R.string.view_less));
                tv_view_less.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing expanded drops getChildrenCount back to collapsedChildLimit + 1
                        // for groups above the limit.
                        groups.get(groupPosition).setExpanded(false);
                        notifyDataSetChanged();
                    }
                });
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

    // 0 = facet row, 1 = "see more" footer, 2 = "view less" footer
    @Override
    public int getChildType(int groupPosition, int childPosition) {
        // Unlike FacetAdapter, small groups end in a "see more" footer rather than a blank one:
        // three facets give types 0,0,0,1.
        if(groups.get(groupPosition).facets.size() <= collapsedChildLimit)
            return childPosition < groups.get(groupPosition).facets.size()?0:1;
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
        // Matches the three values getChildType returns, so each type gets its own recycle pool.
        return 3;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // An empty group has no children and therefore no footer. getGroupView relies on this zero
        // to choose the arrow layout for the header.
        if(groups.get(groupPosition).facets.size() == 0)
            return 0;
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
            convertView = infalInflater.inflate(R.layout.search_list_group, null);
        }

        TextView lblListHeader = (TextView) convertView.findViewById(R.id.lblListHeader);
        lblListHeader.setTypeface(null, Typeface.BOLD);
        lblListHeader.setText(group.getTitle());

        groupArrow = (ImageView) convertView.findViewById(R.id.img_arrow);

        View view_line_divider1 = convertView.findViewById(R.id.view_line1);
        View view_line_divider2 = convertView.findViewById(R.id.view_line2);

        if (Navigator.isCurrentLocaleRtl()) {
            lblListHeader.setGravity(Gravity.RIGHT);
        } else {
            lblListHeader.setGravity(Gravity.LEFT);
        }
        // Headers of empty groups show the arrow, rotated 180 degrees for "ar", along with the
        // lower divider. Groups with children hide the arrow and show the upper divider instead.
        if (getChildrenCount(groupPosition) < 1) {
            if (Navigator.getLanguageCode().equalsIgnoreCase("ar")) {
                groupArrow.setVisibility(View.VISIBLE);
                groupArrow.setRotation(180);
            } else
                groupArrow.setVisibility(View.VISIBLE);
            view_line_divider2.setVisibility(View.VISIBLE);
            view_line_divider1.setVisibility(View.GONE);
        } else {
            groupArrow.setVisibility(View.GONE);
            view_line_divider2.setVisibility(View.GONE);
            view_line_divider1.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Child ids are positions, and these shift when a group's expanded flag changes the rows
        // shown.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
