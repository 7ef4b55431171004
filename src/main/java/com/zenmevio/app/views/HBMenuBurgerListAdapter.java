/*
 * Drives a two-level expandable list of menu pages: groups are the top pages and children are
 * their sub-pages. Every row is a single TextView showing the page label. The current pick is held
 * in two static positions shared by all instances that mark selection, with childPosition -1
 * standing for a group row. A tap on a group that has children asks the delegate to expand it. Any
 * other tap records the pick, when marking is on, and reports the page to the delegate.
 */
package com.zenmevio.app.views;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.zenmevio.app.operations.HBBurgerMenuConfig;

import java.util.List;

public class HBMenuBurgerListAdapter extends BaseExpandableListAdapter {

    private String TAG = "HBMenuBurgerListAdapter";

    /**
     * -1/-1 means nothing is picked. Being static, the pick survives when the adapter is rebuilt.
     */
    public static int groupPositionSelected = -1;
    public static int childPositionSelected = -1;

    private List<HBBurgerMenuConfig.Page> items;
    private HBExpandableListAdapterDelegate delegate;
    /**
     * Protected so a subclass can turn the marking and recording of picks off.
     */
    protected boolean marksSelection = true;

    public interface HBExpandableListAdapterDelegate {
        void setOnExpandableListner(int groupPosition);

        void setOnBurgerMenuItemClickListner(HBBurgerMenuConfig.Page page, int groupPosition, int childPosition);
    }

    public HBMenuBurgerListAdapter(List<HBBurgerMenuConfig.Page> items, HBExpandableListAdapterDelegate delegate) {
        this.items = items;
        this.delegate = delegate;
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Guards against a Page whose pages field was never set, counting it as having no
        // children.
        return items.get(groupPosition).pages == null ? 0 : items.get(groupPosition).pages.size();
    }

    @Override
    public HBBurgerMenuConfig.Page getGroup(int groupPosition) {
        return items.get(groupPosition);
    }

    @Override
    public HBBurgerMenuConfig.Page getChild(int groupPosition, int childPosition) {
        // There is no null check here. The list only asks for children when getChildrenCount is
        // above 0.
        return items.get(groupPosition).pages.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions, which is why hasStableIds returns false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return getRowView(getGroup(groupPosition), groupPosition, -1, convertView, parent);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return getRowView(getChild(groupPosition, childPosition), groupPosition, childPosition, convertView, parent);
    }

    private View getRowView(final HBBurgerMenuConfig.Page page, final int groupPosition, final int childPosition, View convertView, ViewGroup parent) {
        TextView row = (TextView) convertView;
        if (row == null) {
            row = (TextView) LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
            // The tag keeps the row's default colours from inflation, so a recycled row that was
            // highlighted is reset before it is marked again.
            row.setTag(row.getTextColors());
        }

        row.setText(page.label);
        row.setTextColor((ColorStateList) row.getTag());

        // For example, a pick of group 2 with child -1 marks only group row 2: child row (2,0) has
        // 0, not -1.
        if (marksSelection && groupPosition == groupPositionSelected && childPosition == childPositionSelected) {
            try {
                row.setTextColor(Color.parseColor(HBBurgerMenuConfig.getColorButtonPrimary()));
            } catch (NullPointerException | IllegalArgumentException | StringIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }

        // Set again on every bind because rows are recycled. The listener captures the positions
        // of this binding.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "onClick : group = " + groupPosition + " ; child = " + childPosition + " ; label = " + page.label);

                // A group with children only opens or closes and keeps the current pick. A group
                // without children counts as a pick, like any child row.
                if (childPosition == -1 && getChildrenCount(groupPosition) > 0) {
                    delegate.setOnExpandableListner(groupPosition);
                } else {
                    if (marksSelection) {
                        // Recorded before the delegate is called, so anything redrawn during that
                        // call already sees the new pick.
                        groupPositionSelected = groupPosition;
                        childPositionSelected = childPosition;
                    }
                    delegate.setOnBurgerMenuItemClickListner(page, groupPosition, childPosition);
                }
            }
        });
        return row;
    }
}
