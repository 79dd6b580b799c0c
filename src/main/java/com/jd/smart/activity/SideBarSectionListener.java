/*
 * Jumps the city list to the first row of the touched side-bar section. Only the first character
 * of the section string is used, and a -1 position from the adapter leaves the list where it is.
 */
package com.jd.smart.activity;

import com.jd.smart.view.SideBar;

class SideBarSectionListener implements SideBar.SideBarListener {
    final ChangeCityActivity activity;

    SideBarSectionListener(ChangeCityActivity activity) {
        this.activity = activity;
    }

    @Override // com.jd.smart.view.SideBar.SideBarListener
    public void onSectionChanged(String leter) {
        int pos = this.activity.cityAdapter.getPositionForSection(leter.charAt(0));
        if (pos != -1) {
            this.activity.cityListView.setSelection(pos);
        }
    }
}
