/*
 * Starts one ring animation per message code for BleListActivity: 1000 animates ring2View, 2000
 * ring1View and 3000 ring0View, each with the result of a new createRingAnimation call.
 */
package com.jd.smart.activity.ble;

import android.os.Handler;
import android.os.Message;

class BleListAnimationHandler extends Handler {
    final BleListActivity activity;
    
    BleListAnimationHandler(BleListActivity bleListActivity) {
        super();
        activity = bleListActivity;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        switch (message.what) {
            // Codes other than 1000, 2000 and 3000 are ignored; placing default first does not
            // change which case matches.
            default:
                break;
            case 1000:
                activity.ring2View.startAnimation(activity.createRingAnimation());
                break;
            case 2000:
                activity.ring1View.startAnimation(activity.createRingAnimation());
                break;
            case 3000:
                activity.ring0View.startAnimation(activity.createRingAnimation());
                break;
        }
    }
}
