/*
 * Handles clicks on the home page image pager by opening the screen tied to the page shown at
 * click time. The current page index is read through the pager adapter's homeAdapter when the
 * click happens, so one listener instance serves every page. Each handled page first reports a
 * page-specific event string through MobJaAgentProxy.onEvent. It then starts the target screen
 * with startPageForward on the adapter's activity.
 */
package com.jd.smart.adapter;

import android.content.Intent;
import android.view.View;

import com.jd.smart.activity.SmartShopActivity;
import com.jd.smart.activity.experience.AirConditionUI;
import com.jd.smart.activity.experience.AirPurifierUI;
import com.jd.smart.activity.experience.CurtainUI;
import com.jd.smart.activity.experience.LightUI;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;

//点击事件：
class HomeItemClickListener implements View.OnClickListener {

    /**
     * Pager adapter whose homeAdapter supplies the page index, the activity used to start screens
     * and the purchase URL.
     */
    final HomeAdapter.ImagePagerAdapter holder;

    HomeItemClickListener(HomeAdapter.ImagePagerAdapter holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Indexes 0 to 3 open four fixed screens. A negative value or any value above 4 falls to
        // default and does nothing.
        switch (holder.homeAdapter.currentPage) {
            case 0:
                MobJaAgentProxy.onEvent(holder.homeAdapter.activity, "JDweilink_201506253|22");
                intent = new Intent(holder.homeAdapter.activity, AirPurifierUI.class);
                holder.homeAdapter.activity.startPageForward(intent);
                break;
            case 1:
                MobJaAgentProxy.onEvent(holder.homeAdapter.activity, "JDweilink_201506253|21");
                intent = new Intent(holder.homeAdapter.activity, LightUI.class);
                holder.homeAdapter.activity.startPageForward(intent);
                break;
            case 2:
                MobJaAgentProxy.onEvent(holder.homeAdapter.activity, "JDweilink_201506253|20");
                intent = new Intent(holder.homeAdapter.activity, CurtainUI.class);
                holder.homeAdapter.activity.startPageForward(intent);
                break;
            case 3:
                MobJaAgentProxy.onEvent(holder.homeAdapter.activity, "JDweilink_201506253|19");
                intent = new Intent(holder.homeAdapter.activity, AirConditionUI.class);
                holder.homeAdapter.activity.startPageForward(intent);
                break;
            case 4:
                // With no purchase URL, a click on page 4 does nothing, not even the event report.
                if (null != holder.homeAdapter.buyUrl) {
                    MobJaAgentProxy.onEvent(holder.homeAdapter.activity, "JDweilink_201506253|23");
                    intent = new Intent(holder.homeAdapter.activity, SmartShopActivity.class);
                    // The URL travels to SmartShopActivity under the extra key "buy_url".
                    intent.putExtra("buy_url", holder.homeAdapter.buyUrl);
                    holder.homeAdapter.activity.startPageForward(intent);
                }

                break;
            default:
                break;
        }

    }
}
