/*
 * Click listener for the history icon on the capture screen, holding the CaptureActivity it was
 * created with. A successful tap opens ScanHistoryActivity through that activity and logs an
 * analytics event; otherwise checkNetwork's prompt is all the user sees.
 */
package com.zbar.lib.android;

import android.content.Intent;
import android.view.View;

import com.jd.smart.activity.adddevice.ScanHistoryActivity;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;

/**
 * Opens the bind history only when checkNetwork() confirms that the network is
 * available.
 */
class HistoryClickListener implements View.OnClickListener {
    final CaptureActivity activity;

    HistoryClickListener(CaptureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.checkNetwork()) {
            Intent localIntent = new Intent(activity, ScanHistoryActivity.class);
            activity.startActivity(localIntent);
            MobJaAgentProxy.onEvent(activity, "weilian_201607053|31");
        }
    }
}
