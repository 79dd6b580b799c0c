package com.jd.smart.fragment;

import com.jd.smart.JDApplication;
import com.jd.smart.utils.NetworkUtils;

class RefreshRunnable implements Runnable {
    final UiRefreshTask timerTask;

    RefreshRunnable(UiRefreshTask timerTask) {
        this.timerTask = timerTask;
    }

    /** Every tick while the tab is shown: LAN states and unread messages, for a signed-in user. */
    @Override
    public void run() {
        if (JDApplication.getInstance().hasLoginInfo(timerTask.fragment.getActivity())) {
            if (NetworkUtils.isNetworkAvailable()) {
                timerTask.fragment.loadAsyncData();
            }
            timerTask.fragment.loadUnreadMessages();
        }
    }
}
