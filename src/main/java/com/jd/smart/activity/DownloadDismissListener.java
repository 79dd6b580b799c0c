package com.jd.smart.activity;

import android.content.DialogInterface;
import android.content.Intent;

import com.weltetia.cloud.jbox.http.HttpTransmissionService;

/** The open-file download dialog went away: the service stops that emergency download. */
class DownloadDismissListener implements DialogInterface.OnDismissListener {
    final JBoxFileDetailActivity activity;

    DownloadDismissListener(JBoxFileDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Intent intent = new Intent(activity, HttpTransmissionService.class);
        intent.setAction(HttpTransmissionService.CANCEL_EMERGENCY_TASK);
        activity.startService(intent);
    }
}
