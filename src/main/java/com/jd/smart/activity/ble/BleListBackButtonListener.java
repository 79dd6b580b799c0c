/*
 * Click listener that routes a tap to BleListActivity.onBackPressed, giving the same result as the
 * back key.
 */
package com.jd.smart.activity.ble;

import android.view.View;

class BleListBackButtonListener implements View.OnClickListener {
    final BleListActivity activity;

    BleListBackButtonListener(BleListActivity bleListActivity) {
        super();
        activity = bleListActivity;
    }

    @Override
    public void onClick(View view) {
        activity.onBackPressed();
    }
}
