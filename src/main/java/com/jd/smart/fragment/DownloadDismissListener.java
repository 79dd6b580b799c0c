package com.jd.smart.fragment;

import android.content.DialogInterface;
import android.content.Intent;

import com.weltetia.cloud.jbox.http.HttpTransmissionService;

/**
 * The open-file download dialog went away: the service stops the emergency download, so the
 * other transfers go on.
 */
class DownloadDismissListener implements DialogInterface.OnDismissListener {
    final TabJBoxFragment fragment;

    DownloadDismissListener(TabJBoxFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (fragment.activity != null) {
            Intent intent = new Intent(fragment.activity, HttpTransmissionService.class);
            intent.setAction(HttpTransmissionService.CANCEL_EMERGENCY_TASK);
            fragment.activity.startService(intent);
        }
    }
}
