/*
 * Reuses the menu adapter's rows and tap rules for the profile-settings list. Each tap is
 * forwarded to a delegate with this list's own method names, and selection marking is turned off.
 */
package com.zenmevio.app.views;

import com.zenmevio.app.operations.HBBurgerMenuConfig;

import java.util.List;

public class HBProfileSettingsListAdapter extends HBMenuBurgerListAdapter {

    public interface HBProfileSettingsListAdapterDelegate {
        void setOnExpandableProfileSettingListner(int groupPosition);

        void setOnItemProfileSettingsSelected(HBBurgerMenuConfig.Page page, int groupPosition, int childPosition);
    }

    public HBProfileSettingsListAdapter(List<HBBurgerMenuConfig.Page> items, final HBProfileSettingsListAdapterDelegate delegate) {
        // Each call is passed on with its arguments unchanged.
        super(items, new HBExpandableListAdapterDelegate() {
            @Override
            public void setOnExpandableListner(int groupPosition) {
                delegate.setOnExpandableProfileSettingListner(groupPosition);
            }

            @Override
            public void setOnBurgerMenuItemClickListner(HBBurgerMenuConfig.Page page, int groupPosition, int childPosition) {
                delegate.setOnItemProfileSettingsSelected(page, groupPosition, childPosition);
            }
        });
        // the popup closes on every pick and is rebuilt on every opening: nothing to mark, and the statics are the menu's
        marksSelection = false;
    }
}
