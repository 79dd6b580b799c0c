/*
 * Timer tick that moves onto the UI thread of the fragment's activity and runs a RefreshRunnable
 * there.
 */
package com.jd.smart.fragment;

import java.util.TimerTask;

class UiRefreshTask extends TimerTask {
    final TabDeviceFragment fragment;

    UiRefreshTask(TabDeviceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.getActivity().runOnUiThread(new RefreshRunnable(this));
    }
}
