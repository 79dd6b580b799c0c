/*
 * Click listener that calls BleListActivity.onBackPressed, so the tapped view acts like the back
 * key.
 */
package com.jd.smart.activity.ble;

import android.view.View;

class BleListBackClickListener implements View.OnClickListener {
    final BleListActivity activity;
    
    BleListBackClickListener(BleListActivity bleListActivity) {
        super();
        activity = bleListActivity;
    }

    @Override
    public void onClick(View view) {
        activity.onBackPressed();
    }
}
