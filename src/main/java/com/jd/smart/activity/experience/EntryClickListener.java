/*
 * Routes a tap on the experience pager to a device demo screen, using the page position held in
 * ExperienceMainUI.currentIndex. Positions 0 to 3 each record an analytics event and open
 * AirPurifierUI, LightUI, CurtainUI or AirConditionUI through mainUi.startPage. Position 4 opens
 * SmartShopActivity with the stored purchase link.
 */
package com.jd.smart.activity.experience;

import android.content.Intent;
import android.view.View;

import com.jd.smart.activity.SmartShopActivity;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;

class EntryClickListener implements View.OnClickListener {
    final ExperienceMainUI.ImagePagerAdapter owner;

    EntryClickListener(ExperienceMainUI.ImagePagerAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {

        switch (owner.mainUi.currentIndex) {
            case 0:
                MobJaAgentProxy.onEvent(owner.mainUi.activity, "JDweilink_201506253|22");
                Intent ai = new Intent(owner.mainUi, AirPurifierUI.class);
                owner.mainUi.startPage(ai);
                break;
            case 1:
                MobJaAgentProxy.onEvent(owner.mainUi.activity, "JDweilink_201506253|21");
                Intent li = new Intent(owner.mainUi, LightUI.class);
                owner.mainUi.startPage(li);
                break;
            case 2:
                MobJaAgentProxy.onEvent(owner.mainUi.activity, "JDweilink_201506253|20");
                Intent ci = new Intent(owner.mainUi, CurtainUI.class);
                owner.mainUi.startPage(ci);
                break;
            case 3:
                MobJaAgentProxy.onEvent(owner.mainUi.activity, "JDweilink_201506253|19");
                Intent aci = new Intent(owner.mainUi, AirConditionUI.class);
                owner.mainUi.startPage(aci);
                break;
            case 4:

                // Position 4 does nothing, not even the event, until BuyUrlResponseHandler has
                // stored a non-null buyUrl; the link travels under the extra key buy_url.
                if (owner.mainUi.buyUrl != null) {
                    MobJaAgentProxy.onEvent(owner.mainUi.activity, "JDweilink_201506253|23");
                    Intent wi = new Intent(owner.mainUi, SmartShopActivity.class);
                    wi.putExtra("buy_url", owner.mainUi.buyUrl);
                    owner.mainUi.startPage(wi);
                }
                break;
            // Any other position is ignored, so a new page needs its own case here.
            default:
                break;

        }

    }
}
