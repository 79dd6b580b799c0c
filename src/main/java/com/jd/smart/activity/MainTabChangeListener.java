/*
 * Sends an analytics event through MobJaAgentProxy when the main tab host switches to the home,
 * health, car or jbox tab, each with its own event id.
 */
package com.jd.smart.activity;

import android.widget.TabHost;

import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;

class MainTabChangeListener implements TabHost.OnTabChangeListener {
    final MainFragmentActivity mainFragmentActivity;

    MainTabChangeListener(MainFragmentActivity mainFragmentActivity1) {
        mainFragmentActivity = mainFragmentActivity1;
    }

    @Override
    public void onTabChanged(String paramString) {
        // Tags are matched exactly and with case; any other tag sends no event.
        if (paramString.equals("home"))
            MobJaAgentProxy.onEvent(mainFragmentActivity.activity, "JDweilink_201507231|1");
        else if (paramString.equals("health"))
            MobJaAgentProxy.onEvent(mainFragmentActivity.activity, "JDweilink_201506253|14");
        else if (paramString.equals("car"))
            MobJaAgentProxy.onEvent(mainFragmentActivity.activity, "JDweilink_201506253|47");
        else if (paramString.equals("jbox"))
            MobJaAgentProxy.onEvent(mainFragmentActivity.activity, "JDweilink_201506253|54");
    }
}
