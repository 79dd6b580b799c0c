/*
 * Switches the physics-direction screen's loading indicator through the fragment-activity base
 * class: message 1 shows it, message 2 hides it, and other codes do nothing.
 */
package com.jd.smart.activity.gateaway;

import android.os.Handler;
import android.os.Message;

import com.jd.smart.JDBaseFragmentActivty;

class PhysicsDirectionUiHandler extends Handler {
    final PhysicsDirectionUI directionUi;

    PhysicsDirectionUiHandler(PhysicsDirectionUI ui) {
        this.directionUi = ui;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 1) {
            JDBaseFragmentActivty.showLoading(this.directionUi);
        } else if (msg.what == 2) {
            JDBaseFragmentActivty.hideLoading(this.directionUi);
        }
    }
}
