package com.jd.smart.activity;

import android.widget.RadioGroup;

import com.jd.smart.R;

/**
 * The mall's two tabs: the checked one's page is shown, the other one hidden.
 */
class ShopTabCheckListener implements RadioGroup.OnCheckedChangeListener {
    final SmartShop2Activity smartShop2Activity;

    ShopTabCheckListener(SmartShop2Activity smartShop2Activity1) {
        smartShop2Activity = smartShop2Activity1;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_shop_device:
                smartShop2Activity.switchFragment(smartShop2Activity.serviceFragment, smartShop2Activity.deviceFragment);
                break;
            case R.id.rb_shop_service:
                smartShop2Activity.switchFragment(smartShop2Activity.deviceFragment, smartShop2Activity.serviceFragment);
                break;
            default:
                break;
        }
    }
}
